package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTabConstraintList;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxString;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Oracle Diff Analyzer Plan Builder Table work item class.
 *
 **/
public class VbztTableWorkItem extends VbztSchemaWorkItem
{

    /**
    * Contains diff tree entry for the Primary Key deletion diff (if one exists)
    */
    private VbzuDiffEntry m_PKDeleteDiff = null;

    /**
     * Used for partitions of a table
     */
    private String m_repairRowsPartitionName = null;

    /**
     * Creates SQL statements to repair the chained rows.
     *
     * @param store      table whose name is used in generating SQL statements
     * @param script     script to generate SQL statements
     * @param tablespace tablespace to use for the repair_rows temporary table
     */
    public void repairRows(VbosTableImpl store, VbztScript script, String tablespace)
        throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
    {
        try
        {
            String tableName = store.getObjectName();
            String owner = getSchemaName();
            // The REPAIR_ROWS table is created in the destination login user's schema, not in the
            // table owner's schema. The plan id keeps it separate per plan; plan 42 gives
            // "REPAIR_ROWS_42".
            String repairRowsUserName = VxxString.upCaseIfNotQuoted(m_wist.getDestCred().username);
            int analysisTableNum = m_wist.getPlanId();
            int step = script.getStepNo();

            // create REAPAIR_ROWS_<planid> table
            step++;
            // Each step is put together with the statement that undoes it. The seven steps must
            // stay in this order: chained rows are listed, copied out, deleted and reinserted
            // before either table is dropped. Step 2 is the only one with no revert.
            script.putStep(null, repairRowsStep1Text(repairRowsUserName, analysisTableNum, tablespace),
                                 repairRowsRevert1Text(repairRowsUserName, analysisTableNum));

            // analyze table
            step++;

            // A non-null, non-empty partition name limits steps 2 to 5 to that partition. Steps 1,
            // 6 and 7 are the same either way.
            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep2Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum), null);
            }
            else
            {
                script.putStep(null, repairRowsStep2Text(tableName, owner, repairRowsUserName, analysisTableNum), null);
            }

            // copy chained rows to temporary table
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                // The temporary copy must exist before step 4 deletes the chained rows, or those
                // rows would be lost.
                script.putStep(null, repairRowsPartitionStep3Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum,
                           tablespace), repairRowsRevert3Text(tableName, owner, analysisTableNum));
            }
            else
            {
                script.putStep(null, repairRowsStep3Text(tableName, owner, repairRowsUserName, analysisTableNum, tablespace),
                               repairRowsRevert3Text(tableName, owner, analysisTableNum));
            }

            // delete chained rows
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep4Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum),
                               repairRowsPartitionRevert4Text(tableName, owner, m_repairRowsPartitionName));
            }
            else
            {
                script.putStep(null, repairRowsStep4Text(tableName, owner, repairRowsUserName, analysisTableNum),
                               repairRowsRevert4Text(tableName, owner));
            }

            // reinsert rows from temporary table into analyzed table
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep5Text(tableName, owner, m_repairRowsPartitionName),
                               repairRowsPartitionRevert5Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum));
            }
            else
            {
                script.putStep(null, repairRowsStep5Text(tableName, owner),
                               repairRowsRevert5Text(tableName, owner, repairRowsUserName, analysisTableNum));
            }

            // drop temporary table
            step++;
            script.putStep(null, repairRowsStep6Text(tableName, owner),
                           repairRowsRevert6Text(tableName, owner, repairRowsUserName, analysisTableNum, tablespace));

            // drop REPAIR_ROWS_<planid> table
            step++;
            script.putStep(null, repairRowsStep7Text(repairRowsUserName, analysisTableNum),
                           repairRowsRevert7Text(repairRowsUserName, analysisTableNum, tablespace));
        }
        catch (VdbSQLException ex)
        {
           // A failure while building the statement text stops the remaining steps. Steps already
           // put into the script stay there, and only an impact is logged.
           m_wist.logImpact("0009", "0002",
                            new VbztComment ("2011", ex.reason), // name of the error message string resource
                            new VbztComment ("1008"),
                            getVxxObjectType(), getEntryKey());
           VxxtTRACE.stackTrace (ex);
        }
        catch (VdbLostConnectionException lce)
        {
            m_wist.logImpact("0009", "0002",
                                     new VbztComment ("2012", lce.reason), // name of the error message string resource
                                     new VbztComment ("1008"),
                                     getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace (lce);
        }
    }

    protected String repairRowsStep1Text(String userName, int analysisTableNum, String tablespace)
                 throws VdbSQLException, VdbLostConnectionException
    {
        // The chained-rows table layout depends on the database version. The checks run newest
        // first, so the first match wins. 8.1 and later add SUBPARTITION_NAME. 8.0 adds
        // PARTITION_NAME and names the date column ANALYZE_TIMESTAMP. 7.3 names it TIMESTAMP.
        // Below 7.3 the method returns null.
        if (getVboDBObjectImpl().compareDBVersionTo("8.1") >= 0)
                return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_" +
                           analysisTableNum + "\" (OWNER_NAME VARCHAR2(30), " +
                           "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                           "PARTITION_NAME VARCHAR2(30), SUBPARTITION_NAME VARCHAR2(30), " +
                           "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                           getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "PARTITION_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("7.3") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                 "\" (OWNER_NAME VARCHAR2(30), " +
                 "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                 "HEAD_ROWID ROWID,  TIMESTAMP DATE) TABLESPACE " +
                 getQuotedName(tablespace);

        return null;
    }

    protected String repairRowsRevert1Text(String userName, int analysisTableNum)
    {
        return "DROP TABLE "+getQuotedName(userName)+".\"REPAIR_ROWS_"+
            analysisTableNum + "\"";
    }

    protected String repairRowsStep2Text(String tableName, String owner,
                                         String userName, int analysisTableNum)
    {
        // Fills REPAIR_ROWS_<n> with the HEAD_ROWID of every chained row in the whole table.
        return "ANALYZE TABLE "+ getQuotedName(owner) + "." +
            getQuotedName(tableName) + " LIST CHAINED ROWS INTO "
            +getQuotedName(userName) + ".\"REPAIR_ROWS_" + analysisTableNum
            + "\"";
    }

    protected String repairRowsPartitionStep2Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "ANALYZE TABLE "+ getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " LIST CHAINED ROWS INTO "
               + getQuotedName(userName) + ".\"REPAIR_ROWS_" + analysisTableNum
               + "\"";
   }

   protected String repairRowsStep3Text(String tableName, String owner,
                                            String userName, int analysisTableNum, String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionStep3Text(String tableName, String owner,
                                            String userName, String partitionName, int analysisTableNum, String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " PARTITION (" + getQuotedName(partitionName) + ")" +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsRevert3Text(String tableName, String owner,
                                           int analysisTableNum)
    {
        // temporary table name is limited to 29 characters
        return "DROP TABLE " +
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsStep4Text(String tableName, String owner,
                                         String userName, int analysisTableNum)
    {
        // Deletes exactly the rows copied in step 3, matched by the ROWIDs listed in step 2.
        return "DELETE FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionStep4Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "DELETE FROM "+
               getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
               getQuotedName(userName) + ".\"REPAIR_ROWS_"+
               analysisTableNum+"\")";
    }

    protected String repairRowsRevert4Text(String tableName, String owner)
    {
        // temporary table name is limited to 29 characters
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
            " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
            getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsPartitionRevert4Text(String tableName, String owner, String partitionName)
    {
        // temporary table name is limited to 29 characters
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
               getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsStep5Text(String tableName, String owner)
    {
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
            " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
            getTempName(tableName, "$$TEMP", 29)+"\"";
    }

    protected String repairRowsPartitionStep5Text(String tableName, String owner, String partitionName)
    {
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
               getTempName(tableName, "$$TEMP", 29)+"\"";
    }

    protected String repairRowsRevert5Text(String tableName, String owner, String userName, int analysisTableNum)
    {
        return "DELETE FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionRevert5Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "DELETE FROM "+
               getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
               getQuotedName(userName) + ".\"REPAIR_ROWS_"+
               analysisTableNum+"\")";
    }

    protected String repairRowsStep6Text(String tableName, String owner)
    {
        // temporary table name is limited to 29 characters
        return "DROP TABLE "+
            getQuotedName(owner) + "." +
            "\""+getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsRevert6Text(String tableName, String owner,
                                           String userName, int analysisTableNum,
                                           String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsStep7Text(String userName, int analysisTableNum)
    {
        return "DROP TABLE "+getQuotedName(userName)+".\"REPAIR_ROWS_"+
            analysisTableNum + "\"";
    }

    protected String repairRowsRevert7Text(String userName,
                                           int analysisTableNum, String tablespace)
        throws VdbSQLException, VdbLostConnectionException
    {
        // This must build the same statement as repairRowsStep1Text, because it recreates the
        // REPAIR_ROWS table that step 7 drops.
        if (getVboDBObjectImpl().compareDBVersionTo("8.1") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_" +
                           analysisTableNum + "\" (OWNER_NAME VARCHAR2(30), " +
                           "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                           "PARTITION_NAME VARCHAR2(30), SUBPARTITION_NAME VARCHAR2(30), " +
                           "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                           getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "PARTITION_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("7.3") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        return null;
    }

    /**
    * Creates SQL statement to drop all constraints of a table.
    *
    * @param script     script to generate SQL statements
    */
    public void dropAllConstraints(VbztScript script)
               throws VdbSQLException, VdbLostConnectionException
    {
        // With no table object there is nothing to drop, and no step is written.
        VbosTableImpl table = (VbosTableImpl)getVboDBObjectImpl();
        if (table == null)
            return;

        table.setUseConstraintStorage (false);

        try
        {
            VbosTabConstraintList constraints =
                             table.getCurrentConstraints();

            VbzuDiffCollection dropCollection = new VbzuDiffCollection();

            VbosTabConstraint constraint;

            Enumeration e = constraints.elements();
	    	boolean stepWritten=false;
            while (e.hasMoreElements())
            {
                constraint = (VbosTabConstraint)e.nextElement();

                // when generating DROP statements for constraints the index on
                // primary keys for IOT tables cannot be dropped.

                if (table.isIOT() &&
                    constraint.type.equals("PRIMARY"))
                    continue;

                try
                {
                    // A FALSE EXISTENCE diff on the constraint name requests the drop. It is also
                    // built in the same shape as m_PKDeleteDiff, so equals() can recognise a
                    // primary key that the PK delete diff already drops.
                    VbzuDiffEntry constraint_drop_check_diff = new
                                     VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE,
                                     VbzuDiffSubobject.CONSTRAINT,
                                     new VbzuDiffSubobjectId(constraint.name),
                                     VbzuBoolDiffValue.FALSE);

		    // Skip constraints already dropped by the UK/FK prelude diffs or the PK delete diff
                    if ((VbzuDiffCollection.getScalarSubObjectAttribute(
                                   getUKPreludeDiffs(),
                                   VbzuDiffSubobject.CONSTRAINT,
                                   new VbzuDiffSubobjectId(constraint.name),
                                   VbzuDiffAttribute.EXISTENCE,
                                   2)
                             == null) &&
                        (VbzuDiffCollection.getScalarSubObjectAttribute(
                                      getFKPreludeDiffs(),
                                      VbzuDiffSubobject.CONSTRAINT,
                                      new VbzuDiffSubobjectId(constraint.name),
                                      VbzuDiffAttribute.EXISTENCE,
                                      2)
                             == null) &&
                        ((m_PKDeleteDiff == null) ||
                         (constraint_drop_check_diff.equals(m_PKDeleteDiff)
                          != true)))
                    {
                        // If insert throws VbzuUniquenessException, the header comment below is
                        // not reached for that constraint. The constraint is skipped and only
                        // traced.
                        dropCollection.insert(constraint_drop_check_diff);
		        // The header comment is written once, at the first constraint that is queued. It
		        // carries the number the next step will get, which is the putStep below. If no
		        // constraint is queued, no header is written.
		        if(!stepWritten)
			{
				int stepNo = script.getStepNo();
				stepNo++;
	           		script.putCommentProceed(stepNo, new VbztComment ("3013"));
				stepWritten=true;
			}
                    }

                }

                catch (VbzuUniquenessException uniqueExcep)
                {
                    // treat as if it were not there
                    VxxtTRACE.stackTrace(uniqueExcep);
                }
            }

            // Apply the constraint drop diffs
            applyDiffs(dropCollection);

            // the diffs must be applied before getSQLText(), so that the
            // generated SQL drops the constraints instead of keeping them
            script.putStep(null, table.getSQLText(),reverseAlter());

            // Called only after getSQLText has produced the drop statements.
            table.revert();
        }

        catch (VboInsufficientInitException insuffExcep)
        {
            // treat as if there were no constraints
            VxxtTRACE.stackTrace(insuffExcep);
        }
    }

    /**
     * Sets up a table partition object with the partition diffs applied.
     *
     * @throws VboInsufficientInitException
     */
    private VbosOneTablePartitionImpl getPartitionImpl(String partName, String ownerName)
           throws VboInsufficientInitException
    {

        // A null name means no partition is requested.
        if (partName == null)
            return null;

        VbosOneTablePartitionImpl partImpl = null;
        // Only whether ownerName is null matters here; its value is not used. A source partition
        // is named from the pre-map schema, the object name and the partition, e.g. "HR.EMP.P1".
        // Any other partition is named from the entry key plus the partition name.
        String pName = null;

        // if this is a source table partition then ownerName will be valid
        if (ownerName != null)
            pName = getPreMapSchemaName() + '.' + getObjectName() + '.' +
                    partName;
        else
            pName = getEntryKey() + '.' + partName;

        try
        {
            partImpl = new VbosOneTablePartitionImpl();
            partImpl.initExisting(m_wist.getLocale(), m_wist.getSession(),
                                  pName, -1);
            // Schema names are mapped before the partition diffs are applied.
            partImpl.mapSchemaNames(m_wist.getSchemaMap());

            // diffs are applied to vbo object to make it look like the
            // partititon METADATA fed in.
            VbzuDiffEntry entry;
            VbzuDiffSubobjectId partId = new VbzuDiffSubobjectId(partName);
            VbzuDiffEntryEnum enm =
                VbzuDiffCollection.getScalarSubObjectAttributeEnum(
                    getRightDiffs(), VbzuDiffSubobject.PARTITION, partId);

            // A null enumeration means there are no partition diffs, and the partition is returned
            // as read from the database.
            if (enm != null)
                while ((entry = enm.nextEntry()) != null)
                {
                    try
                    {
                        // A diff the object cannot take is dropped silently, so the result may
                        // only partly match the right-side partition metadata.
                        partImpl.applyDiff(entry);
                    }
                    catch (VboDiffNotAppliedException exc)
                    {
                        // ignore this exception
                    }
                }

            return partImpl;
        }

        catch (VboInitFailureException exc)
        {
            // cannot find partition in the database
            // so no partition needed.
            VxxtTRACE.out(
                "getPartitionImpl(): Cannot find table partition " +
                pName);
        }

        // Reached only when initExisting fails, i.e. the partition was not found.
        return null;
    }

    /**
     *
     * Creates SQL statements to clone data into the created table, or logs
     * an impact when the data cannot be cloned because of long columns.
     *
     * @throws VboInsufficientInitException
     *
     */
    private void cloneTableData(VbztScript script)
        throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
    {

        // Stays null when source and destination are the same database, and is passed to
        // getCloneDataText as null.
        String sourceGlobalName = null;
        boolean sourceSameAsDest = (m_wist.isSourceSameAsDest());

        if(!sourceSameAsDest)
        {
            // With a separate source database and no global name, no copy step is written and no
            // impact is logged.
            sourceGlobalName = m_wist.getSourceGlobalName(
                                    getVxxObjectType(), getEntryKey(), true);

            // If sourceGlobalName is null, it means we cannot get one from the source
            // database for whatever reason. So just return.
            if (sourceGlobalName == null)
                return;
        }

        // Only a separate source database together with LOB columns takes this branch. Every other
        // case falls through to the plain COPY_DATA step at the end.
        if (!sourceSameAsDest && hasLOBColumns())
        {
            if (!sourceSameAsDest)
            {
                // can we support intermediate commit?  yes, if there are no
                // long columns

                if (noLongColumns())
                {
                    // One INSERT ... SELECT step flagged for commit. With long columns, no step is
                    // written and only an impact is logged.
                    script.startStep();
                    script.bodyProceed( VbztScript.SQL,
                                        getInsertSelectCloneDataText(sourceGlobalName),
                                        VbztScript.COMMIT_STEP_FLAG,
                                        null );

                    // The revert is a no-op, so reverting the script leaves the copied rows in
                    // place.
                    script.bodyRevert( VbztScript.NO_OP, null, 0, null);
                    script.finishStep();

                    // When intermediate commits are on, an impact records it.
                    if (doIntermediateCommit())
                        m_wist.logImpact("0009", "0005", new VbztComment("2252"),
                                         new VbztComment("1096"), getVxxObjectType(), getEntryKey());
                }
                else
                    m_wist.logImpact("0009", "0003", new VbztComment("2251"),
                       new VbztComment("1058"), getVxxObjectType(), getEntryKey());
            }
        }
        else
            script.putStep(null, VbztScript.COPY_DATA, getCloneDataText(sourceGlobalName), VbztScript.NO_OP, null);
    }

}
