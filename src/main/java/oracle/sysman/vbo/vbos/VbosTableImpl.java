package oracle.sysman.vbo.vbos;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboObject;
import oracle.sysman.vbo.VboObjectImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A table (type 13).
 */
public class VbosTableImpl extends VbosSchemaObjectImpl
{
    // ==== Object base stand-in (temporary): the object base issue's VbosTableImpl replaces this
    // block; its attributes then carry the AsmAttrs field 'asm' and applyDiff hands applyAsmDiff
    // what it does not take itself.

    static class Attrs extends VboAttributesObject
    {
        String schema;
        String name;
        String tablespace = "<DEFAULT>";
        VbosTabColumnList columns = new VbosTabColumnList();
        VbosTabConstraintList constraints = new VbosTabConstraintList();
        /** Renamed columns: new name to old. */
        Hashtable renamed = new Hashtable();
        AsmAttrs asm;

        public Object clone() throws CloneNotSupportedException
        {
            Attrs copy = (Attrs) super.clone();
            copy.columns = new VbosTabColumnList();
            for (int i = 0; i < columns.size(); i++)
            {
                copy.columns.addElement(((VbosTabColumn) columns.elementAt(i)).clone());
            }
            copy.constraints = new VbosTabConstraintList();
            for (int i = 0; i < constraints.size(); i++)
            {
                copy.constraints.addElement(((VbosTabConstraint) constraints.elementAt(i)).clone());
            }
            copy.renamed = (Hashtable) renamed.clone();
            copy.asm = asm == null ? null : (AsmAttrs) asm.clone();
            return copy;
        }
    }

    private Attrs m_current = new Attrs();
    private Attrs m_original = m_current;

    public String getSchemaName()
    {
        return m_current.schema;
    }

    public String getObjectName()
    {
        return m_current.name;
    }

    public void setObjectName(String name)
    {
        m_current.name = name;
    }

    public String getTablespace()
    {
        return m_current.tablespace;
    }

    public void setTablespace(String tablespace)
    {
        m_current.tablespace = tablespace;
    }

    public VbosTabColumnList getCurrentColumns()
    {
        return m_current.columns;
    }

    public VbosTabConstraintList getCurrentConstraints()
    {
        return m_current.constraints;
    }

    public VbosTabConstraint getConstraint(String name)
    {
        return m_current.constraints.constraintWithName(name);
    }

    /**
     * Runs sql with binds and returns its rows as arrays of their first width values.
     */
    private Vector rows(String sql, String[] binds, int width) throws VdbSQLException, VdbLostConnectionException
    {
        VdbParamList params = new VdbParamList();
        for (int i = 0; i < binds.length; i++)
        {
            params.addItem(binds[i]);
        }
        Vector rows = new Vector();
        VdbStatement stmt = createStatement(sql, params);
        try
        {
            VdbResultSet rs = executeQuery(stmt);
            while (rs.next())
            {
                String[] row = new String[width];
                for (int i = 0; i < width; i++)
                {
                    row[i] = rs.getString(i + 1);
                }
                rows.addElement(row);
            }
        }
        finally
        {
            stmt.close();
        }
        return rows;
    }

    private static int number(String value)
    {
        return value == null ? -1 : Integer.parseInt(value);
    }

    /**
     * Reads "SCHEMA.TABLE": its tablespace, columns and constraints.
     */
    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        String[] key = getInitName().split("\\.", 2);
        try
        {
            Vector table = key.length < 2 ? new Vector()
                : rows("SELECT TABLESPACE_NAME FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?", key, 1);
            if (table.isEmpty())
            {
                throw new VboInitFailureException(0, "ALL_TABLES " + getInitName(), new String[] {getInitName()});
            }
            m_current.schema = key[0];
            m_current.name = key[1];
            String tablespace = ((String[]) table.elementAt(0))[0];
            m_current.tablespace = tablespace == null ? "<DEFAULT>" : tablespace;
            Vector cols = rows("SELECT COLUMN_NAME, DATA_TYPE, CASE WHEN DATA_TYPE = 'NUMBER' THEN DATA_PRECISION"
                               + " ELSE DATA_LENGTH END, DATA_SCALE, NULLABLE, DATA_DEFAULT, COLUMN_ID FROM ALL_TAB_COLUMNS"
                               + " WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", key, 7);
            for (int i = 0; i < cols.size(); i++)
            {
                String[] row = (String[]) cols.elementAt(i);
                VbosTabColumn column = new VbosTabColumn();
                column.name = row[0];
                column.datatype = row[1];
                column.length = number(row[2]);
                column.precision = number(row[3]);
                column.nullable = !"N".equals(row[4]);
                column.defaultValue = row[5];
                column.ordinal = (short) number(row[6]);
                m_current.columns.addElement(column);
            }
            Vector cons = rows("SELECT c.CONSTRAINT_NAME, c.CONSTRAINT_TYPE, c.SEARCH_CONDITION, r.OWNER, r.TABLE_NAME,"
                               + " r.CONSTRAINT_NAME, c.DEFERRABLE, c.DEFERRED, c.STATUS, c.VALIDATED FROM ALL_CONSTRAINTS c"
                               + " LEFT JOIN ALL_CONSTRAINTS r ON r.OWNER = c.R_OWNER AND r.CONSTRAINT_NAME = c.R_CONSTRAINT_NAME"
                               + " WHERE c.OWNER = ? AND c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE IN ('P', 'U', 'R', 'C')"
                               + " ORDER BY c.CONSTRAINT_NAME", key, 10);
            for (int i = 0; i < cons.size(); i++)
            {
                String[] row = (String[]) cons.elementAt(i);
                VbosTabConstraint constraint = new VbosTabConstraint();
                constraint.name = row[0];
                constraint.type = row[1].equals("P") ? "PRIMARY" : row[1].equals("U") ? "UNIQUE"
                    : row[1].equals("R") ? "FOREIGN" : "CHECK";
                constraint.condition = row[2];
                constraint.refdSchema = row[3];
                constraint.refdTable = row[4];
                constraint.refdConsName = row[5];
                constraint.deferrable = "DEFERRABLE".equals(row[6]);
                constraint.deferred = "DEFERRED".equals(row[7]);
                constraint.disable = "DISABLED".equals(row[8]);
                constraint.noValidate = "NOT VALIDATED".equals(row[9]);
                constraint.ordinal = (short) (i + 1);
                constraint.columns.tableColumns = names(key[0], row[0]);
                if (row[5] != null)
                {
                    constraint.columns.refdColumns = names(row[3], row[5]);
                }
                m_current.constraints.addElement(constraint);
            }
        }
        catch (VdbSQLException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {getInitName()});
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {getInitName()});
        }
    }

    private String[] names(String owner, String constraint) throws VdbSQLException, VdbLostConnectionException
    {
        Vector rows = rows("SELECT COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ?"
                           + " ORDER BY POSITION", new String[] {owner, constraint}, 1);
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = ((String[]) rows.elementAt(i))[0];
        }
        return names;
    }

    private static String stringOf(VbzuDiffEntry diff)
    {
        return ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
    }

    private static boolean boolOf(VbzuDiffEntry diff)
    {
        return ((VbzuBoolDiffValue) diff.getNewValue()).booleanValue();
    }

    /**
     * Applies a column, constraint or table diff to the current attributes; a diff that changes
     * nothing gives VboDiffNotAppliedException (1).
     */
    public boolean applyDiff(VbzuDiffEntry diff) throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbzuDiffSubobject sub = diff.getSubObjectType();
        String id = diff.getSubObjectIdName();
        if (sub == VbzuDiffSubobject.COLUMN && attr != VbzuDiffAttribute.TABLESPACE
            && attr != VbzuDiffAttribute.ENABLE_IN_ROW && attr != VbzuDiffAttribute.CHUNK)
        {
            VbosTabColumn column = m_current.columns.columnWithName(id);
            if (attr == VbzuDiffAttribute.EXISTENCE)
            {
                if (boolOf(diff) == (column != null))
                {
                    throw new VboDiffNotAppliedException(1);
                }
                if (column != null)
                {
                    m_current.columns.removeElement(column);
                    return true;
                }
                column = new VbosTabColumn();
                column.name = id;
                column.datatype = "VARCHAR2";
                column.isNew = true;
                column.ordinal = (short) (m_current.columns.size() + 1);
                m_current.columns.addElement(column);
                return true;
            }
            if (column == null)
            {
                throw new VboDiffNotAppliedException(2);
            }
            if (attr == VbzuDiffAttribute.COLUMN_DATATYPE)
            {
                VbzuDatatypeDiffValue type = (VbzuDatatypeDiffValue) diff.getNewValue();
                column.datatype = type.datatype() == 13 ? type.getSchema() + "." + type.getName()
                    : VxxDatatypeConstants.typeIndexToName(type.datatype());
                column.length = type.length();
                column.precision = type.scale();
            }
            else if (attr == VbzuDiffAttribute.NULL_CONSTRAINT)
            {
                column.nullable = !boolOf(diff);
            }
            else if (attr == VbzuDiffAttribute.DEFAULT_VALUE)
            {
                column.defaultValue = stringOf(diff);
            }
            else if (attr == VbzuDiffAttribute.NAME)
            {
                m_current.renamed.put(stringOf(diff), column.name);
                column.name = stringOf(diff);
            }
            else if (attr == VbzuDiffAttribute.POSITION)
            {
                column.ordinal = (short) ((VbzuIntegerDiffValue) diff.getNewValue()).intValue();
            }
            else
            {
                return false;
            }
            return true;
        }
        if (sub == VbzuDiffSubobject.CONSTRAINT || sub == VbzuDiffSubobject.UNIQUE_CONSTR
            || sub == VbzuDiffSubobject.FOREIGN_CONSTR || sub == VbzuDiffSubobject.CHECK_CONSTR)
        {
            return applyConstraintDiff(diff, m_current.constraints.constraintWithName(id));
        }
        if (sub == VbzuDiffSubobject.NONE && attr == VbzuDiffAttribute.TABLESPACE)
        {
            if (stringOf(diff).equals(m_current.tablespace))
            {
                throw new VboDiffNotAppliedException(1);
            }
            m_current.tablespace = stringOf(diff);
            return true;
        }
        if (attr == VbzuDiffAttribute.OBJECT_NAME || attr == VbzuDiffAttribute.SCHEMA_NAME)
        {
            if (attr == VbzuDiffAttribute.OBJECT_NAME)
            {
                m_current.name = stringOf(diff);
            }
            else
            {
                m_current.schema = stringOf(diff);
            }
            return true;
        }
        return applyAsmDiff(diff);
    }

    private boolean applyConstraintDiff(VbzuDiffEntry diff, VbosTabConstraint constraint)
        throws VboDiffNotAppliedException
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        if (attr == VbzuDiffAttribute.EXISTENCE)
        {
            if (boolOf(diff) == (constraint != null))
            {
                throw new VboDiffNotAppliedException(1);
            }
            if (constraint != null)
            {
                m_current.constraints.removeElement(constraint);
                return true;
            }
            constraint = new VbosTabConstraint();
            constraint.name = diff.getSubObjectIdName();
            constraint.type = "CHECK";
            constraint.isNew = true;
            constraint.ordinal = -1;
            m_current.constraints.addElement(constraint);
            return true;
        }
        if (constraint == null)
        {
            throw new VboDiffNotAppliedException(2);
        }
        VbzuDiffValue value = diff.getNewValue();
        if (attr == VbzuDiffAttribute.BODY)
        {
            if (value instanceof VbzuColumnListDiffValue)
            {
                constraint.type = constraint.type.equals("PRIMARY") ? "PRIMARY" : "UNIQUE";
                constraint.columns.tableColumns = ((VbzuColumnListDiffValue) value).getEntries();
            }
            else if (value instanceof VbzuForeignKeyDiffValue)
            {
                VbzuForeignKeyDiffValue fk = (VbzuForeignKeyDiffValue) value;
                constraint.type = "FOREIGN";
                constraint.columns.tableColumns = fk.getKeyColumns();
                constraint.columns.refdColumns = fk.getReferencedColumns();
                constraint.refdSchema = fk.getRefdSchema();
                constraint.refdTable = fk.getRefdTable();
            }
            else
            {
                constraint.type = "CHECK";
                constraint.condition = value.toString();
            }
        }
        else if (attr == VbzuDiffAttribute.PRIMARY)
        {
            constraint.type = boolOf(diff) ? "PRIMARY" : "UNIQUE";
        }
        else if (attr == VbzuDiffAttribute.ENABLED)
        {
            constraint.disable = !boolOf(diff);
        }
        else if (attr == VbzuDiffAttribute.DEFERRABLE)
        {
            constraint.deferrable = boolOf(diff);
        }
        else if (attr == VbzuDiffAttribute.DEFERRED)
        {
            constraint.deferred = boolOf(diff);
        }
        else if (attr == VbzuDiffAttribute.NOVALIDATE)
        {
            constraint.noValidate = boolOf(diff);
        }
        else if (attr == VbzuDiffAttribute.NAME)
        {
            constraint.name = ((VbzuStringDiffValue) value).stringValue();
        }
        else
        {
            return false;
        }
        return true;
    }

    private static String q(String name)
    {
        return "\"" + name + "\"";
    }

    private String fullName(Attrs attrs)
    {
        return q(attrs.schema) + "." + q(attrs.name);
    }

    private String columnText(VbosTabColumn column)
    {
        return q(column.name) + " " + VbosTabColumnList.datatypeDesc(column, getSession())
            + (column.defaultValue == null ? "" : " DEFAULT " + column.defaultValue);
    }

    private String constraintText(VbosTabConstraint c)
    {
        String cols = "(" + q(String.join("\", \"", c.columns.tableColumns)) + ")";
        String body = c.type.equals("CHECK") ? "CHECK (" + c.condition + ")"
            : c.type.equals("FOREIGN") ? "FOREIGN KEY " + cols + " REFERENCES " + q(c.refdSchema) + "." + q(c.refdTable)
                + " (" + q(String.join("\", \"", c.columns.refdColumns)) + ")"
            : (c.type.equals("PRIMARY") ? "PRIMARY KEY " : "UNIQUE ") + cols
                + (m_useConstraintStorage && !getIgnoreTablespace() && !"<DEFAULT>".equals(m_current.tablespace)
                   ? " USING INDEX TABLESPACE " + q(m_current.tablespace) : "");
        return "CONSTRAINT " + q(c.name) + " " + body + (c.deferrable ? " DEFERRABLE" : "")
            + (c.deferred ? " INITIALLY DEFERRED" : "") + (c.disable ? " DISABLE" : "") + (c.noValidate ? " NOVALIDATE" : "");
    }

    private static void add(Vector sql, String kind, String text)
    {
        sql.addElement(new String[] {kind, text});
    }

    /**
     * The statements of the definition (CREATE TABLE, then one ADD CONSTRAINT each) or of the
     * change from the original table, each with its kind: T table, A added constraint, D dropped
     * constraint.
     */
    Vector sqlStatements(boolean definition)
    {
        Vector sql = new Vector();
        Attrs cur = m_current;
        Attrs org = m_original;
        String table = fullName(cur);
        if (definition || isCreating() || cur == org)
        {
            StringBuffer cols = new StringBuffer();
            for (int i = 0; i < cur.columns.size(); i++)
            {
                VbosTabColumn column = (VbosTabColumn) cur.columns.elementAt(i);
                cols.append(i == 0 ? "" : ", ").append(columnText(column)).append(column.nullable ? "" : " NOT NULL");
            }
            add(sql, "T", "CREATE TABLE " + table + " (" + cols + ")" + asmCreateClauses());
            for (int i = 0; i < cur.constraints.size(); i++)
            {
                add(sql, "A", "ALTER TABLE " + table + " ADD " + constraintText((VbosTabConstraint) cur.constraints.elementAt(i)));
            }
            return sql;
        }
        if (!cur.name.equals(org.name))
        {
            add(sql, "T", "ALTER TABLE " + fullName(org) + " RENAME TO " + q(cur.name));
        }
        for (int i = 0; i < org.constraints.size(); i++)
        {
            VbosTabConstraint was = (VbosTabConstraint) org.constraints.elementAt(i);
            VbosTabConstraint is = cur.constraints.constraintWithName(was.name);
            if (is == null || is.isNew || !constraintText(is).replaceAll(" (DISABLE|INITIALLY DEFERRED|NOVALIDATE)", "")
                .equals(constraintText(was).replaceAll(" (DISABLE|INITIALLY DEFERRED|NOVALIDATE)", "")))
            {
                add(sql, "D", "ALTER TABLE " + table + " DROP CONSTRAINT " + q(was.name));
            }
        }
        for (int i = 0; i < org.columns.size(); i++)
        {
            VbosTabColumn was = (VbosTabColumn) org.columns.elementAt(i);
            if (cur.columns.columnWithName(was.name) == null && !cur.renamed.containsValue(was.name)
                && !m_dropHandled.contains(was.name))
            {
                add(sql, "T", "ALTER TABLE " + table + " DROP COLUMN " + q(was.name));
            }
        }
        for (int i = 0; i < cur.columns.size(); i++)
        {
            VbosTabColumn is = (VbosTabColumn) cur.columns.elementAt(i);
            String oldName = cur.renamed.containsKey(is.name) ? (String) cur.renamed.get(is.name) : is.name;
            VbosTabColumn was = org.columns.columnWithName(oldName);
            if (was == null || is.isNew && !was.isNew)
            {
                add(sql, "T", "ALTER TABLE " + table + " ADD (" + columnText(is) + (is.nullable ? "" : " NOT NULL") + ")");
                continue;
            }
            if (!oldName.equals(is.name))
            {
                add(sql, "T", "ALTER TABLE " + table + " RENAME COLUMN " + q(oldName) + " TO " + q(is.name));
            }
            if (!columnText(is).replace(q(is.name), "").equals(columnText(was).replace(q(was.name), ""))
                || is.nullable != was.nullable)
            {
                add(sql, "T", "ALTER TABLE " + table + " MODIFY (" + columnText(is)
                    + (is.nullable == was.nullable ? "" : is.nullable ? " NULL" : " NOT NULL") + ")");
            }
        }
        if (!String.valueOf(cur.tablespace).equals(String.valueOf(org.tablespace)) && !getIgnoreTablespace())
        {
            add(sql, "T", "ALTER TABLE " + table + " MOVE" + (m_onlineEnabled && isIOT() ? " ONLINE" : "")
                + " TABLESPACE " + q(cur.tablespace) + asmStorageClause());
        }
        for (int i = 0; i < cur.constraints.size(); i++)
        {
            VbosTabConstraint is = (VbosTabConstraint) cur.constraints.elementAt(i);
            VbosTabConstraint was = org.constraints.constraintWithName(is.name);
            if (was == null || is.isNew
                || !constraintText(is).replaceAll(" (DISABLE|INITIALLY DEFERRED|NOVALIDATE)", "")
                    .equals(constraintText(was).replaceAll(" (DISABLE|INITIALLY DEFERRED|NOVALIDATE)", "")))
            {
                add(sql, "A", "ALTER TABLE " + table + " ADD " + constraintText(is));
                continue;
            }
            if (is.disable != was.disable)
            {
                add(sql, "T", "ALTER TABLE " + table + " MODIFY CONSTRAINT " + q(is.name) + (is.disable ? " DISABLE" : " ENABLE"));
            }
            if (is.deferred != was.deferred)
            {
                add(sql, "T", "ALTER TABLE " + table + " MODIFY CONSTRAINT " + q(is.name)
                    + (is.deferred ? " INITIALLY DEFERRED" : " INITIALLY IMMEDIATE"));
            }
        }
        return sql;
    }

    /**
     * The CREATE TABLE statement, with its constraints inline.
     */
    public String getDefinitionText()
    {
        Vector sql = sqlStatements(true);
        String create = ((String[]) sql.elementAt(0))[1];
        StringBuffer constraints = new StringBuffer();
        for (int i = 1; i < sql.size(); i++)
        {
            constraints.append(", ").append(((String[]) sql.elementAt(i))[1].replaceFirst("^ALTER TABLE \\S+ ADD ", ""));
        }
        int close = create.indexOf(')' + asmCreateClauses(), create.length() - asmCreateClauses().length() - 1);
        return create.substring(0, close) + constraints + create.substring(close);
    }

    public String getSQLText() throws VboInsufficientInitException
    {
        try
        {
            return doSQLText(SHOW_SQL, ENTIRE_STATEMENT);
        }
        catch (VdbSQLException e)
        {
            throw new VboInsufficientInitException(e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInsufficientInitException(e.reason);
        }
    }

    public VboObject getTieObject()
    {
        return null;
    }

    protected VboObjectImpl getImplObject(VboObject object)
    {
        return null;
    }

    protected VboAttributesObject getCurrent()
    {
        return m_current;
    }

    protected VboAttributesObject getOriginal()
    {
        return m_original;
    }

    protected void setCurrent(VboAttributesObject attrObj)
    {
        m_current = (Attrs) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (Attrs) attrObj;
    }

    protected void validate()
    {
    }

    protected void doSQL(short phase) throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        Vector sql = doSQLTextArray(phase == CREATE_PHASE ? DEFINITION : SHOW_SQL, ENTIRE_STATEMENT);
        for (int i = 0; i < sql.size(); i++)
        {
            executeUpdate((String) sql.elementAt(i), new VdbParamList());
        }
    }

    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
        try
        {
            executeUpdate("DROP TABLE " + fullName(m_current), new VdbParamList());
        }
        catch (VdbSQLException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
    }

    protected void internalCompare(VboAttributesObject aExamined, VboAttributesObject aOther,
                                   VbzuDiffCollection diffCollection)
    {
    }

    // ==== Plan builder members (issue 7): keep these when merging with the object base issue.

    /** doSQLText change types: which statements of the table's SQL are wanted. */
    public static final short ENTIRE_STATEMENT      = 0;
    public static final short NO_CONSTRAINTS        = 1;
    public static final short ONLY_ADD_CONSTRAINTS  = 2;
    public static final short ONLY_DROP_CONSTRAINTS = 3;
    public static final short NOT_DROP_CONSTRAINTS  = 4;

    /**
     * What the dictionary tells of the table's organisation: index-organized (with an overflow
     * segment), stored in a cluster, partitioned (and its partitions), LOB storage, object or
     * XMLType table; and what the plan builder sets on it for its SQL.
     */
    static class AsmAttrs implements Serializable, Cloneable
    {
        boolean iot;
        String  overflowTablespace;
        String  clusterSchema;
        String  cluster;
        boolean clusterUsed;
        Vector  clusterColumns = new Vector();
        String  partitionType = "NONE";
        boolean subpartitioned;
        boolean unpartitioned;
        Vector  partitionColumns = new Vector();
        /** Each partition: name, tablespace, overflow tablespace, high value, force extent ("Y"). */
        Vector  partitions = new Vector();
        /** Each LOB: column, tablespace, in row ("YES"). */
        Vector  lobs = new Vector();
        boolean objectTable;
        boolean xmlTable;
        String  initialExtent;
        String  nextExtent;
        boolean forceExtent;

        public Object clone() throws CloneNotSupportedException
        {
            AsmAttrs copy = (AsmAttrs) super.clone();
            copy.clusterColumns = (Vector) clusterColumns.clone();
            copy.partitionColumns = (Vector) partitionColumns.clone();
            copy.partitions = new Vector();
            for (int i = 0; i < partitions.size(); i++)
            {
                copy.partitions.addElement(((String[]) partitions.elementAt(i)).clone());
            }
            copy.lobs = new Vector();
            for (int i = 0; i < lobs.size(); i++)
            {
                copy.lobs.addElement(((String[]) lobs.elementAt(i)).clone());
            }
            return copy;
        }
    }

    private boolean m_useConstraintStorage = true;
    private boolean m_onlineEnabled = false;
    /** Dropped columns whose drop the SQL leaves out. */
    private Vector  m_dropHandled = new Vector();

    private Vector asmRows(String sql, int width) throws VdbSQLException, VdbLostConnectionException
    {
        return rows(sql, new String[] {getSchemaName(), getObjectName()}, width);
    }

    private static Vector firsts(Vector rows)
    {
        Vector values = new Vector();
        for (int i = 0; i < rows.size(); i++)
        {
            values.addElement(((String[]) rows.elementAt(i))[0]);
        }
        return values;
    }

    /**
     * The organisation attributes of the current table; read from the dictionary (into the
     * original too) on first use, defaults for a table not yet in the database.
     */
    private AsmAttrs asm()
    {
        if (m_current.asm == null)
        {
            try
            {
                loadAsm();
            }
            catch (Exception e)
            {
                VxxtTRACE.stackTrace(e);
                m_current.asm = new AsmAttrs();
            }
        }
        return m_current.asm;
    }

    /**
     * Reads the organisation attributes from the dictionary into the current and original
     * attributes; defaults for a table not yet in the database.
     */
    private void loadAsm() throws VdbSQLException, VdbLostConnectionException
    {
        AsmAttrs asm = new AsmAttrs();
        m_current.asm = asm;
        if (isCreating() || getSession() == null)
        {
            return;
        }
        Vector table = asmRows("SELECT IOT_TYPE, CLUSTER_OWNER, CLUSTER_NAME, INITIAL_EXTENT, NEXT_EXTENT"
                               + " FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?", 5);
        String[] row = table.isEmpty() ? new String[5] : (String[]) table.elementAt(0);
        asm.iot = "IOT".equals(row[0]);
        asm.clusterSchema = row[1];
        asm.cluster = row[2];
        asm.clusterUsed = row[2] != null;
        asm.initialExtent = row[3];
        asm.nextExtent = row[4];
        Vector overflow = asmRows("SELECT TABLESPACE_NAME FROM ALL_TABLES WHERE OWNER = ? AND IOT_NAME = ?"
                                  + " AND IOT_TYPE = 'IOT_OVERFLOW'", 1);
        asm.overflowTablespace = overflow.isEmpty() ? null : ((String[]) overflow.elementAt(0))[0];
        asm.clusterColumns = firsts(asmRows("SELECT TAB_COLUMN_NAME FROM ALL_CLU_COLUMNS WHERE OWNER = ?"
                                            + " AND TABLE_NAME = ?", 1));
        Vector part = asmRows("SELECT PARTITIONING_TYPE, SUBPARTITIONING_TYPE FROM ALL_PART_TABLES"
                              + " WHERE OWNER = ? AND TABLE_NAME = ?", 2);
        if (!part.isEmpty())
        {
            asm.partitionType = ((String[]) part.elementAt(0))[0];
            asm.subpartitioned = !"NONE".equals(((String[]) part.elementAt(0))[1]);
        }
        asm.partitionColumns = firsts(asmRows("SELECT COLUMN_NAME FROM ALL_PART_KEY_COLUMNS WHERE OWNER = ?"
                                              + " AND NAME = ? AND OBJECT_TYPE = 'TABLE' ORDER BY COLUMN_POSITION", 1));
        asm.partitions = asmRows("SELECT PARTITION_NAME, TABLESPACE_NAME, NULL, HIGH_VALUE, NULL"
                                 + " FROM ALL_TAB_PARTITIONS WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                                 + " ORDER BY PARTITION_POSITION", 5);
        asm.lobs = asmRows("SELECT COLUMN_NAME, TABLESPACE_NAME, IN_ROW FROM ALL_LOBS WHERE OWNER = ?"
                           + " AND TABLE_NAME = ?", 3);
        asm.objectTable = !asmRows("SELECT TABLE_NAME FROM ALL_OBJECT_TABLES WHERE OWNER = ? AND TABLE_NAME = ?",
                                   1).isEmpty();
        asm.xmlTable = !asmRows("SELECT TABLE_NAME FROM ALL_XML_TABLES WHERE OWNER = ? AND TABLE_NAME = ?",
                                1).isEmpty();
        try
        {
            if (m_original != m_current && m_original.asm == null)
            {
                m_original.asm = (AsmAttrs) asm.clone();
            }
        }
        catch (CloneNotSupportedException e)
        {
            m_original.asm = asm;
        }
    }

    /**
     * As asm(), for a table that has been read or is being created; VboInsufficientInitException
     * for one that is neither.
     */
    private AsmAttrs asmInit() throws VboInsufficientInitException
    {
        if (getSession() == null)
        {
            throw new VboInsufficientInitException();
        }
        return asm();
    }

    private String[] partition(int index)
    {
        return (String[]) asm().partitions.elementAt(index);
    }

    /**
     * Takes the organisation diffs: IOT, OVERFLOW, CLUSTER, IS_TABLE_CLUSTERED, and the
     * tablespace of a partition, an overflow segment or a LOB.
     */
    boolean applyAsmDiff(VbzuDiffEntry diff)
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbzuDiffSubobject sub = diff.getSubObjectType();
        AsmAttrs asm = asm();
        if (attr == VbzuDiffAttribute.IOT)
        {
            asm.iot = ((VbzuBoolDiffValue) diff.getNewValue()).booleanValue();
        }
        else if (attr == VbzuDiffAttribute.OVERFLOW)
        {
            asm.overflowTablespace = ((VbzuBoolDiffValue) diff.getNewValue()).booleanValue()
                ? String.valueOf(getTablespace()) : null;
        }
        else if (attr == VbzuDiffAttribute.IS_TABLE_CLUSTERED)
        {
            asm.clusterUsed = ((VbzuBoolDiffValue) diff.getNewValue()).booleanValue();
        }
        else if (attr == VbzuDiffAttribute.CLUSTER)
        {
            VbzuClusterDiffValue cluster = (VbzuClusterDiffValue) diff.getNewValue();
            asm.clusterSchema = cluster.getClusterSchema();
            asm.cluster = cluster.getClusterName();
            asm.clusterColumns = cluster.getClusterColumnVector();
            asm.clusterUsed = true;
        }
        else if (attr == VbzuDiffAttribute.TABLESPACE && sub == VbzuDiffSubobject.IOT_OVERFLOW_STORAGE
                 && diff.getSubObjectIdName().length() == 0)
        {
            asm.overflowTablespace = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
        }
        else if (attr == VbzuDiffAttribute.TABLESPACE || attr == VbzuDiffAttribute.ENABLE_IN_ROW)
        {
            boolean lob = sub == VbzuDiffSubobject.COLUMN;
            Vector list = lob ? asm.lobs : asm.partitions;
            int slot = attr == VbzuDiffAttribute.ENABLE_IN_ROW ? 2 : sub == VbzuDiffSubobject.IOT_OVERFLOW_STORAGE ? 2 : 1;
            if (lob != (sub == VbzuDiffSubobject.COLUMN) || !lob && sub != VbzuDiffSubobject.PARTITION
                && sub != VbzuDiffSubobject.IOT_OVERFLOW_STORAGE)
            {
                return false;
            }
            for (int i = 0; i < list.size(); i++)
            {
                String[] item = (String[]) list.elementAt(i);
                if (item[0].equals(diff.getSubObjectIdName()))
                {
                    item[slot] = diff.getNewValue() instanceof VbzuBoolDiffValue
                        ? (((VbzuBoolDiffValue) diff.getNewValue()).booleanValue() ? "YES" : "NO")
                        : ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * The clauses after the column list of CREATE TABLE: organisation, cluster, tablespace and
     * partitions.
     */
    private String asmCreateClauses()
    {
        AsmAttrs asm = asm();
        String tablespace = getTablespace() == null || "<DEFAULT>".equals(getTablespace()) || getIgnoreTablespace()
            ? "" : " TABLESPACE " + q(getTablespace());
        StringBuffer text = new StringBuffer();
        if (asm.clusterUsed)
        {
            return " CLUSTER " + q(asm.clusterSchema) + "." + q(asm.cluster)
                + " (" + q(String.join("\", \"", asm.clusterColumns)) + ")";
        }
        if (asm.iot)
        {
            text.append(" ORGANIZATION INDEX");
        }
        text.append(tablespace).append(asmStorageClause());
        if (asm.iot && asm.overflowTablespace != null)
        {
            text.append(" OVERFLOW TABLESPACE ").append(q(asm.overflowTablespace));
        }
        if (asmIsPartitioned())
        {
            text.append(" PARTITION BY ").append(asm.partitionType).append(" (")
                .append(q(String.join("\", \"", asm.partitionColumns))).append(") (");
            for (int i = 0; i < asm.partitions.size(); i++)
            {
                String[] p = partition(i);
                text.append(i == 0 ? "" : ", ").append("PARTITION ").append(q(p[0]))
                    .append(p[3] == null ? "" : " VALUES LESS THAN (" + p[3] + ")")
                    .append(p[1] == null ? "" : " TABLESPACE " + q(p[1])).append(asmPartitionStorageClause(i, 13));
            }
            text.append(")");
        }
        return text.toString();
    }

    /**
     * The change type's statements of the table's SQL (its definition, or the change from the
     * original), in order.
     */
    public Vector doSQLTextArray(short option, short changeType) throws VdbSQLException, VdbLostConnectionException
    {
        if (m_current.asm == null)
        {
            loadAsm();
        }
        Vector all = sqlStatements(option == DEFINITION);
        Vector wanted = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            String kind = ((String[]) all.elementAt(i))[0];
            if (changeType == ENTIRE_STATEMENT || changeType == NO_CONSTRAINTS && kind.equals("T")
                || changeType == ONLY_ADD_CONSTRAINTS && kind.equals("A")
                || changeType == ONLY_DROP_CONSTRAINTS && kind.equals("D")
                || changeType == NOT_DROP_CONSTRAINTS && !kind.equals("D"))
            {
                wanted.addElement(((String[]) all.elementAt(i))[1]);
            }
        }
        return wanted;
    }

    /**
     * As doSQLTextArray, in one statement: "" for none, a PL/SQL block for several.
     */
    public String doSQLText(short option, short changeType) throws VdbSQLException, VdbLostConnectionException
    {
        Vector sql = doSQLTextArray(option, changeType);
        if (sql.size() < 2)
        {
            return sql.isEmpty() ? "" : (String) sql.elementAt(0);
        }
        StringBuffer block = new StringBuffer("BEGIN");
        for (int i = 0; i < sql.size(); i++)
        {
            block.append(" EXECUTE IMMEDIATE '").append(((String) sql.elementAt(i)).replace("'", "''")).append("';");
        }
        return block.append(" END;").toString();
    }

    /**
     * Constraints' index storage is written into their SQL (true) or left out.
     */
    public void setUseConstraintStorage(boolean use)
    {
        m_useConstraintStorage = use;
    }

    /**
     * An index-organized table is moved with ONLINE.
     */
    public void setOnlineEnabled(boolean enabled)
    {
        m_onlineEnabled = enabled;
    }

    /**
     * Only an index-organized table can be moved online.
     */
    public boolean canMoveOnline()
    {
        return isIOT();
    }

    public VbosTabColumnList getOriginalColumns()
    {
        return m_original.columns;
    }

    public String getOriginalTablespace()
    {
        return m_original.tablespace;
    }

    /**
     * The original columns the current table no longer has (not renamed), whose drop the SQL
     * still makes.
     */
    public VbosTabColumn[] getDropColumns()
    {
        Vector dropped = new Vector();
        for (int i = 0; i < m_original.columns.size(); i++)
        {
            VbosTabColumn was = (VbosTabColumn) m_original.columns.elementAt(i);
            if (m_current.columns.columnWithName(was.name) == null && !m_current.renamed.containsValue(was.name)
                && !m_dropHandled.contains(was.name))
            {
                dropped.addElement(was);
            }
        }
        return (VbosTabColumn[]) dropped.toArray(new VbosTabColumn[0]);
    }

    /**
     * The columns dropped so far are taken as dropped already: the SQL no longer drops them.
     */
    public void initDropColumn()
    {
        VbosTabColumn[] dropped = getDropColumns();
        for (int i = 0; i < dropped.length; i++)
        {
            m_dropHandled.addElement(dropped[i].name);
        }
    }

    /**
     * Every column the current table lacks is dropped by the SQL again.
     */
    public void setColsToRemoveFromColLists()
    {
        m_dropHandled.removeAllElements();
    }

    public String[] getPrimKeyConsCols() throws VboInsufficientInitException
    {
        for (int i = 0; i < m_current.constraints.size(); i++)
        {
            VbosTabConstraint c = (VbosTabConstraint) m_current.constraints.elementAt(i);
            if (c.type.equals("PRIMARY"))
            {
                return c.columns.tableColumns;
            }
        }
        return new String[0];
    }

    /**
     * A constraint's body as a diff value: its columns for a key, its reference for a foreign
     * key, its condition for a check.
     */
    public VbzuDiffValue getBodyDiffValue(VbosTabConstraint constraint)
    {
        return constraint.type.equals("FOREIGN") ? getForeignKeyDiffValue(constraint)
            : constraint.type.equals("CHECK") ? (VbzuDiffValue) new VbzuStringDiffValue(constraint.condition)
            : new VbzuUniqueDiffValue(constraint.columns.tableColumns);
    }

    public VbzuDiffEntry getBodyDiffEntry(VbosTabConstraint constraint)
    {
        return new VbzuDiffEntry(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT,
                                 new VbzuDiffSubobjectId(constraint.name), getBodyDiffValue(constraint));
    }

    public VbzuForeignKeyDiffValue getForeignKeyDiffValue(VbosTabConstraint constraint)
    {
        return new VbzuForeignKeyDiffValue(constraint.columns.tableColumns, constraint.refdSchema, constraint.refdTable,
                                           constraint.columns.refdColumns);
    }

    /**
     * A column's datatype as a diff value: a user-defined type by schema and name, any other by
     * its index, length and scale.
     */
    public static VbzuDatatypeDiffValue getDatatypeDiffValue(VbosTabColumn column, VdbAutoCommitSession session)
        throws VbzuAssertionException
    {
        if (!VbosObjectTypeImpl.isPredefinedType(column.datatype, session))
        {
            int dot = column.datatype.indexOf('.');
            return new VbzuDatatypeDiffValue(dot < 0 ? null : column.datatype.substring(0, dot),
                                             column.datatype.substring(dot + 1), false, null, null);
        }
        return new VbzuDatatypeDiffValue(VxxDatatypeConstants.typeNameToIndex(column.datatype), column.length,
                                         column.precision);
    }

    /**
     * Whether the destination has partitioning (V$OPTION).
     */
    public boolean isPartitionSupportedByDB()
    {
        try
        {
            return !rows("SELECT VALUE FROM V$OPTION WHERE PARAMETER = 'Partitioning' AND VALUE = 'TRUE'",
                         new String[0], 1).isEmpty();
        }
        catch (Exception e)
        {
            VxxtTRACE.stackTrace(e);
            return false;
        }
    }

    public boolean isPartitioned()
    {
        return !"NONE".equals(asm().partitionType);
    }

    /**
     * Partitioned, unless asmSetUnpartitioned(true) has the SQL leave the partitions out.
     */
    public boolean asmIsPartitioned()
    {
        return isPartitioned() && !asm().unpartitioned;
    }

    public void asmSetUnpartitioned(boolean unpartitioned)
    {
        asm().unpartitioned = unpartitioned;
    }

    public String getPartitionType()
    {
        return asm().partitionType;
    }

    public boolean asmHasHashPartitions()
    {
        return "HASH".equals(asm().partitionType);
    }

    public boolean asmHasSubPartitions()
    {
        return asm().subpartitioned;
    }

    public String[] getAllPartitionColumns() throws VboInsufficientInitException
    {
        return (String[]) asm().partitionColumns.toArray(new String[0]);
    }

    public int asmNumPartitions()
    {
        return asm().partitions.size();
    }

    public String asmGetPartitionsName(int index)
    {
        return partition(index)[0];
    }

    public String asmGetPartitionsTablespace(int index)
    {
        return partition(index)[1];
    }

    public void asmSetPartitionsTablespace(int index, String tablespace)
    {
        partition(index)[1] = tablespace;
    }

    public String asmGetPartitionsOriginalTablespace(int index)
    {
        asm();
        return ((String[]) m_original.asm.partitions.elementAt(index))[1];
    }

    public String asmGetOverflowPartitionsTablespace(int index)
    {
        return partition(index)[2];
    }

    public void asmSetOverflowPartitionsTablespace(int index, String tablespace)
    {
        partition(index)[2] = tablespace;
    }

    /**
     * The SQL of the partition (and, with overflow, of its overflow segment) states its
     * extents, or not.
     */
    public void asmSetPartitionForceExtent(int index, boolean force, boolean overflow)
    {
        partition(index)[4] = force ? (overflow ? "YO" : "Y") : null;
    }

    public void asmClearAllPartitionsForceExtent()
    {
        for (int i = 0; i < asmNumPartitions(); i++)
        {
            asmSetPartitionForceExtent(i, false, false);
        }
    }

    /**
     * The table's SQL states its extents (when the dictionary gives them), or not.
     */
    public void asmSetForceExtentClauses(boolean force)
    {
        asm().forceExtent = force;
    }

    private String extents(boolean force)
    {
        AsmAttrs asm = asm();
        return !force || asm.initialExtent == null ? ""
            : " STORAGE (INITIAL " + asm.initialExtent + (asm.nextExtent == null ? "" : " NEXT " + asm.nextExtent) + ")";
    }

    public String asmStorageClause()
    {
        return extents(asm().forceExtent);
    }

    /**
     * The storage clause of a partition of an object of the type given (13, a table).
     */
    public String asmPartitionStorageClause(int index, int type)
    {
        return extents(partition(index)[4] != null);
    }

    public int asmNumLOBColumns()
    {
        return asm().lobs.size();
    }

    public String asmGetLOBColumnName(int index)
    {
        return ((String[]) asm().lobs.elementAt(index))[0];
    }

    public String asmGetLOBColumnTablespace(int index)
    {
        return ((String[]) asm().lobs.elementAt(index))[1];
    }

    public void asmSetLOBColumnTablespace(int index, String tablespace)
    {
        ((String[]) asm().lobs.elementAt(index))[1] = tablespace;
    }

    /**
     * Whether the LOB column is stored in row; false for a column that is no LOB.
     */
    public boolean getLobEnableStorageInRow(String column) throws VboInsufficientInitException
    {
        for (int i = 0; i < asmNumLOBColumns(); i++)
        {
            String[] lob = (String[]) asm().lobs.elementAt(i);
            if (lob[0].equals(column))
            {
                return "YES".equals(lob[2]);
            }
        }
        return false;
    }

    public boolean isIOT()
    {
        return asm().iot;
    }

    public void setIOT(boolean iot)
    {
        asm().iot = iot;
    }

    public boolean hasOverflowSeg()
    {
        return asm().overflowTablespace != null;
    }

    public String getOverflowTablespace()
    {
        return asm().overflowTablespace;
    }

    public void setOverflowTablespace(String tablespace)
    {
        asm().overflowTablespace = tablespace;
    }

    public boolean isClusterUsed() throws VboInsufficientInitException
    {
        return asmInit().clusterUsed;
    }

    /**
     * The table's SQL puts it in its cluster, or not; the cluster stays recorded.
     */
    public void setClusterUsedOnly(boolean used)
    {
        asm().clusterUsed = used;
    }

    public String getCluster() throws VboInsufficientInitException
    {
        return asmInit().cluster;
    }

    public String getClusterSchema() throws VboInsufficientInitException
    {
        return asmInit().clusterSchema;
    }

    /**
     * The table's columns that hold the cluster key, in the key's order.
     */
    public Vector getCurrentClusterColumns() throws VboInsufficientInitException
    {
        return (Vector) asmInit().clusterColumns.clone();
    }

    public String[] getTableClusterColumns() throws VboInsufficientInitException
    {
        return (String[]) asmInit().clusterColumns.toArray(new String[0]);
    }

    public boolean isObjectTable()
    {
        return asm().objectTable;
    }

    public boolean isXMLSchemaTable()
    {
        return asm().xmlTable;
    }
}
