/*
 * Adds a unit code to an integer and prints it as a suffix; any code other than 1, 2 or 4 makes
 * the constructor throw VbzuAssertionException.
 */
package oracle.sysman.vbz.vbzu;

/**
 * An integer with a unit: 1 for none, 2 for K, 4 for M.
 */
public class VbzuIntKOrMDiffValue extends VbzuIntegerDiffValue
{
    private int m_scale;

    public VbzuIntKOrMDiffValue(int value, int scale) throws VbzuAssertionException
    {
        super(value);
        if (scale != 1 && scale != 2 && scale != 4)
        {
            throw new VbzuAssertionException("scale " + scale);
        }
        m_scale = scale;
    }

    public int getScale()
    {
        return m_scale;
    }

    public String toString()
    {
        // Example: value 64 with scale 2 prints 64K, so under text equality it differs from 65536
        // with scale 1.
        return intValue() + (m_scale == 2 ? "K" : m_scale == 4 ? "M" : "");
    }
}
