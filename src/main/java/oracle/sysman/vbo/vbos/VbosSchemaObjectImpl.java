package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboDBObjectImpl;

/**
 * A database object that lives in a schema. (Temporary for the plan builder: the object base
 * issue gives the full class.)
 */
public abstract class VbosSchemaObjectImpl extends VboDBObjectImpl
{
    public abstract String getSchemaName();

    public abstract String getObjectName();
}
