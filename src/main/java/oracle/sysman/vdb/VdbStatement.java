/*
 * Holds one prepared statement with its binds set, built by VdbAutoCommitSession.createStatement
 * and run by its executeQuery or executeUpdate; close maps failures as the session does.
 */
package oracle.sysman.vdb;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement with its binds set.
 */
public class VdbStatement
{
    PreparedStatement m_stmt;

    VdbStatement(PreparedStatement stmt)
    {
        m_stmt = stmt;
    }

    public void close() throws VdbSQLException, VdbLostConnectionException
    {
        try
        {
            m_stmt.close();
        }
        catch (SQLException e)
        {
            throw VdbAutoCommitSession.toVdbException(e);
        }
    }
}
