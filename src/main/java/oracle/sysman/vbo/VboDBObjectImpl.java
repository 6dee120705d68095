package oracle.sysman.vbo;

import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * Base of the business objects that stand for database objects (tables, indexes ...).
 */
public abstract class VboDBObjectImpl extends VboObjectImpl
{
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
}
