package oracle.sysman.vbz.vbzu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.vxx.VxxDatatypeConstants;

/**
 * A column's datatype: its name, its length (for NUMBER and FLOAT the precision) and, for NUMBER,
 * its scale; -1 where none is given. Printed as DDL writes it.
 */
public class VbzuDatatypeDiffValue extends VbzuDiffValue
{
    /**
     * Takes a name, then a precision of digits or "*", then an optional signed scale, all in
     * parentheses; blanks around each part are allowed. "NUMBER(10,2)" gives NUMBER, 10 and 2, and
     * "NUMBER(*,2)" gives NUMBER, -1 and 2.
     */
    private static final Pattern TYPE = Pattern.compile("\\s*(\\w+)\\s*\\(\\s*(\\d+|\\*)\\s*(?:,\\s*(-?\\d+)\\s*)?\\)\\s*");

    private String m_name;
    private int    m_length;
    private int    m_scale;

    public VbzuDatatypeDiffValue(String name, int length, int scale) throws VbzuAssertionException
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new VbzuAssertionException("datatype " + name);
        }
        // The name is trimmed and upper-cased, so " number" and "NUMBER" build equal values.
        m_name = name.trim().toUpperCase();
        m_length = length;
        m_scale = scale;
    }

    /**
     * Reads NAME, NAME(length) or NUMBER(precision[,scale]); a NUMBER with a precision and no
     * scale has scale 0. Any other text, such as TIMESTAMP(6), is the name itself.
     */
    public static VbzuDatatypeDiffValue parse(String text) throws VbzuAssertionException
    {
        Matcher m = TYPE.matcher(text == null ? "" : text);
        // Only names that take a length, or the numeric name, are split into parts; any other text
        // matching the pattern keeps its parentheses in the name.
        if (m.matches() && (hasLength(m.group(1).toUpperCase()) || isNumeric(m.group(1).toUpperCase())))
        {
            boolean numeric = isNumeric(m.group(1).toUpperCase());
            // A "*" precision becomes -1. A missing scale is 0 for the numeric type and -1 for the
            // rest. Digits too large for an int make parseInt throw NumberFormatException.
            return new VbzuDatatypeDiffValue(m.group(1), m.group(2).equals("*") ? -1 : Integer.parseInt(m.group(2)),
                                             m.group(3) != null ? Integer.parseInt(m.group(3)) : numeric ? 0 : -1);
        }
        // For null text the name is null, so the constructor throws VbzuAssertionException.
        return new VbzuDatatypeDiffValue(text, -1, -1);
    }

    public static boolean isNumeric(String name)
    {
        return VxxDatatypeConstants.typeNameToIndex(name) == 2;
    }

    private static boolean hasLength(String name)
    {
        int index = VxxDatatypeConstants.typeNameToIndex(name);
        return index == 0 || index == 1 || index == 5;
    }

    /**
     * The datatype as DDL writes it; a NUMBER with no precision and scale 0 is an INTEGER.
     */
    public static String describe(String name, int length, int scale)
    {
        if (isNumeric(name))
        {
            if (length < 0)
            {
                // describe("NUMBER", -1, 0) gives "INTEGER". With no precision and any other
                // scale, only the name is printed.
                return scale == 0 ? "INTEGER" : name;
            }
            // A scale of 0 is left out: (10, 0) prints NUMBER(10) and (10, 2) prints NUMBER(10,2).
            return name + "(" + length + (scale > 0 ? "," + scale : "") + ")";
        }
        return hasLength(name) && length >= 0 ? name + "(" + length + ")" : name;
    }

    public int datatype()
    {
        return VxxDatatypeConstants.typeNameToIndex(m_name);
    }

    public int length()
    {
        return m_length;
    }

    public int scale()
    {
        return m_scale;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * The schema of the datatype, the scope of a REF and whether it is one: built-in datatypes,
     * the only ones modelled, have none.
     */
    public String getSchema()
    {
        return null;
    }

    public String getScopeSchema()
    {
        return null;
    }

    public String getScopeTable()
    {
        return null;
    }

    public boolean isDatatypeRef()
    {
        return false;
    }

    public String toString()
    {
        return describe(m_name, m_length, m_scale);
    }
}
