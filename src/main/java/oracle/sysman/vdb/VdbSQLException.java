package oracle.sysman.vdb;

/**
 * A failure reported by the database: its error number and the server's reason.
 */
public class VdbSQLException extends Exception
{
    /**
     * The driver's vendor code from SQLException.getErrorCode(); reason repeats the message.
     */
    public int    oracleError;
    public String reason;

    public VdbSQLException(int oracleError, String reason)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
