package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;

/**
 * A work item for an object that lives in a schema; its key is "SCHEMA.NAME".
 */
public abstract class VbztSchemaWorkItem extends VbztWorkItem
{
    private String m_schemaName;

    public String getSchemaName()
    {
        return m_schemaName;
    }

    public String getEntryKey()
    {
        // Matches what setEntryKey takes apart when the schema holds no dot.
        return m_schemaName + "." + getObjectName();
    }

    /**
     * Takes "SCHEMA.NAME" apart; the name may itself hold dots.
     */
    public void setEntryKey(String key)
    {
        // Splits at the first dot: "HR.MY.TAB" gives schema HR and name "MY.TAB". A key without a
        // dot throws StringIndexOutOfBoundsException.
        int dot = key.indexOf('.');
        m_schemaName = key.substring(0, dot);
        setObjectName(key.substring(dot + 1));
    }

    protected VbzuDBObjectId getOldDBObjectId()
    {
        return new VbzuDBObjectId(getVxxObjectType(), getSchemaName(), getObjectName());
    }

    protected VbzuDBObjectId getNewDBObjectId()
    {
        return new VbzuDBObjectId(getVxxObjectType(), getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
                                  getNewObjectName(VbzuDiffAttribute.OBJECT_NAME));
    }

    /**
     * The schema the object moves to by the attribute's diff, else its own schema.
     */
    public String getNewSchemaName(VbzuDiffAttribute attr)
    {
        VbzuDiffValue value = VbzuDiffCollection.getScalarAttribute(getRightDiffs(), attr);
        // Only the right-hand diffs are looked at.
        return value == null ? getSchemaName() : ((VbzuStringDiffValue) value).stringValue();
    }

    /**
     * The schema as the exemplar or the database names it, before the plan's schema map.
     */
    String getPreMapSchemaName()
    {
        return getSchemaName();
    }

    boolean ownerWasRenamed()
    {
        // Compared case-sensitively.
        return !getSchemaName().equals(getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME));
    }

    String getOldOwnerName()
    {
        return getSchemaName();
    }

    /**
     * The diff that moves the object to the renamed owner.
     */
    protected VbzuDiffEntry handleSchemaRename(VbzuDBObjectId oldId, VbzuDBObjectId newId,
                                               VbztTranslator wist)
    {
        // Goes the same way as an object rename, keyed by the SCHEMA_NAME attribute.
        return handleObjectRename(VbzuDiffAttribute.SCHEMA_NAME, oldId, newId, wist);
    }

    /**
     * Applies the diffs to the object's current attributes; a diff whose value the object
     * already has is passed over.
     */
    void applyDiffs(VbzuDiffCollection diffs) throws VboInsufficientInitException
    {
        VboDBObjectImpl impl = getVboDBObjectImpl();
        if (impl == null || diffs == null)
        {
            return;
        }
        VbzuDiffEntryEnum entries = diffs.elements();
        for (VbzuDiffEntry entry = entries.nextEntry(); entry != null; entry = entries.nextEntry())
        {
            try
            {
                // Each diff is applied on its own, and one already in place does not stop the
                // rest. A VboInsufficientInitException ends the loop and reaches the caller.
                impl.applyDiff(entry);
            }
            catch (VboDiffNotAppliedException e)
            {
                // already so
            }
        }
    }
}
