package oracle.sysman.vdb;

/**
 * A failure reported by the database: its error number and the server's reason.
 */
public class VdbLostConnectionException extends Exception
{
    public int    oracleError;
    public String reason;

    public VdbLostConnectionException(int oracleError, String reason)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
