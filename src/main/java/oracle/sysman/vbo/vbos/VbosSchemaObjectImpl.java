package oracle.sysman.vbo.vbos;

public abstract class VbosSchemaObjectImpl extends oracle.sysman.vbo.VboDBObjectImpl {}
