package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;

/**
 * Work item for a table. Among its messages are those about foreign key and
 * column changes: enabling or disabling foreign keys, dropping them after a
 * privilege is revoked, and renaming a column used by a constraint.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  // Attributes

  private boolean m_alterRenameColumn = false;

  // Operations
  protected void disableEnableFKMsg(String constraintName, String msgType,
                                    boolean disableFKCheck, VbztTranslator wist)
	{
		// Any other message type only logs the impact below, and no diffs are changed.
		if (msgType == "FK_REF_OBJECT")
		{
			wist.findOrCreateForeignConstraint(this);

			VbzuDiffSubobjectId constraintId =
				new VbzuDiffSubobjectId(constraintName);
			VbzuDiffCollection rightDiffs = getRightDiffs();
			VbzuDiffCollection fkPreludeDiffs = getFKPreludeDiffs();

			//  Nothing to do if the FK prelude already changes the enabled attribute.
			if (VbzuDiffCollection.getScalarSubObjectAttribute(
																											 fkPreludeDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.ENABLED,
																											 2) != null)
				return;

			VbzuBoolDiffValue existenceValue =
				(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																											 fkPreludeDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.EXISTENCE,
																											 2);
			if (existenceValue == null)
			{
				// Not found in the FK prelude, now try the right diffs.
				existenceValue =
					(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																												 rightDiffs, 
																												 VbzuDiffSubobject.CONSTRAINT,
																												 constraintId,
																												 VbzuDiffAttribute.EXISTENCE,
																												 2);
			}
			// An existing create or drop takes precedence, so no enable diff is added here.
			if (existenceValue != null)
			{
				// it is being created or dropped, so handle it that way
	
				dropCreateFKMsg(constraintName, msgType, disableFKCheck, wist);
				return;
			}
			
			//  Disable the FK in the prelude.
			VbzuDiffEntry disableFKOnLoadEntry = new VbzuDiffEntry(
				VbzuDiffAttribute.ENABLED, VbzuDiffSubobject.CONSTRAINT,
				constraintId, VbzuBoolDiffValue.FALSE);
			// This is added before the right diffs are examined. When the check is not disabled,
			// the same entry object is also added to the FK wrapup below.
			insertFKPreludeDiffs(disableFKOnLoadEntry);

			// Entered when the right diffs hold any attribute of this constraint, or when the
			// check is not disabled. With the check disabled and no right diffs, only the prelude
			// disable entry is added.
			if ((VbzuDiffCollection.getScalarSubObjectAttribute(
																											 rightDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.ANY,
																											 2) != null) || !disableFKCheck)
			{
				
				//  Without an enabled diff on the right, either comment on the
				//   disabled check or log the impact.
				
				VbzuBoolDiffValue enabledValue =
					(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																												 rightDiffs, 
																												 VbzuDiffSubobject.CONSTRAINT,
																												 constraintId,
																												 VbzuDiffAttribute.ENABLED,
																												 2);
				if (enabledValue == null)
				{
					if (disableFKCheck)
						addFKPreludeComment(new VbztComment("3123", constraintName));
					else
						wist.logImpact("0010", "0003", new VbztComment("2164", constraintName),
													 new VbztComment("1061"), getVxxObjectType(),
													 getEntryKey());
				}

				
				//  Remove the right diffs of this constraint; when the check
				//   is disabled they move to the FK wrapup diffs.
				VbzuDiffEntryEnum constraintEnum =
					VbzuDiffCollection.getSubObjectEnumeration(
																										 rightDiffs,
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName));

				if (constraintEnum != null)
				{
					// Removal goes through the enumeration itself, and each entry is copied to the
					// FK wrapup before it is removed. Reversing those two steps would drop the
					// entry instead of moving it.
					for (VbzuDiffEntry constraintEntry = constraintEnum.nextEntry();
						 constraintEntry != null;
						 constraintEntry = constraintEnum.nextEntry())
					{
						if (disableFKCheck)
							insertFKWrapupDiffs(constraintEntry);
						constraintEnum.removeCurrentElement();
					}
				}
				
				if (!disableFKCheck)
				{
					insertFKWrapupDiffs(disableFKOnLoadEntry);
				}
			}
		}
		else
		{
			wist.logImpact("0009", "0002", new VbztComment("2017", constraintName),
													 new VbztComment("1017"), getVxxObjectType(),
													 getEntryKey());
		}
	}

	protected void dropFKBecausePrivRevokedMsg(String constraintName)
	{
		// Uses the m_wist field rather than a translator argument.
		m_wist.findOrCreateForeignConstraint(this);
		VbzuDiffCollection rightDiffs = getRightDiffs();

		// Drop the constraint in the FK prelude.
		VbzuDiffEntry diffEntry = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE,
			VbzuDiffSubobject.CONSTRAINT,
			new VbzuDiffSubobjectId(constraintName), VbzuBoolDiffValue.FALSE);
		// The same entry object is added to the prelude here and to the FK wrapup at the end.
		insertFKPreludeDiffs(diffEntry);

		VbzuDiffSubobjectId cnstrntId = new VbzuDiffSubobjectId(constraintName);

    // This must run before the right diffs of the constraint are removed below. Otherwise it would
    // always be null, and the impact would always be logged.
    VbzuBoolDiffValue dropFKEntry =
    (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT,
    cnstrntId, VbzuDiffAttribute.EXISTENCE, 2);

    // No existence diff for the constraint on the right: log the impact.

		if (dropFKEntry == null)
			m_wist.logImpact("0010", "0003",
											 new VbztComment("2130", constraintName), new VbztComment("1023"),
											 getVxxObjectType(), getEntryKey());

		//  Remove all the right diffs of this constraint, since it is dropped.

		VbzuDiffEntryEnum constraintEnum =
			VbzuDiffCollection.getSubObjectEnumeration(rightDiffs,
																								 VbzuDiffSubobject.CONSTRAINT,
																								 new VbzuDiffSubobjectId(constraintName));

		if (constraintEnum != null)
		{
			for (VbzuDiffEntry constraintEntry = constraintEnum.nextEntry();
					 constraintEntry != null; constraintEntry = constraintEnum.nextEntry())
			{
				constraintEnum.removeCurrentElement();
			}
		}

    insertFKWrapupDiffs(diffEntry);
	}

	protected void renameColumnMsg(String oldName, String newName,
																 String constraintName,
																 String constraintType, VbztTranslator wist)
	{
		// Stays null unless a column name matches. In that case nothing is inserted at the end.
		VbzuDiffEntry diffEntry = null;
		boolean insertRight = true;  // false: the changed entry goes to the FK wrapup diffs

		VbosTableImpl thisTable = (VbosTableImpl)getVboDBObjectImpl();
		// Without a table object, no message is produced for any constraint type.
		if (thisTable == null)
			return;
		VbosTabConstraint vboConstraint =
			thisTable.getConstraint(constraintName);

		if (constraintType == "CHECK")
		{
			// When this flag is set, every known constraint type returns here before any impact is
			// logged or any diff is changed.
			if (m_alterRenameColumn)
				return;
			//  A check constraint is not rewritten; report when it may
			//   use the column being renamed.

			VbzuDiffEntry bodyEntry =
				VbzuDiffCollection.getScalarSubObjectEntry(
																									 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																									 new VbzuDiffSubobjectId(constraintName),
																									 VbzuDiffAttribute.BODY,
																									 2);
			if (bodyEntry != null)
			{
				VbzuStringDiffValue constraintDiffValue =
					(VbzuStringDiffValue)bodyEntry.getNewValue();
				// Reports when oldName occurs anywhere in the new body as a substring, not only as
				// a whole name.
				if (constraintDiffValue.stringValue().lastIndexOf(oldName) >= 0)
					wist.logImpact("0010", "0003",
												 new VbztComment("2018", constraintName, oldName,
																				newName), new VbztComment("1017"),
												 getVxxObjectType(), getEntryKey());
			}
			else
			{
				VbzuDiffEntry existenceEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 2);
				// With no body diff, report only if the constraint is neither being created nor
				// dropped.
				if (existenceEntry == null)
					wist.logImpact("0010", "0003",
												 new VbztComment("2018", constraintName, oldName,
																				newName), new VbztComment("1017"),
												 getVxxObjectType(), getEntryKey());
			}
		}
		else if (constraintType == "REFERENCES")
		{

			if (m_alterRenameColumn)
				return;

			//  Rename the column in the key columns of the constraint.

			VbzuDiffEntry fkEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 2);
			// An existence diff on the right takes precedence over one in the FK prelude.
			if (fkEntry == null)
			{
				fkEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 2);
			}

			boolean renameInEntry = true;
			if (fkEntry != null)
			{
				// The existence value is assumed to be a boolean diff value; true means created.
				if (((VbzuBoolDiffValue)fkEntry.getNewValue()).booleanValue())
				{
					//  FK is being created
					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(
																											 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 2);
				}
				else
				{
					//  FK is being dropped: skip the rename if the FK wrapup
					//   has an existence diff for it, else use its wrapup body.

					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.EXISTENCE,
																											 2);
					if (fkEntry != null)
					{
						// With renameInEntry false, no rename is done and diffEntry stays null, so
						// nothing is inserted.
						renameInEntry = false;
					}
					else
					{
						fkEntry =
							VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 2);
					}
				}
			}

			//  No diff found: start from the current definition of the constraint.

			if (fkEntry == null)
			{
				// Used when the created body is missing from the right, or the dropped body is
				// missing from the wrapup. This new entry is inserted only if a key column
				// matches.
				VbzuForeignKeyDiffValue foreignKeyDiffValue =
					thisTable.getForeignKeyDiffValue(vboConstraint);
				fkEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY,
																			VbzuDiffSubobject.CONSTRAINT,
																			new VbzuDiffSubobjectId(constraintName),
																			foreignKeyDiffValue);
			}
			// In this branch insertRight stays true, so the changed entry goes to the right diffs
			// even when it was taken from the FK wrapup.
			if (renameInEntry)
			{
				VbzuForeignKeyDiffValue fkDiffValue =
					(VbzuForeignKeyDiffValue)fkEntry.getNewValue();
				String[] keyCols = fkDiffValue.getKeyColumns();
				// Only the first match is renamed. Deleting and then inserting at the same index
				// keeps the column order, so keys A,B,C with B renamed to X become A,X,C.
				for (int i=0; i < keyCols.length; i++)
				{
					if (keyCols[i].equals(oldName))
					{
						fkDiffValue.deleteKeyColumnAt(i);
						fkDiffValue.insertKeyColumnAt(newName, i);
						diffEntry = fkEntry;
						addFKWrapupComment(
									 new VbztComment("3104", constraintName, oldName, newName));
						break;
					}
				}
			}
		}
		else if (constraintType == "FK_REF_OBJECT")
		{

			if (m_alterRenameColumn)
			{
				return;
			}

			//  Rename the column in the referenced columns of the constraint.

			VbzuDiffEntry fkEntry =
				VbzuDiffCollection.getScalarSubObjectEntry(
																									 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																									 new VbzuDiffSubobjectId(constraintName),
																									 VbzuDiffAttribute.EXISTENCE,
																									 2);
			if (fkEntry == null)
			{
				fkEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 2);
				// Set whenever the right diffs have no existence diff, whether or not the prelude
				// has one.
				insertRight = false;  // the change goes to the FK wrapup
			}

			boolean renameInEntry = true;
			if (fkEntry != null)
			{
				if (((VbzuBoolDiffValue)fkEntry.getNewValue()).booleanValue())
				{
					//  FK is being created
					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(
																											 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 2);
				}
				else
				{
					//  FK is being dropped: skip the rename if the FK wrapup
					//   has an existence diff for it, else use its wrapup body.

					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.EXISTENCE,
																											 2);
					if (fkEntry != null)
					{
						renameInEntry = false;
					}
					else
					{
						fkEntry =
							VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																												 VbzuDiffSubobject.CONSTRAINT,
																												 new VbzuDiffSubobjectId(constraintName),
																												 VbzuDiffAttribute.BODY,
																												 2);
					}
				}
			}

			//  No diff found: start from the current definition of the constraint.

			if (fkEntry == null)
				fkEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY,
																			VbzuDiffSubobject.CONSTRAINT,
																			new VbzuDiffSubobjectId(constraintName),
																			thisTable.getForeignKeyDiffValue(
																				 vboConstraint));
			if (renameInEntry)
			{
				VbzuForeignKeyDiffValue fkDiffValue =
					(VbzuForeignKeyDiffValue)fkEntry.getNewValue();
				String[] refdCols = fkDiffValue.getReferencedColumns();
				for (int i=0; i < refdCols.length; i++)
				{
					if (refdCols[i].equals(oldName))
					{
						String refdTableName = fkDiffValue.getRefdTable();
						String refdSchName = fkDiffValue.getRefdSchema();

						//  Use the new names of the referenced table, if it has a work item.
						VbztTableWorkItem refdWist =
							(VbztTableWorkItem)(Object)wist.
							findWorkItem(!wist.isBaseline(),
																			 "oracle.sysman.vbz.vbzt.VbztTableWorkItem",
																			 refdSchName, refdTableName,
																			 getVxxObjectType(), getEntryKey());
						// When the referenced table has its own work item, its new table and
						// schema names replace the ones stored in the key. The requirements below
						// use those names.
						if (refdWist != null)
						{
							refdTableName = refdWist.getNewObjectName(
																				 VbzuDiffAttribute.OBJECT_NAME);
							refdSchName = refdWist.getNewSchemaName(
																				VbzuDiffAttribute.SCHEMA_NAME);
						}
						// Built before the rename, so this string lists the old column name.
						// Requirement 38 is removed and then re-added with this same string.
						String refdColSet = VbztTranslator.getStringSetFromStringArray(
																	refdCols);

						wist.removeRequired(
																36,
																refdSchName, refdTableName,
																oldName, getVxxObjectType(),
																getSchemaName(), getObjectName());
						wist.removeRequired(
																38,
																refdSchName, refdTableName,
																refdColSet, getVxxObjectType(),
																getSchemaName(), getObjectName());
						fkDiffValue.deleteRefdColumnAt(i);
						fkDiffValue.insertRefdColumnAt(newName, i);
						diffEntry = fkEntry;
						addFKWrapupComment(
									 new VbztComment("3104", constraintName, oldName, newName));
						// Requirement 36 for the new column name is re-added only when the
						// referenced schema differs from this item's new schema. Requirement 38 is
						// always re-added.
						if (!refdSchName.equals(getNewSchemaName(
																			VbzuDiffAttribute.SCHEMA_NAME)))
							wist.requiredName(
																		36,
																		refdSchName, refdTableName,
																		newName, getVxxObjectType(),
																		getSchemaName(), getObjectName());
						wist.requiredName(
																	38,
																	refdSchName, refdTableName,
																	refdColSet, getVxxObjectType(),
																	getSchemaName(), getObjectName());
						break;
					}
				}
			}
		}
		else if (constraintType == "UNIQUE")
		{

			if (m_alterRenameColumn)
			{
				return;
			}

			//  Rename the column in the UK unless the UK is being dropped.

			VbzuDiffEntry existenceEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 2);
			if (existenceEntry == null)
			{
				existenceEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																														getUKPreludeDiffs(), VbzuDiffSubobject.CONSTRAINT,
																														new VbzuDiffSubobjectId(constraintName),
																														VbzuDiffAttribute.EXISTENCE,
																														2);
			}
			// Rename when the unique key is not found, or is being created. A key being dropped is
			// left unchanged.
			if ((existenceEntry == null) || ((VbzuBoolDiffValue)existenceEntry.getNewValue()).booleanValue())
			{
				VbzuDiffEntry bodyEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.BODY,
																										 2);
				if (bodyEntry == null)
				{
					//  No body diff: take the current definition of the constraint.
					bodyEntry = thisTable.getBodyDiffEntry(vboConstraint);
				}
				VbzuColumnListDiffValue constraintDiffValue =
					(VbzuColumnListDiffValue)(Object)bodyEntry.getNewValue();
				String[] colNames = constraintDiffValue.getEntries();
				// Same rule as the foreign key branches: only the first matching entry is
				// replaced, in place.
				for (int i=0; i < colNames.length; i++)
				{
					if (colNames[i].equals(oldName))
					{
						constraintDiffValue.removeEntryAt(i);
						constraintDiffValue.insertEntryAt(newName, i);
						diffEntry = bodyEntry;
						addUKWrapupComment(
									new VbztComment("3104", constraintName, oldName, newName));
						break;
					}
				}
			}
		}
		else if (constraintType == "CLUSTER")
		{
			//  Nothing to do for a cluster.
		}
		else
		{
			// An unknown constraint type only logs the rename impact. It is not affected by
			// m_alterRenameColumn.
			wist.logImpact("0009", "0002", new VbztComment("2004", oldName, newName),
													 new VbztComment("1017"), getVxxObjectType(),
													 getEntryKey());
		}

		if (diffEntry != null)
		{
			// This is the single point where a changed entry is stored. Each branch only chooses
			// diffEntry and insertRight.
			if (insertRight)
				insertRightDiffs(diffEntry);
			else
				insertFKWrapupDiffs(diffEntry);
		}
	}

}
