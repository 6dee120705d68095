package oracle.sysman.vdb;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a query; columns are numbered from 1.
 */
public class VdbResultSet
{
    /**
     * Calls go to the live JDBC cursor: next must return true before a column is read.
     */
    private ResultSet m_rs;

    VdbResultSet(ResultSet rs)
    {
        m_rs = rs;
    }

    public boolean next() throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            return m_rs.next();
        }
        catch (SQLException e)
        {
            throw VdbAutoCommitSession.toVdbException(e);
        }
    }

    public String getString(int column) throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            return m_rs.getString(column);
        }
        catch (SQLException e)
        {
            throw VdbAutoCommitSession.toVdbException(e);
        }
    }

    /**
     * SQL NULL reads as 0 here; use getString to tell NULL from zero.
     */
    public int getInt(int column) throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            return m_rs.getInt(column);
        }
        catch (SQLException e)
        {
            throw VdbAutoCommitSession.toVdbException(e);
        }
    }

    /**
     * The bytes of a BLOB or RAW column; null for NULL.
     */
    public byte[] getBytes(int column) throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            return m_rs.getBytes(column);
        }
        catch (SQLException e)
        {
            throw VdbAutoCommitSession.toVdbException(e);
        }
    }

    /**
     * A dictionary flag such as 'YES', 'Y' or 'ENABLED' reads as true, as does a true boolean.
     */
    public boolean getBoolean(int column) throws VdbSQLException, VdbLostConnectionException
    {
        String value = getString(column);
        // Only the text form is matched, ignoring case. Null, "0", "N", "NO", "DISABLED" and any
        // other value read as false.
        return value != null
            && (value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("Y")
                || value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("ENABLED")
                || value.equals("1"));
    }
}
