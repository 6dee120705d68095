package oracle.sysman.vdb;

/**
 * The connection to the database was lost (SQL state class 08): its error number and reason.
 */
public class VdbLostConnectionException extends Exception
{
    /**
     * The driver's vendor code from SQLException.getErrorCode(); reason repeats the message.
     */
    public int    oracleError;
    public String reason;

    public VdbLostConnectionException(int oracleError, String reason)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
