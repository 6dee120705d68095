package oracle.sysman.vbo;

import java.util.Hashtable;

import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * The management service's side of the repository: it lends the repository's session, by the
 * session key of a logged-in client, and takes it back.
 */
public class VboDBServer
{
    private VxxTargetCredentials m_repCred;
    private Hashtable            m_lent = new Hashtable();

    public VboDBServer(VxxTargetCredentials repCred)
    {
        m_repCred = repCred;
    }

    public VxxTargetCredentials getRepositorySession(String sessionKey)
    {
        VxxTargetCredentials session =
            new VxxTargetCredentials(m_repCred.username, m_repCred.password, m_repCred.service,
                                     m_repCred.role, m_repCred.locale);
        m_lent.put(session, sessionKey);
        return session;
    }

    public void releaseRepositorySession(VxxTargetCredentials session)
    {
        m_lent.remove(session);
    }

    /**
     * How many sessions are lent and not yet released.
     */
    public int getLentSessionCount()
    {
        return m_lent.size();
    }
}
