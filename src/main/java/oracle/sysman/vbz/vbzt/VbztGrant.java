package oracle.sysman.vbz.vbzt;

public class VbztGrant extends oracle.sysman.vbz.vbzu.VbzuGrant {}
