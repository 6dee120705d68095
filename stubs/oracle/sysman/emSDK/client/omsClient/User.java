/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

import oracle.sysman.emSDK.common.target.Target;

public class User
{
    public PreferredCredential getPreferredCredential(Target target)
    {
        return new PreferredCredential(null, null, null);
    }

    public void release()
    {
    }
}
