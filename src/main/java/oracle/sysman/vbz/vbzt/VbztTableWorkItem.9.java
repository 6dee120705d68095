package oracle.sysman.vbz.vbzt;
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
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem
{

  /**
   * Description used when partitions are added to or removed from tablespace tracking.
   */
  private static String m_objDesc =
    VxxTypeConstants.typeIndextoName(13) + " PARTITION";

  /**
   * Cached result of getScratchTablespace. Null means not yet found.
   */
  private String m_scratchTS = null;

  private boolean m_alterDropColumn = false;

  /**
   * Set once genLeftAlterCP has moved the table, or its overflow segment, to the scratch
   * tablespace.
   */
  private boolean m_movedTableToTempTS = false;
  private boolean m_movedTableOverflowSegToTempTS = false;


  /**
   * Set when online redefinition is chosen to use the scratch tablespace.
   */
  private boolean m_onlineUseTempTS = false;

  /**
   * Returns true only on 8.1 or later, for a non-partitioned table that passes noLongColumns().
   * With checkDiffs set, every right-side difference must also be a storage attribute.
   */
  boolean canAlterTableMove(VbosTableImpl tableImpl, boolean checkDiffs)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    if (tableImpl.compareDBVersionTo("8.1") < 0)
      return false;

    if (tableImpl.asmIsPartitioned())
      return false;

    if (!noLongColumns())
      return false;

    // A move is only possible if every right-side difference is one of the
    // storage-related attributes below.
    if (checkDiffs)
    {
      VbzuDiffCollection rightDiffs = getRightDiffs();
      if (rightDiffs != null)
      {
        VbzuDiffEntryEnum vdee = rightDiffs.elements();
        if (vdee != null)
        {
          VbzuDiffEntry entry;
          while ((entry = vdee.nextEntry()) != null)
          {
            VbzuDiffAttribute attr = entry.getAttributeType();
            // Any attribute outside this list rules out the move, so a new storage attribute must
            // be added here to allow it. Null or empty diffs allow the move.
            if (!attr.equals(VbzuDiffAttribute.TABLESPACE)      &&
                !attr.equals(VbzuDiffAttribute.INIEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.NEXTEXTENT)      &&
                !attr.equals(VbzuDiffAttribute.MINEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.MAXEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.PCTINCREASE)     &&
                !attr.equals(VbzuDiffAttribute.FREELISTS)       &&
                !attr.equals(VbzuDiffAttribute.FREELIST_GROUPS) &&
                !attr.equals(VbzuDiffAttribute.PCTFREE)         &&
                !attr.equals(VbzuDiffAttribute.PCTUSED)         &&
                !attr.equals(VbzuDiffAttribute.INITRANS)        &&
                !attr.equals(VbzuDiffAttribute.MAXTRANS)        &&
                !attr.equals(VbzuDiffAttribute.OPTIMAL)         &&
                !attr.equals(VbzuDiffAttribute.ENABLE_IN_ROW)   &&
                !attr.equals(VbzuDiffAttribute.CHUNK)           &&
                !attr.equals(VbzuDiffAttribute.PCTVERSION)      &&
                !attr.equals(VbzuDiffAttribute.FORCE_REBUILD)   &&
                !attr.equals(VbzuDiffAttribute.PCT_THRESHOLD)   &&
                !attr.equals(VbzuDiffAttribute.INCLUDE_COLUMN)  &&
                !attr.equals(VbzuDiffAttribute.OVERFLOW))
              return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Partition moves need only 8.0 or later.
   */
  boolean canAlterTableMovePartition(VbosTableImpl tableImpl)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    if (tableImpl.compareDBVersionTo("8.0") < 0)
      return false;

    return true;
  }

  static boolean hasForceRebuildAttr(VbzuDiffEntryEnum vdee)
  {
    // Return true if the FORCE_REBUILD attribute is among the entries.
    VbzuDiffEntry entry = null;
    Object oldDataObj = null;
    // This consumes the enumeration. vdee must not be null.
    while ((entry = vdee.nextEntry()) != null)
    {
      VbzuDiffAttribute attr = entry.getAttributeType();
      if (attr.equals(VbzuDiffAttribute.FORCE_REBUILD))
        return true;
    }
    return false;
  }

  // Return true if any Create-Time attributes are set on the VbzuDiffEntryEnum
  static boolean hasCreateTimeAttrs(VbzuDiffEntryEnum vdee)
  {
    VbzuDiffEntry entry = null;
    // This consumes the enumeration and stops at the first match, so a given enumeration can be
    // tested only once. vdee must not be null.
    while ((entry = vdee.nextEntry()) != null)
    {
      VbzuDiffAttribute diffAttribute = entry.getAttributeType();
      if (isCreateTimeAttr(diffAttribute))
        return true;
    }
    return false;
  }

  // Return true if the VbzuDiffAttribute is a Create-Time attribute
  static boolean isCreateTimeAttr(VbzuDiffAttribute attr)
  {
    // Every attribute here is also in the move list of canAlterTableMove, so any create-time
    // difference is movable.
    if (attr.equals(VbzuDiffAttribute.TABLESPACE)      ||
        attr.equals(VbzuDiffAttribute.MINEXTENT)       ||
        attr.equals(VbzuDiffAttribute.INIEXTENT)       ||
        attr.equals(VbzuDiffAttribute.INITRANS)        ||
        attr.equals(VbzuDiffAttribute.FREELISTS)       ||
        attr.equals(VbzuDiffAttribute.FREELIST_GROUPS) ||
        attr.equals(VbzuDiffAttribute.ENABLE_IN_ROW)   ||
        attr.equals(VbzuDiffAttribute.CHUNK)           ||
        attr.equals(VbzuDiffAttribute.FORCE_REBUILD))
      return true;

    return false;
  }

  private String getScratchTablespace()
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    /* The scratch tablespace is the configured temporary tablespace or,
       if none is set, the tablespace the table is in.  The result is
       cached.
    */

    if (m_scratchTS == null)
    {
      m_scratchTS = m_wist.getTempTablespace();
      // An empty temporary tablespace name counts as unset. If no table impl exists, the result
      // stays unset and is looked up again on the next call.
      if (m_scratchTS == null || m_scratchTS.equals(""))
      {
        VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
        if (tableImpl != null)
          m_scratchTS = tableImpl.getTablespace();
      }
    }

    return m_scratchTS;
  }

  /**
   * Emits the left-side steps that move storage to the scratch tablespace, or that save
   * dropped-column data to a recovery table, each with its revert.
   */
  protected void genLeftAlterCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (tableImpl == null)
      return;

    tableImpl.setUseConstraintStorage(false);

    // The scratch tablespace is where the table is moved to temporarily
    String scratchTS = getScratchTablespace();

    // Scratch steps are generated only when the always-use-temp option is on and the scratch
    // tablespace is non-empty, or in drop-column mode. So in the else branch scratchTS is never
    // null, and the equals calls on it below cannot throw.
    if ((m_wist.getAlwaysUseTempTablespace() && scratchTS != null &&
         !scratchTS.equals("")) || m_alterDropColumn)
    {
      // Save the data of the dropped columns in a recovery table
      if (m_alterDropColumn)
      {
        // getDropColumns is read between applyDiffs and revert, so it reflects the right-side
        // differences while the impl is used from its reverted state afterwards.
        String recoTabName = getRecoveryName(getObjectName());
        applyDiffs(getRightDiffs());
        VbosTabColumn[] adcCols = tableImpl.getDropColumns();
        tableImpl.revert();
        // The create step's revert drops the recovery table, rows included. That is why the insert
        // step below can revert with a no-op.
        script.putStep(null,
                       getDropColRecoTableDef(recoTabName, adcCols, scratchTS),
                       "DROP TABLE \"" + tableImpl.getSchemaName() +
                       "\".\"" + recoTabName + "\"");
        // Logging is switched off around the insert and back on afterwards, only on 8.0 or later.
        // The insert carries the commit flag.
        int logging = tableImpl.compareDBVersionTo("8.0") >= 0 ? 1 : 0;
        script.startStep();
        if (logging == 1)
          script.bodyProceed(VbztScript.SQL,
                             getSetLoggingText(recoTabName, false),
                             0, null);
        script.bodyProceed(VbztScript.SQL,
                           getDropColInsertText(recoTabName, adcCols),
                           VbztScript.COMMIT_STEP_FLAG, null);
        if (logging == 1)
          script.bodyProceed(VbztScript.SQL,
                             getSetLoggingText(recoTabName, true),
                             0, null);
        script.bodyRevert(VbztScript.NO_OP, null, 0, null);
        script.finishStep();
      }
      else
      {
        /*
          Move the table (or its partitions and overflow segments) to the
          scratch tablespace, with the move back as the revert step, or use
          online redefinition where that is possible.
        */
        try
        {
          if (!tableImpl.asmIsPartitioned())
          {
            String alterTabText = null;
            String alterTabRev  = null;

            // We only need to move a table if we have create-time attrs

            boolean moveTable =
              (getRightDiffs() != null) &&
              hasCreateTimeAttrs(getRightDiffs().getScalarAttributeEnum());
            if (moveTable)
              moveTable = !scratchTS.equals(tableImpl.getTablespace());
            if (moveTable)
              moveTable =
                (getRightDiffs().getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE)
                 == null);

            if (moveTable)
            {
              // Prefer online redefinition when it is available
              if (canDoOnlineRedef())
              {
                m_onlineUseTempTS = true;
                doOnlineRedef(script, tableImpl, true);
              }
              else
              {
                if (isFP())
                {
                  // The tablespace accounting must read tableImpl.getTablespace() before the
                  // original side is switched to scratchTS below.
                  m_wist.addObjectToTablespace(tableImpl, scratchTS, getTypeName(),
                                               "genLeftAlterCP");

                  m_wist.removeObjectFromTablespace(tableImpl,
                                                    tableImpl.getTablespace(),
                                                    getTypeName(),
                                                    "genLeftAlterCP");
                }

                // If the temp TS is locally managed and the table TS is
                // dictionary managed, force the extents on the way back.
                boolean forceExtent =
                  m_wist.isTempTablespaceLocallyMgd() &&
                  !m_wist.isTablespaceLocallyMgd(tableImpl.getTablespace());

                alterTabText =
                  getAlterTableMoveText(getSchemaName(), getObjectName(),
                                        scratchTS);
                alterTabRev  =
                  getAlterTableMoveText(getSchemaName(), getObjectName(),
                                        tableImpl.getTablespace(),
                                        forceExtent);
              }
                // This switch pair runs for both the online-redefinition and the move branch.
                // setTablespace lands on the original-side values, so later steps treat the table
                // as already sitting in the scratch tablespace.
                tableImpl.switchOriginalAndCurrent();
                tableImpl.setTablespace(scratchTS);
                tableImpl.switchOriginalAndCurrent();
              m_movedTableToTempTS = true;
            }

            // Maybe we're not moving.  For IOT, we still may have to move the overflow.
            if (tableImpl.isIOT() && tableImpl.hasOverflowSeg())
            {
              // For a non-partitioned table, the overflow storage subobject is keyed by an empty
              // id.
              boolean moveOverflow =
                getRightDiffs() != null &&
                hasCreateTimeAttrs(getRightDiffs().
                                     getScalarSubObjectAttributeEnum
                                     (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                                      new VbzuDiffSubobjectId("")));

              if (moveOverflow)
                moveOverflow = !scratchTS.equals(tableImpl.getOverflowTablespace());
              if (moveOverflow)
                moveOverflow =
                  getRightDiffs().getScalarSubObjectEntry
                    (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                     new VbzuDiffSubobjectId(""),
                     VbzuDiffAttribute.TABLESPACE) == null;

              if (moveOverflow)
              {
                // With no table move, the overflow gets its own MOVE OVERFLOW statement. Otherwise
                // its clause is appended, so a single step and a single revert cover both
                // segments.
                if (alterTabText == null)
                {
                  alterTabText =
                    getAlterTableMoveOverflowText(getSchemaName(), getObjectName(),
                                                  scratchTS);
                  alterTabRev  =
                    getAlterTableMoveOverflowText(getSchemaName(), getObjectName(),
                                                  tableImpl.getOverflowTablespace());
                }
                else
                {
                  alterTabText += getOverflowClause(scratchTS);
                  alterTabRev  += getOverflowClause(tableImpl.getOverflowTablespace());
                }

                if (isFP())
                {
                  m_wist.addObjectToTablespace(tableImpl, scratchTS, getTypeName(),
                                               "genLeftAlterCP", 1);

                  m_wist.removeObjectFromTablespace(tableImpl,
                                                    tableImpl.getOverflowTablespace(),
                                                    getTypeName(),
                                                    "genLeftAlterCP", 1);
                }

                tableImpl.switchOriginalAndCurrent();
                tableImpl.setOverflowTablespace(scratchTS);
                tableImpl.switchOriginalAndCurrent();
                m_movedTableOverflowSegToTempTS = true;
              }
            }

            // The step is emitted only if the table, its overflow, or both are moved. Online
            // redefinition alone leaves alterTabText null.
            if (alterTabText != null)
              script.putStep(null, alterTabText, alterTabRev);
          }
          else
          {
            int numParts = tableImpl.asmNumPartitions();
            boolean isIOT = (tableImpl.isIOT() && tableImpl.hasOverflowSeg());

            boolean requiresOnlineRedef = false;

            boolean canOnlineRedef = canDoOnlineRedef();
            
            for (int i = 0; i < numParts; i++)
            {
              boolean movePart;
              boolean moveOverflowPart;
              
              String partName = tableImpl.asmGetPartitionsName(i);
              VbzuDiffSubobjectId partId = new VbzuDiffSubobjectId(partName);
              movePart = moveOverflowPart = false;

              // Determine whether the partitions should be moved
              
              VbzuDiffCollection rightDiffs = getRightDiffs();
              if (rightDiffs != null)
              {
                movePart =
                  hasCreateTimeAttrs
                    (rightDiffs.
                       getScalarSubObjectAttributeEnum(VbzuDiffSubobject.PARTITION,
                                                partId));
                moveOverflowPart =
                  hasCreateTimeAttrs
                    (rightDiffs.getScalarSubObjectAttributeEnum
                       (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                        partId));
              }

              // Cache the TSes on the partitions; we need them often
              
              String       partTS     = null;
              String       ovrflwPTS  = null;
            
              if (movePart)
              {
                partTS = tableImpl.asmGetPartitionsTablespace(i);
                movePart = !scratchTS.equals(partTS);
              }
              
              if (movePart)
              {
                movePart =
                  rightDiffs.getScalarSubObjectEntry
                    (VbzuDiffSubobject.PARTITION,
                     partId,
                     VbzuDiffAttribute.TABLESPACE,
                     2) == null;
              }
              
              if (moveOverflowPart)
              {
                // Overflow partitions are considered only for an IOT with an overflow segment.
                // Otherwise ovrflwPTS stays null and nothing is moved.
                ovrflwPTS  = (isIOT ?
                                tableImpl.asmGetOverflowPartitionsTablespace(i) :
                                null);
                moveOverflowPart = isIOT && !scratchTS.equals(ovrflwPTS);
              }
              
              if (moveOverflowPart)
              {
                moveOverflowPart =
                  rightDiffs.
                    getScalarSubObjectEntry
                      (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                       partId,
                       VbzuDiffAttribute.TABLESPACE,
                       2) == null;
              }
              
              
              // If we have something to move, let's move it
              if (movePart || moveOverflowPart)
              {
                boolean forceExtent = false;
                // The partition impl is looked up at most once and shared by the partition and
                // overflow accounting below.
                VbosOneTablePartitionImpl partImpl = null;

                if (movePart)
                {
                  // requiresOnlineRedef only becomes true when canOnlineRedef is true, so this
                  // test reduces to !canOnlineRedef. With online redefinition, no partition gets
                  // its own data move; one redefinition runs after the loop instead.
                  if (!canOnlineRedef && !requiresOnlineRedef)
                  {
                    if (isFP())
                    {
                      partImpl = getPartitionImpl(partName, null);
                      if (partImpl != null)
                      {
                        m_wist.addObjectToTablespace(partImpl,
                                                     scratchTS,
                                                     m_objDesc,
                                                     "genLeftAlterCP");

                        m_wist.removeObjectFromTablespace(partImpl,
                                                          partTS,
                                                          m_objDesc,
                                                          "genLeftAlterCP");
                      }

                      // Log an impact if the block sizes of the two
                      // tablespaces differ.
                      if (!m_wist.tablespaceBlockSizesSame(partTS, scratchTS))
                      {
                        m_wist.
                          logImpact("0010", "0002",
                                    new VbztComment("2259", partName, scratchTS),
                                    new VbztComment("1021"),
                                    getVxxObjectType(),
                                    getEntryKey());
                      }
                    }

                    // If the temp TS is locally managed and the partition TS
                    // is dictionary managed, force the extents on the way back.
                    forceExtent =
                      (m_wist.isTempTablespaceLocallyMgd() &&
                       !m_wist.isTablespaceLocallyMgd(partTS));
                  }
                  else
                  {
                    // Clearing movePart and partTS makes the step below carry no partition clause
                    // in either direction, leaving only the overflow clause if moveOverflowPart is
                    // set.
                    requiresOnlineRedef = true;
                    movePart = false;
                    partTS = null;
                  }
                }
                else
                  partTS = null;

                if (moveOverflowPart)
                {
                  if (isFP())
                  {
                    if (partImpl == null)
                      partImpl = getPartitionImpl(partName, null);
                    if (partImpl != null)
                    {
                      m_wist.addObjectToTablespace(partImpl,
                                                   scratchTS,
                                                   m_objDesc,
                                                   "genLeftAlterCP", 1);

                      m_wist.removeObjectFromTablespace(partImpl,
                                                        ovrflwPTS,
                                                        m_objDesc,
                                                        "genLeftAlterCP", 1);
                    }

                    // Log an impact if the block sizes of the two
                    // tablespaces differ.
                    if (!m_wist.tablespaceBlockSizesSame(ovrflwPTS,
                                                         scratchTS))
                    {
                      m_wist.
                        logImpact("0010", "0002",
                                  new VbztComment("2262", partName, scratchTS),
                                  new VbztComment("1021"),
                                  getVxxObjectType(),
                                  getEntryKey());
                    }
                  }
                }
                else
                  ovrflwPTS = null;


                // The forward text names scratchTS only for the parts that move. The revert text
                // names their original tablespaces, or null for parts that stay, and carries
                // forceExtent and the partition index.
                script.putStep(null,
                               getAlterTableMovePartitionsText(getSchemaName(),
                                                               getObjectName(),
                                                               partName,
                                                               (movePart ?
                                                                  scratchTS :
                                                                  null),
                                                               isIOT,
                                                               (moveOverflowPart ?
                                                                  scratchTS :
                                                                  null),
                                                               false, 0),
                               getAlterTableMovePartitionsText(getSchemaName(),
                                                               getObjectName(),
                                                               partName,
                                                               partTS,
                                                               isIOT,
                                                               ovrflwPTS,
                                                               forceExtent,
                                                               i));
                // Only the original side of partition i is changed. The force-extent flag uses the
                // same condition as forceExtent above.
                tableImpl.switchOriginalAndCurrent();
                if (movePart)
                {
                  tableImpl.asmSetPartitionsTablespace(i, scratchTS);
                  if (m_wist.isTempTablespaceLocallyMgd() &&
                      !m_wist.isTablespaceLocallyMgd(partTS))
                    tableImpl.asmSetPartitionForceExtent(i, true, false);
                }
                if (moveOverflowPart)
                  tableImpl.asmSetOverflowPartitionsTablespace(i, scratchTS);
                tableImpl.switchOriginalAndCurrent();
              }
            }

            // A single online redefinition covers every partition whose data move was skipped in
            // the loop.
            if (requiresOnlineRedef)
            {
              m_onlineUseTempTS = true;
              doOnlineRedef(script, tableImpl, true);  
            }
          }
        }
        catch(VboInitFailureException e)
        {
          m_wist.logImpact("0009", "0002",
                           new VbztComment("0008", e.toString()),
                           new VbztComment("1008"),
                           getVxxObjectType(),
                           getEntryKey());
          VxxtTRACE.stackTrace(e);
        }
      } // end if (!m_alterDropColumn)
    }  // end if we will want to use a scratch tablespace
  }

  /**
   * Left-side drop only drops all constraints.
   */
  public void genLeftDropCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    dropAllConstraints(script);
  }
}
