package oracle.sysman.vbo;

/**
 * An object could not be read from, or set up against, its data source.
 */
public class VboInitFailureException extends Exception
{
    public int      oracleError;
    public String   reason;
    public String[] args;

    public VboInitFailureException(int oracleError, String reason, String[] args)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
        // args is stored as given: later changes to the caller's array show in this exception.
        this.args = args;
    }
}
