package oracle.sysman.vbo;

/**
 * An object was used before it was initialised, or after it was removed.
 */
public class VboInsufficientInitException extends Exception
{
    public String reason;

    /**
     * This form leaves reason null; updateDataSource throws it when there is no session.
     */
    public VboInsufficientInitException()
    {
    }

    public VboInsufficientInitException(String reason)
    {
        super(reason);
        this.reason = reason;
    }
}
