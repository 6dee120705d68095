/* Stand-in for the management service's client library (not rebuilt): see EMClient. */
package oracle.sysman.emSDK.client.omsClient;

public class OmsClientVersionMismatchException extends Exception
{
}
