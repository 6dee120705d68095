package oracle.sysman.vbo.vbos;

import java.util.Locale;
import java.util.Vector;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * The storage of a LOB's data segment, current and original, and the clauses that set it. A
 * segment being created has nothing to read; an existing one is read from DBA_SEGMENTS.
 */
public class VbosLobDSIXImpl
{
    /**
     * NVL turns unset numbers into 0, which the attributes read as not set; TABLESPACE_NAME can
     * still be null.
     */
    private static final String GET_SEGMENT = "SELECT TABLESPACE_NAME, NVL(INITIAL_EXTENT, 0), NVL(MIN_EXTENTS, 0),"
        + " NVL(FREELISTS, 0), NVL(FREELIST_GROUPS, 0) FROM DBA_SEGMENTS WHERE SEGMENT_NAME = ?";

    /**
     * Starts as creating, so nothing is read until setCreatingMode(false).
     */
    private boolean               m_creating = true;
    private VbosLobDSIXAttributes m_current = new VbosLobDSIXAttributes();
    private VbosLobDSIXAttributes m_original = new VbosLobDSIXAttributes();

    public void initCreating(Locale locale, VdbAutoCommitSession session)
    {
        m_creating = true;
    }

    void setCreatingMode(boolean creating)
    {
        m_creating = creating;
    }

    /**
     * The attributes are handed in (setCurrent, setOriginal) at this level rather than read.
     */
    void setDSIXInit(int level)
    {
        VxxtTRACE.out("VbosLobDSIXImpl: storage attributes handed in at level " + level);
    }

    VbosLobDSIXAttributes getCurrent()
    {
        return m_current;
    }

    void setCurrent(VbosLobDSIXAttributes current)
    {
        m_current = current;
    }

    void setOriginal(VbosLobDSIXAttributes original)
    {
        m_original = original;
    }

    void saveSelectiveState(int level)
    {
        // A copy, so later changes to the current attributes leave the saved original as it is.
        m_original = (VbosLobDSIXAttributes) m_current.clone();
    }

    /**
     * Reads the storage of the LOB's segment into its attributes, which become the current ones.
     */
    void initStorageInfoForDS(VdbAutoCommitSession session, VbosLobAttributes lob)
        throws VdbSQLException, VdbLostConnectionException
    {
        readStorage(session, lob);
        // The LOB's own storage object becomes current, so later sets here change the LOB as well.
        m_current = lob.m_dsStorageAttributes;
    }

    void initXMLTypeStorageInfoForDS(VdbAutoCommitSession session, Vector lobs)
        throws VdbSQLException, VdbLostConnectionException
    {
        for (int i = 0; i < lobs.size(); i++)
        {
            // Only fills each LOB's attributes; the current attributes here stay as they are.
            readStorage(session, (VbosLobAttributes) lobs.elementAt(i));
        }
    }

    private void readStorage(VdbAutoCommitSession session, VbosLobAttributes lob)
        throws VdbSQLException, VdbLostConnectionException
    {
        if (m_creating)
        {
            // A segment being created has no row to read, so its attributes keep their values.
            return;
        }
        VdbParamList binds = new VdbParamList();
        binds.addItem(lob.m_dataSegmentName);
        VdbStatement stmt = session.createStatement(GET_SEGMENT, binds);
        try
        {
            VdbResultSet rs = session.executeQuery(stmt);
            // Without a row, the attributes are left unchanged; only the first row is read.
            if (rs.next())
            {
                VbosLobDSIXAttributes storage = lob.m_dsStorageAttributes;
                // A null tablespace becomes "", which means the default.
                storage.tablespace = rs.getString(1) == null ? "" : rs.getString(1);
                storage.iniExtent = rs.getInt(2);
                // INITIAL_EXTENT is read in bytes, so the unit is reset to 1.
                storage.iniExtentUnit = 1;
                storage.minExtent = rs.getInt(3);
                storage.freeLists = rs.getInt(4);
                storage.freeListGroups = rs.getInt(5);
            }
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * "TABLESPACE name" when the current tablespace is set and, unless the segment is new,
     * differs from the original; else "".
     */
    String tablespaceClause(boolean isNew)
    {
        String tablespace = m_current.tablespace == null ? "" : m_current.tablespace;
        // An empty tablespace gives no clause, because "" means the default.
        if (tablespace.equals("") || (!isNew && tablespace.equals(m_original.tablespace)))
        {
            return "";
        }
        return "TABLESPACE " + VbosSchemaObjectImpl.quote(tablespace);
    }

    /**
     * The storage clause of what is set in the current attributes and differs from the original
     * ones, or, for a new segment, from the defaults.
     */
    String storageClause(boolean isNew)
    {
        // A new segment is compared with a fresh default object, not with its original.
        return VbosStorageImpl.storageClause(m_current, isNew ? new VbosLobDSIXAttributes() : m_original);
    }
}
