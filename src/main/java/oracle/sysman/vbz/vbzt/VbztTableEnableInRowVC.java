/*
 * Validates turning on in-row LOB storage for a column of a table that will be index-organized,
 * based on whether the table will have an overflow segment. It logs an impact and returns false
 * when there is none.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * An index-organized table keeps a LOB in row only with an overflow segment.
 */
class VbztTableEnableInRowVC extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        VbztTableWorkItem table = (VbztTableWorkItem) item;
        // Turning in-row storage off, or a table that will not be index-organized, passes without
        // further checks.
        if (!((VbzuBoolDiffValue) diff.getNewValue()).booleanValue() || !table.isNewTableIOT())
        {
            return true;
        }
        VbzuBoolDiffValue overflow = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarAttribute(item.getRightDiffs(),
                                                                                              VbzuDiffAttribute.OVERFLOW);
        VbosTableImpl impl = (VbosTableImpl) item.getVboDBObjectImpl();
        // A pending OVERFLOW diff decides the result; otherwise the destination table's current
        // overflow segment decides. With no destination object there is no overflow segment, so
        // the change is rejected.
        if (overflow != null ? overflow.booleanValue() : impl != null && impl.hasOverflowSeg())
        {
            return true;
        }
        item.m_wist.logImpact("0010", "0002", new VbztComment("2238", diff.getSubObjectIdName()),
                              new VbztComment("1020"), item.getVxxObjectType(), item.getEntryKey());
        return false;
    }
}
