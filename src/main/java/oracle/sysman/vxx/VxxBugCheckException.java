/*
 * A checked exception whose public reason field repeats its message.
 */
package oracle.sysman.vxx;

public class VxxBugCheckException extends Exception
{
    public String reason;

    public VxxBugCheckException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
