/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

public class PreferredCredential
{
    private String m_username;
    private String m_password;
    private String m_targetData;

    public PreferredCredential(String username, String password, String targetData)
    {
        m_username = username;
        m_password = password;
        m_targetData = targetData;
    }

    public String getUsername()
    {
        return m_username;
    }

    public String getPassword()
    {
        return m_password;
    }

    /**
     * The role to connect with.
     */
    public String getTargetData()
    {
        return m_targetData;
    }
}
