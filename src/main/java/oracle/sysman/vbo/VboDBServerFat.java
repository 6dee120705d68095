package oracle.sysman.vbo;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbIDLSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbSessionFactory;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * The client side's database server: it opens sessions in this process.
 */
public class VboDBServerFat
{
    /**
     * One factory shared by every instance and every session it converts.
     */
    private static VdbSessionFactory m_sessionFactory = new VdbSessionFactory(false, false);

    /**
     * A session on the database of cred, managed under the given session key (null for none).
     * No credentials is a refused logon, ORA-01017.
     */
    public VdbIDLSession getManagedSession(String sessionKey, VxxTargetCredentials cred)
        throws VdbSQLException
    {
        // A missing credential fails the same way as a refused logon, with error 1017, so callers
        // handle both alike.
        if (cred == null)
        {
            throw new VdbSQLException(1017, MessageBundle.getMessageBundle("ORA").getMessage("01017", true));
        }
        return new VdbIDLSession(cred);
    }

    public static VdbAutoCommitSession getACSessionFromIDLSession(VdbIDLSession session)
        throws VdbSQLException, VdbLostConnectionException
    {
        return m_sessionFactory.getAutoCommitSession(session.getCORBASession());
    }
}
