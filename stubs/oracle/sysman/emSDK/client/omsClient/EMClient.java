/*
 * Stand-in for the management service's client (a sign-in and command server, not rebuilt).
 * (Minimal until the issue on the service login.)
 */
package oracle.sysman.emSDK.client.omsClient;

import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.vbo.VboDBServer;

public class EMClient
{
    public EMClient(ApplicationName name)
    {
    }

    public boolean silentLogin(String user, String password, String repName)
        throws InvalidLoginCredentialsException, ServiceInitException, BadParameterException,
               NoDomainException, OmsClientVersionMismatchException, SecureCommException
    {
        return false;
    }

    public static VboDBServer getBackendVboDBServer()
    {
        return null;
    }

    public String getSessionKey()
    {
        return null;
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
    }

    public static class TargetManager
    {
        public Target getNode(Target target) throws InternalException, InitException, SecureCommException, BadParameterException
        {
            throw new InternalException("VD-4505 " + target.name);
        }

        public String getTNSAddress(Target target)
        {
            return null;
        }
    }

    public static class UserManager
    {
        public User getCurrentUser()
        {
            return new User();
        }
    }
}
