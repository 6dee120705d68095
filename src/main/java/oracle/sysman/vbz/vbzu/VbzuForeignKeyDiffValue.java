/*
 * Holds a foreign key's columns, its referenced schema, table and columns, and an optional delete
 * rule, and prints them as one clause. The inherited equality compares that text, so two values
 * that differ in any part, the rule included, are unequal.
 */
package oracle.sysman.vbz.vbzu;

/**
 * The body of a foreign key: its columns and the table and columns they reference, paired by
 * position.
 */
public class VbzuForeignKeyDiffValue extends VbzuDiffValue
{
    private VbzuColumnListDiffValue m_keyColumns;
    /**
     * Columns pair by position: the key column at index i goes with the referenced column at index
     * i, so editing one list alone changes which columns pair.
     */
    private VbzuColumnListDiffValue m_refdColumns;
    private String m_refdSchema;
    private String m_refdTable;
    /**
     * The constructor does not set this, so it starts null and the ON DELETE clause is left out
     * until setDeleteRule supplies a rule.
     */
    private String m_deleteRule;

    public VbzuForeignKeyDiffValue(String[] keyColumns, String refdSchema, String refdTable,
                                   String[] refdColumns)
    {
        m_keyColumns = new VbzuColumnListDiffValue(keyColumns);
        m_refdColumns = new VbzuColumnListDiffValue(refdColumns);
        m_refdSchema = refdSchema;
        m_refdTable = refdTable;
    }

    public String[] getKeyColumns()
    {
        return m_keyColumns.getEntries();
    }

    public String[] getReferencedColumns()
    {
        return m_refdColumns.getEntries();
    }

    public String getRefdSchema()
    {
        return m_refdSchema;
    }

    public String getRefdTable()
    {
        return m_refdTable;
    }

    public void setRefdSchema(String schema)
    {
        m_refdSchema = schema;
    }

    public void setRefdTable(String table)
    {
        m_refdTable = table;
    }

    /**
     * What a delete of a referenced row does: CASCADE, SET NULL, or null for nothing.
     */
    public void setDeleteRule(String rule)
    {
        m_deleteRule = rule;
    }

    public void insertKeyColumnAt(String column, int index)
    {
        m_keyColumns.insertEntryAt(column, index);
    }

    public void deleteKeyColumnAt(int index)
    {
        m_keyColumns.removeEntryAt(index);
    }

    public void insertRefdColumnAt(String column, int index)
    {
        m_refdColumns.insertEntryAt(column, index);
    }

    public void deleteRefdColumnAt(int index)
    {
        m_refdColumns.removeEntryAt(index);
    }

    public String toString()
    {
        // Example: rule CASCADE, schema S and table T give FOREIGN KEY, the key list, REFERENCES
        // "S"."T", the referenced list, then ON DELETE CASCADE; each list prints as its
        // column-list value prints itself.
        return "FOREIGN KEY " + m_keyColumns + " REFERENCES \"" + m_refdSchema + "\".\"" + m_refdTable + "\" "
            + m_refdColumns + (m_deleteRule == null ? "" : " ON DELETE " + m_deleteRule);
    }
}
