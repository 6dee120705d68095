/*
 * A checked exception; its public reason field holds its message text.
 */
package oracle.sysman.vxx;

public class VxxInvalidOEMKeyException extends Exception
{
    public String reason;

    public VxxInvalidOEMKeyException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
