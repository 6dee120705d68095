/*
 * Runs destination scripts against a live destination database and checks both the state each run
 * reports and the tables it leaves behind. destination stores a script as the kind-1 lines of a
 * new plan. run starts executeScript, expects it to return 6, and then waits up to 60 seconds for
 * the first status that its Callback receives. tables lists the matching tables in schema DST.
 * Within a test the runs depend on their order, because each run starts from what the previous run
 * left in the database and the repository.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.vboz.DestinationLines;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;

class CMExecutionTest
{
    static CMClient client;
    /**
     * The same credentials serve as both the source and the destination of every plan.
     */
    static VxxTargetCredentials dest;
    /**
     * A session kept open on the destination, used to check tables and to run setup statements.
     */
    static VdbAutoCommitSession destSession;

    /**
     * Runs report their progress through this callback; the status queue lets the test thread
     * block until a status arrives.
     */
    static class Callback implements CMStatusCallback
    {
        StringBuffer text = new StringBuffer();
        /**
         * add throws IllegalStateException once four statuses are waiting unpolled, so each
         * callback is meant for only a few runs.
         */
        BlockingQueue<Short> states = new ArrayBlockingQueue<Short>(4);

        public void updateStatusText(int historyId, String chunk)
        {
            text.append(chunk);
        }

        public void updateCurrentStatus(int historyId, short status)
        {
            states.add(status);
        }
    }

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("rep", "rep", "h:1521:EXECREPO", "tester");
        TestRepository.install(client.getRepositorySession());
        dest = client.getTargetCredentials("dst", "dstpw", "h:1521:EXECDST");
        destSession = client.getDBSession(dest);
    }

    static CMDestination destination(String plan, String... script) throws Exception
    {
        CMDestination destination = client.createPlan(plan, null).addDestination("D", dest, dest);
        DestinationLines.save(destination.m_destination, 1, script);
        return destination;
    }

    static short run(CMDestination destination, int direction, Callback callback) throws Exception
    {
        // A run that is accepted returns 6 straight away; its outcome arrives later as a status.
        assertEquals(6, destination.executeScript(dest, direction, "tester", callback));
        Short state = callback.states.poll(60, TimeUnit.SECONDS);
        // If no status arrives within 60 seconds this gives -99, which fails the caller's
        // assertion instead of unboxing null.
        return state == null ? -99 : state;
    }

    static String tables(String like) throws Exception
    {
        // LISTAGG over no rows yields null, so a missing table shows up as null rather than an
        // empty string.
        return CMClientTest.query(destSession,
            "SELECT LISTAGG(TABLE_NAME, ',') WITHIN GROUP (ORDER BY TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES "
            + "WHERE TABLE_SCHEMA = 'DST' AND TABLE_NAME LIKE ?", like);
    }

    @Test
    void theScriptRunsForwardRevertsAndCleansUp() throws Exception
    {
        // Each step has a "-- Proceed" part and a "-- Revert" part, each ended by "/"; the "--
        // Cleanup" section comes after the steps.
        CMDestination destination = destination("RUN",
            "-- Step 1", "-- create T1", "-- Proceed", "CREATE TABLE T1 (A NUMBER, B VARCHAR2(10))", "/",
            "-- Revert", "DROP TABLE T1", "/",
            "-- Step 2", "-- Proceed", "CREATE TABLE T2 AS SELECT * FROM T1", "/", "-- Revert", "DROP TABLE T2", "/",
            "-- Cleanup", "CREATE TABLE DONE (A NUMBER)", "/");
        // The starting state is set to 8 here, and the BACKWARD run below is expected to return to
        // it.
        destination.m_destination.setState((short) 8);
        Callback callback = new Callback();
        // A FORWARD run that completes ends in state 9, and the streamed text includes the
        // statements it ran.
        assertEquals(9, run(destination, CMDestination.FORWARD, callback));
        assertEquals("T1,T2", tables("T_"));
        assertTrue(callback.text.indexOf("CREATE TABLE T2") > 0, callback.text.toString());
        // BACKWARD runs the Revert parts and drops both tables.
        assertEquals(8, run(destination, CMDestination.BACKWARD, new Callback()));
        assertEquals(null, tables("T_"));
        // CLEANUP ends in state 11 and runs the Cleanup section, which creates DONE.
        assertEquals(11, run(destination, CMDestination.CLEANUP, new Callback()));
        assertEquals("DONE", tables("DONE"));
        assertTrue(destination.getLastExecutionLog().length > 0);
    }

    @Test
    void aFailingStepEndsInState10AndTheDestinationRunsAgain() throws Exception
    {
        CMDestination destination = destination("FAIL",
            "-- Step 1", "-- Proceed", "CREATE TABLE F1 (A NUMBER)", "/", "-- Revert", "DROP TABLE F1", "/",
            "-- Step 2", "-- Proceed", "INSERT INTO NO_SUCH_TABLE VALUES (1)", "/", "-- Revert", "DROP TABLE F1", "/");
        // Step 2 inserts into a table that does not exist, so the run ends in state 10 and the
        // database error appears in the last execution log.
        assertEquals(10, run(destination, CMDestination.FORWARD, new Callback()));
        StringBuffer log = new StringBuffer();
        for (int i = 0; i < destination.getLastExecutionLog().length; i++)
        {
            log.append(destination.getLastExecutionLog()[i].line);
        }
        assertTrue(log.indexOf("NO_SUCH_TABLE") > 0, log.toString());
        // run still gets 6, so a failed run leaves the destination free to start another run.
        assertEquals(10, run(destination, CMDestination.FORWARD, new Callback()));
    }

    @Test
    void aRunGoesOnFromWhereTheLastRunOfItsScriptStoppedAndARevertEndsInTheStateBeforeTheRuns() throws Exception
    {
        String[] script = {"-- Step 1", "-- Proceed", "CREATE TABLE R1 (A NUMBER)", "/", "-- Revert", "DROP TABLE R1", "/",
            "-- Step 2", "-- Proceed", "INSERT INTO R2 VALUES (1)", "/", "-- Revert", "DELETE FROM R2", "/",
            "-- Step 3", "-- Proceed", "CREATE TABLE R3 (A NUMBER)", "/", "-- Revert", "DROP TABLE R3", "/"};
        CMDestination destination = destination("RESUME", script);
        destination.m_destination.setState((short) 8);
        // R2 does not exist, so step 2 fails after step 1 has created R1.
        assertEquals(10, run(destination, CMDestination.FORWARD, new Callback()));
        // Reverting drops R1 and returns to state 8, the state set before the runs.
        assertEquals(8, run(destination, CMDestination.BACKWARD, new Callback()));
        assertEquals(null, tables("R_"));
        assertEquals(10, run(destination, CMDestination.FORWARD, new Callback()));
        // Once R2 exists outside the script, step 2 can succeed.
        CMTranslationTest.run(destSession, "CREATE TABLE R2 (A NUMBER)");
        assertEquals(9, run(destination, CMDestination.FORWARD, new Callback()));
        assertEquals("R1,R2,R3", tables("R_"));
        // With R3 dropped outside the script, reverting step 3 fails and the run ends in state 10.
        CMTranslationTest.run(destSession, "DROP TABLE R3");
        assertEquals(10, run(destination, CMDestination.BACKWARD, new Callback()));
        // Once R3 is back, the revert completes; R2 remains because step 2's revert only deletes
        // rows.
        CMTranslationTest.run(destSession, "CREATE TABLE R3 (A NUMBER)");
        assertEquals(8, run(destination, CMDestination.BACKWARD, new Callback()));
        assertEquals("R2", tables("R_"));
        assertEquals(8, run(destination, CMDestination.BACKWARD, new Callback()));
        // The first proceed statement is changed and the script is saved again, so the next
        // FORWARD run creates R0 in place of R1.
        script[2] = "CREATE TABLE R0 (A NUMBER)";
        DestinationLines.save(destination.m_destination, 1, script);
        assertEquals(9, run(destination, CMDestination.FORWARD, new Callback()));
        assertEquals("R0,R2,R3", tables("R_"));
    }

    @Test
    void errorOutputThatFillsItsPipeDoesNotBlockARunAndARunThatCannotStartLeavesTheDestinationFree() throws Exception
    {
        // A Tcl step writes 200000 characters to standard error before the table is created, and
        // the run must still finish.
        CMDestination destination = destination("NOISY",
            "-- Step 1", "-- Proceed", "-- Tcl", "puts stderr [string repeat x 200000]", "/", "CREATE TABLE N1 (A NUMBER)", "/");
        Callback callback = new Callback();
        assertEquals(9, run(destination, CMDestination.FORWARD, callback));
        assertTrue(callback.text.indexOf("xxxx") > 0);
        String home = System.getProperty("OCM_HOME");
        // With OCM_HOME pointing at a missing folder, the run cannot start.
        System.setProperty("OCM_HOME", home + "/no-such-folder");
        try
        {
            assertEquals(10, run(destination, CMDestination.BACKWARD, new Callback()));
            // A second run gives the same result, which shows that the first failed start did not
            // leave the destination held.
            assertEquals(10, run(destination, CMDestination.BACKWARD, new Callback()));
        }
        finally
        {
            // OCM_HOME is restored so that later runs in the class can start.
            System.setProperty("OCM_HOME", home);
        }
    }

    @Test
    void anInterruptedRunStopsAndTheDestinationRunsAgain() throws Exception
    {
        CMDestination destination = destination("SLOW",
            "-- Step 1", "-- Proceed", "-- Tcl", "after 20000", "/", "CREATE TABLE S1 (A NUMBER)", "/");
        Callback callback = new Callback();
        assertEquals(6, destination.executeScript(dest, CMDestination.FORWARD, "tester", callback));
        // A second run requested while the first is still waiting is refused with 10.
        assertEquals(10, destination.executeScript(dest, CMDestination.FORWARD, "tester", callback));
        // This gives the first run time to reach the 20-second Tcl wait.
        Thread.sleep(1500);
        long start = System.currentTimeMillis();
        destination.interruptExecution();
        // The interrupt must return well before the 20-second wait would have ended.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // The run was stopped before its CREATE TABLE, so S1 does not exist.
        assertEquals(null, tables("S_"));
        assertEquals(6, destination.executeScript(dest, CMDestination.CLEANUP, "tester", new Callback()));
    }
}
