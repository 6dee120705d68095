/*
 * Decides whether adding or removing one table-level subobject (a column, a constraint, a
 * partition or a partition column) can be replayed. Each subobject type has its own branch, and
 * each branch reads only the diff entry and the work item. A branch may record an impact on the
 * work item's m_wist, set a flag on the table work item, or return false. The work item must be
 * both a VbztSchemaWorkItem and a VbztTableWorkItem, because both casts are made without a type
 * check. Subobject types with no branch, and dropped columns, return true.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * This class checks to see if an existence of a table-level subobject can be changed 
 * by SQLPlus >= 8.1.
 */
class VbztTableExistenceVC extends VbztDiffRule
{

    public VbztTableExistenceVC()
    {}


    /**
     * Checks to see if an existence of a table-level subobject can be changed 
     * by SQLPlus >= 8.1.
     *
     * @param p_diffcell The diffcell which contains the subobject existence
     *	 values on either side.
     * @param p_workItem The work item for this table
     * @return Returns true if no error in replaying the change occurred.
     *	 Returns false if an error occurred.
     */
    public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem)
    {
        boolean            status = true;
		// This is fetched before the branches run, so the schema cast happens for every subobject
		// type, not just for constraints.
		String newSchemaName = ((VbztSchemaWorkItem)p_workItem).getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
		// Holds the name from the diff entry's subobject id. The column branch reports it, and the
		// constraint branch checks it against the schema.
		String tableName     = p_diffcell.getSubObjectIdName();

        VbzuDiffSubobject subobject = p_diffcell.getSubObjectType();

        if(subobject.equals(VbzuDiffSubobject.COLUMN))
        {
			VbzuBoolDiffValue colCreated = (VbzuBoolDiffValue) p_diffcell.getNewValue();
            // Only an added column gets any checks or flags here. A dropped column falls through
            // with status still true.
            if(colCreated.booleanValue())
			{
		      ((VbztTableWorkItem)p_workItem).setAddingColumns(true);

              try{         
                VbosTableImpl vboTableImpl = (VbosTableImpl)p_workItem.getVboDBObjectImpl();
                // With no database object, or a version before 8.1, an impact naming the column is
                // logged but status stays true. Only the drop-on-revert flag is left unset.
                if(vboTableImpl != null && vboTableImpl.compareDBVersionTo("8.1") >= 0)
                  ((VbztTableWorkItem)p_workItem).setDropColOnRevert(true);
                else
                  p_workItem.m_wist.logImpact("0009", "0004",
                    (new VbztComment("2037", tableName)),
                    new VbztComment("1025"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
              }
              catch(VdbSQLException sqle)
              {
				// A database error is logged and traced but does not change status, and the
				// drop-on-revert flag stays unset.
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
		}
        else if(subobject.equals(VbzuDiffSubobject.FOREIGN_CONSTR) ||
                subobject.equals(VbzuDiffSubobject.UNIQUE_CONSTR)  ||
                subobject.equals(VbzuDiffSubobject.CHECK_CONSTR)   ||
                subobject.equals(VbzuDiffSubobject.CONSTRAINT))
        {
          VbzuBoolDiffValue newValue = (VbzuBoolDiffValue) p_diffcell.getNewValue();

          // True means the constraint is being created. False means it is being dropped.
          if(newValue.booleanValue())          
          {
			// The subobject id's body text, if there is one, is passed along to the schema-wide
			// lookup. Otherwise null is passed.
			String necDetails = null;
			if(p_diffcell.getSubObjectId().getBody() != null)  
				necDetails =  p_diffcell.getSubObjectId().getBody().toString();

            p_workItem.m_wist.isConstraintInSchema(tableName, newSchemaName,
              p_workItem.getVxxObjectType(), p_workItem.getEntryKey(),necDetails ); 

			((VbztTableWorkItem)p_workItem).checkForConstraintIndexNameConflict(tableName);

  		      	//  if the table is an IOT, all constraints, except the primary key constraint, will not be migrated
			if(((VbztTableWorkItem)p_workItem).isNewTableIOT())
			{
				// For a new index-organized table, the constraint's BODY is read from the
				// right-side diffs. Only unique-style bodies need the primary-key test below.
				VbzuDiffValue subobjBody = VbzuDiffCollection.getScalarSubObjectAttribute( p_workItem.getRightDiffs(),
                            VbzuDiffSubobject.CONSTRAINT, p_diffcell.getSubObjectId(), VbzuDiffAttribute.BODY);

				if (subobjBody != null)
					if ( subobjBody instanceof VbzuUniqueDiffValue)
					{
						VbzuDiffValue  primary = VbzuDiffCollection.getScalarSubObjectAttribute(p_workItem.getRightDiffs(), 
							                                                              VbzuDiffSubobject.CONSTRAINT, p_diffcell.getSubObjectId(),
								                                                             VbzuDiffAttribute.PRIMARY);
					// A missing or false PRIMARY attribute marks a plain unique constraint. On an
					// IOT this logs an impact and returns false at once. For example, a new unique
					// constraint on a table becoming an IOT, with no PRIMARY entry, fails here.
					if ( (primary == null) || (((VbzuBoolDiffValue)primary).booleanValue() == false) )
				          {
    					  	p_workItem.m_wist.logImpact("0010", "0002",
	      						(new VbztComment("2229")),
             					    new VbztComment("1020"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
	                                                return false;
				          }

				}

			}

          }
          else
          {
			VbztTableWorkItem tableItem = ((VbztTableWorkItem)p_workItem);
			// A drop fails only when all three hold: the new table is an IOT, the primary key is
			// being dropped, and this constraint carries the old primary key's name.
			if (tableItem.isNewTableIOT() && (tableItem.getDroppingPK()) 
				&& (tableItem.getOldPKName().equals(p_diffcell.getSubObjectId().getName())))
			{
    			  	p_workItem.m_wist.logImpact("0010", "0002",
						(new VbztComment("2226")),
						new VbztComment("1020"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
                                         return false;


			}
		  }
        }

        else if ( subobject.equals( VbzuDiffSubobject.PARTITION  ) )
        {
			// Partition support is decided by the shared partition rule. When it passes and the
			// partition is being added, an extra impact is logged without changing status.
			status = VbztDiffRule.CheckPartitionSupportVC.fire( p_diffcell, p_workItem);
			VbzuBoolDiffValue existence = (VbzuBoolDiffValue) p_diffcell.getNewValue();
			if ( (status == true) && (existence.booleanValue()))
    			  	p_workItem.m_wist.logImpact("0009", "0003",
         				                    (new VbztComment("2201")),
	     	    				                    new VbztComment("1052"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
		}
        else if ( subobject.equals( VbzuDiffSubobject.PARTITION_COLUMN_NAME ) )
        {
			//
			//	When the partitioned table has the CLUSTERS, it's not migrated, like the IOT tables
			//

			if ( VbztDiffRule.CheckPartitionSupportVC.fire( p_diffcell, p_workItem) )
			{
				VbosTableImpl    vboTableImpl = (VbosTableImpl)p_workItem.getVboDBObjectImpl();

        			// With no database object, the cluster checks are skipped and status stays
        			// true.
        			if(vboTableImpl != null)
        			{
					VbzuBoolDiffValue newExistence = (VbzuBoolDiffValue) p_diffcell.getNewValue();
					if ( newExistence.booleanValue() && VbztDiffRule.CheckPartitionSupportVC.fire( p_diffcell, p_workItem) )
					{
						try
						{
							VbzuBoolDiffValue existence = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarAttribute(p_workItem.getRightDiffs(),
			                                                                                                        VbzuDiffAttribute.IS_TABLE_CLUSTERED);

							// A table that uses a cluster now and has no IS_TABLE_CLUSTERED diff
							// stays clustered, so a new partition column is rejected.
							if ( vboTableImpl.isClusterUsed() && ( existence == null) )
							{
								p_workItem.m_wist.logImpact("0010", "0003",
										        (new VbztComment("2108")),
				                                                                    new VbztComment("1041"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
								status = false;
							}
							else if ( ( existence != null ) && ( existence.booleanValue() ) )
							{
								p_workItem.m_wist.logImpact("0010", "0003",
								                         (new VbztComment("2109")),
				                                                                    new VbztComment("1041"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
								status = false;
							}
					   	}
						catch(VboInsufficientInitException e)
						{
							// If the table object cannot report its state, an impact is logged and
							// status keeps its current value.
							p_workItem.m_wist.logImpact("0009", "0002",
								new VbztComment("0008", "2123"),
								              new VbztComment("1019"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
							VxxtTRACE.stackTrace(e);
						}

					}
				}
			}
		}
		
        return status;
    }
}
