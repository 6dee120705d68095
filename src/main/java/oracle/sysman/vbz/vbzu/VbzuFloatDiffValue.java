/*
 * Holds a float; its String.valueOf text is what the inherited equality and hash compare.
 */
package oracle.sysman.vbz.vbzu;

public class VbzuFloatDiffValue extends VbzuDiffValue
{
    private float m_value;

    public VbzuFloatDiffValue(float value)
    {
        m_value = value;
    }

    public float floatValue()
    {
        return m_value;
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }
}
