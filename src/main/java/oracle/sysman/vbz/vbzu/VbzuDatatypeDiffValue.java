package oracle.sysman.vbz.vbzu;

import oracle.sysman.vxx.VxxDatatypeConstants;

/**
 * A column's datatype: its VxxDatatypeConstants index with length and scale (-1 where not
 * given) or, for an object type (index 13), the type's schema and name, whether the column is a
 * REF to it and the REF's scope table.
 */
public class VbzuDatatypeDiffValue extends VbzuDiffValue
{
    private int m_datatype;
    private int m_length;
    private int m_scale;
    private String m_schema;
    private String m_name;
    private boolean m_ref;
    private String m_scopeSchema;
    private String m_scopeTable;

    public VbzuDatatypeDiffValue(int datatype, int length, int scale) throws VbzuAssertionException
    {
        if (VxxDatatypeConstants.typeIndexToName(datatype) == null)
        {
            throw new VbzuAssertionException("datatype " + datatype);
        }
        m_datatype = datatype;
        m_length = length;
        m_scale = scale;
    }

    public VbzuDatatypeDiffValue(String schema, String name, boolean ref, String scopeSchema,
                                 String scopeTable)
    {
        m_datatype = 13;
        m_schema = schema;
        m_name = name;
        m_ref = ref;
        m_scopeSchema = scopeSchema;
        m_scopeTable = scopeTable;
    }

    public int datatype()
    {
        return m_datatype;
    }

    public int length()
    {
        return m_length;
    }

    public int scale()
    {
        return m_scale;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isDatatypeRef()
    {
        return m_ref;
    }

    public String getScopeSchema()
    {
        return m_scopeSchema;
    }

    public String getScopeTable()
    {
        return m_scopeTable;
    }

    public String toString()
    {
        if (m_datatype == 13)
        {
            return (m_ref ? "REF " : "") + m_schema + "." + m_name
                + (m_scopeTable == null ? "" : " SCOPE IS " + m_scopeSchema + "." + m_scopeTable);
        }
        String text = VxxDatatypeConstants.typeIndexToName(m_datatype);
        if (m_length > 0)
        {
            text += "(" + m_length + (m_scale > 0 ? "," + m_scale : "") + ")";
        }
        return text;
    }
}
