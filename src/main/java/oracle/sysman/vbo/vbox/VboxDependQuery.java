package oracle.sysman.vbo.vbox;

import java.util.Vector;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * A dictionary query that finds dependency rows. Its SQL selects type, schema, name, hard
 * ('Y' or 'N'), constraint or partition name and reason, in that order.
 */
public class VboxDependQuery
{
    /**
     * The list is package-visible so VboxDependRow can read it. Each run replaces its contents.
     */
    Vector m_rows = new Vector();
    private VdbAutoCommitSession m_session;

    public VboxDependQuery(VdbAutoCommitSession session)
    {
        m_session = session;
    }

    /**
     * Runs sql with the binds given and makes its rows the rows of this query.
     */
    protected void run(String sql, String[] binds) throws VdbSQLException, VdbLostConnectionException
    {
        // Rows are cleared first, so they show only the last run. If a run fails while reading,
        // the rows read so far stay.
        m_rows.removeAllElements();
        VdbParamList params = new VdbParamList();
        // binds must match the placeholders in number and order; a null array throws
        // NullPointerException.
        for (int i = 0; i < binds.length; i++)
        {
            params.addItem(binds[i]);
        }
        VdbStatement stmt = m_session.createStatement(sql, params);
        try
        {
            VdbResultSet rs = m_session.executeQuery(stmt);
            while (rs.next())
            {
                // The select columns are read by position: type, schema, name, hard, constraint,
                // reason.
                m_rows.addElement(new VboxDependRow(rs.getString(1), rs.getString(2), rs.getString(3),
                                                    rs.getBoolean(4), rs.getString(5), rs.getString(6)));
            }
        }
        finally
        {
            // The statement is closed whether the query and reads succeed or throw.
            stmt.close();
        }
    }
}
