package oracle.sysman.vbo.vboz;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;

/**
 * Turns object types into business objects.
 */
public class VboAttributesStream
{
    /**
     * A new business object for the type, or null when the project holds no class for it.
     */
    public static VboDBObjectImpl getVboFromType(int type)
    {
        return type == 13 ? new VbosTableImpl() : null;
    }
}
