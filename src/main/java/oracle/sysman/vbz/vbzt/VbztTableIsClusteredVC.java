/*
 * When a diff turns a table into a clustered one, checks that the change does not conflict with
 * partitioning or with the table becoming an index-organized table. Every conflict found logs an
 * impact and makes the result false.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

class VbztTableIsClusteredVC extends VbztDiffRule {
	public VbztTableIsClusteredVC() {
	}

	public boolean fire(VbzuDiffEntry p_diffcell, VbztWorkItem p_workItem) {
		boolean status = true;
		boolean isCluster = ((VbzuBoolDiffValue) p_diffcell.getNewValue()).booleanValue();

		if (isCluster) // the table is becoming clustered
		{
			// 1st, check if table is partitioned and column is not a partitioned column
			VbosTableImpl vboTableImpl = (VbosTableImpl) p_workItem
					.getVboDBObjectImpl();
			// The partition check needs the database object. Without it, only the IOT check below
			// runs.
			if (vboTableImpl != null) {
				try {
					if (vboTableImpl.isPartitioned()) {
						String[] partitionColumns = vboTableImpl
                    				.getAllPartitionColumns();
						// Every partition column of the existing table needs a
						// PARTITION_COLUMN_NAME existence diff, matched by name. Each column
						// without one logs its own impact, so two such columns give two impacts.
						for (int i = 0; i < partitionColumns.length; i++) {
							VbzuBoolDiffValue existence = (VbzuBoolDiffValue)(VbzuDiffCollection.getScalarSubObjectAttribute( p_workItem
								.getRightDiffs(), VbzuDiffSubobject.PARTITION_COLUMN_NAME,
                                new VbzuDiffSubobjectId(partitionColumns[i]), VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME)); 

							if ( existence == null )
							{
								p_workItem.m_wist.logImpact("0010",
								"0003", (new VbztComment(
											"2107")),
										new VbztComment("1041"),
										p_workItem.getVxxObjectType(), p_workItem
												.getEntryKey());
								status = false;
							}
						}
					}
				} catch (VboInsufficientInitException e) {
					// An initialization failure is logged and traced, and status keeps its current
					// value.
					p_workItem.m_wist.logImpact("0009",
							"0002",
							new VbztComment("0008",
							"2123"),
							new VbztComment("1019"),
							p_workItem.getVxxObjectType(), p_workItem
									.getEntryKey());
					VxxtTRACE.stackTrace(e);
				}
			}

			VbztTableWorkItem workItem = (VbztTableWorkItem) p_workItem;
			// This check runs even when the database object is null.
			if (workItem.isNewTableIOT()) {
				p_workItem.m_wist.logImpact("0010",
						"0002", (new VbztComment(
								"2226")),
						new VbztComment("1020"),
						p_workItem.getVxxObjectType(), p_workItem
								.getEntryKey());
				status = false;
			}
		} // if new table It is Cluster table
		return status;
	}

}
