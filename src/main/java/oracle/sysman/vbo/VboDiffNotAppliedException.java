package oracle.sysman.vbo;

/**
 * A diff that changes nothing, or that the object cannot take.
 */
public class VboDiffNotAppliedException extends Exception
{
    public int reasonCode;

    public VboDiffNotAppliedException(int reasonCode)
    {
        super("diff not applied: " + reasonCode);
        this.reasonCode = reasonCode;
    }
}
