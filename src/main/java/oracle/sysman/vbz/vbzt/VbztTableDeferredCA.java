package oracle.sysman.vbz.vbzt;

public class VbztTableDeferredCA extends VbztDiffRule {}
