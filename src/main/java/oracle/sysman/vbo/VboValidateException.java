/*
 * A checked exception that carries a database error number and a reason, which is also its
 * message.
 */
package oracle.sysman.vbo;

public class VboValidateException extends Exception
{
    public int    oracleError;
    public String reason;

    public VboValidateException(int oracleError, String reason)
    {
        super(reason);
        this.oracleError = oracleError;
        this.reason = reason;
    }
}
