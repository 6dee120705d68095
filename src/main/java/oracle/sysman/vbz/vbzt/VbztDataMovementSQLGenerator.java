package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbox.VboxDependRow;

/**
 * Builds the predicate that picks the rows a data mover copies from a table: the user's own
 * predicate, and for each foreign key to a table whose rows are picked too, only the rows whose
 * key is among the picked parent rows.
 */
class VbztDataMovementSQLGenerator
{
    private VbztTableWorkItem m_table;

    VbztDataMovementSQLGenerator(VbztTableWorkItem table)
    {
        m_table = table;
    }

    /**
     * The conditions joined by AND, each on its own line (a "/**&#47;" marker); "" when none.
     */
    String composePredicate()
    {
        // Starts from the user's predicate; every foreign-key condition is ANDed onto it.
        StringBuffer predicate = new StringBuffer(m_table.getUserPredicate());
        VbosTableImpl impl = (VbosTableImpl) m_table.getVboDBObjectImpl();
        // With no table object the loop does not run and only the user's predicate is returned.
        for (Enumeration e = m_table.getDependencyTablesEnum(); impl != null && e.hasMoreElements();)
        {
            VboxDependRow row = (VboxDependRow) e.nextElement();
            VbztTableWorkItem parent = (VbztTableWorkItem) m_table.m_wist.findEntry(VbztWorkItem.TABLE,
                                                                                    row.getSchema() + "." + row.getName());
            VbosTabConstraint fk = impl.getConstraint(row.getFKName());
            // Skipped when the parent table is not a work item here or the key is not on the
            // table.
            if (parent == null || fk == null)
            {
                continue;
            }
            // The parent's predicate is built first, so its own parents' conditions nest inside
            // this subquery.
            parent.buildDataMoverPredicate();
            String parentPredicate = parent.getComposedPredicate();
            // A parent with no predicate has all its rows picked, so the key needs no condition.
            if (parentPredicate == null || parentPredicate.length() == 0)
            {
                continue;
            }
            if (predicate.length() > 0)
            {
                predicate.append(" /**/AND ");
            }
            // Example: key A, B referencing X, Y of S.P gives ("A", "B") IN (SELECT "X", "Y" FROM
            // "S"."P" WHERE parent predicate).
            predicate.append("(" + quoted(fk.columns.tableColumns) + ") IN (SELECT " + quoted(fk.columns.refdColumns)
                             + " FROM \"" + row.getSchema() + "\".\"" + row.getName() + "\" WHERE " + parentPredicate + ")");
        }
        return predicate.toString();
    }

    private static String quoted(String[] names)
    {
        return "\"" + String.join("\", \"", names) + "\"";
    }
}
