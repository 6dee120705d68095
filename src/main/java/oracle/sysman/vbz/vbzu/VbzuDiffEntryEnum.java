package oracle.sysman.vbz.vbzu;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks entries picked from a diff collection; the current one can be taken out of it.
 */
public class VbzuDiffEntryEnum implements Enumeration
{
    private VbzuDiffCollection m_coll;
    private Vector             m_entries;
    /**
     * Index of the entry that nextEntry returns next.
     */
    private int                m_next = 0;

    VbzuDiffEntryEnum(VbzuDiffCollection coll, Vector entries)
    {
        m_coll = coll;
        m_entries = entries;
    }

    /**
     * The next entry, or null at the end.
     */
    public VbzuDiffEntry nextEntry()
    {
        return m_next < m_entries.size() ? (VbzuDiffEntry) m_entries.elementAt(m_next++) : null;
    }

    /**
     * Removes the entry last returned from the collection.
     */
    public void removeCurrentElement()
    {
        // Nothing is removed before the first nextEntry. Calling again removes nothing more.
        if (m_next > 0)
        {
            // The picked list is not changed, so the walk goes on with the next picked entry.
            m_coll.remove((VbzuDiffEntry) m_entries.elementAt(m_next - 1));
        }
    }

    public boolean hasMoreElements()
    {
        return m_next < m_entries.size();
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
        {
            throw new java.util.NoSuchElementException();
        }
        return nextEntry();
    }
}
