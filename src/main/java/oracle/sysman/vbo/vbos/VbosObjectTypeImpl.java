package oracle.sysman.vbo.vbos;

public abstract class VbosObjectTypeImpl extends VbosSchemaObjectImpl {}
