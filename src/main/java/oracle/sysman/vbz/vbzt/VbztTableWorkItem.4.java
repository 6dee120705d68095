package oracle.sysman.vbz.vbzt;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosObjectTypeImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem
{
    /**
     * Holds new schema names of tables whose foreign keys refer to this one after it was renamed
     * or moved.
     */
    private Vector m_references;

    /**
     * The last column existence entry seen, used to spot an add and a drop of the same column in a
     * row.
     */
    private VbzuDiffEntry m_lastColExistenceDE = null;
    /**
     * Names of sub-objects kept in place by the preserve settings.
     */
    private Hashtable m_sourceColumnsNotDropped = null;

    /**
     * Returns an empty VbosTableImpl.
     */
    public VboDBObjectImpl getNewDBObjectImpl()
    {
        return new VbosTableImpl();
    }

    /**
     * Checks if the given diffentry involves a dependency to another object,
     * and if so, adds a dependency using the translator's dependency methods.
     */
    protected boolean checkAndAddDependency(VbztTranslator transInfo, VbzuDiffEntry diffEntry)
    {
    	// Runs before every entry, ahead of the applicability check and the switch.
    	doTableAnalysis();

    	// Non-exemplar entries are checked against the live table: inapplicable ones are moved to
    	// the deleted diffs and reported as processed, so no dependency is added for them.
    	if (!getWasExemplar())
    	{
    		if (!isDiffEntryApplicable(diffEntry))
    		{
    			// Do not do anything with this entry.  It is not applicable.
    			// But first insert all of the deleted diffs.
    			insertDeletedDiffs(diffEntry);
    			return true;
    		}
    		else
    			fixDiffEntryOldValue(diffEntry);
    	}

        String dependency_schema = null;
		String dependency_name = null;
		String dependency_type_name = null;
		String dependency_type = null;
		boolean dependency_isrequiredname = false;
		String dependency_subobject = null;
    	boolean diffprocessed = false;
    
		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
        	case 1:
				try
				{
					int sub_type = diffEntry.getSubObjectType().getSubobjectType();

					// Only a drop (new value false) of a column (sub-type 1) or constraint
					// (sub-type 5) in an exemplar plan is held back, and only while the matching
					// preserve setting is on; any other entry falls through to the constraint
					// handling below.
					if (getWasExemplar() 
						&& !((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue() 
						&& ( (transInfo.getPlanImpl().getPreserveColumns() && (sub_type == 1)) 
						|| (transInfo.getPlanImpl().getPreserveConstraints() && (sub_type == 5))))
					{
						// If (constraints or columns should be preserved) & ((column) || (constraint))
						// Remove the diff from the diff tree and keep the name reserved
						
						insertDeletedDiffs(diffEntry);
						diffprocessed = true;

						String name = diffEntry.getSubObjectId().getName();
						// The name is both key and value; a repeated name overwrites the same
						// pair.
						m_sourceColumnsNotDropped.put(name, name);

						transInfo.logImpact("0010", 
							"0005", 
							new VbztComment("2010", diffEntry.getSubObjectType().toString(), diffEntry.getSubObjectId().getName()),
							new VbztComment("1022"), 
							getVxxObjectType(), 
							getEntryKey());

						String key;
						if (diffEntry.getSubObjectId().getBody() != null)
							key = diffEntry.getSubObjectId().getBody().toString();
						else
							key = null;
						
						m_wist.insertName(35,
								getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
								name, 
								key,
								getVxxObjectType(), 
								"2010",
								getObjectName());
						// The removal names the same sub-object with "ANY STRING" as its key,
						// after the insertion above.
						m_wist.removeName(35,
								getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
								name, 
								"ANY STRING",
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
					}
					else if (sub_type == 5)
					{				
						String schemaName = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
						String tableName = getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);

						String key = null;
						if (diffEntry.getSubObjectId().getBody() != null)
							key = diffEntry.getSubObjectId().getBody().toString();

						// We may be adding or dropping a constraint
						if (((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue())
						{
							m_wist.insertName(
								35,
								schemaName,
								diffEntry.getSubObjectId().getName(),
								key,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
						}
						else
						{
							m_wist.removeName(35,
								schemaName,
								diffEntry.getSubObjectId().getName(),
								key,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
								
							VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
							
							// Dropping an existent constraint.  We must also release any constraint index
							String constName = diffEntry.getSubObjectId().getName();
							VbosTabConstraint con = vboTable == null ? null : vboTable.getConstraint(constName);
							// Only PRIMARY and UNIQUE constraints release both their column-set
							// name and their index column list; a null table or unknown constraint
							// releases nothing.
							if    (   (con != null)
								&& (con.type.equals("PRIMARY") || con.type.equals("UNIQUE"))
								)
							{
								String cols[] = con.columns.tableColumns;
								String unique_constraint_cols = VbztTranslator.getStringSetFromStringArray(cols);
								m_wist.removeName(38,
									schemaName,
									tableName,
									unique_constraint_cols,
									getVxxObjectType(), 
									getSchemaName(), 
									getObjectName(),
									diffEntry.getSubObjectId().getName() + " EXISTING");							
								
								transInfo.removeName(37,
									schemaName,
									tableName,
									getIndexColListString(cols),
									getVxxObjectType(), 
									getSchemaName(), 
									getObjectName());
							}
						}
					}
				}
				catch (VboInsufficientInitException e)
				{
					// On failure the impact is logged and the entry is not counted as processed.
					transInfo.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1007"),
						getVxxObjectType(), getEntryKey());
					VxxtTRACE.stackTrace(e);
				}
				break;
			case 5:
			{
				int sub_type = diffEntry.getSubObjectType().getSubobjectType();
				// In exemplar plans, entries of this attribute type for sub-type 1 are moved to
				// the deleted diffs.
				if (getWasExemplar() && sub_type == 1)
				{
					insertDeletedDiffs(diffEntry);
					diffprocessed = true;
				}
				break;
			}
     		case 6:
     			if (diffEntry.getSubObjectType().getSubobjectType() == 5)
     			{
     				VbzuDiffValue newValue = diffEntry.getNewValue();
     				if (newValue instanceof VbzuForeignKeyDiffValue)
     				{
     					VbzuForeignKeyDiffValue fkValue = (VbzuForeignKeyDiffValue) newValue;
     					String refdSchema = fkValue.getRefdSchema();
     					// The referenced schema is mapped only for non-exemplar plans, and is
     					// written back so the diff carries the mapped name; the lookup below uses
     					// this mapped schema.
     					if (!m_wasExemplar)
     						refdSchema = transInfo.getSchemaMap().applyMap(refdSchema);
     					fkValue.setRefdSchema(refdSchema);
     					String refdTable = fkValue.getRefdTable();

     					dependency_subobject = diffEntry.getSubObjectIdName();
     					dependency_type_name = "oracle.sysman.vbz.vbzt.VbztTableWorkItem";
     					dependency_schema = refdSchema;
     					dependency_name = refdTable;
     					dependency_type = "FK_REF_OBJECT";
     					dependency_isrequiredname = true;

     					String refdColumnList = VbztTranslator.getStringSetFromStringArray(fkValue.getReferencedColumns());
     					VbztSchemaWorkItem refdItem = (VbztSchemaWorkItem) transInfo.findWorkItem(false,
     						VbztWorkItem.vxxObjTypeToWorkItemString(13), refdSchema, refdTable, getVxxObjectType(),
     						getEntryKey());

     					// The referenced table may itself be renamed or moved to another schema
     					String newRefdSchema = refdSchema;
     					boolean refdRenamed = false;
     					// With no work item for the referenced table, its schema and table names
     					// stay as given in the diff.
     					if (refdItem != null && !newRefdSchema.equals(refdItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)))
     					{
     						refdRenamed = true;
     						newRefdSchema = refdItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
     					}
     					String newRefdTable = refdTable;
     					if (refdItem != null && !newRefdTable.equals(refdItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME)))
     					{
     						refdRenamed = true;
     						newRefdTable = refdItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
     						fkValue.setRefdTable(newRefdTable);
     					}

     					// Privileges are only needed when the referenced table lands in a schema
     					// other than this table's new schema; they are requested under the
     					// referenced table's original names.
     					if (!newRefdSchema.equals(getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)))
     					{
     						transInfo.requiredPrivs(refdSchema, refdTable, fkValue.getReferencedColumns(),
     							getVxxObjectType(), getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
     							getNewObjectName(VbzuDiffAttribute.OBJECT_NAME), dependency_subobject);
     						// The back-reference and the impact note are recorded only when the
     						// referenced table is both renamed or moved and in another schema.
     						if (refdRenamed && refdItem instanceof VbztTableWorkItem)
     						{
     							((VbztTableWorkItem) refdItem).m_references
     								.addElement(getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME));
     							m_wist.logImpact("0010", "0005",
     								new VbztComment("2195", refdSchema + "." + refdTable, newRefdSchema + "." + newRefdTable),
     								new VbztComment("1080", getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)),
     								getVxxObjectType(), getEntryKey());
     						}
     					}
     					// The new referenced table must carry a key name for exactly these
     					// columns; the names after any rename are used, so the key is looked up
     					// where the table will end up.
     					transInfo.requiredName(38, newRefdSchema, newRefdTable, refdColumnList, getVxxObjectType(),
     						getSchemaName(), getObjectName());
     					transInfo.doesPUKExistOnTabCols(refdSchema, refdTable, fkValue.getReferencedColumns().length,
     						refdColumnList, getVxxObjectType(), getEntryKey());
     					lookAtFKTypes();
     				}
     				else if (newValue instanceof VbzuUniqueDiffValue)
     				{
		     		    VbzuColumnListDiffValue newUniqueValue = (VbzuColumnListDiffValue) newValue;
		    			String columnList = VbztTranslator.getStringSetFromStringArray(newUniqueValue.getEntries());
		    			String schemaName = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
		    			String tableName = getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
		    			transInfo.insertName(38,
		    				schemaName,
		    				tableName,
		    				columnList,
		    				getVxxObjectType(),
		    				getSchemaName(),
		    				getObjectName(),
		    				diffEntry.getSubObjectIdName() + " ADDED");
		    			
		    			// release the index that existed for this constraint!
		    			
		    			VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
		    			String constName = diffEntry.getSubObjectId().getName();
						VbosTabConstraint con = vboTable.getConstraint(constName);
						if    (con != null)
						{
							columnList = VbztTranslator.getStringSetFromStringArray(con.columns.tableColumns);
							m_wist.removeName(38,
								schemaName,
								tableName,
								columnList,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName(),
								diffEntry.getSubObjectIdName() + " EXISTING");							
						}
						// From here columnList holds the index form of the new columns, which the
						// bitmap check below also uses.
						columnList = getIndexColListString(newUniqueValue.getEntries());
			 			// The new index column list is inserted before the old one is released at
			 			// the end of this branch; 13 is the value getVxxObjectType returns.
			 			transInfo.insertName(37,
			 				schemaName,
			 				tableName,
			 				columnList,
			 				13,
			 				getSchemaName(),
			 				getObjectName());
		    			try {
		    			    // The bitmap index check runs only against databases at version 8.0 or
		    			    // later.
		    			    if    ( getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
		    			        transInfo.doesBitmapIndexExistOnTabCols(schemaName, tableName, 
		    			            newUniqueValue.getNumEntries(), columnList, getVxxObjectType(), getEntryKey());
		    			} catch (VdbSQLException e) {
							// SQL and lost-connection failures are logged, and the old index name
							// is still released below.
							m_wist.logImpact(
								"0009",
								"0002", 
								new VbztComment ("2011", e.reason),
								new VbztComment ("1005"),
								getVxxObjectType(), 
								getEntryKey());
							VxxtTRACE.stackTrace(e);
		    			} catch (VdbLostConnectionException e) {
							m_wist.logImpact(
								"0009",
								"0002", 
								new VbztComment ("2012", e.reason),
								new VbztComment ("1005"),
								getVxxObjectType(), 
								getEntryKey());
							VxxtTRACE.stackTrace(e);
		    			}
		    			if    (con != null)
		    			{
			    			columnList = getIndexColListString(con.columns.tableColumns);
				 			transInfo.removeName(37,
				 				schemaName,
				 				tableName,
				 				columnList,
				 				getVxxObjectType(), 
				 				getSchemaName(), 
				 				getObjectName());
		    			}
     				}
     			}
    			break;
            case 13:
            	// Storage dependency on a tablespace
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem";
				dependency_name = ((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue();
				// An empty tablespace name leaves dependency_type null, so no dependency is added.
				if    (dependency_name.length() != 0)
				{
					if (diffEntry.getSubObjectType().getSubobjectType() == 1)
						dependency_type = "LOB_STORAGE";
					else
						dependency_type = "STORAGE";

					dependency_isrequiredname = true;
					dependency_subobject = null;
				}

				break;
        	case 29:
        	{
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztClusterWorkItem";
				String clusterName = ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterName();
				String clusterSchema = ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterSchema();
				// Mapped only for non-exemplar plans; the mapped schema is written back before the
				// columns are checked.
				if (!m_wasExemplar)
					clusterSchema = transInfo.getSchemaMap().applyMap(clusterSchema);
				((VbzuClusterDiffValue) diffEntry.getNewValue()).setClusterSchema(clusterSchema);

				// check all the columns involved in the cluster object
				checkClusterColumnList(clusterName, clusterSchema, ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterColumnVector());
				
				dependency_schema = clusterSchema;
				dependency_name = clusterName;

				dependency_type = "CLUSTER";
				dependency_isrequiredname = true;
				dependency_subobject = null;
				break;
        	}
        	case 30:
        		try
        		{
        			if (diffEntry.getSubObjectType().getSubobjectType() == 5)
        			{
        				// For exemplar plans that match constraints ignoring names, renames are
        				// moved to the deleted diffs; the break leaves the switch with the entry
        				// counted as processed.
        				if (m_wasExemplar && transInfo.getPlanImpl().getMatchConstsIgnoreNames())
        				{
        					insertDeletedDiffs(diffEntry);
        					diffprocessed = true;
        					break;
        				}

        				// A renamed constraint takes the new name and releases the old one
        				String key = null;
        				if (diffEntry.getSubObjectId().getBody() != null)
        					key = diffEntry.getSubObjectId().getBody().toString();

        				transInfo.insertName(35,
        					getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
        					((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue(),
        					key,
        					getVxxObjectType(),
        					getSchemaName(),
        					getObjectName());
        				// A null key is kept for the insertion, but the removal of the old name
        				// uses "ANY STRING" in its place.
        				if (key == null)
        					key = "ANY STRING";
        				transInfo.removeName(35,
        					getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
        					diffEntry.getSubObjectId().getName(),
        					key,
        					getVxxObjectType(),
        					getSchemaName(),
        					getObjectName());
        			}
        		}
        		catch (VboInsufficientInitException e)
        		{
        			transInfo.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1007"),
        				getVxxObjectType(), getEntryKey());
        			VxxtTRACE.stackTrace(e);
        		}
        		break;
        	case 31:
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztUserWorkItem";
				dependency_name = ((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue();
				if (!m_wasExemplar)
					dependency_name = transInfo.getSchemaMap().applyMap(dependency_name);
				// The owner diff is given a new value holding the mapped name.
				diffEntry.setNewValue(new VbzuStringDiffValue(dependency_name));

				dependency_type = "OWNER";
				dependency_isrequiredname = true;
				dependency_subobject = null;
				break;
			case 103:
				lookAtFKTypes();
				break;
			case 157:
			{
				boolean deferrable = ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue();
				VbztDependencyMsg msg = VbztDependencyMsg.createConstraintDeferrableMsg(diffEntry.getSubObjectId()
					.getName(), deferrable);
				getDependencyMsgs().addElement(msg);
				break;
			}
			case 158:
			{
				boolean deferred = ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue();
				String constName = diffEntry.getSubObjectId().getName();
				VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
				// Only turning deferral on for a constraint that exists and is not yet deferrable
				// needs an extra message; turning it off needs none.
				if (deferred && vboTable != null)
				{
					VbosTabConstraint con = vboTable.getCurrentConstraints().constraintWithName(constName);
					if (con != null && !con.deferrable)
					{
						// A deferred constraint must also become deferrable
						VbzuBoolDiffValue deferrableValue = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
							VbzuDiffSubobject.CONSTRAINT, diffEntry.getSubObjectId(), VbzuDiffAttribute.DEFERRABLE);
						// If the right-hand diffs already make this constraint deferrable, no
						// second deferrable message is added.
						if (deferrableValue != null && deferrableValue.booleanValue())
							break;
						VbztDependencyMsg msg = VbztDependencyMsg.createConstraintDeferrableMsg(constName, true);
						getDependencyMsgs().addElement(msg);
					}
				}
				break;
			}
        	default:
        		break;
		}
		// A dependency is added only when a case above set dependency_type; the dependent object
		// is always this table.
		if    ( dependency_type != null)
			addDependentElement(    dependency_type_name, dependency_schema, dependency_name, VxxTypeConstants.typeIndextoName(13),
									getSchemaName(), getObjectName(), dependency_isrequiredname, dependency_subobject, dependency_type, transInfo);
		// True tells the caller this entry was consumed here.
		return (diffprocessed);
    }

	/**
	 * @param diffEntry
	 * @return true if diffEntry can be diffed w/o errors
	 */
	private boolean isDiffEntryApplicable(VbzuDiffEntry diffEntry) {
		boolean applicable = true;
		VbosTableImpl vbo = (VbosTableImpl)this.getVboDBObjectImpl();
		// Without a loaded table object every entry counts as applicable.
		if    ( vbo == null)
			return true;		

		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
			// Handle column existence diffs
			case 1:
				
				if    ( diffEntry.getSubObjectType().equals((VbzuDiffSubobject.COLUMN)))
				{
					// Warn when the same column is both added and dropped
					if    ( (m_lastColExistenceDE != null) 
						&& (m_lastColExistenceDE.getSubObjectIdName().equals(
								diffEntry.getSubObjectIdName()))
						)	
						
						if    ( ((VbzuBoolDiffValue) m_lastColExistenceDE.getNewValue()).booleanValue() 
							^ ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue())
						{
							// We have confirmed a conflict w/ the existence of this column
							
							m_wist.logImpact("0009",
									"0002",
									new VbztComment("2255", diffEntry.getSubObjectIdName()),
									new VbztComment("1019"),
									getVxxObjectType(),
									getEntryKey()
							);						
						}

					// Updated for every column existence entry, conflicting or not.
					m_lastColExistenceDE = diffEntry;
				}
				
				break;
			case 30:
				if    ( diffEntry.getSubObjectType().equals((VbzuDiffSubobject.COLUMN)))
				{
					// If we are trying to change the column - we better know it exists!
					try {
						// A trial apply proves the column exists; revert always runs afterwards so
						// the table object is left unchanged.
						vbo.applyDiff(diffEntry);
					} catch (VboDiffNotAppliedException e) {
						applicable = false;
					} catch (VboInsufficientInitException e) {
						// An init failure leaves the entry applicable.
						VxxtTRACE.stackTrace(e);
					}
					vbo.revert();
				}
				break;
			case 103:
			{
				// Handle the case where the datatypes and lengths already match!
				String columnName = diffEntry.getSubObjectIdName();
				
				VbosTabColumn currcol = vbo.getCurrentColumns().columnWithName(columnName);
				
				if (currcol != null)
				{
					VbzuDatatypeDiffValue newDatatypeDiffValue = (VbzuDatatypeDiffValue) diffEntry.getNewValue();
					VbzuDatatypeDiffValue currentDatatypeDiffValue = null;
					
					try {
						currentDatatypeDiffValue = VbosTableImpl.getDatatypeDiffValue(currcol, m_wist.getSession());						
					} catch (VbzuAssertionException e) {
						VxxtTRACE.stackTrace(e);
					}
					// An entry whose datatype already matches the column is skipped; if the
					// current value cannot be built it stays applicable.
					if    ( (currentDatatypeDiffValue != null) 
						&& newDatatypeDiffValue.equals(currentDatatypeDiffValue)
						)
					{
						applicable = false;
					}
				}
				break;
			}
			default :
				break;
		}		
		return applicable;
	}

	/**
	 * @param diffEntry
	 * 
	 * Replaces the old datatype value of the diff entry with the column's current datatype
	 * when they differ, so that the old value matches what is found in the database.
	 */
	private void fixDiffEntryOldValue(VbzuDiffEntry diffEntry) 
	{
		VbosTableImpl vbo = (VbosTableImpl) this.getVboDBObjectImpl();
		if   ( vbo == null)
		    return;
		
		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
			case 103:
			{
				// Confirm the captured data type is complete
				String columnName = diffEntry.getSubObjectIdName();
				
				VbosTabColumn column = vbo.getCurrentColumns().columnWithName(columnName);
				
				if (column != null)
				{
					int datatype;
					
					// Types that are not predefined are compared as datatype index 13.
					if (!VbosObjectTypeImpl.isPredefinedType(column.datatype, m_wist.getSession()))
						datatype = 13; 
					else
						datatype = VxxDatatypeConstants.typeNameToIndex(column.datatype); 
						
					VbzuDatatypeDiffValue oldDatatypeDiffValue = (VbzuDatatypeDiffValue) diffEntry.getOldValue();

					// A null old value is left as is; otherwise it is replaced only when datatype,
					// length or the precision and scale pair differ.
					if    (   (oldDatatypeDiffValue != null)
						&& ( ((datatype != oldDatatypeDiffValue.datatype()) 
								|| (column.length != oldDatatypeDiffValue.length()) 
								|| (column.precision != oldDatatypeDiffValue.scale()))
							)
						)
					{
						try {
							diffEntry.setOldValue(VbosTableImpl.getDatatypeDiffValue(column, m_wist.getSession()));
						} catch (VbzuAssertionException e) {
							VxxtTRACE.stackTrace(e);
						}
					}
					
				}
				break;
			}
			default:
				break;
		}
	}

	/**
     * 
     * Returns the table object type.
     */
    @Override
    public int getVxxObjectType()
    {
        return 13;
    }

}
