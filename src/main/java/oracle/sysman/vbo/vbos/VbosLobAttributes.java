package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboAttributesObject;

/**
 * The storage of one LOB column (m_name): its data segment, CHUNK (unit 1 bytes, 2 K, 4 M),
 * PCTVERSION, CACHE, LOGGING, storage in row and the segment's storage. An empty chunk or
 * pctversion is not set. A clone shares the segment's storage attributes.
 */
public class VbosLobAttributes extends VboAttributesObject
{
    public String  m_name = "";
    public String  m_dataSegmentName;
    public String  m_chunk = "";
    public short   m_chunkUnit = 1;
    public String  m_pctVersion = "";
    public boolean m_bCache = false;
    /**
     * Defaults to true, but it is written only after m_bOverrideDefaultLogging is set.
     */
    public boolean m_bLogging = true;
    public boolean m_bEnableStorageInRow = true;
    /**
     * Set once LOGGING was chosen rather than taken from the default; only then is it written.
     */
    public boolean m_bOverrideDefaultLogging = false;
    /**
     * Each instance gets its own storage object; only a clone shares it.
     */
    public VbosLobDSIXAttributes m_dsStorageAttributes = new VbosLobDSIXAttributes();
}
