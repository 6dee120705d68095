/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

public class ServiceInitException extends Exception
{
    public ServiceInitException(String message)
    {
        super(message);
    }
}
