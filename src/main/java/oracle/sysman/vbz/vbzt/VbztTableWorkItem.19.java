package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Table work item: decides per diff attribute whether a change can be made in place and whether it
 * is valid, and tracks the unique key prelude/wrapup diffs, column add/drop state and the data
 * mover predicate.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem 
{
    /**
     * Shared by all table work items and built once when the class loads; maps each diff attribute
     * to its CA rule, either a fixed True/False rule or a table-specific one.
     */
    protected static VbzuRuleHash  m_alterHash;
    /**
     * The validity table does not list the same attributes as m_alterHash (BUFFERPOOL, DEGREE and
     * FORCE_REBUILD, for example, appear only there), so adding an attribute may need an entry in
     * both.
     */
    protected static VbzuRuleHash  m_validityHash;
    
    // Name of the primary key; when the primary key of a new IOT is dropped,
    // m_PKDeleteDiff holds the diff that drops it.
    private String m_primaryKeyName = null;
    /**
     * Cleared once a UNIQUE index drop has been handled and never set back to true here.
     */
    private boolean m_ukCommentsWanted = true;
    private VbzuDiffEntry m_PKDeleteDiff = null;
    // Constraint name -> index work item
    private Hashtable m_constraintIndexes = null;

    /**
     * Set when a column add conflicts with an existing or re-added column.
     */
    private boolean m_columnExist = false;
    
    
    static 
    {   
    	/*********************************************
    	 *       CA Processing
    	 *********************************************/
    	m_alterHash = new VbzuRuleHash();
        m_alterHash.put(VbzuDiffAttribute.EXISTENCE,         new VbztTableExistenceCA());
        m_alterHash.put(VbzuDiffAttribute.COLUMN_DATATYPE,   new VbztTableDatatypeCA());
        m_alterHash.put(VbzuDiffAttribute.DEFAULT_VALUE,     new VbztTableDefaultValueCA());
        m_alterHash.put(VbzuDiffAttribute.NULL_CONSTRAINT,   new VbztTableNullConstraintCA());
        m_alterHash.put(VbzuDiffAttribute.POSITION,          VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.BODY,              new VbztTableBodyCA());
        m_alterHash.put(VbzuDiffAttribute.ENABLED,           new VbztTableEnabledCA());
        m_alterHash.put(VbzuDiffAttribute.CACHE,             VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.IS_MONITORING,     VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PRIMARY,           new VbztTablePrimaryCA());
        m_alterHash.put(VbzuDiffAttribute.PCTFREE,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PCTUSED,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.INITRANS,          VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.MAXTRANS,          VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.TABLESPACE,        new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.INIEXTENT,         new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.NEXTEXTENT,        VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.MINEXTENT,         new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.MAXEXTENT,         VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.PCTINCREASE,       VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.BUFFERPOOL,        VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.CLUSTER,           VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.IS_TABLE_CLUSTERED,VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.NAME,              new VbztTableNameCA());
        m_alterHash.put(VbzuDiffAttribute.SCHEMA_NAME,       VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.OBJECT_NAME,       VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.FREELISTS,         new VbztTableTrueIfNewSubobjectCA() );
        m_alterHash.put(VbzuDiffAttribute.FREELIST_GROUPS,   new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.PARALLEL,          VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.DEGREE,            VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PARTITION_HIGHVALUES,   new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.DEFERRABLE,        new VbztTableDeferrableCA());
        m_alterHash.put(VbzuDiffAttribute.DEFERRED,        	 new VbztTableDeferredCA());
        m_alterHash.put(VbzuDiffAttribute.NOVALIDATE,        VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.ENFORCE_CONSTRAINT,VbztDiffRule.True);
		  m_alterHash.put(VbzuDiffAttribute.ENABLE_IN_ROW,     new VbztTableTrueIfNewSubobjectCA());
		  m_alterHash.put(VbzuDiffAttribute.CHUNK,             new VbztTableTrueIfNewSubobjectCA());
		  m_alterHash.put(VbzuDiffAttribute.PCTVERSION,        VbztDiffRule.True);

		  m_alterHash.put(VbzuDiffAttribute.LOGGING,           VbztDiffRule.True);
		  m_alterHash.put(VbzuDiffAttribute.IOT,               VbztDiffRule.False);
	     m_alterHash.put(VbzuDiffAttribute.OVERFLOW,          new VbztTableOverflowCA());
	     m_alterHash.put(VbzuDiffAttribute.PCT_THRESHOLD,     VbztDiffRule.True);
	     m_alterHash.put(VbzuDiffAttribute.INCLUDE_COLUMN,    VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.COMMENT,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.FORCE_REBUILD,     new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.REPAIR_MIGRATEDROW,new VbztTableMigrateCA());

        /*********************************************
    	 *       VC Processing
    	 *********************************************/
    	m_validityHash = new VbzuRuleHash();
    	m_validityHash.put(VbzuDiffAttribute.EXISTENCE,         new VbztTableExistenceVC());
    	m_validityHash.put(VbzuDiffAttribute.COLUMN_DATATYPE,   new VbztTableDatatypeVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFAULT_VALUE,     VbztDiffRule.True);
    	m_validityHash.put(VbzuDiffAttribute.NULL_CONSTRAINT,   VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.POSITION,          VbztDiffRule.True);
    	m_validityHash.put(VbzuDiffAttribute.BODY,              new VbztTableBodyVC());
    	m_validityHash.put(VbzuDiffAttribute.ENABLED,           new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.CACHE,             VbztDiffRule.False );
    	m_validityHash.put(VbzuDiffAttribute.PRIMARY,           new VbztTablePrimaryVC());
    	m_validityHash.put(VbzuDiffAttribute.PCTFREE,           VbztDiffRule.PctFreeAndUsedVC);
    	m_validityHash.put(VbzuDiffAttribute.PCTUSED,           VbztDiffRule.PctFreeAndUsedVC);
    	m_validityHash.put(VbzuDiffAttribute.INITRANS,          VbztDiffRule.IniTransVC);
    	m_validityHash.put(VbzuDiffAttribute.MAXTRANS,          VbztDiffRule.MaxTransVC);
    	m_validityHash.put(VbzuDiffAttribute.TABLESPACE,        VbztDiffRule.TablespaceVC);
    	m_validityHash.put(VbzuDiffAttribute.INIEXTENT,         VbztDiffRule.IniExtentVC);
    	m_validityHash.put(VbzuDiffAttribute.NEXTEXTENT,        VbztDiffRule.NextExtentVC);
    	m_validityHash.put(VbzuDiffAttribute.MINEXTENT,         VbztDiffRule.MinExtentsVC);
    	m_validityHash.put(VbzuDiffAttribute.MAXEXTENT,         VbztDiffRule.MaxExtentsVC);
    	m_validityHash.put(VbzuDiffAttribute.PCTINCREASE,       VbztDiffRule.PctIncreaseVC);
    	m_validityHash.put(VbzuDiffAttribute.CLUSTER,           VbztDiffRule.False );
    	m_validityHash.put(VbzuDiffAttribute.IS_TABLE_CLUSTERED,new VbztTableIsClusteredVC());
    	m_validityHash.put(VbzuDiffAttribute.NAME,              new VbztTableNameVC() );
    	m_validityHash.put(VbzuDiffAttribute.SCHEMA_NAME,       VbztDiffRule.SchemaNameVC );
    	m_validityHash.put(VbzuDiffAttribute.OBJECT_NAME,       VbztDiffRule.ObjectNameVC );
    	m_validityHash.put(VbzuDiffAttribute.FREELISTS,         VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.FREELIST_GROUPS,   VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PARALLEL,          VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PARTITION_HIGHVALUES,     new VbztPartitionHighvaluesVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFERRABLE,        new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFERRED,          new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.ENABLE_IN_ROW,     new VbztTableEnableInRowVC());
    	m_validityHash.put(VbzuDiffAttribute.CHUNK,             VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PCTVERSION,        VbztDiffRule.False);

    	m_validityHash.put(VbzuDiffAttribute.LOGGING,           VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.IOT,               new VbztTableIOTVC());
	    m_validityHash.put(VbzuDiffAttribute.OVERFLOW,          new VbztTableOverflowVC());
        m_validityHash.put(VbzuDiffAttribute.COMMENT,           VbztDiffRule.True);

    }

    /**
     * Handles an index being dropped. For constraint indexes the constraint is
     * dropped in the unique key prelude; otherwise the impact is logged.
     */
    protected void indexBeingDroppedMsg(String indexDefinition, String objectType, boolean comment, VbztTranslator trans, VbztIndexWorkItem item)
    {
	    if (objectType == "ON_OBJECT" || objectType == "UNIQUE")
        {
            // A delete directive on the index is copied to the unique constraint node so the drop
            // cascades there too.
            VbztConstraintNode uniqueWItem = trans.findOrCreateUniqueConstraint(this);
            // propagate information regarding the index deletion to the UK.
            if (item.getDeleteDirective()) {
                uniqueWItem.setDeleteDirective();
            }
            VbzuDiffCollection rightDiffs = getRightDiffs();
            VbzuDiffCollection ukPreludeDiffs = getUKPreludeDiffs();
            boolean recycleFKWI = false;
            
            // Nothing to do if the prelude already holds an existence diff for the constraint
            VbzuDiffSubobjectId objId = new VbzuDiffSubobjectId(indexDefinition);
            // Returning here keeps a second drop of the same index from inserting a duplicate
            // existence diff.
            if (VbzuDiffCollection.getScalarSubObjectAttribute(ukPreludeDiffs, VbzuDiffSubobject.CONSTRAINT, objId, VbzuDiffAttribute.EXISTENCE, 2) != null)
                return;

            VbzuDiffEntry entry = new VbzuDiffEntry (VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.CONSTRAINT,
                                        objId, VbzuBoolDiffValue.FALSE);
            if (entry != null)
            {
                // Regardless of what we do, we need to recycle the child FKs
                // if the cascade (delete directive) was specified.
                if ( item.getDeleteDirective())
                {
                    recycleFKWI = true;
                }
                insertUKPreludeDiffs(entry);
                // Comment 3107 is added only when the constraint exists on the current table.
                if (comment && ((VbosTableImpl)getVboDBObjectImpl()).getConstraint(indexDefinition)!=null )
                {
                    addUKPreludeComment (new VbztComment("3107", indexDefinition));
                }
                // Only a new IOT's primary key keeps its drop diff here; its other diffs stay in
                // the right diffs instead of moving to the wrapup.
                if (isNewTableIOT() && indexDefinition.equals(m_primaryKeyName))
                {
                    m_PKDeleteDiff = entry;
                }
                if(item != null)
                	m_constraintIndexes.put(indexDefinition,item);
                if (VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, objId, VbzuDiffAttribute.ANY, 2) != null)
                {
                    VbzuBoolDiffValue newExistence = (VbzuBoolDiffValue) rightDiffs.getScalarSubObjectAttribute(VbzuDiffSubobject.CONSTRAINT, objId,
                                                        VbzuDiffAttribute.EXISTENCE, 2);
                    if (newExistence != null)
                    {
                        // Comment 3102 is added only when the constraint is not recreated (its new
                        // existence is not TRUE).
                        if (comment == true && !newExistence.equals(VbzuBoolDiffValue.TRUE))
                        {
                            addUKPreludeComment(new VbztComment("3102"));
                        }
                        // The constraint has an existence change, so the child FKs are recycled
                        recycleFKWI = true;
                    }
                    // Move the remaining constraint diffs to the UK wrapup,
                    // except for the primary key of a new IOT.
                    if (!isNewTableIOT() ||
                        !indexDefinition.equals(m_primaryKeyName))
                    {
                        // Each diff is inserted into the wrapup before it is removed through the
                        // enumeration, so it is moved and not processed twice.
                        VbzuDiffEntryEnum dropDiffs = VbzuDiffCollection.getSubObjectEnumeration(rightDiffs, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(indexDefinition));
                        if (dropDiffs != null)
                        {
                            VbzuDiffEntry mentry = dropDiffs.nextEntry();
                            while (mentry != null)
                            {
                                insertUKWrapupDiffs(mentry);
                                dropDiffs.removeCurrentElement();
                                mentry = dropDiffs.nextEntry();
                            }
                        }
                    }
                }
                // Runs even when the right diffs hold nothing for the constraint; recycleFKWI is
                // true only for a delete directive or an existence change.
                sendFkDropCreateToReferences(indexDefinition, recycleFKWI);

                // No further unique key comments are wanted
                if (objectType == "UNIQUE")
                    m_ukCommentsWanted = false;
            }
        }
        else
        {
            // Indexes that are not constraint indexes cause no diffs; only the impact is logged.
            trans.logImpact("0009","0002", new VbztComment("2026",indexDefinition), new VbztComment("1017"),getVxxObjectType(), getEntryKey());
        }
    }

    /**
     * Records a tablespace drop-create.
     */
    protected void dropCreateTSMsg(String cons, String drop, String create, VbztTranslator trans)
    {
        getTablespaceDropCreates().addElement(new VbztTableWorkItem.TablespaceDropCreate(cons, drop, create));
    }

    /**
     * Logs the impact of repairing migrated rows.
     */
    protected void repairRowsMsg(String rowName, String tableName, boolean mergeRequired, VbztTranslator trans)
    {
        trans.logImpact("0009", "0002",
            new VbztComment("3502",tableName,rowName),
            new VbztComment("1017"), getVxxObjectType(), getEntryKey());
    }


    /**
     * Checks a column existence diff against the column information gathered so far.
     */
    protected boolean columnExistenceCheck(VbzuBoolDiffValue newExistence, String col, boolean mergeRequired)
    {
        // Every path returns true; a conflict shows only through m_columnExist and the logged
        // impact. A null existence does nothing.
        if (newExistence != null)
        {
            VbztColumnInfo colInfo = getColumnInfo(col);
            if (newExistence.booleanValue() == true)
            {
                // An unknown column being added gets new column info with zero values and the add
                // flag.
                if (colInfo == null)
                {
                    colInfo = new VbztColumnInfo(col, 0, 0, 0);
                    colInfo.m_addingColumn = true;
                    putColumnInfo(col, colInfo);
                }
                else if (colInfo.m_droppingColumn && !colInfo.m_addingColumn)
                {
                    colInfo.m_addingColumn = true;
                }
                else
                {
                    VbztComment message = null;
                    // 2098 means the column already exists; 2099 means it was dropped and already
                    // added back.
                    if (!colInfo.m_droppingColumn)
                        message = new VbztComment("2098",col);
                    else
                        message = new VbztComment("2099",col);

                    m_columnExist = true;
                    m_wist.logImpact("0010","0003", message,
                                        new VbztComment("1016"), getVxxObjectType(), getEntryKey());
                    return true;
                }
            }
            else
            {
                // Dropping an unknown column is only logged.
                if (colInfo == null)
                {
                    m_wist.logImpact("0010","0003",
                        new VbztComment("2100", col),
                        new VbztComment("1016"),
                        getVxxObjectType(), getEntryKey());
                }
                else if (!colInfo.m_droppingColumn)
                {
                    // With a merge required the drop flag stays unset.
                    if (!mergeRequired)
                    {
                        colInfo.m_droppingColumn = true;
                    }
                }
                else
                {
                    // A second drop of the same column is logged.
                    m_wist.logImpact("0010","0003",
                        new VbztComment("2101", col),
                        new VbztComment("1016"),
                        getVxxObjectType(), getEntryKey());
                }
            }
        }
        return true;
    }

    
    /**
     * Marks the column datatypes as being modified and logs a warning for the
     * column whose datatype changes on recovery.
     */
    void warnColumnDatatypeOnRecovery(String colName) 
    {
        // The datatype flag is set before the warning is logged.
        setModifyingColumnDatatypes(true);
        m_wist.logImpact("0009","0004",
            new VbztComment("2117",colName),
            new VbztComment("1048"), getVxxObjectType(), getEntryKey());
    }

    
    
    /**
     * Checks if we have any duplicate name conflict between constraint and index.
     */
    void checkForConstraintIndexNameConflict(String indexName)
    {
        String targetName = indexName;
        boolean isPK = false;
        boolean isUK = false;
        VbzuDiffSubobjectId objid = new VbzuDiffSubobjectId(indexName);

        // targetName becomes the constraint's new name when the right diffs rename it.
        VbzuDiffValue origNameAttr = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, objid, VbzuDiffAttribute.NAME, 2);
        if (origNameAttr != null)
        {
            targetName = ((VbzuStringDiffValue)origNameAttr).stringValue();
        }
        VbzuDiffValue newBodyAttr = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, objid, VbzuDiffAttribute.BODY, 2);

        if (newBodyAttr !=null)
        {
            isUK = newBodyAttr instanceof VbzuUniqueDiffValue;
        }

        // Is the existing constraint a primary or unique key?
        VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
        if (tableImpl != null)
        {
            VbosTabConstraint vboCons = tableImpl.getConstraint(indexName);
            if (vboCons!=null)
            {
                // isPK is true for existing UNIQUE constraints as well as PRIMARY ones, and stays
                // false when there is no table impl.
                isPK = (vboCons.type.equals("PRIMARY") || vboCons.type.equals("UNIQUE"));
            }
        }

        // Now see if we need to actually make the query and see if this name exist in the database.
        if ((!targetName.equals(indexName) && isUK) ||
            (!isPK && isUK))
        {
            if (m_wist.isSchemaObjectInDB(4,
                                          getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
                                          targetName, // Name of the constraint
                                          getVxxObjectType(),
                                          getEntryKey()))
            {
                m_wist.logImpact("0010", "0002", new VbztComment("2197",indexName),
                                new VbztComment("1021"),
                                getVxxObjectType(), getEntryKey());
            }
        }
    }

    
    
    private Vector      m_dependencyTables = null;  // List of VboxDependRow
    private boolean     m_predicateBuilt = false;
    private String      m_userPredicate = null;
    private String      m_composedPredicate = null;


    /**
     * m_dependencyTables is created only in data mover mode; outside it this field is null.
     */
    protected Enumeration getDependencyTablesEnum()
    {
        return m_dependencyTables.elements();
    }

    // Adds the dependency row unless a row with the same schema, name,
    // reason and FK name is already listed.
    protected void addDependencyTable(VboxDependRow newDepRow)
    {
        // Linear scan that stops at the first row matching on schema, name, reason and FK name; a
        // match means the new row is not added.
        boolean modRow = true;
        Enumeration rows = m_dependencyTables.elements();
        while (modRow && rows.hasMoreElements()) {
            VboxDependRow depRow = (VboxDependRow)rows.nextElement();
            if (newDepRow.getSchema().equals(depRow.getSchema()) &&
                newDepRow.getName().equals(depRow.getName()) &&
                newDepRow.getReason().equals(depRow.getReason()) &&
                newDepRow.getFKName().equals(depRow.getFKName()))
            {
                modRow = false;
            }
        }
        if (modRow)
        {
            m_dependencyTables.addElement(newDepRow);
            VxxtTRACE.out("DM: Added dependency table " + newDepRow.getSchema() + "." + newDepRow.getName() + " to table " +
                getEntryKey() + " due to FK " + newDepRow.getFKName());

        }
    }

    /**
     * Sets the user predicate.
     */
    void setUserPredicate(String inPred) 
    {
        // Null is stored as is; the trace is written only for a non-empty predicate.
        m_userPredicate = inPred;
        if ( inPred!=null && !inPred.equals("") )
            VxxtTRACE.out("User predicate for table " + getEntryKey() +" set to " + inPred);
    }

    protected String getUserPredicate()
    {
        // A null predicate is replaced by "" and stored, so this never returns null.
        if (m_userPredicate==null)
            m_userPredicate="";
        return m_userPredicate;
    }

    /**
     * Sets the composed predicate.
     */
    protected void setComposedPredicate(String inPred) 
    {
    	// translate comment markers (/**/) to whitespace - make substitutions
    	// iteratively to handle multiple comment markers.
    	StringBuffer localCompPredicate = new StringBuffer(inPred);
        int markerCounter = inPred.indexOf("/**/");
        
        while (markerCounter != -1)
        {
        	localCompPredicate.setCharAt(markerCounter,' ');
        	localCompPredicate.setCharAt((markerCounter+1) ,' ');
        	localCompPredicate.setCharAt((markerCounter+2) ,' ');
        	localCompPredicate.setCharAt((markerCounter+3) ,'\n');
        	markerCounter = localCompPredicate.toString().indexOf("/**/");
        }
        
        m_composedPredicate = localCompPredicate.toString();
    }

    protected String getComposedPredicate()
    {
        return m_composedPredicate;
    }
    
    
	/**
	 * Initializes the work item; in data mover mode the data mover state is set up too.
	 */
	 @Override
	 void init(int recovery)
	 {
		 // The base init runs before the data mover state is created.
		 super.init(recovery);
		 if (m_wist.getDataMoverMode()){
			 initDataMover();
		 }
	 }
    
	private void initDataMover(){
		m_dependencyTables  = new Vector(); 
		m_userPredicate     = "";
		m_composedPredicate = "";
	}
	
	/**
	 * Build the DataMover SQL predicate.
	 */
	protected void buildDataMoverPredicate(){
		// Built at most once: the flag is set even when composePredicate throws, so a failure is
		// not retried and the composed predicate keeps its earlier value.
		if (! m_predicateBuilt) {
			try{
				// An empty predicate leaves the composed predicate unchanged.
				String TypePred = m_dmSQL.composePredicate();

				if (! TypePred.equals(""))   
					setComposedPredicate(TypePred);

			} catch (Exception e){}

			m_predicateBuilt = true;
		}
	}

    /**
     * dataMover SQL generator
     */
    protected VbztDataMovementSQLGenerator m_dmSQL = new VbztDataMovementSQLGenerator(this);

    /**
     * Holds a constraint's name, ordinal and state so they can be swapped for other values and
     * written back later.
     */
    private class ConsNameOridinalAndState
    {
        VbosTabConstraint m_cons = null;
        String m_name = null;
        short m_ordinal = -1;
        boolean m_disabled = false;
        boolean m_isNew = false;
        boolean m_noValidate = false;

        ConsNameOridinalAndState(VbosTabConstraint vboscons)
        {
            m_cons = vboscons;
            m_name = vboscons.name;
            m_ordinal = vboscons.ordinal;
            m_disabled = vboscons.disable;
            m_isNew = vboscons.isNew;
            m_noValidate = vboscons.noValidate;
        }
        /**
         * The name, ordinal and flags saved at construction are replaced with the constraint's
         * current values before it is overwritten, and isNew is always forced true. Calling this
         * twice without restoreOriginalCons loses the first saved state.
         */
        void substValues(String name, short ordinal, boolean disabled, boolean noValidate)
        {
            m_name = m_cons.name;
            m_ordinal = m_cons.ordinal;
            m_disabled = m_cons.disable;
            m_isNew = m_cons.isNew;
            m_noValidate = m_cons.noValidate;
            m_cons.name = name;
            m_cons.ordinal = ordinal;
            m_cons.disable = disabled;
            m_cons.isNew = true;
            m_cons.noValidate = noValidate;
        }
        /**
         * Writes back the values saved by the last substValues call, or the ones read at
         * construction if substValues was never called.
         */
        void restoreOriginalCons()
        {
            m_cons.name = m_name;
            m_cons.ordinal = m_ordinal;
            m_cons.disable = m_disabled;
            m_cons.isNew = m_isNew;
            m_cons.noValidate = m_noValidate;
        }
    }


}
