package oracle.sysman.vbo;

import java.io.Serializable;

/**
 * The attribute values of one business object, in one state (current or original).
 */
public abstract class VboAttributesObject implements Cloneable, Serializable
{
    /**
     * True while the object exists only in memory, not yet in its data source.
     */
    public boolean isNew = true;

    /**
     * Object.clone copies fields shallowly: an array or list a subclass holds stays shared between
     * the copies.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
