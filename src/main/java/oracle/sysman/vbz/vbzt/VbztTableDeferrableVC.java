/*
 * Validates the deferrable, deferred and enabled combination a constraint ends in. It merges the
 * item's pending right diffs with the constraint as the destination holds it, and logs an impact
 * and returns false at the first conflict.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * Checks the state a constraint ends in (from its diffs, else as it is): an initially deferred
 * constraint must be deferrable, and the primary key of an index-organized table can be neither
 * deferrable nor disabled.
 */
class VbztTableDeferrableVC extends VbztDiffRule
{
    /**
     * Looks up the attribute's new value among the item's right diffs for this same sub-object; a
     * null lookup means no pending change, so the current value now is used.
     */
    private static boolean state(VbztWorkItem item, VbzuDiffEntry diff, VbzuDiffAttribute attr, boolean now)
    {
        VbzuBoolDiffValue value = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarSubObjectAttribute(
            item.getRightDiffs(), diff.getSubObjectType(), diff.getSubObjectId(), attr);
        return value == null ? now : value.booleanValue();
    }

    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        VbztTableWorkItem table = (VbztTableWorkItem) item;
        String name = diff.getSubObjectIdName();
        VbosTableImpl impl = (VbosTableImpl) item.getVboDBObjectImpl();
        VbosTabConstraint constraint = impl == null ? null : impl.getConstraint(name);
        // With no destination object or no such constraint, the defaults are not deferrable, not
        // deferred and enabled. For example, a DEFERRED true diff on a constraint that is not
        // deferrable, with no DEFERRABLE diff, gives deferred true and deferrable false, which is
        // rejected below.
        boolean deferrable = state(item, diff, VbzuDiffAttribute.DEFERRABLE, constraint != null && constraint.deferrable);
        boolean deferred = state(item, diff, VbzuDiffAttribute.DEFERRED, constraint != null && constraint.deferred);
        boolean enabled = state(item, diff, VbzuDiffAttribute.ENABLED, constraint == null || !constraint.disable);
        if (deferred && !deferrable)
        {
            item.m_wist.logImpact("0010", "0002", new VbztComment("2271", name), new VbztComment("1020"),
                                  item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
        // This applies only when the table will be index-organized and only to its primary key,
        // found by comparing names.
        if (table.isNewTableIOT() && name.equals(table.getPrimaryKeyName()) && (deferrable || !enabled))
        {
            item.m_wist.logImpact("0010", "0002", new VbztComment("2227"), new VbztComment("1020"),
                                  item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
        return true;
    }
}
