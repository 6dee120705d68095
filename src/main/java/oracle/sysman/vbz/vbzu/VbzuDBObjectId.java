package oracle.sysman.vbz.vbzu;

/**
 * Names a database object: its VxxTypeConstants type, schema (null for objects outside a schema)
 * and name.
 */
public class VbzuDBObjectId
{
    private int    m_type;
    private String m_schema;
    private String m_name;

    public VbzuDBObjectId(int type, String schema, String name)
    {
        m_type = type;
        m_schema = schema;
        m_name = name;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * 0 when type, schema and name are all the same; otherwise the order of the printed ids.
     */
    public int compareTo(VbzuDBObjectId other)
    {
        // Types are compared first, so all ids of a lower type sort before any of a higher type.
        if (m_type != other.m_type)
        {
            return m_type < other.m_type ? -1 : 1;
        }
        // Within a type, the printed forms are compared as strings, so "B" and "A.X" are ordered
        // by text alone.
        return toString().compareTo(other.toString());
    }

    public String toString()
    {
        // A null schema prints the name alone, for example T rather than S.T.
        return m_schema == null ? m_name : m_schema + "." + m_name;
    }
}
