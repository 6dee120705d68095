package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/*> VbztTablePrimaryVC is the condition rule for checking if a table may have a
  primary key added or dropped.

  If a table already has a PK defined we log a failure.  Dropping the PK of
  an IOT is also logged as a failure.
*/
class VbztTablePrimaryVC extends VbztDiffRule
{
  /**
   * Adding fails if a key name is already recorded; removal fails when the new table is an IOT and
   * the constraint will not exist.
   */
  public boolean fire(VbzuDiffEntry entry, VbztWorkItem wiObj)
  {
    
    if(((VbzuBoolDiffValue)(entry.getNewValue())).booleanValue())
    {
      // Check to make sure that there is not already a PK
      VbztTableWorkItem wi = (VbztTableWorkItem)wiObj;
      String primaryKey = wi.getPrimaryKeyName();
      if(primaryKey != null)
      {
        wi.m_wist.logImpact("0010",
                            "0002",
                            new VbztComment("2112", entry.getSubObjectId().getName(), primaryKey),
                            new VbztComment("1019"),
                            wi.getVxxObjectType(), wi.getEntryKey());
        return false;      
      }
      // Records the new key name so a second primary key added later in the same diff fails the
      // check above.
      wi.setPrimaryKeyName(entry.getSubObjectId().getName());
    }
    else
    {
      // Check to make sure that this table isn't IOT since
      // the primary key registers as old value only and can't be dropped
      // when the table is IOT.
      VbzuBoolDiffValue existVal = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
                                   wiObj.getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
                                   entry.getSubObjectId(), VbzuDiffAttribute.EXISTENCE);
      // A missing existence diff counts the same as non-existence.
      if((existVal == null || !existVal.booleanValue()) && ((VbztTableWorkItem)wiObj).isNewTableIOT())
      {
        wiObj.m_wist.logImpact("0010",
                               "0002",
                               new VbztComment("2226"),
                               new VbztComment("1020"),
                               wiObj.getVxxObjectType(), wiObj.getEntryKey());
        return false;
        
      }
    }
    return true;
  }

}
