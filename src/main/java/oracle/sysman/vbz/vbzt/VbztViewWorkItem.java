package oracle.sysman.vbz.vbzt;

public class VbztViewWorkItem extends VbztSchemaWorkItem {}
