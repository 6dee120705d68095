package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * This class generates the script steps for a table. The fields below record how the left version
 * was handled.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
/////////////////////////////////////////////////////////////////////
//LEFT-VERSION STATE
/////////////////////////////////////////////////////////////////////

private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";

/**
  Whether the left version was an IOT.
 */
private boolean m_wasIOT = false;
/**
  Whether the table was dropped and recreated during UL.
 */
private boolean m_dropCreatedInUL = false;
/**
  Whether a tablespace change made the table be dropped and recreated
  in the cleanup phase instead of during UL.
 */
private boolean m_usedDropCreateCP = false;
/**
  Whether UL had to use a temporary tablespace.
 */
private boolean m_onlineUseTempTS = false;

/*****************************************************************************/

/* alter to undo left-version changes */
public void genLeftDropUL(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  VbosTableImpl vo = (VbosTableImpl)getVboDBObjectImpl();
  if (vo == null)
    return;

  /* defer constraint storage until this work item needs it */
  vo.setUseConstraintStorage(false);
  String recoveryTS = getScratchTablespace();

  try
  {
    // Only a table that is not already drop-created for a tablespace reason is checked here. A
    // differing new tablespace moves the whole work to the cleanup phase and returns before
    // m_dropCreatedInUL is set, so only one of the two flags is set by a call.
    if (!tableDropCreatedTS())
    {
    /* If the tablespace changed, the table must be dropped and created. */
    VbzuDiffCollection rightDiffs = getRightDiffs();
    if (rightDiffs != null)
    {
      VbzuDiffEntry store = rightDiffs.getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE);
      if (store != null)
      {
        String tblSpace = null;
        if (store.getOldValue() != null)
          tblSpace = ((VbzuStringDiffValue)store.getOldValue()).stringValue();

        String tblNewSpace = ((VbzuStringDiffValue)store.getNewValue()).stringValue();
        // An old value of null leaves tblSpace null, so any new tablespace counts as a change. The
        // new value must be non-null or this line throws.
        if (!tblNewSpace.equals(tblSpace))
        {
          /* do not execute the DDL here; the cleanup phase drops and
           * re-creates the table instead
           */
          m_usedDropCreateCP = true;
          genLeftDropCP(script);
          return;
        }
      }
    }
    }

    m_dropCreatedInUL = true;
    if (isFP())
    {
      int typeOfData = 0;
      // typeOfData is 2 only for an IOT that has an overflow segment; every other table passes 0.
      boolean isIOT = vo.isIOT() && vo.hasOverflowSeg();
      if (isIOT)
        typeOfData = 2;
      // The bookkeeping reads vo.getTablespace() and the partition tablespaces, so it must run
      // before setTablespace(recoveryTS) below overwrites them.
      m_wist.addObjectToTablespace(vo,recoveryTS,getTypeName(),"genLeftDropUL",typeOfData);

      if (!vo.asmIsPartitioned())
      {
        m_wist.removeObjectFromTablespace(vo,vo.getTablespace(),getTypeName(),"genLeftDropUL");
        if (isIOT)
        {
          /* overflow segment */
          m_wist.removeObjectFromTablespace(vo,vo.getOverflowTablespace(),
                                            getTypeName(), "genLeftDropUL",
                                        1);
        }
      }
      else
      {
        /* partitioned */
        int np = vo.asmNumPartitions();
        // Partitions without a work-item object are skipped and keep their tablespace accounting.
        for (int i=0; i < np; i++)
        {
          VbosOneTablePartitionImpl part = getPartitionImpl(vo.asmGetPartitionsName(i),null);
          if (part == null)
            continue;

          String recoveryPartTS = vo.asmGetPartitionsTablespace(i);

          /* remove partition from its tablespace */
          m_wist.removeObjectFromTablespace(part,recoveryPartTS,m_objDesc, "genLeftDropUL");

          if (isIOT)
          {
            /* overflow segment */
            recoveryPartTS = vo.asmGetOverflowPartitionsTablespace(i);
            m_wist.removeObjectFromTablespace(part,recoveryPartTS,
                                              m_objDesc, "genLeftDropUL");
          }
        }
      }
    }
    vo.setClusterUsedOnly(false);

    vo.setTablespace(recoveryTS);
    vo.setIOT(false); /* Clear IOT flag so the table is created in the
                       * recovery tablespace
                       */

    for (int i=0; i < vo.asmNumLOBColumns(); i++)
    {
      vo.asmSetLOBColumnTablespace(i,recoveryTS);
    }

    // The recovery copy of a partitioned table is created unpartitioned;
    // this is undone after the revert below.
    if (vo.asmIsPartitioned())
      vo.asmSetUnpartitioned(true);

    // A result of 0 or more means the database is version 8.0 or later; logging is switched off
    // around the insert only then.
    int vers = vo.compareDBVersionTo("8.0");
    boolean needsLoggingOff = vers >= 0;

    // The recovery name is set before any DDL text is generated so that every statement names the
    // copy. newName is kept in a local because revert() below restores the original name.
    String newName = getRecoveryName(getObjectName());
    vo.setObjectName(newName);
    // Only the first statement gets an undo (the drop). The later ones need none because dropping
    // the table removes them. index is advanced once per extra step so that it follows the last
    // create step.
    Vector createText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
    int index = script.putStep(getRightComments(),
                           getSqlText(createText,0), getDropText(false));

    for (int i=1; i < createText.size(); i++)
    {
      index++;
      script.putStep(null,getSqlText(createText,i), null);
    }

    vo.revert(); /* reverting here so that the table reflects the
                  * left version again */
    if (vo.asmIsPartitioned()) // pairs with the asmSetUnpartitioned(true) above
      vo.asmSetUnpartitioned(false);

    // Without LONG columns, a plain insert is committed in its own step and its revert deletes the
    // copied rows. With LONG columns, the data goes through COPY_DATA.
    if (wasNoLongColumn())
    {
      script.startStep();
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,false),0,null);
      script.bodyProceed(VbztScript.SQL,getInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,true),0,null);

      script.bodyRevert(VbztScript.SQL,getRevertInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      script.finishStep();
    }
    else
    {
      // This is the step about to be started, so comment 3014 attaches to the LONG copy step.
      int indexBeforeLongCopy = index+1;
      script.startStep();

      /* In the LONG copy case, an intermediate commit is only generated
       * when doIntermediateCommit() asks for it.
       */
      boolean doRevertCommit = doIntermediateCommit();
      script.putCommentProceed(indexBeforeLongCopy,
                               new VbztComment("3014"), doRevertCommit);
      // The truncate is added to both the proceed and the revert side, and only when intermediate
      // commits are in use.
      if (doRevertCommit)
        script.bodyProceed(VbztScript.SQL_DEFER,getTruncateTextUL(),0,null);

      script.bodyProceed(VbztScript.COPY_DATA,getLongInsertTextUL(),0,null);
      if (doRevertCommit)
        script.bodyRevert(VbztScript.SQL_DEFER,getTruncateText(),0,null);

      script.bodyRevert(VbztScript.COPY_DATA,getLongRevertInsertTextUL(),0,null);
      script.finishStep();
    }

    // The UK and FK prelude diffs must be applied before the ENTIRE_STATEMENT text is generated,
    // or that text would not reflect them.
    applyDiffs(getUKPreludeDiffs());
    applyDiffs(getFKPreludeDiffs());

    createText = getDefinitionTextVector(VbosTableImpl.ENTIRE_STATEMENT);
    // With N statements, revert-only steps are put for N-1 down to 1, then the step that drops the
    // recovery copy with statement 0 (the CREATE) as its revert. For N = 3 that is steps for 2, 1,
    // then 0.
    index = createText.size() - 1;

    while (index > 0)
      script.putStep(null, null, getSqlText(createText,index--));

    script.putStep(getLeftComments(), getDropText(true),
                   getSqlText(createText,0));
  }
  catch (VboInitFailureException e1)
  {
    // An init failure is logged as an impact and not rethrown. Steps already put on the script
    // stay there.
    m_wist.logImpact("0009","0002",new VbztComment("0008",e1.toString()),
                     new VbztComment("1008"),getVxxObjectType(),getEntryKey());
    VxxtTRACE.stackTrace(e1);
  }
}

/* alter to undo left-version changes */
public void genLeftDropCreateCP(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  /* This is used to handle tablespace changes of right version */
  dropAllConstraints(script);
}

/* alter to undo left-version changes */
public void genLeftDropCreateUL(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  VbosTableImpl vo = (VbosTableImpl)getVboDBObjectImpl();
  if (vo == null)
    return;

  vo.setUseConstraintStorage(false);
  String recoveryTS = getScratchTablespace();

  try
  {
    // This mirrors genLeftDropUL, except that the tablespace check is also skipped when m_wasIOT
    // is set. The deferred path here only drops all constraints.
    if (!tableDropCreatedTS() && !m_wasIOT)
    {
    /* If the tablespace changed, the table must be dropped and created. */
    VbzuDiffCollection rightDiffs = getRightDiffs();
    if (rightDiffs != null)
    {
      VbzuDiffEntry store = rightDiffs.getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE);
      if (store != null)
      {
        String tblSpace = null;
        if (store.getOldValue() != null)
          tblSpace = ((VbzuStringDiffValue)store.getOldValue()).stringValue();

        String tblNewSpace = ((VbzuStringDiffValue)store.getNewValue()).stringValue();
        if (!tblNewSpace.equals(tblSpace))
        {
          /* do not execute the DDL here; the cleanup phase drops and
           * re-creates the table instead
           */
          m_usedDropCreateCP = true;
          genLeftDropCreateCP(script);
          return;
        }
      }
    }
    }

    m_dropCreatedInUL = true;
    if (isFP())
    {
      int typeOfData = 0;
      boolean isIOT = vo.isIOT() && vo.hasOverflowSeg();
      if (isIOT)
        typeOfData = 2;
      m_wist.addObjectToTablespace(vo,recoveryTS,getTypeName(),
			"genLeftDropCreateUL",typeOfData);

      if (!vo.asmIsPartitioned())
      {
        m_wist.removeObjectFromTablespace(vo,vo.getTablespace(),
			getTypeName(),"genLeftDropCreateUL");
        if (isIOT)
        {
          /* overflow segment */
          m_wist.removeObjectFromTablespace(vo,vo.getOverflowTablespace(),
                                            getTypeName(),
					"genLeftDropCreateUL",
                                        1);
        }
      }
      else
      {
        /* partitioned */
        int np = vo.asmNumPartitions();
        for (int i=0; i < np; i++)
        {
          VbosOneTablePartitionImpl part = getPartitionImpl(vo.asmGetPartitionsName(i),null);
          if (part == null)
            continue;
          String recoveryPartTS = vo.asmGetPartitionsTablespace(i);

          /* remove partition from its tablespace */
          m_wist.removeObjectFromTablespace(part,recoveryPartTS,
			m_objDesc,"genLeftDropCreateUL");

          if (isIOT)
          {
            /* overflow segment */
            recoveryPartTS = vo.asmGetOverflowPartitionsTablespace(i);
            m_wist.removeObjectFromTablespace(part,recoveryPartTS,
                                              m_objDesc,"genLeftDropCreateUL",
                                        1);
          }
        }
      }
    }
    vo.setClusterUsedOnly(false);

    vo.setTablespace(recoveryTS);
    vo.setIOT(false); /* Clear IOT flag so the table is created in the
                       * recovery tablespace
                       */

    for (int i=0; i < vo.asmNumLOBColumns(); i++)
    {
      vo.asmSetLOBColumnTablespace(i,recoveryTS);
    }

    // The recovery copy of a partitioned table is created unpartitioned;
    // this is undone after the revert below.
    if (vo.asmIsPartitioned())
      vo.asmSetUnpartitioned(true);

    int vers = vo.compareDBVersionTo("8.0");
    boolean needsLoggingOff = vers >= 0;

    String newName = getRecoveryName(getObjectName());
    vo.setObjectName(newName);
    Vector createText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
    int index = script.putStep(getRightComments(),
                           getSqlText(createText,0), getDropText(false));

    for (int i=1; i < createText.size(); i++)
    {
      index++;
      script.putStep(null,getSqlText(createText,i), null);
    }

    vo.revert(); /* reverting here so that the table reflects the
                  * left version again */
    if (vo.asmIsPartitioned()) // pairs with the asmSetUnpartitioned(true) above
      vo.asmSetUnpartitioned(false);

    if (wasNoLongColumn())
    {
      script.startStep();
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,false),0,null);
      script.bodyProceed(VbztScript.SQL,getInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,true),0,null);

      script.bodyRevert(VbztScript.SQL,getRevertInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      script.finishStep();
    }
    else
    {
      int indexBeforeLongCopy = index+1;
      script.startStep();

      /* In the LONG copy case, an intermediate commit is only generated
       * when doIntermediateCommit() asks for it.
       */
      boolean doRevertCommit = doIntermediateCommit();
      script.putCommentProceed(indexBeforeLongCopy,
                               new VbztComment("3014"), doRevertCommit);
      if (doRevertCommit)
        script.bodyProceed(VbztScript.SQL_DEFER,getTruncateTextUL(),0,null);

      script.bodyProceed(VbztScript.COPY_DATA,getLongInsertTextUL(),0,null);
      if (doRevertCommit)
        script.bodyRevert(VbztScript.SQL_DEFER,getTruncateText(),0,null);

      script.bodyRevert(VbztScript.COPY_DATA,getLongRevertInsertTextUL(),0,null);
      script.finishStep();
    }

    applyDiffs(getUKPreludeDiffs());
    applyDiffs(getFKPreludeDiffs());

    createText = getDefinitionTextVector(VbosTableImpl.ENTIRE_STATEMENT);
    index = createText.size() - 1;

    while (index > 0)
      script.putStep(null, null, getSqlText(createText,index--));

    script.putStep(getLeftComments(), getDropText(true),
                   getSqlText(createText,0));
  }
  catch (VboInitFailureException e1)
  {
    m_wist.logImpact("0009","0002",new VbztComment("0008",e1.toString()),
                     new VbztComment("1008"),getVxxObjectType(),getEntryKey());
    VxxtTRACE.stackTrace(e1);
  }
}

/* alter to undo left-version changes */
protected void genLeftAlterMoveCP(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
}

/*****************************************************************************/

private VbosTabConstraint getPKConstraint(VbosTableImpl vo)
{
  // This returns the first constraint of type PRIMARY, or null when there is none.
  Enumeration e = vo.getCurrentConstraints().elements();
  while (e.hasMoreElements())
  {
    VbosTabConstraint vc = (VbosTabConstraint)e.nextElement();
    if (vc.type.equals("PRIMARY"))
      return vc;
  }
  return null;
}

/*
 * Generates the steps that create the primary key of the table together with
 * the index that enforces it, and returns that index's work item.
 */
private VbztIndexWorkItem generateCreatePKAndIndexStep(VbztScript script, String refName, VbosTableImpl vo,
                                   boolean isLeft, boolean fromTmpTS)
throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
  // The table must have a PRIMARY constraint; with none, pkcons is null and the next line throws.
  VbosTabConstraint pkcons = getPKConstraint(vo);
  String tempName = pkcons.name;
  String oldName = pkcons.name;

  // An interim name is used for the right side without a temp tablespace, for the right side from
  // the temp tablespace when one is in use, and for the left side not from it when one is in use.
  // Otherwise the PK keeps its name.
  if ((!m_onlineUseTempTS && !isLeft) ||
      (!isLeft && fromTmpTS && m_onlineUseTempTS) ||
      (isLeft && !fromTmpTS && m_onlineUseTempTS))
    tempName = getInterimName(pkcons.name);

  /* generate the constraint text as a new constraint under the chosen name */
  short prevOrdinal = pkcons.ordinal;
  // name, ordinal and isNew are swapped in only for doSQLText so that the PK renders as a new
  // constraint, then put back before anything else reads them.
  boolean prevNew = pkcons.isNew;
  pkcons.ordinal = -1;
  pkcons.isNew = true;
  pkcons.name = tempName;
  String primaryKeyText = vo.doSQLText(VboDBObjectImpl.SHOW_SQL, VbosTableImpl.ONLY_ADD_CONSTRAINTS);
  pkcons.name = oldName;
  pkcons.ordinal = prevOrdinal;
  pkcons.isNew = prevNew;

  Enumeration e = getDependents().elements();
  while (e.hasMoreElements())
  {
    VboxDependRow vd = (VboxDependRow)e.nextElement();

    int vxxType = VxxTypeConstants.typeNameToIndex(vd.getType());
    String schemaName = vd.getSchema();
    String objName = vd.getName();
    vd.getReason();

    String wistyType = vxxObjTypeToWorkItemString(vxxType);
    if (wistyType == "Unknown_class")
      continue;
    if (vxxType == 4)
    {
      VbztIndexWorkItem ndxwi = (VbztIndexWorkItem)
                                m_wist.findWorkItem(!m_wist.isBaseline(),
                                  wistyType, schemaName, objName,
                                  getVxxObjectType(), getEntryKey());

      VbosIndexImpl ndx = (VbosIndexImpl)ndxwi.getVboDBObjectImpl();
      if (ndx == null)
        continue;

      // The first index whose drop would affect the PK is used and returned. Later dependents are
      // not examined.
      if (ndxwi.wouldUKOrPKDrop(pkcons))
      {
        /* point the index at the given table name */

        String indexOldOnObject = ndx.getOnObject();
        // The index text must reference refName; the old target is restored once the text has been
        // generated.
        ndx.setOnObjectOnly(refName);

        String namer = ndx.getObjectName();
        String indexObjName = namer;
        boolean onPartTab = ndx.asmIsPartitioned();

        if (!isLeft)
        {
          if (!fromTmpTS)
          {
            // The right diffs are folded into the index and then cleared so that they are not
            // applied a second time.
            ndxwi.applyDiffs(ndxwi.getRightDiffs());
            ndxwi.setRightDiffs(null);
            ndxwi.addIndexToTablespace(getScratchTablespace(), fromTmpTS);
          }
          else if (m_onlineUseTempTS) /* fromTmpTS */
          {
            ndx.setTablespace(getScratchTablespace());
            ndx.asmSetUnpartitioned(true);
            ndxwi.addIndexToTablespace(getScratchTablespace(), fromTmpTS);
          }
          ndx.setObjectName(getInterimName(namer));
        }
        else
        {
          if (!fromTmpTS && m_onlineUseTempTS)
          {
            ndx.setTablespace(getScratchTablespace());
            ndx.asmSetUnpartitioned(true);
          }
        }

        String createIndexText = ndxwi.getDefinitionText();

        // This restores the partitioning flag that may have been forced on above. It equals
        // asmSetUnpartitioned(!onPartTab).
        ndx.asmSetUnpartitioned(onPartTab != true);
        ndx.revert();
        String tempIndexDefinty = null;
        ndx.setOnObjectOnly(indexOldOnObject);

        // The right side creates the index and then adds the PK. The left side puts the same texts
        // as reverts in the opposite order.
        if (!isLeft)
        {
          script.putStep(null, createIndexText, tempIndexDefinty);
          ndx.setObjectName(namer);
          script.putStep(null, primaryKeyText, null);
        }
        else
        {
          script.putStep(null, null, primaryKeyText);
          script.putStep(null, tempIndexDefinty, createIndexText);
        }

        return ndxwi;
      }
    }
  }
  return null;
}

/*
 * Generates the steps that create the table without constraints, and the
 * matching drop.
 */
private void generateCreateTableWithTempName(VbztScript script, VbosTableImpl vo, boolean isLeft, boolean fromTmpTS)
throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
  // temporarily reset tablespace so that full table text can be created
  String realTabSpace = vo.getTablespace();
  boolean onPartTab = vo.asmIsPartitioned();
  // The scratch tablespace and the unpartitioned form apply to the right side from the temp
  // tablespace, and to the left side not from it. Both are restored right after the text is
  // generated, before any step is put.
  if ((m_onlineUseTempTS && fromTmpTS && !isLeft) ||
           (!fromTmpTS && isLeft))
  {
    vo.asmSetUnpartitioned(true);
    vo.setTablespace(getScratchTablespace());
  }

  Vector definitionText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
  vo.setTablespace(realTabSpace);
  vo.asmSetUnpartitioned(onPartTab != true);
  String sqlCreateStmt = getSqlText(definitionText, 0);
  String dropTableText = getDropTextWithCascadeConstraints(false);

  // The right side puts the CREATE first with a cascade drop as its undo. The left side puts the
  // later statements as reverts in descending order, then the drop with the CREATE as its revert.
  if (!isLeft)
  {
    script.putStep(null, sqlCreateStmt, dropTableText);
    for (int i=1; i < definitionText.size(); i++)
      script.putStep(null, getSqlText(definitionText, i), null);
  }
  else
  {
    for (int i = definitionText.size() - 1; i >= 1 ; i--)
      script.putStep(null, null, getSqlText(definitionText, i));

    script.putStep(null, dropTableText, sqlCreateStmt);
  }
}

/*
 * Puts back the constraint names that are kept as the keys of the table.
 */
private void restoreConstraintObjectNames(Hashtable constraints)
{
  // Each key is the name to restore and its value is the constraint that gets it. An empty table
  // changes nothing.
  for (Enumeration keys = constraints.keys(); keys.hasMoreElements(); )
  {
    String tmpName = (String)keys.nextElement();
    VbosTabConstraint vc = (VbosTabConstraint)constraints.get(tmpName);
    vc.name = tmpName;
  }
}

private static String getLockTableSQL(String tabObjName)
{
  // The name is inserted unquoted and unqualified as given.
  return "LOCK TABLE "+tabObjName+" IN EXCLUSIVE MODE";
}

}
