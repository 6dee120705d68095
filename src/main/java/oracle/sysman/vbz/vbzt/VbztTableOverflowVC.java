package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;

/*> VbztTableOverflowVC is the condition rule which checks whether the
  overflow segment can be removed from an IOT.  This is not valid when
  the table has LOB columns stored in row.
*/
class VbztTableOverflowVC extends VbztDiffRule
{
  /**
   * Only the removal case (new value false) on an IOT with LOB columns can fail; every other case
   * is valid.
   */
  public boolean fire(VbzuDiffEntry entry, VbztWorkItem wiObj)
  {
    VbztTableWorkItem wi = (VbztTableWorkItem)wiObj;
    boolean           valid = true;
    
    if(!((VbzuBoolDiffValue)(entry.getNewValue())).booleanValue())    
    {
      if(wi.isNewTableIOT() && wi.hasLOBColumns())
      {
        // Keeps looping after a failure so each in-row LOB column gets its own impact entry.
        for(Enumeration e = wi.getColumnOldNameEnum(); e.hasMoreElements();)
        {
          String colName = (String)(e.nextElement());
          VbztColumnInfo colInfo = wi.getColumnInfo(colName);
          if(wi.isLOBDatatype(colInfo.m_datatype))
          {
            VbzuBoolDiffValue enableRowColumn;
            enableRowColumn = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
                wi.getRightDiffs(), VbzuDiffSubobject.COLUMN,
                new VbzuDiffSubobjectId(colName), VbzuDiffAttribute.ENABLE_IN_ROW);
            boolean inRow = false;
            // With no in-row diff for an existing column, the target table decides; a new column
            // with no diff defaults to not in row.
            if(enableRowColumn == null && !colInfo.m_addingColumn)
            {
              // Check target object since we can't make any asssumptions
              VbosTableImpl tgtTab = (VbosTableImpl)wi.getVboDBObjectImpl();
              if(tgtTab != null)
              {
                try
                {
                  inRow = tgtTab.getLobEnableStorageInRow(colName);
                }
                catch(VboInsufficientInitException e1) { };
              }
            }
            else if(enableRowColumn != null)
            {
              // Reached when a diff exists; a new column without a diff keeps the default.
              inRow = enableRowColumn.booleanValue();        
            }
            if(inRow)
            {
              wi.m_wist.logImpact("0010",
                                  "0002",
                                  new VbztComment("2238",colName),
                                  new VbztComment("1020"),
                                  wi.getVxxObjectType(), wi.getEntryKey());
              valid = false;
            }
          }
        }
      }
    }
    return valid;
  }
}
