/*
 * Installs the repository by running the repository SQL resource statement by statement. Line
 * comments are removed, the text is split at semicolons that end a line or the text, and blank
 * pieces are skipped.
 */
package oracle.sysman.cmSDK;

import java.nio.charset.StandardCharsets;

import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * Installs the repository's schema (the shipped repository.sql) through a session.
 */
public class TestRepository
{
    public static void install(VdbAutoCommitSession session) throws Exception
    {
        String sql = new String(TestRepository.class.getResourceAsStream("/oracle/sysman/vbo/vboz/repository.sql")
                                .readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)--.*$", "");
        // A semicolon followed on the same line by more text does not split.
        for (String stmt : sql.split(";\\s*(\\n|$)"))
        {
            if (stmt.trim().length() > 0)
            {
                session.executeUpdate(session.createStatement(stmt, null));
            }
        }
    }
}
