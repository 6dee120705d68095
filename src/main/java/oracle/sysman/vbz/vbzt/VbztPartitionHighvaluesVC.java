package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * This rule validates table partitions.
 */
class VbztPartitionHighvaluesVC extends VbztDiffRule
{
    /**
     * Called before PARTITION high values are applied.
     * 
     * If the partition has no existence diff and partitioning is supported,
     * log an impact for it.
     */
    public boolean fire(VbzuDiffEntry nextdiff, VbztWorkItem wiptr)
    {
        String partid = nextdiff.getSubObjectIdName();
        // An existence diff means the partition itself is being added or dropped, which is handled
        // elsewhere, so the high value impact is logged only when there is none.
        if(VbzuDiffCollection.getScalarSubObjectEntry(wiptr.getRightDiffs(),
                                                      VbzuDiffSubobject.PARTITION,
                                                      nextdiff.getSubObjectId(),
                                                      VbzuDiffAttribute.EXISTENCE) == null)
        {
            if(CheckPartitionSupportVC.fire(nextdiff, wiptr))
            {
                wiptr.m_wist.logImpact("0009",
                        "0003",
                        new VbztComment("2204", partid),
                        new VbztComment("1052"),
                        wiptr.getVxxObjectType(), wiptr.getEntryKey());
            }
        }
        // Always true, so the high value diff still applies whether or not an impact was logged.
        return true;
    }
}
