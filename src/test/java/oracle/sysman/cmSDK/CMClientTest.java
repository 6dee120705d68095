/*
 * Tests CMClient's four-argument form, which logs straight into the repository database with a
 * user, password and service. It also holds the one-bind query helper that the other CMClient
 * tests share.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

class CMClientTest
{
    /**
     * Binds one value, runs sql, reads column 1 of the first row and closes the statement; under
     * JDBC, that also closes its result set.
     */
    static String query(VdbAutoCommitSession session, String sql, Object bind) throws Exception
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(bind);
        VdbStatement stmt = session.createStatement(sql, binds);
        VdbResultSet rs = session.executeQuery(stmt);
        rs.next();
        String value = rs.getString(1);
        stmt.close();
        return value;
    }

    @Test
    void directConnectionRunsSqlInTheUsersSchemaAndOpensOtherSessions() throws Exception
    {
        CMClient client = new CMClient("repo", "repopw", "dbhost:1521:DIRECTREPO", "app");
        VdbAutoCommitSession rep = client.getRepositorySession();
        assertEquals("REPO", query(rep, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", "REPO"));
        // Null binds are allowed, because createStatement sets placeholders only when binds is not
        // null. The new table lands in the logged-in user's schema, REPO.
        rep.executeUpdate(rep.createStatement("CREATE TABLE T (ID NUMBER)", null));
        assertEquals("REPO", query(rep, "SELECT TABLE_SCHEMA FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", "T"));

        VdbAutoCommitSession other = client.getDBSession(
            client.getTargetCredentials("scott", "tiger",
                "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=h)(Port=1521))(CONNECT_DATA=(SID=DIRECTSRC)))"));
        assertEquals("SCOTT", query(other, "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));
        other.close();
        // An easy-connect service string comes back unchanged in the credentials.
        assertEquals("dbhost:1521/SVC", client.getTargetCredentials("scott", "tiger", "dbhost:1521/SVC").service);
    }

    @Test
    void wrongPasswordIsRefusedWithTheServersReason() throws Exception
    {
        // A correct password is tried first, so the later failure comes from the password alone;
        // its reason is the server's message.
        new CMClient("owner", "right", "h:1521:PWCHECK", "app").getRepositorySession().close();
        VdbSQLException e = assertThrows(VdbSQLException.class,
            () -> new CMClient("owner", "wrong", "h:1521:PWCHECK", "app"));
        assertTrue(e.reason.toLowerCase().contains("password"), e.reason);
    }
}
