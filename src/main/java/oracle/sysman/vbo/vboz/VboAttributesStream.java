package oracle.sysman.vbo.vboz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * Turns object types into business objects, and an object's current attributes into bytes (Java
 * serialization) and back.
 */
public class VboAttributesStream
{
    /**
     * A new business object for the type, or null when the project holds no class for it.
     */
    public static VboDBObjectImpl getVboFromType(int type)
    {
        // Only 13 yields an object, a VbosTableImpl; every other type gives null.
        return type == 13 ? new VbosTableImpl() : null;
    }

    public static byte[] write(VboDBObjectImpl object) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The current attributes, and everything they reach, must be Serializable, or
        // NotSerializableException is thrown.
        out.writeObject(object.getCurrentAttributes());
        // Closing flushes the object stream. Without it, the bytes taken next could be incomplete.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * A new object of the type, being created on the session, with the written attributes.
     */
    public static VboDBObjectImpl read(int type, byte[] attributes, Locale locale, VdbAutoCommitSession session)
        throws VboInitFailureException
    {
        // For a type getVboFromType does not map, object is null and initCreating throws
        // NullPointerException.
        VboDBObjectImpl object = getVboFromType(type);
        object.initCreating(locale, session);
        try
        {
            // A stream holding something other than a VboAttributesObject throws
            // ClassCastException, which is not caught here.
            object.setCurrentAttributes((VboAttributesObject) new ObjectInputStream(
                new ByteArrayInputStream(attributes)).readObject());
        }
        catch (IOException | ClassNotFoundException e)
        {
            // Read and class errors become VboInitFailureException carrying the cause's text. The
            // object is then not returned.
            throw new VboInitFailureException(0, e.toString(), new String[] {});
        }
        return object;
    }
}
