/*
 * Supplies the trigger-specific pieces that VbztSchemaWorkItem asks for: object type code 15, a
 * new VbosTriggerImpl, the trigger counters in m_wist, the rule table, and the DROP and RENAME
 * statements. Each DDL string quotes the schema and the name separately with getQuotedName and
 * joins them with a dot.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.vbos.VbosTriggerImpl;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;

/**
 * Work item for a trigger; a changed trigger is created again.
 */
public class VbztTriggerWorkItem extends VbztSchemaWorkItem
{
    /**
     * Static, so every trigger work item shares one rule table, and it serves both the alter and
     * the validity lookups.
     */
    private static VbzuRuleHash m_rules = new VbzuRuleHash();

    public int getVxxObjectType()
    {
        return 15;
    }

    protected VboDBObjectImpl getNewDBObjectImpl()
    {
        return new VbosTriggerImpl();
    }

    VbztWorkItemStats getWorkItemStats()
    {
        return m_wist.triggerStats;
    }

    protected VbzuRuleHash getAlterHash()
    {
        return m_rules;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_rules;
    }

    String getDropText(boolean forLeft)
    {
        // forLeft is ignored, so both sides get the same statement.
        return "DROP TRIGGER " + getQuotedName(getSchemaName()) + "." + getQuotedName(getObjectName());
    }

    /**
     * Static, so a rename can be built from names alone without a work item.
     */
    static String getRenameText(String schema, String oldName, String newName)
    {
        return "ALTER TRIGGER " + getQuotedName(schema) + "." + getQuotedName(oldName) + " RENAME TO "
            + getQuotedName(newName);
    }
}
