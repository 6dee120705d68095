/*
 * Translates plans of the JOBS and EMPLOYEES exemplars for several destination databases, and
 * checks both the scripts produced and the tables left by running them. translated first runs the
 * destination's setup SQL, then builds a plan named after the destination service, translates it
 * and waits for state 8. forwardAndBack expects state 9 after a FORWARD run and state 8 after a
 * BACKWARD run, and compares tables after each. Each test uses its own destination service, so the
 * tests neither share tables nor plan names.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * Plans of tables with a foreign key: the source (user hr) has JOBS and EMPLOYEES, whose
 * EMP_JOB_FK references JOBS; each destination holds JOBS, or nothing, or an EMPLOYEES without
 * the key.
 */
class CMForeignKeyTest
{
    /**
     * The same DDL creates JOBS in the source and serves as destination setup where a test needs
     * an existing JOBS.
     */
    static final String JOBS = "CREATE TABLE JOBS (JOB_ID VARCHAR2(10) CONSTRAINT JOBS_PK PRIMARY KEY,"
        + " TITLE VARCHAR2(35) NOT NULL, CONSTRAINT JOBS_TITLE_UK UNIQUE (TITLE))";
    /**
     * %1$s is the schema and is used twice. The trailing "\n/\n" matches the way each statement
     * ends in the translated script.
     */
    static final String FK = "ALTER TABLE \"%1$s\".\"EMPLOYEES\" ADD CONSTRAINT \"EMP_JOB_FK\" FOREIGN KEY (\"JOB_ID\")"
        + " REFERENCES \"%1$s\".\"JOBS\" (\"JOB_ID\")\n/\n";
    static CMClient client;
    static VxxTargetCredentials hr;

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("rep", "rep", "h:1521:FKREPO", "tester");
        TestRepository.install(client.getRepositorySession());
        hr = client.getTargetCredentials("hr", "hr", "h:1521:FKSRC");
        // In the source, EMPLOYEES references JOBS through EMP_JOB_FK, so every exemplar of
        // EMPLOYEES carries that key.
        CMTranslationTest.run(client.getDBSession(hr), JOBS, "CREATE TABLE EMPLOYEES (EMP_ID NUMBER(6) CONSTRAINT"
            + " EMPLOYEES_PK PRIMARY KEY, JOB_ID VARCHAR2(10) CONSTRAINT EMP_JOB_FK REFERENCES JOBS (JOB_ID), CV CLOB)");
    }

    /**
     * The destination of a plan of the tables' exemplars, translated with the options, after the
     * destination database's statements.
     */
    static CMDestination translated(VxxTargetCredentials dst, String options, String[] tables, String... sql)
        throws Exception
    {
        CMTranslationTest.run(client.getDBSession(dst), sql);
        // The plan is named after the service; reusing a service would try to create a second plan
        // with the same name.
        CMPlan plan = client.createPlan(dst.service, null);
        for (int i = 0; i < tables.length; i++)
        {
            plan.addExemplar(13, "HR", tables[i], client.getExistingVboDBObject(13, tables[i], client.getDBSession(hr)));
        }
        CMDestination destination = plan.addDestination("D", hr, dst);
        CMTranslationTest.Callback callback = new CMTranslationTest.Callback();
        destination.startTranslation(callback, options);
        // Translation must report state 8 within 60 seconds; a timeout gives null and fails the
        // assertion.
        assertEquals((short) 8, callback.states.poll(60, TimeUnit.SECONDS));
        return destination;
    }

    static short execute(CMDestination destination, VxxTargetCredentials dst, int direction) throws Exception
    {
        CMTranslationTest.Callback callback = new CMTranslationTest.Callback();
        destination.executeScript(dst, direction, "tester", callback);
        // poll returns null on timeout, and unboxing that null for the short return value throws
        // NullPointerException.
        return callback.states.poll(60, TimeUnit.SECONDS);
    }

    /**
     * Runs the script FORWARD, then BACKWARD, and checks the destination's tables after each.
     */
    static void forwardAndBack(CMDestination destination, VxxTargetCredentials dst, String forward, String backward)
        throws Exception
    {
        assertEquals(9, execute(destination, dst, CMDestination.FORWARD));
        assertEquals(forward, tables(dst));
        assertEquals(8, execute(destination, dst, CMDestination.BACKWARD));
        assertEquals(backward, tables(dst));
    }

    /**
     * The destination's tables, each with its constraints.
     */
    static String tables(VxxTargetCredentials dst) throws Exception
    {
        VdbAutoCommitSession session = client.getDBSession(dst);
        // For each table, the constraint names are listed in order inside parentheses, and the
        // tables are joined by spaces, for example "JOBS(JOBS_PK,JOBS_TITLE_UK)". A schema with no
        // tables gives null.
        String tables = CMClientTest.query(session, "SELECT LISTAGG(TABLE_NAME || '(' || (SELECT LISTAGG(CONSTRAINT_NAME,"
            + " ',') WITHIN GROUP (ORDER BY CONSTRAINT_NAME) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C WHERE"
            + " C.TABLE_SCHEMA = T.TABLE_SCHEMA AND C.TABLE_NAME = T.TABLE_NAME) || ')', ' ') WITHIN GROUP (ORDER BY"
            + " TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES T WHERE TABLE_SCHEMA = ?", dst.username.toUpperCase());
        session.close();
        return tables;
    }

    @Test
    void aCreatedTableGetsItsKeyByAnAlterInTheWrapup() throws Exception
    {
        VxxTargetCredentials dst = client.getTargetCredentials("hr", "hr", "h:1521:FKDST1");
        // The destination already holds JOBS, so only EMPLOYEES is created.
        CMDestination destination = translated(dst, "", new String[] {"EMPLOYEES"}, JOBS);
        String script = CMTranslationTest.script(destination);
        // The script ends with a Vbz-3110 step that adds the key after the tables, and its Revert
        // part drops the key.
        assertTrue(script.endsWith("-- Vbz-3110\n" + String.format(FK, "HR") + "-- Revert\n"
                                   + "ALTER TABLE \"HR\".\"EMPLOYEES\" DROP CONSTRAINT \"EMP_JOB_FK\"\n/\n"), script);
        // Splitting into exactly two parts means "FOREIGN KEY" appears once, so the CREATE TABLE
        // carries no inline key.
        assertEquals(2, script.split("FOREIGN KEY").length, script);
        // Going back leaves the destination's own JOBS, with its constraints unchanged.
        forwardAndBack(destination, dst, "EMPLOYEES(EMPLOYEES_PK,EMP_JOB_FK) JOBS(JOBS_PK,JOBS_TITLE_UK)",
                       "JOBS(JOBS_PK,JOBS_TITLE_UK)");
    }

    @Test
    void theKeyOfACreatedTableIsAddedAfterTheTableItReferencesIsCreated() throws Exception
    {
        VxxTargetCredentials dst = client.getTargetCredentials("hr", "hr", "h:1521:FKDST2");
        // An empty destination: both tables are created, and going back removes everything.
        CMDestination destination = translated(dst, "", new String[] {"EMPLOYEES", "JOBS"});
        String script = CMTranslationTest.script(destination);
        assertTrue(script.indexOf(String.format(FK, "HR")) > script.indexOf("CREATE TABLE \"HR\".\"JOBS\""), script);
        forwardAndBack(destination, dst, "EMPLOYEES(EMPLOYEES_PK,EMP_JOB_FK) JOBS(JOBS_PK,JOBS_TITLE_UK)",
                       null);
    }

    @Test
    void aKeyAddedToAnAlteredTableWaitsForTheTableItReferencesAndFollowsTheSchemaMap() throws Exception
    {
        VxxTargetCredentials dst = client.getTargetCredentials("app", "app", "h:1521:FKDST3");
        // SCHEMA_MAP=HR=APP moves the objects into APP, and the destination's existing EMPLOYEES
        // has no key.
        CMDestination destination = translated(dst, "SCHEMA_MAP=HR=APP", new String[] {"EMPLOYEES", "JOBS"},
            "CREATE TABLE EMPLOYEES (EMP_ID NUMBER(6) CONSTRAINT EMPLOYEES_PK PRIMARY KEY, JOB_ID VARCHAR2(10), CV CLOB)");
        String script = CMTranslationTest.script(destination);
        assertTrue(script.indexOf(String.format(FK, "APP")) > script.indexOf("CREATE TABLE \"APP\".\"JOBS\""), script);
        // After mapping, the impact report must not mention the HR schema.
        assertTrue(!CMTranslationTest.impacts(destination).contains("HR."), CMTranslationTest.impacts(destination));
        // Going back drops JOBS and the added key, leaving EMPLOYEES as it was.
        forwardAndBack(destination, dst, "EMPLOYEES(EMPLOYEES_PK,EMP_JOB_FK) JOBS(JOBS_PK,JOBS_TITLE_UK)",
                       "EMPLOYEES(EMPLOYEES_PK)");
    }

    @Test
    void aKeyDroppedWithItsColumnComesBackAfterTheColumnAndItsRows() throws Exception
    {
        VxxTargetCredentials dst = client.getTargetCredentials("hr", "hr", "h:1521:FKDST4");
        // The destination's JOBS has an extra GRADE_ID column that references GRADES and holds a
        // row; the exemplar has no such column.
        CMDestination destination = translated(dst, "", new String[] {"JOBS"},
            "CREATE TABLE GRADES (ID NUMBER(2) CONSTRAINT GRADES_PK PRIMARY KEY)", "INSERT INTO GRADES VALUES (3)",
            JOBS.replace("NOT NULL,", "NOT NULL, GRADE_ID NUMBER(2) CONSTRAINT JOBS_GRADE_FK REFERENCES GRADES (ID),"),
            "INSERT INTO JOBS VALUES ('IT_PROG', 'Programmer', 3)");
        // Going forward removes the column and its key and adds JOBS$$OCMrecovery, which has no
        // constraints. Going back restores the key and removes the recovery table.
        forwardAndBack(destination, dst, "GRADES(GRADES_PK) JOBS(JOBS_PK,JOBS_TITLE_UK) JOBS$$OCMrecovery()",
                       "GRADES(GRADES_PK) JOBS(JOBS_GRADE_FK,JOBS_PK,JOBS_TITLE_UK)");
        VdbAutoCommitSession session = client.getDBSession(dst);
        // The row's GRADE_ID value of 3 comes back with the column.
        assertEquals("3", CMClientTest.query(session, "SELECT GRADE_ID FROM JOBS WHERE JOB_ID = ?", "IT_PROG"));
        session.close();
    }
}
