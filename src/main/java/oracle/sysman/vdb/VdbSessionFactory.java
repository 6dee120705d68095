/*
 * Opens database sessions from credentials; each getAutoCommitSession call makes a new connection
 * through VdbAutoCommitSession, which builds the JDBC URL and turns on auto-commit.
 */
package oracle.sysman.vdb;

import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * Opens sessions to databases from their credentials.
 */
public class VdbSessionFactory
{
    private boolean m_pooled;
    private boolean m_traced;

    public VdbSessionFactory(boolean pooled, boolean traced)
    {
        m_pooled = pooled;
        m_traced = traced;
    }

    public VdbAutoCommitSession getAutoCommitSession(VxxTargetCredentials cred)
        throws VdbSQLException, VdbLostConnectionException
    {
        return new VdbAutoCommitSession(cred);
    }
}
