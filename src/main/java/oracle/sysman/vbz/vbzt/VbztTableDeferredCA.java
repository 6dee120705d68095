/*
 * Decides how a change to a constraint's initially-deferred setting is carried out. It always
 * accepts the change, but marks the table for drop and create when the constraint will not be
 * deferrable.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * Only a deferrable constraint changes between initially deferred and immediate in place; any
 * other is dropped and created again.
 */
class VbztTableDeferredCA extends VbztDiffRule
{
    public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
    {
        VbzuBoolDiffValue deferrable = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarSubObjectAttribute(
            item.getRightDiffs(), diff.getSubObjectType(), diff.getSubObjectId(), VbzuDiffAttribute.DEFERRABLE);
        VbosTableImpl table = (VbosTableImpl) item.getVboDBObjectImpl();
        VbosTabConstraint constraint = table == null ? null : table.getConstraint(diff.getSubObjectIdName());
        // A pending DEFERRABLE diff wins over the current constraint; with neither, the constraint
        // counts as not deferrable and is dropped and created again.
        boolean willBeDeferrable = deferrable != null ? deferrable.booleanValue()
            : constraint != null && constraint.deferrable;
        if (!willBeDeferrable)
        {
            ((VbztTableWorkItem) item).setAlterDropCreate(true);
        }
        // Never rejects the change; only the way it is carried out varies.
        return true;
    }
}
