package oracle.sysman.vbo.vbos;

public abstract class VbosIndexImpl extends VbosSchemaObjectImpl {}
