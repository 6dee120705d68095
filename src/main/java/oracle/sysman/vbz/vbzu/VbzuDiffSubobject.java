package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * The kind of subobject that a diff entry names. Each value is one shared instance, compared by identity;
 * it is kept and read back by its name.
 */
public class VbzuDiffSubobject implements Serializable
{
    public static final VbzuDiffSubobject NONE = new VbzuDiffSubobject("NONE", 0);
    public static final VbzuDiffSubobject COLUMN = new VbzuDiffSubobject("COLUMN", 1);
    public static final VbzuDiffSubobject CONSTRAINT = new VbzuDiffSubobject("CONSTRAINT", 5);
    public static final VbzuDiffSubobject CHECK_CONSTR = new VbzuDiffSubobject("CHECK_CONSTR", 2);
    public static final VbzuDiffSubobject FOREIGN_CONSTR = new VbzuDiffSubobject("FOREIGN_CONSTR", 3);
    public static final VbzuDiffSubobject UNIQUE_CONSTR = new VbzuDiffSubobject("UNIQUE_CONSTR", 4);
    public static final VbzuDiffSubobject IOT_OVERFLOW_STORAGE = new VbzuDiffSubobject("IOT_OVERFLOW_STORAGE", 9);
    public static final VbzuDiffSubobject LOB_INDEX_STORAGE = new VbzuDiffSubobject("LOB_INDEX_STORAGE", 8);
    public static final VbzuDiffSubobject PARTITION = new VbzuDiffSubobject("PARTITION", 6);
    public static final VbzuDiffSubobject PARTITION_COLUMN_NAME = new VbzuDiffSubobject("PARTITION_COLUMN_NAME", 7);

    /**
     * This field has no initializer on purpose: the constants above fill it first, and an
     * initializer would clear it again.
     */
    private static java.util.Hashtable m_byName;
    private String m_name;
    private int    m_type;

    private VbzuDiffSubobject(String name, int type)
    {
        m_name = name;
        m_type = type;
        if (m_byName == null)
        {
            // The first constant to be built finds the table null and creates it.
            m_byName = new java.util.Hashtable();
        }
        // A repeated name would replace the earlier instance in the table.
        m_byName.put(name, this);
    }

    /**
     * The value of this name, or null when there is none.
     */
    public static VbzuDiffSubobject fromString(String name)
    {
        // The lookup is case-sensitive. Hashtable.get throws NullPointerException on a null name.
        return (VbzuDiffSubobject) m_byName.get(name);
    }

    /**
     * The subobject kind's number (COLUMN 1, CONSTRAINT 5 ...).
     */
    public int getSubobjectType()
    {
        return m_type;
    }

    public String toString()
    {
        return m_name;
    }

    /**
     * A deserialized copy is swapped for the shared instance, so == comparisons of subobject kinds
     * still hold.
     */
    private Object readResolve()
    {
        return fromString(m_name);
    }
}
