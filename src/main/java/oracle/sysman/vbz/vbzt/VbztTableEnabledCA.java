package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * A constraint is enabled or disabled in place. When it is a primary or unique key, the foreign
 * keys that reference it must follow, so the table handles its keys by drop and create.
 */
class VbztTableEnabledCA extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        VbosTableImpl table = (VbosTableImpl) item.getVboDBObjectImpl();
        VbosTabConstraint constraint = table == null ? null : table.getConstraint(diff.getSubObjectIdName());
        // A constraint not found in the existing table, or no table at all, stays in place; only
        // PRIMARY and UNIQUE force drop and create.
        if (constraint != null && (constraint.type.equals("PRIMARY") || constraint.type.equals("UNIQUE")))
        {
            ((VbztTableWorkItem) item).setAlterDropCreate(true);
        }
        return true;
    }
}
