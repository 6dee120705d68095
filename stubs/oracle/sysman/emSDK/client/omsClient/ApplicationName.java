/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

public class ApplicationName
{
    public String companyName;
    public String appName;

    public ApplicationName(String companyName, String appName)
    {
        this.companyName = companyName;
        this.appName = appName;
    }
}
