package oracle.sysman.vbo;

import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * Base of the business objects that stand for database objects (tables, indexes ...).
 */
public abstract class VboDBObjectImpl extends VboObjectImpl
{
    // ---- Plan builder members (issue 7), to keep when merged with the object base (issue 5).

    /**
     * doSQLText options: the statement that defines the object as it now stands, or the SQL that
     * turns the original object into the current one.
     */
    public static final short DEFINITION = 1;
    public static final short SHOW_SQL   = 2;

    private boolean m_ignoreStorage;
    private boolean m_ignoreTablespace;

    /**
     * The init flags a plan builder reads an object with: levelsToInit as given (-1: all).
     */
    public int reducedCMInitFlags(int levelsToInit)
    {
        return levelsToInit;
    }

    /**
     * Storage clauses are left out of the SQL the object makes and of its comparisons.
     */
    public void setIgnoreStorageAttrs(boolean ignore)
    {
        m_ignoreStorage = ignore;
    }

    public void setIgnoreTablespaceInCompareAndCreateSQL(boolean ignore)
    {
        m_ignoreTablespace = ignore;
    }

    protected boolean getIgnoreStorageAttrs()
    {
        return m_ignoreStorage;
    }

    protected boolean getIgnoreTablespace()
    {
        return m_ignoreTablespace;
    }

    // ---- Object base members that the plan builder calls (temporary: issue 5 gives them).

    /**
     * The statement that creates the object as it now stands.
     */
    public abstract String getDefinitionText() throws VboInsufficientInitException;

    /**
     * The SQL that makes the original object into the current one (its definition for a new one).
     */
    public abstract String getSQLText() throws VboInsufficientInitException;

    /**
     * Negative, 0 or positive as the database's version is lower than, the same as or higher than
     * version ("8.1", "9.0" ...), compared number by number.
     */
    public int compareDBVersionTo(String version) throws VdbSQLException, VdbLostConnectionException
    {
        VdbStatement stmt = getSession().createStatement(
            "SELECT VERSION FROM PRODUCT_COMPONENT_VERSION WHERE PRODUCT LIKE 'Oracle%'", new VdbParamList());
        String dbVersion = "0";
        try
        {
            VdbResultSet rs = getSession().executeQuery(stmt);
            if (rs.next())
            {
                dbVersion = rs.getString(1);
            }
        }
        finally
        {
            stmt.close();
        }
        String[] mine = dbVersion.split("\\.");
        String[] other = version.split("\\.");
        for (int i = 0; i < Math.max(mine.length, other.length); i++)
        {
            int diff = (i < mine.length ? Integer.parseInt(mine[i].trim()) : 0)
                - (i < other.length ? Integer.parseInt(other[i].trim()) : 0);
            if (diff != 0)
            {
                return diff;
            }
        }
        return 0;
    }
}
