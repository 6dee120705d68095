package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbos.VbosTriggerImpl;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/*
 * This class represents a table in the online redefinition tool.
 */

public class VbztTableWorkItem extends VbztSchemaWorkItem 
{
    /**
     * Selects the naming scheme for interim constraints and foreign keys and whether forward-pass
     * indexes are moved to the scratch tablespace.
     */
    private boolean m_onlineUseTempTS = false;

/*
*
* Rename objects that have a double-dependency on the table to 
* their interim names so that they do not get in the way of names 
* being renamed in the redefinition process.
*
* Locks the table given in tableName around each rename.
*/
private void renameDependentObjects(VbztScript vbzscript, String tableName) 
	throws VboInsufficientInitException,
	VdbLostConnectionException,
	VdbSQLException
{
	Vector deps = getDependents();
	Enumeration e = deps.elements();
	String creationText;
	String secondaryCreationText;
	String objectIntermediateName;
	String objectDestinationName;
	String lockSql;			// Lock statement for tableName
	int depType;			// Int for dependent object type
	String depSchema;		// Schema of dependent
	String depName;			// Name of dependent
	String depReason;		// Reason for dependency
	String itemClass;		// Class name of dependent item
	VbztIndexWorkItem depIndexItem; // Index dependent item
	VbztTriggerWorkItem depTriggerItem;// Trigger dependent item, impl must be 
					   // verified for null before use.
	VbosTriggerImpl depTriggerImpl;	// Trigger dependent impl
	String triggerSchema;		// Schema of the trigger
	
        while (e.hasMoreElements()) 
	{ 
		VboxDependRow depRow = (VboxDependRow) e.nextElement(); 
		
		depType = VxxTypeConstants.typeNameToIndex(depRow.getType());
		depSchema = depRow.getSchema();
		depName = depRow.getName();
		depReason = depRow.getReason();
	
		itemClass = vxxObjTypeToWorkItemString(depType);
		
		/* skip unknowns */
		if (itemClass == "Unknown_class")
			continue;
		
		/*
		* Object has a double dependency on the table if it is of type index (4) 
		* or type trigger (15) with a ON_OBJECT reason.
		*/ 
		if (depType == 4) // index
		{
			depIndexItem = (VbztIndexWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
			// Each rename is its own script step. The redo locks the table and then renames. The
			// revert locks it again and renames back with the arguments swapped.
			lockSql = getLockTableSQL(tableName);

			vbzscript.startStep();

			objectDestinationName = depIndexItem.getObjectName();
			objectIntermediateName = getInterimName(objectDestinationName);
			creationText = depIndexItem.getRenameText(objectIntermediateName, objectDestinationName);
			secondaryCreationText =  depIndexItem.getRenameText(objectDestinationName, objectIntermediateName);
					
			vbzscript.bodyProceed(VbztScript.SQL, lockSql, 0, null);			
			vbzscript.bodyProceed(VbztScript.SQL, creationText, 0, null);
			vbzscript.bodyRevert(VbztScript.SQL, lockSql, 0, null);			
			vbzscript.bodyRevert(VbztScript.SQL, secondaryCreationText, 0, null);
					
			vbzscript.finishStep();
		}
		else if (depType == 15 && depReason == "ON_OBJECT") // trigger on table
		{ 
			depTriggerItem = (VbztTriggerWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
	
			// We have the trigger, get the
			// trigger impl
			depTriggerImpl = (VbosTriggerImpl) depTriggerItem.getVboDBObjectImpl();
		
			if (depTriggerImpl != null)
			{
				objectDestinationName = depTriggerImpl.getObjectName();
				triggerSchema = depTriggerImpl.getSchemaName();

				// We now have the trigger's distinguishing schema 
				// information. We can create the interim sql and
				// table lock sql.
				objectIntermediateName = getInterimName(objectDestinationName);
		
				creationText = VbztTriggerWorkItem.getRenameText(triggerSchema, objectIntermediateName, objectDestinationName);
				secondaryCreationText =  VbztTriggerWorkItem.getRenameText(triggerSchema, objectDestinationName, objectIntermediateName);
				// The trigger rename uses the trigger impl's schema, not depSchema from the
				// dependency row.
				lockSql = getLockTableSQL(tableName);			

				vbzscript.startStep();

				vbzscript.bodyProceed(VbztScript.SQL, lockSql, 0, null);			
				vbzscript.bodyProceed(VbztScript.SQL, creationText, 0, null);
				vbzscript.bodyRevert(VbztScript.SQL, lockSql, 0, null);			
				vbzscript.bodyRevert(VbztScript.SQL, secondaryCreationText, 0, null);
				vbzscript.finishStep();
						
			}
		}
		
        }			
}

/*
* Adds to sqlToDo the sql that creates the non-primary-key constraints
* of the table. Foreign keys are created disabled and novalidate.
*
* Depending on isRefPass, isSecondPass and whether a temp tablespace
* is used, the constraints get their interim names.
*/
private void enableNonForeignAndNonPKConstraints(String tableName, 
						 VbosTableImpl theTableImpl, 
						 Vector sqlToDo,
						 boolean isRefPass,
						 boolean isSecondPass) 
	throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
	Vector constraintCopies = new Vector();
	boolean consFound = false;
	Enumeration e = theTableImpl.getCurrentConstraints().elements(); 

	while (e.hasMoreElements()) 
	{
                VbosTabConstraint c = (VbosTabConstraint) e.nextElement();

		/* Skip primary keys */
		if (c.type.equals("PRIMARY"))
		{
			continue;
		}

		consFound = true;

		/* Cache the original name of c */
		ConsNameOridinalAndState emc = new ConsNameOridinalAndState(c);
		// Primary keys never reach here, so at most one statement is added per call. Both calls
		// from doRedefBody see the same constraints and so add the same number of statements.
		String interimName = c.name;
		boolean disable = c.disable;
		boolean noValidate = c.noValidate;

		/* Foreign keys are always added disabled and novalidate */
		if (c.type.equals("FOREIGN"))
		{
			disable = true;
			noValidate = true;
		}	

		// Interim names are used when there is no temp tablespace and this is not the reference
		// pass, or, with a temp tablespace, when exactly one of isRefPass and isSecondPass is set.
		// For example, with a temp tablespace, doRedefBody passing (false, true) gets interim
		// names for the redo and (true, true) keeps the original names for the undo.
		if (!m_onlineUseTempTS && !isRefPass
		    || !isRefPass && isSecondPass && m_onlineUseTempTS
		    || isRefPass && !isSecondPass && m_onlineUseTempTS)
		{
			interimName = getInterimName(c.name);
		}

		// This changes the table impl's own constraint in place, because doSQLText below reads the
		// impl's current state. Every copy must be restored afterwards, whether or not SQL was
		// produced.
		emc.substValues(interimName,
			   (short) -1,
			   disable,
			   noValidate);

		constraintCopies.addElement(emc);

        }

	/* Only generate the SQL if we found a constraint to copy */
	if (consFound)
	{
		// One call emits the add-constraint text for all substituted constraints together, so it
		// must come after the loop has changed every one of them.
		sqlToDo.addElement(theTableImpl.doSQLText(
	    					VboDBObjectImpl.SHOW_SQL, 
            					VbosTableImpl.ONLY_ADD_CONSTRAINTS));
	}
	
	/* Restore the original constraints */
	for (int i=0; i < constraintCopies.size(); i++)
	{
		((ConsNameOridinalAndState)constraintCopies.elementAt(i)).
					restoreOriginalCons();
	}

}		

/*
* Adds to redefSql the sql that creates a disabled, novalidate copy of
* the foreign key depConstraint of a dependent table, referencing
* interimSchemaTableName, and to undoRedefSql its counterpart.
*/
private void createANewAddFKContraintLike(Vector redefSql, 
					  Vector undoRedefSql, 
					  VbztTableWorkItem depTableItem, 
					  VbosTableImpl depTableImpl, 
					  VbosTabConstraint depConstraint, 
					  String interimSchemaTableName,
					  boolean isForward) throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
		short ord;
		boolean depIsNew;
		String cName;
		String rTable;
		boolean rNoVal;
		boolean rDisable;

		String interimName;
		String originalName;
		String creationText;
		String secondaryCreationText;

		/* Save the original values of the depConstraint */
		ord = depConstraint.ordinal;
		// Every field forced below is saved first and restored at the end, because depConstraint
		// belongs to the dependent table's live impl.
		depIsNew = depConstraint.isNew;
		cName = depConstraint.name;
		rTable = depConstraint.refdTable;
		rNoVal = depConstraint.noValidate;
		rDisable = depConstraint.disable;

		interimName = depConstraint.name;
		originalName = depConstraint.name;
		// With a temp tablespace, the forward pass gives the redo the $ROEM name and the undo the
		// plain name. The backward pass does the reverse.
		if (m_onlineUseTempTS)
		{
			if (isForward)
				interimName = getReferencingInterimName(depConstraint.name);
			else
				originalName = getReferencingInterimName(depConstraint.name);
		}
		else
		{
			// Without a temp tablespace the stem is suffixed with $ROEM once for the redo name and
			// twice for the undo name.
			interimName = getReferencingInterimName(depConstraint.name);
			originalName = getReferencingInterimName(interimName);
		}

		/* Change the constraint to reflect the new table 
		* in the object impl that we just got.
		*/
		depConstraint.ordinal = -1;
		depConstraint.isNew = true;
		depConstraint.name = interimName;
		depConstraint.refdTable = interimSchemaTableName;
		depConstraint.noValidate = true;
		depConstraint.disable = true;

		creationText = depTableImpl.doSQLText(
                               VboDBObjectImpl.SHOW_SQL,
                               VbosTableImpl.ONLY_ADD_CONSTRAINTS);

		// Only the name differs between redo and undo. Both still reference interimSchemaTableName
		// and are created disabled and novalidate.
		depConstraint.name = originalName;


		/* Generate the matching undo sql */
		secondaryCreationText = depTableImpl.doSQLText(
                                    		VboDBObjectImpl.SHOW_SQL,
                                   		VbosTableImpl.ONLY_ADD_CONSTRAINTS);


		/* FIll in redef.. */
		redefSql.addElement(creationText);
		undoRedefSql.addElement(secondaryCreationText);
			
		/* Unforce all changes */
		depConstraint.refdTable = rTable;
		depConstraint.ordinal = ord;
		depConstraint.isNew = depIsNew;
		depConstraint.name = cName;
		depConstraint.noValidate = rNoVal;
		depConstraint.disable = rDisable;
}

/*
*
* We must actually create indicies which reference table before
* we rename the original table to the interim table name. This
* is so that the original indicies on the table we wish to 
* redefine do not interfere with the interim indices.
*
* Adds the sql that creates the interim dependent indexes, triggers
* and referencing foreign keys to redefSql, and the undo sql to
* undoRedefSql.
*/
private void createDependentObjects(String interimSchemaTableName, 
				    Vector redefSql,
				    Vector undoRedefSql,
				    String ownerTableSchema, 
				    String ownerTableName,
				    boolean isForwardPass) 
	throws VboInsufficientInitException,
	VdbLostConnectionException,
	VdbSQLException
{
	Vector deps;
	Enumeration e;
	String creationText;
	String secondaryCreationText;
	String objectDestinationName;	// Name of the dependent object
	int depType;			// Int for dependent object type
	String depSchema;		// Schema of dependent
	String depName;			// Name of dependent
	String depReason;		// Reason for dependency
	String itemClass;		// Class name of dependent item
	String depTableName;		// Quoted name of dependent table
	VbztIndexWorkItem depIndexItem; // Index dependent item, impl must be 
					// verified for null before use.
	VbztTableWorkItem depTableItem; // Table dependent item, impl must be
					// verified for null before use.
	VbosTableImpl depTableImpl; // table that is depedent
	VbztTriggerWorkItem depTriggerItem;// Trigger dependent item, impl must be
					   // verified for null before use.
	VbosTriggerImpl depTriggerImpl;	// Trigger dependent impl
	VbosTabConstraint depConstraint;
	String tableOnTable;		// Table on which the dependent resides
	String tmpTSWorkingString;
	
        try 
        {
		deps = getDependents();
		tmpTSWorkingString = getScratchTablespace();
	
		e = deps.elements();
		while (e.hasMoreElements()) 
		{ 
			VboxDependRow depRow = (VboxDependRow) e.nextElement(); 
		
			depType = VxxTypeConstants.typeNameToIndex(depRow.getType());
			depSchema = depRow.getSchema();
			depName = depRow.getName();
			depReason = depRow.getReason();
	
			itemClass = vxxObjTypeToWorkItemString(depType);
		
			/* skip unknowns */
			if (itemClass == "Unknown_class")
				continue;
		
			/*
			* Object has a double dependency on the table 
			* if it is of type index (4) or type trigger (15) 
			* with a ON_OBJECT reason.
			*/ 
			if ((depType == 4) 
			    && (!depSchema.equals(ownerTableSchema)
					|| !depName.equals(ownerTableName))) // Index
			{
                        	depIndexItem = (VbztIndexWorkItem) m_wist.findWorkItem(
                                                                !m_wist.isBaseline(), 
                                                                itemClass,
                                                                depSchema,
                                                                depName,
                                                                this.getVxxObjectType(),
                                                                this.getEntryKey());
	
				VbosIndexImpl depIndexImpl = 
					(VbosIndexImpl) depIndexItem.getVboDBObjectImpl();	
				
				if (depIndexImpl == null)
				{
					VxxtTRACE.out("Index object impl null");
					continue;
				}

				// Partitioning is recorded before it is forced off, so
				// asmSetUnpartitioned(!isPartitioned) can restore it after each text is generated.
				boolean isPartitioned = depIndexImpl.asmIsPartitioned();

				/* 
				* If this is not the forward pass,
				* apply any outstanding right diffs.
 				*/
				if (!isForwardPass)
				{
					// Right diffs are applied once and then cleared, so a later pass does not
					// apply them again.
					depIndexItem.applyDiffs(depIndexItem.getRightDiffs());
					depIndexItem.setRightDiffs(null);						
					depIndexItem.addIndexToTablespace(getScratchTablespace(),
									  isForwardPass); 
				}	
				else
				{
					if (m_onlineUseTempTS)
					{
						/* Force the impls to set 
						* targets to tmp tablespace. */
						depIndexImpl.
								setTablespace(
								tmpTSWorkingString);
						depIndexImpl.asmSetUnpartitioned(true);
						depIndexItem.addIndexToTablespace(getScratchTablespace(),
										  isForwardPass); 
					}
				}

				tableOnTable = depIndexImpl.getOnObject();
				objectDestinationName = depIndexImpl.getObjectName();

				// Set the table for the index 
				// as the shadow table.
				depIndexImpl.setOnObjectOnly(
					interimSchemaTableName);	
				// Give the index its interim name so that
				// the impl will produce a temp index.
				depIndexImpl.setObjectName(getInterimName(objectDestinationName));
					
				// The redo text puts the index, under its interim name, on interimSchemaTableName.
				creationText = depIndexItem.getDefinitionText();
				
				depIndexImpl.asmSetUnpartitioned(!isPartitioned);
				depIndexImpl.revert();
				// On the backward pass with a temp tablespace, the undo text places the index in
				// the scratch tablespace, unpartitioned.
				if (!isForwardPass && m_onlineUseTempTS)
				{
					depIndexImpl.setTablespace(tmpTSWorkingString);
					depIndexImpl.asmSetUnpartitioned(true);
				}

				secondaryCreationText = depIndexItem.getDefinitionText();
				depIndexImpl.asmSetUnpartitioned(!isPartitioned);
				depIndexImpl.revert();
				
					
				/* FIll in redef.. or undo redef */
				redefSql.addElement(creationText);
				undoRedefSql.addElement(secondaryCreationText);
					
				// Unforce all changes
				depIndexImpl.setOnObjectOnly(tableOnTable);
			}
			else if (depType == 13)
			{
				// Table whose foreign key
				// references this table.
				depTableItem = (VbztTableWorkItem) m_wist.findWorkItem(
								!m_wist.isBaseline(), 
								itemClass,
								depSchema,
								depName,
								this.getVxxObjectType(),
								this.getEntryKey());
					
				// do not do the table which 
				// owns redefinition.
				if (depTableItem != this)
				{
					depTableImpl = (VbosTableImpl)
						depTableItem.getVboDBObjectImpl();
				
					if (depTableImpl != null)
					{
						depConstraint = depTableImpl.
							getConstraint(depRow.getFKName());
						// We can now generate the foreign 
						// keys themselves 
						depTableName = "\"" + depSchema 
							+ "\"."
							+ "\"" + depName 
							+ "\"";
							
						String lockSql = getLockTableSQL(depTableName);

						// The lock is added to both vectors, so the dependent table is locked
						// before its foreign key is added. It also keeps redo and undo entries at
						// the same positions.
						redefSql.addElement(lockSql);
						undoRedefSql.addElement(lockSql);
						createANewAddFKContraintLike(
							redefSql, 
							undoRedefSql, 
							depTableItem, 
							depTableImpl, 
							depConstraint, 
							interimSchemaTableName, 
							isForwardPass);
					}
				}
			}
			else if ((depType == 15) 
				&& (depReason == "ON_OBJECT")) // Trigger
			{ 
				depTriggerItem = (VbztTriggerWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
	
				// We have the trigger, get the
				// trigger impl
				depTriggerImpl = (VbosTriggerImpl) depTriggerItem.getVboDBObjectImpl();
			
				// Let's use the object names of the impl
				// to alter the impl so it produces a new trigger of a new
				// name for the tmp table.
				if (depTriggerImpl == null)
				{
					VxxtTRACE.out("Trigger object impl null");
					continue;
				}

   				// Both trigger texts are generated against interimSchemaTableName. Only the
   				// trigger name differs, interim for the redo and original for the undo.
   				tableOnTable = depTriggerImpl.getOnTable();
				objectDestinationName = depTriggerImpl.getObjectName();
				 
				depTriggerImpl.setOnTable(interimSchemaTableName);
					
				depTriggerImpl.setObjectName(getInterimName(objectDestinationName));
				creationText = depTriggerItem.getDefinitionText();

				/* Restore the name for the undo text */
				depTriggerImpl.setObjectName(objectDestinationName);
				secondaryCreationText =  
					depTriggerItem.getDefinitionText();

				/* Fill in redef.. or undo redef */
				redefSql.addElement(creationText);
				undoRedefSql.addElement(secondaryCreationText);
					
				// Unforce all changes
				depTriggerImpl.setOnTable(tableOnTable);
			}
        	}			
	}
	catch (VboInitFailureException e1) 
	{
            // Statements already added before the failure stay in redefSql and undoRedefSql. The
            // failure is logged as an impact and not rethrown.
            m_wist.logImpact("0009", "0002",
            new VbztComment("0008", e1.toString()), new VbztComment("1008"),
            getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e1);

        }
}

/*
 * Return a generated interim name
 * when given the old name as
 * the stem
 */
private String getInterimName(String stem)
{
	// Interim objects use the $OEM suffix, and referencing foreign keys use $ROEM, so the two
	// kinds of generated names stay apart.
	return getGeneratedName(stem, "$OEM");
}

/*
 * Return a generated referencing interim name
 * when given the old name as
 * the stem
 */
private String getReferencingInterimName(String stem)
{

	return getGeneratedName(stem, "$ROEM");

}

/*
 * Return a vector complete with sql text that represents the
 * grants that must be made on the table to satisfy dependencies.
 */
private Vector doOnlineGrants()
{
	VbztGrant grantItem;
	Vector grantSqlText = new Vector();

	// Walks the grants from last to first, so the SQL comes out in reverse of m_grants order.
	for (int lcv=this.m_grants.size()-1; lcv >= 0; lcv--)
	{
		grantItem = (VbztGrant) this.m_grants.elementAt(lcv);

		/* only grants in state 2 are made online */
		if (VbozExemplarImpl.getGrantInfo(grantItem).state != 2)
			continue;

		grantItem.getGrantId();
		/* skip grants to the grantor itself */
	 	if (grantItem.getGranteeName(true, m_wist).equals(
					grantItem.getGrantorName(
					true, m_wist)))
			continue;

		grantSqlText.addElement(grantItem.getSQL(true,
				true, m_wist, true));
	}

	return grantSqlText;	
}

/*
* Used by the redef table work item to perform the bulk of the redefinition.
*
* Adds to the script the sql that creates the dependent objects and the
* non-primary-key constraints for the interim table, followed by the
* online grants, which run as the schema's user.
*
* Returns true if any grants were added.
*/
private boolean doRedefBody(VbztScript vbzscript, String tableName, 
			    String commentToken, VbosTableImpl theTableImpl,
			    String schemaName, String tabName,
			    boolean onlineUseTempTS)
			throws VdbSQLException, VdbLostConnectionException,
			VboInsufficientInitException
{
	Vector statement;
	Vector undoStatement;
	Vector pStmt;
	Vector uStmt;
	Vector grantStmt;
	boolean grantBlock;

	statement = new Vector();
	undoStatement = new Vector();

        // Dependent objects are emitted before constraints. isRefPass false fills the redo vector
        // and true fills the undo vector. The onlineUseTempTS argument is passed as isSecondPass,
        // which together with the field decides the names at the naming check.
        createDependentObjects(tableName, statement, undoStatement, schemaName, tabName,
		onlineUseTempTS);
        enableNonForeignAndNonPKConstraints(commentToken, theTableImpl, 
				statement, false, onlineUseTempTS);
	enableNonForeignAndNonPKConstraints(commentToken, theTableImpl, 
				undoStatement, true, onlineUseTempTS);

	grantStmt = doOnlineGrants();

	pStmt = statement;
	uStmt = undoStatement;
	// Each redo statement is paired with the undo statement at the same index. Both vectors must
	// therefore have the same size and order, or elementAt throws.
	for (int lcv=0; lcv < pStmt.size(); lcv++)
	{
		vbzscript.bodyProceed(VbztScript.SQL, 
				(String) pStmt.elementAt(lcv), 
				0, null);
		vbzscript.bodyRevert(VbztScript.SQL, 
				(String) uStmt.elementAt(lcv), 
				0, null);
	}

	grantBlock = !grantStmt.isEmpty();
	// Grants run as the schema's user. The revert replays the same grant text.
	for (int lcv=0; lcv < grantStmt.size(); lcv++)
	{
		vbzscript.bodyProceed(VbztScript.SQL,
				(String) grantStmt.elementAt(lcv),
				VbztScript.CHANGE_USER_STEP_FLAG,
				getSchemaName());
		vbzscript.bodyRevert(VbztScript.SQL,
				(String) grantStmt.elementAt(lcv),
				VbztScript.CHANGE_USER_STEP_FLAG, 
				getSchemaName());
	}

	return grantBlock;
}

}
