/*
 * Marks the table work item for row repair. For a partition entry, it records the partition's name
 * first. Always returns true.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

class VbztTableMigrateCA extends VbztDiffRule
{
    public VbztTableMigrateCA()
    {}

    public boolean fire( VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem )
    {
	if ( p_diffcell.getSubObjectType().equals( VbzuDiffSubobject.PARTITION ) )
	{
		String partitionName = p_diffcell.getSubObjectId().getName();
		((VbztTableWorkItem)p_workItem).setRepairRowsPartitionName( partitionName );
	}

	// in all cases, repair rows is set
	( (VbztTableWorkItem) p_workItem ).setRepairRows();
        return true;
    }

}
