package oracle.sysman.vbz.vbzt;

public class VbztTableDeferrableCA extends VbztDiffRule {}
