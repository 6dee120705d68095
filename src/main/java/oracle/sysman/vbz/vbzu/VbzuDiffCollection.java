package oracle.sysman.vbz.vbzu;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The differences between two versions of an object, in the order they were found; no two
 * entries name the same attribute of the same subobject.
 */
public class VbzuDiffCollection implements Serializable
{
    private Vector m_entries = new Vector();

    public void insert(VbzuDiffEntry entry) throws VbzuUniquenessException
    {
        if (find(entry.getKey()) != null)
        {
            throw new VbzuUniquenessException(entry.toString());
        }
        m_entries.addElement(entry);
    }

    private VbzuDiffEntry find(String key)
    {
        for (int i = 0; i < m_entries.size(); i++)
        {
            if (((VbzuDiffEntry) m_entries.elementAt(i)).getKey().equals(key))
            {
                return (VbzuDiffEntry) m_entries.elementAt(i);
            }
        }
        return null;
    }

    public boolean isEmpty()
    {
        return m_entries.isEmpty();
    }

    public int size()
    {
        return m_entries.size();
    }

    public Enumeration elements()
    {
        return m_entries.elements();
    }
}
