package oracle.sysman.vbo.vbos;

import java.util.Hashtable;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * A schema object read from one row of a dictionary view: its attributes are the row's columns,
 * kept by column name; the first key columns hold its schema and the last its name. The SQL it
 * makes is built from them.
 */
abstract class VbosDictObjectImpl extends VbosSchemaObjectImpl
{
    /**
     * values holds every column except the first and last key, which live in the schema and name
     * fields.
     */
    static class Attrs extends VbosSchemaObjectAttributes
    {
        Hashtable values = new Hashtable();

        public Object clone() throws CloneNotSupportedException
        {
            Attrs copy = (Attrs) super.clone();
            // The map is copied so that a set on the copy does not also change the values of the
            // object it was cloned from.
            copy.values = (Hashtable) values.clone();
            return copy;
        }
    }

    private Attrs m_current = new Attrs();
    /**
     * Current and original start as one object, so until setOriginal or a clone splits them, every
     * set also changes the original.
     */
    private Attrs m_original = m_current;

    /** The dictionary view the object is read from. */
    protected abstract String view();

    /** The view's columns that name the object, in the order of the parts of its name. */
    protected abstract String[] keys();

    /** The other columns read. */
    protected abstract String[] columns();

    /** The object's type in a DROP statement. */
    protected abstract String typeName();

    /**
     * The first key reads the schema field and the last key the name field; middle keys and all
     * other columns come from the map. For example, with keys TABLE_OWNER, TABLE_NAME,
     * PARTITION_NAME, TABLE_NAME is kept in the map.
     */
    private String get(Attrs attrs, String column)
    {
        String[] keys = keys();
        return column.equals(keys[0]) ? attrs.m_schemaName : column.equals(keys[keys.length - 1])
            ? attrs.m_objectName : (String) attrs.values.get(column);
    }

    String get(String column)
    {
        return get(m_current, column);
    }

    String getOriginal(String column)
    {
        return get(m_original, column);
    }

    void set(String column, String value)
    {
        String[] keys = keys();
        if (column.equals(keys[0]))
        {
            m_current.m_schemaName = value;
        }
        else if (column.equals(keys[keys.length - 1]))
        {
            m_current.m_objectName = value;
        }
        else if (value == null)
        {
            m_current.values.remove(column);
        }
        else
        {
            m_current.values.put(column, value);
        }
    }

    /**
     * Runs sql with the binds and returns its rows, each an array of its columns' values.
     */
    java.util.Vector query(String sql, String[] binds, int width) throws VdbSQLException, VdbLostConnectionException
    {
        VdbParamList params = new VdbParamList();
        for (int i = 0; i < binds.length; i++)
        {
            params.addItem(binds[i]);
        }
        java.util.Vector rows = new java.util.Vector();
        VdbStatement stmt = createStatement(sql, params);
        try
        {
            VdbResultSet rs = executeQuery(stmt);
            while (rs.next())
            {
                // width must not exceed the number of selected columns; result-set columns are
                // numbered from 1 here.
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
            // Closed even when the query or a read throws.
            stmt.close();
        }
        return rows;
    }

    /**
     * Reads the row whose key columns hold the parts of the name ("SCHEMA.NAME" ...).
     */
    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        String[] keys = keys();
        String[] cols = columns();
        // The split limit keeps further dots in the last part: with three keys, "S.T.P.X" gives S,
        // T and "P.X".
        String[] parts = getInitName().split("\\.", keys.length);
        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < cols.length; i++)
        {
            sql.append(i == 0 ? "" : ", ").append(cols[i]);
        }
        sql.append(" FROM ").append(view()).append(" WHERE ");
        for (int i = 0; i < keys.length; i++)
        {
            sql.append(i == 0 ? "" : " AND ").append(keys[i]).append(" = ?");
        }
        try
        {
            // A name with fewer parts than keys is never queried, so it fails the same way as a
            // missing row.
            java.util.Vector rows = parts.length == keys.length
                ? query(sql.toString(), parts, cols.length) : new java.util.Vector();
            // Only the first row is used. Without a row, init fails with error 0.
            if (rows.isEmpty())
            {
                throw new VboInitFailureException(0, view() + " " + getInitName(), new String[] {getInitName()});
            }
            // The name comes from the parts given, not from the row; the select lists only the
            // other columns.
            for (int i = 0; i < keys.length; i++)
            {
                set(keys[i], parts[i]);
            }
            // row[i] belongs to cols[i], in the order columns() gives.
            String[] row = (String[]) rows.elementAt(0);
            for (int i = 0; i < cols.length; i++)
            {
                set(cols[i], row[i]);
            }
        }
        catch (VdbSQLException e)
        {
            // Database errors become init failures that keep their error number and reason.
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {getInitName()});
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {getInitName()});
        }
    }

    /**
     * Takes a new name or schema, or a tablespace (TABLESPACE, when the object has one);
     * VboDiffNotAppliedException (0) when the object already has the value.
     */
    public boolean applyDiff(VbzuDiffEntry diff) throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        // A TABLESPACE diff is taken here only when TABLESPACE_NAME is among the columns read;
        // every other diff goes to the base, which handles the name and schema. changed throws
        // when the tablespace is already the new value.
        if (diff.getAttributeType() != VbzuDiffAttribute.TABLESPACE
            || !java.util.Arrays.asList(columns()).contains("TABLESPACE_NAME"))
        {
            return super.applyDiff(diff);
        }
        set("TABLESPACE_NAME", (String) changed(get("TABLESPACE_NAME"), text(diff.getNewValue())));
        return true;
    }

    /**
     * For the plan builder, nothing when the object is as it was and otherwise its definition,
     * which replaces it; for others, the definition.
     */
    public String getSQLText() throws VboInsufficientInitException
    {
        // String.valueOf turns a null current name into "null", so a null name never counts as
        // unchanged.
        if (isForPlanBuilder() && !isCreating() && m_current.values.equals(m_original.values)
            && String.valueOf(m_current.m_objectName).equals(m_original.m_objectName))
        {
            // Empty text makes doSQL run nothing.
            return "";
        }
        return getDefinitionText();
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
        // The cast requires Attrs; any other attributes object throws ClassCastException.
        m_current = (Attrs) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (Attrs) attrObj;
    }

    protected void doSQL(short phase) throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        String sql = getSQLText();
        // Empty text means no change, so no statement is sent.
        if (sql.length() > 0)
        {
            executeUpdate(sql, new VdbParamList());
        }
    }

    public void removeFromDataSource() throws oracle.sysman.vbo.VboDataSourceUpdateException
    {
        try
        {
            // Quoted names are taken as written, case included.
            executeUpdate("DROP " + typeName() + " " + quote(getSchemaName()) + "." + quote(getObjectName()),
                          new VdbParamList());
        }
        catch (VdbSQLException e)
        {
            throw new oracle.sysman.vbo.VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new oracle.sysman.vbo.VboDataSourceUpdateException(e.oracleError, e.reason);
        }
    }
}
