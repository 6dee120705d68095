/*
 * Defines a closed set of diff attribute constants, each one shared instance carrying a name and a
 * number. Every constructor call registers its instance in a static table under its name.
 * fromString maps a stored name back to that instance, and readResolve uses the same lookup so
 * that a deserialized attribute becomes the registered instance again. Because of this, code such
 * as the collection's matching can compare attributes with == instead of equals.
 */
package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * The attribute that a diff entry names. Each value is one shared instance, compared by identity;
 * it is kept and read back by its name.
 */
public class VbzuDiffAttribute implements Serializable
{
    /**
     * Each constant is built during class initialization in the order written, and the constructor
     * fills the name table as it goes, so every constant can be found by name once the class is
     * loaded. Numbers need not follow declaration order or be contiguous: EXISTENCE is 1 while
     * DEFERRABLE is 157.
     */
    public static final VbzuDiffAttribute ANY = new VbzuDiffAttribute("ANY", 0);
    public static final VbzuDiffAttribute BODY = new VbzuDiffAttribute("BODY", 6);
    public static final VbzuDiffAttribute BUFFERPOOL = new VbzuDiffAttribute("BUFFERPOOL", 22);
    public static final VbzuDiffAttribute CACHE = new VbzuDiffAttribute("CACHE", 7);
    public static final VbzuDiffAttribute CHUNK = new VbzuDiffAttribute("CHUNK", 40);
    public static final VbzuDiffAttribute CLUSTER = new VbzuDiffAttribute("CLUSTER", 29);
    public static final VbzuDiffAttribute COLUMN_DATATYPE = new VbzuDiffAttribute("COLUMN_DATATYPE", 103);
    public static final VbzuDiffAttribute COMMENT = new VbzuDiffAttribute("COMMENT", 33);
    public static final VbzuDiffAttribute DEFAULT_VALUE = new VbzuDiffAttribute("DEFAULT_VALUE", 2);
    public static final VbzuDiffAttribute DEFERRABLE = new VbzuDiffAttribute("DEFERRABLE", 157);
    public static final VbzuDiffAttribute DEFERRED = new VbzuDiffAttribute("DEFERRED", 158);
    public static final VbzuDiffAttribute DEGREE = new VbzuDiffAttribute("DEGREE", 25);
    public static final VbzuDiffAttribute ENABLED = new VbzuDiffAttribute("ENABLED", 4);
    public static final VbzuDiffAttribute ENABLE_IN_ROW = new VbzuDiffAttribute("ENABLE_IN_ROW", 42);
    public static final VbzuDiffAttribute ENFORCE_CONSTRAINT = new VbzuDiffAttribute("ENFORCE_CONSTRAINT", 160);
    public static final VbzuDiffAttribute EXISTENCE = new VbzuDiffAttribute("EXISTENCE", 1);
    public static final VbzuDiffAttribute FORCE_REBUILD = new VbzuDiffAttribute("FORCE_REBUILD", 161);
    public static final VbzuDiffAttribute FREELISTS = new VbzuDiffAttribute("FREELISTS", 20);
    public static final VbzuDiffAttribute FREELIST_GROUPS = new VbzuDiffAttribute("FREELIST_GROUPS", 21);
    public static final VbzuDiffAttribute INCLUDE_COLUMN = new VbzuDiffAttribute("INCLUDE_COLUMN", 37);
    public static final VbzuDiffAttribute INIEXTENT = new VbzuDiffAttribute("INIEXTENT", 14);
    public static final VbzuDiffAttribute INITRANS = new VbzuDiffAttribute("INITRANS", 11);
    public static final VbzuDiffAttribute IOT = new VbzuDiffAttribute("IOT", 34);
    public static final VbzuDiffAttribute IS_MONITORING = new VbzuDiffAttribute("IS_MONITORING", 38);
    public static final VbzuDiffAttribute IS_TABLE_CLUSTERED = new VbzuDiffAttribute("IS_TABLE_CLUSTERED", 28);
    public static final VbzuDiffAttribute LOGGING = new VbzuDiffAttribute("LOGGING", 23);
    public static final VbzuDiffAttribute MAXEXTENT = new VbzuDiffAttribute("MAXEXTENT", 17);
    public static final VbzuDiffAttribute MAXTRANS = new VbzuDiffAttribute("MAXTRANS", 12);
    public static final VbzuDiffAttribute MINEXTENT = new VbzuDiffAttribute("MINEXTENT", 16);
    public static final VbzuDiffAttribute NAME = new VbzuDiffAttribute("NAME", 30);
    public static final VbzuDiffAttribute NEXTEXTENT = new VbzuDiffAttribute("NEXTEXTENT", 15);
    public static final VbzuDiffAttribute NOVALIDATE = new VbzuDiffAttribute("NOVALIDATE", 159);
    public static final VbzuDiffAttribute NULL_CONSTRAINT = new VbzuDiffAttribute("NULL_CONSTRAINT", 3);
    public static final VbzuDiffAttribute OBJECT_NAME = new VbzuDiffAttribute("OBJECT_NAME", 32);
    public static final VbzuDiffAttribute OPTIMAL = new VbzuDiffAttribute("OPTIMAL", 19);
    public static final VbzuDiffAttribute OVERFLOW = new VbzuDiffAttribute("OVERFLOW", 35);
    public static final VbzuDiffAttribute PARALLEL = new VbzuDiffAttribute("PARALLEL", 24);
    public static final VbzuDiffAttribute PARTITION_HIGHVALUES = new VbzuDiffAttribute("PARTITION_HIGHVALUES", 43);
    public static final VbzuDiffAttribute PCTFREE = new VbzuDiffAttribute("PCTFREE", 9);
    public static final VbzuDiffAttribute PCTINCREASE = new VbzuDiffAttribute("PCTINCREASE", 18);
    public static final VbzuDiffAttribute PCTUSED = new VbzuDiffAttribute("PCTUSED", 10);
    public static final VbzuDiffAttribute PCTVERSION = new VbzuDiffAttribute("PCTVERSION", 41);
    public static final VbzuDiffAttribute PCT_THRESHOLD = new VbzuDiffAttribute("PCT_THRESHOLD", 36);
    public static final VbzuDiffAttribute POSITION = new VbzuDiffAttribute("POSITION", 5);
    public static final VbzuDiffAttribute PRIMARY = new VbzuDiffAttribute("PRIMARY", 8);
    public static final VbzuDiffAttribute REPAIR_MIGRATEDROW = new VbzuDiffAttribute("REPAIR_MIGRATEDROW", 162);
    public static final VbzuDiffAttribute SCHEMA_NAME = new VbzuDiffAttribute("SCHEMA_NAME", 31);
    public static final VbzuDiffAttribute TABLESPACE = new VbzuDiffAttribute("TABLESPACE", 13);

    /**
     * This field has no initializer, so it keeps the table the constructors built. Static
     * initializers run in textual order, so an initializer here would run after the constants and
     * replace the filled table, and fromString and readResolve would then return null.
     */
    private static java.util.Hashtable m_byName;
    private String m_name;
    private int    m_type;

    private VbzuDiffAttribute(String name, int type)
    {
        m_name = name;
        m_type = type;
        // The table is created lazily on the first constructor call, because the constants are
        // initialized before this field's declaration is reached.
        if (m_byName == null)
        {
            m_byName = new java.util.Hashtable();
        }
        // If a name were registered twice, only the later instance would stay, since Hashtable.put
        // replaces the existing mapping.
        m_byName.put(name, this);
    }

    /**
     * The value of this name, or null when there is none.
     */
    public static VbzuDiffAttribute fromString(String name)
    {
        // Hashtable rejects null keys, so a null name throws NullPointerException instead of
        // returning null.
        return (VbzuDiffAttribute) m_byName.get(name);
    }

    /**
     * The attribute's number (EXISTENCE 1, BODY 6, PRIMARY 8, TABLESPACE 13, NAME 30 ...).
     */
    public int getAttributeType()
    {
        return m_type;
    }

    public String toString()
    {
        // Entry keys and trace text are built from this name, so two constants with one name would
        // collide both in the table and in collection keys.
        return m_name;
    }

    /**
     * Serialization calls this after reading an instance and uses the returned object instead. A
     * read-back attribute is therefore the shared constant, and identity comparisons keep working;
     * an unknown name yields null.
     */
    private Object readResolve()
    {
        return fromString(m_name);
    }
}
