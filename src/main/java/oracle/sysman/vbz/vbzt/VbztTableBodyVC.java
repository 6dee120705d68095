package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * This rule is fired for table constraint changes. This
 * rule is used to verify that the name of the propagated
 * dependent constraint will not conflict with any generated
 * indexes being created.
 */
class VbztTableBodyVC extends VbztDiffRule 
{
    /**
     * Called when a new tables body is being looked at. Validate to see
     * if we might need to warn for a constraint that would end up with a
     * name that conflicts with an index our object is generating (e.g.
     * a UniqueConstraint in an object propagated to a PKIOT).
     */
    public boolean fire(VbzuDiffEntry nextdiff,
                        VbztWorkItem wiptr)
    {
        VbzuDiffSubobject st = nextdiff.getSubObjectType();
        // Only constraint subobjects can produce a name that clashes with a generated index; every
        // other subobject passes straight through.
        if(st.equals(VbzuDiffSubobject.FOREIGN_CONSTR) ||
           st.equals(VbzuDiffSubobject.UNIQUE_CONSTR)||
           st.equals(VbzuDiffSubobject.CHECK_CONSTR)||
           st.equals(VbzuDiffSubobject.CONSTRAINT))
        {
            String cName = nextdiff.getSubObjectIdName();
            ((VbztTableWorkItem)wiptr).checkForConstraintIndexNameConflict(cName);
        }
        

        // This rule only warns, so it never blocks the diff.
        return true;
    }
}
