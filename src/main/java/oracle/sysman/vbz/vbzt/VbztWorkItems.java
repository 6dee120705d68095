package oracle.sysman.vbz.vbzt;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The master table of a translation's work items, found by their class and key, and kept in the
 * order they were made.
 */
class VbztWorkItems
{
    private Hashtable m_items = new Hashtable();
    private Vector    m_order = new Vector();

    VbztWorkItem find(String className, String key)
    {
        // The key must be built exactly as add builds it: object type, one space, then the entry
        // key.
        return (VbztWorkItem) m_items.get(className + " " + key);
    }

    void add(VbztWorkItem item)
    {
        // An item with the same type and key replaces the earlier one here, but both stay in the
        // order.
        m_items.put(item.getObjectType() + " " + item.getEntryKey(), item);
        m_order.addElement(item);
    }

    Vector elements()
    {
        // The live vector, not a copy.
        return m_order;
    }
}
