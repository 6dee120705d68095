/*
 * Stand-in for the management service's client (a sign-in and command server, not rebuilt). It
 * reads one settings file, a properties file named by the EM_SETTINGS system property:
 *   user.<name>=<password>                               a user of the service
 *   repository.user, .password, .service, .role          the repository's credentials
 *   target.<type>.<name>.tns=<TNS address>               a target
 *   target.<type>.<name>.<user>.user, .password, .role   that user's preferred credentials for it
 * silentLogin checks only the user and password; no key is made or checked (the session key
 * only names the login).
 */
package oracle.sysman.emSDK.client.omsClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.vbo.VboDBServer;
import oracle.sysman.vxx.VxxTargetCredentials;

public class EMClient
{
    private Properties m_settings;
    private String     m_user;
    private String     m_repName;

    public EMClient(ApplicationName name)
    {
    }

    static Properties readSettings() throws ServiceInitException
    {
        String path = System.getProperty("EM_SETTINGS");
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(path == null ? "" : path))
        {
            settings.load(in);
        }
        catch (IOException e)
        {
            throw new ServiceInitException("EM_SETTINGS " + path + ": " + e);
        }
        return settings;
    }

    static String targetKey(Target target)
    {
        return "target." + target.type + "." + target.name + ".";
    }

    /**
     * False for an unknown user or a wrong password.
     */
    public boolean silentLogin(String user, String password, String repName) throws ServiceInitException
    {
        Properties settings = readSettings();
        String known = settings.getProperty("user." + user);
        if (known == null || !known.equals(password))
        {
            return false;
        }
        m_settings = settings;
        m_user = user;
        m_repName = repName;
        return true;
    }

    public static VboDBServer getBackendVboDBServer() throws ServiceInitException
    {
        Properties s = readSettings();
        return new VboDBServer(new VxxTargetCredentials(s.getProperty("repository.user"),
            s.getProperty("repository.password"), s.getProperty("repository.service"),
            s.getProperty("repository.role"), Locale.getDefault().toString()));
    }

    public String getSessionKey()
    {
        return m_user == null ? null : m_user + "@" + m_repName;
    }

    public TargetManager getTargetManager()
    {
        return new TargetManager();
    }

    public UserManager getUserManager()
    {
        return new UserManager();
    }

    public void logout()
    {
        m_settings = null;
        m_user = null;
    }

    public class TargetManager
    {
        /**
         * The target of that name and type; InternalException "VD-4505" when there is none.
         */
        public Target getNode(Target target) throws InternalException
        {
            if (getTNSAddress(target) == null)
            {
                throw new InternalException("VD-4505 " + target.name + " " + target.type);
            }
            return new Target(target.name, target.type);
        }

        public String getTNSAddress(Target target)
        {
            return m_settings.getProperty(targetKey(target) + "tns");
        }
    }

    public class UserManager
    {
        public User getCurrentUser()
        {
            return new User(m_user, m_settings);
        }
    }
}
