package oracle.sysman.vbo.vbos;

import java.io.Serializable;

/**
 * A table's columns and constraints. (Temporary for the plan builder: the object base issue gives
 * the full classes; these hold the fields the plan builder reads.)
 */
public class VbosTablePackage
{
    public static class VbosTabColumn implements Serializable, Cloneable
    {
        public String  name;
        public String  datatype;
        /** Length, or precision for a number (-1 when not given). */
        public int     length;
        /** Scale of a number (-1 when not given). */
        public int     precision;
        public boolean nullable = true;
        public String  defaultValue;
        public short   ordinal;
        public boolean isNew;

        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    }

    public static class VbosTabConsColumns implements Serializable
    {
        public String[] tableColumns = new String[0];
        public String[] refdColumns = new String[0];
    }

    public static class VbosTabConstraint implements Serializable, Cloneable
    {
        public String  name;
        /** PRIMARY, UNIQUE, FOREIGN or CHECK. */
        public String  type;
        public VbosTabConsColumns columns = new VbosTabConsColumns();
        public String  refdSchema;
        public String  refdTable;
        public String  refdConsName;
        public String  condition;
        public boolean deferrable;
        public boolean deferred;
        public boolean disable;
        public boolean noValidate;
        public short   ordinal;
        public boolean isNew;

        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    }
}
