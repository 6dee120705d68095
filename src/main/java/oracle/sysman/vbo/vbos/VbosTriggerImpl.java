package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;

/**
 * A trigger on a table, read from ALL_TRIGGERS.
 */
public class VbosTriggerImpl extends VbosDictObjectImpl
{
    /**
     * Definitions use CREATE OR REPLACE unless setReplace(false) is called.
     */
    private boolean m_replace = true;

    protected String view()
    {
        return "ALL_TRIGGERS";
    }

    protected String[] keys()
    {
        return new String[] {"OWNER", "TRIGGER_NAME"};
    }

    protected String[] columns()
    {
        return new String[] {"TABLE_OWNER", "TABLE_NAME", "TRIGGER_TYPE", "TRIGGERING_EVENT", "WHEN_CLAUSE",
                             "TRIGGER_BODY"};
    }

    protected String typeName()
    {
        return "TRIGGER";
    }

    /**
     * Whether the definition replaces a trigger of the same name (CREATE OR REPLACE).
     */
    public void setReplace(boolean replace) throws VboInsufficientInitException
    {
        // Replace can only be changed once a session is set; before that,
        // VboInsufficientInitException is thrown and the flag keeps its value.
        if (getSession() == null)
        {
            throw new VboInsufficientInitException();
        }
        m_replace = replace;
    }

    public String getOnTable()
    {
        return get("TABLE_NAME");
    }

    /**
     * Puts the trigger on another table of the same schema; VboInitFailureException for none.
     */
    public void setOnTable(String table) throws VboInitFailureException
    {
        if (table == null || table.length() == 0)
        {
            // A null or empty name is rejected before set, so TABLE_NAME is never cleared through
            // this method. TABLE_OWNER is left as it was.
            throw new VboInitFailureException(0, "no table", new String[] {getObjectName()});
        }
        set("TABLE_NAME", table);
    }

    /**
     * TRIGGER_TYPE is the timing and level ("BEFORE EACH ROW", "AFTER STATEMENT" ...).
     */
    public String getDefinitionText()
    {
        String type = get("TRIGGER_TYPE");
        String when = get("WHEN_CLAUSE");
        // The timing is TRIGGER_TYPE up to its first space, e.g. "BEFORE EACH ROW" gives "BEFORE".
        // A type with no space throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException. FOR EACH ROW is added only for row-level types; a null WHEN_CLAUSE
        // adds no WHEN.
        return "CREATE " + (m_replace ? "OR REPLACE " : "") + "TRIGGER " + quote(getSchemaName()) + "."
            + quote(getObjectName()) + " " + type.substring(0, type.indexOf(' ')) + " " + get("TRIGGERING_EVENT")
            + " ON " + quote(get("TABLE_OWNER")) + "." + quote(getOnTable())
            + (type.endsWith("EACH ROW") ? " FOR EACH ROW" : "")
            + (when == null ? "" : " WHEN (" + when + ")") + " " + get("TRIGGER_BODY");
    }
}
