/*
 * Checked exception whose reason is both its message and a public field.
 */
package oracle.sysman.vbz.vbzu;

public class VbzuAssertionException extends Exception
{
    public String reason;

    public VbzuAssertionException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
