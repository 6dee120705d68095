package oracle.sysman.vbz.vbzt;

public class VbztClusterWorkItem extends VbztSchemaWorkItem {}
