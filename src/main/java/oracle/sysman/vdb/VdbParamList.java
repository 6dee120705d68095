package oracle.sysman.vdb;

import java.util.Vector;

/**
 * The bind values of one statement, in the order of its placeholders.
 */
public class VdbParamList
{
    private Vector m_items = new Vector();

    public void addItem(Object item)
    {
        m_items.addElement(item);
    }

    /**
     * Boxed as Integer, so setObject binds it as a number rather than as text.
     */
    public void addItem(int item)
    {
        m_items.addElement(Integer.valueOf(item));
    }

    int size()
    {
        return m_items.size();
    }

    Object getItem(int index)
    {
        return m_items.elementAt(index);
    }
}
