/*
 * Keeps column names in a Vector whose order is that of insertion or the index given.
 */
package oracle.sysman.vbz.vbzu;

import java.util.Vector;

/**
 * An ordered list of column names, printed as ("A", "B").
 */
public class VbzuColumnListDiffValue extends VbzuDiffValue
{
    private Vector m_entries = new Vector();

    public VbzuColumnListDiffValue(String[] columns)
    {
        // A null array gives an empty list.
        for (int i = 0; columns != null && i < columns.length; i++)
        {
            m_entries.addElement(columns[i]);
        }
    }

    public String[] getEntries()
    {
        String[] entries = new String[m_entries.size()];
        // Returns a copy, so changing the array leaves the list alone.
        m_entries.copyInto(entries);
        return entries;
    }

    public int getNumEntries()
    {
        return m_entries.size();
    }

    public void insertEntryAt(String column, int index)
    {
        // Index must lie from 0 to the size; the size appends at the end.
        m_entries.insertElementAt(column, index);
    }

    public void removeEntryAt(int index)
    {
        m_entries.removeElementAt(index);
    }

    public String toString()
    {
        // Entries A and B print as ("A", "B"), and an empty list prints as ().
        return m_entries.isEmpty() ? "()" : "(\"" + String.join("\", \"", getEntries()) + "\")";
    }
}
