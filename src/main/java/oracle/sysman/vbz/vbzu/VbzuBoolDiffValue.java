/*
 * Wraps one boolean as a diff value that prints as "true" or "false".
 */
package oracle.sysman.vbz.vbzu;

public class VbzuBoolDiffValue extends VbzuDiffValue
{
    /**
     * Shared instances; the public constructor can still make other objects with the same value.
     */
    public static final VbzuBoolDiffValue TRUE = new VbzuBoolDiffValue(true);
    public static final VbzuBoolDiffValue FALSE = new VbzuBoolDiffValue(false);

    private boolean m_value;

    public VbzuBoolDiffValue(boolean value)
    {
        m_value = value;
    }

    public boolean booleanValue()
    {
        return m_value;
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }
}
