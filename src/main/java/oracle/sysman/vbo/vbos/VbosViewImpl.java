/*
 * Describes a view by its row in ALL_VIEWS, found by owner and view name, and rebuilds its CREATE
 * statement from the stored TEXT column, with the schema and name quoted.
 */
package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboInsufficientInitException;

/**
 * A view, read from ALL_VIEWS.
 */
public class VbosViewImpl extends VbosDictObjectImpl
{
    /**
     * Starts true, so the statement says OR REPLACE until setReplace(false) succeeds.
     */
    private boolean m_replace = true;

    protected String view()
    {
        return "ALL_VIEWS";
    }

    protected String[] keys()
    {
        return new String[] {"OWNER", "VIEW_NAME"};
    }

    protected String[] columns()
    {
        return new String[] {"TEXT"};
    }

    protected String typeName()
    {
        return "VIEW";
    }

    /**
     * Whether the definition replaces a view of the same name (CREATE OR REPLACE).
     */
    public void setReplace(boolean replace) throws VboInsufficientInitException
    {
        // Without a session the flag stays as it was.
        if (getSession() == null)
        {
            throw new VboInsufficientInitException();
        }
        m_replace = replace;
    }

    public String getDefinitionText()
    {
        return "CREATE " + (m_replace ? "OR REPLACE " : "") + "VIEW " + quote(getSchemaName()) + "."
            + quote(getObjectName()) + " AS " + get("TEXT");
    }
}
