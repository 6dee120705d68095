package oracle.sysman.vbo.vboz;

/**
 * A destination could not be read from, or written to, the repository.
 */
public class VbozDestinationException extends Exception
{
    /**
     * The database error number, or 0 where the failure does not come from the database.
     */
    public int    oracleError;
    public String reason;

    public VbozDestinationException(int oracleError, String reason)
    {
        // The reason is also the exception's message.
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
