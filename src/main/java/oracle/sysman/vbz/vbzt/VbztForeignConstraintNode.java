package oracle.sysman.vbz.vbzt;

public class VbztForeignConstraintNode extends VbztConstraintNode {}
