package oracle.sysman.vbo.vbos;

public abstract class VbosPLSqlObjectImpl extends VbosSchemaObjectImpl {}
