package oracle.sysman.vbz.vbzt;
import java.util.Vector;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem {
    private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";
    private boolean m_LOBColumns = false;
    private boolean m_fkCommentsWanted = true;

    private boolean m_alterDropColumn = false;
    private boolean m_movedTableToTempTS = false;
    private boolean m_movedTableOverflowSegToTempTS = false;
    private boolean m_dropCreatedInUL = false;

    private boolean m_repairRows = false;

    /**
     * Emits the undo-side move steps for the table. Tablespaces that were moved to the scratch
     * tablespace are substituted into the image opposite the active one, the SQL is generated, and
     * the substituted values are put back. Every switchOriginalAndCurrent call is paired, so each
     * section must leave the same image active as when it began.
     */
    protected void genRightAlterMoveUL(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null) {
            return;
        }

        vboDBObjectImpl.setUseConstraintStorage(false);

        // If online reorg is going to be used and the table cannot be moved
        // online then log an impact.
        if (m_wist.getOnlineReorgEnabled() && vboDBObjectImpl.canMoveOnline() == false) {
            // Only an impact is logged here. The move steps below are still generated.
            m_wist.logImpact("0010", "0005", new VbztComment("3503"), new VbztComment("3504"), getVxxObjectType(), getEntryKey());
        }

        final String scratchTablespace = getScratchTablespace();

        try {
            // LOB columns that are dropped and recreated have been moved to
            // the scratch tablespace, so record that in the original image.

            if (m_LOBColumns == true) {
                // Each LOB column found in LOBsDropCreatedTS gets the scratch tablespace in the
                // opposite image. The two switches around the setter confine that change to that
                // image.
                final int asmNumLOBColumns = vboDBObjectImpl.asmNumLOBColumns();

                for (int i = 0; i < asmNumLOBColumns; i++) {
                    if (LOBsDropCreatedTS(vboDBObjectImpl.asmGetLOBColumnName(i)) != null) {
                        vboDBObjectImpl.switchOriginalAndCurrent();
                        vboDBObjectImpl.asmSetLOBColumnTablespace(i, scratchTablespace);
                        vboDBObjectImpl.switchOriginalAndCurrent();
                    }
                }
            }

            // Overflow partition lookups at line 130 are made only for an index-organized table
            // that has an overflow segment. Otherwise the previous overflow tablespace stays null.
            boolean isIOTAndHasOverflow = false;

            if (vboDBObjectImpl.isIOT() == true && vboDBObjectImpl.hasOverflowSeg() == true) {
                isIOTAndHasOverflow = true;
            }

            // For a non partitioned table that was moved to the scratch
            // tablespace, move its tablespace accounting from the scratch
            // tablespace back to the original one.

            if (isFP() == true && vboDBObjectImpl.asmIsPartitioned() == false) {
                if (m_movedTableToTempTS == true) {
                    final String endingTemp = getOriginalTableTablespaceName();

                    if (endingTemp != null) {
                        // The overflow-segment accounting below uses the same calls with a
                        // trailing 1. The table segment and the overflow segment are therefore
                        // tracked as separate entries.
                        m_wist.addObjectToTablespace(vboDBObjectImpl, endingTemp, getTypeName(), "genRightAlterMoveUL");
                        m_wist.removeObjectFromTablespace(vboDBObjectImpl, scratchTablespace, getTypeName(), "genRightAlterMoveUL");
                    }
                }

                if (m_movedTableOverflowSegToTempTS == true) {
                    final String endingTemp = getOriginalOverflowTablespaceName();

                    if (endingTemp != null) {
                        m_wist.addObjectToTablespace(vboDBObjectImpl, endingTemp, getTypeName(), "genRightAlterMoveUL", 1);
                        m_wist.removeObjectFromTablespace(vboDBObjectImpl, scratchTablespace, getTypeName(), "genRightAlterMoveUL", 1);
                    }
                }
            }

            // From here until line 212 the opposite image is active, so all the substitutions
            // below land there.
            vboDBObjectImpl.switchOriginalAndCurrent();

            // Read before any substitution, so that line 245 can restore this exact value
            // afterwards.
            final String endingTablespace = vboDBObjectImpl.getTablespace();
            String oldOverflowTablespace = null;

            if (vboDBObjectImpl.asmIsPartitioned() == false) {
                // if we moved this table out of the way, then update
                // vboDBObjectImpl to change the tablespace for a force extent
                // msg.

                if (m_movedTableToTempTS == true) {
                    vboDBObjectImpl.setTablespace(getScratchTablespace());
                }

                if (m_movedTableOverflowSegToTempTS == true) {
                    // The value is saved before it is overwritten so that line 248 can put it
                    // back.
                    oldOverflowTablespace = vboDBObjectImpl.getOverflowTablespace();
                    vboDBObjectImpl.setOverflowTablespace(getScratchTablespace());
                }
            }
            else {
                // For each partition (and IOT overflow partition) that was
                // moved to the scratch tablespace, place it there, request
                // force extent clauses where needed and log an impact when
                // the block sizes of the tablespaces differ.

                final boolean tempLocallyMgd = m_wist.isTempTablespaceLocallyMgd();
                final int asmNumPartitions = vboDBObjectImpl.asmNumPartitions();

                for (int i = 0; i < asmNumPartitions; i++) {
                    final String name = vboDBObjectImpl.asmGetPartitionsName(i);
                    final String partitionPreviousTablespace = partitionsDropCreatedTS(name);
                    final String overflowPartitionPreviousTablespace = (isIOTAndHasOverflow) ? overflowPartitionsDropCreatedTS(name) : null;
                    String originalPartitionTablespace = null;
                    String originalOverflowPartitionTablespace = null;

                    if (partitionPreviousTablespace != null) {
                        vboDBObjectImpl.asmSetPartitionsTablespace(i, scratchTablespace);
                        // if the original is not locally managed and the
                        // temporary tablespace (which will be the ending
                        // tablespace) is locally managed, then we need to flag
                        // the artifact with a request for force extent clauses.

                        originalPartitionTablespace = scratchTablespace;

                        // A dictionary-managed previous tablespace moving into a locally managed
                        // scratch tablespace needs force extent clauses on that partition.
                        if (tempLocallyMgd == true && m_wist.isTablespaceLocallyMgd(partitionPreviousTablespace) == false) {
                            vboDBObjectImpl.asmSetPartitionForceExtent(i, true, true);
                        }
                    }
                    else {
                        originalPartitionTablespace = vboDBObjectImpl.asmGetPartitionsTablespace(i);
                    }

                    if (overflowPartitionPreviousTablespace != null) {
                        vboDBObjectImpl.asmSetOverflowPartitionsTablespace(i, scratchTablespace);
                        originalOverflowPartitionTablespace = scratchTablespace;
                    }
                    else {
                        originalOverflowPartitionTablespace = vboDBObjectImpl.asmGetOverflowPartitionsTablespace(i);
                    }

                    // This switches briefly to the entry image to read the ending tablespaces for
                    // partition i. The switch at line 164 returns to the opposite image before the
                    // next iteration.
                    vboDBObjectImpl.switchOriginalAndCurrent();

                    final String endingPartitionTablespace = vboDBObjectImpl.asmGetPartitionsTablespace(i);
                    final String endingOverflowPartitionTablespace = vboDBObjectImpl.asmGetOverflowPartitionsTablespace(i);

                    vboDBObjectImpl.switchOriginalAndCurrent();

                    VbosOneTablePartitionImpl partitionImpl = null;

                    // Accounting and block-size checks run only when the partition actually
                    // changes tablespace. An unchanged partition is skipped.
                    if (originalPartitionTablespace != null && originalPartitionTablespace.equals(endingPartitionTablespace) == false) {
                        if (isFP() == true) {
                            partitionImpl = getPartitionImpl(name, null);
                        }

                        if (partitionImpl != null) {
                            m_wist.addObjectToTablespace(partitionImpl, endingPartitionTablespace, m_objDesc, "genRightAlterMoveUL");
                            m_wist.removeObjectFromTablespace(partitionImpl, originalPartitionTablespace, m_objDesc, "genRightAlterMoveUL");
                        }

                        // The impact is skipped when the partition's tablespace before the move
                        // has the same block size as the ending one. Example: a partition moves
                        // from A to scratch and ends in A. Scratch differs from A in block size,
                        // but A matches A, so no impact is logged.
                        if (m_wist.tablespaceBlockSizesSame(originalPartitionTablespace, endingPartitionTablespace) == false
                                && (partitionPreviousTablespace == null || m_wist.tablespaceBlockSizesSame(partitionPreviousTablespace, endingPartitionTablespace) == false)) {
                            m_wist.logImpact("0010", "0002", new VbztComment("2258", name, endingPartitionTablespace), new VbztComment("1021"), getVxxObjectType(), getEntryKey());
                        }
                    }

                    if (originalOverflowPartitionTablespace != null && originalOverflowPartitionTablespace.equals(endingOverflowPartitionTablespace) == false) {
                        if (isFP() == true) {
                            // This reuses the partition object already fetched for the main
                            // segment, so it is fetched at most once per partition.
                            if (partitionImpl == null) {
                                partitionImpl = getPartitionImpl(name, null);
                            }

                            if (partitionImpl != null) {
                                m_wist.addObjectToTablespace(partitionImpl, endingOverflowPartitionTablespace, m_objDesc, "genRightAlterMoveUL", 1);
                                m_wist.removeObjectFromTablespace(partitionImpl, originalOverflowPartitionTablespace, m_objDesc, "genRightAlterMoveUL", 1);
                            }
                        }

                        if (m_wist.tablespaceBlockSizesSame(originalOverflowPartitionTablespace, endingOverflowPartitionTablespace) == false
                                && (overflowPartitionPreviousTablespace == null || m_wist.tablespaceBlockSizesSame(overflowPartitionPreviousTablespace, endingOverflowPartitionTablespace) == false)) {
                            m_wist.logImpact("0010", "0002", new VbztComment("2263", name, endingOverflowPartitionTablespace), new VbztComment("1021"), getVxxObjectType(), getEntryKey());
                        }
                    }
                }

                // if we are using a temp tablespace for the force extent
                // clause for a partition then update the actual object which
                // represents the parent table.

                if (m_movedTableToTempTS == true) {
                    vboDBObjectImpl.setTablespace(getScratchTablespace());
                }
            }

            // The entry image is active again, so the force extent flag and the SQL below apply to
            // it.
            vboDBObjectImpl.switchOriginalAndCurrent();

            // Request force extent clauses when a table from a dictionary
            // managed tablespace was moved into a locally managed scratch
            // tablespace.

            if (m_wist.isTempTablespaceLocallyMgd() == true && m_movedTableToTempTS == true && vboDBObjectImpl.asmIsPartitioned() == false && m_wist.isTablespaceLocallyMgd(endingTablespace) == false) {
                vboDBObjectImpl.asmSetForceExtentClauses(true);
            }

            Vector vec = getSqlVector(VbosTableImpl.ENTIRE_STATEMENT);

            // Force extent flags are cleared as soon as the SQL has been built. They therefore
            // affect only this statement, not later generation.
            if (vboDBObjectImpl.asmIsPartitioned() == true) {
                vboDBObjectImpl.asmClearAllPartitionsForceExtent();
            }
            else {
                vboDBObjectImpl.asmSetForceExtentClauses(false);
            }

            Vector vecDropAlter = reverseAlterVector(VbosTableImpl.ENTIRE_STATEMENT);

            // There is one step per generated statement. Undo text is attached only where the
            // reverse vector has an entry at the same index, and later steps get a null undo. The
            // current command is always null.
            for (int i = 0; i < vec.size(); i++) {
                String currentCommand = null;
                String undoCommand = null;
                if (i < vecDropAlter.size()) {
                    undoCommand = getSqlText(vecDropAlter, i);
                }
                script.putStep((String)currentCommand, getSqlText(vec, i), undoCommand);
            }

            // The opposite image is made active to undo the scratch substitutions made above. Line
            // 264 then returns to the entry image.
            vboDBObjectImpl.switchOriginalAndCurrent();

            if (vboDBObjectImpl.asmIsPartitioned() == false) {
                vboDBObjectImpl.setTablespace(endingTablespace);

                if (m_movedTableOverflowSegToTempTS == true) {
                    vboDBObjectImpl.setOverflowTablespace(oldOverflowTablespace);
                }
            }
            else {
                final int asmNumPartitions = vboDBObjectImpl.asmNumPartitions();

                for (int i = 0; i < asmNumPartitions; i++) {
                    final String name = vboDBObjectImpl.asmGetPartitionsName(i);
                    String currentPartitionTablespace = null;

                    // A partition is restored to the tablespace it had before being drop-created.
                    // Partitions that were not moved keep their value.
                    if ((currentPartitionTablespace = partitionsDropCreatedTS(name)) != null) {
                        vboDBObjectImpl.asmSetPartitionsTablespace(i, currentPartitionTablespace);
                    }
                }
            }

            vboDBObjectImpl.switchOriginalAndCurrent();

        }
        catch (final VboInitFailureException e) {
            return;
        }
    }

    /**
     * Cleanup runs only if a drop/create happened in this script.
     */
    public void genCleanupUL(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        if (m_dropCreatedInUL == true) {
            genCleanupCP(script);
        }
    }

    public void genCleanupCP(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        // The drop of the recovery object is always added to the cleanup body. An impact is also
        // logged when that object currently exists in the database.
        final String recoveryName = getRecoveryName(getObjectName());

        script.bodyCleanup(VbztScript.SQL, getDropText(getSchemaName(), recoveryName));

        if (m_wist.isSchemaObjectInDB(getVxxObjectType(), getSchemaName(), recoveryName, getVxxObjectType(), getEntryKey()) == true) {
            m_wist.logImpact("0010", "0002", new VbztComment("2104", recoveryName), new VbztComment("1040"), getVxxObjectType(), getEntryKey());
        }
    }

    protected void genCleanupAlterCP(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        // Cleanup runs only when an ALTER dropped a column.
        if (m_alterDropColumn == true) {
            genCleanupCP(script);
        }
    }

    /**
     * Rewrites the pending diffs so they refer to the renamed object (rightId) instead of leftId.
     * The type is compared by reference, so callers must pass these same literal constants. Any
     * other string, including an equal one built at run time, falls to the unhandled-rename impact
     * at line 398.
     */
    protected void renameMsg(final VbzuDBObjectId leftId, final VbzuDBObjectId rightId, final String type, final String subObjectName, final VbztTranslator wist) {
        doTableAnalysis();

        wist.writeLogLine(new VbztComment("3201", getEntryKey(), leftId.toString(), rightId.toString()));

        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null) {
            return;
        }

        boolean attachToRightDiffs = true;
        VbzuDiffEntry newRightDiff = null;

        try {
            if (type == "OWNER") {
                newRightDiff = handleSchemaRename(leftId, rightId, wist);
            }
            else if (type == "CLUSTER") {
                final VbzuDiffEntry diff = VbzuDiffCollection.getScalarDiffEntry(getRightDiffs(), VbzuDiffAttribute.CLUSTER);
                VbzuClusterDiffValue newValue = null;

                // An existing cluster diff is retargeted only when it names the renamed cluster. A
                // diff naming a different cluster is left unchanged.
                if (diff != null) {
                    // need to modify diff entry

                    newValue = (VbzuClusterDiffValue)diff.getNewValue();

                    final String clusterName = newValue.getClusterName();
                    final String clusterSchema = newValue.getClusterSchema();

                    if (clusterName.equals(leftId.getName()) && clusterSchema.equals(leftId.getSchema())) {
                        newValue.setClusterName(rightId.getName());
                        newValue.setClusterSchema(rightId.getSchema());
                    }
                }
                else {
                    // With no cluster diff yet, a new one is built from the table's current
                    // cluster columns and pointed at the renamed cluster.
                    attachToRightDiffs = true;
                    newValue = new VbzuClusterDiffValue();

                    newValue.setClusterSchema(rightId.getSchema());
                    newValue.setClusterName(rightId.getName());

                    if (vboDBObjectImpl != null) {
                        final String[] clusterColumns = vboDBObjectImpl.getTableClusterColumns();

                        for (int i = 0; i < clusterColumns.length; i++) {
                            newValue.addClusterColumn(clusterColumns[i]);
                        }
                    }
                    newRightDiff = new VbzuDiffEntry();
                    newRightDiff.init(VbzuDiffAttribute.CLUSTER, VbzuDiffSubobject.NONE, null, newValue);
                }
            }
            else if (type == "STORAGE" || type == "DEF_TABLESPACE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, leftId, rightId, wist);
            }
            else if (type == "LOB_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.COLUMN, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "PARTITION_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.PARTITION, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "LOB_INDEX_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.LOB_INDEX_STORAGE, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "IOT_OVERFLOW_STORAGE") {
                // A null sub-object name becomes an empty id, so the overflow storage is still
                // matched.
                final String renameDesc = (subObjectName != null) ? subObjectName : "";
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, /* subobjectid */new VbzuDiffSubobjectId(renameDesc), leftId, rightId, wist);
            }
            else if (type == "FK_REF_OBJECT") {
                // This first moves any right diffs for this foreign key into the wrapup diffs and
                // records it as non-existent in the prelude.
                dropCreateFKMsg(subObjectName, type, true, wist);

                if (vboDBObjectImpl != null) {
                    final VbzuForeignKeyDiffValue diffValue = (VbzuForeignKeyDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getFKWrapupDiffs(), VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(subObjectName),
                            VbzuDiffAttribute.BODY, 2);

                    if (diffValue != null) {
                        // need to modify wrapup diff entry

                        if (diffValue.getRefdSchema().equals(leftId.getSchema()) && diffValue.getRefdTable().equals(leftId.getName())) {
                            diffValue.setRefdSchema(rightId.getSchema());
                            diffValue.setRefdTable(rightId.getName());
                        }
                        else {
                            newRightDiff = null;
                        }
                    }
                    else {
                        final VbosTabConstraint constraintInfo = vboDBObjectImpl.getConstraint(subObjectName);

                        if (constraintInfo != null) {
                            // The entry goes to the FK wrapup diffs, not the right diffs, so the
                            // constraint is created with the new reference after the prelude drop.
                            attachToRightDiffs = false;
                            final VbzuForeignKeyDiffValue newValue = vboDBObjectImpl.getForeignKeyDiffValue(constraintInfo);
                            newValue.setRefdTable(rightId.getName());
                            newValue.setRefdSchema(rightId.getSchema());

                            newRightDiff = new VbzuDiffEntry();

                            newRightDiff.init(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(subObjectName), newValue);
                        }
                    }
                }
            }
            else {
                wist.logImpact("0009", "0002", new VbztComment("2002", leftId.toString(), rightId.toString()), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
            }

            if (newRightDiff != null) {
                if (attachToRightDiffs) {
                    insertRightDiffs(newRightDiff);
                }
                else {
                    insertFKWrapupDiffs(newRightDiff);
                }
            }
        }
        catch (final VboInsufficientInitException e) {
            // A missing-initialization failure is reported as an impact and traced. It is not
            // rethrown.
            wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e);
        }
    }

    /**
     * For a foreign key whose referenced object changes, this drops the key in the prelude and
     * either re-adds it in the wrapup (rename) or reports it as not recreated. Other constraint
     * types only log an impact, except CHECK while m_repairRows is set.
     */
    protected void dropCreateFKMsg(final String fkName, final String type, final boolean doingRename, final VbztTranslator wist) {
        doTableAnalysis();

        if (type == "FK_REF_OBJECT") {
            wist.findOrCreateForeignConstraint(this);

            final VbzuDiffCollection rightDiffs = getRightDiffs();
            final VbzuDiffCollection diffCollection = getFKPreludeDiffs();
            final VbzuDiffSubobjectId fkId = new VbzuDiffSubobjectId(fkName);

            // The existence prelude entry acts as a marker. A second call for the same key does
            // nothing in this branch.
            if (VbzuDiffCollection.getScalarSubObjectAttribute(diffCollection, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.EXISTENCE, 2) == null) {
                // Add in an prelude diff entry stating that the foreign key
                // constraint does NOT exist.

                final VbzuDiffEntry existenceDiff = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuBoolDiffValue.FALSE);
                insertFKPreludeDiffs(existenceDiff);

                VbzuBoolDiffValue fkExistenceValue = null;
                // During a rename with no other right diffs for this key, the caller builds the
                // wrapup entry itself, so nothing more is needed here.
                if (VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.ANY, 2) == null && doingRename == true) {
                    return;
                }
                else if ((fkExistenceValue = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.EXISTENCE, 2)) == null) {
                    if (doingRename) {
                        addFKPreludeComment(new VbztComment("3101", fkName));
                    }
                    else {
                        // When the key is neither renamed nor recreated by the right diffs, its
                        // requirement on the referenced columns is withdrawn.
                        wist.logImpact("0010", "0003", new VbztComment("2120", fkName), new VbztComment("1023"), getVxxObjectType(), getEntryKey());

                        // Going to Remove the entry in the required set for
                        // the reference details in VbosTabConstraint for this
                        // entry.

                        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

                        if (vboDBObjectImpl != null) {
                            final VbosTabConstraint constraint = vboDBObjectImpl.getConstraint(fkName);

                            final String refdColumnString = VbztTranslator.getStringSetFromStringArray(constraint.columns.refdColumns);

                            m_wist.removeRequired(38, constraint.refdSchema, constraint.refdTable, refdColumnString, getVxxObjectType(), getSchemaName(), getObjectName());
                        }
                    }
                }
                else if (fkExistenceValue.booleanValue() == true) {
                    // The right diffs already recreate the key, so foreign key comments are
                    // switched off.
                    m_fkCommentsWanted = false;
                }

                final VbzuDiffEntryEnum diffEnum = VbzuDiffCollection.getSubObjectEnumeration(rightDiffs, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(fkName));

                if (diffEnum != null) {
                    VbzuDiffEntry nextEntry = diffEnum.nextEntry();

                    // All right diffs for this constraint are removed from the right diffs. During
                    // a rename they are moved to the wrapup diffs; otherwise they are discarded.
                    while (nextEntry != null) {
                        if (doingRename) {
                            insertFKWrapupDiffs(nextEntry);
                        }
                        diffEnum.removeCurrentElement();
                        nextEntry = diffEnum.nextEntry();
                    }
                }

                if (!doingRename) {
                    // Outside a rename, the same non-existence entry is also placed in the wrapup
                    // diffs.
                    insertFKWrapupDiffs(existenceDiff);
                }
            }
        }
        else if (m_repairRows == false || type != "CHECK") {
            wist.logImpact("0009", "0002", new VbztComment("2017", fkName), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
        }
    }

}
