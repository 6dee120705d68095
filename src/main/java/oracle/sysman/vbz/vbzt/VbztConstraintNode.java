package oracle.sysman.vbz.vbzt;

import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * The node of a table's unique and primary keys in the dependency tree: foreign keys that
 * reference them are ordered after it.
 */
class VbztConstraintNode extends VbztDepTreeNode
{
    VbztConstraintNode(VbztTableWorkItem table)
    {
        // Shares the table's translator.
        m_wist = table.m_wist;
        // Takes the table's entry key, so this node and its table carry the same key.
        setObjectName(table.getEntryKey());
    }

    public int getVxxObjectType()
    {
        return 35;
    }

    public void dump(String indent)
    {
        VxxtTRACE.out(indent + getClass().getName() + " " + getEntryKey() + " " + getStateString(getState()));
    }
}
