/*
 * Records one difference as an attribute, a subobject kind and id, and new and old values. Every
 * constructor goes through init, and only the five-argument one sets the old value. getKey is what
 * VbzuDiffCollection compares to keep one entry per attribute and subobject, and toString gives
 * the line that dump writes.
 */
package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * One difference: an attribute of the object, or of one of its subobjects, with the value it is to
 * take and, where known, the value it had.
 */
public class VbzuDiffEntry implements Serializable
{
    private VbzuDiffAttribute   m_attribute;
    private VbzuDiffSubobject   m_subobject;
    private VbzuDiffSubobjectId m_subobjectId;
    private VbzuDiffValue       m_newValue;
    private VbzuDiffValue       m_oldValue;

    /**
     * All fields stay null until init or the setters fill them; getKey then yields the text
     * null|null|null|null.
     */
    public VbzuDiffEntry()
    {
    }

    public VbzuDiffEntry(VbzuDiffAttribute attribute, VbzuDiffSubobject subobject,
                         VbzuDiffSubobjectId subobjectId, VbzuDiffValue newValue)
    {
        init(attribute, subobject, subobjectId, newValue);
    }

    public VbzuDiffEntry(VbzuDiffAttribute attribute, VbzuDiffSubobject subobject,
                         String subobjectId, VbzuDiffValue newValue)
    {
        // The name is wrapped in an id with no body and JDBC type 0.
        init(attribute, subobject, new VbzuDiffSubobjectId(subobjectId), newValue);
    }

    public VbzuDiffEntry(VbzuDiffAttribute attribute, VbzuDiffSubobject subobject,
                         VbzuDiffSubobjectId subobjectId, VbzuDiffValue newValue,
                         VbzuDiffValue oldValue)
    {
        init(attribute, subobject, subobjectId, newValue);
        m_oldValue = oldValue;
    }

    /**
     * Leaves the old value untouched, so calling init again on an entry keeps an earlier old
     * value.
     */
    public void init(VbzuDiffAttribute attribute, VbzuDiffSubobject subobject,
                     VbzuDiffSubobjectId subobjectId, VbzuDiffValue newValue)
    {
        m_attribute = attribute;
        m_subobject = subobject;
        m_subobjectId = subobjectId;
        m_newValue = newValue;
    }

    public VbzuDiffAttribute getAttributeType()
    {
        return m_attribute;
    }

    public VbzuDiffSubobject getSubObjectType()
    {
        return m_subobject;
    }

    public VbzuDiffSubobjectId getSubObjectId()
    {
        return m_subobjectId;
    }

    /**
     * The subobject's name, or null for an entry about the object itself.
     */
    public String getSubObjectIdName()
    {
        return m_subobjectId == null ? null : m_subobjectId.getName();
    }

    public VbzuDiffValue getNewValue()
    {
        return m_newValue;
    }

    public VbzuDiffValue getOldValue()
    {
        return m_oldValue;
    }

    public void setNewValue(VbzuDiffValue newValue)
    {
        m_newValue = newValue;
    }

    public void setOldValue(VbzuDiffValue oldValue)
    {
        m_oldValue = oldValue;
    }

    /**
     * The key under which a collection holds this entry: one entry per attribute and subobject.
     */
    String getKey()
    {
        // Built from the names of the attribute and kind, the id name, and the body's text. The
        // JDBC type is left out, so ids that differ only in JDBC type collide. Example: a column
        // id EMPNO with no body gives COLUMN_DATATYPE|COLUMN|EMPNO|null.
        return m_attribute + "|" + m_subobject + "|" + getSubObjectIdName()
            + "|" + (m_subobjectId == null ? null : m_subobjectId.getBody());
    }

    public void dump(String indent)
    {
        VxxtTRACE.out(indent + toString());
    }

    public String toString()
    {
        // An unknown old value prints as null, for example NAME NONE: null -> followed by the new
        // value.
        return m_attribute + " " + m_subobject
            + (m_subobjectId == null ? "" : " " + m_subobjectId) + ": " + m_oldValue + " -> " + m_newValue;
    }
}
