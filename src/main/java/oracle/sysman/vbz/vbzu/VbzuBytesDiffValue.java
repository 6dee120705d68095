/*
 * Wraps a byte array as a diff value.
 */
package oracle.sysman.vbz.vbzu;

/**
 * Printed as its bytes in hexadecimal.
 */
public class VbzuBytesDiffValue extends VbzuDiffValue
{
    private byte[] m_value;

    public VbzuBytesDiffValue(byte[] value)
    {
        m_value = value;
    }

    public byte[] bytesValue()
    {
        return m_value;
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer();
        // A null array prints as an empty string, because the null test ends the loop at once.
        for (int i = 0; m_value != null && i < m_value.length; i++)
        {
            // Negative bytes print as two digits, so -1 gives FF and 10 gives 0A.
            text.append(String.format("%02X", m_value[i]));
        }
        return text.toString();
    }
}
