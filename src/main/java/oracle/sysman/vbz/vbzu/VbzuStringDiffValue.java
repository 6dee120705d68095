/*
 * Wraps one string as a diff value; toString gives "null" for a null value, while stringValue
 * returns the null itself.
 */
package oracle.sysman.vbz.vbzu;

public class VbzuStringDiffValue extends VbzuDiffValue
{
    private String m_value;

    public VbzuStringDiffValue(String value)
    {
        m_value = value;
    }

    public String stringValue()
    {
        return m_value;
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }
}
