package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Vector;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTabConstraintList;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbox.VboxDependQuery;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vbox.VboxTableDepend;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Validation work item for tables.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
	private Vector m_references;
    /**
     * This flag and the two column flags below decide which dependents cascadeAlter links and
     * sends messages to.
     */
    private boolean m_alterTableMove = false;
    //False once a snapshot dependent has been found. 
    private boolean m_noSnapshotDependents = true;
    private boolean m_alterRenameColumn = false;
    private boolean m_alterDropColumn = false;
    private boolean m_tableIsClustered = false;
    private boolean m_isXMLTypeTable = false;
    
    /**
     * When set, queryDependents fetches check dependents and cascadeAlter takes its repair
     * branches.
     */
    private boolean m_repairRows = false; 

    /**
     * Create work items for dependents of an existing Table or View. 
     */
    protected void cascadeAlter(VbztTranslator translator)
    {
        // The early return comes before incrLogIndent, so an XML type table writes no log lines
        // and leaves the indent unchanged.
        if (m_isXMLTypeTable)
        {
            return;
        }

        translator.writeLogLine(new VbztComment("3214", getEntryKey()));
        translator.incrLogIndent();

        try
        {
            doAlterDependencyMessages();
            Vector   dependents = 
                                 getDependents();

            if (!translator.isBaseline())
            {
                // In baseline mode only the recorded dependents are used. Otherwise the dependents
                // found by a live query are merged into the same vector before it is walked.
                VboxDependRow.addToDependVector(dependents, queryDependents(translator));
            }

            Enumeration iter = dependents.elements();

            while (iter.hasMoreElements())
            {
               VboxDependRow row               = (VboxDependRow) iter.nextElement();

               int           depTypeIdx        = VxxTypeConstants.typeNameToIndex(row.getType());
               String        depSchema         = row.getSchema();
               String        depName           = row.getName();
               boolean       hardDependency    = row.isHard();
               String        reason            = row.getReason();
               String        fkName            = row.getFKName();
               VbztWorkItem depWorkItem      = null;
               String        workitemclassname = vxxObjTypeToWorkItemString(depTypeIdx);

               // dependents without a work item class are only reported
               if (workitemclassname == "Unknown_class")
               {

                  // This type is reported with the "0010"/"0003" impact pair, and every other
                  // unknown type with "0009"/"0002".
                  if (depTypeIdx == 78)
                  {
                     translator.logImpact("0010", "0003",
                                          new VbztComment("2001",
                                                          VxxTypeConstants.typeIndextoName(depTypeIdx) +
                                                          "." + depSchema + "." +
                                                          depName),
                                          new VbztComment("1005"),
                                          getVxxObjectType(),
                                          getEntryKey());

                  }
                  else
                  {
                     translator.logImpact("0009", "0002",
                                          new VbztComment("2001",
                                                          VxxTypeConstants.typeIndextoName(depTypeIdx) +
                                                          "." + depSchema + "." +
                                                          depName),
                                          new VbztComment("1005"),
                                          getVxxObjectType(),
                                          getEntryKey());
                  }

                  // Reported-only dependents skip the branch chain and the final
                  // sendDependencyMsgs call.
                  continue;
               }
            
               //The following is done for baseline also
               if (depTypeIdx == 33 || depTypeIdx == 32)
               {
                  // The flag is cleared even if no work item is found for the dependent. This
                  // class never sets it back to true.
                  m_noSnapshotDependents = false;
                  depWorkItem = (VbztWorkItem)
                                 translator.findWorkItem(
                                    !translator.isBaseline(),
                                    workitemclassname,
                                    depSchema,
                                    depName, 
                                    getVxxObjectType(),
                                    getEntryKey());
               }
               else if (depTypeIdx == 4 &&
                        (m_alterTableMove || m_alterDropColumn || m_alterRenameColumn))
               {  
                  // This branch is entered only when one of the three alter flags is set. On a
                  // move, rebuild analysis decides what the index needs and depWorkItem stays
                  // null, so no dependency messages are sent below. On a column drop or rename,
                  // the index is linked and gets the messages.
                  VbztIndexWorkItem indWorkItem = (VbztIndexWorkItem)
                      translator.findWorkItem(
                      !translator.isBaseline(),
                      workitemclassname,
                      depSchema,
                      depName, 
                      getVxxObjectType(),
                      getEntryKey()); 

                  if (indWorkItem != null)
                  {
                      if (m_alterTableMove)
                        doRebuildAnalysis(indWorkItem);// find out whether rebuild will be possible
                      else     
                        if (m_alterDropColumn || m_alterRenameColumn)
                        {
                            // This table goes into the index's dependency tree, so the index is
                            // ordered after it.
                            indWorkItem.addToDependencyTree(this);
                            depWorkItem = indWorkItem; 
                        }
                  }
               }
               else if (depTypeIdx == 13 &&
                        (m_alterDropColumn || m_alterRenameColumn) )
               {
                   //Dependent table affected by column dropping and renaming  
                   VbztTableWorkItem depTable = (VbztTableWorkItem) translator.findWorkItem(
                                           !translator.isBaseline(),
                                           workitemclassname,
                                           depSchema,
                                           depName, 
                                           getVxxObjectType(),
                                           getEntryKey());
                   if (depTable != null)
                   {
                    depWorkItem = depTable; 
                   }
               }
               else if((depTypeIdx == 17) &&
                       reason.equals("REFERENCED") &&
                       (getVboDBObjectImpl() != null ))
               {
                   // The view is always linked to this table. Messages go to it directly only on a
                   // column rename, and depWorkItem stays null so the final send does not repeat
                   // them.
                   VbztViewWorkItem view = (VbztViewWorkItem) translator.findWorkItem(
                                           !translator.isBaseline(),
                                           workitemclassname,
                                           depSchema,
                                           depName, 
                                           getVxxObjectType(),
                                           getEntryKey());
                   if (view != null)
                   {
                       view.addToDependencyTree(this);
                       if (m_alterRenameColumn)
                           sendDependencyMsgs(view,row);
                   }
               }
               else if (((depTypeIdx == 3 ||
                        (depTypeIdx == 7 || 
                         depTypeIdx == 5) || 
                         (depTypeIdx == 6) 
                        ) && 
                        reason.equals("REFERENCED") 
                        ) )
               {

                   depWorkItem = translator.findWorkItem(!translator.isBaseline(), 
                                                                     workitemclassname, 
                                                                     depSchema, 
                                                                     depName, 
                                                                     getVxxObjectType(), 
                                                                     getEntryKey());
               }
               else if (!m_repairRows &&
                        (depTypeIdx == 15) &&
                        reason == "ON_OBJECT" && m_alterTableMove)
               {
                  // we are currently not handling other types of triggers 
                  VbztTriggerWorkItem trigWorkItem = (VbztTriggerWorkItem)
                      translator.findWorkItem(
                      !translator.isBaseline(),
                      workitemclassname,
                      depSchema,
                      depName, 
                      getVxxObjectType(),
                      getEntryKey());
            
                  // This table goes into the trigger's dependency tree. depWorkItem stays null, so
                  // the trigger gets no dependency messages here.
                  trigWorkItem.addToDependencyTree(this);
               }
               else if ((m_repairRows || m_alterRenameColumn) &&
                        ( depTypeIdx == 15 ||
                          depTypeIdx == 4))
               {
                  // The two types handled here get dependency messages only while repairing rows
                  // or renaming a column. Without either flag they fall through to later branches.
                  depWorkItem = translator.findWorkItem(!translator.isBaseline(),
                                                        workitemclassname,
                                                        depSchema,
                                                        depName, 
                                                        getVxxObjectType(),
                                                        getEntryKey()); 
               }
               else if (m_repairRows && depTypeIdx == 6)
               {
                  // no dependency message for this type while repairing rows
               }
               else if (m_repairRows && depTypeIdx == 13)
               {
                  // This reruns this table's own object-specific checks with its own old and new
                  // ids, not the dependent's. No messages are sent to the dependent.
                  doObjectSpecific(getOldDBObjectId(), getNewDBObjectId());
               }
               else if (depTypeIdx == 13 && 
                        reason == "FK_REF_OBJECT")
               {
                 depWorkItem = translator.findWorkItem(
                    !translator.isBaseline(),
                    workitemclassname,
                    depSchema,
                    depName, 
                    getVxxObjectType(),
                    getEntryKey());
                 
                 if (depWorkItem != null)
                 {
                    // Messages are sent only if the dependent's right-side diffs show the foreign
                    // key named by the row as existing. A missing diff collection or existence
                    // value sends nothing.
                    VbzuDiffCollection rightDiffs =
                        ((VbztWorkItem) depWorkItem).getRightDiffs();

                    if (rightDiffs != null)
                    {
                        VbzuDiffSubobjectId fkObj = 
                            new VbzuDiffSubobjectId(fkName);

                        VbzuBoolDiffValue exists = (VbzuBoolDiffValue)
                            VbzuDiffCollection.getScalarSubObjectAttribute(
                                rightDiffs,
                                VbzuDiffSubobject.CONSTRAINT,
                                fkObj,
                                VbzuDiffAttribute.EXISTENCE,
                                2);

                        if ((exists != null) && exists.booleanValue())
                        {
                            ((VbztWorkItem) depWorkItem).
                                dropCreateFKMsg(fkName, reason, true, m_wist);
                          
                            if (depWorkItem instanceof VbztTableWorkItem)
                            {
                                // the referencing foreign key depends on
                                //   this table's unique constraint

                                VbztConstraintNode pk = 
                                    m_wist.findOrCreateUniqueConstraint(this);
                                  
                                VbztConstraintNode fk = 
                                    m_wist.findOrCreateForeignConstraint(
                                        ((VbztTableWorkItem) depWorkItem));
          
                                // The referencing table's foreign key node depends on this table's
                                // unique constraint node, so the unique constraint is ordered
                                // first.
                                fk.addToDependencyTree(pk);
                            }
                        }
                    }
                 }
                 // The foreign key was already handled by dropCreateFKMsg, so depWorkItem is
                 // cleared to keep the general send below from running for this row.
                 depWorkItem = null;
              }
              else
              {
                 // This is the fallback lookup by qualified name. For example, schema "HR" and
                 // name "EMP" look up "HR.EMP", and an empty schema looks up "EMP" alone.
                 String lname = "";
                 if (depSchema != "")
                 {
                    lname = depSchema + "." + depName;
                 }
                 else
                 {
                    lname = depName;
                 }

                 depWorkItem =
                     (VbztWorkItem) translator.findEntry(workitemclassname,
                                                          lname);
              }

              // This is the single send point for every branch that leaves depWorkItem set.
              if (depWorkItem != null)
              {
                 sendDependencyMsgs((VbztWorkItem)depWorkItem, row);
              }
              
            }  // end while

        }
        catch (Exception oce)
        {
            translator.logImpact(
                "0009", "0002",
                new VbztComment("0008", oce.toString()),
                new VbztComment("1005"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(oce);
        }

        // This runs after the catch, so the indent added above is undone whether or not the loop
        // threw. An exception stops the remaining dependents from being processed and is logged
        // once as an impact.
        translator.decrLogIndent();
    }

    private void doRebuildAnalysis()
    {
        // Passing null sends any move messages to this table's own dependency list.
        doRebuildAnalysis(null);
    }

    private void doRebuildAnalysis(VbztIndexWorkItem indWorkItem)
    {
        try
        {
            // A null implementation skips the whole analysis and produces no messages.
            VbosTableImpl    obti = (VbosTableImpl)getVboDBObjectImpl();
            if (obti != null)
            {
                boolean additionNeeded = false;
               
                // A partitioned table gets one move message per partition whose diffs carry
                // create-time attributes. A non-partitioned table gets at most one message, marked
                // with index -1.
                if (obti.asmIsPartitioned())
                {
                    for (int pIndex = 0;
                    pIndex < obti.asmNumPartitions();
                    pIndex++)
                    {
                        String pName = obti.asmGetPartitionsName(pIndex);
                        VbzuDiffSubobjectId pNameDSID = new VbzuDiffSubobjectId(pName);
      
                        VbzuDiffCollection rightDiffs = getRightDiffs();
                                                
                        if ( rightDiffs != null)
                        {
                            
                            VbzuDiffEntryEnum pAttrs =
                                rightDiffs.getScalarSubObjectAttributeEnum(
                                VbzuDiffSubobject.PARTITION,
                                pNameDSID);
                                                                        
                            if (hasCreateTimeAttrs(pAttrs))
                            {
                                //for online we don't have to call alter move partition
                                if (!canDoOnlineRedef() )
                                { 
                                    // With no index work item, the messages go to this table's own
                                    // list. From the index check, they go to the index instead.
                                    if (indWorkItem == null)
                                    {
                                        VbztDependencyMsg depMsg =
                                            VbztDependencyMsg.createAlterMoveMsg(pIndex);
                                        getDependencyMsgs().addElement(depMsg);
                                    }
                                    else  //called from the index check
                                        indWorkItem.alterMoveMsg(pIndex,m_wist);
                                    additionNeeded = true;
                                }
                            }
                        }
                    }
                }
                else     
                {
                    VbzuDiffCollection rightDiffs = getRightDiffs();
                                        
                    if ( rightDiffs != null)
                    {
                        
                        VbzuDiffEntryEnum tAttrs =
                            rightDiffs.getScalarAttributeEnum();
                                                                    
                        if (hasCreateTimeAttrs(tAttrs))
                        {
                            //Potentially can be done both:online and offline
                            if (! canDoOnlineRedef())
                            {
                                if (indWorkItem == null)
                                {
                                    VbztDependencyMsg depMsg =
                                        VbztDependencyMsg.createAlterMoveMsg(-1);
                                    getDependencyMsgs().addElement(depMsg);
                                }
                                else
                                    indWorkItem.alterMoveMsg(-1,m_wist);
                                additionNeeded = true;
                            }
                        }
                    }
                }
                // The index is linked to this table only when at least one move message was
                // produced for it.
                if ((indWorkItem != null) && additionNeeded)
                { 
                    indWorkItem.addToDependencyTree(this);
                }
            }
        }
        catch (Exception oce)
        {
            m_wist.logImpact(
                "0009", "0002",
                new VbztComment("0008", oce.toString()),
                new VbztComment("1005"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(oce);
        }
    }


	public void handleAllFKs( VbztTranslator translator)
	{	
		VbosTableImpl obti = (VbosTableImpl) getVboDBObjectImpl();

		// A table without an object implementation has no current constraints to examine.
		if (obti == null)
			return;

		VbosTabConstraintList constraints = obti.getCurrentConstraints();
		String mappedSchema = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
		Enumeration iter = constraints.elements();
		
	   //For the purposes of Linkage Dependency done by m_wist for each 
	   //	referenced object (foreign table)  	
			
		while (iter.hasMoreElements())
		{
			VbosTabConstraint row = (VbosTabConstraint) iter.nextElement();

			if (row.type.equals("FOREIGN"))
			{
				// Every foreign key of this table gets a drop/create message, whether or not the
				// referenced table has a work item.
				dropCreateFKMsg(row.name,"FK_REF_OBJECT", true, translator);

				VbztTableWorkItem fkRWorkItem = (VbztTableWorkItem)
					(translator.findWorkItem(
						!translator.isBaseline(),
						"oracle.sysman.vbz.vbzt." + "VbztTableWorkItem",
						row.refdSchema, 
						row.refdTable, 
						getVxxObjectType(),
						getEntryKey()));
				
				// The recorded referenced schema is used unless the referenced table has a work
				// item. In that case its mapped schema is compared instead.
				String foreignBaseSchema = row.refdSchema;
				
				if (fkRWorkItem != null)
					foreignBaseSchema = fkRWorkItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
				
				// link to the referenced table if it is in this table's schema
				//    or this table is being created, and the mapped schemas differ
				if (fkRWorkItem != null &&
					(getSchemaName().equals(row.refdSchema) || 
					 (getState() == 2)) && !mappedSchema.equals(foreignBaseSchema) )
				{
					VbztConstraintNode fkInfo = 
						m_wist.findOrCreateForeignConstraint(this);
					
					fkInfo.addToDependencyTree(fkRWorkItem);
					// The mapped schema of this table is recorded on the referenced table's work
					// item.
					fkRWorkItem.m_references.addElement(mappedSchema);					
				}
			}
		}
	}

	public void handleAllCKs( VbztTranslator translator)
	{        
        VbosTableImpl vboTable = (VbosTableImpl) getVboDBObjectImpl();
                
        if( vboTable == null )
            return;
        
        VbosTabConstraintList constraints = vboTable.getCurrentConstraints();
        getNewSchemaName( VbzuDiffAttribute.SCHEMA_NAME );
                
        Enumeration iter = constraints.elements();
                
        while( iter.hasMoreElements() )
        {
            VbosTabConstraint row = (VbosTabConstraint) iter.nextElement();
            	
            if( row.type.equals("CHECK"))
            {
                        
                // Each CHECK constraint marks this item for check-constraint row repair before its
                // message is created.
                setRepairRowsCK();
                
                dropCreateFKMsg(row.name,"FK_REF_OBJECT", true, translator);
                
                // The lookup uses this table's own schema and name, so the foreign constraint node
                // is linked back to this table's own work item.
                VbztTableWorkItem refdWorkItem =               
                    (VbztTableWorkItem) (m_wist.findWorkItem(
                        !translator.isBaseline(),
                        "oracle.sysman.vbz.vbzt." + "VbztTableWorkItem",
                        vboTable.getSchemaName(),
                        vboTable.getObjectName(),
                        getVxxObjectType(),
                        getEntryKey()));
                               
                if( refdWorkItem != null )
                {
                    VbztConstraintNode fkInfo =
                        m_wist.findOrCreateForeignConstraint( this );
                    
                    fkInfo.addToDependencyTree( refdWorkItem );
                                        
                    refdWorkItem.m_references.addElement(getSchemaName());
                }
            }
        }
    }

    public void createDependencyCheck(VbztTranslator translator)
    {
        // Only foreign keys are handled here. Check constraints are handled in doObjectSpecific
        // while repairing rows.
        handleAllFKs(translator);
        
        //Only foreign key constraints are considered here.
    }

   /**
    * Backing query for tables
    */
    protected VboxDependQuery queryDependents(VbztTranslator translator)
        throws VdbSQLException, VdbLostConnectionException
    {
        VboxTableDepend tDepend = new VboxTableDepend(translator.getSession());
         
        // An XML type table returns the query object without running any lookup, so it yields no
        // dependents.
        if (m_isXMLTypeTable)
        {
            return tDepend; //empty tDepend, return
        }
        
        // While repairing rows, only the check-related dependents are fetched instead of the
        // general dependents.
        if (m_repairRows)
	    tDepend.getCheckDependents(getObjectName(),
                                       getSchemaName());
        else
        tDepend.getDependents(getObjectName(),
                              getSchemaName());
        return tDepend;
    }

   /**
    * Do-specific processing for tables
    */
    protected void doObjectSpecific(VbzuDBObjectId oId, VbzuDBObjectId newId)
        throws VdbSQLException, VdbLostConnectionException
    {
        if (m_isXMLTypeTable)
        {
            return;
        }

        // Foreign keys are reprocessed only when the schema differs between the old and new ids.
        if (!(oId.getSchema()).equals(newId.getSchema()))
	{
	   handleAllFKs(m_wist);
	}

	if (m_repairRows)
	{
	   handleAllCKs(m_wist);
	}


           // Column, partition and cluster checks need the right-side diffs of a live comparison,
           // so baseline mode skips them.
           if (!m_wist.isBaseline())  //do the following only if the mode is not baseline
           {
             checkColumnsForDropsRenamesAndDatatype(m_wist);
                   
             checkPartitionsForDropsEtc();

             // clusters are checked only for altered tables
             if (getState() == 1)
             {
                     checkClustersForDrops();
             }
            }
    }

    /**
     * Creates the dependency messages for columns that were dropped,
     * renamed or had their datatype changed.
     * @arguments:
     * VbztTranslator translator -- the translator
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    
    private void checkColumnsForDropsRenamesAndDatatype(VbztTranslator translator)
    throws VdbSQLException, VdbLostConnectionException
    {
        VbzuDiffEntryEnum dEnum = 
            VbzuDiffCollection.getSubObjectIdEnumeration(getRightDiffs(),
            VbzuDiffSubobject.COLUMN);
                
        VbzuDiffEntry dEntry = null;
        // A null enumeration means there are no column diffs, and nothing is produced.
        if (dEnum != null)
        {
            while ((dEntry = dEnum.nextEntry()) != null) 
            {

                String colName = dEntry.getSubObjectIdName();
                // Each of these lookups returns null when the column has no diff for that
                // attribute. The callees below treat null as "unchanged".
                VbzuStringDiffValue dVal = (VbzuStringDiffValue) 
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()),
                    VbzuDiffAttribute.NAME, 
                    2);
                              
                VbzuBoolDiffValue existsVal = (VbzuBoolDiffValue) 
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()), 
                    VbzuDiffAttribute.EXISTENCE, 
                    2);
                
                VbzuDatatypeDiffValue datatypeVal = (VbzuDatatypeDiffValue) 
                VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()), 
                    VbzuDiffAttribute.COLUMN_DATATYPE, 
                    2);
                              
                //view dependencies are built out of doDependentColumns   
                doDependentColumns(dEntry.getSubObjectIdName(),
                    dVal,
                    existsVal,datatypeVal,
                    translator);
                
                // This runs after doDependentColumns, so column messages are queued before the
                // unique and check dependencies for the same column.
                doUniqueAndCheckDependencies(dEntry.getSubObjectIdName(),
                    dVal,
                    existsVal,
                    translator);
            }
        }
    }
    
    /* Adds the dependency messages for a renamed, dropped or
     * retyped column.
     * @arguments:
     * String dep_col_name -- column name
     * VbzuStringDiffValue newName -- new column name
     * VbzuBoolDiffValue exists -- column existence info
     * VbzuDatatypeDiffValue datatypeDiff -- column datatype change
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    private void doDependentColumns(String dep_col_name, 
        VbzuStringDiffValue newName,
        VbzuBoolDiffValue exists, 
		VbzuDatatypeDiffValue datatypeDiff,
        VbztTranslator translator)
        throws VdbSQLException, VdbLostConnectionException
    {
        String             localNewColumnName       = null;
        boolean            localColumnIsRenamed     = false;
        
        // A missing existence value counts as neither dropped nor existing. Both flags are false.
        boolean            localColumnIsDropped     = 
            exists != null && !exists.booleanValue();

        boolean            columnExists			= 
            exists != null &&  exists.booleanValue();

                    
        // Any new-name diff marks the column as renamed.
        if (newName != null)  
        {
            localNewColumnName        = newName.stringValue();
            localColumnIsRenamed      = true;
        }

        if(localColumnIsRenamed)
        {
        	// The new name is recorded before the rename message is queued.
        	this.putNewColumnName(dep_col_name,localNewColumnName);
        	
        	VbztDependencyMsg depMsg =
                                VbztDependencyMsg.
                                createRenameColumnMsg(dep_col_name,
                                    localNewColumnName);
            getDependencyMsgs().addElement(depMsg);
        }
		// The datatype message is skipped only when the column is known to exist. For example,
		// with no existence diff and a datatype diff, the message is queued. With existence true,
		// it is not.
		if(datatypeDiff != null && !columnExists)
		{			
			String datatype = datatypeDiff.toString();
			VbztDependencyMsg depMsg =
					VbztDependencyMsg.
						createColumnDatatypeMsg(dep_col_name, datatype);
			getDependencyMsgs().addElement(depMsg);
        }
		// For one column, messages are appended in rename, datatype, drop order. A dropped column
		// with a datatype diff gets both of the last two.
		if(localColumnIsDropped)
        {
            VbztDependencyMsg depMsg =
                                VbztDependencyMsg.
                                createDropColumnMsg(dep_col_name);
            getDependencyMsgs().addElement(depMsg);
        }
    }

    /**
     * Check to see if new partitions were added or dropped
     * @arguments:
     * void
     * @returns:
     * void 
     */
     
    private void checkPartitionsForDropsEtc()
    {
        VbosTableImpl  obti = (VbosTableImpl)getVboDBObjectImpl();

        VbzuDiffEntryEnum dEnum = 
            VbzuDiffCollection.getSubObjectIdEnumeration( getRightDiffs(),
                VbzuDiffSubobject.PARTITION);
                
        VbzuDiffEntry dEntry = null;
        String  pName = null;
        VbzuBoolDiffValue exists = null;              
        
        // Without a partition diff or an object implementation, no partition messages are
        // produced.
        if (dEnum != null  && obti != null)
        {
            while ((dEntry = dEnum.nextEntry()) != null) 
            {
                pName = dEntry.getSubObjectIdName();
                // A partition with no existence diff produces no message.
                exists = (VbzuBoolDiffValue)
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    getRightDiffs(),
                    VbzuDiffSubobject.PARTITION,
                    dEntry.getSubObjectId(), 
                    VbzuDiffAttribute.EXISTENCE);     
                if (exists != null)
                {                         
                    if (!exists.booleanValue())
                    {
                        // The drop message carries the partition's position in the current
                        // partition list. A dropped name not found there produces no message.
                        for (int i = 0;  i < obti.asmNumPartitions();  i++)
                        {
                             if (obti.asmGetPartitionsName(i).equals(pName))
                             {
                                 VbztDependencyMsg depMsg =
                                    VbztDependencyMsg.
                                        createDropPartitionMsg(pName, i);
                                 getDependencyMsgs().
                                        addElement(depMsg);
                                 break;    
                             }
                        }
                    }
                    else
                    {
                        // An added partition is identified only by name.
                        VbztDependencyMsg depMsg =
                                    VbztDependencyMsg.createAddPartitionMsg(pName);
                        getDependencyMsgs().addElement(depMsg);
                    }
                }
            }
        }
    }

    /**
     * Determines whether the table is clustered and, if so, has the
     * cluster's work item check its cluster index.
     * 
     * @arguments:
     * void
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    private void checkClustersForDrops()
        throws VdbSQLException, VdbLostConnectionException
    {
        VbosTableImpl  obti = (VbosTableImpl)getVboDBObjectImpl();

        String               tSchema     = null;
        String               tTableName  = null;
        
        try
        {
            // A cluster recorded on the current object marks the table as clustered.
            if (obti != null &&  obti.isClusterUsed()) 
                m_tableIsClustered = true;
                
              
            VbzuBoolDiffValue isTableClustered = (VbzuBoolDiffValue)
                  VbzuDiffCollection.getScalarAttribute(getRightDiffs(),
                                             VbzuDiffAttribute.IS_TABLE_CLUSTERED);
          
            if (isTableClustered != null)
            {                                       
              // When the diffs have a clustered value, it overrides the current object. For
              // example, a currently clustered table whose diff says false is not checked.
              m_tableIsClustered = isTableClustered.booleanValue();
            }
                  
            if (m_tableIsClustered)
            {         
                   VbzuClusterDiffValue clDiffs  = null;
                   
                   clDiffs   = (VbzuClusterDiffValue)
                           VbzuDiffCollection.getScalarAttribute(getRightDiffs(),
                                                      VbzuDiffAttribute.CLUSTER);
                   // Without a cluster diff, the cluster schema and name come from the current
                   // object.
                   if (clDiffs !=null)
                   {

                      tSchema        = clDiffs.getClusterSchema();
                      tTableName     = clDiffs.getClusterName();
                    
                       String[] tempTab = (clDiffs.getClusterCols()).getEntries();
                        
                       Vector temp = new Vector();
                        
                       for( int ii =0; ii < tempTab.length; ii++)
                         temp.addElement(tempTab[ii]);
                   }
                   else     
                   {
                       tSchema        = obti.getClusterSchema();
                       tTableName     = obti.getCluster();
                       obti.getCurrentClusterColumns();
                   }

                   // The cluster schema is passed through the schema map before the lookup, so the
                   // mapped cluster work item is found.
                   String mappedTschema = m_wist.getSchemaMap().applyMap(tSchema);
                   VbztClusterWorkItem  aClusterWorkItem;
                   aClusterWorkItem = (VbztClusterWorkItem) (
                                         m_wist.findWorkItem( true,
                                                             "oracle.sysman.vbz.vbzt." + "VbztClusterWorkItem",
                                                             mappedTschema,
                                                       tTableName,
                                                             getVxxObjectType(),
                                                             getEntryKey()));
        
                   // With no work item for the cluster, nothing is checked.
                   if( aClusterWorkItem != null )
                       aClusterWorkItem.checkForClusterIndex();
               }      
            }      
        catch( VboInsufficientInitException iie )
        {
            // Only an insufficient-init failure is logged here. SQL and lost-connection exceptions
            // propagate to the caller.
            m_wist.logImpact(
                "0009", "0002",
                new VbztComment("0008", "2123"),
                new VbztComment("1019"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(iie);
        }
    }
}
