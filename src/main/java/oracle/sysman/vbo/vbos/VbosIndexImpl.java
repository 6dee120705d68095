/*
 * Reads an index's row from ALL_INDEXES through the base lookup, then its column names from
 * ALL_IND_COLUMNS in position order, and builds a CREATE INDEX statement from them. For the plan
 * builder, once the base finds a changed attribute or name, getSQLText returns a rename first,
 * then a rebuild into a new tablespace, and otherwise the full definition.
 */
package oracle.sysman.vbo.vbos;

import java.util.Vector;

import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * An index, read from ALL_INDEXES and ALL_IND_COLUMNS.
 */
public class VbosIndexImpl extends VbosDictObjectImpl
{
    /**
     * Filled by initFromDataSource after the base read. It is kept outside the attribute sets, so
     * the base's change check in getSQLText never compares it.
     */
    private Vector m_columns = new Vector();

    protected String view()
    {
        return "ALL_INDEXES";
    }

    protected String[] keys()
    {
        // OWNER is the first key and so the schema name; INDEX_NAME is the last and so the object
        // name. An init name "S.I" binds "S" and "I".
        return new String[] {"OWNER", "INDEX_NAME"};
    }

    protected String[] columns()
    {
        return new String[] {"TABLE_OWNER", "TABLE_NAME", "UNIQUENESS", "INDEX_TYPE", "TABLESPACE_NAME",
                             "PARTITIONED"};
    }

    protected String typeName()
    {
        return "INDEX";
    }

    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        // Must run first: it sets the schema and name bound below, and throws when no row matches.
        super.initFromDataSource(levelsToInit);
        try
        {
            Vector rows = query("SELECT COLUMN_NAME FROM ALL_IND_COLUMNS WHERE INDEX_OWNER = ? AND INDEX_NAME = ?"
                                + " ORDER BY COLUMN_POSITION", new String[] {getSchemaName(), getObjectName()}, 1);
            for (int i = 0; i < rows.size(); i++)
            {
                m_columns.addElement(((String[]) rows.elementAt(i))[0]);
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

    /**
     * The name of the table the index is on.
     */
    public String getOnObject()
    {
        return get("TABLE_NAME");
    }

    /**
     * Puts the index on another table of the same schema; nothing else changes.
     */
    public void setOnObjectOnly(String table)
    {
        set("TABLE_NAME", table);
    }

    public boolean isUnique()
    {
        // Only the exact text "UNIQUE" counts; null or any other value gives false.
        return "UNIQUE".equals(get("UNIQUENESS"));
    }

    public String[] getColumns()
    {
        return (String[]) m_columns.toArray(new String[0]);
    }

    public String getTablespace()
    {
        return get("TABLESPACE_NAME");
    }

    public void setTablespace(String tablespace)
    {
        set("TABLESPACE_NAME", tablespace);
    }

    public boolean asmIsPartitioned()
    {
        return "YES".equals(get("PARTITIONED"));
    }

    /**
     * true makes the index's SQL leave out its partitioning; false gives it back what the
     * dictionary says.
     */
    public void asmSetUnpartitioned(boolean unpartitioned)
    {
        set("PARTITIONED", unpartitioned ? "NO" : getOriginal("PARTITIONED"));
    }

    public String getDefinitionText()
    {
        StringBuffer cols = new StringBuffer();
        for (int i = 0; i < m_columns.size(); i++)
        {
            cols.append(i == 0 ? "" : ", ").append(quote((String) m_columns.elementAt(i)));
        }
        // UNIQUE is checked before BITMAP, so a row with UNIQUENESS "UNIQUE" and INDEX_TYPE
        // "BITMAP" gives "UNIQUE ". Any other index type gives a plain INDEX.
        String kind = isUnique() ? "UNIQUE " : "BITMAP".equals(get("INDEX_TYPE")) ? "BITMAP " : "";
        // The statement for index S.I on S.T (A, B), partitioned in tablespace TS, is CREATE INDEX
        // "S"."I" ON "S"."T" ("A", "B") LOCAL TABLESPACE "TS". The tablespace is left out when it
        // is null or getIgnoreTablespace is set.
        String tablespace = getTablespace();
        return "CREATE " + kind + "INDEX " + quote(getSchemaName()) + "." + quote(getObjectName()) + " ON "
            + quote(get("TABLE_OWNER")) + "." + quote(getOnObject()) + " (" + cols + ")"
            + (asmIsPartitioned() ? " LOCAL" : "")
            + (tablespace == null || getIgnoreTablespace() ? "" : " TABLESPACE " + quote(tablespace));
    }

    /**
     * The index renamed, or rebuilt in its new tablespace; otherwise as for any object.
     */
    public String getSQLText() throws oracle.sysman.vbo.VboInsufficientInitException
    {
        String sql = super.getSQLText();
        // An empty text means nothing changed. A new index, or a caller other than the plan
        // builder, gets the full definition.
        if (sql.length() == 0 || isCreating() || !isForPlanBuilder())
        {
            return sql;
        }
        // Uses the original name, which is the one the database still has. INDEX_NAME is the last
        // key, so getOriginal reads the original object name.
        String name = quote(getSchemaName()) + "." + quote(getOriginal("INDEX_NAME"));
        // A rename is checked first, so when both the name and the tablespace changed, only the
        // rename is returned.
        if (!getObjectName().equals(getOriginal("INDEX_NAME")))
        {
            return "ALTER INDEX " + name + " RENAME TO " + quote(getObjectName());
        }
        // A null current tablespace never leads to a rebuild.
        if (getTablespace() != null && !getTablespace().equals(getOriginal("TABLESPACE_NAME")))
        {
            return "ALTER INDEX " + name + " REBUILD TABLESPACE " + quote(getTablespace());
        }
        // Other changes, such as the table, uniqueness or partitioning, fall back to the full
        // CREATE statement.
        return sql;
    }
}
