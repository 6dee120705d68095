/*
 * A checked exception; its public reason field holds its message text.
 */
package oracle.sysman.vxx;

public class VxxInstantiationException extends Exception
{
    public String reason;

    public VxxInstantiationException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
