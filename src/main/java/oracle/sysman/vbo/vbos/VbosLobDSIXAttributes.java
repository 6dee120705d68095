package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboAttributesObject;

/**
 * The storage of a LOB's segment: its tablespace ("" for the default) and the initial extent
 * (unit 1 bytes, 2 K, 4 M), min extents, freelists and freelist groups (0 where not set).
 */
public class VbosLobDSIXAttributes extends VboAttributesObject
{
    public String tablespace = "";
    public int    iniExtent;
    public short  iniExtentUnit = 1;
    public int    minExtent;
    public int    freeLists;
    public int    freeListGroups;

    /**
     * A shallow copy: every field is a primitive or a String, so the copy shares nothing that can
     * change.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }
}
