package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * The attribute that a diff entry names. Each value is one shared instance, compared by identity;
 * it is kept and read back by its name.
 */
public class VbzuDiffAttribute implements Serializable
{
    public static final VbzuDiffAttribute ANY = new VbzuDiffAttribute("ANY");
    public static final VbzuDiffAttribute BODY = new VbzuDiffAttribute("BODY");
    public static final VbzuDiffAttribute BUFFERPOOL = new VbzuDiffAttribute("BUFFERPOOL");
    public static final VbzuDiffAttribute CACHE = new VbzuDiffAttribute("CACHE");
    public static final VbzuDiffAttribute CHUNK = new VbzuDiffAttribute("CHUNK");
    public static final VbzuDiffAttribute CLUSTER = new VbzuDiffAttribute("CLUSTER");
    public static final VbzuDiffAttribute COLUMN_DATATYPE = new VbzuDiffAttribute("COLUMN_DATATYPE");
    public static final VbzuDiffAttribute COMMENT = new VbzuDiffAttribute("COMMENT");
    public static final VbzuDiffAttribute DEFAULT_VALUE = new VbzuDiffAttribute("DEFAULT_VALUE");
    public static final VbzuDiffAttribute DEFERRABLE = new VbzuDiffAttribute("DEFERRABLE");
    public static final VbzuDiffAttribute DEFERRED = new VbzuDiffAttribute("DEFERRED");
    public static final VbzuDiffAttribute DEGREE = new VbzuDiffAttribute("DEGREE");
    public static final VbzuDiffAttribute ENABLED = new VbzuDiffAttribute("ENABLED");
    public static final VbzuDiffAttribute ENABLE_IN_ROW = new VbzuDiffAttribute("ENABLE_IN_ROW");
    public static final VbzuDiffAttribute ENFORCE_CONSTRAINT = new VbzuDiffAttribute("ENFORCE_CONSTRAINT");
    public static final VbzuDiffAttribute EXISTENCE = new VbzuDiffAttribute("EXISTENCE");
    public static final VbzuDiffAttribute FORCE_REBUILD = new VbzuDiffAttribute("FORCE_REBUILD");
    public static final VbzuDiffAttribute FREELISTS = new VbzuDiffAttribute("FREELISTS");
    public static final VbzuDiffAttribute FREELIST_GROUPS = new VbzuDiffAttribute("FREELIST_GROUPS");
    public static final VbzuDiffAttribute INCLUDE_COLUMN = new VbzuDiffAttribute("INCLUDE_COLUMN");
    public static final VbzuDiffAttribute INIEXTENT = new VbzuDiffAttribute("INIEXTENT");
    public static final VbzuDiffAttribute INITRANS = new VbzuDiffAttribute("INITRANS");
    public static final VbzuDiffAttribute IOT = new VbzuDiffAttribute("IOT");
    public static final VbzuDiffAttribute IS_MONITORING = new VbzuDiffAttribute("IS_MONITORING");
    public static final VbzuDiffAttribute IS_TABLE_CLUSTERED = new VbzuDiffAttribute("IS_TABLE_CLUSTERED");
    public static final VbzuDiffAttribute LOGGING = new VbzuDiffAttribute("LOGGING");
    public static final VbzuDiffAttribute MAXEXTENT = new VbzuDiffAttribute("MAXEXTENT");
    public static final VbzuDiffAttribute MAXTRANS = new VbzuDiffAttribute("MAXTRANS");
    public static final VbzuDiffAttribute MINEXTENT = new VbzuDiffAttribute("MINEXTENT");
    public static final VbzuDiffAttribute NAME = new VbzuDiffAttribute("NAME");
    public static final VbzuDiffAttribute NEXTEXTENT = new VbzuDiffAttribute("NEXTEXTENT");
    public static final VbzuDiffAttribute NOVALIDATE = new VbzuDiffAttribute("NOVALIDATE");
    public static final VbzuDiffAttribute NULL_CONSTRAINT = new VbzuDiffAttribute("NULL_CONSTRAINT");
    public static final VbzuDiffAttribute OBJECT_NAME = new VbzuDiffAttribute("OBJECT_NAME");
    public static final VbzuDiffAttribute OPTIMAL = new VbzuDiffAttribute("OPTIMAL");
    public static final VbzuDiffAttribute OVERFLOW = new VbzuDiffAttribute("OVERFLOW");
    public static final VbzuDiffAttribute PARALLEL = new VbzuDiffAttribute("PARALLEL");
    public static final VbzuDiffAttribute PARTITION_HIGHVALUES = new VbzuDiffAttribute("PARTITION_HIGHVALUES");
    public static final VbzuDiffAttribute PCTFREE = new VbzuDiffAttribute("PCTFREE");
    public static final VbzuDiffAttribute PCTINCREASE = new VbzuDiffAttribute("PCTINCREASE");
    public static final VbzuDiffAttribute PCTUSED = new VbzuDiffAttribute("PCTUSED");
    public static final VbzuDiffAttribute PCTVERSION = new VbzuDiffAttribute("PCTVERSION");
    public static final VbzuDiffAttribute PCT_THRESHOLD = new VbzuDiffAttribute("PCT_THRESHOLD");
    public static final VbzuDiffAttribute POSITION = new VbzuDiffAttribute("POSITION");
    public static final VbzuDiffAttribute PRIMARY = new VbzuDiffAttribute("PRIMARY");
    public static final VbzuDiffAttribute REPAIR_MIGRATEDROW = new VbzuDiffAttribute("REPAIR_MIGRATEDROW");
    public static final VbzuDiffAttribute SCHEMA_NAME = new VbzuDiffAttribute("SCHEMA_NAME");
    public static final VbzuDiffAttribute TABLESPACE = new VbzuDiffAttribute("TABLESPACE");

    private static java.util.Hashtable m_byName;
    private String m_name;

    private VbzuDiffAttribute(String name)
    {
        m_name = name;
        if (m_byName == null)
        {
            m_byName = new java.util.Hashtable();
        }
        m_byName.put(name, this);
    }

    /**
     * The value of this name, or null when there is none.
     */
    public static VbzuDiffAttribute fromString(String name)
    {
        return (VbzuDiffAttribute) m_byName.get(name);
    }

    public String toString()
    {
        return m_name;
    }

    private Object readResolve()
    {
        return fromString(m_name);
    }
}
