package oracle.sysman.vbz.vbzt;

public class VbztTableDefaultValueCA extends VbztDiffRule {}
