/*
 * Keeps diff entries in insertion order and refuses a second entry whose key (attribute, subobject
 * kind, subobject name and body) equals one already held. Lookups go through select, which filters
 * with matches and wraps the hits in a fresh Vector inside an enum tied back to this collection,
 * so removeCurrentElement on that enum removes from here. Single-entry getters take the first hit,
 * and the static variants return null for a null collection. Mode 0 compares subobject bodies as
 * well as names; MATCH_NAME compares names only.
 */
package oracle.sysman.vbz.vbzu;

import java.io.Serializable;
import java.util.Vector;

/**
 * The differences between two versions of an object, in the order they were found; no two
 * entries name the same attribute of the same subobject.
 */
public class VbzuDiffCollection implements Serializable
{
    /**
     * Lookup mode: a subobject matches by its name alone, whatever its body.
     */
    public static final int MATCH_NAME = 2;

    /**
     * Every lookup returns entries in this insertion order, and all searches are linear scans.
     */
    private Vector m_entries = new Vector();

    public void insert(VbzuDiffEntry entry) throws VbzuUniquenessException
    {
        // The duplicate check uses only the entry key, so two entries that differ only in their
        // values still collide; the rejected entry is not added.
        if (find(entry.getKey()) != null)
        {
            throw new VbzuUniquenessException(entry.toString());
        }
        m_entries.addElement(entry);
    }

    /**
     * Returns the first entry with an equal key; because insert keeps keys unique, at most one can
     * match.
     */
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

    /**
     * The entry held for the same attribute of the same subobject as entry, or null.
     */
    public VbzuDiffEntry get(VbzuDiffEntry entry)
    {
        return find(entry.getKey());
    }

    public boolean remove(VbzuDiffEntry entry)
    {
        // VbzuDiffEntry does not override equals, so removeElement finds the entry by identity and
        // removes its first occurrence, returning false when it is not held.
        return m_entries.removeElement(entry);
    }

    public boolean isEmpty()
    {
        return m_entries.isEmpty();
    }

    public int size()
    {
        return m_entries.size();
    }

    public int getSize()
    {
        return m_entries.size();
    }

    public VbzuDiffEntryEnum elements()
    {
        // The enumeration walks a clone of the list, so inserts or removals during the walk,
        // including those made through removeCurrentElement, do not shift its position.
        return new VbzuDiffEntryEnum(this, (Vector) m_entries.clone());
    }

    /**
     * True when entry is about the subobject (type and id) and attribute given; a null type
     * or id, or the attribute ANY, matches any. An id matches by name, and by body too when
     * both carry one, unless mode is MATCH_NAME.
     */
    private static boolean matches(VbzuDiffEntry entry, VbzuDiffSubobject type,
                                   VbzuDiffSubobjectId id, VbzuDiffAttribute attr, int mode)
    {
        // Subobject kinds are compared by identity, which works because each kind is one shared
        // instance.
        if (type != null && entry.getSubObjectType() != type)
        {
            return false;
        }
        // Both ANY and null act as wildcards for the attribute.
        if (attr != null && attr != VbzuDiffAttribute.ANY && entry.getAttributeType() != attr)
        {
            return false;
        }
        if (id == null)
        {
            return true;
        }
        VbzuDiffSubobjectId other = entry.getSubObjectId();
        // Names go through String.valueOf, so a null name on both sides compares equal as the text
        // null. An entry with no id fails as soon as an id is asked for.
        if (other == null || !String.valueOf(id.getName()).equals(String.valueOf(other.getName())))
        {
            return false;
        }
        // Example: two check constraints are both named C, with bodies X > 0 and X > 1. In mode 0,
        // a lookup for C with body X > 0 finds only the first; MATCH_NAME finds both; and a lookup
        // id with no body matches either one in any mode.
        return mode == MATCH_NAME || id.getBody() == null || other.getBody() == null
            || id.getBody().toString().equals(other.getBody().toString());
    }

    private VbzuDiffEntryEnum select(VbzuDiffSubobject type, VbzuDiffSubobjectId id,
                                     VbzuDiffAttribute attr, int mode)
    {
        Vector found = new Vector();
        for (int i = 0; i < m_entries.size(); i++)
        {
            VbzuDiffEntry entry = (VbzuDiffEntry) m_entries.elementAt(i);
            if (matches(entry, type, id, attr, mode))
            {
                found.addElement(entry);
            }
        }
        return new VbzuDiffEntryEnum(this, found);
    }

    // Object-level (subobject NONE) attributes

    public VbzuDiffEntry getScalarDiffEntry(VbzuDiffAttribute attr)
    {
        // Object-level entries are those of kind NONE. With no id the mode has no effect, and a
        // null or ANY attribute returns the first object-level entry.
        return select(VbzuDiffSubobject.NONE, null, attr, 0).nextEntry();
    }

    public static VbzuDiffEntry getScalarDiffEntry(VbzuDiffCollection coll, VbzuDiffAttribute attr)
    {
        return coll == null ? null : coll.getScalarDiffEntry(attr);
    }

    public static VbzuDiffValue getScalarAttribute(VbzuDiffCollection coll, VbzuDiffAttribute attr)
    {
        VbzuDiffEntry entry = getScalarDiffEntry(coll, attr);
        // Returns the value the attribute is to take, not the one it had; null covers both a
        // missing collection and a missing entry.
        return entry == null ? null : entry.getNewValue();
    }

    public VbzuDiffEntryEnum getScalarAttributeEnum()
    {
        return select(VbzuDiffSubobject.NONE, null, null, 0);
    }

    // Subobject attributes

    public VbzuDiffEntry getScalarSubObjectEntry(VbzuDiffSubobject type, VbzuDiffSubobjectId id,
                                                 VbzuDiffAttribute attr, int mode)
    {
        return select(type, id, attr, mode).nextEntry();
    }

    public VbzuDiffEntry getScalarSubObjectEntry(VbzuDiffSubobject type, VbzuDiffSubobjectId id,
                                                 VbzuDiffAttribute attr)
    {
        return getScalarSubObjectEntry(type, id, attr, 0);
    }

    public static VbzuDiffEntry getScalarSubObjectEntry(VbzuDiffCollection coll, VbzuDiffSubobject type,
                                                        VbzuDiffSubobjectId id, VbzuDiffAttribute attr,
                                                        int mode)
    {
        return coll == null ? null : coll.getScalarSubObjectEntry(type, id, attr, mode);
    }

    public static VbzuDiffEntry getScalarSubObjectEntry(VbzuDiffCollection coll, VbzuDiffSubobject type,
                                                        VbzuDiffSubobjectId id, VbzuDiffAttribute attr)
    {
        return getScalarSubObjectEntry(coll, type, id, attr, 0);
    }

    public VbzuDiffValue getScalarSubObjectAttribute(VbzuDiffSubobject type, VbzuDiffSubobjectId id,
                                                     VbzuDiffAttribute attr, int mode)
    {
        VbzuDiffEntry entry = getScalarSubObjectEntry(type, id, attr, mode);
        return entry == null ? null : entry.getNewValue();
    }

    public static VbzuDiffValue getScalarSubObjectAttribute(VbzuDiffCollection coll, VbzuDiffSubobject type,
                                                            VbzuDiffSubobjectId id, VbzuDiffAttribute attr,
                                                            int mode)
    {
        return coll == null ? null : coll.getScalarSubObjectAttribute(type, id, attr, mode);
    }

    public static VbzuDiffValue getScalarSubObjectAttribute(VbzuDiffCollection coll, VbzuDiffSubobject type,
                                                            VbzuDiffSubobjectId id, VbzuDiffAttribute attr)
    {
        return getScalarSubObjectAttribute(coll, type, id, attr, 0);
    }

    /**
     * The entries about one subobject, any attribute; removeCurrentElement takes one out of
     * this collection.
     */
    public VbzuDiffEntryEnum getScalarSubObjectAttributeEnum(VbzuDiffSubobject type, VbzuDiffSubobjectId id)
    {
        return select(type, id, null, 0);
    }

    public static VbzuDiffEntryEnum getScalarSubObjectAttributeEnum(VbzuDiffCollection coll,
                                                                    VbzuDiffSubobject type,
                                                                    VbzuDiffSubobjectId id)
    {
        return coll == null ? null : coll.getScalarSubObjectAttributeEnum(type, id);
    }

    public VbzuDiffEntryEnum getSubObjectEnumeration(VbzuDiffSubobject type, VbzuDiffSubobjectId id)
    {
        // Uses MATCH_NAME, so every entry for a subobject name is returned whatever body it
        // carries.
        return select(type, id, null, MATCH_NAME);
    }

    public static VbzuDiffEntryEnum getSubObjectEnumeration(VbzuDiffCollection coll, VbzuDiffSubobject type,
                                                            VbzuDiffSubobjectId id)
    {
        return coll == null ? null : coll.getSubObjectEnumeration(type, id);
    }

    /**
     * One entry for each distinct subobject (by name) of the given type, in the order found.
     */
    public static VbzuDiffEntryEnum getSubObjectIdEnumeration(VbzuDiffCollection coll, VbzuDiffSubobject type)
    {
        if (coll == null)
        {
            return null;
        }
        Vector found = new Vector();
        Vector names = new Vector();
        for (int i = 0; i < coll.m_entries.size(); i++)
        {
            VbzuDiffEntry entry = (VbzuDiffEntry) coll.m_entries.elementAt(i);
            // Deduplicates on String.valueOf of the name, so bodies are ignored and all entries
            // with a null name count as one. Example: COLUMN entries A/COLUMN_DATATYPE,
            // A/DEFAULT_VALUE and B/POSITION yield the A/COLUMN_DATATYPE entry and the B/POSITION
            // entry.
            if (entry.getSubObjectType() == type && !names.contains(String.valueOf(entry.getSubObjectIdName())))
            {
                names.addElement(String.valueOf(entry.getSubObjectIdName()));
                found.addElement(entry);
            }
        }
        // The enum is tied to coll, so removeCurrentElement removes only the representative entry,
        // not every entry for that subobject.
        return new VbzuDiffEntryEnum(coll, found);
    }
}
