package oracle.sysman.vbo.vboz;

public class VbozExemplarPackage { public static class VbozGrantInfo {} }
