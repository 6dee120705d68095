package oracle.sysman.vbo.vbos;

import java.sql.Types;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboObject;
import oracle.sysman.vbo.VboObjectImpl;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A table (object type 13), read from the database's dictionary or built through diffs. Its
 * definition is the CREATE TABLE statement of its current attributes, with the storage clause of
 * each LOB column. Columns are diffed under COLUMN, constraints under CONSTRAINT (or its typed
 * kinds), both by name; a constraint's BODY is its clause, e.g. PRIMARY KEY ("ID"),
 * CHECK (SAL > 0) or FOREIGN KEY ("D") REFERENCES "S"."T" ("ID") ON DELETE CASCADE.
 */
public class VbosTableImpl extends VbosSchemaObjectImpl
{
    private static final String GET_TABLE =
        "SELECT TABLESPACE_NAME, NVL(PCT_FREE, -1), TRIM(CACHE) FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?";
    private static final String GET_COLUMNS = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NVL(DATA_PRECISION, -1),"
        + " NVL(DATA_SCALE, -1), NULLABLE, DATA_DEFAULT, COLUMN_ID FROM ALL_TAB_COLUMNS"
        + " WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";
    private static final String GET_CONSTRAINTS = "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE, SEARCH_CONDITION, R_OWNER,"
        + " R_CONSTRAINT_NAME, DELETE_RULE, STATUS, DEFERRABLE, DEFERRED, VALIDATED FROM ALL_CONSTRAINTS"
        + " WHERE OWNER = ? AND TABLE_NAME = ? AND CONSTRAINT_TYPE IN ('P', 'U', 'R', 'C') ORDER BY CONSTRAINT_NAME";
    private static final String GET_CONS_COLUMNS =
        "SELECT TABLE_NAME, COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ? ORDER BY POSITION";
    private static final Pattern BODY = Pattern.compile("(?is)\\s*(PRIMARY\\s+KEY|UNIQUE|FOREIGN\\s+KEY|CHECK)\\s*"
        + "\\((.*?)\\)(?:\\s*REFERENCES\\s+(\\S+?)\\s*\\((.*?)\\)(?:\\s*ON\\s+DELETE\\s+(CASCADE|SET\\s+NULL))?)?\\s*");

    private VbosTableAttributes m_current = new VbosTableAttributes();
    private VbosTableAttributes m_original = new VbosTableAttributes();
    /**
     * Applies the diffs of a LOB column's storage to that column's attributes. NOLOGGING, which
     * differs from the default, is the LOGGING that a LOB's clause writes.
     */
    private VbosLobImpl         m_lob;

    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
        super.initCreating(locale, session);
        setNames(null);
        m_lob = new VbosLobImpl();
        m_lob.initCreating(locale, session);
    }

    public VboObject getTieObject()
    {
        return new _tie_VbosTable(this);
    }

    protected VboObjectImpl getImplObject(VboObject object)
    {
        return ((_tie_VbosTable) object)._delegate();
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
        m_current = (VbosTableAttributes) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (VbosTableAttributes) attrObj;
    }

    public VbosTabColumnList getCurrentColumns()
    {
        return m_current.m_columns;
    }

    public VbosTabConstraintList getCurrentConstraints()
    {
        return m_current.m_constraints;
    }

    public VbosTabConstraint getConstraint(String name)
    {
        return m_current.m_constraints.constraintWithName(name);
    }

    public String getTablespace()
    {
        return m_current.m_tablespace;
    }

    public void setTablespace(String tablespace)
    {
        m_current.m_tablespace = tablespace;
    }

    public static VbzuDatatypeDiffValue getDatatypeDiffValue(VbosTabColumn column, VdbAutoCommitSession session)
        throws VbzuAssertionException
    {
        return new VbzuDatatypeDiffValue(column.datatype, column.length, column.precision);
    }

    /**
     * The constraint's clause as a diff value, or null while it has no type.
     */
    public VbzuDiffValue getBodyDiffValue(VbosTabConstraint constraint)
    {
        String body = constraintBody(constraint);
        return body == null ? null : new VbzuStringDiffValue(body);
    }

    /**
     * The definition text checks what the database would refuse to create.
     */
    protected void validate() throws VboValidateException
    {
    }

    /**
     * Reads the table named at initExisting ("TABLE" or "SCHEMA.TABLE") from ALL_TABLES,
     * ALL_TAB_COLUMNS, ALL_CONSTRAINTS and ALL_CONS_COLUMNS, and its LOB columns through VbosLobImpl.
     */
    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        setNames(getInitName());
        String owner = getSchemaName();
        String table = getObjectName();
        try
        {
            Vector rows = rows(GET_TABLE, 3, owner, table);
            if (rows.isEmpty())
            {
                throw new VboInitFailureException(1403,
                    vboMsgBundle.getMessage("1508", true, new Object[] { owner + "." + table }),
                    new String[] { owner, table });
            }
            String[] row = (String[]) rows.elementAt(0);
            m_current.m_tablespace = row[0];
            m_current.m_pctFree = Integer.parseInt(row[1]);
            m_current.m_cache = "Y".equals(row[2]);
            m_lob = new VbosLobImpl();
            m_lob.initCreating(getLocale(), getSession());
            rows = rows(GET_COLUMNS, 8, owner, table);
            for (int i = 0; i < rows.size(); i++)
            {
                row = (String[]) rows.elementAt(i);
                VbosTabColumn column = new VbosTabColumn();
                column.name = row[0];
                column.datatype = row[1];
                column.length = Short.parseShort(VbzuDatatypeDiffValue.isNumeric(row[1]) ? row[3] : row[2]);
                column.precision = Short.parseShort(row[4]);
                column.notNull = "N".equals(row[5]);
                column.defaultValue = row[6] == null ? null : row[6].trim();
                column.ordinal = Short.parseShort(row[7]);
                column.isNew = false;
                m_current.m_columns.addElement(column);
                if (isLob(column.datatype))
                {
                    m_lob.initializeGeneral(owner, table, column.name);
                    VbosLobAttributes lob = m_lob.getCloneOfAttributes();
                    lob.m_bOverrideDefaultLogging = !lob.m_bLogging;
                    m_current.m_lobAttributeList.addElement(lob);
                }
            }
            rows = rows(GET_CONSTRAINTS, 10, owner, table);
            for (int i = 0; i < rows.size(); i++)
            {
                row = (String[]) rows.elementAt(i);
                VbosTabConstraint constraint = new VbosTabConstraint();
                constraint.name = row[0];
                constraint.type = row[1].equals("P") ? "PRIMARY" : row[1].equals("U") ? "UNIQUE"
                                : row[1].equals("R") ? "FOREIGN" : "CHECK";
                constraint.condition = row[2];
                constraint.columns.tableColumns = columnsOf(rows(GET_CONS_COLUMNS, 2, owner, row[0]));
                if (row[4] != null)
                {
                    Vector refd = rows(GET_CONS_COLUMNS, 2, row[3], row[4]);
                    constraint.refdSchema = row[3];
                    constraint.refdTable = ((String[]) refd.elementAt(0))[0];
                    constraint.columns.refdColumns = columnsOf(refd);
                    constraint.deleteRule = "NO ACTION".equals(row[5]) ? null : row[5];
                }
                constraint.disable = !"ENABLED".equals(row[6]);
                constraint.deferrable = "DEFERRABLE".equals(row[7]);
                constraint.deferred = "DEFERRED".equals(row[8]);
                constraint.noValidate = "NOT VALIDATED".equals(row[9]);
                constraint.ordinal = (short) (i + 1);
                constraint.isNew = false;
                m_current.m_constraints.addElement(constraint);
            }
        }
        catch (VdbSQLException e)
        {
            VxxtTRACE.out("VbosTableImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
        catch (VdbLostConnectionException e)
        {
            VxxtTRACE.out("VbosTableImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
    }

    /**
     * The rows of a query on an owner and a name, each as its first count columns' text.
     */
    private Vector rows(String sql, int count, String owner, String name)
        throws VdbSQLException, VdbLostConnectionException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(owner);
        binds.addItem(name);
        VdbStatement stmt = createStatement(sql, binds);
        try
        {
            VdbResultSet rs = executeQuery(stmt);
            Vector rows = new Vector();
            while (rs.next())
            {
                String[] row = new String[count];
                for (int i = 0; i < count; i++)
                {
                    row[i] = rs.getString(i + 1);
                }
                rows.addElement(row);
            }
            return rows;
        }
        finally
        {
            stmt.close();
        }
    }

    private static String[] columnsOf(Vector rows)
    {
        String[] columns = new String[rows.size()];
        for (int i = 0; i < columns.length; i++)
        {
            columns[i] = ((String[]) rows.elementAt(i))[1];
        }
        return columns;
    }

    private static boolean isLob(String datatype)
    {
        return datatype.equals("CLOB") || datatype.equals("BLOB") || datatype.equals("NCLOB");
    }

    public String getDefinitionText() throws VboInsufficientInitException
    {
        if (getObjectName() == null)
        {
            throw new VboInsufficientInitException(vboMsgBundle.getMessage("1509", true));
        }
        StringBuffer sql = new StringBuffer("CREATE TABLE " + getQualifiedName() + " (");
        String separator = "";
        for (int i = 0; i < m_current.m_columns.size(); i++, separator = ", ")
        {
            VbosTabColumn c = (VbosTabColumn) m_current.m_columns.elementAt(i);
            if (c.datatype == null)
            {
                throw new VboInsufficientInitException(vboMsgBundle.getMessage("1509", true, new Object[] { c.name }));
            }
            sql.append(separator + quote(c.name) + " " + VbosTabColumnList.datatypeDesc(c, getSession())
                       + (c.defaultValue == null ? "" : " DEFAULT " + c.defaultValue) + (c.notNull ? " NOT NULL" : ""));
        }
        for (int i = 0; i < m_current.m_constraints.size(); i++, separator = ", ")
        {
            VbosTabConstraint k = (VbosTabConstraint) m_current.m_constraints.elementAt(i);
            if (k.type == null)
            {
                throw new VboInsufficientInitException(vboMsgBundle.getMessage("1509", true, new Object[] { k.name }));
            }
            sql.append(separator + "CONSTRAINT " + quote(k.name) + " " + constraintBody(k)
                       + (k.deferrable ? " DEFERRABLE" : "") + (k.deferred ? " INITIALLY DEFERRED" : "")
                       + (k.disable ? " DISABLE" : "") + (k.noValidate ? " NOVALIDATE" : ""));
        }
        sql.append(")");
        if (m_current.m_tablespace != null)
        {
            sql.append(" TABLESPACE " + quote(m_current.m_tablespace));
        }
        if (m_current.m_pctFree >= 0)
        {
            sql.append(" PCTFREE " + m_current.m_pctFree);
        }
        if (m_current.m_cache)
        {
            sql.append(" CACHE");
        }
        for (int i = 0; i < m_current.m_lobAttributeList.size(); i++)
        {
            VbosLobAttributes lob = (VbosLobAttributes) m_current.m_lobAttributeList.elementAt(i);
            sql.append(VbosLobImpl.createLobStorageClause(lob, quote(lob.m_name), false));
        }
        return sql.toString();
    }

    private static String constraintBody(VbosTabConstraint k)
    {
        if (k.type == null || k.type.equals("CHECK"))
        {
            return k.type == null ? null : "CHECK (" + k.condition + ")";
        }
        String body = (k.type.equals("UNIQUE") ? "UNIQUE" : k.type + " KEY") + " (" + list(k.columns.tableColumns) + ")";
        if (k.type.equals("FOREIGN"))
        {
            body += " REFERENCES " + quote(k.refdSchema) + "." + quote(k.refdTable) + " ("
                + list(k.columns.refdColumns) + ")" + (k.deleteRule == null ? "" : " ON DELETE " + k.deleteRule);
        }
        return body;
    }

    private static String list(String[] names)
    {
        String list = "";
        for (int i = 0; i < names.length; i++)
        {
            list += (i == 0 ? "" : ", ") + quote(names[i]);
        }
        return list;
    }

    private static String[] names(String list)
    {
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++)
        {
            names[i] = unquote(names[i]);
        }
        return names;
    }

    private static String unquote(String name)
    {
        name = name.trim();
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    /**
     * Creating runs the definition. An existing table is changed by a plan's script, not here.
     */
    protected void doSQL(short phase) throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        if (phase != CREATE_PHASE)
        {
            throw new VboInsufficientInitException(vboMsgBundle.getMessage("1510", true, new Object[] { getObjectName() }));
        }
        executeUpdate(getDefinitionText(), null);
    }

    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
        try
        {
            executeUpdate("DROP TABLE " + getQualifiedName(), null);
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

    /**
     * Takes the table's TABLESPACE, PCTFREE and CACHE; of a column (COLUMN) its EXISTENCE,
     * COLUMN_DATATYPE (a VbzuDatatypeDiffValue or its text), NULL_CONSTRAINT (true: NOT NULL),
     * DEFAULT_VALUE, POSITION (from 1), NAME and, of a LOB column, its storage; of a constraint
     * its EXISTENCE, BODY, NAME, PRIMARY (false makes a key UNIQUE), ENABLED, DEFERRABLE, DEFERRED
     * and NOVALIDATE.
     */
    public boolean applyDiff(VbzuDiffEntry diff) throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        if (super.applyDiff(diff))
        {
            return true;
        }
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbzuDiffSubobject subobject = diff.getSubObjectType();
        VbzuDiffValue value = diff.getNewValue();
        if (subobject == null || subobject == VbzuDiffSubobject.NONE)
        {
            if (attr == VbzuDiffAttribute.TABLESPACE)
            {
                m_current.m_tablespace = (String) changed(m_current.m_tablespace, text(value));
            }
            else if (attr == VbzuDiffAttribute.PCTFREE)
            {
                m_current.m_pctFree = (Integer) changed(m_current.m_pctFree, number(value));
            }
            else if (attr == VbzuDiffAttribute.CACHE)
            {
                m_current.m_cache = (Boolean) changed(m_current.m_cache, flag(value));
            }
            else
            {
                return false;
            }
            return true;
        }
        if (subobject == VbzuDiffSubobject.COLUMN)
        {
            return applyColumnDiff(diff, diff.getSubObjectIdName(), value);
        }
        if (subobject == VbzuDiffSubobject.CONSTRAINT || subobject == VbzuDiffSubobject.CHECK_CONSTR
            || subobject == VbzuDiffSubobject.FOREIGN_CONSTR || subobject == VbzuDiffSubobject.UNIQUE_CONSTR)
        {
            return applyConstraintDiff(attr, diff.getSubObjectIdName(), value);
        }
        return false;
    }

    private boolean applyColumnDiff(VbzuDiffEntry diff, String name, VbzuDiffValue value)
        throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbosTabColumn column = m_current.m_columns.columnWithName(name);
        VbosLobAttributes lob = m_current.lobWithName(name);
        if (attr == VbzuDiffAttribute.EXISTENCE)
        {
            if (flag(value) == (column != null))
            {
                throw new VboDiffNotAppliedException(0);
            }
            if (column == null)
            {
                column = new VbosTabColumn();
                column.name = name;
                m_current.m_columns.addElement(column);
                return true;
            }
            // As DROP COLUMN ... CASCADE CONSTRAINTS: the constraints on the column go with it.
            m_current.m_columns.removeElement(column);
            m_current.m_lobAttributeList.removeElement(lob);
            for (int i = m_current.m_constraints.size() - 1; i >= 0; i--)
            {
                String[] on = ((VbosTabConstraint) m_current.m_constraints.elementAt(i)).columns.tableColumns;
                if (java.util.Arrays.asList(on).contains(name))
                {
                    m_current.m_constraints.removeElementAt(i);
                }
            }
            return true;
        }
        if (column == null)
        {
            throw new VboDiffNotAppliedException(1);
        }
        if (attr == VbzuDiffAttribute.COLUMN_DATATYPE)
        {
            VbzuDatatypeDiffValue type;
            try
            {
                type = value instanceof VbzuDatatypeDiffValue ? (VbzuDatatypeDiffValue) value
                                                              : VbzuDatatypeDiffValue.parse(text(value));
            }
            catch (VbzuAssertionException e)
            {
                throw new VboDiffNotAppliedException(1);
            }
            changed(column.datatype == null ? null : VbzuDatatypeDiffValue.describe(column.datatype, column.length,
                                                                                   column.precision), type.toString());
            column.datatype = type.getName();
            column.length = (short) type.length();
            column.precision = (short) type.scale();
            if (isLob(column.datatype) && lob == null)
            {
                lob = new VbosLobAttributes();
                lob.m_name = name;
                m_current.m_lobAttributeList.addElement(lob);
            }
            else if (!isLob(column.datatype))
            {
                m_current.m_lobAttributeList.removeElement(lob);
            }
        }
        else if (attr == VbzuDiffAttribute.NULL_CONSTRAINT)
        {
            column.notNull = (Boolean) changed(column.notNull, flag(value));
        }
        else if (attr == VbzuDiffAttribute.DEFAULT_VALUE)
        {
            String text = text(value);
            column.defaultValue = (String) changed(column.defaultValue, text == null || text.equals("") ? null : text);
        }
        else if (attr == VbzuDiffAttribute.POSITION)
        {
            int position = Math.max(0, Math.min(number(value) - 1, m_current.m_columns.size() - 1));
            changed(m_current.m_columns.indexOf(column), position);
            m_current.m_columns.removeElement(column);
            m_current.m_columns.insertElementAt(column, position);
        }
        else if (attr == VbzuDiffAttribute.NAME)
        {
            column.name = (String) changed(name, text(value));
            if (lob != null)
            {
                lob.m_name = column.name;
            }
            for (int i = 0; i < m_current.m_constraints.size(); i++)
            {
                String[] on = ((VbosTabConstraint) m_current.m_constraints.elementAt(i)).columns.tableColumns;
                for (int j = 0; j < on.length; j++)
                {
                    on[j] = on[j].equals(name) ? column.name : on[j];
                }
            }
        }
        else
        {
            // The storage of a LOB column, applied by VbosLobImpl.
            if (lob == null)
            {
                return false;
            }
            VbosLobAttributes original = m_original.lobWithName(name);
            m_lob.initializeWithAttributes(lob, original != null ? original : new VbosLobAttributes());
            if (!m_lob.applyDiff(diff))
            {
                return false;
            }
            lob.m_bOverrideDefaultLogging = !lob.m_bLogging;
        }
        return true;
    }

    private boolean applyConstraintDiff(VbzuDiffAttribute attr, String name, VbzuDiffValue value)
        throws VboDiffNotAppliedException
    {
        VbosTabConstraint k = getConstraint(name);
        if (attr == VbzuDiffAttribute.EXISTENCE)
        {
            if (flag(value) == (k != null))
            {
                throw new VboDiffNotAppliedException(0);
            }
            if (k == null)
            {
                k = new VbosTabConstraint();
                k.name = name;
                m_current.m_constraints.addElement(k);
            }
            else
            {
                m_current.m_constraints.removeElement(k);
            }
            return true;
        }
        if (k == null)
        {
            throw new VboDiffNotAppliedException(1);
        }
        if (attr == VbzuDiffAttribute.BODY)
        {
            Matcher m = BODY.matcher(text(value));
            if (!m.matches())
            {
                throw new VboDiffNotAppliedException(1);
            }
            VbosTabConstraint body = new VbosTabConstraint();
            body.type = m.group(1).toUpperCase().split("\\s")[0];
            if (body.type.equals("CHECK"))
            {
                body.condition = m.group(2).trim();
            }
            else
            {
                body.columns.tableColumns = names(m.group(2));
            }
            if (body.type.equals("FOREIGN") != (m.group(3) != null))
            {
                throw new VboDiffNotAppliedException(1);
            }
            if (m.group(3) != null)
            {
                String[] refd = m.group(3).split("\\.");
                body.refdSchema = refd.length > 1 ? unquote(refd[0]) : getSchemaName();
                body.refdTable = unquote(refd[refd.length - 1]);
                body.columns.refdColumns = names(m.group(4));
                body.deleteRule = m.group(5) == null ? null : m.group(5).toUpperCase().replaceAll("\\s+", " ");
            }
            changed(constraintBody(k), constraintBody(body));
            k.type = body.type;
            k.condition = body.condition;
            k.columns = body.columns;
            k.refdSchema = body.refdSchema;
            k.refdTable = body.refdTable;
            k.deleteRule = body.deleteRule;
        }
        else if (attr == VbzuDiffAttribute.NAME)
        {
            k.name = (String) changed(name, text(value));
        }
        else if (attr == VbzuDiffAttribute.PRIMARY)
        {
            k.type = (String) changed(k.type, flag(value) ? "PRIMARY" : "UNIQUE");
        }
        else if (attr == VbzuDiffAttribute.ENABLED)
        {
            k.disable = !(Boolean) changed(!k.disable, flag(value));
        }
        else if (attr == VbzuDiffAttribute.DEFERRABLE)
        {
            k.deferrable = (Boolean) changed(k.deferrable, flag(value));
        }
        else if (attr == VbzuDiffAttribute.DEFERRED)
        {
            k.deferred = (Boolean) changed(k.deferred, flag(value));
        }
        else if (attr == VbzuDiffAttribute.NOVALIDATE)
        {
            k.noValidate = (Boolean) changed(k.noValidate, flag(value));
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Adds the diffs that make aOther's definition into aExamined's, in an order in which they can
     * be applied: dropped constraints and columns, then columns (new ones with their position),
     * with their LOB storage, then constraints, then the table's own attributes. Names are not
     * compared.
     */
    protected void internalCompare(VboAttributesObject aExamined, VboAttributesObject aOther,
                                   VbzuDiffCollection diffs)
    {
        VbosTableAttributes mine = (VbosTableAttributes) aExamined;
        VbosTableAttributes other = (VbosTableAttributes) aOther;
        VbzuDiffSubobject cons = VbzuDiffSubobject.CONSTRAINT;
        VbzuDiffSubobject col = VbzuDiffSubobject.COLUMN;
        for (int i = 0; i < other.m_constraints.size(); i++)
        {
            String name = ((VbosTabConstraint) other.m_constraints.elementAt(i)).name;
            add(diffs, VbzuDiffAttribute.EXISTENCE, cons, name, mine.m_constraints.constraintWithName(name) != null, true);
        }
        for (int i = 0; i < other.m_columns.size(); i++)
        {
            String name = ((VbosTabColumn) other.m_columns.elementAt(i)).name;
            add(diffs, VbzuDiffAttribute.EXISTENCE, col, name, mine.m_columns.columnWithName(name) != null, true);
        }
        for (int i = 0; i < mine.m_columns.size(); i++)
        {
            VbosTabColumn m = (VbosTabColumn) mine.m_columns.elementAt(i);
            VbosTabColumn o = other.m_columns.columnWithName(m.name);
            add(diffs, VbzuDiffAttribute.EXISTENCE, col, m.name, true, o != null);
            try
            {
                add(diffs, VbzuDiffAttribute.COLUMN_DATATYPE, col, m.name, getDatatypeDiffValue(m, null),
                    o == null ? null : getDatatypeDiffValue(o, null));
            }
            catch (VbzuAssertionException e)
            {
                VxxtTRACE.out(e.reason);
            }
            add(diffs, VbzuDiffAttribute.NULL_CONSTRAINT, col, m.name, m.notNull, o != null && o.notNull);
            add(diffs, VbzuDiffAttribute.DEFAULT_VALUE, col, m.name, m.defaultValue, o == null ? null : o.defaultValue);
            if (o == null)
            {
                add(diffs, VbzuDiffAttribute.POSITION, col, m.name, i + 1, -1);
            }
            VbosLobAttributes lob = mine.lobWithName(m.name);
            VbosLobAttributes otherLob = other.lobWithName(m.name);
            if (lob != null)
            {
                VbosLobImpl.internalCompare(m.name, m.datatype.equals("BLOB") ? Types.BLOB : Types.CLOB, lob,
                                            otherLob != null ? otherLob : new VbosLobAttributes(), diffs);
            }
        }
        for (int i = 0; i < mine.m_constraints.size(); i++)
        {
            VbosTabConstraint m = (VbosTabConstraint) mine.m_constraints.elementAt(i);
            VbosTabConstraint o = other.m_constraints.constraintWithName(m.name);
            add(diffs, VbzuDiffAttribute.EXISTENCE, cons, m.name, true, o != null);
            if (o == null)
            {
                o = new VbosTabConstraint();
            }
            add(diffs, VbzuDiffAttribute.BODY, cons, m.name, constraintBody(m), constraintBody(o));
            add(diffs, VbzuDiffAttribute.ENABLED, cons, m.name, !m.disable, !o.disable);
            add(diffs, VbzuDiffAttribute.DEFERRABLE, cons, m.name, m.deferrable, o.deferrable);
            add(diffs, VbzuDiffAttribute.DEFERRED, cons, m.name, m.deferred, o.deferred);
            add(diffs, VbzuDiffAttribute.NOVALIDATE, cons, m.name, m.noValidate, o.noValidate);
        }
        add(diffs, VbzuDiffAttribute.TABLESPACE, VbzuDiffSubobject.NONE, null, mine.m_tablespace, other.m_tablespace);
        add(diffs, VbzuDiffAttribute.PCTFREE, VbzuDiffSubobject.NONE, null, mine.m_pctFree, other.m_pctFree);
        add(diffs, VbzuDiffAttribute.CACHE, VbzuDiffSubobject.NONE, null, mine.m_cache, other.m_cache);
    }

    /**
     * Adds a diff to the new value when it differs from the old one.
     */
    private static void add(VbzuDiffCollection diffs, VbzuDiffAttribute attr, VbzuDiffSubobject subobject,
                            String id, Object newValue, Object oldValue)
    {
        if (newValue == null ? oldValue == null : newValue.equals(oldValue))
        {
            return;
        }
        try
        {
            diffs.insert(new VbzuDiffEntry(attr, subobject, id == null ? null : new VbzuDiffSubobjectId(id),
                                           value(newValue), value(oldValue)));
        }
        catch (VbzuUniquenessException e)
        {
            VxxtTRACE.out(e.reason);
        }
    }

    private static VbzuDiffValue value(Object value)
    {
        if (value instanceof Boolean)
        {
            return new VbzuBoolDiffValue((Boolean) value);
        }
        if (value instanceof Integer)
        {
            return new VbzuIntegerDiffValue((Integer) value);
        }
        return value instanceof VbzuDiffValue ? (VbzuDiffValue) value : new VbzuStringDiffValue((String) value);
    }
}
