package oracle.sysman.vbz.vbzu;

import java.util.Vector;

/**
 * The grants of one object, in the order they were added.
 */
public class VbzuGrants extends Vector
{
    /**
     * The capacity is only the starting size; the Vector grows as grants are added.
     */
    public VbzuGrants(int capacity)
    {
        super(capacity);
    }

    /**
     * Appends at the end, keeping the order in which grants were added.
     */
    public void insertElement(Object grant)
    {
        addElement(grant);
    }

    public int getSize()
    {
        return size();
    }
}
