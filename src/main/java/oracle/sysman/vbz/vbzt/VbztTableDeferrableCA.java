package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * A constraint cannot be made deferrable or not deferrable in place: it is dropped and created
 * again, which the table does without being created again itself.
 */
class VbztTableDeferrableCA extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        ((VbztTableWorkItem) item).setAlterDropCreate(true);
        // Always allowed once the table is marked to drop and create its constraints.
        return true;
    }
}
