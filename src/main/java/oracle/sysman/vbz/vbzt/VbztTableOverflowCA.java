package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/*>
   VbztTableOverflowCA is the condition-action rule which determines 
   if a table is going to have an overflow segment added.  If so, the
   work item is marked and the impact is logged.
*/
class VbztTableOverflowCA extends VbztDiffRule
{

  /**
   * Assumes the new value is a boolean diff value; any other type fails the cast.
   */
  public  boolean fire(VbzuDiffEntry entry, VbztWorkItem wi)
  {
    VbzuBoolDiffValue pval = (VbzuBoolDiffValue)(entry.getNewValue());
    boolean           match = pval.booleanValue();
  
    if(match)
    {
      (((VbztTableWorkItem)wi)).setAddingOverflowDataSeg(true);
      wi.m_wist.logImpact("0009",
                          "0004",
                          new VbztComment("2223"),
                          new VbztComment("1090"),
                          wi.getVxxObjectType(), wi.getEntryKey());
    }
    // Returns false when no overflow is being added, so nothing is marked or logged in that case.
    return match;
  }
}
