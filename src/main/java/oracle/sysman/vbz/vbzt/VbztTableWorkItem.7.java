package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbox.VboxColumnDepend;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Work item for one table. It decides which dependencies of the table are followed, may raise
 * state 4 to 6 for storage changes, and writes the table's FK and UK prelude and wrapup steps.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem {
  /**
   * new schema names of referencing tables that end up in another schema
   */
  private Vector m_references;

  /**
   * whether the UK prelude and wrapup steps get their leading comments
   */
  private boolean m_ukCommentsWanted = true;

  /**
   * whether the FK prelude and wrapup steps get their leading comments
   */
  private boolean m_fkCommentsWanted = true;

  /**
   * true if the table is part of a cluster
   */
  private boolean m_tableIsClustered = false;

  /**
   * diff taken out of the UK prelude diffs once the UK prelude step is generated
   */
  private VbzuDiffEntry m_PKDeleteDiff = null;

  /**
   * index work items of constraints, keyed by constraint name
   */
  private Hashtable m_constraintIndexes = null;

  /*
   * when set, the FK prelude and wrapup comments are left out
   */
  private boolean m_repairRowsCK = false;

  /**
   * Handles a dependency of this table: logs the impacts to be shown to the user
   * and links unique and foreign key constraints.
   *
   * @param thisDependency The dependency to be followed.
   * @param thisWI         The RootWorkItem this WorkItem is dependent on.
   * @return true if this dependency should be followed
   */
  protected boolean dropCreateHierarchy(VboxDependRow thisDependency, VbztWorkItem thisWI) {

    int refered_type = VxxTypeConstants.typeNameToIndex(thisDependency.getType());

    // This runs before the type checks below, so in data mover mode the back-registration happens
    // whatever this method returns.
    if (m_wist.getDataMoverMode()) {
      /*
       * a foreign key of the referencing table: this table is registered
       * as a dependency of the referencing table
       */
      if (thisDependency.getReason().equals("FK_REF_OBJECT")) {
        // Only a table work item can take the registration; any other referencing work item is
        // skipped.
        if (thisWI instanceof VbztTableWorkItem) {
          ((VbztTableWorkItem)thisWI).addDependencyTable(new VboxDependRow(VxxTypeConstants.typeIndextoName(13), getSchemaName(), getObjectName(), true, // isHard == 1
              thisDependency.getFKName(), "FK_REF_OBJECT"));

        }
      }
    }

    // Dependents of types 30, 28 and 29 are only logged as an impact and are never followed.
    if (refered_type == 30 || refered_type == 28 || refered_type == 29) {
      m_wist.logImpact("0009", "0002", new VbztComment("2096", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1019"), refered_type, thisDependency.getSchema() + "." + thisDependency.getName());
      return false;
    }

    // For type 32 the dependency is followed only when it is hard and this table is in state 2.
    // States 4 and 1 log an impact with different comments, and every other case returns false.
    if (refered_type == 32) {
      if (getState() == 4) {
        m_wist.logImpact("0010", "0003", new VbztComment("2149", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1055"), 13, getEntryKey());
      } else if (getState() == 1) {
        m_wist.logImpact("0010", "0003", new VbztComment("2239", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1055"), 13, getEntryKey());
      } else if ( thisDependency.isHard() && getState() == 2) {
        return true;
      }
      return false;
    }

    // Hard dependencies are followed for every type except 13. Those of type 13 are only recorded
    // here and never followed.
    if (thisDependency.isHard()) {
      if (refered_type == 13) {

        if (getState() == 4 || getState() == 2) {
          String my_new_name;
          String tab_name;

          my_new_name = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
          // thisWI must be a VbztSchemaWorkItem here, or the cast throws. The reference is kept
          // only when this table stays in its schema and the dependency is a foreign key
          // reference.
          if (getSchemaName().equals(my_new_name) && thisDependency.getReason().equals("FK_REF_OBJECT")) {

            String foreign_name = ((VbztSchemaWorkItem)thisWI).getSchemaName();
            tab_name = ((VbztSchemaWorkItem)thisWI).getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
            /*
             * the referencing table is moving neither to the schema of this
             * table nor staying in its own schema
             */
            if (!tab_name.equals(my_new_name) && !tab_name.equals(foreign_name)) {
              // The Vector accepts duplicates, so the same schema name is added once for each
              // referencing table that qualifies.
              m_references.addElement(tab_name);
            }
          }
          if (thisDependency.getReason() == "FK_REF_OBJECT") {
            thisWI.dropCreateFKMsg(thisDependency.getFKName(), thisDependency.getReason(), true, m_wist);

            /*
             * the foreign key constraint depends on the unique constraint of this table
             */
            if (thisWI instanceof VbztTableWorkItem) {
              VbztConstraintNode fk_constraint;
              VbztConstraintNode uk_constraint;

              uk_constraint = m_wist.findOrCreateUniqueConstraint(this);
              fk_constraint = m_wist.findOrCreateForeignConstraint((VbztTableWorkItem)thisWI);

              // The foreign key node of the referencing table depends on the unique key node of
              // this table.
              fk_constraint.addToDependencyTree(uk_constraint);
            }
          }
        }

        return false;
      }

      return true;
    }

    // Among soft dependencies, only this case can be followed.
    if (refered_type == 17 && thisDependency.getReason() == "REFERENCED") {
      return true;
    }

    return false;
  }

  protected void setState(int a_state) {
    // The checkpoint-table check runs only when the state leaves 3. Setting 3 again while already
    // in 3 does not trigger it.
    if ((getState() == 3) && (a_state != 3)) {
      checkForJobTable();
    }
    // The check runs before the change, so getState() inside it still reports the old state.
    super.setState(a_state);
  }

  /**
   * Sets the state. When the state changes to 4 because of a storage dependency
   * which the table can follow by an ALTER ... MOVE, state 6 is set instead.
   *
   * @param a_state      The state the ObjectNode is being set to.
   * @param dependentON  The referenced depend row.
   * @param dependentOWI The referencing table's WI
   * @return true if this dependency should be followed
   */
  protected boolean setState(int a_state, VboxDependRow dependentON, VbztWorkItem dependentOWI) {
    int newState = a_state;
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    // Only a change into 4 from another state, with both the table and the depend row present, can
    // be raised to 6. Otherwise a_state is set unchanged.
    if (thisImpl != null && dependentON != null && (getState() != 4) && (a_state == 4)) {
      // This stays false when a check throws, so a failed check leaves the state at 4.
      boolean set_to_create = false;
      try {
        if (dependentON.getReason().equals("STORAGE") || dependentON.getReason().equals("LOB_STORAGE") || dependentON.getReason().equals("IOT_OVERFLOW_STORAGE") && (dependentON.getFKName() == null || dependentON.getFKName().equals("")) && thisImpl.compareDBVersionTo("9.0") >= 0) {

          set_to_create = canAlterTableMove(thisImpl);

        } else if (dependentON.getReason().equals("IOT_OVERFLOW_STORAGE") && dependentON.getFKName() != null && !dependentON.getFKName().equals("")) {

          // For this reason and PARTITION_STORAGE, the FK name field carries a partition name, so
          // the move is checked at partition level.
          set_to_create = canAlterTableMovePartition(thisImpl);

        } else if (dependentON.getReason().equals("PARTITION_STORAGE") || dependentON.getReason().equals("LOB_INDEX_STORAGE")) {
          set_to_create = canAlterTableMovePartition(thisImpl);
          /*
           * DO ONLY generate the partition-specific msgs when the table will be moved, that is: when it can be moved at all!
          */
          if (set_to_create && dependentON.getReason().equals("PARTITION_STORAGE")) {
            String relevant_part = dependentON.getFKName();
            // A move message is added only for the first partition whose name matches. With no
            // match, none is added.
            for (int p = 0; p < thisImpl.asmNumPartitions(); p++) {
              if (thisImpl.asmGetPartitionsName(p).equals(relevant_part)) {
                VbztDependencyMsg VSMo = VbztDependencyMsg.createAlterMoveMsg(p);
                getDependencyMsgs().addElement(VSMo);
                break;
              }
            }
          }
        } else if (dependentON.getReason().equals("DEF_TABLESPACE")) {
          // For DEF_TABLESPACE, only partitioned tables qualify, and index-organized ones only
          // from database 9.0.
          set_to_create = thisImpl.asmIsPartitioned() && (!thisImpl.isIOT() || thisImpl.compareDBVersionTo("9.0") >= 0);
        }
        if (set_to_create && newState == 4) {
          newState = 6;
        }

      } catch (VdbSQLException se) {
        m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(se);
      } catch (VdbLostConnectionException se) {
        m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(se);
      } catch (VboInsufficientInitException vile) {
        m_wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1019"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(vile);
      }
    }
    // The state is always set and true always returned, even after a logged exception.
    setState(newState);
    return true;
  }

  /**
   * Logs an impact entry when this table is a checkpoint table,
   * i.e. its name starts with VBZ$CHECKPOINT_SID.
   */
  void checkForJobTable() {
    // This is a case-sensitive prefix match on the table name.
    if (getObjectName().startsWith("VBZ$CHECKPOINT_SID")) {
      m_wist.logImpact("0010",
                        "0002",
                        new VbztComment("2241"),
                        new VbztComment("1019"),
                        getVxxObjectType(),
                        getEntryKey());
    }
  }

  /**
   * Queries the DB for the objects depending on a column which is renamed or
   * dropped and logs messages for them. A dropped cluster column takes the
   * table out of its cluster.
   *
   * @param colName           The column.
   * @param newColName        The new column name when renaming, otherwise null.
   * @param invokedDuringDrop false when the column is dropped.
   * @param translator        VbztTranslator object for this worklist.
   **/

  private void doUniqueAndCheckDependencies( String colName, VbzuStringDiffValue newColName, VbzuBoolDiffValue invokedDuringDrop, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {

    // Each dependent row may get a rename message, a drop message or both. With invokedDuringDrop
    // null, neither drop messages nor cluster handling occur.
    VboxColumnDepend dependChecker = new VboxColumnDepend(translator.getSession());

    dependChecker.getDependents(colName, getObjectName(), getSchemaName());
    Enumeration enumer = VboxDependRow.getDependVector(dependChecker).elements();
    VboxDependRow depRow;
    while (enumer.hasMoreElements()) {
      depRow = (VboxDependRow)enumer.nextElement();
      String depTabName = depRow.getFKName();
      String reason = depRow.getReason();
      if (newColName != null) // Doing renaming
      {
        renameColumnMsg(colName, newColName.stringValue(), depTabName, reason, translator);
      }

      // A false value means the column is dropped, so only then are drop messages written and
      // cluster columns checked.
      if (invokedDuringDrop != null && invokedDuringDrop.booleanValue() != true) {
        dropColumnMsg(colName, depTabName, reason, translator);
      }

    }
    /*
     * We should not drop a column being part of the cluster
     */

    if (invokedDuringDrop != null && invokedDuringDrop.booleanValue() != true) {

      VbosTableImpl table = (VbosTableImpl)getVboDBObjectImpl();

      try {
        if (table != null && table.isClusterUsed()) {
          String[] clusterColumns = null;
          // Get the current cluster columns, possibly modified
          VbzuClusterDiffValue diff = (VbzuClusterDiffValue)VbzuDiffCollection.getScalarAttribute( getRightDiffs(), VbzuDiffAttribute.CLUSTER);

          // A pending CLUSTER diff wins over the columns read from the table, so changes made
          // earlier in this worklist are checked.
          if (diff != null) {
            clusterColumns = diff.getClusterColumns();
          } else {
            clusterColumns = table.getTableClusterColumns();
          }

          // This keeps the IS_TABLE_CLUSTERED false diff to one per call, while an impact is still
          // logged for every matching column.
          boolean makeInNonClusterFlag = false;
          for (int j = 0; j < clusterColumns.length; j++) {
            if (colName.equals(clusterColumns[j])) {
              /*
               * The column is a cluster column: the table is taken out of
               * its cluster and the impact is logged onto the translator
               */
              if (m_tableIsClustered) {
                if (makeInNonClusterFlag == false) {
                  VbzuDiffEntry makeNonClusterDiff = new VbzuDiffEntry(VbzuDiffAttribute.IS_TABLE_CLUSTERED, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, new VbzuBoolDiffValue(false));

                  insertRightDiffs(makeNonClusterDiff);
                  makeInNonClusterFlag = true;
                }

                // This impact is logged on the translator, unlike the error below, which goes to
                // m_wist.
                translator.logImpact("0010", "0003", new VbztComment("2113", colName), new VbztComment("1077"), getVxxObjectType(), getEntryKey());
              }
            }
          }
        }
      } catch (VboInsufficientInitException e) {
        m_wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1019"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(e);
      }
    }
  }

  /**
   * Generates the FK prelude step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateFKPrelude(VbztScript stmtCntr, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    // Constraint storage is turned off before any early return, so even in state 2 the table keeps
    // this setting.
    thisImpl.setUseConstraintStorage(false);

    if (getState() == 2) {
      return;
    }

    // without FK prelude diffs neither a step nor its comments are generated
    if (getFKPreludeDiffs() == null || getFKPreludeDiffs().isEmpty()) {
      return;
    }

    // The prelude heading is written once per translator, above the next step number. With
    // m_repairRowsCK set the flag stays unset, so a later table may still write it.
    if (!translator.m_fkPreludeCommentGiven && m_fkCommentsWanted) {
      int c_stmt = stmtCntr.getStepNo() + 1;
      if (!m_repairRowsCK){
        stmtCntr.putCommentProceed(c_stmt, new VbztComment("3108"));
        stmtCntr.putCommentProceed(c_stmt, new VbztComment("3103"));
        translator.m_fkPreludeCommentGiven = true;
      }
    }

    try {
      // The table is reverted before and after, so only the prelude diffs are applied while SQL is
      // generated. The second revert also runs after a caught exception.
      thisImpl.revert();

      applyDiffs(getFKPreludeDiffs());
      stmtCntr.putStep(getFKPreludeComments(), thisImpl.getSQLText(), reverseAlter());
    } catch (java.lang.IllegalArgumentException il) {
      translator.logImpact( "0009", "0002", new VbztComment("0008", il.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(il);
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    }

    thisImpl.revert();

  }

  /**
   * Generates the UK prelude step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateUKPrelude(VbztScript stmtCntr, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    if (getState() == 2) {
      return;
    }

    // without UK prelude diffs neither a step nor its comments are generated
    if (getUKPreludeDiffs() == null || getUKPreludeDiffs().isEmpty()) {
      return;
    }

    if (!translator.m_ukPreludeCommentGiven && m_ukCommentsWanted) {
      int c_stmt = stmtCntr.getStepNo() + 1;
      stmtCntr.putCommentProceed(c_stmt, new VbztComment("3109"));
      stmtCntr.putCommentProceed(c_stmt, new VbztComment("3112"));
      translator.m_ukPreludeCommentGiven = true;
    }

    try {
      thisImpl.revert();

      applyDiffs(getUKPreludeDiffs());

      stmtCntr.putStep(getUKPreludeComments(), thisImpl.getSQLText(), reverseAlter());

      // In FP mode the indexes of the constraints are removed from
      // their tablespaces in the translator.
      Enumeration indexes = m_constraintIndexes.keys();
      while (indexes.hasMoreElements()) {
        String key = (String)indexes.nextElement();
        VbosIndexImpl index = (VbosIndexImpl)((VbztIndexWorkItem)m_constraintIndexes.get(key)).getVboDBObjectImpl();
        if (isFP()) {
          translator.removeObjectFromTablespace(index, index.getTablespace(), getTypeName(), "generateUKPrelude for constraint "+key);
        }
      }

      // Taking the diff out after the step keeps the UK wrapup, which replays the UK prelude
      // diffs, from applying it again. After an exception it stays in.
      if (m_PKDeleteDiff != null) { // remove it right now
        getUKPreludeDiffs().remove(m_PKDeleteDiff);
      }

    } catch (java.lang.IllegalArgumentException il) {
      translator.logImpact("0009", "0002", new VbztComment("0008", il.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(il);
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (oracle.sysman.vbo.VboInitFailureException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", vile.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    }

    thisImpl.revert();

  }

  /**
   * Generates the FK wrapup step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateFKWrapup(VbztScript stmtCntr, VbztTranslator translator) {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    if (getFKPreludeDiffs() != null && getFKPreludeDiffs().isEmpty()) {
      // do nothing
    }

    thisImpl.revert();
    try {
      // Forced extent clauses are cleared before and after the diffs are applied: at table level
      // when not partitioned, otherwise for every partition.
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      // The order matters. After the switch, the prelude-plus-right state is the original, and the
      // right diffs are applied again to rebuild the current state on top of it before the wrapup
      // diffs.
      applyDiffs(getFKPreludeDiffs());
      applyDiffs(getRightDiffs());
      /*
       * Switch the original and current
      */
      thisImpl.switchOriginalAndCurrent();

      /*
       * Apply again since the original has now been switched
      */
      applyDiffs(getRightDiffs());
      applyDiffs(getFKWrapupDiffs());

      // Dropped-column state is reset before the SQL text is taken.
      thisImpl.initDropColumn();
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        // clear partition level force extent
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      String fwdSql = thisImpl.getSQLText();
      String backSql = reverseAlter();
      boolean nullFwd = false;
      boolean nullBack = false;
      // Null and empty SQL count alike.
      if (fwdSql == null || fwdSql.length() == 0) {
        nullFwd = true;
      }
      if (backSql == null || backSql.length() == 0) {
        nullBack = true;
      }
      // A step is written when either direction has SQL. The heading is written only when there is
      // forward SQL.
      if (!nullFwd || !nullBack) {
        if (!translator.m_fkWrapupCommentGiven && !nullFwd && m_fkCommentsWanted) {
          int c_stmt = stmtCntr.getStepNo() + 1;
          if (!m_repairRowsCK){
            stmtCntr.putCommentProceed(c_stmt, new VbztComment("3110"));
            translator.m_fkWrapupCommentGiven = true;
          }
        }
        stmtCntr.putStep(getFKWrapupComments(), fwdSql, backSql);
      }

    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (Exception e) {
      translator.logImpact("0009", "0002", new VbztComment("0008", e.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }

    thisImpl.revert();
  }

  /**
   * Generates the UK wrapup step of this table.
   * Corresponds to generateUKPrelude.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateUKWrapup(VbztScript stmtCntr, VbztTranslator translator) {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    // Unlike the FK wrapup, this returns at once without UK prelude diffs, before constraint
    // storage is changed.
    if (getUKPreludeDiffs() == null || getUKPreludeDiffs().isEmpty()) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    thisImpl.revert();
    try {
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        thisImpl.asmClearAllPartitionsForceExtent();
      }

      applyDiffs(getUKPreludeDiffs());
      applyDiffs(getRightDiffs());
      /*
       * Switch the original and the current
      */
      thisImpl.switchOriginalAndCurrent();

      /*
       * Apply again, since the original has now been switched
      */
      applyDiffs(getRightDiffs());

      applyDiffs(getUKWrapupDiffs());

      thisImpl.initDropColumn();
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        // clear partition level force extent
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      String fwdSql = thisImpl.getSQLText();
      String backSql = reverseAlter();
      boolean nullFwd = false;
      boolean nullBack = false;
      if (fwdSql == null || fwdSql.length() == 0) {
        nullFwd = true;
      }
      if (backSql == null || backSql.length() == 0) {
        nullBack = true;
      }
      if (!nullFwd || !nullBack) {
        if (!translator.m_ukWrapupCommentGiven && !nullFwd && m_ukCommentsWanted) {
          int c_stmt = stmtCntr.getStepNo() + 1;
          stmtCntr.putCommentProceed(c_stmt, new VbztComment("3111"));
          translator.m_ukWrapupCommentGiven = true;
        }
        stmtCntr.putStep(getUKWrapupComments(), fwdSql, backSql);
      }
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (Exception e) {
      translator.logImpact("0009", "0002", new VbztComment("0008", e.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
    thisImpl.revert();
  }

  /**
   * Retrieve the definition of an Object.
   *
   * @param change_type The change type passed on to the table.
   */
  protected Vector getDefinitionTextVector(short change_type) throws oracle.sysman.vbo.VboInsufficientInitException {
    try {
      VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
      if (tableImpl != null) {
        tableImpl.setUseConstraintStorage(false);
        // The VboInsufficientInitException is passed to the caller. Database errors are logged,
        // and an empty Vector is returned, as it is for a missing table.
        return tableImpl.doSQLTextArray(VboDBObjectImpl.DEFINITION, change_type);
      }
    } catch (VdbSQLException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    } catch (VdbLostConnectionException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    }
    return new Vector();
  }

  /**
   * Retrieve the SQL Text of an Object.
   *
   * @param change_type The change type passed on to the table.
   */
  protected String getSQLText(short change_type) throws oracle.sysman.vbo.VboInsufficientInitException {
    try {
      VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();

      if (thisImpl == null) {
        // An empty string is returned both for a missing table and after a logged database error.
        return "";
      }
      thisImpl.setUseConstraintStorage(false);
      return thisImpl.doSQLText(VboDBObjectImpl.SHOW_SQL, change_type);
    } catch (VdbSQLException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    } catch (VdbLostConnectionException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    }
    return "";
  }

  protected String getSqlText( Vector v, int index) {
    // The index is not checked. Vector.elementAt throws for an index out of range, and the cast
    // fails for a non-String element.
    return (String)v.elementAt(index);
  }
}
