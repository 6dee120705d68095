/*
 * Holds an int printed in decimal; the inherited equality also checks class, so a
 * VbzuIntKOrMDiffValue printing 5 never equals it.
 */
package oracle.sysman.vbz.vbzu;

public class VbzuIntegerDiffValue extends VbzuDiffValue
{
    private int m_value;

    public VbzuIntegerDiffValue(int value)
    {
        m_value = value;
    }

    public int intValue()
    {
        return m_value;
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }
}
