package oracle.sysman.vbo.vbos;

public class VbosTablePackage { public static class VbosTabColumn {} public static class VbosTabConstraint {} }
