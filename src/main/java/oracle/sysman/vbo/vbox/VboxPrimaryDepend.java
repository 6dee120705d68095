/*
 * Finds the snapshot logs that record primary keys on the table that owns a primary key
 * constraint; run replaces earlier rows with one hard row per log.
 */
package oracle.sysman.vbo.vbox;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * The snapshot logs that record the primary key of a primary key constraint's table.
 */
public class VboxPrimaryDepend extends VboxDependQuery
{
    public VboxPrimaryDepend(VdbAutoCommitSession session)
    {
        super(session);
    }

    public void getDependents(String constraint, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // Binds schema then constraint; the log's owner must equal the constraint's, and the row
        // names the master table rather than the log.
        run("SELECT 'SNAPSHOT LOG', l.LOG_OWNER, l.MASTER, 'Y', NULL, 'SNAPSHOT_LOG'"
            + " FROM ALL_SNAPSHOT_LOGS l, ALL_CONSTRAINTS c WHERE l.LOG_OWNER = c.OWNER"
            + " AND l.MASTER = c.TABLE_NAME AND l.PRIMARY_KEY = 'YES' AND c.CONSTRAINT_TYPE = 'P'"
            + " AND c.OWNER = ? AND c.CONSTRAINT_NAME = ?",
            new String[] {schema, constraint});
    }
}
