package oracle.sysman.vbz.vbzt;

public class VbztDataMovementSQLGenerator {}
