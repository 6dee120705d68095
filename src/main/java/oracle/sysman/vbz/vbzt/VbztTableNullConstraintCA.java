package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * This class ensures that a column which was formerly used as a cluster column,
 * does not have the NOT NULL constraint reapplied.
 */
class VbztTableNullConstraintCA extends VbztDiffRule
{

    public VbztTableNullConstraintCA()
    {}


    public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem)
    {
        boolean            status = true;
        VbzuDiffSubobject  subobject = p_diffcell.getSubObjectType();

        if(subobject.equals(VbzuDiffSubobject.COLUMN))
        {
          String columnName = p_diffcell.getSubObjectIdName();
          // A former cluster column keeps its NOT NULL change from being applied.
          if(((VbztTableWorkItem)p_workItem).wasClusterColumn(columnName))
          {
            status = false;
          }
        }

        // Non-column entries always pass.
        return status;
    }
}
