package oracle.sysman.vbo.vbos;

import java.nio.charset.StandardCharsets;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuBytesDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuFloatDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;

/**
 * A database object that belongs to a schema. Its schema and name are in its attributes
 * (VbosSchemaObjectAttributes), so they follow revert and switchOriginalAndCurrent.
 */
public abstract class VbosSchemaObjectImpl extends VboDBObjectImpl
{
    private VbosSchemaObjectAttributes names()
    {
        // The current attributes must be VbosSchemaObjectAttributes, or this cast throws.
        return (VbosSchemaObjectAttributes) getCurrent();
    }

    public String getSchemaName()
    {
        return names().m_schemaName;
    }

    public String getObjectName()
    {
        return names().m_objectName;
    }

    public void setObjectName(String name)
    {
        names().m_objectName = name;
    }

    /**
     * Takes the names from "NAME" or "SCHEMA.NAME"; without a schema, the object is in the schema
     * of the session's user.
     */
    protected void setNames(String name)
    {
        int dot = name == null ? -1 : name.indexOf('.');
        // Only the first dot splits the name. "hr.emp" gives schema "hr" and name "emp" as
        // written; "a.b.c" gives schema "a" and name "b.c". "emp" gets the session user's name in
        // upper case. A null name gives a null name and the session user.
        names().m_schemaName = dot < 0 ? getSession().getCredentials().username.toUpperCase()
                                       : name.substring(0, dot);
        names().m_objectName = name == null ? null : name.substring(dot + 1);
    }

    protected String getQualifiedName()
    {
        return quote(getSchemaName()) + "." + quote(getObjectName());
    }

    static String quote(String name)
    {
        // Quoted names keep their case; a null name becomes "null".
        return "\"" + name + "\"";
    }

    /**
     * Takes the object's own OBJECT_NAME and SCHEMA_NAME.
     */
    public boolean applyDiff(VbzuDiffEntry diff)
        throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        // A diff aimed at a subobject is never applied here; false tells the caller it was not
        // taken.
        if (diff.getSubObjectType() != null && diff.getSubObjectType() != VbzuDiffSubobject.NONE)
        {
            return false;
        }
        if (diff.getAttributeType() == VbzuDiffAttribute.OBJECT_NAME)
        {
            names().m_objectName = (String) changed(getObjectName(), text(diff.getNewValue()));
            return true;
        }
        if (diff.getAttributeType() == VbzuDiffAttribute.SCHEMA_NAME)
        {
            names().m_schemaName = (String) changed(getSchemaName(), text(diff.getNewValue()));
            return true;
        }
        return false;
    }

    /**
     * The new value, unless it is the one there already.
     */
    static Object changed(Object now, Object value) throws VboDiffNotAppliedException
    {
        // Equal values, two nulls included, throw error 0, so a diff that changes nothing is
        // reported instead of applied.
        if (now == null ? value == null : now.equals(value))
        {
            throw new VboDiffNotAppliedException(0);
        }
        return value;
    }

    /*
     * A value comes in any of the diff value forms; each attribute reads it as text, a number or
     * a flag. Bytes are text in UTF-8.
     */
    static String text(VbzuDiffValue value)
    {
        if (value instanceof VbzuStringDiffValue)
        {
            return ((VbzuStringDiffValue) value).stringValue();
        }
        if (value instanceof VbzuBytesDiffValue)
        {
            return new String(((VbzuBytesDiffValue) value).bytesValue(), StandardCharsets.UTF_8);
        }
        // Other forms use their string form; a null value gives "null".
        return String.valueOf(value);
    }

    static int number(VbzuDiffValue value) throws VboDiffNotAppliedException
    {
        if (value instanceof VbzuIntegerDiffValue)
        {
            return ((VbzuIntegerDiffValue) value).intValue();
        }
        if (value instanceof VbzuFloatDiffValue)
        {
            // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
            return Math.round(((VbzuFloatDiffValue) value).floatValue());
        }
        try
        {
            // Text is trimmed, so " 42 " gives 42; anything that does not parse throws error 1.
            return Integer.parseInt(text(value).trim());
        }
        catch (NumberFormatException e)
        {
            throw new VboDiffNotAppliedException(1);
        }
    }

    static boolean flag(VbzuDiffValue value) throws VboDiffNotAppliedException
    {
        if (value instanceof VbzuBoolDiffValue)
        {
            return ((VbzuBoolDiffValue) value).booleanValue();
        }
        // Any value that is not a flag is true when it is nonzero: "0" gives false and "7" gives
        // true.
        return number(value) != 0;
    }
}
