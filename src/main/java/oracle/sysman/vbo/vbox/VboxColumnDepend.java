package oracle.sysman.vbo.vbox;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * What uses one column of a table: its constraints (the row's constraint name, with reason
 * CHECK, UNIQUE for unique and primary keys, REFERENCES for foreign keys) and its cluster
 * (reason CLUSTER).
 */
public class VboxColumnDepend extends VboxDependQuery
{
    public VboxColumnDepend(VdbAutoCommitSession session)
    {
        super(session);
    }

    public void getDependents(String column, String table, String schema)
        throws VdbSQLException, VdbLostConnectionException
    {
        // The ELSE sends 'P' and 'U' to UNIQUE, so primary keys report UNIQUE too. The binds hold
        // schema, table, column twice, once per branch, in the order of the placeholders. A
        // cluster row puts the cluster name in both the name and constraint columns.
        run("SELECT 'TABLE', c.OWNER, c.TABLE_NAME, 'Y', c.CONSTRAINT_NAME,"
            + " CASE c.CONSTRAINT_TYPE WHEN 'C' THEN 'CHECK' WHEN 'R' THEN 'REFERENCES' ELSE 'UNIQUE' END"
            + " FROM ALL_CONSTRAINTS c, ALL_CONS_COLUMNS cc WHERE c.OWNER = cc.OWNER"
            + " AND c.CONSTRAINT_NAME = cc.CONSTRAINT_NAME AND c.CONSTRAINT_TYPE IN ('C', 'P', 'U', 'R')"
            + " AND cc.OWNER = ? AND cc.TABLE_NAME = ? AND cc.COLUMN_NAME = ?"
            + " UNION ALL SELECT 'CLUSTER', OWNER, CLUSTER_NAME, 'Y', CLUSTER_NAME, 'CLUSTER'"
            + " FROM ALL_CLU_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? AND TAB_COLUMN_NAME = ?",
            new String[] {schema, table, column, schema, table, column});
    }
}
