package oracle.sysman.vbo.vbos;

public class VbosClusterPackage { public static class VbosClusterColumn {} }
