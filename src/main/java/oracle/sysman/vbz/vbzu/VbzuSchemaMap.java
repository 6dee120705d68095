package oracle.sysman.vbz.vbzu;

import java.util.Hashtable;

/**
 * The schema a plan puts the objects of each source schema in; a schema it does not name stays
 * as it is.
 */
public class VbzuSchemaMap
{
    private Hashtable m_map = new Hashtable();

    /**
     * From a list such as "SCOTT=HR,A=B"; null or empty maps nothing.
     */
    public VbzuSchemaMap(String list)
    {
        String[] pairs = list == null ? new String[0] : list.split(",");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            // A pair without '=' or with nothing before it is skipped; a later pair for the same
            // schema replaces an earlier one.
            if (eq > 0)
            {
                m_map.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
            }
        }
    }

    public String applyMap(String schema)
    {
        // Lookup is by exact text, so case must match the list.
        return schema == null || !m_map.containsKey(schema) ? schema : (String) m_map.get(schema);
    }
}
