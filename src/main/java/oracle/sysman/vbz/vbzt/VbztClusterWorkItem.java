/*
 * Describes one cluster for the translation by querying the dictionary through the translator's
 * session. query binds schema and name to a statement and returns its rows as string arrays.
 * getClusterColumnInfo builds the key columns from those rows once and caches them, and getNumCols
 * counts them. checkForClusterIndex logs an impact for an index cluster that has no index. A query
 * that fails is logged as an impact and yields no rows, so callers never see an exception.
 */
package oracle.sysman.vbz.vbzt;

import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.vbos.VbosClusterPackage.VbosClusterColumn;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Work item for a cluster, which the destination's dictionary describes.
 */
public class VbztClusterWorkItem extends VbztSchemaWorkItem
{
    /**
     * Static, so every cluster work item shares this one hash, and it serves as both the alter and
     * the validity hash.
     */
    private static VbzuRuleHash m_rules = new VbzuRuleHash();
    /**
     * Null until the first getClusterColumnInfo call; after that it is reused and never rebuilt.
     */
    private Hashtable m_columns;

    public int getVxxObjectType()
    {
        return 0;
    }

    protected VboDBObjectImpl getNewDBObjectImpl()
    {
        return null;
    }

    VbztWorkItemStats getWorkItemStats()
    {
        return m_wist.clusterStats;
    }

    protected VbzuRuleHash getAlterHash()
    {
        return m_rules;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_rules;
    }

    String getDropText(boolean forLeft)
    {
        // Both schema and object name pass through getQuotedName and are joined by a dot.
        return "DROP CLUSTER " + getQuotedName(getSchemaName()) + "." + getQuotedName(getObjectName());
    }

    /**
     * The rows of sql for this cluster (binds: schema, name), or none after a logged error.
     */
    private Vector query(String sql, int width)
    {
        // Created before the try, so a failure after some rows were read returns those rows rather
        // than none.
        Vector rows = new Vector();
        VdbParamList binds = new VdbParamList();
        binds.addItem(getSchemaName());
        binds.addItem(getObjectName());
        try
        {
            VdbStatement stmt = m_wist.getSession().createStatement(sql, binds);
            try
            {
                VdbResultSet rs = m_wist.getSession().executeQuery(stmt);
                while (rs.next())
                {
                    String[] row = new String[width];
                    for (int i = 0; i < width; i++)
                    {
                        // Result columns are numbered from 1, hence i + 1; each row holds exactly
                        // width values.
                        row[i] = rs.getString(i + 1);
                    }
                    rows.addElement(row);
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (Exception e)
        {
            // Any exception, from the statement, the execution or the reads, is logged as an
            // impact with its message and traced, not rethrown.
            m_wist.logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"),
                             getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e);
        }
        return rows;
    }

    /**
     * The cluster key's columns by position (Integer from 0): name, datatype, length (precision
     * for a number, 0 when not given) and scale (0 when not given).
     */
    Hashtable getClusterColumnInfo()
    {
        // An empty table from a failed query is cached too, so the query is not tried again for
        // this item.
        if (m_columns == null)
        {
            m_columns = new Hashtable();
            // ORDER BY COLUMN_ID puts the keys 0, 1, 2 … in column order; for a NUMBER(10,2)
            // column the row is "10", "2", and for a VARCHAR2(30) column it is "30", "0", because
            // length comes from DATA_LENGTH and missing scale becomes 0.
            Vector rows = query("SELECT COLUMN_NAME, DATA_TYPE, CASE WHEN DATA_TYPE = 'NUMBER' THEN NVL(DATA_PRECISION, 0)"
                                + " ELSE DATA_LENGTH END, NVL(DATA_SCALE, 0) FROM ALL_TAB_COLUMNS"
                                + " WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", 4);
            for (int i = 0; i < rows.size(); i++)
            {
                String[] row = (String[]) rows.elementAt(i);
                VbosClusterColumn column = new VbosClusterColumn();
                column.name = row[0];
                column.datatype = row[1];
                column.length = Short.parseShort(row[2]);
                // The fourth value, the scale, is stored in the field named precision.
                column.precision = Short.parseShort(row[3]);
                m_columns.put(Integer.valueOf(i), column);
            }
        }
        return m_columns;
    }

    int getNumCols()
    {
        // 0 both for a cluster with no columns and after a failed query.
        return getClusterColumnInfo().size();
    }

    /**
     * An index cluster takes no rows before its cluster index exists: reports one without.
     */
    void checkForClusterIndex()
    {
        Vector type = query("SELECT CLUSTER_TYPE FROM ALL_CLUSTERS WHERE OWNER = ? AND CLUSTER_NAME = ?", 1);
        // Logs only when a type row exists, reads "INDEX" and the index query returns no rows;
        // because a failed query returns no rows, a failed index query also leads to the log.
        if (!type.isEmpty() && "INDEX".equals(((String[]) type.elementAt(0))[0])
            && query("SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_OWNER = ? AND TABLE_NAME = ?", 1).isEmpty())
        {
            m_wist.logImpact("0010", "0002", new VbztComment("2277", getEntryKey()), new VbztComment("1020"),
                             getVxxObjectType(), getEntryKey());
        }
    }
}
