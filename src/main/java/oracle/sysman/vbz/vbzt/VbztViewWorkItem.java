/*
 * Supplies the view-specific pieces that VbztSchemaWorkItem asks for: object type code 17, a new
 * VbosViewImpl, the view counters in m_wist, the rule table, and a DROP VIEW statement built from
 * the quoted schema and name.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.vbos.VbosViewImpl;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;

/**
 * Work item for a view; a changed view is created again.
 */
public class VbztViewWorkItem extends VbztSchemaWorkItem
{
    /**
     * Static and shared by all view work items for both alter and validity lookups.
     */
    private static VbzuRuleHash m_rules = new VbzuRuleHash();

    public int getVxxObjectType()
    {
        return 17;
    }

    protected VboDBObjectImpl getNewDBObjectImpl()
    {
        return new VbosViewImpl();
    }

    VbztWorkItemStats getWorkItemStats()
    {
        return m_wist.viewStats;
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
        // forLeft is ignored.
        return "DROP VIEW " + getQuotedName(getSchemaName()) + "." + getQuotedName(getObjectName());
    }
}
