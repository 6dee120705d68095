package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Work item for dealing with tables.
 **/
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  /**
   * The text name for partitions of objects of this type.
   */
  private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";

/**
   * Determines whether the object is using any LOB columns or not.
   */
  private boolean m_LOBColumns = false;

  /**
   * True if we temporarily move our data to another tablespace.
   */
  private boolean m_movedToScratchForOnline = false;

  /**
   * True if we're doing an online alter table move/modify.
   */
  private boolean m_alterTableMove = false;

  /**
   * Method for doing the online redefinition. If less than 0, we'll choose.
   */
  private int m_onlineRedefMethod = -1;

  /**
  * True if we've moved the table itself to a temporary tablespace.
  */
  private boolean m_movedTableToTempTS = false;

  /**
  * True if we've moved the table's IOT overflow segment to a temorary tablespace.
  */
  private boolean m_movedTableOverflowSegToTempTS = false;

  private void doOnlineRedef(VbztScript script, VbosTableImpl tableImpl, boolean useScratchTS)
      throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
  {
    // Method 1 redefines by rowid instead of by primary key.
    boolean useRowid = (m_onlineRedefMethod == 1);
    if (useRowid)
    {
      m_wist.logImpact("0010", "0005",
          new VbztComment("2265"), new VbztComment("1104"), getVxxObjectType(), getEntryKey());
    }
    // Both parts are double-quoted. For example, schema HR and table EMP give "HR"."EMP". This
    // original-table name is used for the lock, the unused-column statements and the dependent
    // renames.
    String fullyQualifiedTableName = "\"" + getSchemaName() + "\".\"" + getObjectName() + "\"";

    // Be sure the new table has a different name than the old table.
    String newTableName = tableImpl.getObjectName();
    String originalTableName = getObjectName();
    getRecoveryName(getObjectName());
    if (newTableName.equals(originalTableName))
    {
      // An interim name is generated only when tableImpl still carries the original name, so the
      // interim table never clashes with the original.
      newTableName = getInterimName(getObjectName());
    }
    String fullyQualifiedInterimTableName =
      "\"" + getSchemaName() + "\".\"" + newTableName + "\"";
    // tableImpl keeps the interim name until 239, and every statement generated in between uses
    // it.
    tableImpl.setObjectName(newTableName);

    // Step 1: Genrate the CREATE TABLE statement. tableImpl uses the name of the new table.
    generateCreateTableWithTempName(script, tableImpl, false, useScratchTS);

    // Remember the step where the redefinition starts.
    int iot = script.getStepNo();
    String scratchTablespaceName = getScratchTablespace();

    try
    {
      if (useScratchTS)
      {
        m_movedToScratchForOnline = true;

        // On a first pass, account for the table in the scratch tablespace.
        if (isFP())
        {
          // REVISIT- index
          m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
            "doOnlineRedef");
        }
      }
      else
      {
        // If this is a first pass and we're not moving the data to the scratch tablespace,
        // make sure that the tablespace still contains the object.
        // REVISIT - index
        if (isFP())
        {
          if (!tableImpl.asmIsPartitioned())
          {
            m_wist.addObjectToTablespace(tableImpl, tableImpl.getTablespace(), getTypeName(),
              "doOnlineRedef");
          }
          else
          {
            int num = tableImpl.asmNumPartitions();
            for (int i = 0; i < num; i++)
            {
              String nextPartName = tableImpl.asmGetPartitionsName(i);
              // Partitions with no impl are skipped and are not added to any tablespace.
              VbosOneTablePartitionImpl nextPartition = getPartitionImpl(nextPartName, null);

              if (nextPartition != null)
              {
                m_wist.addObjectToTablespace(nextPartition, tableImpl.asmGetPartitionsTablespace(i),
                  getTypeName() + " PARTITION", "genLeftDropCreateUL");
              }
            }
          }
        }
      }
    }
    catch (VboInitFailureException ex)
    {
      // An init failure during tablespace bookkeeping is reported as insufficient init.
      throw new VboInsufficientInitException();
    }

    VbztIndexWorkItem pkWorkItem = null;
    VbosIndexImpl pk = null;

    // Step 2: Generate the PK for the interim table.
    if (!useRowid)
    {
      pkWorkItem = generateCreatePKAndIndexStep(script, newTableName, tableImpl, false, useScratchTS);
      pk = (VbosIndexImpl) pkWorkItem.getVboDBObjectImpl();
    }

    // The first argument passed to DBMS_REDEFINITION is the quoted schema name, followed by the
    // original and interim table names.
    String fullyQualifiedOrigTableName = getQuotedName(getSchemaName());
    String fullyQualifiedRedefTableNam = getQuotedName(originalTableName);
    String fullyQualifiedNewTableName = getQuotedName(newTableName);

    // Without a primary key, the redefinition uses the rowid.
    String pkClause = "";
    if (useRowid)
    {
      // This passes NULL for the column mapping and selects redefinition by rowid.
      pkClause = ", NULL, DBMS_REDEFINITION.CONS_USE_ROWID";
    }
    String proceedBeginSQL =
      "BEGIN DBMS_REDEFINITION.start_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "'" +
      pkClause +
      " ); END;";
    String finishSQL =
      "BEGIN DBMS_REDEFINITION.finish_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "' );" +
      " END;";

    //
    // Lock the original table and mark the row$$ column as unused on revert.
    // It's only needed if the table is redefined by rowid.
    //
    if (useRowid)
    {
      String lockTableSQL = getLockTableSQL(fullyQualifiedTableName);
      String setColUnusedSQL = "ALTER TABLE " + fullyQualifiedTableName + " SET UNUSED (\"M_ROW$$\")";
      script.startStep();
      // On proceed this step does nothing. Only a revert locks the table and sets M_ROW$$ unused.
      // The step at 219 does the same work on proceed only.
      script.bodyProceed(VbztScript.NO_OP, null, 0, null);
      script.bodyRevert(VbztScript.SQL, lockTableSQL, 0, null);
      script.bodyRevert(VbztScript.SQL, setColUnusedSQL, 0, null);
      script.finishStep();
    }

    String commitSQL = "COMMIT";
    // This commit comes before the redefinition starts, whether the script proceeds or reverts.
    script.putStep(null, commitSQL, commitSQL);

    // Here we start the redef itself.
    script.startStep();
    // Start, copy body and finish go into one step, so one failure covers the whole redefinition
    // and the handlers can target it by number.
    script.bodyProceed(VbztScript.SQL, proceedBeginSQL, 0, null);
    script.bodyRevert(VbztScript.SQL, proceedBeginSQL, 0, null);

    // Now do the copy itself.
    int highest = 0;
    int flags = 0;
    // When doRedefBody returns true, the finish statement carries RESET_USER_PROCEED_STEP_FLAG.
    // Otherwise it runs with no flags.
    if (doRedefBody(script, newTableName, fullyQualifiedInterimTableName, tableImpl,
          (pk == null) ? null : pk.getSchemaName(), (pk == null) ? null : pk.getObjectName(),
      useScratchTS))
    {
      flags |= VbztScript.RESET_USER_PROCEED_STEP_FLAG;
    }
    script.bodyProceed(VbztScript.SQL, finishSQL, flags, null);
    script.bodyRevert(VbztScript.SQL, finishSQL, 0, null);
    script.finishStep();

    // Here we finish the redef itself.
    highest = script.getStepNo();

    commitSQL = "COMMIT";
    script.putStep(null, commitSQL, commitSQL);

    //Reset the unused column flag
    if (useRowid)
    {
      String lockTableSQL = getLockTableSQL(fullyQualifiedTableName);
      String setColUnusedSQL = "ALTER TABLE " + fullyQualifiedTableName + " SET UNUSED (\"M_ROW$$\")";
      script.startStep();
      script.bodyProceed(VbztScript.SQL, lockTableSQL, 0, null);
      script.bodyProceed(VbztScript.SQL, setColUnusedSQL, 0, null);
      script.bodyRevert(VbztScript.NO_OP, null, 0, null);
      script.finishStep();
    }
    // Add the primary key to the interim table
    if (!useRowid)
    {
      generateCreatePKAndIndexStep(script, newTableName, tableImpl, true, useScratchTS);
    }

    // Work with the info from the original table so that we capture
    // the create time info to recreate the structure.
    tableImpl.setObjectName(originalTableName);
    tableImpl.switchOriginalAndCurrent();
    tableImpl.setObjectName(newTableName);

    generateCreateTableWithTempName(script, tableImpl, true, useScratchTS);

    // This restores the original name and undoes the switch at 234 before tablespace bookkeeping
    // reads the current tablespace.
    tableImpl.setObjectName(originalTableName);
    tableImpl.switchOriginalAndCurrent();

    // Read after the second CREATE TABLE step and before the dependent renames. The handlers use
    // it as their step_ and revert_ target.
    int lastStepNo = script.getStepNo();

    // Be sure the baseline and reference workitems point at the correct object.
    if (isFP())
    {
      try
      {
        // The table is removed from scratch only when this call was not told to use scratch but
        // the flag is set. Otherwise the table, or each partition found, is removed from its
        // original tablespace.
        if (!useScratchTS && m_movedToScratchForOnline)
        {
          // REVISIT - index
          m_wist.removeObjectFromTablespace(tableImpl, scratchTablespaceName, getTypeName(),
            "doOnlineRedef");
        }
        else
        {
          if (!tableImpl.asmIsPartitioned())
          {
            // The switch reads the original tablespace, then switches back, so tableImpl is left
            // in its current state.
            tableImpl.switchOriginalAndCurrent();

            //  Note, this is the name of the tablespace the table is in now.
            String origTablespaceName = tableImpl.getTablespace();
            tableImpl.switchOriginalAndCurrent();
            // REVISIT - index
            m_wist.removeObjectFromTablespace(tableImpl, origTablespaceName, getTypeName(),
              "doOnlineRedef");
          }
          else
          {
            int numPartitions = tableImpl.asmNumPartitions();

            // Note, this is the old tablespace of the partition.
            String tablespaceName = null;

            // This is the partition that we're currently dealing with.
            String partitionName = null;
            VbosOneTablePartitionImpl nextPartition = null;

            for (int i = 0; i < numPartitions; i++)
            {
              partitionName = tableImpl.asmGetPartitionsName(i);
              nextPartition = getPartitionImpl(partitionName, null);
              if (nextPartition != null)
              {
                // This is the old tablespace name.
                tableImpl.switchOriginalAndCurrent();
                // The old tablespace is read with the original side active. Switching back before
                // the removal keeps tableImpl balanced for the next partition.
                tablespaceName = tableImpl.asmGetPartitionsTablespace(i);
                tableImpl.switchOriginalAndCurrent();
                // REVISIT - index
                m_wist.removeObjectFromTablespace(nextPartition, tablespaceName,
                  getTypeName() + " PARTITION", "doOnlineRedef");
              }
              else
              {
                VxxtTRACE.out(": Partition " + partitionName + " of index "
                  + getSchemaName() + "." + getObjectName() + " not found.");

              }
            }
          }
        }

        // Now fix the PK and any other indexes.
        if (!useRowid)
        {
          // pkWorkItem and pk are non-null only when !useRowid, so the same guard must protect
          // them.
          pkWorkItem.removeIndexFromTablespace(scratchTablespaceName, useScratchTS);
          sendRemoveFpMessages(pk.getSchemaName(), pk.getObjectName(), useScratchTS);
        }
      }
      catch (VboInitFailureException ex)
      {
        throw new VboInsufficientInitException();
      }
    }

    // Adjust the dependent objects. There may be dependent objects in
    // this schema or others.
    renameDependentObjects(script, fullyQualifiedTableName);

    // Define the aborting step for the redef.
    String abortSQL =
      "BEGIN DBMS_REDEFINITION.abort_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "' ); END;";

    String revertPrevious;
    String proceedLast;
    String proceedNext;
    String revertNext;

    // PL/SQL scripts call handler targets as statements ending in ";". Other scripts pass the
    // cursor as " $cur" after the name. The entries and their order are the same in both forms.
    if ((script != null) && script.getPLSQL())
    {
      // Define which statements to run if the bodies fail for any reason.
      revertPrevious = "revert_" + iot;
      proceedLast = "step_" + iot;
      proceedNext = "step_" + lastStepNo;
      revertNext = "revert_" + lastStepNo;

      // With highest = 12, failures while proceeding at steps 11 or 12 share one error code: abort
      // the redefinition, revert back to step iot, then proceed from step iot again.
      int errCode = script.addHandlerEntry("is_proceed_was_proceed(" + (highest - 1) + ")");
      script.addHandlerEntry("is_proceed_was_proceed(" + highest + ")", errCode);
      // Abort is always handler step 1, so the pending redefinition is cleared before any step is
      // rerun.
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious + ";",
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + proceedLast + ";",
        0, null);

      // A failed revert that follows a proceed at highest - 1 or highest aborts the redefinition
      // and reverts to step iot, but does not proceed again.
      errCode = script.addHandlerEntry("is_revert_was_proceed(" + (highest - 1) + ")");
      script.addHandlerEntry("is_revert_was_proceed(" + highest + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious + ";",
        0, null);

      // A failed revert at highest or highest + 1 aborts the redefinition, proceeds from
      // lastStepNo, then reverts it. A failed proceed after a revert aborts and only proceeds from
      // lastStepNo.
      errCode = script.addHandlerEntry("is_revert_was_revert(" + highest + ")");
      script.addHandlerEntry("is_revert_was_revert(" + (highest + 1) + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext + ";",
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + revertNext + ";",
        0, null);

      errCode = script.addHandlerEntry("is_proceed_was_revert(" + highest + ")");
      script.addHandlerEntry("is_proceed_was_revert(" + (highest + 1) + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext + ";",
        0, null);
    }
    else
    {
      // Define which statements to run if the bodies fail for any reason.
      revertPrevious = "revert_" + iot + " $cur";
      proceedLast = "step_" + iot + " $cur";
      proceedNext = "step_" + lastStepNo + " $cur";
      revertNext = "revert_" + lastStepNo + " $cur";

      int errCode = script.addHandlerEntry("is_proceed_was_proceed_" + (highest - 1));
      script.addHandlerEntry("is_proceed_was_proceed_" + highest, errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious,
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + proceedLast,
        0, null);

      errCode = script.addHandlerEntry("is_revert_was_proceed_" + (highest - 1));
      script.addHandlerEntry("is_revert_was_proceed_" + highest, errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious,
        0, null);

      errCode = script.addHandlerEntry("is_revert_was_revert_" + highest);
      script.addHandlerEntry("is_revert_was_revert_" + (highest + 1), errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext,
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + revertNext,
        0, null);

      errCode = script.addHandlerEntry("is_proceed_was_revert_" + highest);
      script.addHandlerEntry("is_proceed_was_revert_" + (highest + 1), errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext,
        0, null);
    }
  }

  /**
   * For every index that depends on the table, except the primary key, this tells the matching
   * index work item to remove the index from the scratch tablespace.
   */
  private void sendRemoveFpMessages(String pkSchemaName, String pkObjectName, boolean useScratchTS)
    throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
  {
  	String scratchTablespaceName = getScratchTablespace();
    for (Enumeration e = getDependents().elements(); e.hasMoreElements(); )
    {
      VboxDependRow nextDepend = (VboxDependRow) e.nextElement();
      int depType = VxxTypeConstants.typeNameToIndex(nextDepend.getType());
      String depSchema = nextDepend.getSchema();
      String depName = nextDepend.getName();
      nextDepend.getReason();
      String className = vxxObjTypeToWorkItemString(depType);

      VbztIndexWorkItem indexWI = null;
      // Type 4 is an index; the primary key itself is skipped.
      if ((className != "Unknown_class") &&
        (depType == 4))
      {
        // The primary key is skipped because the caller already removed it through pkWorkItem.
        if (!pkSchemaName.equals(depSchema) || !pkObjectName.equals(depName))
        {
          // The lookup searches the opposite side of the comparison (baseline or not). If no work
          // item is found, nothing is removed.
          indexWI = (VbztIndexWorkItem)
            m_wist.findWorkItem(!m_wist.isBaseline(), className, depSchema, depName,
            getVxxObjectType(), getEntryKey());
          if (indexWI != null)
          {
            indexWI.removeIndexFromTablespace(scratchTablespaceName, useScratchTS);
          }
        }
      }
    }
  }

  /**
   * Move the LOBs, the table, its IOT overflow segment and its partitions
   * to the scratch tablespace where create time attributes change, with
   * the moves back to their tablespaces as the revert steps.
   */
  protected void genLeftAlterMoveUL(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
  {
    // Get the table analysis first, as we'll be using LOB info
    // to move the stuff.
    doTableAnalysis();

    String moveText = null;
    String moveTextOrig = null;
    int i;
    VbosTableImpl tableImpl = (VbosTableImpl) getVboDBObjectImpl();

    if (tableImpl == null) return;
    tableImpl.setUseConstraintStorage(false);

    // Get the scratchpad TS name.
    String scratchTablespaceName = getScratchTablespace();

    try
    {
      if (m_LOBColumns)
      {
        int numLOBCols = tableImpl.asmNumLOBColumns();
        String lobColName, tablespaceName;

        for (i = 0; i < numLOBCols; i++)
        {
          lobColName = tableImpl.asmGetLOBColumnName(i);
          tablespaceName = null;

          // Null means the LOB column needs no move. Otherwise the value is the tablespace the
          // revert moves the LOB back to.
          if ((tablespaceName = LOBsDropCreatedTS(lobColName)) == null)
          {
            // Nothing to move for this LOB column.
          }
          else
          {
            // Proceed moves the LOB to scratch, and revert moves it back to its tablespace.
            script.putStep(null, getAlterTableMoveLOBsText(getSchemaName(),
                getObjectName(), lobColName, scratchTablespaceName),
                getAlterTableMoveLOBsText(getSchemaName(), getObjectName(),
                    lobColName, tablespaceName));
          }
        }
      }

      if (!tableImpl.asmIsPartitioned())
      {
        // First, check if anything has changed that is using create time attrs.  If nothing has
        // changed then we won't want to do this move.

        String tablespaceName;

        if ((getRightDiffs() != null && hasCreateTimeAttrs(
                getRightDiffs().getScalarAttributeEnum())) || tableDropCreatedTS())
        {
          m_movedTableToTempTS = true;
          // First, move the object to the scratchpad TS.
          // REVISIT - index
          if (isFP())
          {
            m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
              "genLeftAlterMoveUL");
            m_wist.removeObjectFromTablespace(tableImpl, tableImpl.getTablespace(), getTypeName(),
              "genLeftAlterMoveUL");
          }
          // Fish out the original TS.
          tablespaceName = tableImpl.getTablespace();

          // We need to use the temp locally managed settings if the table is first moved to a
          // locally managed tablespace and the tablespace it is eventually moved to is not.
          boolean useTemporaryLocalMgdSettings =
            m_wist.isTempTablespaceLocallyMgd() && !m_wist.isTablespaceLocallyMgd(tablespaceName);
          moveText = getAlterTableMoveText(getSchemaName(), getObjectName(),
              scratchTablespaceName);
          moveTextOrig = getAlterTableMoveText(getSchemaName(), getObjectName(), tablespaceName,
              useTemporaryLocalMgdSettings);
        }

        // We also have to take care of the IOT Overflow segment if we have one.
        if (tableImpl.isIOT() && tableImpl.hasOverflowSeg())
        {
          // Only move the overflow segment if the overflow attributes have changed.
          VbzuDiffSubobjectId subObjId = new VbzuDiffSubobjectId("");
          if ((getRightDiffs() != null && hasCreateTimeAttrs(
                   getRightDiffs().getScalarSubObjectAttributeEnum(
                   VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, subObjId))) ||
               overflowDropCreatedTS())
          {
            // If the table itself is not moving, the overflow gets its own MOVE statement.
            // Otherwise the overflow clause is appended, so one step moves both.
            if (moveText == null)
            {
              moveText = getAlterTableMoveOverflowText(getSchemaName(),
                  getObjectName(), scratchTablespaceName);
              moveTextOrig = getAlterTableMoveOverflowText(getSchemaName(),
                  getObjectName(), tableImpl.getOverflowTablespace());
            }
            else
            {
              moveText = moveText + getOverflowClause(scratchTablespaceName);
              moveTextOrig = moveTextOrig + getOverflowClause(tableImpl.getOverflowTablespace());
            }
            // REVISIT - index
            if (isFP())
            {
              m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
                "genLeftAlterMoveUL", 1/*move Overflow*/);
              m_wist.removeObjectFromTablespace(tableImpl, tableImpl.getOverflowTablespace(), getTypeName(),
                "genLeftAlterMoveUL", 1/*move Overflow*/);
            }
            m_movedTableOverflowSegToTempTS = true;
          }
        }

        // No step is added when neither the table nor its overflow segment changed.
        if (moveText != null)
        {
          script.putStep(null, moveText, moveTextOrig);
        }
      }
      else
      {
        int tsNumPartitions = tableImpl.asmNumPartitions();

        // Note, this is what we're moving to in the undo case.
        String tablespaceName = null;

        // This is the partition that we're currently dealing with.
        String partitionName = null;

        // True if this is an IOT with an overflow segment.
        boolean isIOT = tableImpl.isIOT() && tableImpl.hasOverflowSeg();

        for (i = 0; i < tsNumPartitions; i++)
        {
          partitionName = tableImpl.asmGetPartitionsName(i);

          // This will tell us whether any of the partition's attributes
          // have changed.
          tablespaceName = partitionsDropCreatedTS(partitionName);
          String overflowTS = null;
          if (isIOT)
          {
            // If we are an IOT partition, be aware of the overflow segment too.
            overflowTS = overflowPartitionsDropCreatedTS(partitionName);
          }

          // A partition step is added when the partition, its overflow, or both changed. The
          // revert text also gets the overflow tablespace and the partition index.
          if (tablespaceName != null || overflowTS != null)
          {
            // Move the partition to the scratch tablespace.
            // We need to use the temp locally managed settings if the table is first moved to a
            // locally managed tablespace and the tablespace it is eventually moved to is not.
            boolean useTemporaryLocalMgdSettings =
              m_wist.isTempTablespaceLocallyMgd() && !m_wist.isTablespaceLocallyMgd(tablespaceName);
            // Proceed moves the partition to scratch, and revert moves it back with the original
            // settings.
            script.putStep(null, getAlterTableMovePartitionsText(getSchemaName(),
              getObjectName(), partitionName, scratchTablespaceName, isIOT),
              getAlterTableMovePartitionsText(getSchemaName(), getObjectName(),
                partitionName, tablespaceName, isIOT, overflowTS, useTemporaryLocalMgdSettings, i));
            // Now tell the world that the partition has been moved.
            VbosOneTablePartitionImpl partitionImpl = null;
            if (tablespaceName != null)
            {
              if (isFP())
              {
                // The impl is fetched once here and reused by the overflow branch, which fetches
                // it only if it is still null.
                partitionImpl = getPartitionImpl(partitionName, null);
                if (partitionImpl != null)
                {
                  m_wist.addObjectToTablespace(partitionImpl, scratchTablespaceName,
                      m_objDesc, "genLeftAlterMoveUL");
                  m_wist.removeObjectFromTablespace(partitionImpl, tablespaceName,
                      m_objDesc, "genLeftAlterMoveUL");
                }
              }
              // Moving to a scratch tablespace with a different block size is logged as an impact
              // but still generated.
              if (!m_wist.tablespaceBlockSizesSame(tablespaceName,
                  scratchTablespaceName))
              {
                m_wist.logImpact("0010", "0002",
                  new VbztComment("2259", partitionName, scratchTablespaceName),
                  new VbztComment("1021"), getVxxObjectType(), getEntryKey());
              }
            }
            if (overflowTS != null)
            {
              if (isFP())
              {
                if (partitionImpl == null)
                {
                  partitionImpl = getPartitionImpl(partitionName, null);
                }
                if (partitionImpl != null)
                {
                  m_wist.addObjectToTablespace(partitionImpl, scratchTablespaceName,
                      m_objDesc, "genLeftAlterMoveUL", 1/*move overflow*/);
                  m_wist.removeObjectFromTablespace(partitionImpl, overflowTS,
                      m_objDesc, "genLeftAlterMoveUL", 1/*move overflow*/);
                }
              }
              if (!m_wist.tablespaceBlockSizesSame(overflowTS,
                  scratchTablespaceName))
              {
                m_wist.logImpact("0010", "0002",
                  new VbztComment("2262", partitionName, scratchTablespaceName),
                  new VbztComment("1021"), getVxxObjectType(), getEntryKey());
              }
            }
          }
        }

        // Last but not least, modify the default attributes of the table itself.
        if (tableDropCreatedTS())
        {
          // A partitioned table is not moved. Its default attributes are modified to point at
          // scratch, and revert points them back.
          m_movedTableToTempTS = true;
          // Fish out the original TS name.
          tablespaceName = tableImpl.getTablespace();
          script.putStep(null, getAlterTableModDefAttText(getSchemaName(),
            getObjectName(), scratchTablespaceName),
            getAlterTableModDefAttText(getSchemaName(), getObjectName(),
              tablespaceName));
        }
      }
    }
    catch (VboInitFailureException e) { /* no-op */ }
  }

  /**
   * Generate the right alter steps: repair the rows, redefine the table
   * online, or alter it in place.
   */
  public void genRightAlterCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
  {
    VbosTableImpl tableImpl = (VbosTableImpl) getVboDBObjectImpl();

    if (tableImpl == null) return;
    tableImpl.setUseConstraintStorage(false);
    // The online flag is taken from the workspace setting before either path, so both paths
    // generate with it.
    tableImpl.setOnlineEnabled(m_wist.getOnlineReorgEnabled());

    // Repairing rows takes precedence over any alter. With no right diffs, nothing is generated.
    if (getRepairRows())
    {
      doRepairRowsRightAlterCP(script, tableImpl);
    }
    else if (getRightDiffs() != null && !getRightDiffs().isEmpty()) // alter table
    {
      // Can we do this sucker on line.
      if (canDoOnlineRedef()) 
      {
    	  if (tableImpl.asmIsPartitioned())
    	  {
    		  if (m_wist.getOnlineReorgEnabled() && m_alterTableMove)
    		  {
    			  // In this case the online reorg setting cannot be honored. The impact is logged,
    			  // and the online redefinition still runs.
    			  if (!isRebuildAllPartitions())
    			  {
    				  // If we use online redef and we're not rebuilding all the partitions in the table, we
    				  // can't honor the online reorg setting.  Tell the user and continue on.
    				  m_wist.logImpact("0010", "0003",
    	                      new VbztComment("3505"), new VbztComment("3506"),
    	                      getVxxObjectType(), getEntryKey());
    			  }
    		  }
    	  }
    	// Call doOnlineRedef() to generate online redefinition script
        doOnlineRedef(script, tableImpl, false);
      }
      else
      {
        // Tell the user that we can't do this sucker online, except for method 2
        // where no message is needed.
        if(m_onlineRedefMethod != 2)
        {
          if (m_wist.getOnlineReorgEnabled() && m_alterTableMove)
          {
            if (!tableImpl.canMoveOnline())
            {
              m_wist.logImpact("0010", "0005",
                  new VbztComment("3503"), new VbztComment("3504"),
                  getVxxObjectType(), getEntryKey());
            }
          }
        }

        // The regular alter runs whether or not the message was logged.
        doRegularRightAlterCp(script, tableImpl);
      }
    }
  }

}
