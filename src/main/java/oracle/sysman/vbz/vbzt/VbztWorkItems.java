package oracle.sysman.vbz.vbzt;

import java.util.Hashtable;

/**
 * The master table of a translation's work items, found by their class and key.
 */
class VbztWorkItems
{
    private Hashtable m_items = new Hashtable();

    VbztWorkItem find(String className, String key)
    {
        return (VbztWorkItem) m_items.get(className + " " + key);
    }

    void add(VbztWorkItem item)
    {
        m_items.put(item.getObjectType() + " " + item.getEntryKey(), item);
    }
}
