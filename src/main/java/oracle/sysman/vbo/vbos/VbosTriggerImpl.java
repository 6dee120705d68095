package oracle.sysman.vbo.vbos;

public abstract class VbosTriggerImpl extends VbosSchemaObjectImpl {}
