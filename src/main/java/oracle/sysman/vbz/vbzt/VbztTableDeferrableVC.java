package oracle.sysman.vbz.vbzt;

public class VbztTableDeferrableVC extends VbztDiffRule {}
