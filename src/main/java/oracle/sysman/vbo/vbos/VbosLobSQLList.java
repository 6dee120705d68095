package oracle.sysman.vbo.vbos;

import java.util.Hashtable;

/**
 * The SQL that VbosLobImpl runs, by name. GetLobDetails binds owner, table and LOB column;
 * GetAllXMLColsDetails owner and table. Both give segment, index, chunk (0 when unset),
 * pctversion, cache, logging and in-row; the second then the XMLType column.
 */
public class VbosLobSQLList
{
    /**
     * The one shared instance; the constructor is private.
     */
    public static VbosLobSQLList sqlList = new VbosLobSQLList();

    private Hashtable m_items = new Hashtable();

    private VbosLobSQLList()
    {
        m_items.put("GetLobDetails",
            "SELECT SEGMENT_NAME, INDEX_NAME, NVL(CHUNK, 0), PCTVERSION, CACHE, LOGGING, IN_ROW FROM ALL_LOBS"
            + " WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?");
        // The join keeps only the LOB columns of XMLTYPE columns. The column name comes eighth,
        // after the seven LOB values.
        m_items.put("GetAllXMLColsDetails",
            "SELECT L.SEGMENT_NAME, L.INDEX_NAME, NVL(L.CHUNK, 0), L.PCTVERSION, L.CACHE, L.LOGGING, L.IN_ROW,"
            + " C.COLUMN_NAME FROM ALL_LOBS L, ALL_TAB_COLUMNS C WHERE L.OWNER = ? AND L.TABLE_NAME = ?"
            + " AND C.OWNER = L.OWNER AND C.TABLE_NAME = L.TABLE_NAME AND C.COLUMN_NAME = L.COLUMN_NAME"
            + " AND C.DATA_TYPE = 'XMLTYPE'");
    }

    public String getSQLItem(String name)
    {
        // An unknown name gives null.
        return (String) m_items.get(name);
    }
}
