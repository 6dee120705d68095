/*
 * Covers creating plans, finding them by name and deleting them in a repository. run executes an
 * update whose one placeholder is bound to a plan id. count appends " = ?" to the caller's table
 * and column text and binds a single value. The deletion test adds rows for two plans to each
 * table with direct SQL, deletes one plan, and then counts what remains.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbStatement;

class CMPlanTest
{
    static CMClient client;

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("rep", "rep", "h:1521:PLANREPO", "tester");
        TestRepository.install(client.getRepositorySession());
    }

    static void run(String sql, int planId) throws Exception
    {
        VdbAutoCommitSession rep = client.getRepositorySession();
        VdbParamList binds = new VdbParamList();
        binds.addItem(planId);
        // The SQL must contain exactly one placeholder, for the plan id.
        VdbStatement stmt = rep.createStatement(sql, binds);
        rep.executeUpdate(stmt);
        stmt.close();
    }

    static int count(String tableAndColumn, int value) throws Exception
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(value);
        VdbStatement stmt = client.getRepositorySession().createStatement(
            "SELECT COUNT(*) FROM " + tableAndColumn + " = ?", binds);
        VdbResultSet rs = client.getRepositorySession().executeQuery(stmt);
        rs.next();
        int n = rs.getInt(1);
        stmt.close();
        return n;
    }

    @Test
    void plansAreCreatedFoundByNameAndDeleted() throws Exception
    {
        CMPlan one = client.createPlan("ONE", "src:1521:SRC");
        CMPlan two = client.createPlan("TWO", "src:1521:SRC");
        assertNotEquals(one.getPlanId(), two.getPlanId());
        assertEquals(one.getPlanId(), client.getPlan("ONE").getPlanId());

        one.deletePlan();
        // Once deleted, the plan can no longer be found by name, and the deleted object no longer
        // answers getPlanId.
        assertThrows(VboInitFailureException.class, () -> client.getPlan("ONE"));
        assertThrows(NullPointerException.class, one::getPlanId);
        assertEquals(two.getPlanId(), client.getPlan("TWO").getPlanId());
    }

    @Test
    void anUnknownPlanIsNotFoundAndANameIsTakenOnce() throws Exception
    {
        VboInitFailureException e = assertThrows(VboInitFailureException.class, () -> client.getPlan("NONE"));
        // The exception's first argument is the name that was not found.
        assertEquals("NONE", e.args[0]);
        client.createPlan("ONCE", null);
        // Creating a second plan with a taken name fails as an update error.
        assertThrows(VboDataSourceUpdateException.class, () -> client.createPlan("ONCE", null));
    }

    @Test
    void deletingAPlanRemovesWhatIsKeptAgainstIt() throws Exception
    {
        int gone = client.createPlan("GONE", null).getPlanId();
        int kept = client.createPlan("KEPT", null).getPlanId();
        for (int id : new int[] { gone, kept })
        {
            run("INSERT INTO VBOZ_EXEMPLARS (EXEMPLAR_ID, PLAN_ID, OBJ_TYPE, OBJ_NAME) "
                + "VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, 1, 'T')", id);
            run("INSERT INTO VBOZ_DIRECTIVES (DIRECTIVE_ID, PLAN_ID, OBJ_TYPE, OBJ_NAME) "
                + "VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, 1, 'T')", id);
            // NAME takes CURRVAL, the value just drawn for DEST_ID, which gives each destination a
            // distinct name.
            run("INSERT INTO VBOZ_DESTINATIONS (DEST_ID, PLAN_ID, NAME) "
                + "VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, VBOZ_ID_SEQ.CURRVAL)", id);
            // The line and history rows link to a plan only through DEST_ID, so the counts below
            // cover the whole table.
            run("INSERT INTO VBOZ_DEST_LINES (DEST_ID, KIND, LINE_NUMBER) "
                + "SELECT DEST_ID, 1, 1 FROM VBOZ_DESTINATIONS WHERE PLAN_ID = ?", id);
            run("INSERT INTO VBOZ_EXEC_HISTORY (HISTORY_ID, DEST_ID) "
                + "SELECT VBOZ_ID_SEQ.NEXTVAL, DEST_ID FROM VBOZ_DESTINATIONS WHERE PLAN_ID = ?", id);
        }
        client.getPlan("GONE").deletePlan();
        for (String table : new String[] { "VBOZ_EXEMPLARS", "VBOZ_DIRECTIVES", "VBOZ_DESTINATIONS" })
        {
            // After deletion, each plan-keyed table has no rows for the deleted plan and keeps the
            // kept plan's one row.
            assertEquals(0, count(table + " WHERE PLAN_ID", gone), table);
            assertEquals(1, count(table + " WHERE PLAN_ID", kept), table);
        }
        // Only the kept plan's destination still has a line and a history row.
        assertEquals(1, count("VBOZ_DEST_LINES WHERE 1", 1));
        assertEquals(1, count("VBOZ_EXEC_HISTORY WHERE 1", 1));
    }
}
