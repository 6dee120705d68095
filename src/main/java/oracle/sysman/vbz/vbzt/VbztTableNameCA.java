package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * This class checks to see if the name of a table subobject can be changed 
 * by SQLPlus >= 9.0.2.
 *
 */
class VbztTableNameCA extends VbztDiffRule
{
    public VbztTableNameCA()
    {}

	/**
	 * If a legal RENAME is to be performed and the database supports the RENAME, return TRUE, else return FALSE.
     * Constraints are renamed by dropping and creating them again.
     *
     * @param p_diffcell The diffcell which contains the subobject name values on either side.
     * @param p_workItem The work item for this table 
     * @return Returns true if the change can be applied.
     *	 Returns false otherwise.
 	 */
    public boolean fire( VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem )
    {
//  ***  See the rule at VbztTableNameVC *** If this rule is changed, make sure to change it at
//  *** the other level also
//
        VbzuDiffSubobject subobject = p_diffcell.getSubObjectType();
        // Defaults to refused; only the branches below grant it.
        boolean  rCode = false;
        VbzuDiffValue    subobjExistence = null;

        if (subobject.equals(VbzuDiffSubobject.COLUMN))
        {
            // if a column is being renamed, we must check to see if the
			//  current version of SQLPlus can perform its SQL operations.
          
    		VboDBObjectImpl vboObjectImpl = p_workItem.getVboDBObjectImpl();                    
            try
            {
				// Column rename needs a 9.0.2 or later database; on a database error the rename
				// stays refused.
				if( ( vboObjectImpl != null ) && 
															( vboObjectImpl.compareDBVersionTo("9.0.2") >= 0 ) )
				{
					rCode = true;
					((VbztTableWorkItem)p_workItem).setAlterRenameColumn(true);
				}
            }
            catch(VdbSQLException sqle)
            {
				p_workItem.m_wist.logImpact("0009", "0002",
					(new VbztComment("2011", sqle.reason)),
					new VbztComment("1065"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
                VxxtTRACE.stackTrace(sqle);
            }
            catch(VdbLostConnectionException llce)
            {
				p_workItem.m_wist.logImpact("0009", "0002",
					(new VbztComment("2012", llce.reason)),
					new VbztComment("1065"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
                VxxtTRACE.stackTrace(llce);
            }

        }
        else if(subobject.equals(VbzuDiffSubobject.FOREIGN_CONSTR) ||
              subobject.equals(VbzuDiffSubobject.UNIQUE_CONSTR)  ||
              subobject.equals(VbzuDiffSubobject.CHECK_CONSTR)   ||
              subobject.equals(VbzuDiffSubobject.CONSTRAINT))
        {

			     String           primarykey ;
 			primarykey =  ((VbztTableWorkItem)p_workItem).getPrimaryKeyName();

			// Renaming the primary key of a table that will be an IOT is refused.
			if ((primarykey != null) && (primarykey.equals( (p_diffcell.getSubObjectId()).getName()) ) && (((VbztTableWorkItem)p_workItem).isNewTableIOT()) )
			{
        			return  false;
			}

			subobjExistence = VbzuDiffCollection.getScalarSubObjectAttribute(
				p_workItem.getRightDiffs(), p_diffcell.getSubObjectType(),        
   			p_diffcell.getSubObjectId(), VbzuDiffAttribute.EXISTENCE); 

	           // The constraint is always applied as drop and create, except when its existence
	           // entry is true.
	           if( subobjExistence != null )     
        	    {   
                    		boolean createConstr = ((VbzuBoolDiffValue)subobjExistence).booleanValue();
                    		if(createConstr == false)
                    		{
                        		// we are dropping a constraint and then re-creating it again

                        		((VbztTableWorkItem)p_workItem).setAlterDropCreate(true);

                    		}
                   	 }
			else  // no compare indication receeived
                	{
                      		   ((VbztTableWorkItem)p_workItem).setAlterDropCreate(true);
                 	       }

                // creating or dropping (and then creating it again) the constraint
                // is allowed.
                rCode = true;
        }
	  else if(subobject.equals(VbzuDiffSubobject.PARTITION))
        {
            		subobjExistence = VbzuDiffCollection.getScalarSubObjectAttribute(
                			p_workItem.getRightDiffs(), p_diffcell.getSubObjectType(),
                			p_diffcell.getSubObjectId(), VbzuDiffAttribute.EXISTENCE);

            		// drop and created partitions is supported.
             		if ((subobjExistence != null) && (((VbzuBoolDiffValue)subobjExistence).booleanValue() == false))
              			rCode = true;
        }
        else
        {
            rCode = false;
        }
        return rCode;
    }

}
