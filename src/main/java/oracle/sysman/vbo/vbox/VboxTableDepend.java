package oracle.sysman.vbo.vbox;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * The objects that depend on a table: tables whose foreign keys reference it, its indexes (not
 * those of its keys, which go with their constraints) and triggers and, for getDependents, the
 * views and program units that reference it.
 */
public class VboxTableDepend extends VboxDependQuery
{
    /**
     * The <> test leaves out foreign keys on the table itself. The subquery's IS NOT NULL is
     * needed because NOT IN over a set holding null matches no row. Without it, every index would
     * drop out.
     */
    private static final String ON_TABLE =
        "SELECT 'TABLE', c.OWNER, c.TABLE_NAME, 'Y', c.CONSTRAINT_NAME, 'FK_REF_OBJECT'"
        + " FROM ALL_CONSTRAINTS c, ALL_CONSTRAINTS r WHERE c.CONSTRAINT_TYPE = 'R'"
        + " AND c.R_OWNER = r.OWNER AND c.R_CONSTRAINT_NAME = r.CONSTRAINT_NAME"
        + " AND r.OWNER = ? AND r.TABLE_NAME = ? AND (c.OWNER <> r.OWNER OR c.TABLE_NAME <> r.TABLE_NAME)"
        + " UNION ALL SELECT 'INDEX', OWNER, INDEX_NAME, 'Y', NULL, 'ON_OBJECT' FROM ALL_INDEXES"
        + " WHERE TABLE_OWNER = ? AND TABLE_NAME = ? AND INDEX_NAME NOT IN (SELECT INDEX_NAME FROM ALL_CONSTRAINTS"
        + " WHERE OWNER = ? AND TABLE_NAME = ? AND INDEX_NAME IS NOT NULL)"
        + " UNION ALL SELECT 'TRIGGER', OWNER, TRIGGER_NAME, 'Y', NULL, 'ON_OBJECT' FROM ALL_TRIGGERS"
        + " WHERE TABLE_OWNER = ? AND TABLE_NAME = ?";

    public VboxTableDepend(VdbAutoCommitSession session)
    {
        super(session);
    }

    public void getDependents(String table, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // The ten binds are the eight of ON_TABLE followed by two for ALL_DEPENDENCIES. Rows from
        // ALL_DEPENDENCIES are soft ('N').
        run(ON_TABLE + " UNION ALL SELECT TYPE, OWNER, NAME, 'N', NULL, 'REFERENCED' FROM ALL_DEPENDENCIES"
            + " WHERE REFERENCED_OWNER = ? AND REFERENCED_NAME = ? AND REFERENCED_TYPE = 'TABLE'",
            new String[] {schema, table, schema, table, schema, table, schema, table, schema, table});
    }

    /**
     * The dependents whose rows a repair of the table's rows touches: referencing tables,
     * indexes and triggers.
     */
    public void getCheckDependents(String table, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // The eight binds match ON_TABLE's placeholders alone.
        run(ON_TABLE, new String[] {schema, table, schema, table, schema, table, schema, table});
    }
}
