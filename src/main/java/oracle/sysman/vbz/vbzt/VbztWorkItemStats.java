package oracle.sysman.vbz.vbzt;

/**
 * Counts of the work items of one kind in a translation, by what the script does to them.
 */
class VbztWorkItemStats
{
    int totalInPlan;
    int totalCreated;
    int totalAltered;
    int totalDropped;
    /**
     * Items the script drops and then creates again.
     */
    int totalDropCreated;
}
