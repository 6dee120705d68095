package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;

/*> VbztTablePrimaryCA is the condition action rule for checking if
  a table will have a primary key added or dropped.  Where the
  constraint has to be dropped and re-created, the table work item
  is marked accordingly.
*/
class VbztTablePrimaryCA extends VbztDiffRule
{

  /**
   * Always returns true; it only decides whether the primary key is altered through a drop and
   * re-create.
   */
  public  boolean fire(VbzuDiffEntry entry, VbztWorkItem wi)
  {
      VbzuBoolDiffValue  nval = (VbzuBoolDiffValue)(entry.getNewValue());
      boolean            add = nval.booleanValue();
      VbzuDiffValue      pkColName = VbzuDiffCollection.getScalarSubObjectAttribute(wi.getRightDiffs(),
                                      entry.getSubObjectType(), entry.getSubObjectId(),
                                      VbzuDiffAttribute.NAME);
      // Adding: a drop of the existing key is already pending, so the change becomes a drop and
      // re-create.
      if(add)
      {
        if (((VbztTableWorkItem)wi).getDroppingPK())
        {
          /* Hit scenario to drop and re-add a constraint which already exists */
          ((VbztTableWorkItem)wi).setAlterDropCreate(true);
        }
        else if (((VbztTableWorkItem)wi).getPKExisted())
        {
          /* Same name will be dropping and re-adding here */
          if (pkColName == null)
          {
            ((VbztTableWorkItem)wi).setAlterDropCreate(true);  
          }
        }
        else
        {
          /* This is a new PK instead of a re-add so we check if it existed. */
          if (VbzuDiffCollection.getScalarSubObjectAttribute(wi.getRightDiffs(),
            entry.getSubObjectType(), entry.getSubObjectId(), VbzuDiffAttribute.EXISTENCE) == null)
          {
            ((VbztTableWorkItem)wi).setAlterDropCreate(true);
          } 
        }
      }
      else
      {
        /* Dropping the PK with an unchanged name */
        if (pkColName == null)
          ((VbztTableWorkItem)wi).setAlterDropCreate(true);
      }

      return true;
  }

}
