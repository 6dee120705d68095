package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * A column's default changes in place, except a LONG column's, which cannot be modified.
 */
class VbztTableDefaultValueCA extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        // False stops the in-place change for a column the table records as LONG.
        return !((VbztTableWorkItem) item).wasLongColumn(diff.getSubObjectIdName());
    }
}
