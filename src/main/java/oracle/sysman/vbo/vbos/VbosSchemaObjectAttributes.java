package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboAttributesObject;

/**
 * The attributes every schema object has: its schema and its name.
 */
public class VbosSchemaObjectAttributes extends VboAttributesObject
{
    /**
     * Null until set. In VbosDictObjectImpl these fields hold the first and last key columns.
     */
    public String m_schemaName;
    public String m_objectName;
}
