package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;

/**
 * This class checks to see if the name of a table subobject can be changed.
 *
 */
class VbztTableNameVC extends VbztDiffRule
{

    public VbztTableNameVC()
    {}


	/**
	 * Checks whether the new name of a partition or constraint can be applied.
     *
     * @param p_diffcell The diffcell which contains the subobject name values on either side.
     * @param p_workItem The work item for this table 
     * @return Returns true if no error in replaying the change occurred.
     *	 Returns false if an error occurred.
 	 */
    public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem)
    {
//  ***  See the rule at VbztTableNameCA *** If this rule is changed, make sure to change it at
//  *** the other level also

		String  necDetails;
		VbzuDiffSubobject subobject = p_diffcell.getSubObjectType();
     
	        boolean status = true;

		// for constraints:
		// 1. Compare the new name with all constraint names in the schema
		// 2. For unique keys and primary keys, compare with the index names
		// 3. For check constraints the body details are passed along

		String           tableName ;
		String           schemaname = "";

		// dodnt check for partition because we are not issuing a alter table rename parition command, instead we drop and create.
 		if (subobject.equals(VbzuDiffSubobject.PARTITION))
		{
			status = VbztDiffRule.CheckPartitionSupportVC.fire( p_diffcell, p_workItem);		
		}
	  else if(subobject.equals(VbzuDiffSubobject.FOREIGN_CONSTR) ||
                subobject.equals(VbzuDiffSubobject.UNIQUE_CONSTR)  ||
                subobject.equals(VbzuDiffSubobject.CHECK_CONSTR)   ||
                subobject.equals(VbzuDiffSubobject.CONSTRAINT))
        {
			necDetails = null;
			if(p_diffcell.getSubObjectId().getBody() != null)  
				necDetails =  p_diffcell.getSubObjectId().getBody().toString();

			// For constraints the new name is checked for clashes in the schema and among the
			// table's index names; the variable holds that name.
			tableName = ((VbzuStringDiffValue)p_diffcell.getNewValue()).stringValue();
			schemaname = ((VbztSchemaWorkItem)p_workItem).getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
            		p_workItem.m_wist.isConstraintInSchema(tableName, schemaname ,p_workItem.getVxxObjectType(),p_workItem.getEntryKey(),necDetails);
			((VbztTableWorkItem)p_workItem).checkForConstraintIndexNameConflict(tableName);
        }
		// Only a partition rename can fail here; constraint clashes are reported through impacts.
		return status;
	}
}
