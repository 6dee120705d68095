package oracle.sysman.vbz.vbzu;

import java.util.Vector;

/**
 * The cluster a table is stored in and the table's columns that hold the cluster key.
 */
public class VbzuClusterDiffValue extends VbzuDiffValue
{
    private String m_schema;
    private String m_name;
    /**
     * Starts empty, since a null array gives no entries.
     */
    private VbzuColumnListDiffValue m_columns = new VbzuColumnListDiffValue(null);

    public String getClusterSchema()
    {
        return m_schema;
    }

    public String getClusterName()
    {
        return m_name;
    }

    public void setClusterSchema(String schema)
    {
        m_schema = schema;
    }

    public void setClusterName(String name)
    {
        m_name = name;
    }

    public void addClusterColumn(String column)
    {
        // Appends at the end, keeping the order the columns were added in.
        m_columns.insertEntryAt(column, m_columns.getNumEntries());
    }

    /**
     * The live column list: changes to it change this value.
     */
    public VbzuColumnListDiffValue getClusterCols()
    {
        return m_columns;
    }

    public String[] getClusterColumns()
    {
        // A new array, so changes to it leave this value alone.
        return m_columns.getEntries();
    }

    public Vector getClusterColumnVector()
    {
        // A separate vector; editing it does not change the cluster columns.
        return new Vector(java.util.Arrays.asList(m_columns.getEntries()));
    }

    public String toString()
    {
        // An unset schema or name prints as null, for example S.C ("A", "B").
        return m_schema + "." + m_name + " " + m_columns;
    }
}
