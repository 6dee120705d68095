/*
 * A checked exception; its public reason field holds its message text.
 */
package oracle.sysman.vxx;

public class VxxClassNotFoundException extends Exception
{
    public String reason;

    public VxxClassNotFoundException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
