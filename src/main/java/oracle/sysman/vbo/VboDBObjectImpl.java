package oracle.sysman.vbo;

import java.util.Locale;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * Base of the business objects that stand for database objects (tables, indexes ...).
 */
public abstract class VboDBObjectImpl extends VboObjectImpl
{
    /**
     * Read from V$INSTANCE on the first comparison, then reused for this object's lifetime.
     */
    private String m_dbVersion;

    /**
     * The statement that creates the object as its current attributes describe it; null for an
     * object that has none of its own (a LOB's storage is part of its table's).
     */
    public String getDefinitionText() throws VboInsufficientInitException
    {
        return null;
    }

    /**
     * The SQL of the object as it now stands: its definition.
     */
    public String getSQLText() throws VboInsufficientInitException
    {
        return getDefinitionText();
    }

    /**
     * Compares the version of the object's database with one such as "8.1", part by part over the
     * parts given: negative when the database is older, 0 when those parts match, positive when newer.
     */
    public int compareDBVersionTo(String version) throws VdbSQLException, VdbLostConnectionException
    {
        // Only the first call queries the database; later calls use the cached text.
        if (m_dbVersion == null)
        {
            VdbStatement stmt = createStatement("SELECT VERSION FROM V$INSTANCE", null);
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                rs.next();
                m_dbVersion = rs.getString(1);
            }
            finally
            {
                stmt.close();
            }
        }
        String[] have = m_dbVersion.split("\\.");
        String[] want = version.split("\\.");
        for (int i = 0; i < want.length; i++)
        {
            int diff = (i < have.length ? Integer.parseInt(have[i]) : 0) - Integer.parseInt(want[i]);
            if (diff != 0)
            {
                return diff;
            }
        }
        return 0;
    }

    // ---- Plan builder members

    /**
     * doSQLText options: the statements that define the object as it now stands, or those that
     * turn the original object into the current one.
     */
    public static final short DEFINITION = 1;
    public static final short SHOW_SQL   = 2;

    /** The init level left out of reducedCMInitFlags: the object is not read for a plan builder. */
    private static final int NOT_CM = 0x40000000;

    private boolean m_ignoreStorage;
    private boolean m_ignoreTablespace;
    private boolean m_forPlanBuilder;

    /**
     * The init flags a plan builder reads an object with. An object read with them serves the
     * plan builder: its getSQLText gives the SQL that makes the original object the current one.
     */
    public int reducedCMInitFlags(int levelsToInit)
    {
        // For example, 0x40000003 becomes 0x3.
        return levelsToInit & ~NOT_CM;
    }

    public void initExisting(Locale locale, VdbAutoCommitSession session, String name, int levelsToInit)
        throws VboInitFailureException
    {
        // Set before super.initExisting, so initFromDataSource already sees which mode it reads
        // in.
        m_forPlanBuilder = (levelsToInit & NOT_CM) == 0;
        super.initExisting(locale, session, name, levelsToInit);
    }

    protected boolean isForPlanBuilder()
    {
        return m_forPlanBuilder;
    }

    /**
     * An object made in memory serves the plan builder from now on, as one read with
     * reducedCMInitFlags does.
     */
    public void setForPlanBuilder()
    {
        m_forPlanBuilder = true;
    }

    /**
     * Storage clauses are left out of the SQL the object makes.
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
}
