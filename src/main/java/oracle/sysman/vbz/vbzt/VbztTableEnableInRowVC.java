package oracle.sysman.vbz.vbzt;

public class VbztTableEnableInRowVC extends VbztDiffRule {}
