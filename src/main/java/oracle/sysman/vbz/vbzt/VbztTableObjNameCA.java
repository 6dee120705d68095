package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/*>
   VbztTableObjNameCA is the condition-action rule which determines if 
   a table has any materialized view logs associated with it.
   Returns true if such logs exist.
*/
class VbztTableObjNameCA extends VbztDiffRule
{
  /**
   * Returns false both when no log rows come back and when the query fails; a failure is logged as
   * an impact rather than thrown.
   */
  public boolean fire(VbzuDiffEntry entry, VbztWorkItem wiObj)
  {
    VbztTableWorkItem wi = (VbztTableWorkItem)wiObj;
    boolean hasMVLogs = false;
    
    // Check if there are materialized view logs on this table
    try
    {
      String selectStmt;
      // Both names pass through quoteLiteral so an embedded single quote cannot end the literal
      // early; the master and owner match is exact text.
      selectStmt = "SELECT log_table FROM SYS.DBA_SNAPSHOT_LOGS WHERE master = '" +
        quoteLiteral(wi.getObjectName()) + "' AND log_owner = '" + quoteLiteral(wi.getSchemaName()) + "'";
      // Only the row count matters; any returned row means at least one log exists.
      hasMVLogs = ((wi.m_wist.getSession()).executeQuery(selectStmt)).length > 0;
    }
    catch(VdbSQLException e)
    {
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
      VxxtTRACE.stackTrace(e);
    };
 
    return hasMVLogs;
  }

  /**
   * String.valueOf turns a null name into the text "null" rather than throwing; for example
   * O'Brien becomes O''Brien.
   */
  private static String quoteLiteral(String value)
  {
    // Escape single quotes for use inside a SQL string literal
    return String.valueOf(value).replace("'", "''");
  }
}
