/*
 * Tests CMClient's five-argument login, which takes its settings from a properties file. The file
 * is written once into a temporary directory and named by the EM_SETTINGS system property. It
 * holds the admin's password, the repository's credentials and, for each target, a connect
 * descriptor and preferred credentials under keys of the form "target.<type>.<name>.". Each test
 * logs in and checks the schema or database names that queries return through the helper in
 * CMClientTest.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emSDK.client.omsClient.InvalidLoginCredentialsException;
import oracle.sysman.vxx.VxxTargetCredentials;

class CMClientServiceLoginTest
{
    @TempDir
    static Path s_dir;

    @BeforeAll
    static void writeSettings() throws Exception
    {
        // Key prefixes for a database target SRC and an ops target RAC; getPrefCredentials is
        // expected to find both by target name alone.
        String db = "target.oracle_sysman_database.SRC.";
        String ops = "target.oracle_sysman_ops.RAC.";
        Path file = s_dir.resolve("em.properties");
        Files.writeString(file, String.join("\n",
            "user.admin=secret",
            "repository.user=emrepo", "repository.password=repopw",
            "repository.service=emhost:1521:EMREPO", "repository.role=NORMAL",
            db + "tns=(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=h)(Port=1521))(CONNECT_DATA=(SID=EMSRC)))",
            db + "admin.user=scott", db + "admin.password=tiger", db + "admin.role=NORMAL",
            ops + "tns=(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=h)(Port=1521))(CONNECT_DATA=(SID=EMRAC)))",
            ops + "admin.user=racuser", ops + "admin.password=racpw",
            "target.oracle_sysman_database.NOPW.tns=h:1521:EMSRC",
            "target.oracle_sysman_database.NOPW.admin.user=scott"));
        // Set in @BeforeAll, so the property names the file before any test builds a client.
        System.setProperty("EM_SETTINGS", file.toString());
    }

    @Test
    void loginOpensTheRepositoryAndFindsPreferredCredentialsOfBothTargetTypes() throws Exception
    {
        CMClient client = new CMClient("admin", "secret", "emrep", "co", "app");
        // "WHERE 1 = ?" gives the helper's single bind a placeholder without changing the row
        // returned.
        assertEquals("EMREPO", CMClientTest.query(client.getRepositorySession(),
            "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));

        VxxTargetCredentials src = client.getPrefCredentials("SRC");
        assertEquals("NORMAL", src.role);
        assertEquals("SCOTT", CMClientTest.query(client.getSession(src), "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));

        VxxTargetCredentials rac = client.getPrefCredentials("RAC");
        assertEquals("RACUSER", CMClientTest.query(client.getSession(rac), "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));
        assertEquals("EMRAC", CMClientTest.query(client.getSession(rac), "SELECT DATABASE() FROM DUAL WHERE 1 = ?", 1));
    }

    @Test
    void unknownTargetOrUnsetPreferredPasswordGivesNull() throws Exception
    {
        CMClient client = new CMClient("admin", "secret", "emrep", "co", "app");
        assertNull(client.getPrefCredentials("NOSUCH"));
        // NOPW has a connect string and a user but no admin.password key, and the test expects
        // null for it, as for an unknown target.
        assertNull(client.getPrefCredentials("NOPW"));
    }

    @Test
    void failedLoginIsReportedAndFinalizingLogsOut() throws Exception
    {
        assertThrows(InvalidLoginCredentialsException.class,
            () -> new CMClient("admin", "wrong", "emrep", "co", "app"));
        CMClient client = new CMClient("admin", "secret", "emrep", "co", "app");
        // The test expects a preferred-credential lookup after finalize to fail with
        // NullPointerException.
        client.finalize();
        assertThrows(NullPointerException.class, () -> client.getPrefCredentials("SRC"));
    }
}
