/*
 * A checked exception whose public reason field repeats its message.
 */
package oracle.sysman.vbz.vbzu;

public class VbzuUniquenessException extends Exception
{
    public String reason;

    public VbzuUniquenessException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
