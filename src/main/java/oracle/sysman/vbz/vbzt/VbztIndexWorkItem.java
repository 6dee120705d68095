/*
 * Describes an index to the translator: its object type code, a new VbosIndexImpl, the DROP INDEX
 * and ALTER INDEX ... RENAME TO text, and two static rule tables keyed by diff attribute that
 * getAlterHash and getValidityHash hand out. The alter table lets a tablespace or name diff go in
 * place, while the validity table checks tablespace, name and schema diffs with the shared rules
 * of VbztDiffRule. The tablespace methods keep the translator's failure-prediction accounting in
 * step with where the index lives, and alterMoveMsg turns a kept index into a drop and re-create
 * when its table moves.
 */
package oracle.sysman.vbz.vbzt;

import java.util.Arrays;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Work item for an index.
 */
public class VbztIndexWorkItem extends VbztSchemaWorkItem
{
    private static VbzuRuleHash m_alterHash = new VbzuRuleHash();
    private static VbzuRuleHash m_validityHash = new VbzuRuleHash();

    static
    {
        // The alter entries use True, so a tablespace or name diff always passes the alter check;
        // the schema has a validity rule but no alter entry here.
        m_alterHash.put(VbzuDiffAttribute.TABLESPACE, VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.OBJECT_NAME, VbztDiffRule.True);
        m_validityHash.put(VbzuDiffAttribute.TABLESPACE, VbztDiffRule.TablespaceVC);
        m_validityHash.put(VbzuDiffAttribute.OBJECT_NAME, VbztDiffRule.ObjectNameVC);
        m_validityHash.put(VbzuDiffAttribute.SCHEMA_NAME, VbztDiffRule.SchemaNameVC);
    }

    public int getVxxObjectType()
    {
        return 4;
    }

    protected VboDBObjectImpl getNewDBObjectImpl()
    {
        return new VbosIndexImpl();
    }

    VbztWorkItemStats getWorkItemStats()
    {
        return m_wist.indexStats;
    }

    protected VbzuRuleHash getAlterHash()
    {
        return m_alterHash;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_validityHash;
    }

    String getDropText(boolean forLeft)
    {
        return "DROP INDEX " + getQuotedName(getSchemaName()) + "." + getQuotedName(getObjectName());
    }

    String getRenameText(String oldName, String newName)
    {
        return "ALTER INDEX " + getQuotedName(getSchemaName()) + "." + getQuotedName(oldName) + " RENAME TO "
            + getQuotedName(newName);
    }

    /**
     * True when this index enforces the constraint: a unique index on the constraint's columns.
     */
    boolean wouldUKOrPKDrop(VbosTabConstraint constraint)
    {
        VbosIndexImpl index = (VbosIndexImpl) getVboDBObjectImpl();
        // Without an impl, or for a non-unique index, the index cannot back a key, so the answer
        // is false.
        if (index == null || !index.isUnique())
        {
            return false;
        }
        String[] mine = index.getColumns();
        // Sorting both arrays makes the match ignore column order, so (B, A) matches a constraint
        // on (A, B); the clone keeps the constraint's own array in its order.
        String[] theirs = constraint.columns.tableColumns.clone();
        Arrays.sort(mine);
        Arrays.sort(theirs);
        return Arrays.equals(mine, theirs);
    }

    /**
     * Records the index in the tablespace given (inScratch) or in its own one, for failure
     * prediction.
     */
    void addIndexToTablespace(String scratch, boolean inScratch)
    {
        VbosIndexImpl index = (VbosIndexImpl) getVboDBObjectImpl();
        try
        {
            if (isFP() && index != null)
            {
                // With inScratch, the index is charged to the scratch tablespace given instead of
                // its own; nothing is recorded unless failure prediction is on.
                m_wist.addObjectToTablespace(index, inScratch ? scratch : index.getTablespace(), getTypeName(),
                                             "addIndexToTablespace");
            }
        }
        catch (VboInitFailureException e)
        {
            // An init failure is only traced, and the index is not recorded.
            VxxtTRACE.stackTrace(e);
        }
    }

    void removeIndexFromTablespace(String scratch, boolean inScratch)
    {
        VbosIndexImpl index = (VbosIndexImpl) getVboDBObjectImpl();
        try
        {
            if (isFP() && index != null)
            {
                // Pass the same scratch and inScratch as the matching add call, so the removal
                // comes off the same tablespace.
                m_wist.removeObjectFromTablespace(index, inScratch ? scratch : index.getTablespace(), getTypeName(),
                                                  "removeIndexFromTablespace");
            }
        }
        catch (VboInitFailureException e)
        {
            VxxtTRACE.stackTrace(e);
        }
    }

    /**
     * Moving the table (or one of its partitions) leaves the index unusable, so a kept index is
     * dropped and created again.
     */
    protected void alterMoveMsg(int partition, VbztTranslator wist)
    {
        // Only state 3 becomes 4, the state VbztGrant.someDropCreated counts as drop-created;
        // every other state is left as it is.
        if (getState() == 3)
        {
            setState(4);
        }
    }
}
