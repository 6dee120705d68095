package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;

/**
 * This class is a class level rule to do the following check:
 * If an IOT is about to be created ensure the following:
 *
 * 1)  A usable primary key exists
 * 2)  No unique constraint exists
 * 3)  No long column exists
 * 4)  The table is not clustered
 * 5)  Without overflow, no lob column is stored in row
 *
 */
class VbztTableIOTVC extends VbztDiffRule {
	public VbztTableIOTVC() {
	}

	/**
	 * Runs every check so that each failing reason is logged, instead of stopping at the first.
	 */
	public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem) {

		boolean status = true;
		boolean isIOT = ((VbzuBoolDiffValue) p_diffcell.getNewValue())
				.booleanValue();

		if (isIOT) // we are migrating an IOT table
		{
			// 1st step, ban the tables can be converted to an IOT..
			VbztTableWorkItem workItem = (VbztTableWorkItem) p_workItem;
			// ban 1. must have a primary key
			boolean pk = workItem.willHavePK();
			if (pk == false)
				status = false;

			// ban 2. primary key must not be deferrable, deferred or disabled
			if ((workItem.getPKDeferrable() == true)
					|| (workItem.getPKDeferred() == true)
					|| (workItem.getPKDisabled() == true))
				status = false;

			// A single impact covers both a missing primary key and an unusable one.
			if (status == false) {
				p_workItem.m_wist.logImpact("0010",
						"0002", (new VbztComment(
								"2227")),
						new VbztComment("1020"),
						p_workItem.getVxxObjectType(), p_workItem
								.getEntryKey());
			}

			if (workItem.hasUniqueConstraint()) {
				p_workItem.m_wist.logImpact("0010",
						"0002", (new VbztComment(
								"2228")),
						new VbztComment("1020"),
						p_workItem.getVxxObjectType(), p_workItem
								.getEntryKey());
				status = false;
			}

			// ban 3. no long column
			if (workItem.noLongColumns() == true) // ok
			{
			} else
			{
				p_workItem.m_wist.logImpact("0010",
						"0002", (new VbztComment(
								"2230")),
						new VbztComment("1020"),
						p_workItem.getVxxObjectType(), p_workItem
								.getEntryKey());
				status = false;
			}

			// 4. Not clustered table 
			if (workItem.isNewTableClustered()) {
			   	p_workItem.m_wist.logImpact("0010", "0002",
				    (new VbztComment("2233")),
				    new VbztComment("1020"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
				status = false;
			}

			// 5. without overflow, no lob column may be stored in row
			VbzuBoolDiffValue value =  (VbzuBoolDiffValue)(VbzuDiffCollection.getScalarAttribute(p_workItem.getRightDiffs(),
					                                 VbzuDiffAttribute.OVERFLOW));
			// A missing OVERFLOW attribute counts as no overflow.
			if((value==null) || (value.booleanValue() == false))
			{
				if(workItem.hasLOBColumns())
				{
					// Walks the columns by their old names, so a column unknown to getColumnInfo
					// would give a null here.
					Enumeration colenum = workItem.getColumnOldNameEnum(); 
					String columnName;
					boolean enable_in_row = false;
					while(colenum.hasMoreElements() )
					{
						columnName = (String)colenum.nextElement();
						VbztColumnInfo coltoCheck = workItem.getColumnInfo(columnName );
						if (workItem.isLOBDatatype( coltoCheck.m_datatype ))
						{
							VbzuBoolDiffValue aenablelobincols =  (VbzuBoolDiffValue)(VbzuDiffCollection.getScalarSubObjectAttribute(p_workItem.getRightDiffs(),
			                                                                 VbzuDiffSubobject.COLUMN, new VbzuDiffSubobjectId(columnName), VbzuDiffAttribute.ENABLE_IN_ROW, VbzuDiffCollection.MATCH_NAME));
							// Reset for each column so that one column's result does not carry
							// over to the next.
							enable_in_row = false;
							// With no diff value, an existing column takes its setting from the
							// database; a new column with no diff value stays false.
							if ( (aenablelobincols == null) && (coltoCheck.m_addingColumn != true ))
							{
								VbosTableImpl vboTableImpl = (VbosTableImpl)(p_workItem.getVboDBObjectImpl());
								if(vboTableImpl != null )
								{
									// if the storage setting cannot be read, the column is treated as not stored in row.
									try{
										enable_in_row = (vboTableImpl.getLobEnableStorageInRow(columnName));
									} catch( VboInsufficientInitException e )
									{
									}
								}
							}
							else if (aenablelobincols != null)
								enable_in_row = aenablelobincols.booleanValue();
				
							if (enable_in_row)
							{
    				                               p_workItem.m_wist.logImpact("0010", "0002",
									(new VbztComment("2238", columnName)),
									new VbztComment("1020"), p_workItem.getVxxObjectType(), p_workItem.getEntryKey());
			                                status = false;
							}
						}
					}
				}
			}
		} // if new table It is an IOT
		return status;
	}

}
