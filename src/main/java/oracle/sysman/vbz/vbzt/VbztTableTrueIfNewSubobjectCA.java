package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/*> VbztTableTrueIfNewSubobjectCA checks whether a change to a table attribute
  can be carried out.  It is valid when:

    1) the partition, column or LOB index storage subobject is newly created
       on the target,
    2) an overflow segment is being added for IOT overflow storage,
    3) the TABLESPACE of a partitioned table changes (for an IOT only from
       version 9.0),
    4) a create-time attribute changes and the table (or partition) can be
       moved, or online redefinition can be used.

  If valid, the table work item is marked for ALTER TABLE MOVE.
*/
class VbztTableTrueIfNewSubobjectCA extends VbztDiffRule
{

  /**
   * Returns true early for new subobjects, added overflow and partitioned-table tablespace
   * changes, without marking ALTER TABLE MOVE; only the checks at the end set that mark.
   */
  public  boolean fire(VbzuDiffEntry entry, VbztWorkItem wi)
  {
    boolean         retval = false;
    VbosTableImpl   tgtTab = (VbosTableImpl)wi.getVboDBObjectImpl();
    VbzuDiffSubobject subobj = entry.getSubObjectType();

    try
    {
      boolean isPartition;
      // isPartition is assigned inside the condition and is reassigned further down for overflow
      // storage.
      if (!(isPartition = subobj.equals(VbzuDiffSubobject.PARTITION)) &&
          !subobj.equals(VbzuDiffSubobject.COLUMN) &&
          !subobj.equals(VbzuDiffSubobject.LOB_INDEX_STORAGE)) 
      {
        if (subobj.equals(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE))
        {
          /* Valid if an overflow segment is being added */
          VbzuDiffValue of2 = VbzuDiffCollection.getScalarAttribute(wi.getRightDiffs(),
                  VbzuDiffAttribute.OVERFLOW);
          // A missing overflow diff or a false value falls through to the create-time checks.
          if (of2 != null)
          {
            if (((VbzuBoolDiffValue)of2).booleanValue())
            {
              return true;
            }
          }
            
        }
        else if (subobj.equals(VbzuDiffSubobject.NONE) && entry.getAttributeType().equals(VbzuDiffAttribute.TABLESPACE))
        {
          /* TABLESPACE for a partitioned IOT only works for 9.0 and later */
          if (tgtTab != null && tgtTab.asmIsPartitioned())
          {
            // A non-IOT partitioned table always qualifies; an IOT needs a database at version 9.0
            // or later.
            if (!tgtTab.isIOT() || tgtTab.compareDBVersionTo("9.0")>=0)
              return true;
          }
        }
      }
      else
      {
        /* Valid if the subobject is newly created on the target */
        VbzuDiffValue val2 = VbzuDiffCollection.getScalarSubObjectAttribute(wi.getRightDiffs(),
          entry.getSubObjectType(), entry.getSubObjectId(), VbzuDiffAttribute.EXISTENCE);
        // A subobject that is not newly created falls through to the move checks.
        if (val2 != null && ((VbzuBoolDiffValue)val2).booleanValue())
        {
          return true;
        }
      }
  
      /* Check if the ALTER TABLE statement will be valid for this scenario */
      if (VbztTableWorkItem.isCreateTimeAttr(entry.getAttributeType()) &&
          tgtTab!=null && 
          (!subobj.equals(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE) ||
            ((isPartition = (entry.getSubObjectId().getName() != null && 
                              !entry.getSubObjectId().getName().equals(""))) ||
             tgtTab.compareDBVersionTo("9.0")>=0)))
      {
        // The whole-table move is tried first, then a partition move, then online redefinition.
        retval = ((VbztTableWorkItem)wi).canAlterTableMove(tgtTab);
        if (!retval)
          if (isPartition)
            /* Check if the ALTER TABLE MOVE PARTITION will be valid here */
            retval = ((VbztTableWorkItem)wi).canAlterTableMovePartition(tgtTab);
        if (!retval)
          /* Check if online redefinition can be used */
          retval = ((VbztTableWorkItem)wi).canDoOnlineRedef();
      }
    }
    catch(VdbSQLException e)
    {
      // On any of these errors retval stays false and the change is reported as not possible.
      wi.m_wist.logImpact("0009", "0002",
                          new VbztComment("2011", e.reason),
                          new VbztComment("1065"),
                          wi.getVxxObjectType(), wi.getEntryKey());
      VxxtTRACE.stackTrace(e);
      
    }
    catch(VdbLostConnectionException e)
    {
      wi.m_wist.logImpact("0009", "0002",
                          new VbztComment("2012", e.reason),
                          new VbztComment("1065"),
                          wi.getVxxObjectType(), wi.getEntryKey());
    }
    catch(VboInsufficientInitException e)
    {
      wi.m_wist.logImpact("0009", 
                          "0002",
                          new VbztComment("0008", "2123"),
                          new VbztComment("1019"),
                          wi.getVxxObjectType(), wi.getEntryKey());
      
    }
    // Only a success from the move checks reaches this with retval true; the early returns never
    // set the move mark.
    if (retval)
      ((VbztTableWorkItem)wi).setAlterTableMove(true);
    return retval;  
  }
}
