/*
 * Work item for a tablespace, with an empty rule set and no object read from the destination.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;

/**
 * Work item for a tablespace, which objects depend on for their storage.
 */
public class VbztTablespaceWorkItem extends VbztWorkItem
{
    /**
     * Shared by every tablespace item and used as both the alter and the validity hash; nothing in
     * this class adds rules to it.
     */
    private static VbzuRuleHash m_rules = new VbzuRuleHash();

    public int getVxxObjectType()
    {
        return 14;
    }

    protected VboDBObjectImpl getNewDBObjectImpl()
    {
        // Returning null makes findWorkItem initialise the item without reading the destination
        // session.
        return null;
    }

    VbztWorkItemStats getWorkItemStats()
    {
        return m_wist.tablespaceStats;
    }

    protected VbzuRuleHash getAlterHash()
    {
        return m_rules;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_rules;
    }

    /**
     * forLeft is ignored, so both sides get the same DROP statement.
     */
    String getDropText(boolean forLeft)
    {
        return "DROP TABLESPACE " + getQuotedName(getObjectName());
    }
}
