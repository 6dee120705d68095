package oracle.sysman.vbo.vbos;

public abstract class VbosTableImpl extends VbosSchemaObjectImpl {}
