/*
 * Carries the error number and reason from a failed write of an object to its data source.
 */
package oracle.sysman.vbo;

public class VboDataSourceUpdateException extends Exception
{
    public int    oracleError;
    public String reason;

    public VboDataSourceUpdateException(int oracleError, String reason)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
