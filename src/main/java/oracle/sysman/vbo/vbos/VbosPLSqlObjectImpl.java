/*
 * Reads a stored unit's owner, name and OBJECT_TYPE through the base row lookup, then appends its
 * ALL_SOURCE lines in LINE order. Its definition prefixes CREATE, plus OR REPLACE unless that is
 * turned off. The type read from the row serves both as the DROP type and as the TYPE bind of the
 * source query, so the base read must come first.
 */
package oracle.sysman.vbo.vbos;

import java.util.Vector;

import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;

/**
 * A stored procedure, function or package, read from ALL_OBJECTS and its source from ALL_SOURCE.
 */
public class VbosPLSqlObjectImpl extends VbosDictObjectImpl
{
    /**
     * Defaults to true, so definitions replace an existing unit unless setReplace(false) is
     * called.
     */
    private boolean m_replace = true;
    private StringBuffer m_source = new StringBuffer();

    protected String view()
    {
        return "ALL_OBJECTS";
    }

    protected String[] keys()
    {
        return new String[] {"OWNER", "OBJECT_NAME"};
    }

    protected String[] columns()
    {
        return new String[] {"OBJECT_TYPE"};
    }

    protected String typeName()
    {
        // The OBJECT_TYPE value read from the row, such as "PROCEDURE"; it is null until the row
        // has been read.
        return get("OBJECT_TYPE");
    }

    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        // Sets the schema, name and OBJECT_TYPE that the source query binds; it throws when no row
        // is found.
        super.initFromDataSource(levelsToInit);
        try
        {
            Vector rows = query("SELECT TEXT FROM ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE",
                                new String[] {getSchemaName(), getObjectName(), typeName()}, 1);
            for (int i = 0; i < rows.size(); i++)
            {
                // Lines are joined as read, with nothing added between them.
                m_source.append(((String[]) rows.elementAt(i))[0]);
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
     * Whether the definition replaces a unit of the same name (CREATE OR REPLACE).
     */
    public void setReplace(boolean replace) throws VboInsufficientInitException
    {
        // Without a session the flag stays as it was and the call fails.
        if (getSession() == null)
        {
            throw new VboInsufficientInitException();
        }
        m_replace = replace;
    }

    /**
     * ALL_SOURCE holds the unit from its type on ("PROCEDURE P (..) IS ...").
     */
    public String getDefinitionText()
    {
        // Source text "PROCEDURE P IS ..." gives "CREATE OR REPLACE PROCEDURE P IS ...".
        return "CREATE " + (m_replace ? "OR REPLACE " : "") + m_source;
    }
}
