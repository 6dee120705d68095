package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosSchemaObjectImpl;
import oracle.sysman.vbo.vbos.VbosTabColumnList;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/*
 * public class VbztTableWorkItem extends VbztSchemaWorkItem
 * This extends VbztSchemaWorkItem. It is the Table work item.
 **/
public class VbztTableWorkItem extends VbztSchemaWorkItem

{
   /**
    * When set, the revert removes the dropped columns from the column lists before generating SQL.
    */
   private boolean         m_dropColOnRevert = false;

   /*
    * When columns are filtered by predicate, only columns NOT in this table
    * are included.
    */
   private Hashtable m_sourceColumnsNotDropped = null;

   /*
    * to steer DATA MOVER generation handling of LONG to LOB
    */
   private String m_longToLobColName         = null;

   /**
    * Returns null when there is no object, or after logging the impact of an SQL or connection
    * error. Insufficient-init errors propagate.
    */
   private Vector getSqlVector(short iType) throws VboInsufficientInitException
   {
      try
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         // get a reference to the vbo object information ready to repeat reading of the ddl
         if (table == null)
         {
            return null;
         }
         // don't dump constraints, deal with these at end of life of vbo object
         table.setUseConstraintStorage(false);
         Vector sqlVector = table.doSQLTextArray(VboDBObjectImpl.SHOW_SQL, iType);
         return sqlVector;
      }
      catch (VdbSQLException e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("2011", e.reason), new VbztComment("1008"),
               getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
         return null;
      }
      catch (VdbLostConnectionException e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("2012", e.reason), new VbztComment("1008"),
               getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
         return null;
      }
   }

   /**
    * Generates the statements that undo the alteration by swapping original and current
    * definitions, generating SQL, then swapping back. SQL and connection errors are caught inside
    * getSqlVector, so they still reach the swap back and only yield null.
    */
   protected Vector reverseAlterVector(short iType) throws VboInsufficientInitException
   {
      VboDBObjectImpl table = getVboDBObjectImpl();

      if (table == null)
      {
         return null;
      }

      // don't dump constraints, deal with these at end of life of vbo object
      ((VbosTableImpl) table).setUseConstraintStorage(false);

      // swap original and current definitions to generate the reverting statements
      table.switchOriginalAndCurrent();

      if (m_dropColOnRevert)
      {
         ((VbosTableImpl) table).setColsToRemoveFromColLists();
      }

      Vector vSqlStatements = getSqlVector(iType);
      // revert back to normal
      table.switchOriginalAndCurrent();

      return vSqlStatements;

   }

   private String getDropText(String schema, String name)
   {
      return "DROP TABLE \"" + schema + "\".\"" + name + "\"";
   }

   /**
    * With useTarget the work item's schema and name are used. Otherwise the object's own names are
    * used, falling back to the work item's names when there is no object.
    */
   protected String getDropText(boolean useTarget)
   {
      String schema = getSchemaName();
      String name   = getObjectName();
      VbosSchemaObjectImpl table = (VbosSchemaObjectImpl) getVboDBObjectImpl();
      if (!useTarget && (table != null))
      {
         schema = table.getSchemaName();
         name   = table.getObjectName();
      }
      return getDropText(schema, name);
   }

   private String getDropTextWithCascadeConstraints(boolean useTarget)
   {
      return getDropText(useTarget) + " CASCADE CONSTRAINTS";
   }

   /**
    * The separator goes only between included columns. For example, A and B with ", " give "A",
    * "B" in quotes, and no included columns give an empty string.
    */
   private String getNewColumnsTypeList(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();
         Enumeration counter = tableObject.getCurrentColumns().elements();

         VbosTabColumn column;
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               columnlist.append("\"");
               // Each type description is quoted, so the list keeps the same brace-field format as
               // the name lists.
               columnlist.append(VbosTabColumnList.datatypeDesc(column, m_wist.getSession()));
               columnlist.append("\"");
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   /**
    * Without a predicate, only columns that are not new are kept. With a predicate, isNew is
    * ignored and a column is kept only if its name is absent from m_sourceColumnsNotDropped, which
    * must then be non-null.
    */
   private boolean includeColumn(boolean usePredicate, VbosTabColumn column)
   {
      boolean colFilterOK = (! column.isNew);
      if (usePredicate)
      {
         colFilterOK = (m_sourceColumnsNotDropped.get(column.name) == null);
      }
      return colFilterOK;
   }

   private String getNewColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();
         Enumeration counter = tableObject.getCurrentColumns().elements();

         VbosTabColumn column;
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               columnlist.append("\"" + column.name + "\"");
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   private String getOldColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      return getOldColumnsText(tableObject, clause, usePredicate, false);
   }

   /**
    * The current column list drives the order, and each current column is matched to its original
    * by ordinal, so a renamed column is selected under its old name. For example, ordinal 2
    * renamed from B to C selects "B" here while the new-columns list inserts "C".
    */
   private String getOldColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate, boolean nlsTranslateWanted)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();

         VbosTabColumnList origCols = tableObject.getOriginalColumns();
         Enumeration counter = tableObject.getCurrentColumns().elements();
         VbosTabColumn column;
         // From version 9.0 onward this is passed as toDefault, which suppresses only the CHAR to
         // NCHAR translation.
         boolean noTranslate   = (tableObject.compareDBVersionTo("9.0") >= 0);
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               String columnText = null;
               // With a predicate the current name is used directly, with no ordinal mapping or
               // translation.
               if (usePredicate) columnText = "\"" + column.name + "\"";
               else
               if (nlsTranslateWanted)
               {
                  // The LONG to LOB column is matched by its original name and takes precedence
                  // over any NLS translation.
                  if ((m_longToLobColName != null)
                     &&
                      (m_longToLobColName.equals(origCols.columnWithOrdinal(column.ordinal).name))
                     )
                  {
                     columnText = "TO_LOB(\"" + origCols.columnWithOrdinal(column.ordinal).name + "\")";
                  }
                  else
                  {
                     columnText = doNLSTranslate(origCols.columnWithOrdinal(column.ordinal), column, noTranslate);
                  }
               }
               else
               {
                  columnText = "\"" + origCols.columnWithOrdinal(column.ordinal).name + "\"";
               }

               columnlist.append(columnText);
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   /**
    * CHAR or VARCHAR2 going to NCHAR or NVARCHAR2 is wrapped in TRANSLATE USING NCHAR_CS unless
    * toDefault is set. NCHAR or NVARCHAR2 going to CHAR or VARCHAR2 is always wrapped in TRANSLATE
    * USING CHAR_CS. The original name is kept as the alias, and datatype names are matched
    * exactly.
    */
   private String doNLSTranslate(VbosTabColumn origColumn, VbosTabColumn column, boolean toDefault)
   {
      String columnText = null;

      // determine if original is N or not N
      boolean oCharN   = (origColumn.datatype.equals("NCHAR")    || origColumn.datatype.equals("NVARCHAR2"));
      boolean oChar    = (oCharN ? false :
                          (origColumn.datatype.equals("CHAR")    || origColumn.datatype.equals("VARCHAR2")));

      boolean cCharN   = (column.datatype.equals("NCHAR")    || column.datatype.equals("NVARCHAR2"));
      boolean cChar    = (cCharN ? false :
                            (column.datatype.equals("CHAR")    || column.datatype.equals("VARCHAR2")));

      if (oChar && cCharN && !toDefault)
      {
         columnText = "TRANSLATE(\"" + origColumn.name + "\" USING NCHAR_CS) \"" + origColumn.name + "\"";
      }
      else
      if (oCharN && cChar)
      {
         columnText = "TRANSLATE(\"" + origColumn.name + "\" USING CHAR_CS) \"" + origColumn.name + "\"";
      }
      else
      {
         columnText = "\"" + origColumn.name + "\"";
      }
      return columnText;
   }

   /**
    * The forward copy goes from the table into the recovery table, and the revert form below swaps
    * the two names.
    */
   private String getInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getInsertTextUL(table.getObjectName(), getRecoveryName(getObjectName()));
      }
      return null;
   }
   private String getRevertInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getInsertTextUL(getRecoveryName(getObjectName()), table.getObjectName());
      }
      return null;
   }
      
   /**
    * Both column lists use original names, because these copies run between tables that share the
    * original definition.
    */
   private String getInsertTextUL(String fromTableName, String toTableName)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "INSERT /*+ APPEND */ INTO \"" + getSchemaName() + "\".\"" + toTableName + "\" ( "
               + getOldColumnsText(table, ", ", false) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", false) + " FROM "
               + "\"" + table.getSchemaName() + "\"." + "\"" + fromTableName + "\"";
      }
      return null;
   }

   /**
    * Copies rows from the recovery table back into the object's table, inserting by current names
    * and selecting original names with NLS and LONG to LOB handling.
    */
   private String getInsertText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "INSERT /*+ APPEND */ INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( "
               + getNewColumnsText(table, ", ", false) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", false, true) + " FROM "
               + "\"" + getSchemaName() + "\"." + "\"" + getRecoveryName(getObjectName()) + "\"";
      }
      return null;
   }

   private String getLongInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getLongInsertTextUL(table.getObjectName(), getRecoveryName(getObjectName()));
      }
      return null;
   }
   private String getLongRevertInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getLongInsertTextUL(getRecoveryName(getObjectName()), table.getObjectName());
      }
      return null;
   }
   /**
    * Produces six fields in a fixed order: fetch columns, name columns, type list, SELECT, INSERT
    * ... VALUES, and then the commit interval. Both tables share the original column names, so the
    * original list serves for the SELECT and for the INSERT as well.
    */
   private String getLongInsertTextUL(String fromName, String toName)
   {

      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String fetchCols = "{ " + getOldColumnsText(table, " ", false) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", false) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", false) + " FROM " + "\"" + table.getSchemaName() + "\".\"" + fromName + "\" } ";
         String insert = "{ INSERT INTO \"" + getSchemaName() + "\".\"" + toName + "\" ( " + getOldColumnsText(table, ", ", false) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         // the fetch column list is used both as fetch and as name list
         return fetchCols + fetchCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }


   private String getTruncateTextUL()
   {
      // The recovery table always lives in the work item's schema.
      return "TRUNCATE TABLE \"" + getSchemaName() + "\".\"" + getRecoveryName(getObjectName()) + "\" DROP STORAGE";
   }



      private String getLongInsertText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String fetchCols = "{ " + getOldColumnsText(table, " ", false) + " } ";
         String nameCols = "{ " + getNewColumnsText(table, " ", false) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", false) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", false, true) + " FROM " + "\"" + getSchemaName() + "\".\"" + getRecoveryName(getObjectName()) + "\" } ";
         String insert = "{ INSERT INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( " + getNewColumnsText(table, ", ", false) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         // The fields stay in the same order as the UL form, except that the name list here uses
         // the new column names.
         return fetchCols + nameCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }

   private String getTruncateText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "TRUNCATE TABLE \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" DROP STORAGE";
      }
      return null;
   }

   /**
    * Requires the object to be present, since the table is used without a check.
    */
   private String getSetLoggingText(String tabName, boolean logging)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      return "ALTER TABLE " + "\"" + table.getSchemaName() + "\".\"" + tabName + "\" " + (logging ? "LOGGING" : "NOLOGGING");
   }

   private String getCloneDataText(String dbLinkNm)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String where = getPredicateWhereClause();

         String dbLink = "";
         if (dbLinkNm != null)
         {
            dbLink = "@" + dbLinkNm;
         }

         String fetchCols = "{ " + getOldColumnsText(table, " ", true) + " } ";
         String nameCols = "{ " + getNewColumnsText(table, " ", true) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", true) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", true) + " FROM " + "\"" + getPreMapSchemaName() + "\".\"" + getObjectName()
               + "\"" + dbLink + where + " } ";
         String insert = "{ INSERT INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( " + getNewColumnsText(table, ", ", true) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         return fetchCols + nameCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }

   /**
    * Returns an empty string unless data mover mode is on and the composed predicate is non-empty.
    * The leading newline and WHERE let it be appended straight after the table name or link.
    */
   private String getPredicateWhereClause()
   {
      String predicate = "";
      if (m_wist.getDataMoverMode())
      {
         predicate = getComposedPredicate();
         if ((predicate != null) && !predicate.equals(""))
         {
            predicate = "\n WHERE " + predicate;
         }
      }

      return predicate;
   }

   private String getInsertSelectCloneDataText(String dbLinkNm)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String where = getPredicateWhereClause();

         String dbLink = "";
         if (dbLinkNm != null)
         {
            dbLink = "@" + dbLinkNm;
         }

         return "INSERT /*+ APPEND */ INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( "
               + getNewColumnsText(table, ", ", true) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", true) + " FROM " + "\"" + getPreMapSchemaName() + "\".\""
               + getObjectName() + "\"" + dbLink + where;
      }
      return null;
   }

   private String getAlterTableMoveText(String schema, String tableName, String storageClause)
   {
      return getAlterTableMoveText(schema, tableName, storageClause, false);
   }

   /**
    * The ASM storage text follows the tablespace only when isASM is set and the object exists.
    */
   private String getAlterTableMoveText(String schema, String tableName, String storageClause, boolean isASM)
   {
      String asmText = "";
      if (isASM)
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         if (table != null)
         {
            asmText = table.asmStorageClause();
         }
      }

      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE TABLESPACE \"" + storageClause + "\"" + asmText;
   }

   private String getAlterTableMoveOverflowText(String schema, String tableName, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE" + getOverflowClause(storageClause);
   }

   private String getOverflowClause(String storageClause)
   {
      return " OVERFLOW TABLESPACE \"" + storageClause + "\"";
   }

   private String getAlterTableModDefAttText(String schema, String tableName, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MODIFY DEFAULT ATTRIBUTES TABLESPACE \"" + storageClause + "\"";
   }

   /**
    * The storage tablespace doubles as the IOT overflow tablespace, with no ASM and partition
    * index 0.
    */
   private String getAlterTableMovePartitionsText(String schema, String tableName, String partName, String storageClause, boolean isIOT)
   {
      return getAlterTableMovePartitionsText(schema, tableName, partName, storageClause, isIOT, storageClause, false, 0);
   }

   /**
    * A null storageClause drops both the TABLESPACE clause and the ASM text. The overflow clause
    * is added only for an IOT with a non-null iotClause.
    */
   private String getAlterTableMovePartitionsText(String schema, String tableName, String partName, String storageClause, boolean isIOT, String iotClause, boolean isASM, int partIndex)
   {
      String applyStorage = "";
      if (storageClause != null)
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         String asmText = "";
         if (isASM && table != null)
         {
            asmText = table.asmPartitionStorageClause(partIndex, 13);
         }

         applyStorage = " TABLESPACE \"" + storageClause + "\"" + asmText;
      }

      String applyToIOT = "";
      if (isIOT && iotClause != null)
      {
         applyToIOT = " OVERFLOW TABLESPACE \"" + iotClause + "\"";
      }

      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE PARTITION \"" + partName + "\"" + applyStorage + applyToIOT;
   }

   private String getAlterTableMoveLOBsText(String schema, String tableName, String lobCol, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE LOB (\"" + lobCol + "\") STORE AS (TABLESPACE \"" + storageClause + "\")";
   }

   /**
    * Builds the recovery table for dropped columns, where OCM$$ROWID always comes first, followed
    * by each column with its described type. Returns null when there is no object or no session.
    */
   private String getDropColRecoTableDef(String tempName, VbosTabColumn[] columns, String tsName)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         VdbAutoCommitSession session = table.getSession();
         if (session != null)
         {
            String statement = "CREATE TABLE " + " \"" + getSchemaName() + "\".\"" + tempName + "\" ( \"OCM$$ROWID\" ROWID";
            for (int i = 0; i < columns.length; i++)
            {
               String columnType = VbosTabColumnList.datatypeDesc(columns[i], session);
               statement += ", \"" + columns[i].name + "\" " + columnType;
            }
            statement += ")";
            return statement;
         }
      }
      return null;
   }

   private String getDropColInsertText(String tabName, VbosTabColumn[] columns)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String colList = "";
         for (int i = 0; i < columns.length; i++)
         {
            if (i > 0)
            {
               colList += ", ";
            }
            colList += "\"" + columns[i].name + "\"";
         }
         // The source ROWID is copied into OCM$$ROWID so the revert update can find each row
         // again. The revert only works while those ROWIDs stay unchanged.
         return "INSERT /*+ APPEND */ INTO \"" + getSchemaName() + "\".\"" + tabName + "\" ( \"OCM$$ROWID\", " + colList + " ) " + "SELECT ROWID, " + colList
               + " FROM " + "\"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\"";
      }

      return null;
   }

   /**
    * Restores dropped column values by matching each row's ROWID against OCM$$ROWID in the
    * recovery table. A row with no match there gets NULL in every listed column, which is standard
    * UPDATE ... SET (...) = (subquery) behaviour.
    */
   private String getDropColRevertUpdateText(String tempName, String schema, String tableName, VbosTabColumn[] columns)
   {
      String updateText = "UPDATE " + "\"" + schema + "\".\"" + tableName + "\" T" + " SET ( ";
      String colList = "";
      for (int i = 0; i < columns.length; i++)
      {
         if (i > 0)
         {
            colList += ", ";
         }
         colList += "\"" + columns[i].name + "\"";
      }
      String whereText = " ) = ( SELECT " + colList + " FROM \"" + getSchemaName() + "\".\"" + tempName + "\" R WHERE T.ROWID = R.\"OCM$$ROWID\" )";
      return updateText + colList + whereText;
   }

   /**
    * Uses true for the second argument.
    */
   boolean canAlterTableMove(VbosTableImpl table) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
   {
      return canAlterTableMove(table, true);
   }

}
