package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * Names the subobject (column, constraint, partition ...) that a diff entry is about; the JDBC
 * type tells columns of one name apart where that matters, and the body carries a definition
 * (such as a check condition) where a subobject has no name of its own.
 */
public class VbzuDiffSubobjectId implements Serializable
{
    /**
     * The id of a subobject that has no name, such as a table's one overflow segment.
     */
    public static final VbzuDiffSubobjectId EMPTY_ID = new VbzuDiffSubobjectId("");

    private String        m_name;
    /**
     * The JDBC type is 0 unless given. It takes no part in equals, hashCode or the diff key.
     */
    private int           m_jdbcType;
    private VbzuDiffValue m_body;

    public VbzuDiffSubobjectId(String name)
    {
        m_name = name;
    }

    public VbzuDiffSubobjectId(String name, int jdbcType)
    {
        m_name = name;
        m_jdbcType = jdbcType;
    }

    public VbzuDiffSubobjectId(String name, VbzuDiffValue body)
    {
        m_name = name;
        m_body = body;
    }

    public String getName()
    {
        return m_name;
    }

    public int getJdbcType()
    {
        return m_jdbcType;
    }

    public VbzuDiffValue getBody()
    {
        return m_body;
    }

    public boolean equals(Object other)
    {
        // Ids are equal when names and bodies are equal; bodies compare by class and printed text.
        return other instanceof VbzuDiffSubobjectId
            && java.util.Objects.equals(m_name, ((VbzuDiffSubobjectId) other).m_name)
            && java.util.Objects.equals(m_body, ((VbzuDiffSubobjectId) other).m_body);
    }

    public int hashCode()
    {
        return java.util.Objects.hash(m_name, m_body);
    }

    public String toString()
    {
        // Only the name is printed; the body and JDBC type are left out.
        return m_name;
    }
}
