package oracle.sysman.vbo.vbos;

public abstract class VbosViewImpl extends VbosSchemaObjectImpl {}
