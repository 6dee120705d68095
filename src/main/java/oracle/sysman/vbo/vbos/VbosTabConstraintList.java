package oracle.sysman.vbo.vbos;

public class VbosTabConstraintList {}
