package oracle.sysman.vbz.vbzt;

public class VbztTriggerWorkItem extends VbztSchemaWorkItem {}
