package oracle.sysman.vbo.vbox;

import java.util.Vector;

/**
 * One object that depends on another: its type name, schema and name, whether the dependency is
 * hard, why it depends (OWNER, STORAGE, FK_REF_OBJECT, ON_OBJECT, REFERENCED ...) and the
 * constraint or partition the reason concerns. The reason is interned, so callers may compare it
 * with ==.
 */
public class VboxDependRow
{
    private String  m_type;
    private String  m_schema;
    private String  m_name;
    private boolean m_hard;
    private String  m_fkName;
    private String  m_reason;

    public VboxDependRow(String type, String schema, String name, boolean hard, String fkName,
                         String reason)
    {
        m_type = type;
        // A null schema becomes "", so getSchema never returns null.
        m_schema = schema == null ? "" : schema.intern();
        m_name = name;
        m_hard = hard;
        m_fkName = fkName;
        // reason is interned so == against literals works; null stays null.
        m_reason = reason == null ? null : reason.intern();
    }

    public String getType()
    {
        return m_type;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isHard()
    {
        return m_hard;
    }

    public String getFKName()
    {
        return m_fkName;
    }

    public String getReason()
    {
        return m_reason;
    }

    /**
     * The rows a query found; the vector stays the query's, so it shows rows it finds later.
     */
    public static Vector getDependVector(VboxDependQuery query)
    {
        // Returns the live vector, not a copy. The query's next run clears and refills what
        // callers hold.
        return query.m_rows;
    }

    /**
     * Adds to rows each row of the query that rows does not hold yet; a null query adds none.
     */
    public static void addToDependVector(Vector rows, VboxDependQuery query)
    {
        // The null check sits in the loop condition, so a null query adds nothing.
        for (int i = 0; query != null && i < query.m_rows.size(); i++)
        {
            VboxDependRow row = (VboxDependRow) query.m_rows.elementAt(i);
            boolean found = false;
            for (int j = 0; j < rows.size() && !found; j++)
            {
                // Rows match on toString, which covers every field. Rows that differ only in hard
                // or fkName are both kept. Every element of rows must be non-null.
                found = row.toString().equals(rows.elementAt(j).toString());
            }
            if (!found)
            {
                rows.addElement(row);
            }
        }
    }

    public String toString()
    {
        // Null fields print as "null", e.g. "INDEX S.I ON_OBJECT null true".
        return m_type + " " + m_schema + "." + m_name + " " + m_reason + " " + m_fkName + " " + m_hard;
    }
}
