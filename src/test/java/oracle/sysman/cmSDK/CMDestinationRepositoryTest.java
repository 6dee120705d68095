/*
 * Tests that a plan's directives, destinations, execution output and numbered lines are written to
 * the repository database and read back from it. install sets up that repository once for the
 * class, and each test then creates its own plan under a distinct name through the shared client.
 * A second plan with the same name would fail at createPlan. The destination helper adds a
 * destination "D" with fixed source and destination credentials. text flattens log lines into one
 * "number:line" string, so a single assertion checks both the order and the numbering.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.vboz.DestinationLines;
import oracle.sysman.vbo.vboz.VbozDestinationImpl;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxTargetCredentials;

class CMDestinationRepositoryTest
{
    /**
     * Shared by every test; it holds the repository session that the tests query directly.
     */
    static CMClient client;

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("rep", "rep", "h:1521:DESTREPO", "tester");
        // The repository tables must exist before any test creates a plan.
        TestRepository.install(client.getRepositorySession());
    }

    static VbozDestinationImpl destination(String plan) throws Exception
    {
        // The source uses role NORMAL and the destination uses SYSDBA, so if the two credentials
        // were swapped when stored or read, the assertions that read them back would show it.
        return client.createPlan(plan, null).addDestination("D",
            new VxxTargetCredentials("s", "sp", "src:1521:S", "NORMAL", null),
            new VxxTargetCredentials("d", "dp", "dst:1521:D", "SYSDBA", null)).m_destination;
    }

    static String text(VbozLogLine[] lines)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            // Each line becomes "number:text" plus a space, so lines (0,"a") and (1,"b") give "0:a
            // 1:b " and trim then drops the trailing space; a null line text is appended as the
            // word null.
            text.append(lines[i].lineNumber).append(':').append(lines[i].line).append(' ');
        }
        // An empty array gives the empty string.
        return text.toString().trim();
    }

    @Test
    void addDirectiveStoresTheObjectAndItsSerializedDiffs() throws Exception
    {
        CMPlan plan = client.createPlan("DIRECTED", null);
        VbzuDiffCollection diffs = new VbzuDiffCollection();
        // One entry is on a column subobject with a string value and the other is on the whole
        // object with a null subobject name and an integer value, so both kinds of value go
        // through storage.
        diffs.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME",
                                       new VbzuStringDiffValue("VARCHAR2(20)")));
        diffs.insert(new VbzuDiffEntry(VbzuDiffAttribute.DEGREE, VbzuDiffSubobject.NONE, (String) null,
                                       new VbzuIntegerDiffValue(4)));
        plan.addDirective(13, "SCOTT", "EMP", client.getRepositorySession(), diffs);

        VdbParamList binds = new VdbParamList();
        binds.addItem(plan.getPlanId());
        VdbStatement stmt = client.getRepositorySession().createStatement(
            "SELECT OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, DIFFS FROM VBOZ_DIRECTIVES WHERE PLAN_ID = ?", binds);
        VdbResultSet rs = client.getRepositorySession().executeQuery(stmt);
        // The plan was just created and holds one directive, so the first row is the one added.
        rs.next();
        assertEquals("13 SCOTT EMP", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
        // The DIFFS column holds the collection in Java serialized form; deserializing it gives
        // back a collection whose entries are compared with the originals in order, by toString.
        Enumeration stored = ((VbzuDiffCollection) new ObjectInputStream(
            new ByteArrayInputStream(rs.getBytes(4))).readObject()).elements();
        for (Enumeration e = diffs.elements(); e.hasMoreElements();)
        {
            assertEquals(e.nextElement().toString(), stored.nextElement().toString());
        }
        // The stored collection must not hold more entries than the one that was added.
        assertEquals(false, stored.hasMoreElements());
        stmt.close();
    }

    @Test
    void aDestinationIsFoundAgainWithItsCredentialsInItsOwnPlanOnly() throws Exception
    {
        destination("FIRST");
        CMPlan other = client.createPlan("SECOND", null);
        // The destination is looked up again by plan name and destination name, so the credentials
        // come from the repository and not from the object that was created.
        VbozDestinationImpl found = client.getPlan("FIRST").getDestination("D").m_destination;
        VxxTargetCredentials src = found.getSourceCredentials();
        VxxTargetCredentials dst = found.getDestinationCredentials();
        assertEquals("s sp src:1521:S NORMAL", src.username + " " + src.password + " " + src.service + " " + src.role);
        assertEquals("d dp dst:1521:D SYSDBA", dst.username + " " + dst.password + " " + dst.service + " " + dst.role);

        // SECOND has no destination named D, so the lookup only searches within its own plan.
        VboInitFailureException e = assertThrows(VboInitFailureException.class, () -> other.getDestination("D"));
        // The exception's first argument joins the plan id, -1 and the name; for example, plan id
        // 42 gives "42.-1.D".
        assertEquals(other.getPlanId() + ".-1.D", e.args[0]);
    }

    @Test
    void outputLinesAreKeptByExecution() throws Exception
    {
        VbozDestinationImpl dest = destination("EXECUTED");
        // Each call to startingExecution returns a new id, and the lines below are saved against
        // one of those ids.
        int first = dest.startingExecution(CMDestination.FORWARD, "me");
        int second = dest.startingExecution(CMDestination.BACKWARD, "me");
        assertNotEquals(first, second);
        // The lines are saved out of order and interleaved between the two executions. Reading
        // them back gives each execution only its own lines, ordered by line number.
        dest.saveOutputLogLine(second, 0, "c");
        dest.saveOutputLogLine(first, 1, "b");
        dest.saveOutputLogLine(first, 0, "a");
        assertEquals("0:a 1:b", text(dest.getOutputLogLines(first)));
        assertEquals("0:c", text(dest.getOutputLogLines(second)));
    }

    @Test
    void theLastStoredStatusIsTheStateBeforeTheScriptWasExecuted() throws Exception
    {
        VbozDestinationImpl dest = destination("STATED");
        // After the states 8, then 10, then 9, the last stored status is 8. It is read through a
        // fresh lookup, so the value comes from the repository.
        dest.setState((short) 8);
        dest.setState((short) 10);
        dest.setState((short) 9);
        assertEquals(8, client.getPlan("STATED").getDestination("D").m_destination.getLastStoredStatus());
        // This writes the last stored status (8) back, then sets 7 and then 8; the value read
        // afterwards is still 8.
        dest.setState(dest.getLastStoredStatus());
        dest.setState((short) 7);
        dest.setState((short) 8);
        assertEquals(8, client.getPlan("STATED").getDestination("D").m_destination.getLastStoredStatus());
    }

    @Test
    void linesOfAKindAreReplacedAndReadBack() throws Exception
    {
        CMDestination dest = new CMDestination(destination("TRANSLATED"));
        DestinationLines.save(dest.m_destination, 2, "x", "y", "z");
        // Saving kind 2 a second time replaces x, y and z entirely, and the new lines are numbered
        // from 1.
        DestinationLines.save(dest.m_destination, 2, "a", "b");
        // The script lines, kind 1, include a null entry.
        DestinationLines.save(dest.m_destination, 1, "-- step 1", "DROP TABLE T", null);
        assertEquals("1:a 2:b", text(dest.getImpactLog()));
        // Only the lines numbered after 1 come back, so a:1 is left out.
        assertEquals("2:b", text(dest.m_destination.getLogLinesSince((short) 2, 1)));
        assertEquals("2:DROP TABLE T 3:null", text(dest.getScriptLines()));
        // With these flags all three lines come back, each with line number 0.
        assertEquals("0:-- step 1 0:DROP TABLE T 0:null", text(dest.m_destination.getScriptLines(true, false)));
    }
}
