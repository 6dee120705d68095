package oracle.sysman.vbz.vbzt;

import java.util.Vector;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  /**
   * The object type description used for partition tablespace mappings.
   */
  private static String          m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";
  /**
   * These flags are set elsewhere on this item. Here they decide the drop-column revert step, the
   * extent-clause forcing, the constraint statement order and the overflow mapping.
   */
  private boolean m_alterDropColumn = false;
  private boolean m_dropColOnRevert = false;
  private boolean m_movedTableToTempTS = false;
  private boolean m_movedTableOverflowSegToTempTS = false;
  private boolean m_alterDropCreate = false;

  /**
   * Generates repair steps for each right-side diff, using the temporary
   * tablespace if one is set, otherwise the partition's or table's own
   * tablespace.
   */
  private void doRepairRowsRightAlterCP(VbztScript                      script,
                                        VbosTableImpl                   impl)
          throws VboInsufficientInitException, VdbLostConnectionException,
          VdbSQLException
  {
    VbzuDiffEntry             entry;
    String                    tmpTS;
    VbzuDiffCollection        rightDiffs = getRightDiffs();
    VbzuDiffEntryEnum         entryEnum;

    if (rightDiffs != null)
      if ((entryEnum = rightDiffs.elements()) != null)
        while ((entry = entryEnum.nextEntry()) != null)
        {
          // When a temp tablespace is set it is used for every entry. Otherwise a partition entry
          // uses that partition's own tablespace and any other entry uses the table's tablespace.
          if (    ((tmpTS = m_wist.getTempTablespace()) == null)||
                  tmpTS.equals(""))
            if (entry.getSubObjectType().equals(VbzuDiffSubobject.PARTITION))
            {
              String  partName = entry.getSubObjectId().getName();
              setRepairRowsPartitionName(partName);
              // There is no break, so the last partition whose name matches and that has a
              // partition impl decides tmpTS. If none matches, tmpTS keeps the empty or null temp
              // value.
              for (int pindex = 0, max = impl.asmNumPartitions() ; pindex < max ; pindex++)
              {
                String    name = impl.asmGetPartitionsName(pindex);
                if (    (getPartitionImpl(name, null) != null) &&
                        name.equals(partName))
                  tmpTS = impl.asmGetPartitionsTablespace(pindex);
              }
            }
            else

                tmpTS = impl.getTablespace();
          else
            if (entry.getSubObjectType().equals(VbzuDiffSubobject.PARTITION))
              setRepairRowsPartitionName(entry.getSubObjectId().getName());
          repairRows(impl,script,tmpTS);
        }
  }

  /**
   * Generates the proceed and revert steps for the right-side ALTER of this
   * table, updates the tablespace object mappings and, if the table was
   * renamed, restores its name and adds the rename step.
   */
  private void doRegularRightAlterCp(VbztScript                     script,
                                     VbosTableImpl impl)
          throws VboInsufficientInitException, VdbLostConnectionException,
          VdbSQLException
  {
    String    origName = impl.getObjectName();
    boolean   renamed;
    // The impl takes this item's name for the whole time its SQL is generated. The original name
    // is put back in the rename block at the end, which also adds the rename step.
    if (renamed = !getObjectName().equals(origName))
      impl.setObjectName(getObjectName());

    // When renamed, one right diff is left out of the count. Only diffs beyond that one lead to
    // ALTER steps here; the rename step is added after this block.
    if (getRightDiffs().getSize() > (renamed ? 1 : 0))
    {
      VbzuDiffEntry        diff = null;

      // Extent clauses are forced only while the forward SQL is built: the table was moved to a
      // locally managed temp tablespace and its own tablespace is dictionary managed. They are
      // turned off again at 115, before any revert SQL is built.
      if(     m_wist.isTempTablespaceLocallyMgd() &&
              m_movedTableToTempTS &&
              !m_wist.isTablespaceLocallyMgd(impl.getTablespace()))
        impl.asmSetForceExtentClauses(true);


      Vector sqlTextVector;
      String pLsqlStepCommand = null;
      // The constraint-dropping statement goes first in the forward vector. The revert vector at
      // 196 puts its reverse last, so the two orders mirror each other.
      if (m_alterDropCreate)
      {
        pLsqlStepCommand =
                getSQLText(VbosTableImpl.ONLY_DROP_CONSTRAINTS);
        // Now get sqlexts vector w/o DROP stmts
        sqlTextVector = getSqlVector(VbosTableImpl.NOT_DROP_CONSTRAINTS);
        if ((pLsqlStepCommand != null) && (!pLsqlStepCommand.equals("")))
          sqlTextVector .insertElementAt(pLsqlStepCommand, 0);
      }
      else
        sqlTextVector = getSqlVector(VbosTableImpl.ENTIRE_STATEMENT);

      if(m_movedTableToTempTS == true)
        impl.asmSetForceExtentClauses(false);
      else
      if (impl.asmIsPartitioned())
        impl.asmClearAllPartitionsForceExtent();

    // Swap old and new values of the column datatype diffs and reapply them.
      if (amModifyingColumnDatatypes())
      {
        VbzuDiffValue         revDatatype;
        VbzuDiffEntry         colDiff;
        VbzuDiffEntryEnum     colsChanged;
        if (  (    (colsChanged = VbzuDiffCollection.getSubObjectIdEnumeration(
                                getRightDiffs(),
                                VbzuDiffSubobject.COLUMN))
                      != null) )
        {
          while ((colDiff = colsChanged.nextEntry()) != null)
          {
            if (    ((colDiff = VbzuDiffCollection.getScalarSubObjectEntry(
                                     getRightDiffs(),
                                     VbzuDiffSubobject.COLUMN,
                                     colDiff.getSubObjectId(),
                                     VbzuDiffAttribute.COLUMN_DATATYPE)) != null) &&
                    ((revDatatype = colDiff.getOldValue()) != null))
            {
              VbzuDiffValue fwdDatatype = colDiff.getNewValue();
              colDiff.setNewValue(revDatatype);
              colDiff.setOldValue(fwdDatatype);
              try
              {
                impl.applyDiff(colDiff);
              }
              catch (VboDiffNotAppliedException e)
              {}
            }
          }
        }
      }

      pLsqlStepCommand = null;

      // The revert update text is built from getDropColumns() before initDropColumn() is called.
      // Keep this order.
      if (m_alterDropColumn)
      {
        VbosTabColumn[]   dropColumns = impl.getDropColumns();
        pLsqlStepCommand = getDropColRevertUpdateText(
                getRecoveryName(
                        getObjectName()),
                impl.getSchemaName(),
                impl.getObjectName(),
                dropColumns);
        impl.initDropColumn();
      }

      if (!impl.asmIsPartitioned())
      {
        if (  !m_movedTableToTempTS &&
                m_wist.isTablespaceLocallyMgd(impl.getTablespace()) &&
                !m_wist.isTablespaceLocallyMgd(impl.getOriginalTablespace())  )
        {
          // The switch calls come in pairs so the force flag lands on the original side. The
          // revert recreates the table in its dictionary-managed original tablespace from the
          // locally managed current one.
          impl.switchOriginalAndCurrent();
          impl.asmSetForceExtentClauses(true);
          impl.switchOriginalAndCurrent();
        }
      }
      else
      {
        // This is the same rule applied to each partition: force extents only when the current
        // tablespace is locally managed and the original one is not.
        for (int partNo = 0, maxVal = impl.asmNumPartitions(); partNo < maxVal; ++partNo)
        {
          String                    oldTS = impl.asmGetPartitionsOriginalTablespace(partNo);
          String                    curTS = impl.asmGetPartitionsTablespace        (partNo);
          if (m_wist.isTablespaceLocallyMgd(curTS) && !m_wist.isTablespaceLocallyMgd(oldTS))
            impl.asmSetPartitionForceExtent(partNo, true, true);
        }
      }

      // Right-side comments go only on the first generated step; commands is set to null after the
      // first putStep.
      Vector commands = getRightComments();

      String revertPLsqlStepCommand;
      Vector revertSqlTextVector;

      if (m_alterDropCreate)
      {
        revertSqlTextVector = reverseAlterVector(VbosTableImpl.NOT_DROP_CONSTRAINTS);
        revertPLsqlStepCommand = reverseAlter(VbosTableImpl.ONLY_DROP_CONSTRAINTS);
        if ((revertPLsqlStepCommand != null) && (!revertPLsqlStepCommand.equals("")))
          revertSqlTextVector.addElement(revertPLsqlStepCommand);
      }
      else
        revertSqlTextVector = reverseAlterVector(VbosTableImpl.ENTIRE_STATEMENT);

      int              i,
              i1,
              stepNo = script.getStepNo();
      // dbca stays true only when no putStep in the loop moved the step number. The revert
      // comments at 302 to 319 need at least one real step.
      boolean           dbca = true;
      if (m_alterDropColumn)
      {
        // This is a no-op proceed with a committed SQL revert step that restores dropped column
        // data. stepNo is moved forward by hand to match.
        script.putStep(
                        null, VbztScript.NO_OP, null,
                        VbztScript.SQL,
                        pLsqlStepCommand,
                        VbztScript.COMMIT_STEP_FLAG,
                        null);
        ++stepNo;
      }

      // Forward and revert statements are paired by index. A forward statement with no revert at
      // that index gets a null revert.
      for (i = 0, i1 = sqlTextVector.size(); i < i1; i++)
      {
        String    revertCmd = null;
        if(i < revertSqlTextVector.size())
         revertCmd = getSqlText(revertSqlTextVector,i);

        int               lastStep = stepNo;
        stepNo = script.putStep(commands,
                getSqlText(sqlTextVector, i),
                revertCmd);
        commands = null;
        if (stepNo != lastStep)
           dbca =false;
      }

      // Extra revert statements get their own steps plus handlers that
      // reorder revert and proceed calls.
      if (sqlTextVector.size() < revertSqlTextVector.size())
      {
        int               firstCreateStepNumber = script.getStepNo();
        int               lastCreateStepNumber = firstCreateStepNumber +
                (revertSqlTextVector.size() - sqlTextVector.size());
        int               hNum;
        // Both branches produce the same handlers. The first uses the TCL form "name_N" with
        // "$cur", the second the PL/SQL form "name(N)" with ";". Change both together.
        if (script == null || !script.getPLSQL())
        {
          // Handler keyed on the first extra step: it reverts from lastCreateStepNumber.
          hNum = script.addHandlerEntry("is_revert_was_proceed_" + firstCreateStepNumber);
          script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + lastCreateStepNumber + " $cur", 0, null);

          // Handler keyed on the first extra step: it reverts that step, then proceeds from it
          // again.
          hNum = script.addHandlerEntry("is_proceed_was_revert_" + firstCreateStepNumber);
          script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + firstCreateStepNumber + " $cur", 0, null);
          script.putHandlerStep(hNum, 2, null, VbztScript.TCL, "    proceed_" + firstCreateStepNumber + " $cur", 0, null);

          for (int edx = sqlTextVector.size(), mdx = revertSqlTextVector.size(); edx < mdx; ++edx)
          {
            stepNo = script.putStep(null, VbztScript.NO_OP, null,
                    VbztScript.SQL, getSqlText(revertSqlTextVector, edx));
            int               lastStepNumber = script.getStepNo();
            // Each extra step N gets a handler that reverts N down to firstCreateStepNumber,
            // highest first, then proceeds from firstCreateStepNumber. With first 10 and N 12, it
            // runs revert_12, revert_11, revert_10, proceed_10.
            hNum = script.addHandlerEntry("is_proceed_was_revert_" + lastStepNumber);
            int               stepInHandler = 1;
            for (int sdx = lastStepNumber; sdx >= firstCreateStepNumber; --sdx)
            {
              script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                  "    revert_" + sdx + " $cur", 0, null);
              stepInHandler++;
            }
            script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                "    proceed_" + firstCreateStepNumber + " $cur", 0, null);
          }
        }

        else
            {
                hNum = script.addHandlerEntry("is_revert_was_proceed(" + firstCreateStepNumber + ")");
                script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + lastCreateStepNumber + ";", 0, null);

                hNum = script.addHandlerEntry("is_proceed_was_revert(" + firstCreateStepNumber + ")");
                script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + firstCreateStepNumber + ";", 0, null);
                script.putHandlerStep(hNum, 2, null, VbztScript.TCL, "    proceed_" + firstCreateStepNumber + ";", 0, null);

                for (int edx = sqlTextVector.size(), mdx = revertSqlTextVector.size(); edx < mdx; ++edx)
                {
                    stepNo = script.putStep(null, VbztScript.NO_OP, null,
                            VbztScript.SQL, getSqlText(revertSqlTextVector, edx));

                    int               lastStepNumber = script.getStepNo();
                    hNum = script.addHandlerEntry("is_proceed_was_revert(" + lastStepNumber + ")");
                    int               stepInHandler = 1;
                    for (int sdx = lastStepNumber; sdx >= firstCreateStepNumber; --sdx)
                    {
                        script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                                "    revert_" + sdx + ";", 0, null);
                        stepInHandler++;
                    }
                    script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                            "    proceed_" + firstCreateStepNumber + ";", 0, null);
                }
            }
      }


    // Add revert comments when at least one step was generated
      if (    amAddingColumns() &&
                (m_dropColOnRevert == false) && (dbca == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3021"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }
      if (   amModifyingColumnDatatypes() && (dbca == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3023"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }
      if ( amAddingOverflowDataSeg() && (dbca == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3029"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }

      // Tablespace bookkeeping runs only when isFP() or the database version is 9.0 or later. For
      // a non-partitioned table it does nothing unless isFP().
      if (isFP() || (impl.compareDBVersionTo("9.0") >= 0))
      {
        try
        {
          VbzuDiffEntryEnum  entryEnum;

          if (!impl.asmIsPartitioned())
          {
            if (isFP())
            {
              String  tsNameOld = null, tsNameNew = null;

              // A TABLESPACE diff gives the old and new names directly. Otherwise create-time
              // attributes mean the old name is read from the original side between two switch
              // calls.
              if ((diff = getRightDiffs().getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE)) != null)
              {
                tsNameOld = ((VbzuStringDiffValue)diff.getOldValue()).stringValue();
                tsNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
              }
              else if (   ((entryEnum = getRightDiffs().getScalarAttributeEnum()) != null) &&
                    hasCreateTimeAttrs(entryEnum)                                  )
              {
                impl.switchOriginalAndCurrent();
                tsNameOld = impl.getTablespace();
                impl.switchOriginalAndCurrent();
                tsNameNew = impl.getTablespace();
              }

              if ((tsNameOld != null) && (tsNameNew != null))
                {
                // The new tablespace mapping is added before the old one is removed.
                m_wist.addObjectToTablespace(impl, tsNameNew, getTypeName(), "genRightAlterCP");
                m_wist.removeObjectFromTablespace(impl, tsNameOld, getTypeName(), "genRightAlterCP");
                }

                if (impl.isIOT())
                    if (impl.hasOverflowSeg())
                    {
                        String    ovflTSNameOld = null, ovflTSNameNew = null;

                        // The overflow segment follows the same pattern, keyed on
                        // IOT_OVERFLOW_STORAGE. The trailing 1 passed to the mapping calls is used
                        // only for overflow mappings.
                        if ((diff = (getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, VbzuDiffSubobjectId.EMPTY_ID, VbzuDiffAttribute.TABLESPACE))) != null)
                        {
                            ovflTSNameOld = ((VbzuStringDiffValue)diff.getOldValue()).stringValue();
                            ovflTSNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                        }
                        else if (m_movedTableOverflowSegToTempTS)
                        {
                            impl.switchOriginalAndCurrent();
                            ovflTSNameOld = impl.getOverflowTablespace();
                            impl.switchOriginalAndCurrent();
                            ovflTSNameNew = impl.getOverflowTablespace();
                        }

                        if ((ovflTSNameOld != null) && (ovflTSNameNew != null))
                        {
                            m_wist.addObjectToTablespace(impl, ovflTSNameNew, getTypeName(), "genRightAlterCP", 1);
                            m_wist.removeObjectFromTablespace(impl, ovflTSNameOld, getTypeName(), "genRightAlterCP", 1);
                        }
                    }
            }
          }
          else
            {
                // The partition count is read again on each pass. Each partition's mapping uses
                // its own partition impl and m_objDesc, not the table.
                for (int partNo = 0; partNo < impl.asmNumPartitions(); ++partNo)
                {
                    String                          tsNameOld = null, tsNameNew = null;
                    String                          partName = impl.asmGetPartitionsName(partNo);
                    VbosOneTablePartitionImpl       oneImpl = null;
                    VbzuDiffSubobjectId             subObjId = new VbzuDiffSubobjectId(partName);

                    if (    (diff = getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.PARTITION,
                                                subObjId,
                                                VbzuDiffAttribute.TABLESPACE,
                                                2)) != null)
                    {
                        VbzuStringDiffValue v = (VbzuStringDiffValue)diff.getOldValue();
                        // A partition tablespace diff with no old value sets no names, so no
                        // mapping change and no block-size check follow.
                        if (v != null)
                        {
                            tsNameOld = v.stringValue();
                            tsNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                            // Differing block sizes are logged as an impact only; the mapping
                            // still moves.
                            if (!m_wist.tablespaceBlockSizesSame(
                                    tsNameOld, tsNameNew))
                                m_wist.logImpact("0010", "0002",  // tablespace block sizes differ
                                        new VbztComment("2258", partName, tsNameNew),
                                        new VbztComment("1021"),
                                        getVxxObjectType(), getEntryKey());
                        }
                    }
                    else if (isFP())
                    {
                        if (    ((entryEnum = getRightDiffs().getSubObjectEnumeration(VbzuDiffSubobject.PARTITION,subObjId))
                                    != null) &&
                                hasCreateTimeAttrs(entryEnum)     )
                        {
                            impl.switchOriginalAndCurrent();
                            tsNameOld = impl.asmGetPartitionsTablespace(partNo);
                            impl.switchOriginalAndCurrent();
                            tsNameNew = impl.asmGetPartitionsTablespace(partNo);
                        }
                    }

                    // Partition mappings change only under isFP(), even when the names came from a
                    // diff under the version condition.
                    if (    isFP() &&
                            (tsNameOld != null) && (tsNameNew != null))
                    {
                        oneImpl = getPartitionImpl(partName, null);
                        if (oneImpl != null)
                        {
                            m_wist.addObjectToTablespace(oneImpl, tsNameNew, m_objDesc, "genRightAlterCP");
                            m_wist.removeObjectFromTablespace(oneImpl, tsNameOld, m_objDesc, "genRightAlterCP");
                        }
                    }

                    if (impl.isIOT())
                    {
                        if (impl.hasOverflowSeg())
                        {
                            String  ovflTSNameOld = null, ovflTSNameNew = null;
                            if (   (diff = (getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                                                subObjId,
                                                VbzuDiffAttribute.TABLESPACE,
                                                2))) != null)
                            {
                                VbzuStringDiffValue v = (VbzuStringDiffValue)diff.getOldValue();
                                if (v != null)
                                {
                                    ovflTSNameOld = v.stringValue();
                                    ovflTSNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                                    if (!m_wist.tablespaceBlockSizesSame(
                                            ovflTSNameOld, ovflTSNameNew))
                                        m_wist.logImpact("0010", "0002",  // tablespace block sizes differ
                                                new VbztComment("2263" , partName, ovflTSNameNew),
                                                new VbztComment("1021"),
                                                getVxxObjectType(), getEntryKey());
                                }
                            }
                            else if (isFP())
                            {
                                if (    ((entryEnum = getRightDiffs().getSubObjectEnumeration(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,subObjId))
                                        != null) &&
                                        hasCreateTimeAttrs(entryEnum)                       )
                                {
                                    impl.switchOriginalAndCurrent();
                                    ovflTSNameOld = impl.asmGetOverflowPartitionsTablespace(partNo);
                                    impl.switchOriginalAndCurrent();
                                    ovflTSNameNew = impl.asmGetOverflowPartitionsTablespace(partNo);
                                }
                            }

                            if (    isFP() &&
                                    (ovflTSNameOld != null) && (ovflTSNameNew != null))
                            {
                                // The partition impl found for the data segment is reused for the
                                // overflow segment.
                                if (oneImpl == null)
                                    oneImpl = getPartitionImpl(partName, null);

                                if (oneImpl != null)
                                {
                                    m_wist.addObjectToTablespace(oneImpl, ovflTSNameNew, m_objDesc, "genRightAlterCP", 1);
                                    m_wist.removeObjectFromTablespace(oneImpl, ovflTSNameOld, m_objDesc, "genRightAlterCP", 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (VboInitFailureException ife)
        {
          // An init failure is logged and traced rather than thrown. The steps already added stay,
          // and the rename below still runs.
          m_wist.logImpact("0009",
                  "0002",
                  new VbztComment("0008", ife.toString()),
                  new VbztComment("1008"),
                  getVxxObjectType(), getEntryKey());
          VxxtTRACE.stackTrace(ife);
        }
      }
    } // there are diffs

    if (renamed)
    {
    // restore original table name
      impl.setObjectName(origName);
    // must issue rename statement
      int stepNo = script.getStepNo();
      stepNo++;
      script.putCommentProceed(stepNo,new VbztComment("3011"));//Rename the table
      // Proceed renames from this item's name to the original name; revert renames back.
      script.putStep(
              null,
              getRenameText(getObjectName(), origName),
              getRenameText(origName, getObjectName()), getSchemaName());
    }
  } // doRegularRightAlterCp

}
