package oracle.sysman.vbz.vbzt;

public class VbztConstraintNode extends VbztDepTreeNode {}
