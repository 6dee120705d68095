package oracle.sysman.vbz.vbzt;

import java.util.Vector;

import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;

/**
 * A node of the dependency tree: an object (or a table's constraints) with the nodes it is
 * ordered after (parents) and before (children), its state in the script (1 drop, 2 create,
 * 3 keep, 4 drop and create, 6 alter by move), and the diffs and comments of its script steps:
 * the left and right diffs, the unique and foreign key prelude and wrapup diffs, and the diffs
 * taken out of the right ones.
 */
public abstract class VbztDepTreeNode
{
    VbztTranslator m_wist;

    private String  m_objectName;
    /**
     * A new node is kept (3) until a state is set.
     */
    private int     m_state = 3;
    private boolean m_deleteDirective = false;
    private Vector  m_parents;
    private Vector  m_children;
    private VbzuDiffCollection m_leftDiffs;
    private VbzuDiffCollection m_rightDiffs;
    private VbzuDiffCollection m_fkPreludeDiffs;
    private VbzuDiffCollection m_ukPreludeDiffs;
    private VbzuDiffCollection m_fkWrapupDiffs;
    private VbzuDiffCollection m_ukWrapupDiffs;
    private VbzuDiffCollection m_deletedDiffs;
    private Vector m_leftComments;
    private Vector m_rightComments;
    private Vector m_grantAfterComments;
    private Vector m_fkPreludeComments;
    private Vector m_ukPreludeComments;
    private Vector m_fkWrapupComments;
    private Vector m_ukWrapupComments;

    protected VbztDepTreeNode()
    {
        init();
    }

    /**
     * Starts the node afresh: no links, no diffs, no comments.
     */
    void init()
    {
        // Fresh collections replace the old ones; other nodes that list this one as a parent or
        // child still do.
        m_parents = new Vector();
        m_children = new Vector();
        m_leftDiffs = new VbzuDiffCollection();
        m_rightDiffs = new VbzuDiffCollection();
        m_fkPreludeDiffs = new VbzuDiffCollection();
        m_ukPreludeDiffs = new VbzuDiffCollection();
        m_fkWrapupDiffs = new VbzuDiffCollection();
        m_ukWrapupDiffs = new VbzuDiffCollection();
        m_deletedDiffs = new VbzuDiffCollection();
        m_leftComments = new Vector();
        m_rightComments = new Vector();
        m_grantAfterComments = new Vector();
        m_fkPreludeComments = new Vector();
        m_ukPreludeComments = new Vector();
        m_fkWrapupComments = new Vector();
        m_ukWrapupComments = new Vector();
    }

    public abstract int getVxxObjectType();

    public abstract void dump(String indent);

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String name)
    {
        m_objectName = name;
    }

    /**
     * The key of the node in the translator's tables.
     */
    public String getEntryKey()
    {
        return m_objectName;
    }

    public int getState()
    {
        return m_state;
    }

    protected void setState(int state)
    {
        m_state = state;
    }

    static String getStateString(int state)
    {
        switch (state)
        {
        case 1:
            return "DROP";
        case 2:
            return "CREATE";
        case 3:
            return "KEEP";
        case 4:
            return "DROP_CREATE";
        case 6:
            return "ALTER_MOVE";
        default:
            // Any other state shows its number, for instance "UNKNOWN 5".
            return "UNKNOWN " + state;
        }
    }

    public boolean getDeleteDirective()
    {
        return m_deleteDirective;
    }

    public void setDeleteDirective()
    {
        // Once set it cannot be cleared.
        m_deleteDirective = true;
    }

    Vector getParents()
    {
        // The live vectors: changes through them change the node.
        return m_parents;
    }

    Vector getChildren()
    {
        return m_children;
    }

    boolean hasParents()
    {
        return !m_parents.isEmpty();
    }

    boolean hasChildren()
    {
        return !m_children.isEmpty();
    }

    /**
     * Orders this node after parent: parent gets it as a child, it gets parent as a parent.
     */
    void addToDependencyTree(VbztDepTreeNode parent)
    {
        // The contains checks keep a link added twice from showing twice; both ends are kept in
        // step.
        if (!m_parents.contains(parent))
        {
            m_parents.addElement(parent);
        }
        if (!parent.m_children.contains(this))
        {
            parent.m_children.addElement(this);
        }
    }

    public VbzuDiffCollection getLeftDiffs()
    {
        return m_leftDiffs;
    }

    public VbzuDiffCollection getRightDiffs()
    {
        return m_rightDiffs;
    }

    void setRightDiffs(VbzuDiffCollection diffs)
    {
        // May be given null; insertRightDiffs then makes a new collection. Only the right diffs
        // have this guard.
        m_rightDiffs = diffs;
    }

    public VbzuDiffCollection getFKPreludeDiffs()
    {
        return m_fkPreludeDiffs;
    }

    public VbzuDiffCollection getUKPreludeDiffs()
    {
        return m_ukPreludeDiffs;
    }

    public VbzuDiffCollection getFKWrapupDiffs()
    {
        return m_fkWrapupDiffs;
    }

    public VbzuDiffCollection getUKWrapupDiffs()
    {
        return m_ukWrapupDiffs;
    }

    /**
     * Puts entry into coll; an entry held for the same attribute of the same subobject gives
     * way to it.
     */
    private static void insert(VbzuDiffCollection coll, VbzuDiffEntry entry)
    {
        VbzuDiffEntry held = coll.get(entry);
        // The same entry object is already held: nothing to do.
        if (held == entry)
        {
            return;
        }
        if (held != null)
        {
            // The held entry leaves first so insert does not meet a duplicate key; the last entry
            // put in wins.
            coll.remove(held);
        }
        try
        {
            coll.insert(entry);
        }
        catch (VbzuUniquenessException e)
        {
            // not reached: the entry held for the key was taken out above
        }
    }

    void insertRightDiffs(VbzuDiffEntry entry)
    {
        if (m_rightDiffs == null)
        {
            m_rightDiffs = new VbzuDiffCollection();
        }
        insert(m_rightDiffs, entry);
    }

    void insertFKPreludeDiffs(VbzuDiffEntry entry)
    {
        insert(m_fkPreludeDiffs, entry);
    }

    void insertUKPreludeDiffs(VbzuDiffEntry entry)
    {
        insert(m_ukPreludeDiffs, entry);
    }

    void insertFKWrapupDiffs(VbzuDiffEntry entry)
    {
        insert(m_fkWrapupDiffs, entry);
    }

    void insertUKWrapupDiffs(VbzuDiffEntry entry)
    {
        insert(m_ukWrapupDiffs, entry);
    }

    /**
     * Marks a diff to be taken out; deleteDiffsFrom takes the marked diffs out of a collection.
     */
    void insertDeletedDiffs(VbzuDiffEntry entry)
    {
        insert(m_deletedDiffs, entry);
    }

    void deleteDiffsFrom(VbzuDiffCollection coll)
    {
        // Marked diffs stay marked, so each later call takes them out of that collection too.
        VbzuDiffEntryEnum deleted = m_deletedDiffs.elements();
        for (VbzuDiffEntry entry = deleted.nextEntry(); entry != null; entry = deleted.nextEntry())
        {
            coll.remove(entry);
        }
    }

    Vector getLeftComments()
    {
        return m_leftComments;
    }

    Vector getRightComments()
    {
        return m_rightComments;
    }

    Vector getGrantAfterComments()
    {
        return m_grantAfterComments;
    }

    Vector getFKPreludeComments()
    {
        return m_fkPreludeComments;
    }

    Vector getUKPreludeComments()
    {
        return m_ukPreludeComments;
    }

    Vector getFKWrapupComments()
    {
        return m_fkWrapupComments;
    }

    Vector getUKWrapupComments()
    {
        return m_ukWrapupComments;
    }

    void addRightComment(VbztComment comment)
    {
        // Comments are kept in the order they are added.
        m_rightComments.addElement(comment);
    }

    void addFKPreludeComment(VbztComment comment)
    {
        m_fkPreludeComments.addElement(comment);
    }

    void addUKPreludeComment(VbztComment comment)
    {
        m_ukPreludeComments.addElement(comment);
    }

    void addFKWrapupComment(VbztComment comment)
    {
        m_fkWrapupComments.addElement(comment);
    }

    void addUKWrapupComment(VbztComment comment)
    {
        m_ukWrapupComments.addElement(comment);
    }
}
