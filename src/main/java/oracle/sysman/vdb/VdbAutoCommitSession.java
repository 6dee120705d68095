package oracle.sysman.vdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * A JDBC session that commits each statement. The URL is "jdbc:oracle:" followed by the
 * JDBC_PROTOCOL system property ("thin:" when unset), "@" and the credentials' service.
 */
public class VdbAutoCommitSession
{
    private Connection           m_conn;
    private VxxTargetCredentials m_cred;

    VdbAutoCommitSession(VxxTargetCredentials cred)
        throws VdbSQLException, VdbLostConnectionException
    {
        m_cred = cred;
        // The property must keep its trailing colon: "thin:" with service "h:1521:SID" gives
        // "jdbc:oracle:thin:@h:1521:SID".
        String jdbcProtocol = System.getProperty("JDBC_PROTOCOL");
        if (jdbcProtocol == null)
        {
            jdbcProtocol = "thin:";
        }
        Properties info = new Properties();
        info.put("user", cred.username);
        info.put("password", cred.password);
        // A role other than NORMAL, in any case, is sent as internal_logon; a null role connects
        // as an ordinary user.
        if (cred.role != null && !cred.role.equalsIgnoreCase("NORMAL"))
        {
            info.put("internal_logon", cred.role);
        }
        try
        {
            m_conn = DriverManager.getConnection("jdbc:oracle:" + jdbcProtocol + "@" + cred.service, info);
            // Each statement commits on its own, so nothing can be rolled back across statements.
            m_conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    public VxxTargetCredentials getCredentials()
    {
        return m_cred;
    }

    /**
     * Prepares sql and sets binds, in order, on its placeholders.
     */
    public VdbStatement createStatement(String sql, VdbParamList binds)
        throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            PreparedStatement stmt = m_conn.prepareStatement(sql);
            // JDBC placeholders count from 1. A null list sets no binds.
            for (int i = 0; binds != null && i < binds.size(); i++)
            {
                stmt.setObject(i + 1, binds.getItem(i));
            }
            return new VdbStatement(stmt);
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    public VdbResultSet executeQuery(VdbStatement stmt)
        throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            // The result set belongs to the statement, and closing the statement closes it too.
            return new VdbResultSet(stmt.m_stmt.executeQuery());
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    /**
     * Runs a query of given text (no binds) and returns its rows, each as its columns' values.
     */
    public String[][] executeQuery(String sql) throws VdbSQLException, VdbLostConnectionException
    {
        // The statement and its rows are closed on return and on failure.
        try (PreparedStatement stmt = m_conn.prepareStatement(sql); java.sql.ResultSet rs = stmt.executeQuery())
        {
            java.util.Vector rows = new java.util.Vector();
            int width = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                String[] row = new String[width];
                for (int i = 0; i < width; i++)
                {
                    // Every column is read as text; SQL NULL gives null. A query with no rows
                    // gives an empty array.
                    row[i] = rs.getString(i + 1);
                }
                rows.addElement(row);
            }
            return (String[][]) rows.toArray(new String[0][]);
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    /**
     * Runs an insert, update, delete or DDL statement and returns the count of rows changed.
     */
    public int executeUpdate(VdbStatement stmt)
        throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            // DDL returns 0.
            return stmt.m_stmt.executeUpdate();
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    public void close() throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            m_conn.close();
        }
        catch (SQLException e)
        {
            throw toVdbException(e);
        }
    }

    /**
     * A connection failure (SQL state class 08) is a lost connection; anything else is an SQL
     * error carrying the server's code and reason.
     */
    static VdbSQLException toVdbException(SQLException e) throws VdbLostConnectionException
    {
        // Only the SQL state decides. A null state counts as an ordinary SQL error.
        String state = e.getSQLState();
        if (state != null && state.startsWith("08"))
        {
            // The lost-connection case is thrown here and the other is returned, so every caller
            // can write "throw toVdbException(e)".
            throw new VdbLostConnectionException(e.getErrorCode(), e.getMessage());
        }
        return new VdbSQLException(e.getErrorCode(), e.getMessage());
    }
}
