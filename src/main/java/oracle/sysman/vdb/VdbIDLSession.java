package oracle.sysman.vdb;

import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * A session handed over by the management service: the credentials of the database that it is
 * open on.
 */
public class VdbIDLSession
{
    /**
     * The getters read the wrapped object's public fields on each call, so later changes to it
     * show through.
     */
    private VxxTargetCredentials m_session;

    public VdbIDLSession(VxxTargetCredentials session)
    {
        m_session = session;
    }

    public String getUsername()
    {
        return m_session.username;
    }

    public String getPassword()
    {
        return m_session.password;
    }

    public String getService()
    {
        return m_session.service;
    }

    public String getRole()
    {
        return m_session.role;
    }

    /**
     * Returns the wrapped object itself.
     */
    public VxxTargetCredentials getCORBASession()
    {
        return m_session;
    }
}
