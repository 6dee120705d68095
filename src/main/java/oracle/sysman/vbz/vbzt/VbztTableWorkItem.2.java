package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Schema work item for a table.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  /**
   * New schema names of tables whose foreign keys reference this table, added by those tables'
   * analysis when this table's schema changes.
   */
  private Vector       m_references;
  
    /**
     * Guards doTableAnalysis so it runs only once.
     */
    private boolean     m_analysisDone  = false;

    private boolean     m_longColumns  = false;
    /**
     * Set from the datatypes before any change, unlike m_longColumns, which reflects the datatypes
     * after changes and ignores dropped columns.
     */
    private boolean     m_wasLongColumn = false;
    private boolean     m_LOBColumns    = false;
    private String      m_primaryKeyName = null;
    private String      m_oldPKName = null;
    /**
     * True when the current primary key is being dropped or changed by a PRIMARY diff; m_oldPKName
     * then holds its name.
     */
    private boolean     m_droppingPK    = false;
    /**
     * True whenever the table currently has a primary key, dropped or not.
     */
    private boolean     m_pkExisted     = false;
    private boolean     m_pkDeferrable  = false;
    private boolean     m_pkDeferred    = false;
    private boolean     m_pkDisabled    = false;
    private boolean     m_hasUniqueConstraint = false;
    private boolean     m_tableIsClustered = false;
    /**
     * True only when every current partition carries a force-rebuild diff.
     */
    private boolean     m_rebuildAllPartitions = false;
    private boolean     m_isIOT       = false;
    /**
     * Organisation before the changes, while m_isIOT holds the organisation after them.
     */
    private boolean     m_wasIOT      = false;
    private boolean     m_isXMLTypeTable = false;

    // Hashtable of VbztColumnInfo structures with the key being the column's name
    private Hashtable  m_columnInfo = null;
    private Hashtable  m_renamedColumns = null;
    private Hashtable  m_sourceColumnsNotDropped = null;
    private Hashtable m_constraintIndexes = null;
    protected Vector          m_fkConstraints = null;

    /**
     * Static, so one rule table is shared by every table work item.
     */
    protected static VbzuRuleHash m_alterHash = new VbzuRuleHash();
    protected static VbzuRuleHash m_validityHash = new VbzuRuleHash();

    /**
     * Runs the table checks once and caches the outcome in m_analysisDone. Every exit sets the
     * flag, including the early error returns and a null table impl, so a second call never logs
     * the same impacts again.
     */
    private void doTableAnalysis()
    {
        // return if analysis was already done          
        if (m_analysisDone)
          return;   

        VbosTableImpl        tabImpl = (VbosTableImpl) getVboDBObjectImpl();
        String               clusterSchemaName = null, clusterName = null;
        Vector               clusterColNames = null;           
        boolean              preserveColumns = false;
        int                  currentPartitions = 0;                       
                
        try
        {
          if (tabImpl != null) {
            VbztComment error = null;
            // A partitioned table passes only with RANGE partitioning, or with type "NONE" and no
            // hash partitions or subpartitions. The other types, and hash partitions or
            // subpartitions, are rejected with message 2175.
            if (tabImpl.isPartitioned() && !tabImpl.getPartitionType().equals("RANGE"))
            {
              // report error for any other partition type except 'NONE',
              // and for hash partitions or subpartitions
              if (!tabImpl.getPartitionType().equals("NONE") ||
                  tabImpl.asmHasHashPartitions() || tabImpl.asmHasSubPartitions())                
                error = new VbztComment("2175");
            }
            else if (tabImpl.isObjectTable() || (m_isXMLTypeTable = tabImpl.isXMLSchemaTable()))
            {
              // object tables and XMLSchema type tables are not supported
              error = new VbztComment("2220");
            }
                    
            if (error != null)
            {
                m_wist.logImpact(
                    "0009", "0002", error,
                    new VbztComment("1019"),
                    getVxxObjectType(), getEntryKey());
       
                m_analysisDone = true;
                
                return;   // No point carrying on since this table is always going to fail
            }          
          }
            // preserveColumns is read only for an exemplar. Otherwise it stays false when passed
            // to columnExistenceCheck.
            if (getWasExemplar())
            {
                preserveColumns = m_wist.getPlanImpl().getPreserveColumns();
                m_wist.getPlanImpl().getPreserveConstraints();
            }
        }
        catch (VboInsufficientInitException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("0008", "2123"),
                             new VbztComment("1019"),
                             getVxxObjectType(), getEntryKey());
            
              VxxtTRACE.stackTrace(e);
            
            m_analysisDone = true;
                
            return;   // If we can't initialise properly, no point carrying on           
         }      
        
        if (tabImpl != null)
        {
            VbzuDiffCollection diffColl = getRightDiffs();

            // First do Constraints. Add NLS names.

            VbzuDiffSubobjectId         subObjectId;
            Enumeration constraintEnum = tabImpl.getCurrentConstraints().elements();

            while (constraintEnum.hasMoreElements())
            {
                VbosTabConstraint    constraint = (VbosTabConstraint) constraintEnum.nextElement();
                VbzuDiffValue        constraintBody = tabImpl.getBodyDiffValue(constraint);
                String              body = null;
                
                if (constraintBody != null)
                {
                  body = constraintBody.toString();
                }
                m_wist.insertName(35,
                                  getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
                                  constraint.name, body,
                                  getVxxObjectType(), getSchemaName(),
                                  getObjectName());

                // The id carries the constraint body as well as its name, so the lookups below
                // match both.
                subObjectId = new VbzuDiffSubobjectId(constraint.name,
                                                      constraintBody);

                VbzuDiffValue       existenceValue = null;

                // m_pkExisted is set for any current primary key. The key counts as dropped if its
                // diff has a PRIMARY attribute or an EXISTENCE attribute. Otherwise it is the
                // retained key, and its name and deferrable, deferred and disabled flags are
                // recorded.
                if (constraint.type.equals("PRIMARY"))
                {
                    m_pkExisted = true;
                  if (VbzuDiffCollection.getScalarSubObjectAttribute(
                            diffColl,
                            VbzuDiffSubobject.CONSTRAINT,
                            subObjectId, VbzuDiffAttribute.PRIMARY) == null)
                    {
                      if ((existenceValue =
                        VbzuDiffCollection.getScalarSubObjectAttribute(
                                        diffColl, VbzuDiffSubobject.CONSTRAINT,
                                        subObjectId, VbzuDiffAttribute.EXISTENCE)
                           ) == null)
                      {
                        m_primaryKeyName = constraint.name;
                        m_pkDeferrable = constraint.deferrable;
                        m_pkDeferred   = constraint.deferred;
                        m_pkDisabled   = constraint.disable;                                                                              
                      }
                      else
                      {
                          // This is a dropped PK
                          m_droppingPK = true;
                          m_oldPKName = constraint.name;
                      }
                    }
                    else
                    {
                        m_droppingPK = true;
                        m_oldPKName = constraint.name;
                    }
                }
               
                // Only foreign keys with neither an EXISTENCE nor a BODY diff are tracked.
                // existenceValue is reused to hold the BODY diff.
                if (constraint.type.equals("FOREIGN"))
                {
                    // If the constraint has been dropped or its body changed
                    // we don't need to worry about it

                    existenceValue = VbzuDiffCollection.getScalarSubObjectAttribute(
                                diffColl,
                                VbzuDiffSubobject.CONSTRAINT, subObjectId,
                                VbzuDiffAttribute.EXISTENCE);
                    if (existenceValue == null)
                    {
                        existenceValue = VbzuDiffCollection.getScalarSubObjectAttribute(
                                    diffColl,
                                    VbzuDiffSubobject.CONSTRAINT, subObjectId,
                                    VbzuDiffAttribute.BODY);

                    }
                   
                    if (existenceValue == null)
                    {
                        String refdCols = 
                                VbztTranslator.getStringSetFromStringArray
                                (constraint.columns.refdColumns);
                        VbztSchemaWorkItem	tableWI =
                                (VbztSchemaWorkItem)
                                m_wist.findWorkItem(
                                        false,
                                        VbztWorkItem
                                        .vxxObjTypeToWorkItemString(13), 
                                        constraint.refdSchema,
                                        constraint.refdTable,
                                        getVxxObjectType(),
                                        getEntryKey());

                        // If the referenced table has a work item, use its
                        // new schema and table names

                        String              refdSchemaRenamed = 
                                constraint.refdSchema;
                        boolean             wasRenamed = false;

                        // wasRenamed reflects only a schema change of the referenced table. The
                        // table name is always taken from its work item when one exists, renamed
                        // or not.
                        if (tableWI != null &&
                            !refdSchemaRenamed.equals(
                                tableWI.getNewSchemaName(
                                   VbzuDiffAttribute.SCHEMA_NAME)))
                        {
                            wasRenamed = true;
                            refdSchemaRenamed = 
                                tableWI.getNewSchemaName(
                                    VbzuDiffAttribute.SCHEMA_NAME);
                        }

                        String              refdTableRenamed = 
                                constraint.refdTable;
                        if (tableWI != null)
                            refdTableRenamed = tableWI.getNewObjectName(
                                    VbzuDiffAttribute.OBJECT_NAME);

                        m_fkConstraints.addElement(constraint);
                      
                        // The schema comparison uses the referenced table's new schema, but the
                        // privilege request names the referenced table by its original schema and
                        // table.
                        if (!refdSchemaRenamed.equals(getNewSchemaName(
                                VbzuDiffAttribute.SCHEMA_NAME)))
                        {
                            // Privileges are only needed when the referenced
                            // table is in a different schema
                            m_wist.requiredPrivs(constraint.refdSchema,
                                                 constraint.refdTable,
                                                 constraint.columns.
                                                    refdColumns,
                                                 getVxxObjectType(),
                                                 getNewSchemaName(
                                                    VbzuDiffAttribute.
                                                        SCHEMA_NAME),
                                                 getNewObjectName(
                                                    VbzuDiffAttribute.
                                                        OBJECT_NAME),
                                                 constraint.name);
                          // When the referenced table's schema changes, this table's new schema is
                          // recorded in that table work item's m_references list. This happens
                          // only in the cross-schema case and only for a table work item.
                          if (wasRenamed && tableWI instanceof VbztTableWorkItem)
                          {
                            ((VbztTableWorkItem)
                                tableWI).m_references.addElement(
                             getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME));
                          }
                        }      
                        
                        // The name requirement uses the renamed referenced schema and table. The
                        // key check below still uses the original names.
                        m_wist.requiredName(38,
                                            refdSchemaRenamed,
                                            refdTableRenamed,
                                            refdCols,
                                            getVxxObjectType(),
                                            getSchemaName(), getObjectName());

                        m_wist.doesPUKExistOnTabCols(constraint.refdSchema, constraint.refdTable, constraint.columns.refdColumns.length, refdCols, getVxxObjectType(), getEntryKey());
                    }

                }

                else if (constraint.type.equals("PRIMARY") ||
                         constraint.type.equals("UNIQUE"))
                {
                    // Dropping a primary or unique key queues a drop-key dependency message. A
                    // primary key reaches this branch whether or not it was classified as dropped
                    // above.
                    if (VbzuDiffCollection.getScalarSubObjectAttribute(
                            diffColl,
                            VbzuDiffSubobject.CONSTRAINT, subObjectId,
                            VbzuDiffAttribute.EXISTENCE) != null)
                    {
                        VbztDependencyMsg msg = 
                            VbztDependencyMsg.createDropUKMsg(
                                              constraint.name,
                                              false);
                        getDependencyMsgs().addElement(msg);
                    }
                    else
                    {
                        // Once one qualifying unique constraint is found, later ones are not
                        // examined. A constraint is disqualified by any diff of attribute type 6
                        // whose new value is not a VbzuUniqueDiffValue, or by any diff of
                        // attribute type 8.
                        if (!m_hasUniqueConstraint && 
                                        constraint.type.equals("UNIQUE"))
                        {
                          // The unique constraint only counts if none of its
                          // diffs changes it into something else
                          boolean             anyValueIsntUKName = true;
                          
                          // This lookup uses the constraint name only, without the body used in
                          // subObjectId.
                          VbzuDiffEntryEnum full = 
                                VbzuDiffCollection.getScalarSubObjectAttributeEnum(
                                    getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, 
                                    new VbzuDiffSubobjectId(constraint.name));
                     
                          if (full != null)
                          {
                            VbzuDiffEntry val = null;
                                     
                            while ((val = full.nextEntry()) != 
                                                            null)
                            {
                              int attrType =  
                                val.getAttributeType().getAttributeType();
                              if (attrType == 6)
                              {
                                if (!(val.getNewValue() instanceof VbzuUniqueDiffValue))
                                {
                                  anyValueIsntUKName = false;
                                  break;
                                }
                              }
                              else if (attrType == 8)
                              {
                                anyValueIsntUKName = false;
                                break;
                              }
                            }
                          }
                          m_hasUniqueConstraint = anyValueIsntUKName;
                        }

                        String cTabColNames = 
                                VbztTranslator.getStringSetFromStringArray(
                                        constraint.columns.tableColumns);

                        // Registers the key's column set under the table's new names. The
                        // constraint name gets the " EXISTING" suffix.
                        m_wist.insertName(38,
                                          getNewSchemaName(
                                                VbzuDiffAttribute.SCHEMA_NAME),
                                          getNewObjectName(
                                                VbzuDiffAttribute.OBJECT_NAME),
                                          cTabColNames,
                                          getVxxObjectType(), getSchemaName(),
                                          getObjectName(),
                                          constraint.name + " EXISTING");

                        String icolStringPKUK = getIndexColListString(constraint.columns.tableColumns);

                        m_wist.insertName(37,
                                          getNewSchemaName(
                                                VbzuDiffAttribute.SCHEMA_NAME),
                                          getNewObjectName(
                                                VbzuDiffAttribute.OBJECT_NAME),
                                          icolStringPKUK,
                                          getVxxObjectType(), getSchemaName(),
                                          getObjectName());
                    }

                }
                

            }

            // Then the current columns

            Enumeration enum2 = tabImpl.getCurrentColumns().elements();
            // The flags are reset before being recomputed. m_wasLongColumn covers the current
            // columns, including ones later dropped. m_longColumns and m_LOBColumns are derived
            // further down from m_columnInfo, after datatype changes and without dropped columns.
            m_longColumns = false;
            m_wasLongColumn = false;
            m_LOBColumns = false;

            while (enum2.hasMoreElements())
            {
                VbosTabColumn      newcol = (VbosTabColumn) enum2.nextElement();

                putColumnInfo(newcol.name,
                              new VbztColumnInfo(
                                newcol.name,
                                VxxDatatypeConstants.
                                        typeNameToIndex(newcol.datatype),
                                newcol.length, newcol.precision));

                int datatypeInt =
                  VxxDatatypeConstants.typeNameToIndex(newcol.datatype);

                m_wasLongColumn |= isLongDatatype(datatypeInt);

                // Accepted datatypes are O7 types, indexes 15 and 16, and LOB types. Any other
                // column logs message 2144 naming its datatype, and the loop goes on to the next
                // column.
                if (VxxDatatypeConstants.isO7Type(datatypeInt) ||
                        datatypeInt == 15 ||
                        datatypeInt == 16 ||
                        isLOBDatatype(datatypeInt))
                    ;
                else
                    m_wist.logImpact(
                        "0009", "0002",
                        new VbztComment(
                            "2144",
                            newcol.datatype, newcol.name),
                            new VbztComment("1019"),
                            getVxxObjectType(), getEntryKey());
            }

            // For the changed columns, check their existence and record
            // their new datatypes

            VbzuDiffEntryEnum enum3 =
                VbzuDiffCollection.getSubObjectIdEnumeration(
                    diffColl, VbzuDiffSubobject.COLUMN);

            if (enum3 != null)
            {
                VbzuDiffEntry columnEntry;

                while  ((columnEntry = enum3.nextEntry()) != null)
                {
                    VbzuDiffEntry existEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl, VbzuDiffSubobject.COLUMN,
                            columnEntry.
                                getSubObjectId(),
                            VbzuDiffAttribute.EXISTENCE);

                    VbzuBoolDiffValue value2 = null;
                    
                    // value2 stays null when the column diff has no EXISTENCE entry, and
                    // columnExistenceCheck receives that null.
                    if (existEntry != null)
                    {
                        value2 = (VbzuBoolDiffValue) existEntry.getNewValue();
                    }
                    columnExistenceCheck(value2,
                                        columnEntry.getSubObjectIdName(),
                                        preserveColumns); 
                    
                    VbzuDiffEntry datatypeEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl,
                            VbzuDiffSubobject.COLUMN, columnEntry.
                                getSubObjectId(),
                            VbzuDiffAttribute.COLUMN_DATATYPE);
                    if (datatypeEntry != null)
                    {
                        VbzuDatatypeDiffValue datatype = (VbzuDatatypeDiffValue) datatypeEntry.getNewValue();
                        
                        datatype.datatype();
                        datatype.scale();
                        datatype.length();
                        
                        // This must run before the m_columnInfo scan below, so that the long and
                        // LOB flags see the new datatypes.
                        putNewColumnDatatype(columnEntry.getSubObjectId().getName(), datatype);
                    }
                 }
            }

            Enumeration enum4 = m_columnInfo.elements();
            
            while (enum4.hasMoreElements())
            {
                VbztColumnInfo info = (VbztColumnInfo) enum4.nextElement();
                // Columns being dropped don't count

                if (!info.m_droppingColumn)
                {
                    m_longColumns |= isLongDatatype(info.m_datatype);
                    m_LOBColumns |= isLOBDatatype(info.m_datatype);
                }
            }

            try
            {
            // Cluster/IOT info

            if (tabImpl.isClusterUsed())
                {
                    m_tableIsClustered = true;
                String                  clusterCols[] =
                        tabImpl.getTableClusterColumns();

                    for (int androw = 0; androw < clusterCols.length; androw++)
                        getColumnInfo(clusterCols[androw]).m_clusterColumn =
                            true;
                }

            VbzuBoolDiffValue clusteredVal =
                (VbzuBoolDiffValue)
                VbzuDiffCollection.getScalarAttribute(
                    getRightDiffs(),
                    VbzuDiffAttribute.IS_TABLE_CLUSTERED);
            // A diff on IS_TABLE_CLUSTERED overrides the current clustered state, in either
            // direction.
            if (clusteredVal != null)
                m_tableIsClustered = clusteredVal.booleanValue();

            if (m_tableIsClustered)
                {
                VbzuClusterDiffValue clusterVal =
                    (VbzuClusterDiffValue)
                    VbzuDiffCollection.
                    getScalarAttribute(getRightDiffs(),
                                       VbzuDiffAttribute.CLUSTER);
                    // The cluster schema, name and columns come from the CLUSTER diff when
                    // present, else from the current table. Only the schema name is then passed
                    // through the schema map before the cluster work item is looked up.
                    if (clusterVal != null)
                    {
                        clusterSchemaName = clusterVal.getClusterSchema();
                        clusterName = clusterVal.getClusterName();
                    String[] clusterNameList = 
                        clusterVal.getClusterCols().getEntries();

                        clusterColNames = new Vector();

                        for (int androw = 0; androw < clusterNameList.length;
                                androw++)
                        {
                            clusterColNames.addElement(clusterNameList[androw]);
                        }
                    }
                    else
                    {
                    clusterSchemaName = tabImpl.getClusterSchema();
                    clusterName = tabImpl.getCluster();
                    clusterColNames = tabImpl.getCurrentClusterColumns();
                }

                clusterSchemaName =
                    m_wist.getSchemaMap().applyMap(clusterSchemaName);

                VbztClusterWorkItem workItem =
                        (VbztClusterWorkItem) m_wist.
                    findWorkItem(true,
                                 "oracle.sysman.vbz.vbzt.VbztClusterWorkItem",
                                 clusterSchemaName, clusterName,
                                 getVxxObjectType(), getEntryKey());

                if (workItem != null)
                    workItem.checkForClusterIndex();
            }

            // m_wasIOT keeps the current organisation, and m_isIOT takes the IOT diff if one
            // exists.
            m_isIOT = tabImpl.isIOT();
            m_wasIOT = m_isIOT;

            VbzuBoolDiffValue val = (VbzuBoolDiffValue)
                VbzuDiffCollection.getScalarAttribute(
                    getRightDiffs(),
                    VbzuDiffAttribute.IOT);
            
            if (val != null)
                m_isIOT = val.booleanValue();
            }
            
            catch (VboInsufficientInitException e)
            {
                m_wist.logImpact("0009",
                        "0002",
                        new VbztComment("0008",
                                "2123"),
                        new VbztComment("1019"),
                                getVxxObjectType(), getEntryKey());
                
                VxxtTRACE.stackTrace(e);
            }

            // Count the partitions the table will have after the changes

            currentPartitions = tabImpl.asmNumPartitions();

            int     finalPartitions = currentPartitions;
            VbzuDiffEntryEnum enum2a = VbzuDiffCollection.getSubObjectIdEnumeration(
                            diffColl, VbzuDiffSubobject.PARTITION);

            if (enum2a != null)
            {
                VbzuDiffEntry partitionEntry;

                while  ((partitionEntry = enum2a.nextEntry()) != null)
                {
                    VbzuDiffEntry existEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl, VbzuDiffSubobject.PARTITION,
                            partitionEntry.getSubObjectId(),
                            VbzuDiffAttribute.EXISTENCE);

                    if (existEntry != null)
                    {
                        if (((VbzuBoolDiffValue) existEntry.getNewValue()).
                                booleanValue())
                            finalPartitions++;
                        else
                            finalPartitions--;
                    }
                }
            }

            // LONG columns cannot be combined with partitions. The message is 2162 when the table
            // is not yet partitioned and 2163 when it already is.
            if (m_longColumns && finalPartitions > 0)
            {
                VbztComment error = null;

                if (currentPartitions == 0)
                    error = new VbztComment("2162");
                else
                    error = new VbztComment("2163");

                m_wist.logImpact(
                    "0010", "0002", error,
                    new VbztComment("1019"),
                    getVxxObjectType(), getEntryKey());
            }

           if ( m_LOBColumns && finalPartitions >0)
           {
           
              try
              {
                // LOB columns with partitions are reported only for database versions below 8.1,
                // and the check is skipped in states 4 and 6.
                if ( (getState() != 4) && 
                  (getState() != 6) &&
                  (tabImpl.compareDBVersionTo("8.1") < 0))
                {
                  VbztComment error = null;

                  if ( currentPartitions == 0)
                    error = new VbztComment("2188");
                  else
                    error = new VbztComment("2189");

                  m_wist.logImpact(
                      "0010","0002",error,
                      new VbztComment("1019"),
                      getVxxObjectType(), getEntryKey());
                }
              }
              catch (VdbSQLException e)
              {
                 m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2011",
                                             e.reason),new VbztComment("1005"),
                             getVxxObjectType(), getEntryKey());
                 
                  VxxtTRACE.stackTrace(e);
                  
            }
            catch (VdbLostConnectionException e)
                {
                    m_wist.logImpact("0009",
                        "0002",
                        new VbztComment(
                            "2012", e.reason),
                        new VbztComment("1005"),
                        getVxxObjectType(), getEntryKey());

                  VxxtTRACE.stackTrace(e);

                }
          }

            // m_rebuildAllPartitions ends true only if the loop never breaks, meaning every
            // current partition has a force-rebuild attribute. It is also true when
            // getRightDiffs() returns null. It is left false when there are no current partitions.
            if (currentPartitions > 0)
            {
                // All partitions are rebuilt only if none of them lacks a
                // forced rebuild
                int hashPartition;

                for (hashPartition = 0; hashPartition < currentPartitions;
                            hashPartition++)
                {
                    String partitionName =
                        tabImpl.asmGetPartitionsName(hashPartition);
                    VbzuDiffSubobjectId     partitionId =
                        new VbzuDiffSubobjectId(partitionName);
                    VbzuDiffCollection      partitionDiffs =
                        getRightDiffs();

                    if (partitionDiffs != null &&
                        !hasForceRebuildAttr(partitionDiffs.
                        getScalarSubObjectAttributeEnum(
                                    VbzuDiffSubobject.PARTITION, partitionId)))
                    {
                        break;
                    }
                }
                // hashPartition equals currentPartitions only when the loop ran to completion
                // without a break.
                m_rebuildAllPartitions = hashPartition == currentPartitions;
            }     
             

        }

        // The flag is set before the version and cluster-list checks, so those run at most once
        // even if they log errors.
        m_analysisDone = true;

        try
        {
            // m_LOBColumns is still false here when the table impl was null, so this check fires
            // only for an analysed table.
            if (m_LOBColumns &&
                getVboDBObjectImpl().compareDBVersionTo("8.0") < 0)
            {
                m_wist.logImpact(
                    "0010", "0002",
                    new VbztComment("2161"),
                        new VbztComment("1019"),
                        getVxxObjectType(), getEntryKey());
            }
        }
        catch (VdbSQLException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2011",
                                             e.reason),new VbztComment("1005"),
                             getVxxObjectType(), getEntryKey());
                 
            VxxtTRACE.stackTrace(e);
        }
        catch (VdbLostConnectionException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2012", 
                                             e.reason),
                                             new VbztComment("1005"),
                                             getVxxObjectType(), getEntryKey());
            
            VxxtTRACE.stackTrace(e);
        }

        // Check the changes to the cluster column list
        if (tabImpl != null)
            checkClusterColumnList(clusterName, clusterSchemaName, clusterColNames);
    }

    /**
     * The collections are created here because the analysis adds to them without null checks.
     * m_references may also be filled by other table work items.
     */
    public VbztTableWorkItem()
    {
      m_references = new Vector();
        m_columnInfo = new Hashtable();
        m_renamedColumns = new Hashtable();
        m_fkConstraints = new Vector();
        m_sourceColumnsNotDropped = new Hashtable();
        m_constraintIndexes = new Hashtable();
    }

    /**
     * Returns the live vector, so callers see later additions made by referencing tables.
     */
    public Vector getReferences()
    {
      return m_references;
    }

    /**
     * Returns the static hash shared by all instances.
     */
    protected VbzuRuleHash getAlterHash()
    {
        return m_alterHash;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_validityHash;
    }
}
