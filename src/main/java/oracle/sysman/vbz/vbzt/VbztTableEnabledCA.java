package oracle.sysman.vbz.vbzt;

public class VbztTableEnabledCA extends VbztDiffRule {}
