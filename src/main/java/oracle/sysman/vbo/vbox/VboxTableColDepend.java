/*
 * Finds the snapshot logs kept on one table; each call replaces the query's rows with one hard
 * SNAPSHOT_LOG row per log.
 */
package oracle.sysman.vbo.vbox;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * The snapshot logs that record a table's columns.
 */
public class VboxTableColDepend extends VboxDependQuery
{
    public VboxTableColDepend(VdbAutoCommitSession session)
    {
        super(session);
    }

    public void getDependents(String table, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // Binds schema before table; the row's name is the master table, not the log.
        run("SELECT 'SNAPSHOT LOG', LOG_OWNER, MASTER, 'Y', NULL, 'SNAPSHOT_LOG' FROM ALL_SNAPSHOT_LOGS"
            + " WHERE LOG_OWNER = ? AND MASTER = ?", new String[] {schema, table});
    }
}
