/*
 * Models a database table as two VbosTableAttributes, m_current and m_original: initFromDataSource
 * fills the current one from dictionary queries, applyDiff changes it by attribute and subobject,
 * internalCompare emits the diffs between two attribute sets, and getDefinitionText renders it as
 * CREATE TABLE. A second layer serves the plan builder: organisation details (index organisation,
 * cluster, partitions, LOB segments) are loaded lazily into m_asm, and statements compares current
 * with original to produce tagged ALTER statements, which doSQLTextArray filters by kind and
 * doSQLText joins. Columns and constraints are matched between the versions by ordinal, or by name
 * when new. Each statement's key is recorded in m_sqlKeys so that undoes can pair a statement with
 * the one that reverses it.
 */
package oracle.sysman.vbo.vbos;

import java.io.Serializable;
import java.sql.Types;
import java.util.Hashtable;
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
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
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
    /**
     * NVL turns a missing PCT_FREE into -1, the value m_pctFree uses for not set, so parseInt
     * never sees null; TRIM lets the comparison with "Y" succeed on padded text.
     */
    private static final String GET_TABLE =
        "SELECT TABLESPACE_NAME, NVL(PCT_FREE, -1), TRIM(CACHE) FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?";
    /**
     * For numeric types initFromDataSource keeps precision as length and scale as precision;
     * ordering by COLUMN_ID makes the list order the table's column order.
     */
    private static final String GET_COLUMNS = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NVL(DATA_PRECISION, -1),"
        + " NVL(DATA_SCALE, -1), NULLABLE, DATA_DEFAULT, COLUMN_ID FROM ALL_TAB_COLUMNS"
        + " WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";
    /**
     * Only primary, unique, foreign key and check constraints are read; the name order fixes the
     * ordinal each constraint is given.
     */
    private static final String GET_CONSTRAINTS = "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE, SEARCH_CONDITION, R_OWNER,"
        + " R_CONSTRAINT_NAME, DELETE_RULE, STATUS, DEFERRABLE, DEFERRED, VALIDATED FROM ALL_CONSTRAINTS"
        + " WHERE OWNER = ? AND TABLE_NAME = ? AND CONSTRAINT_TYPE IN ('P', 'U', 'R', 'C') ORDER BY CONSTRAINT_NAME";
    /**
     * Serves both a constraint's own columns and, through R_OWNER and R_CONSTRAINT_NAME, the
     * referenced key's columns, where the first row's TABLE_NAME names the referenced table.
     */
    private static final String GET_CONS_COLUMNS =
        "SELECT TABLE_NAME, COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ? ORDER BY POSITION";
    /**
     * Groups are the kind, the text in the first parentheses, the referenced object, the
     * referenced columns and the delete rule; FOREIGN KEY ("D") REFERENCES "S"."T" ("ID") ON
     * DELETE SET NULL gives FOREIGN KEY, "D", "S"."T", "ID" and SET NULL. Since matches() must
     * cover the whole text, the lazy group grows until the rest fits, so CHECK (A IN (1,2)) keeps
     * A IN (1,2) whole.
     */
    private static final Pattern BODY = Pattern.compile("(?is)\\s*(PRIMARY\\s+KEY|UNIQUE|FOREIGN\\s+KEY|CHECK)\\s*"
        + "\\((.*?)\\)(?:\\s*REFERENCES\\s+(\\S+?)\\s*\\((.*?)\\)(?:\\s*ON\\s+DELETE\\s+(CASCADE|SET\\s+NULL))?)?\\s*");

    /**
     * Diffs change m_current and all SQL is written from it; m_original is the version the change
     * SQL starts from, and the two may be one object.
     */
    private VbosTableAttributes m_current = new VbosTableAttributes();
    private VbosTableAttributes m_original = new VbosTableAttributes();
    /**
     * Applies the diffs of a LOB column's storage to that column's attributes. NOLOGGING, which
     * differs from the default, is the LOGGING that a LOB's clause writes.
     */
    private VbosLobImpl         m_lob;

    /**
     * The new table has no names until they are set, and getDefinitionText refuses it while it has
     * none; m_lob gets its own session because applyColumnDiff hands LOB storage diffs to it.
     */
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

    /**
     * Only a tie made by getTieObject can be unwrapped here; any other VboObject fails the cast.
     */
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
        // Attributes of any other class fail the cast.
        m_current = (VbosTableAttributes) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (VbosTableAttributes) attrObj;
    }

    /**
     * The live list is returned, so changes made through it show in the definition and the change
     * SQL.
     */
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

    /**
     * The tablespace, "<DEFAULT>" for the user's default.
     */
    public String getTablespace()
    {
        // getTablespace and setTablespace map "<DEFAULT>" and null onto each other, so passing
        // one's result to the other changes nothing.
        return m_current.m_tablespace == null ? "<DEFAULT>" : m_current.m_tablespace;
    }

    public void setTablespace(String tablespace)
    {
        m_current.m_tablespace = "<DEFAULT>".equals(tablespace) ? null : tablespace;
    }

    public static VbzuDatatypeDiffValue getDatatypeDiffValue(VbosTabColumn column, VdbAutoCommitSession session)
        throws VbzuAssertionException
    {
        // The session is not used; the value is built from the same three fields that datatypeDesc
        // writes.
        return new VbzuDatatypeDiffValue(column.datatype, column.length, column.precision);
    }

    /**
     * The constraint's clause as a diff value, or null while it has no type.
     */
    public VbzuDiffValue getBodyDiffValue(VbosTabConstraint constraint)
    {
        // constraintBody yields null only for a constraint with no type.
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
        // The schema and object names must be set before they are read below.
        setNames(getInitName());
        String owner = getSchemaName();
        String table = getObjectName();
        try
        {
            // No row means the session cannot see the table, which is reported with the owner and
            // name as a failure to initialise.
            Vector rows = rows(GET_TABLE, 3, owner, table);
            if (rows.isEmpty())
            {
                throw new VboInitFailureException(1403,
                    vboMsgBundle.getMessage("1508", true, new Object[] { owner + "." + table }),
                    new String[] { owner, table });
            }
            // The row's three values are the tablespace, PCTFREE and the CACHE flag, in the order
            // GET_TABLE selects them.
            String[] row = (String[]) rows.elementAt(0);
            m_current.m_tablespace = row[0];
            m_current.m_pctFree = Integer.parseInt(row[1]);
            m_current.m_cache = "Y".equals(row[2]);
            // m_lob is made fresh here because the column loop reads each LOB column's storage
            // through it.
            m_lob = new VbosLobImpl();
            m_lob.initCreating(getLocale(), getSession());
            rows = rows(GET_COLUMNS, 8, owner, table);
            for (int i = 0; i < rows.size(); i++)
            {
                row = (String[]) rows.elementAt(i);
                VbosTabColumn column = new VbosTabColumn();
                column.name = row[0];
                column.datatype = row[1];
                // A numeric column takes its length from DATA_PRECISION, any other from
                // DATA_LENGTH: NUMBER(7,2) gives length 7 and precision 2, VARCHAR2(10) gives
                // length 10 and precision -1.
                column.length = Short.parseShort(VbzuDatatypeDiffValue.isNumeric(row[1]) ? row[3] : row[2]);
                column.precision = Short.parseShort(row[4]);
                // NULLABLE "N" means the column is NOT NULL.
                column.notNull = "N".equals(row[5]);
                // The default text is trimmed so surrounding whitespace stored with it reaches
                // neither the DDL nor the diffs.
                column.defaultValue = row[6] == null ? null : row[6].trim();
                column.ordinal = Short.parseShort(row[7]);
                // A column read from the database is not new, so counterpart matches it across
                // versions by its ordinal.
                column.isNew = false;
                m_current.m_columns.addElement(column);
                // Each LOB column's storage is read and kept in column order, with the override
                // flag set when the LOB is NOLOGGING.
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
                // P, U and R map to PRIMARY, UNIQUE and FOREIGN; any other type, here only C,
                // becomes CHECK.
                constraint.type = row[1].equals("P") ? "PRIMARY" : row[1].equals("U") ? "UNIQUE"
                                : row[1].equals("R") ? "FOREIGN" : "CHECK";
                constraint.condition = row[2];
                // The constraint's own columns are looked up under the table's owner.
                constraint.columns.tableColumns = columnsOf(rows(GET_CONS_COLUMNS, 2, owner, row[0]));
                // Only a constraint that references another key has R_CONSTRAINT_NAME; that key is
                // looked up under R_OWNER, which may be another schema.
                if (row[4] != null)
                {
                    Vector refd = rows(GET_CONS_COLUMNS, 2, row[3], row[4]);
                    constraint.refdSchema = row[3];
                    constraint.refdTable = ((String[]) refd.elementAt(0))[0];
                    constraint.columns.refdColumns = columnsOf(refd);
                    // NO ACTION is kept as null so constraintBody writes no ON DELETE clause;
                    // CASCADE and SET NULL are kept as read.
                    constraint.deleteRule = "NO ACTION".equals(row[5]) ? null : row[5];
                }
                // STATUS, DEFERRABLE, DEFERRED and VALIDATED become the four flags by exact text,
                // so only "ENABLED" counts as enabled.
                constraint.disable = !"ENABLED".equals(row[6]);
                constraint.deferrable = "DEFERRABLE".equals(row[7]);
                constraint.deferred = "DEFERRED".equals(row[8]);
                constraint.noValidate = "NOT VALIDATED".equals(row[9]);
                // Ordinals run from 1 in name order, and statements matches original constraints
                // to current ones by them.
                constraint.ordinal = (short) (i + 1);
                constraint.isNew = false;
                m_current.m_constraints.addElement(constraint);
            }
        }
        catch (VdbSQLException e)
        {
            // Both kinds of database failure become an init failure carrying the database error
            // code and reason.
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
        // Every query passed here binds exactly two values, owner first and then name, in that
        // order.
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
                    // Columns are read by 1-based index, so count must not exceed the number the
                    // query selects.
                    row[i] = rs.getString(i + 1);
                }
                rows.addElement(row);
            }
            return rows;
        }
        finally
        {
            // The statement is closed in finally, whether the query and fetch succeed or throw.
            stmt.close();
        }
    }

    private static String[] columnsOf(Vector rows)
    {
        String[] columns = new String[rows.size()];
        for (int i = 0; i < columns.length; i++)
        {
            // The column name is the second value of a GET_CONS_COLUMNS row.
            columns[i] = ((String[]) rows.elementAt(i))[1];
        }
        return columns;
    }

    private static boolean isLob(String datatype)
    {
        // Only these three exact upper-case type names count as LOB columns.
        return datatype.equals("CLOB") || datatype.equals("BLOB") || datatype.equals("NCLOB");
    }

    public String getDefinitionText() throws VboInsufficientInitException
    {
        // A table with no name cannot be defined.
        if (getObjectName() == null)
        {
            throw new VboInsufficientInitException(vboMsgBundle.getMessage("1509", true));
        }
        StringBuffer sql = new StringBuffer("CREATE TABLE " + getQualifiedName() + " (");
        String separator = "";
        // separator starts empty and becomes ", " after the first item of either loop, so
        // constraints follow the columns in one list: CREATE TABLE "S"."T" ("ID" NUMBER(7,2) NOT
        // NULL, CONSTRAINT "PK" PRIMARY KEY ("ID")).
        for (int i = 0; i < m_current.m_columns.size(); i++, separator = ", ")
        {
            VbosTabColumn c = (VbosTabColumn) m_current.m_columns.elementAt(i);
            // A column added by an EXISTENCE diff has no datatype until a COLUMN_DATATYPE diff
            // gives it one, and the definition is refused until then.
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
            // Likewise a constraint added by EXISTENCE needs a BODY diff to give it a type.
            if (k.type == null)
            {
                throw new VboInsufficientInitException(vboMsgBundle.getMessage("1509", true, new Object[] { k.name }));
            }
            sql.append(separator + "CONSTRAINT " + quote(k.name) + " " + constraintBody(k)
                       + (k.deferrable ? " DEFERRABLE" : "") + (k.deferred ? " INITIALLY DEFERRED" : "")
                       + (k.disable ? " DISABLE" : "") + (k.noValidate ? " NOVALIDATE" : ""));
        }
        sql.append(")");
        // A null tablespace writes no clause, leaving the user's default.
        if (m_current.m_tablespace != null)
        {
            sql.append(" TABLESPACE " + quote(m_current.m_tablespace));
        }
        // A PCTFREE of -1 means not set and writes nothing.
        if (m_current.m_pctFree >= 0)
        {
            sql.append(" PCTFREE " + m_current.m_pctFree);
        }
        if (m_current.m_cache)
        {
            sql.append(" CACHE");
        }
        // One LOB storage clause per LOB column follows the table's own clauses, in list order.
        for (int i = 0; i < m_current.m_lobAttributeList.size(); i++)
        {
            VbosLobAttributes lob = (VbosLobAttributes) m_current.m_lobAttributeList.elementAt(i);
            sql.append(VbosLobImpl.createLobStorageClause(lob, quote(lob.m_name), false));
        }
        return sql.toString();
    }

    private static String constraintBody(VbosTabConstraint k)
    {
        // A check writes its stored condition; a constraint with no type has no body.
        if (k.type == null || k.type.equals("CHECK"))
        {
            return k.type == null ? null : "CHECK (" + k.condition + ")";
        }
        // PRIMARY gives PRIMARY KEY (...), FOREIGN gives FOREIGN KEY (...) and UNIQUE gives UNIQUE
        // (...), with quoted column names.
        String body = (k.type.equals("UNIQUE") ? "UNIQUE" : k.type + " KEY") + " (" + list(k.columns.tableColumns) + ")";
        if (k.type.equals("FOREIGN"))
        {
            // The referenced table is always written schema-qualified, and ON DELETE appears only
            // when a rule is kept.
            body += " REFERENCES " + quote(k.refdSchema) + "." + quote(k.refdTable) + " ("
                + list(k.columns.refdColumns) + ")" + (k.deleteRule == null ? "" : " ON DELETE " + k.deleteRule);
        }
        return body;
    }

    /**
     * Each name is quoted and joined with ", "; an empty array gives "".
     */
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
        // Each comma-separated piece of a BODY's column list is unquoted separately.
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
        // A quoted name keeps its case with the quotes removed, an unquoted one is upper-cased:
        // "Id" gives Id, id gives ID.
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    /**
     * Creating runs the definition. An existing table is changed by a plan's script, not here.
     */
    protected void doSQL(short phase) throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        // Only the create phase runs SQL; any other phase is refused with the table's name.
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
            // A failed drop becomes a VboDataSourceUpdateException carrying the database error
            // code and reason.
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
        // The schema-object attributes handled by the superclass are tried first.
        if (super.applyDiff(diff))
        {
            return true;
        }
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbzuDiffSubobject subobject = diff.getSubObjectType();
        VbzuDiffValue value = diff.getNewValue();
        // A diff with no subobject, or NONE, is about the table itself.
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
                // Any other table-level attribute goes to the organisation diffs.
                return applyAsmDiff(diff);
            }
            return true;
        }
        if (subobject == VbzuDiffSubobject.COLUMN)
        {
            // A column diff that applyColumnDiff does not take, such as a LOB column's
            // ENABLE_IN_ROW, is tried as an organisation diff.
            return applyColumnDiff(diff, diff.getSubObjectIdName(), value) || applyAsmDiff(diff);
        }
        // The four constraint subobjects share one handler, which finds the constraint by name
        // whatever its kind.
        if (subobject == VbzuDiffSubobject.CONSTRAINT || subobject == VbzuDiffSubobject.CHECK_CONSTR
            || subobject == VbzuDiffSubobject.FOREIGN_CONSTR || subobject == VbzuDiffSubobject.UNIQUE_CONSTR)
        {
            return applyConstraintDiff(attr, diff.getSubObjectIdName(), value);
        }
        // Other subobjects, such as partitions and overflow segments, are organisation diffs.
        return applyAsmDiff(diff);
    }

    private boolean applyColumnDiff(VbzuDiffEntry diff, String name, VbzuDiffValue value)
        throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbosTabColumn column = m_current.m_columns.columnWithName(name);
        // lob is null for a column that is not a LOB or does not exist.
        VbosLobAttributes lob = m_current.lobWithName(name);
        if (attr == VbzuDiffAttribute.EXISTENCE)
        {
            // Adding a column that exists, or dropping one that does not, is refused with code 0.
            if (flag(value) == (column != null))
            {
                throw new VboDiffNotAppliedException(0);
            }
            if (column == null)
            {
                // The new column has only its name; getDefinitionText refuses it until a datatype
                // is set.
                column = new VbosTabColumn();
                column.name = name;
                m_current.m_columns.addElement(column);
                return true;
            }
            // As DROP COLUMN ... CASCADE CONSTRAINTS: the constraints on the column go with it.
            m_current.m_columns.removeElement(column);
            // For a column that is not a LOB, lob is null and this removal finds nothing.
            m_current.m_lobAttributeList.removeElement(lob);
            // The loop runs backwards so removeElementAt does not skip the element after each
            // removed one.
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
        // Every other column attribute needs an existing column, otherwise code 1.
        if (column == null)
        {
            throw new VboDiffNotAppliedException(1);
        }
        if (attr == VbzuDiffAttribute.COLUMN_DATATYPE)
        {
            VbzuDatatypeDiffValue type;
            try
            {
                // The value may be a datatype value or its text, e.g. NUMBER(7,2); text that does
                // not parse is refused with code 1.
                type = value instanceof VbzuDatatypeDiffValue ? (VbzuDatatypeDiffValue) value
                                                              : VbzuDatatypeDiffValue.parse(text(value));
            }
            catch (VbzuAssertionException e)
            {
                throw new VboDiffNotAppliedException(1);
            }
            // The result of changed is not used here; it is called with the old and new
            // descriptions only for its check.
            changed(column.datatype == null ? null : VbzuDatatypeDiffValue.describe(column.datatype, column.length,
                                                                                   column.precision), type.toString());
            column.datatype = type.getName();
            // The parsed length and scale fill length and precision, the same layout
            // initFromDataSource reads.
            column.length = (short) type.length();
            column.precision = (short) type.scale();
            // A column that becomes a LOB gets fresh storage attributes, one that stops being a
            // LOB loses them, and a LOB that stays a LOB keeps its own.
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
            // Null or empty text clears the default.
            column.defaultValue = (String) changed(column.defaultValue, text == null || text.equals("") ? null : text);
        }
        else if (attr == VbzuDiffAttribute.POSITION)
        {
            // POSITION counts from 1 and is clamped: with 5 columns, 9 gives min(8, 4) = 4, the
            // last place, and 0 gives max(0, -1) = 0, the first.
            int position = Math.max(0, Math.min(number(value) - 1, m_current.m_columns.size() - 1));
            // The old and new indexes go to changed only for its check; the move itself is done
            // below.
            changed(m_current.m_columns.indexOf(column), position);
            m_current.m_columns.removeElement(column);
            m_current.m_columns.insertElementAt(column, position);
        }
        else if (attr == VbzuDiffAttribute.NAME)
        {
            // The new name is also written into the LOB entry and into every constraint column
            // list naming the old one, so both keep following the column.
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
            // The original LOB attributes are the base that m_lob compares against; a LOB column
            // that the original lacks gets a fresh object instead.
            VbosLobAttributes original = m_original.lobWithName(name);
            // m_lob serves every LOB column in turn, so it must be reinitialised with this
            // column's attributes before each diff.
            m_lob.initializeWithAttributes(lob, original != null ? original : new VbosLobAttributes());
            if (!m_lob.applyDiff(diff))
            {
                return false;
            }
            // The override flag is recomputed from the logging flag, as initFromDataSource sets
            // it.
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
            // Adding a constraint that exists, or dropping one that does not, is refused with code
            // 0.
            if (flag(value) == (k != null))
            {
                throw new VboDiffNotAppliedException(0);
            }
            if (k == null)
            {
                // The new constraint has only a name; getDefinitionText refuses it until a BODY
                // diff gives it a type.
                k = new VbosTabConstraint();
                k.name = name;
                m_current.m_constraints.addElement(k);
            }
            else
            {
                // Dropping a constraint leaves the table's columns as they are.
                m_current.m_constraints.removeElement(k);
            }
            return true;
        }
        // Every other constraint attribute needs an existing constraint, otherwise code 1.
        if (k == null)
        {
            throw new VboDiffNotAppliedException(1);
        }
        if (attr == VbzuDiffAttribute.BODY)
        {
            Matcher m = BODY.matcher(text(value));
            // Text outside the four clause forms is refused with code 1.
            if (!m.matches())
            {
                throw new VboDiffNotAppliedException(1);
            }
            VbosTabConstraint body = new VbosTabConstraint();
            // The first word of the kind is kept upper-cased, so "primary key" becomes PRIMARY and
            // FOREIGN KEY becomes FOREIGN, as the stored types are spelt.
            body.type = m.group(1).toUpperCase().split("\\s")[0];
            if (body.type.equals("CHECK"))
            {
                // A check keeps its trimmed condition, a key its unquoted column names.
                body.condition = m.group(2).trim();
            }
            else
            {
                body.columns.tableColumns = names(m.group(2));
            }
            // A REFERENCES part is required for a foreign key and refused for any other kind, e.g.
            // UNIQUE (A) REFERENCES T (B).
            if (body.type.equals("FOREIGN") != (m.group(3) != null))
            {
                throw new VboDiffNotAppliedException(1);
            }
            if (m.group(3) != null)
            {
                // "S"."T" gives schema S and table T; an unqualified T takes the table's own
                // schema.
                String[] refd = m.group(3).split("\\.");
                body.refdSchema = refd.length > 1 ? unquote(refd[0]) : getSchemaName();
                body.refdTable = unquote(refd[refd.length - 1]);
                body.columns.refdColumns = names(m.group(4));
                // The delete rule is upper-cased with runs of whitespace made one space, so "set
                // null" becomes SET NULL; no rule gives null, written as no clause.
                body.deleteRule = m.group(5) == null ? null : m.group(5).toUpperCase().replaceAll("\\s+", " ");
            }
            // The old and new rendered bodies go to changed only for its check.
            changed(constraintBody(k), constraintBody(body));
            // All body fields are copied, so a key's condition and a check's columns end up as the
            // parsed body left them.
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
            // ENABLED is the inverse of disable: the old enabled state is compared with the new
            // one and the result stored negated.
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
            // An attribute no branch names is not taken.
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
        // Existence in mine is the new value and true the old one, and equal pairs make no diff,
        // so only constraints that mine lacks give an EXISTENCE false, a drop; drops come first so
        // later diffs do not meet them.
        for (int i = 0; i < other.m_constraints.size(); i++)
        {
            String name = ((VbosTabConstraint) other.m_constraints.elementAt(i)).name;
            add(diffs, VbzuDiffAttribute.EXISTENCE, cons, name, mine.m_constraints.constraintWithName(name) != null, true);
        }
        // The same for columns, after the constraints, so a constraint is dropped before any
        // column it uses.
        for (int i = 0; i < other.m_columns.size(); i++)
        {
            String name = ((VbosTabColumn) other.m_columns.elementAt(i)).name;
            add(diffs, VbzuDiffAttribute.EXISTENCE, col, name, mine.m_columns.columnWithName(name) != null, true);
        }
        for (int i = 0; i < mine.m_columns.size(); i++)
        {
            VbosTabColumn m = (VbosTabColumn) mine.m_columns.elementAt(i);
            VbosTabColumn o = other.m_columns.columnWithName(m.name);
            // A column missing from other gets EXISTENCE true; one present in both gives none.
            add(diffs, VbzuDiffAttribute.EXISTENCE, col, m.name, true, o != null);
            try
            {
                // A new column's datatype is sent with no old value; add keeps that as null rather
                // than a string value.
                add(diffs, VbzuDiffAttribute.COLUMN_DATATYPE, col, m.name, getDatatypeDiffValue(m, null),
                    o == null ? null : getDatatypeDiffValue(o, null));
            }
            catch (VbzuAssertionException e)
            {
                VxxtTRACE.out(e.reason);
            }
            // A new column counts as nullable before, so only a NOT NULL one gets a diff here.
            add(diffs, VbzuDiffAttribute.NULL_CONSTRAINT, col, m.name, m.notNull, o != null && o.notNull);
            add(diffs, VbzuDiffAttribute.DEFAULT_VALUE, col, m.name, m.defaultValue, o == null ? null : o.defaultValue);
            if (o == null)
            {
                // Only new columns get a POSITION, their 1-based place in mine, with -1 as the old
                // value.
                add(diffs, VbzuDiffAttribute.POSITION, col, m.name, i + 1, -1);
            }
            VbosLobAttributes lob = mine.lobWithName(m.name);
            VbosLobAttributes otherLob = other.lobWithName(m.name);
            if (lob != null)
            {
                // BLOB compares as Types.BLOB and the other LOB types as Types.CLOB; a new LOB
                // column is compared with fresh attributes.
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
                // A constraint other lacks is compared with a fresh one, whose null type gives a
                // null old body.
                o = new VbosTabConstraint();
            }
            add(diffs, VbzuDiffAttribute.BODY, cons, m.name, getBodyDiffEntry(m).getNewValue(),
                o.type == null ? null : getBodyDiffEntry(o).getNewValue());
            add(diffs, VbzuDiffAttribute.ENABLED, cons, m.name, !m.disable, !o.disable);
            add(diffs, VbzuDiffAttribute.DEFERRABLE, cons, m.name, m.deferrable, o.deferrable);
            add(diffs, VbzuDiffAttribute.DEFERRED, cons, m.name, m.deferred, o.deferred);
            add(diffs, VbzuDiffAttribute.NOVALIDATE, cons, m.name, m.noValidate, o.noValidate);
        }
        // The table's own attributes come last; its names are not compared.
        add(diffs, VbzuDiffAttribute.TABLESPACE, VbzuDiffSubobject.NONE, null, mine.m_tablespace, other.m_tablespace);
        add(diffs, VbzuDiffAttribute.PCTFREE, VbzuDiffSubobject.NONE, null, mine.m_pctFree, other.m_pctFree);
        add(diffs, VbzuDiffAttribute.CACHE, VbzuDiffSubobject.NONE, null, mine.m_cache, other.m_cache);
    }

    /**
     * Adds a diff to the new value when it differs from the old one; a new column's datatype has
     * no old value.
     */
    private static void add(VbzuDiffCollection diffs, VbzuDiffAttribute attr, VbzuDiffSubobject subobject,
                            String id, Object newValue, Object oldValue)
    {
        // Equal values, or both null, give no diff.
        if (newValue == null ? oldValue == null : newValue.equals(oldValue))
        {
            return;
        }
        try
        {
            // A null old value stays null when the new one is already a diff value, as for a new
            // column's datatype; otherwise null becomes a string value holding null, e.g. a
            // DEFAULT_VALUE of "0" against none.
            VbzuDiffValue old = oldValue == null && newValue instanceof VbzuDiffValue ? null : value(oldValue);
            // Table-level attributes are sent with no subobject id.
            diffs.insert(new VbzuDiffEntry(attr, subobject, id == null ? null : new VbzuDiffSubobjectId(id),
                                           value(newValue), old));
        }
        catch (VbzuUniquenessException e)
        {
            // An insert refused with VbzuUniquenessException is traced and skipped.
            VxxtTRACE.out(e.reason);
        }
    }

    /**
     * Boolean and Integer get their own value types, a diff value passes through unchanged, and
     * anything else is cast to String, so null becomes a string value holding null.
     */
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

    // ==== Plan builder members. The table's attributes carry m_asm, and applyDiff hands
    // applyAsmDiff what it does not take.

    /** doSQLText change types: which statements of the table's SQL are wanted. */
    public static final short ENTIRE_STATEMENT      = 0;
    /**
     * doSQLTextArray keeps every statement for ENTIRE_STATEMENT, kind T for NO_CONSTRAINTS, kind A
     * for ONLY_ADD_CONSTRAINTS, kind D for ONLY_DROP_CONSTRAINTS and all but D for
     * NOT_DROP_CONSTRAINTS.
     */
    public static final short NO_CONSTRAINTS        = 1;
    public static final short ONLY_ADD_CONSTRAINTS  = 2;
    public static final short ONLY_DROP_CONSTRAINTS = 3;
    public static final short NOT_DROP_CONSTRAINTS  = 4;

    /**
     * What the dictionary tells of the table's organisation: index-organized (with an overflow
     * segment), stored in a cluster, partitioned (and its partitions), LOB storage, object or
     * XMLType table; and what the plan builder sets on it for its SQL.
     */
    public static class AsmAttrs implements Serializable
    {
        /**
         * Set from an IOT_TYPE of exactly "IOT".
         */
        boolean iot;
        /**
         * Null means no overflow segment; hasOverflowSeg tests just that.
         */
        String  overflowTablespace;
        String  clusterSchema;
        String  cluster;
        /**
         * Kept apart from cluster so the SQL can leave the cluster out while the cluster stays
         * recorded.
         */
        boolean clusterUsed;
        Vector  clusterColumns = new Vector();
        /**
         * "NONE" means not partitioned; otherwise it is the dictionary's partitioning type and is
         * written after PARTITION BY.
         */
        String  partitionType = "NONE";
        boolean subpartitioned;
        /**
         * Set by the plan builder to leave the partitioning clause out of the SQL.
         */
        boolean unpartitioned;
        Vector  partitionColumns = new Vector();
        /** Each partition: name, tablespace, overflow tablespace, high value, force extent. */
        Vector  partitions = new Vector();
        /** Each LOB: column, tablespace, in row ("YES" or "NO"). */
        Vector  lobs = new Vector();
        boolean objectTable;
        boolean xmlTable;
        /**
         * Extents are kept as the dictionary's text and written as they are by extents.
         */
        String  initialExtent;
        String  nextExtent;
        /**
         * Whether the table's own SQL states its extents; partitions use their own slot instead.
         */
        boolean forceExtent;
    }

    /**
     * When true, a primary or unique key added by ALTER TABLE gets USING INDEX TABLESPACE for the
     * table's tablespace.
     */
    private boolean m_useConstraintStorage = true;
    /**
     * When true, a tablespace move of an index-organized table is written with ONLINE.
     */
    private boolean m_onlineEnabled = false;
    /** The change SQL made is the revert of the change (setReverting). */
    private boolean m_reverting = false;
    /** Dropped columns whose drop the change SQL leaves out. */
    private Vector  m_dropHandled = new Vector();

    private Vector query(String sql, String[] binds, int width) throws VdbSQLException, VdbLostConnectionException
    {
        VdbParamList params = new VdbParamList();
        for (int i = 0; i < binds.length; i++)
        {
            // The binds are added in array order, so they must follow the order of the query's
            // placeholders.
            params.addItem(binds[i]);
        }
        VdbStatement stmt = createStatement(sql, params);
        try
        {
            VdbResultSet rs = executeQuery(stmt);
            Vector rows = new Vector();
            while (rs.next())
            {
                String[] row = new String[width];
                for (int i = 0; i < width; i++)
                {
                    row[i] = rs.getString(i + 1);
                }
                // A one-column query gives a Vector of Strings, a wider one a Vector of String
                // arrays, and callers cast by the width they asked for.
                rows.addElement(width == 1 ? (Object) row[0] : row);
            }
            return rows;
        }
        finally
        {
            stmt.close();
        }
    }

    private Vector asmQuery(String sql, int width) throws VdbSQLException, VdbLostConnectionException
    {
        // Each organisation query binds the schema first and the table name second.
        return query(sql, new String[] {getSchemaName(), getObjectName()}, width);
    }

    /**
     * The organisation attributes, read from the dictionary (for the original too) on first use;
     * defaults for a table not in the database, and after a failed read.
     */
    private AsmAttrs asm()
    {
        // The organisation is read at most once for m_current; later calls return what is stored.
        if (m_current.m_asm == null)
        {
            try
            {
                loadAsm();
            }
            catch (Exception e)
            {
                // Any failure leaves defaults: not index-organized, no cluster, no partitions, no
                // LOBs; the original keeps its own organisation if it had one.
                VxxtTRACE.stackTrace(e);
                m_current.m_asm = new AsmAttrs();
                m_original.m_asm = m_original.m_asm == null ? new AsmAttrs() : m_original.m_asm;
            }
        }
        return m_current.m_asm;
    }

    private void loadAsm() throws VdbSQLException, VdbLostConnectionException
    {
        AsmAttrs asm = new AsmAttrs();
        // A table being created, or one with no session, keeps all defaults without querying.
        if (!isCreating() && getSession() != null)
        {
            Vector table = asmQuery("SELECT IOT_TYPE, CLUSTER_OWNER, CLUSTER_NAME, INITIAL_EXTENT, NEXT_EXTENT"
                                    + " FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?", 5);
            // With no row every value is null, so the table is taken as a heap table outside any
            // cluster.
            String[] row = table.isEmpty() ? new String[5] : (String[]) table.elementAt(0);
            asm.iot = "IOT".equals(row[0]);
            asm.clusterSchema = row[1];
            asm.cluster = row[2];
            asm.clusterUsed = row[2] != null;
            asm.initialExtent = row[3];
            asm.nextExtent = row[4];
            // An overflow segment is its own ALL_TABLES row whose IOT_NAME is this table.
            Vector overflow = asmQuery("SELECT TABLESPACE_NAME FROM ALL_TABLES WHERE OWNER = ? AND IOT_NAME = ?"
                                       + " AND IOT_TYPE = 'IOT_OVERFLOW'", 1);
            asm.overflowTablespace = overflow.isEmpty() ? null : (String) overflow.elementAt(0);
            asm.clusterColumns = asmQuery("SELECT TAB_COLUMN_NAME FROM ALL_CLU_COLUMNS WHERE OWNER = ?"
                                          + " AND TABLE_NAME = ?", 1);
            Vector part = asmQuery("SELECT PARTITIONING_TYPE, SUBPARTITIONING_TYPE FROM ALL_PART_TABLES"
                                   + " WHERE OWNER = ? AND TABLE_NAME = ?", 2);
            if (!part.isEmpty())
            {
                asm.partitionType = ((String[]) part.elementAt(0))[0];
                // The table counts as subpartitioned unless SUBPARTITIONING_TYPE is "NONE".
                asm.subpartitioned = !"NONE".equals(((String[]) part.elementAt(0))[1]);
            }
            asm.partitionColumns = asmQuery("SELECT COLUMN_NAME FROM ALL_PART_KEY_COLUMNS WHERE OWNER = ?"
                                            + " AND NAME = ? AND OBJECT_TYPE = 'TABLE' ORDER BY COLUMN_POSITION", 1);
            // The NULL columns fill the overflow tablespace and force extent slots, so every
            // partition row has the five slots the accessors index.
            asm.partitions = asmQuery("SELECT PARTITION_NAME, TABLESPACE_NAME, NULL, HIGH_VALUE, NULL"
                                      + " FROM ALL_TAB_PARTITIONS WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                                      + " ORDER BY PARTITION_POSITION", 5);
            // Each LOB row holds the column name, its tablespace and IN_ROW.
            asm.lobs = asmQuery("SELECT COLUMN_NAME, TABLESPACE_NAME, IN_ROW FROM ALL_LOBS WHERE OWNER = ?"
                                + " AND TABLE_NAME = ?", 3);
            asm.objectTable = !asmQuery("SELECT TABLE_NAME FROM ALL_OBJECT_TABLES WHERE OWNER = ?"
                                        + " AND TABLE_NAME = ?", 1).isEmpty();
            asm.xmlTable = !asmQuery("SELECT TABLE_NAME FROM ALL_XML_TABLES WHERE OWNER = ? AND TABLE_NAME = ?",
                                     1).isEmpty();
        }
        m_current.m_asm = asm;
        // A separate original without organisation gets a deep copy through clone, so later
        // in-place edits of current rows, such as a new partition tablespace, stay out of the
        // original and statements can see them; if cloning fails the two share one object.
        if (m_original != m_current && m_original.m_asm == null)
        {
            VbosTableAttributes copy = m_current;
            try
            {
                copy = (VbosTableAttributes) m_current.clone();
            }
            catch (CloneNotSupportedException e)
            {
                VxxtTRACE.stackTrace(e);
            }
            m_original.m_asm = copy.m_asm;
        }
    }

    private String[] partition(int index)
    {
        // The index must be within the partition list, or elementAt throws.
        return (String[]) asm().partitions.elementAt(index);
    }

    private String[] lob(int index)
    {
        return (String[]) asm().lobs.elementAt(index);
    }

    /**
     * Takes the organisation diffs: IOT, OVERFLOW, CLUSTER, IS_TABLE_CLUSTERED, a LOB's
     * ENABLE_IN_ROW, and the TABLESPACE of a partition, of an overflow segment or of a LOB.
     */
    boolean applyAsmDiff(VbzuDiffEntry diff) throws VboDiffNotAppliedException
    {
        VbzuDiffAttribute attr = diff.getAttributeType();
        VbzuDiffSubobject sub = diff.getSubObjectType();
        VbzuDiffValue value = diff.getNewValue();
        AsmAttrs asm = asm();
        if (attr == VbzuDiffAttribute.IOT)
        {
            asm.iot = (Boolean) changed(asm.iot, flag(value));
        }
        else if (attr == VbzuDiffAttribute.OVERFLOW)
        {
            // The old and new presence of an overflow segment go to changed only for its check;
            // turning it on puts the segment in getTablespace's value, which can be "<DEFAULT>".
            changed(asm.overflowTablespace != null, flag(value));
            asm.overflowTablespace = flag(value) ? getTablespace() : null;
        }
        else if (attr == VbzuDiffAttribute.IS_TABLE_CLUSTERED)
        {
            asm.clusterUsed = (Boolean) changed(asm.clusterUsed, flag(value));
        }
        else if (attr == VbzuDiffAttribute.CLUSTER)
        {
            VbzuClusterDiffValue cluster = (VbzuClusterDiffValue) value;
            // Setting a cluster also turns its use on.
            asm.clusterSchema = cluster.getClusterSchema();
            asm.cluster = cluster.getClusterName();
            asm.clusterColumns = cluster.getClusterColumnVector();
            asm.clusterUsed = true;
        }
        else if (attr == VbzuDiffAttribute.TABLESPACE && sub == VbzuDiffSubobject.IOT_OVERFLOW_STORAGE
                 && diff.getSubObjectIdName().length() == 0)
        {
            // Only the overflow diff with an empty id is the table's own overflow segment; one
            // naming a partition falls to the next branch.
            asm.overflowTablespace = (String) changed(asm.overflowTablespace, text(value));
        }
        else if (attr == VbzuDiffAttribute.TABLESPACE && sub != VbzuDiffSubobject.LOB_INDEX_STORAGE
                 || attr == VbzuDiffAttribute.ENABLE_IN_ROW && sub == VbzuDiffSubobject.COLUMN)
        {
            // LOB column diffs edit the LOB rows, all others the partition rows; a partition's or
            // LOB column's TABLESPACE goes to slot 1, while ENABLE_IN_ROW goes to a LOB row's
            // IN_ROW slot 2 and any other TABLESPACE to a partition row's overflow slot 2.
            Vector list = sub == VbzuDiffSubobject.COLUMN ? asm.lobs : asm.partitions;
            int slot = sub == VbzuDiffSubobject.PARTITION || sub == VbzuDiffSubobject.COLUMN
                && attr == VbzuDiffAttribute.TABLESPACE ? 1 : 2;
            // ENABLE_IN_ROW true is stored as "YES", false as "NO", as ALL_LOBS spells them.
            String text = attr == VbzuDiffAttribute.ENABLE_IN_ROW ? (flag(value) ? "YES" : "NO") : text(value);
            for (int i = 0; i < list.size(); i++)
            {
                String[] item = (String[]) list.elementAt(i);
                // The row is found by exact name in slot 0; when none matches nothing changes and
                // the diff is not taken.
                if (item[0].equals(diff.getSubObjectIdName()))
                {
                    item[slot] = (String) changed(item[slot], text);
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
     * The organisation clauses of CREATE TABLE that follow the column list.
     */
    private String asmOrganisation()
    {
        AsmAttrs asm = asm();
        // A clustered table gets only the CLUSTER clause, with no index organisation, extents or
        // overflow.
        if (asm.clusterUsed)
        {
            return " CLUSTER " + quote(asm.clusterSchema) + "." + quote(asm.cluster)
                + " (" + list((String[]) asm.clusterColumns.toArray(new String[0])) + ")";
        }
        // E.g. an index-organized table with forced extents and overflow in OV gives "
        // ORGANIZATION INDEX STORAGE (INITIAL 65536) OVERFLOW TABLESPACE "OV""; an overflow
        // segment is written only for an index-organized table.
        return (asm.iot ? " ORGANIZATION INDEX" : "") + asmStorageClause()
            + (asm.iot && asm.overflowTablespace != null ? " OVERFLOW TABLESPACE " + quote(asm.overflowTablespace) : "");
    }

    private String asmPartitioning()
    {
        AsmAttrs asm = asm();
        if (!asmIsPartitioned())
        {
            return "";
        }
        // E.g. " PARTITION BY RANGE ("D") (PARTITION "P1" VALUES LESS THAN (100) TABLESPACE
        // "TS1")"; the high value is written as read, and a partition without one, as in hash
        // partitioning, gets no VALUES clause.
        StringBuffer text = new StringBuffer(" PARTITION BY " + asm.partitionType + " ("
            + list((String[]) asm.partitionColumns.toArray(new String[0])) + ") (");
        for (int i = 0; i < asm.partitions.size(); i++)
        {
            String[] p = partition(i);
            text.append((i == 0 ? "" : ", ") + "PARTITION " + quote(p[0])
                        + (p[3] == null ? "" : " VALUES LESS THAN (" + p[3] + ")")
                        + (p[1] == null ? "" : " TABLESPACE " + quote(p[1])) + asmPartitionStorageClause(i, 13));
        }
        return text.append(")").toString();
    }

    private String constraintClause(VbosTabConstraint k)
    {
        // Unlike the inline constraints of getDefinitionText, a primary or unique key here may get
        // USING INDEX TABLESPACE, when constraint storage is in use, a tablespace is set and the
        // tablespace is not ignored.
        return "CONSTRAINT " + quote(k.name) + " " + constraintBody(k)
            + (m_useConstraintStorage && k.type.matches("PRIMARY|UNIQUE") && m_current.m_tablespace != null
               && !getIgnoreTablespace() ? " USING INDEX TABLESPACE " + quote(m_current.m_tablespace) : "")
            + (k.deferrable ? " DEFERRABLE" : "") + (k.deferred ? " INITIALLY DEFERRED" : "")
            + (k.disable ? " DISABLE" : "") + (k.noValidate ? " NOVALIDATE" : "");
    }

    /**
     * The key of each statement made: what it acts on, after "+" where it adds that, "-" where it
     * drops it, "=" where it sets it; a statement of the table's reverse change that undoes another
     * has its key, with "+" and "-" swapped.
     */
    private Hashtable m_sqlKeys = new Hashtable();

    private void add(Vector sql, String kind, String key, String text)
    {
        // Statements keep the order they are added in, the order statements builds them.
        sql.addElement(new String[] {kind, text});
        // Keys are stored by statement text, so two identical texts share the last key given; the
        // table is never cleared between calls.
        m_sqlKeys.put(text, key);
    }

    private static String pair(String was, String is)
    {
        // The two names are put in sorted order, so pair("B", "A") and pair("A", "B") both give
        // "A.B", and a rename and its reverse share one key.
        return was.compareTo(is) < 0 ? was + "." + is : is + "." + was;
    }

    /**
     * Whether the statement undo, of those this table made, undoes its statement done.
     */
    public boolean undoes(String undo, String done)
    {
        // E.g. done "ADD CONSTRAINT" keyed "+KPK" is undone by a statement keyed "-KPK"; an "="
        // key must match exactly, as two MODIFY statements of the same pair of names do.
        String key = (String) m_sqlKeys.get(done);
        if (key == null || !m_sqlKeys.containsKey(undo))
        {
            return false;
        }
        String sign = key.startsWith("+") ? "-" : key.startsWith("-") ? "+" : "=";
        return m_sqlKeys.get(undo).equals(sign + key.substring(1));
    }

    private static Object byOrdinal(Vector list, short ordinal, boolean columns)
    {
        // A negative ordinal skips the search and finds nothing.
        for (int i = 0; ordinal >= 0 && i < list.size(); i++)
        {
            short o = columns ? ((VbosTabColumn) list.elementAt(i)).ordinal : ((VbosTabConstraint) list.elementAt(i)).ordinal;
            if (o == ordinal)
            {
                return list.elementAt(i);
            }
        }
        return null;
    }

    /**
     * The column (or constraint) of the list that stands for one of the other version: the one
     * of its ordinal, or for a new one the new one of its name (as in a wrapup, where both
     * versions have it).
     */
    private static Object counterpart(Vector list, Object item, boolean columns)
    {
        VbosTabColumn c = columns ? (VbosTabColumn) item : null;
        VbosTabConstraint k = columns ? null : (VbosTabConstraint) item;
        // A column or constraint that is not new is matched by the ordinal it had in the original,
        // so a renamed or moved one is still found.
        if (!(columns ? c.isNew : k.isNew))
        {
            return byOrdinal(list, columns ? c.ordinal : k.ordinal, columns);
        }
        // A new one is matched only with a new one of the same name.
        for (int i = 0; i < list.size(); i++)
        {
            Object o = list.elementAt(i);
            if (columns ? ((VbosTabColumn) o).isNew && ((VbosTabColumn) o).name.equals(c.name)
                        : ((VbosTabConstraint) o).isNew && ((VbosTabConstraint) o).name.equals(k.name))
            {
                return o;
            }
        }
        return null;
    }

    private String columnText(VbosTabColumn c)
    {
        // NOT NULL is left out; callers add it, because ADD and MODIFY write nullability
        // differently.
        return quote(c.name) + " " + VbosTabColumnList.datatypeDesc(c, getSession())
            + (c.defaultValue == null ? "" : " DEFAULT " + c.defaultValue);
    }

    /**
     * The table's statements, each with its kind (T table, A added constraint, D dropped
     * constraint): its definition (CREATE TABLE, then ADD CONSTRAINT each), or the change from
     * the original table; columns and constraints are followed by their ordinal.
     */
    private Vector statements(boolean definition) throws VboInsufficientInitException
    {
        Vector sql = new Vector();
        VbosTableAttributes cur = m_current;
        VbosTableAttributes org = m_original;
        String table = getQualifiedName();
        // Asking for the definition, or having an original with no name, as for a new table, gives
        // the full CREATE TABLE.
        if (definition || org.m_objectName == null)
        {
            VbosTabConstraintList constraints = cur.m_constraints;
            // The constraints are set aside so getDefinitionText writes no inline constraints;
            // each is added by its own ALTER TABLE below and restored to the attributes first.
            cur.m_constraints = new VbosTabConstraintList();
            String create = getDefinitionText();
            cur.m_constraints = constraints;
            // The scan starts at the column list's "(" and counts depth until it returns to 0,
            // ending on the list's closing parenthesis; in "("A" NUMBER(7,2))" depth goes 1, 2, 1,
            // 0.
            int close = create.indexOf(" (") + 1;
            for (int depth = 0; close < create.length(); close++)
            {
                depth += create.charAt(close) == '(' ? 1 : create.charAt(close) == ')' ? -1 : 0;
                if (depth == 0)
                {
                    break;
                }
            }
            // Organisation clauses go straight after the column list, before TABLESPACE, PCTFREE,
            // CACHE and the LOB clauses, and partitioning goes after everything.
            add(sql, "T", "=TABLE", create.substring(0, close + 1) + asmOrganisation() + create.substring(close + 1)
                + asmPartitioning());
            // Constraints are kind A, so NO_CONSTRAINTS gives the bare table.
            for (int i = 0; i < constraints.size(); i++)
            {
                add(sql, "A", "+K" + ((VbosTabConstraint) constraints.elementAt(i)).name,
                    "ALTER TABLE " + table + " ADD " + constraintClause((VbosTabConstraint) constraints.elementAt(i)));
            }
            return sql;
        }
        if (!cur.m_objectName.equals(org.m_objectName))
        {
            // The rename names the table by the original's schema and name, the only names it has
            // before the rename runs.
            add(sql, "T", "=NAME",
                "ALTER TABLE " + quote(org.m_schemaName) + "." + quote(org.m_objectName) + " RENAME TO "
                + quote(cur.m_objectName));
        }
        // An original constraint is dropped when it has no counterpart or its body or
        // deferrability changed, neither of which this SQL changes in place; the changed ones are
        // added again later. String.valueOf lets a null body compare.
        for (int i = 0; i < org.m_constraints.size(); i++)
        {
            VbosTabConstraint was = (VbosTabConstraint) org.m_constraints.elementAt(i);
            VbosTabConstraint is = (VbosTabConstraint) counterpart(cur.m_constraints, was, false);
            if (is == null || !String.valueOf(constraintBody(is)).equals(constraintBody(was))
                || is.deferrable != was.deferrable)
            {
                add(sql, "D", "-K" + was.name, "ALTER TABLE " + table + " DROP CONSTRAINT " + quote(was.name));
            }
        }
        for (int i = 0; i < org.m_columns.size(); i++)
        {
            VbosTabColumn was = (VbosTabColumn) org.m_columns.elementAt(i);
            // Columns in m_dropHandled are left for the caller to drop.
            if (counterpart(cur.m_columns, was, true) == null && !m_dropHandled.contains(was.name))
            {
                add(sql, "T", "-C" + was.name, "ALTER TABLE " + table + " DROP COLUMN " + quote(was.name));
            }
        }
        for (int i = 0; i < cur.m_columns.size(); i++)
        {
            VbosTabColumn is = (VbosTabColumn) cur.m_columns.elementAt(i);
            VbosTabColumn was = (VbosTabColumn) counterpart(org.m_columns, is, true);
            if (was == null)
            {
                // A new column is added with its NOT NULL inline.
                add(sql, "T", "+C" + is.name,
                    "ALTER TABLE " + table + " ADD (" + columnText(is) + (is.notNull ? " NOT NULL" : "") + ")");
                continue;
            }
            if (!was.name.equals(is.name))
            {
                add(sql, "T", "=R" + pair(was.name, is.name), "ALTER TABLE " + table + " RENAME COLUMN "
                    + quote(was.name) + " TO " + quote(is.name));
            }
            if (!columnText(is).substring(is.name.length()).equals(columnText(was).substring(was.name.length()))
                || is.notNull != was.notNull)
            {
                // While reverting, the column is named by its original-side name; NULL or NOT NULL
                // is written only when nullability changes.
                add(sql, "T", "=M" + pair(was.name, is.name), "ALTER TABLE " + table + " MODIFY ("
                    + quote(m_reverting ? was.name : is.name) + columnText(is).substring(quote(is.name).length())
                    + (is.notNull == was.notNull ? "" : is.notNull ? " NOT NULL" : " NULL") + ")");
            }
        }
        // Both sides are compared in their "<DEFAULT>" form, so null and "<DEFAULT>" count as
        // equal; ONLINE is added only for an index-organized table with online moves enabled.
        if (!getTablespace().equals(org.m_tablespace == null ? "<DEFAULT>" : org.m_tablespace) && !getIgnoreTablespace())
        {
            add(sql, "T", "=MOVE", "ALTER TABLE " + table + " MOVE" + (m_onlineEnabled && isIOT() ? " ONLINE" : "")
                + " TABLESPACE " + quote(getTablespace()) + asmStorageClause());
        }
        AsmAttrs asm = asm();
        // Partitions are compared by position up to the shorter list, and one with no current
        // tablespace is not moved; without the original's organisation nothing is compared.
        for (int i = 0; org.m_asm != null && i < asm.partitions.size() && i < org.m_asm.partitions.size(); i++)
        {
            String[] was = (String[]) org.m_asm.partitions.elementAt(i);
            if (partition(i)[1] != null && !partition(i)[1].equals(was[1]))
            {
                add(sql, "T", "=P" + partition(i)[0],
                    "ALTER TABLE " + table + " MOVE PARTITION " + quote(partition(i)[0]) + " TABLESPACE "
                    + quote(partition(i)[1]) + asmPartitionStorageClause(i, 13));
            }
        }
        // LOB segments are compared by position in the same way.
        for (int i = 0; org.m_asm != null && i < asm.lobs.size() && i < org.m_asm.lobs.size(); i++)
        {
            if (lob(i)[1] != null && !lob(i)[1].equals(((String[]) org.m_asm.lobs.elementAt(i))[1]))
            {
                add(sql, "T", "=L" + lob(i)[0],
                    "ALTER TABLE " + table + " MOVE LOB (" + quote(lob(i)[0]) + ") STORE AS (TABLESPACE "
                    + quote(lob(i)[1]) + ")");
            }
        }
        if (asm.iot && asm.overflowTablespace != null && org.m_asm != null
            && !asm.overflowTablespace.equals(org.m_asm.overflowTablespace))
        {
            add(sql, "T", "=OVERFLOW",
                "ALTER TABLE " + table + " MOVE OVERFLOW TABLESPACE " + quote(asm.overflowTablespace));
        }
        // Resetting PCTFREE to -1, not set, writes no statement.
        if (cur.m_pctFree != org.m_pctFree && cur.m_pctFree >= 0)
        {
            add(sql, "T", "=PCTFREE", "ALTER TABLE " + table + " PCTFREE " + cur.m_pctFree);
        }
        if (cur.m_cache != org.m_cache)
        {
            add(sql, "T", "=CACHE", "ALTER TABLE " + table + (cur.m_cache ? " CACHE" : " NOCACHE"));
        }
        for (int i = 0; i < cur.m_constraints.size(); i++)
        {
            VbosTabConstraint is = (VbosTabConstraint) cur.m_constraints.elementAt(i);
            VbosTabConstraint was = (VbosTabConstraint) counterpart(org.m_constraints, is, false);
            // A new constraint, or one dropped above for a changed body or deferrability, is added
            // with constraintClause.
            if (was == null || !String.valueOf(constraintBody(is)).equals(constraintBody(was))
                || is.deferrable != was.deferrable)
            {
                add(sql, "A", "+K" + is.name, "ALTER TABLE " + table + " ADD " + constraintClause(is));
                continue;
            }
            String modify = "ALTER TABLE " + table + " MODIFY CONSTRAINT " + quote(is.name);
            if (!was.name.equals(is.name))
            {
                // The rename comes before the MODIFY CONSTRAINT statements, which already name the
                // constraint by its new name.
                add(sql, "T", "=RK" + pair(was.name, is.name), "ALTER TABLE " + table + " RENAME CONSTRAINT "
                    + quote(was.name) + " TO " + quote(is.name));
            }
            if (is.disable != was.disable || is.noValidate != was.noValidate)
            {
                // ENABLE alone validates; NOVALIDATE is appended only when wanted.
                add(sql, "T", "=E" + pair(was.name, is.name),
                    modify + (is.disable ? " DISABLE" : " ENABLE") + (is.noValidate ? " NOVALIDATE" : ""));
            }
            if (is.deferred != was.deferred)
            {
                add(sql, "T", "=I" + pair(was.name, is.name),
                    modify + (is.deferred ? " INITIALLY DEFERRED" : " INITIALLY IMMEDIATE"));
            }
        }
        return sql;
    }

    /**
     * The statements of the change type, of the table's definition (DEFINITION) or of its
     * change from the original (SHOW_SQL; the definition for a table with no original).
     */
    public Vector doSQLTextArray(short option, short changeType)
        throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        if (m_current.m_asm == null)
        {
            // The organisation is read here directly, so a database failure reaches the caller
            // instead of being swallowed by asm().
            loadAsm();
        }
        Vector all = statements(option == DEFINITION);
        Vector wanted = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            String kind = ((String[]) all.elementAt(i))[0];
            // Kind T covers the table and column statements and the constraint renames and
            // modifications, so NO_CONSTRAINTS still renames and modifies constraints.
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
    public String doSQLText(short option, short changeType)
        throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        Vector sql = doSQLTextArray(option, changeType);
        if (sql.size() < 2)
        {
            // No statement gives "", one gives that statement unwrapped.
            return sql.isEmpty() ? "" : (String) sql.elementAt(0);
        }
        StringBuffer block = new StringBuffer("BEGIN");
        for (int i = 0; i < sql.size(); i++)
        {
            // Each statement becomes a single-quoted literal with its quotes doubled: two
            // statements A and B give "BEGIN EXECUTE IMMEDIATE 'A'; EXECUTE IMMEDIATE 'B'; END;",
            // and DEFAULT 'X' becomes DEFAULT ''X''.
            block.append(" EXECUTE IMMEDIATE '" + ((String) sql.elementAt(i)).replace("'", "''") + "';");
        }
        return block.append(" END;").toString();
    }

    /**
     * For the plan builder, the SQL that makes the original table the current one (its
     * definition when it has no original); otherwise the definition.
     */
    public String getSQLText() throws VboInsufficientInitException
    {
        if (!isForPlanBuilder())
        {
            // Outside the plan builder the superclass's text is used.
            return super.getSQLText();
        }
        try
        {
            return doSQLText(SHOW_SQL, ENTIRE_STATEMENT);
        }
        catch (VdbSQLException e)
        {
            // Database failures are reported as insufficient initialisation, carrying the
            // database's reason.
            throw new VboInsufficientInitException(e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInsufficientInitException(e.reason);
        }
    }

    /**
     * Constraints' index storage is written into their SQL (true) or left out.
     */
    public void setUseConstraintStorage(boolean use)
    {
        m_useConstraintStorage = use;
    }

    /**
     * The change SQL made is the revert of the change (true): it names a renamed column by its new
     * name, which the column has until the rename is reverted.
     */
    public void setReverting(boolean reverting)
    {
        m_reverting = reverting;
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
        return m_original.m_columns;
    }

    public String getOriginalTablespace()
    {
        return m_original.m_tablespace == null ? "<DEFAULT>" : m_original.m_tablespace;
    }

    /**
     * The original columns the current table no longer has, whose drop the change SQL makes.
     */
    public VbosTabColumn[] getDropColumns()
    {
        Vector dropped = new Vector();
        for (int i = 0; i < m_original.m_columns.size(); i++)
        {
            VbosTabColumn was = (VbosTabColumn) m_original.m_columns.elementAt(i);
            // The same test as the drop loop in statements, so this array and the DROP COLUMN
            // statements agree.
            if (counterpart(m_current.m_columns, was, true) == null && !m_dropHandled.contains(was.name))
            {
                dropped.addElement(was);
            }
        }
        return (VbosTabColumn[]) dropped.toArray(new VbosTabColumn[0]);
    }

    /**
     * The columns dropped so far count as dropped already: the change SQL no longer drops them.
     */
    public void initDropColumn()
    {
        // The columns dropped so far are marked as handled, so the change SQL leaves them out
        // until setColsToRemoveFromColLists clears the marks.
        VbosTabColumn[] dropped = getDropColumns();
        for (int i = 0; i < dropped.length; i++)
        {
            m_dropHandled.addElement(dropped[i].name);
        }
    }

    /**
     * Every column the current table lacks is dropped by the change SQL again.
     */
    public void setColsToRemoveFromColLists()
    {
        m_dropHandled.removeAllElements();
    }

    public String[] getPrimKeyConsCols() throws VboInsufficientInitException
    {
        for (int i = 0; i < m_current.m_constraints.size(); i++)
        {
            VbosTabConstraint k = (VbosTabConstraint) m_current.m_constraints.elementAt(i);
            // The first primary key in list order wins; a table without one gives an empty array.
            if ("PRIMARY".equals(k.type))
            {
                return k.columns.tableColumns;
            }
        }
        return new String[0];
    }

    /**
     * A constraint's body as the plan builder reads it: the columns of a key, the reference of a
     * foreign key, the clause of a check.
     */
    public VbzuDiffEntry getBodyDiffEntry(VbosTabConstraint k)
    {
        // A foreign key gives a foreign key value and a check its clause as text; any other type,
        // including none, gives a unique value flagged primary only for PRIMARY.
        VbzuDiffValue body = "FOREIGN".equals(k.type) ? getForeignKeyDiffValue(k)
            : "CHECK".equals(k.type) ? getBodyDiffValue(k)
            : new VbzuUniqueDiffValue(k.columns.tableColumns, "PRIMARY".equals(k.type));
        return new VbzuDiffEntry(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(k.name),
                                 body);
    }

    public VbzuForeignKeyDiffValue getForeignKeyDiffValue(VbosTabConstraint k)
    {
        VbzuForeignKeyDiffValue body =
            new VbzuForeignKeyDiffValue(k.columns.tableColumns, k.refdSchema, k.refdTable, k.columns.refdColumns);
        // The delete rule is null for NO ACTION, as initFromDataSource and applyConstraintDiff
        // keep it.
        body.setDeleteRule(k.deleteRule);
        return body;
    }

    /**
     * Whether the destination has partitioning (V$OPTION).
     */
    public boolean isPartitionSupportedByDB()
    {
        try
        {
            // The query binds nothing; any failure, such as no access to V$OPTION, is traced and
            // answers false.
            return !query("SELECT PARAMETER FROM V$OPTION WHERE PARAMETER = 'Partitioning' AND \"VALUE\" = 'TRUE'",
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
        // Unlike asmIsPartitioned, this ignores asmSetUnpartitioned.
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
        return (String[]) asmInit().partitionColumns.toArray(new String[0]);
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
        // The current partition row is changed in place; loadAsm gave the original its own copy,
        // so the move shows in the change SQL.
        partition(index)[1] = tablespace;
    }

    public String asmGetPartitionsOriginalTablespace(int index)
    {
        // asm() is called first so the original's organisation is loaded before it is read.
        asm();
        return ((String[]) m_original.m_asm.partitions.elementAt(index))[1];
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
     * The partition's SQL states its extents (also for its overflow segment), or not.
     */
    public void asmSetPartitionForceExtent(int index, boolean force, boolean overflow)
    {
        // Slot 4 holds "YO" with overflow, "Y" without, or null; asmPartitionStorageClause tests
        // only whether it is null.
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
     * The table's SQL states its extents (those the dictionary gives), or not.
     */
    public void asmSetForceExtentClauses(boolean force)
    {
        asm().forceExtent = force;
    }

    private String extents(boolean force)
    {
        AsmAttrs asm = asm();
        // No clause when extents are not forced, no initial extent was read or storage attributes
        // are ignored; INITIAL 65536 with no NEXT gives " STORAGE (INITIAL 65536)".
        return !force || asm.initialExtent == null || getIgnoreStorageAttrs() ? ""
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
        // The type argument is not used; only the partition's force slot decides.
        return extents(partition(index)[4] != null);
    }

    public int asmNumLOBColumns()
    {
        return asm().lobs.size();
    }

    public String asmGetLOBColumnName(int index)
    {
        return lob(index)[0];
    }

    public String asmGetLOBColumnTablespace(int index)
    {
        return lob(index)[1];
    }

    public void asmSetLOBColumnTablespace(int index, String tablespace)
    {
        lob(index)[1] = tablespace;
    }

    /**
     * Whether the LOB column is stored in row; false for a column that is no LOB.
     */
    public boolean getLobEnableStorageInRow(String column) throws VboInsufficientInitException
    {
        // asmInit fails without a session; lob(i) reads the same list.
        for (int i = 0; i < asmInit().lobs.size(); i++)
        {
            if (lob(i)[0].equals(column))
            {
                // IN_ROW is "YES" or "NO", from ALL_LOBS or set by an ENABLE_IN_ROW diff.
                return "YES".equals(lob(i)[2]);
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

    /**
     * As asm(), for a table that has been read or is being created.
     */
    private AsmAttrs asmInit() throws VboInsufficientInitException
    {
        // Without a session the organisation cannot have been read, so the caller is refused.
        if (getSession() == null)
        {
            throw new VboInsufficientInitException();
        }
        return asm();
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
        // A copy is returned, so a caller's changes do not reach the stored cluster columns.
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
