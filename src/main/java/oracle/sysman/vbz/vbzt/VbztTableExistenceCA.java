package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * This class checks to see if existence of a table subobject can be changed 
 * by SQLPlus >= 8.1.
 */
class VbztTableExistenceCA extends VbztDiffRule
{

    public VbztTableExistenceCA()
    {}


    /**
     * Checks to see if a subobject can be dropped.  No implicit dropping 
     * of a table is needed.
     *
     * @param p_diffcell The diffcell which contains the subobject existence
     *	 values on either side.
     * @param p_workItem The work item for this table
     * @return Returns true if the change can be applied.
     *	 Returns false otherwise.
     */
    public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem)
    {
        // Defaults to allowed; only the column, partition and unknown-subobject branches can turn
        // it false.
        boolean status = true;
        VbzuDiffSubobject subobject = p_diffcell.getSubObjectType();

        if(subobject.equals(VbzuDiffSubobject.COLUMN))
        {
            // if a column is being dropped, then this must be a rename
            // or an alter drop.  In both cases, we must check to see
            // if the current version of SQLPlus can perform its
            // SQL operations.

            VbzuBoolDiffValue colDropped = (VbzuBoolDiffValue) p_diffcell.getNewValue();
            // A new value of true means the column exists on the new side, so nothing is dropped
            // and the change is allowed as is.
            status = colDropped.booleanValue();
            if(status == false)
            {
              // From here status stays false unless every version, IOT, cluster and LONG check
              // passes.
              VboDBObjectImpl vboObjectImpl = p_workItem.getVboDBObjectImpl();

              /* this check must be done on a per table level.  If the table is an
                 index-organized table, then dropping columns is not supported. */
              try {
                // The version check runs first, so the casts to VbztTableWorkItem happen only when
                // the database is at least 8.1 and the object is known.
                if(vboObjectImpl != null &&
                  (vboObjectImpl.compareDBVersionTo("8.1") >= 0) &&
				  ((VbztTableWorkItem)p_workItem).wasTableIOT() == false )
                {
				  String colname = (p_diffcell.getSubObjectId()).getName();
				 
				  // if the column is a long column or part of a cluster it can't be dropped with alter drop.
				  if( (((VbztTableWorkItem)p_workItem).wasClusterColumn(colname) == false) &&
					  (((VbztTableWorkItem)p_workItem).wasLongColumn(colname) == false) )
				  {
				    // Allowed only as an ALTER DROP; the flag tells later steps to emit that form
				    // rather than another.
				    status = true;
					((VbztTableWorkItem)p_workItem).setAlterDropColumn(true);
				  }
				}
              }
              catch(VdbSQLException sqle)
              {
				// A database error leaves status false, so the drop is refused and the cause is
				// logged as an impact.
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
        else if(subobject.equals(VbzuDiffSubobject.PARTITION))
        {
          // drop partitions is not supported.
          status = false;
        }
        else if(subobject.equals(VbzuDiffSubobject.FOREIGN_CONSTR) ||
                subobject.equals(VbzuDiffSubobject.UNIQUE_CONSTR)  ||
                subobject.equals(VbzuDiffSubobject.CHECK_CONSTR)   ||
                subobject.equals(VbzuDiffSubobject.CONSTRAINT))
        {
          boolean createConstr = ((VbzuBoolDiffValue)p_diffcell.getNewValue()).booleanValue();
          // A false new value means the constraint is dropped; it is applied as drop then create
          // instead of a plain drop.
          if(createConstr == false)
          {
            // we are dropping a constraint and then re-creating it again

            ((VbztTableWorkItem)p_workItem).setAlterDropCreate(true);
          }
          // creating or dropping (and then creating it again) the constraint
          // is allowed.
          status = true;
        }
        else
        {
          // Any subobject type not listed above cannot have its existence changed.
          status = false;
        }

        return status;
    }

}
