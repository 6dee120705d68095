package oracle.sysman.vbo.vbos;

import java.io.Serializable;

/**
 * The parts of a table: its columns and its constraints.
 */
public class VbosTablePackage
{
    /**
     * A column. For NUMBER and FLOAT, length holds the precision and precision the scale; -1 where
     * none is given. ordinal ties a column to its original version (-1 for a new one); the
     * column's place in its list is its position.
     */
    public static class VbosTabColumn implements Serializable
    {
        public String  name;
        public String  datatype;
        public short   length = -1;
        public short   precision = -1;
        public boolean notNull;
        public String  defaultValue;
        public short   ordinal = -1;
        public boolean isNew = true;
    }

    /**
     * The columns of a constraint and, for a foreign key, those it references, in order.
     */
    public static class VbosTabConstraintColumns implements Serializable
    {
        public String[] tableColumns = new String[0];
        public String[] refdColumns = new String[0];
    }

    /**
     * A constraint: type PRIMARY, UNIQUE, FOREIGN or CHECK (null until its body is given), its
     * columns, for a foreign key the referenced table and delete rule (CASCADE, SET NULL or null),
     * for a check its condition, and its state.
     */
    public static class VbosTabConstraint implements Serializable
    {
        public String  name;
        public String  type;
        public VbosTabConstraintColumns columns = new VbosTabConstraintColumns();
        public String  refdSchema;
        public String  refdTable;
        public String  deleteRule;
        public String  condition;
        public boolean disable;
        public boolean deferrable;
        public boolean deferred;
        public boolean noValidate;
        public short   ordinal = -1;
        public boolean isNew = true;
    }
}
