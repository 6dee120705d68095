/*
 * Runs translations end to end against a repository, a source and a destination database. install
 * builds the repository schema and creates tables at both databases, and each test makes its own
 * plan with an exemplar or a directive, translates one destination, and checks the generated
 * script, the impact log and, after executeScript, the destination's catalog. Status comes back
 * through Callback: updateStatusText collects text, and updateCurrentStatus queues the status that
 * translate and execute poll for, so each of those calls returns only after one status arrives or
 * 60 seconds pass. Several tests add their own tables to the same databases, and each test uses
 * its own plan name.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.vboz.VbozDestinationException;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * Plans translated for a destination through CMDestination: the source has EMP, DEPT and SAME,
 * the destination (schema DST, the source's SRC mapped onto it) lacks EMP, has DEPT with other
 * columns, OLDTAB that a directive drops, and SAME as it is.
 */
class CMTranslationTest
{
    static CMClient client;
    static VxxTargetCredentials src;
    static VxxTargetCredentials dst;
    /**
     * Session on the source database, opened in install and kept open. Exemplars and directives
     * read through it, and some tests create their own source tables with it.
     */
    static VdbAutoCommitSession source;

    /**
     * Status sink handed to translations and script runs. Once, from inside a status-text call, it
     * can start a second translation and interrupt the running one, recording any exception in
     * refused.
     */
    static class Callback implements CMStatusCallback
    {
        StringBuffer text = new StringBuffer();
        /**
         * Holds the statuses pushed by updateCurrentStatus until translate or execute polls the
         * first one. add throws IllegalStateException if four statuses pile up unread.
         */
        BlockingQueue<Short> states = new ArrayBlockingQueue<Short>(4);
        CMDestination destination;
        Exception refused;

        public void updateStatusText(int id, String line)
        {
            text.append(line).append("\n");
            if (destination != null)
            {
                // The destination is cleared before anything else, because the nested
                // startTranslation gets this same callback. If that translation also reports text,
                // it cannot reach this branch again, so the second start and the interrupt happen
                // only for the first line.
                CMDestination running = destination;
                destination = null;
                try
                {
                    running.startTranslation(this, "");
                }
                catch (Exception e)
                {
                    // Kept for the test to check that a translation already running refuses
                    // another start.
                    refused = e;
                }
                try
                {
                    // Runs even when the second start failed, so the first translation is still
                    // interrupted. An exception here overwrites the one from the start.
                    running.interruptTranslation();
                }
                catch (Exception e)
                {
                    refused = e;
                }
            }
        }

        /**
         * Only the first queued status is read by translate or execute; later ones stay in the
         * queue.
         */
        public void updateCurrentStatus(int id, short status)
        {
            states.add(status);
        }
    }

    /**
     * Runs each statement in the given order with no bind values.
     */
    static void run(VdbAutoCommitSession session, String... sql) throws Exception
    {
        for (int i = 0; i < sql.length; i++)
        {
            session.executeUpdate(session.createStatement(sql[i], null));
        }
    }

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("rep", "rep", "h:1521:TRANSREPO", "tester");
        TestRepository.install(client.getRepositorySession());
        src = client.getTargetCredentials("src", "srcpw", "h:1521:TRANSSRC");
        dst = client.getTargetCredentials("dst", "dstpw", "h:1521:TRANSDST");
        source = client.getDBSession(src);
        // Source tables: EMP is absent at the destination, DEPT differs there in its columns, SAME
        // matches, and KEYS differs in its key name and its NAME column.
        run(source, "CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT EMP_PK PRIMARY KEY, ENAME VARCHAR2(10), NOTES CLOB)",
            "CREATE TABLE DEPT (DEPTNO NUMBER(4) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(30), LOC VARCHAR2(20))",
            "CREATE TABLE SAME (ID NUMBER(6) CONSTRAINT SAME_PK PRIMARY KEY, NAME VARCHAR2(20))",
            "CREATE TABLE KEYS (ID NUMBER(6) CONSTRAINT KEYS_PK PRIMARY KEY, NAME VARCHAR2(20))");
        VdbAutoCommitSession d = client.getDBSession(dst);
        // Destination tables: DEPT has DEPTNO NUMBER(2) and DNAME VARCHAR2(14), lacks LOC and has
        // OLD_CODE. OLDTAB exists only here, and KEYS has its primary key named OLD_PK and no NAME
        // column.
        run(d, "CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(14), OLD_CODE CHAR(3))",
            "CREATE TABLE OLDTAB (ID NUMBER(4) CONSTRAINT OLDTAB_PK PRIMARY KEY, X VARCHAR2(5))",
            "CREATE TABLE SAME (ID NUMBER(6) CONSTRAINT SAME_PK PRIMARY KEY, NAME VARCHAR2(20))",
            "CREATE TABLE KEYS (ID NUMBER(6) CONSTRAINT OLD_PK PRIMARY KEY)");
        d.close();
    }

    /**
     * A destination of a new plan that has the source's table as its exemplar (none for null).
     */
    static CMDestination destination(String plan, String table) throws Exception
    {
        CMPlan p = client.createPlan(plan, null);
        if (table != null)
        {
            // The exemplar is read from the source table under schema SRC, which the translation's
            // SCHEMA_MAP option maps onto DST.
            p.addExemplar(13, "SRC", table, client.getExistingVboDBObject(13, table, source));
        }
        // The destination is named D and goes from the src credentials to the dst ones.
        return p.addDestination("D", src, dst);
    }

    /**
     * Starts the translation and waits for its first status. The call returns after that status
     * arrives or after 60 seconds.
     */
    static short translate(CMDestination destination, String options, Callback callback) throws Exception
    {
        destination.startTranslation(callback, options);
        Short state = callback.states.poll(60, TimeUnit.SECONDS);
        // Unboxing a null Short would throw NullPointerException. A timeout therefore becomes -99,
        // and the caller's assertEquals fails showing that value instead.
        return state == null ? -99 : state;
    }

    /**
     * Runs the translated script at the destination in the given direction and returns the first
     * status reported for it, or -99 on timeout as translate does.
     */
    static short execute(CMDestination destination, int direction) throws Exception
    {
        Callback callback = new Callback();
        // executeScript's own return value must be 6 before any status is awaited.
        assertEquals(6, destination.executeScript(dst, direction, "tester", callback));
        Short state = callback.states.poll(60, TimeUnit.SECONDS);
        return state == null ? -99 : state;
    }

    /**
     * Appends each entry's line text followed by a newline, so an empty array gives an empty
     * string.
     */
    static String text(VbozLogLine[] lines)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            text.append(lines[i].line).append("\n");
        }
        return text.toString();
    }

    static String script(CMDestination destination) throws Exception
    {
        // With these flags the script comes back with its Step, Proceed, Revert and Cleanup
        // comment lines, as the assertions below show. The no-argument getScriptLines used for
        // KEYS gives only the statements.
        return text(destination.m_destination.getScriptLines(true, false));
    }

    static String impacts(CMDestination destination) throws Exception
    {
        // The impact log as newline-joined text; it is empty when the translation reported no
        // impact.
        return text(destination.getImpactLog());
    }

    @Test
    void aMissingTableIsCreatedAndTheScriptRunsAtTheDestination() throws Exception
    {
        // EMP is missing at DST, so the script creates it. Step 1 makes the table with EMPNO NOT
        // NULL but no key, and step 2 adds EMP_PK. Only step 1 has a revert, which drops the whole
        // table.
        CMDestination destination = destination("CREATE", "EMP");
        Callback callback = new Callback();
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", callback));
        // An index above 0 requires the table name to appear in the status text after its very
        // start. The collected text is the failure message.
        assertTrue(callback.text.indexOf("TABLE DST.EMP") > 0, callback.text.toString());
        assertEquals("-- Step 1\n-- Proceed\nCREATE TABLE \"DST\".\"EMP\" (\"EMPNO\" NUMBER(4) NOT NULL, \"ENAME\" VARCHAR2(10),"
                     + " \"NOTES\" CLOB) LOB(\"NOTES\") STORE AS (  ENABLE STORAGE IN ROW NOCACHE)\n/\n"
                     + "-- Revert\nDROP TABLE \"DST\".\"EMP\"\n/\n"
                     + "-- Step 2\n-- Proceed\nALTER TABLE \"DST\".\"EMP\" ADD CONSTRAINT \"EMP_PK\" PRIMARY KEY (\"EMPNO\")\n/\n",
                     script(destination));
        // The forward run reports 9. The query then joins EMP's key column with the NOTES column's
        // type, so EMPNO together with CHARACTER LARGE OBJECT confirms that both steps ran.
        assertEquals(9, execute(destination, CMDestination.FORWARD));
        VdbAutoCommitSession d = client.getDBSession(dst);
        assertEquals("EMPNO,NOTES:CHARACTER LARGE OBJECT", CMClientTest.query(d,
            "SELECT K.COLUMN_NAME || ',' || C.COLUMN_NAME || ':' || C.DATA_TYPE FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K,"
            + " INFORMATION_SCHEMA.COLUMNS C WHERE K.TABLE_NAME = ? AND C.TABLE_NAME = K.TABLE_NAME"
            + " AND C.COLUMN_NAME = 'NOTES'", "EMP"));
        // The backward run ends at 8 and leaves no EMP table.
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        assertEquals("0", CMClientTest.query(d, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", "EMP"));
        d.close();
    }

    @Test
    void changedColumnsAreAlteredInPlace() throws Exception
    {
        CMDestination destination = destination("ALTER", "DEPT");
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
        String script = script(destination);
        // OLD_CODE is dropped, DEPTNO widened from 2 to 4 digits, DNAME from 14 to 30 characters,
        // and LOC added. The drop's revert adds OLD_CODE back as CHAR(3). Each statement must be
        // followed by the slash line.
        String[] changes = {"Proceed\nALTER TABLE \"DST\".\"DEPT\" DROP COLUMN \"OLD_CODE\"",
                            "Proceed\nALTER TABLE \"DST\".\"DEPT\" MODIFY (\"DEPTNO\" NUMBER(4))",
                            "Proceed\nALTER TABLE \"DST\".\"DEPT\" MODIFY (\"DNAME\" VARCHAR2(30))",
                            "Proceed\nALTER TABLE \"DST\".\"DEPT\" ADD (\"LOC\" VARCHAR2(20))",
                            "Revert\nALTER TABLE \"DST\".\"DEPT\" ADD (\"OLD_CODE\" CHAR(3))"};
        for (int i = 0; i < changes.length; i++)
        {
            assertTrue(script.contains("-- " + changes[i] + "\n/\n"), script);
        }
        // The dropped column's rows are kept in a recovery table, which the cleanup drops.
        assertTrue(script.startsWith("-- Step 1\n-- Proceed\nCREATE TABLE  \"DST\".\"DEPT$$OCMrecovery\""), script);
        assertTrue(script.endsWith("DROP TABLE \"DST\".\"DEPT$$OCMrecovery\"\n/\n"), script);
        // The DNAME widening is logged with the same Vbz-2117 code that DatatypeRulesTest expects
        // for a widened VARCHAR2.
        assertTrue(impacts(destination).contains("TABLE DST.DEPT: Vbz-2117 DNAME"), impacts(destination));
    }

    /**
     * Also: a run after one that ended does only what is left (BACKWARD, FORWARD, FORWARD, BACKWARD,
     * then BACKWARD, FORWARD), and ends at once where nothing is; each BACKWARD ends translated (8).
     */
    @Test
    void theRevertOfAnAlterUndoesItFromItsLastStatementAndWritesTheDroppedColumnBack() throws Exception
    {
        // At the source, JOBS has a check on MIN_SAL. The JOBS created at DST below has a shorter
        // TITLE, a GRADE column the source lacks, and one row whose GRADE is 3.
        run(source, "CREATE TABLE JOBS (JOB_ID VARCHAR2(10) CONSTRAINT JOBS_PK PRIMARY KEY, TITLE VARCHAR2(35) NOT NULL,"
            + " MIN_SAL NUMBER(6) CONSTRAINT JOBS_SAL_CK CHECK (MIN_SAL > 0))");
        VdbAutoCommitSession d = client.getDBSession(dst);
        run(d, "CREATE TABLE JOBS (JOB_ID VARCHAR2(10) CONSTRAINT JOBS_PK PRIMARY KEY, TITLE VARCHAR2(20) NOT NULL,"
            + " GRADE NUMBER(2))", "INSERT INTO JOBS VALUES ('IT_PROG', 'Programmer', 3)");
        CMDestination destination = destination("REVERT", "JOBS");
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
        assertTrue(script(destination).contains("DROP COLUMN \"GRADE\"\n/\n-- Revert\nALTER TABLE \"DST\".\"JOBS\" ADD"),
                   script(destination));
        // Nothing has run yet, so this BACKWARD ends at once at 8. Likewise, the second FORWARD
        // finds nothing left and ends at 9 again.
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        assertEquals(9, execute(destination, CMDestination.FORWARD));
        assertEquals(9, execute(destination, CMDestination.FORWARD));
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        // Column names of DST's table in position order, joined by commas; the bind is the table
        // name.
        String columns = "SELECT LISTAGG(COLUMN_NAME, ',') WITHIN GROUP (ORDER BY ORDINAL_POSITION) FROM"
            + " INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'DST' AND TABLE_NAME = ?";
        // After the revert, GRADE is back as the last column with the row's value 3 restored, and
        // the check constraint from the source is gone.
        assertEquals("JOB_ID,TITLE,GRADE:3", CMClientTest.query(d, "SELECT (" + columns + ") || ':' || GRADE FROM JOBS",
                                                               "JOBS"));
        assertEquals("0", CMClientTest.query(d, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE"
            + " CONSTRAINT_NAME = ?", "JOBS_SAL_CK"));
        // A second BACKWARD has nothing left to undo. The FORWARD after it runs the whole script
        // again, leaving the source's three columns.
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        assertEquals(9, execute(destination, CMDestination.FORWARD));
        assertEquals("JOB_ID,TITLE,MIN_SAL", CMClientTest.query(d, columns, "JOBS"));
        d.close();
    }

    @Test
    void eachStepsRevertUndoesThatStepAndARunThatStoppedIsRevertedFromWhereItStopped() throws Exception
    {
        // The source adds a unique key on CODE. Both DST rows have CODE 'S', so step 6, which adds
        // that key, cannot succeed at the destination.
        run(source, "CREATE TABLE DEPTS (ID NUMBER(4) CONSTRAINT DEPTS_PK PRIMARY KEY, NAME VARCHAR2(30),"
            + " CODE VARCHAR2(5), CONSTRAINT DEPTS_CODE_UK UNIQUE (CODE))");
        VdbAutoCommitSession d = client.getDBSession(dst);
        run(d, "CREATE TABLE DEPTS (ID NUMBER(4) CONSTRAINT DEPTS_PK PRIMARY KEY, NAME VARCHAR2(20), CODE VARCHAR2(5),"
            + " OLD NUMBER(2))", "INSERT INTO DEPTS VALUES (1, 'a', 'S', 7)", "INSERT INTO DEPTS VALUES (2, 'b', 'S', 8)");
        CMDestination destination = destination("PAIRS", "DEPTS");
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
        assertTrue(script(destination).contains("-- Step 5\n-- Proceed\nALTER TABLE \"DST\".\"DEPTS\" MODIFY (\"NAME\""
            + " VARCHAR2(30))\n/\n-- Step 6\n-- Proceed\nALTER TABLE \"DST\".\"DEPTS\" ADD CONSTRAINT \"DEPTS_CODE_UK\" UNIQUE"
            + " (\"CODE\")\n/\n-- Revert\n-- Vbz-0003\n-- Vbz-3023\n-- Vbz-3022\nALTER TABLE \"DST\".\"DEPTS\" DROP CONSTRAINT"
            + " \"DEPTS_CODE_UK\"\n/\n"), script(destination));
        // The forward run stops there with status 10 instead of the 9 of a completed run. The
        // backward run then undoes only the steps that did run.
        assertEquals(10, execute(destination, CMDestination.FORWARD));
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        // Both rows are back with their OLD values 7 and 8, so the dropped column was written
        // back. The recovery table is gone afterwards.
        assertEquals("1:7 2:8", CMClientTest.query(d, "SELECT LISTAGG(ID || ':' || OLD, ' ') WITHIN GROUP (ORDER BY ID)"
            + " FROM DEPTS WHERE CODE = ?", "S"));
        assertEquals("0", CMClientTest.query(d, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?",
                                             "DEPTS$$OCMrecovery"));
        d.close();
    }

    @Test
    void theRevertOfAChangeToARenamedColumnNamesItByItsNewName() throws Exception
    {
        VdbAutoCommitSession d = client.getDBSession(dst);
        // T3 exists only at DST. The directive below renames A to AA and changes AA's datatype;
        // the second entry names the column by its new name.
        run(d, "CREATE TABLE T3 (ID NUMBER(3) PRIMARY KEY, A VARCHAR2(10), B VARCHAR2(10))",
            "INSERT INTO T3 VALUES (1, 'x', 'y')");
        CMPlan plan = client.createPlan("RENAME", null);
        VbzuDiffCollection diffs = new VbzuDiffCollection();
        diffs.insert(new VbzuDiffEntry(VbzuDiffAttribute.NAME, VbzuDiffSubobject.COLUMN, "A",
                                       new VbzuStringDiffValue("AA")));
        diffs.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "AA",
                                       VbzuDatatypeDiffValue.parse("VARCHAR2(20)")));
        plan.addDirective(13, "DST", "T3", source, diffs);
        CMDestination destination = plan.addDestination("D", src, dst);
        // No exemplar is used, so no SCHEMA_MAP option is given; the directive already names DST.
        assertEquals(8, translate(destination, "", new Callback()));
        // Step 2 and its revert both name the column AA, and the revert restores length 10.
        assertTrue(script(destination).contains("-- Step 2\n-- Proceed\nALTER TABLE \"DST\".\"T3\" MODIFY (\"AA\""
            + " VARCHAR2(20))\n/\n-- Revert\nALTER TABLE \"DST\".\"T3\" MODIFY (\"AA\" VARCHAR2(10))\n/\n"),
            script(destination));
        assertEquals(9, execute(destination, CMDestination.FORWARD));
        assertEquals(8, execute(destination, CMDestination.BACKWARD));
        // After a forward and a backward run, the column is A again as CHARACTER VARYING of length
        // 10, and the row 1 x y is intact. DECODE adds the type text only for A.
        assertEquals("ID,A CHARACTER VARYING 10,B:1 x y", CMClientTest.query(d, "SELECT LISTAGG(COLUMN_NAME"
            + " || DECODE(COLUMN_NAME, 'A', ' ' || DATA_TYPE || ' ' || CHARACTER_MAXIMUM_LENGTH), ',') WITHIN GROUP"
            + " (ORDER BY ORDINAL_POSITION) || (SELECT ':' || ID || ' ' || A || ' ' || B FROM T3) FROM"
            + " INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'DST' AND TABLE_NAME = ?", "T3"));
        d.close();
    }

    @Test
    void aDropDirectiveDropsTheTableByRenamingItUntilTheCleanup() throws Exception
    {
        CMPlan plan = client.createPlan("DROP", null);
        VbzuDiffCollection drop = new VbzuDiffCollection();
        // An EXISTENCE entry set to false, with no subobject and no name, stands for dropping the
        // object itself.
        drop.insert(new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.NONE, (String) null,
                                      new VbzuBoolDiffValue(false)));
        plan.addDirective(13, "DST", "OLDTAB", source, drop);
        CMDestination destination = plan.addDestination("D", src, dst);
        assertEquals(8, translate(destination, "", new Callback()));
        // The table is not dropped at once. Step 1 drops its key and step 2 renames it to the
        // recovery name, each with a revert, and only the Cleanup section drops the renamed table.
        assertEquals("-- Step 1\n-- Proceed\n-- Vbz-3013\nALTER TABLE \"DST\".\"OLDTAB\" DROP CONSTRAINT \"OLDTAB_PK\"\n/\n"
                     + "-- Revert\nALTER TABLE \"DST\".\"OLDTAB\" ADD CONSTRAINT \"OLDTAB_PK\" PRIMARY KEY (\"ID\")\n/\n"
                     + "-- Step 2\n-- Proceed\n-- Vbz-3012\nRENAME \"OLDTAB\" TO \"OLDTAB$$OCMrecovery\"\n/\n"
                     + "-- Revert\nRENAME \"OLDTAB$$OCMrecovery\" TO \"OLDTAB\"\n/\n"
                     + "-- Cleanup\nDROP TABLE \"DST\".\"OLDTAB$$OCMrecovery\"\n/\n", script(destination));
        assertEquals("Vbz-0010 Vbz-0003 TABLE DST.OLDTAB: Vbz-2224 Vbz-2225\n", impacts(destination));
    }

    @Test
    void aDestinationThatMatchesGetsNoSteps() throws Exception
    {
        // SAME is identical on both sides, so the translation still reports 8 but writes neither
        // steps nor impacts.
        CMDestination destination = destination("SAME", "SAME");
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
        assertEquals("", script(destination));
        assertEquals("", impacts(destination));
    }

    @Test
    void aKeyDroppedBeforeTheAltersLeavesNothingToTheWrapup() throws Exception
    {
        CMDestination destination = destination("KEYS", "KEYS");
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
        // Bare statements in order, each Proceed followed by its Revert. OLD_PK is dropped first,
        // NAME is added, and the source's KEYS_PK is added last.
        assertEquals("ALTER TABLE \"DST\".\"KEYS\" DROP CONSTRAINT \"OLD_PK\"\n/\n"
                     + "ALTER TABLE \"DST\".\"KEYS\" ADD CONSTRAINT \"OLD_PK\" PRIMARY KEY (\"ID\")\n/\n"
                     + "ALTER TABLE \"DST\".\"KEYS\" ADD (\"NAME\" VARCHAR2(20))\n/\n"
                     + "ALTER TABLE \"DST\".\"KEYS\" DROP COLUMN \"NAME\"\n/\n"
                     + "ALTER TABLE \"DST\".\"KEYS\" ADD CONSTRAINT \"KEYS_PK\" PRIMARY KEY (\"ID\")\n/\n"
                     + "ALTER TABLE \"DST\".\"KEYS\" DROP CONSTRAINT \"KEYS_PK\"\n/\n", text(destination.getScriptLines()));
    }

    @Test
    void preserveColumnsKeepsAColumnTheExemplarLacks() throws Exception
    {
        CMDestination destination = destination("PRESERVE", "DEPT");
        // With PRESERVE_COLUMNS=true, OLD_CODE, which the exemplar lacks, does not appear in the
        // script; an impact with Vbz-2010 records it instead.
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST;PRESERVE_COLUMNS=true", new Callback()));
        assertTrue(!script(destination).contains("OLD_CODE"), script(destination));
        assertTrue(impacts(destination).contains("Vbz-2010 COLUMN OLD_CODE"), impacts(destination));
    }

    @Test
    void anObjectWithoutWorkItemsIsAnImpact() throws Exception
    {
        CMPlan plan = client.createPlan("SEQ", null);
        // A directive of object type 11 with an empty diff collection yields no script lines. The
        // object appears only in the impact log.
        plan.addDirective(11, "DST", "S1", source, new VbzuDiffCollection());
        CMDestination destination = plan.addDestination("D", src, dst);
        assertEquals(8, translate(destination, "", new Callback()));
        assertEquals("", script(destination));
        assertTrue(impacts(destination).contains("SEQUENCE DST.S1: Vbz-2049 SEQUENCE DST.S1"), impacts(destination));
    }

    @Test
    void aRunningTranslationRefusesAnotherStartAndIsInterrupted() throws Exception
    {
        CMDestination destination = destination("STOP", "EMP");
        Callback callback = new Callback();
        // Setting destination makes the callback, at the first status text, start a second
        // translation on the same destination and then interrupt this one.
        callback.destination = destination;
        // The interrupted translation reports 12, the second start was refused with
        // VbozDestinationException, and no script was stored. A later translation with a fresh
        // callback still completes with 8.
        assertEquals(12, translate(destination, "SCHEMA_MAP=SRC=DST", callback));
        assertTrue(callback.refused instanceof VbozDestinationException, String.valueOf(callback.refused));
        assertEquals("", script(destination));
        assertEquals(8, translate(destination, "SCHEMA_MAP=SRC=DST", new Callback()));
    }

    @Test
    void unreachableDatabasesAndUnreadableExemplarsFailTheTranslation() throws Exception
    {
        CMPlan plan = client.createPlan("FAIL", null);
        // Same dst user with a wrong password: startTranslation itself throws
        // VbozDestinationException.
        CMDestination wrong = plan.addDestination("W", src, client.getTargetCredentials("dst", "wrong", "h:1521:TRANSDST"));
        assertThrows(VbozDestinationException.class, () -> wrong.startTranslation(new Callback(), ""));
        // Inserts an exemplar row for this plan straight into the repository, with three raw bytes
        // as its ATTRIBUTES. Translating a new destination of the plan then ends with status 13
        // and still writes some status text.
        VdbParamList binds = new VdbParamList();
        binds.addItem(plan.getPlanId());
        binds.addItem(new byte[] {1, 2, 3});
        client.getRepositorySession().executeUpdate(client.getRepositorySession().createStatement(
            "INSERT INTO VBOZ_EXEMPLARS (EXEMPLAR_ID, PLAN_ID, OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, ATTRIBUTES)"
            + " VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, 13, 'DST', 'BAD', ?)", binds));
        Callback callback = new Callback();
        assertEquals(13, translate(plan.addDestination("D", src, dst), "", callback));
        assertTrue(callback.text.length() > 0);
    }
}
