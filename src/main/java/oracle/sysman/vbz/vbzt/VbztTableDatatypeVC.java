package oracle.sysman.vbz.vbzt;

public class VbztTableDatatypeVC extends VbztDiffRule {}
