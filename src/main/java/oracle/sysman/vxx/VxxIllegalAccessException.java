/*
 * A checked exception; its public reason field holds its message text.
 */
package oracle.sysman.vxx;

public class VxxIllegalAccessException extends Exception
{
    public String reason;

    public VxxIllegalAccessException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
