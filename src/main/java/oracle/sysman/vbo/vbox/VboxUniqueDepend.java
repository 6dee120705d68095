/*
 * Looks up, for one unique or primary key constraint, the foreign keys that reference it or the
 * index behind it; each call runs one query and replaces any rows an earlier call left.
 */
package oracle.sysman.vbo.vbox;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * For a unique or primary key constraint: the foreign keys that reference it (getDependents) and
 * the index that enforces it (getDependencies).
 */
public class VboxUniqueDepend extends VboxDependQuery
{
    public VboxUniqueDepend(VdbAutoCommitSession session)
    {
        super(session);
    }

    public void getDependents(String constraint, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // Each referencing foreign key gives a row naming its table and, as constraint name, the
        // key itself.
        run("SELECT 'TABLE', OWNER, TABLE_NAME, 'Y', CONSTRAINT_NAME, 'FK_REF_OBJECT' FROM ALL_CONSTRAINTS"
            + " WHERE CONSTRAINT_TYPE = 'R' AND R_OWNER = ? AND R_CONSTRAINT_NAME = ?",
            new String[] {schema, constraint});
    }

    public void getDependencies(String constraint, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // A constraint with no index gives no row.
        run("SELECT 'INDEX', INDEX_OWNER, INDEX_NAME, 'Y', NULL, 'UNIQUE' FROM ALL_CONSTRAINTS"
            + " WHERE OWNER = ? AND CONSTRAINT_NAME = ? AND INDEX_NAME IS NOT NULL",
            new String[] {schema, constraint});
    }
}
