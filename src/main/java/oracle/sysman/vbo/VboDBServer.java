package oracle.sysman.vbo;

import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * The management service's side of the repository: it lends the repository's session, by the
 * session key of a logged-in client, and takes it back.
 */
public class VboDBServer
{
    private VxxTargetCredentials m_repCred;

    public VboDBServer(VxxTargetCredentials repCred)
    {
        m_repCred = repCred;
    }

    public VxxTargetCredentials getRepositorySession(String sessionKey)
    {
        VxxtTRACE.out("VboDBServer: repository session lent to " + sessionKey);
        // Every caller gets a fresh copy, so releasing one blanks only that copy and never
        // m_repCred.
        return new VxxTargetCredentials(m_repCred.username, m_repCred.password, m_repCred.service,
                                        m_repCred.role, m_repCred.locale);
    }

    /**
     * Takes a lent session back: it holds no credentials any more.
     */
    public void releaseRepositorySession(VxxTargetCredentials session)
    {
        // The locale is kept; only the logon fields are cleared.
        session.username = null;
        session.password = null;
        session.service = null;
        session.role = null;
    }
}
