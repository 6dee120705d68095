package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;

/**
 * This rule applies when a new tables body details are applied. Subobjects that are
 * not already present cause the table to be altered by drop and create.
 */
class VbztTableBodyCA  extends VbztDiffRule   
{
    /**
     * Called when a new tables body is added. The primary key of a new IOT is not
     * applied here. Otherwise, if the subobject has no existence diff or does not
     * exist, the table is marked for drop and create.
     */
    public boolean fire(VbzuDiffEntry nextdiff,
                        VbztWorkItem wiptr)
    {
        String indexname = ((VbztTableWorkItem)wiptr).getPrimaryKeyName();
        // A new IOT builds its primary key as part of the table, so that subobject is skipped here
        // and returning false stops this diff being applied.
        if(indexname != null && indexname.equals(nextdiff.getSubObjectId().getName()) && ((VbztTableWorkItem)wiptr).isNewTableIOT())
        {
            return false;
        }
        VbzuDiffValue val = VbzuDiffCollection.getScalarSubObjectAttribute(wiptr.getRightDiffs(),
                                                                           nextdiff.getSubObjectType(),
                                                                           nextdiff.getSubObjectId(),
                                                                           VbzuDiffAttribute.EXISTENCE);
        
        // An existence diff of false means the subobject is being removed, which also forces a
        // drop and create; true leaves the table as an alter.
        if(val != null)
        {
            if(!((VbzuBoolDiffValue)val).booleanValue())
            {
                ((VbztTableWorkItem)wiptr).setAlterDropCreate(true);
            }
        }else
            // no existence diff for this subobject
        {
            ((VbztTableWorkItem)wiptr).setAlterDropCreate(true);
        }

        // The diff is applied in every case except the IOT primary key above.
        return true;
    }
}
