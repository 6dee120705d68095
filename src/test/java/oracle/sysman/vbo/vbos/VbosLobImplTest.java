/*
 * Builds LOB attribute sets by hand and passes them to VbosLobImpl's static clause builders and
 * its compare. The tests then check the produced clause text or the CHUNK diff entry.
 */
package oracle.sysman.vbo.vbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;

/**
 * The LOB storage clauses and the compare of two LOBs, built from attributes set here.
 */
class VbosLobImplTest
{
    /**
     * Every LOB here is named NOTES and marked as not new; only the chunk, its unit, caching and
     * logging vary.
     */
    static VbosLobAttributes lob(String chunk, short unit, boolean cache, boolean logging)
    {
        VbosLobAttributes lob = new VbosLobAttributes();
        lob.m_name = "NOTES";
        lob.m_chunk = chunk;
        lob.m_chunkUnit = unit;
        lob.m_bCache = cache;
        lob.m_bLogging = logging;
        lob.isNew = false;
        return lob;
    }

    @Test
    void aLoggingChangeKeepsACachedLobCached()
    {
        // Both LOBs are cached and differ only in logging, so the modify clause must not turn
        // caching off.
        String clause = VbosLobImpl.modifyLobStorageClause(lob("", (short) 1, true, false),
                                                           lob("", (short) 1, true, true));
        assertFalse(clause.contains("NOCACHE"), clause);
    }

    @Test
    void theDefaultClauseWritesNoChunkThatIsNotSet()
    {
        // The chunk is the empty string, so the create clause must leave CHUNK out.
        String clause = VbosLobImpl.createLobStorageClause(lob("", (short) 2, false, true), "\"NOTES\"", true);
        assertFalse(clause.contains("CHUNK"), clause);
    }

    @Test
    void aChunkComparedWithAnUnsetOneKeepsItsValue()
    {
        VbzuDiffCollection diffs = new VbzuDiffCollection();
        // One set has chunk 8 and the other none, both with unit 2. The CHUNK entry then carries
        // 8K as its new value.
        VbosLobImpl.internalCompare("NOTES", Types.CLOB, lob("8", (short) 2, false, true),
                                    lob("", (short) 2, false, true), diffs);
        VbzuDiffEntryEnum entries = diffs.elements();
        VbzuDiffEntry chunk = entries.nextEntry();
        // Skips entries until the CHUNK one; the loop relies on such an entry being present.
        while (chunk.getAttributeType() != VbzuDiffAttribute.CHUNK)
        {
            chunk = entries.nextEntry();
        }
        assertEquals("8K", chunk.getNewValue().toString());
    }
}
