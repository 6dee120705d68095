/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

import java.util.Properties;

import oracle.sysman.emSDK.common.target.Target;

public class User
{
    private String     m_name;
    private Properties m_settings;

    User(String name, Properties settings)
    {
        m_name = name;
        m_settings = settings;
    }

    /**
     * This user's preferred credentials for the target; a part that is not set is null.
     */
    public PreferredCredential getPreferredCredential(Target target)
    {
        String key = EMClient.targetKey(target) + m_name + ".";
        return new PreferredCredential(m_settings.getProperty(key + "user"),
                                       m_settings.getProperty(key + "password"),
                                       m_settings.getProperty(key + "role"));
    }

    /**
     * The user object may not be used after this.
     */
    public void release()
    {
        m_settings = null;
    }
}
