package oracle.sysman.vbz.vbzt;

/**
 * The node of a table's foreign keys in the dependency tree, ordered after the keys and tables
 * they reference.
 */
class VbztForeignConstraintNode extends VbztConstraintNode
{
    /**
     * Takes the table whose foreign keys this node stands for.
     */
    VbztForeignConstraintNode(VbztTableWorkItem table)
    {
        super(table);
    }
}
