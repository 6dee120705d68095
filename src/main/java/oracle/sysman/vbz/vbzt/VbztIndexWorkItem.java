package oracle.sysman.vbz.vbzt;

public class VbztIndexWorkItem extends VbztSchemaWorkItem {}
