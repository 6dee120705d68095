package oracle.sysman.vbo;

/**
 * A diff that changes nothing (reasonCode 0), or that the object cannot take (1: no such
 * subobject, or a value it cannot read).
 */
public class VboDiffNotAppliedException extends Exception
{
    public int reasonCode;

    public VboDiffNotAppliedException(int reasonCode)
    {
        // The message holds the code, for example "diff not applied: 1".
        super("diff not applied: " + reasonCode);
        this.reasonCode = reasonCode;
    }
}
