/*
 * Runs the organisation rules against T1 (keyed, with CLOB column NOTE), T2 (no key) and T3
 * (keyed, no LOB). The rules also read the other diffs in the work item's right diffs. The same
 * fired entry can therefore get different answers depending on what db.table was given: T1 fails
 * to become index-organized on its own but passes when an overflow diff sits beside the change.
 * The CA tests check the flags and values that the rules leave on the work item.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.column;
import static oracle.sysman.vbz.vbzt.RuleFixture.constraint;
import static oracle.sysman.vbz.vbzt.RuleFixture.diff;
import static oracle.sysman.vbz.vbzt.RuleFixture.scalar;
import static oracle.sysman.vbz.vbzt.RuleFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * A table's organisation: index-organized, clustered, its overflow segment and LOBs in row, moves
 * to another tablespace, and the repair of migrated rows.
 */
class OrganisationRulesTest
{
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        db = new RuleFixture("RULEORG", "CREATE TABLE T1 (ID NUMBER(10) PRIMARY KEY, NOTE CLOB)",
                             "CREATE TABLE T2 (ID NUMBER(10), NAME VARCHAR2(20))",
                             "CREATE TABLE T3 (ID NUMBER(10) PRIMARY KEY)");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    /**
     * Builds an IOT scalar diff. With true it asks for the table to become index-organized.
     */
    static VbzuDiffEntry iot(boolean value)
    {
        return scalar(VbzuDiffAttribute.IOT, new VbzuBoolDiffValue(value));
    }

    @Test
    void anIndexOrganizedTableNeedsAKeyAndNoLobInRow() throws Exception
    {
        VbzuDiffEntry toIot = iot(true);
        // T2 has no primary key, so the change is refused with Vbz-2227.
        assertFalse(new VbztTableIOTVC().fire(toIot, db.table("T2", toIot)));
        assertTrue(db.impacts().contains("Vbz-2227"), db.impacts());
        // T1 has a key, but its CLOB column NOTE makes the change fail. The failure is logged as
        // Vbz-2238 with the column's name.
        assertFalse(new VbztTableIOTVC().fire(toIot, db.table("T1", toIot)));
        assertTrue(db.impacts().contains("Vbz-2238 NOTE"), db.impacts());
        VbzuDiffEntry overflow = scalar(VbzuDiffAttribute.OVERFLOW, VbzuBoolDiffValue.TRUE);
        VbztTableWorkItem withOverflow = db.table("T1", toIot, overflow);
        assertTrue(new VbztTableIOTVC().fire(toIot, withOverflow));
        assertTrue(new VbztTableOverflowCA().fire(overflow, withOverflow));
        assertTrue(withOverflow.amAddingOverflowDataSeg());
        VbzuDiffEntry noOverflow = scalar(VbzuDiffAttribute.OVERFLOW, VbzuBoolDiffValue.FALSE);
        // With overflow set to false beside the IOT change, T1's overflow rule fails, just as the
        // IOT rule failed above without overflow.
        assertFalse(new VbztTableOverflowVC().fire(noOverflow, db.table("T1", toIot, noOverflow)));
    }

    @Test
    void aNewLobColumnWithNoInRowDiffIsNotInRow() throws Exception
    {
        VbzuDiffEntry toIot = iot(true);
        VbzuDiffEntry add = column(VbzuDiffAttribute.EXISTENCE, "DOC", VbzuBoolDiffValue.TRUE);
        VbzuDiffEntry clob = column(VbzuDiffAttribute.COLUMN_DATATYPE, "DOC", new VbzuDatatypeDiffValue("CLOB", -1, -1));
        // T3's only LOB is DOC, a new CLOB column with no ENABLE_IN_ROW diff. Both the IOT change
        // and the overflow-false change pass here, unlike T1 with NOTE.
        assertTrue(new VbztTableIOTVC().fire(toIot, db.table("T3", toIot, add, clob)));
        VbzuDiffEntry noOverflow = scalar(VbzuDiffAttribute.OVERFLOW, VbzuBoolDiffValue.FALSE);
        assertTrue(new VbztTableOverflowVC().fire(noOverflow, db.table("T3", toIot, add, clob, noOverflow)));
    }

    @Test
    void aLobGoesInRowOfAnIndexOrganizedTableOnlyWithOverflow() throws Exception
    {
        VbzuDiffEntry inRow = column(VbzuDiffAttribute.ENABLE_IN_ROW, "NOTE", VbzuBoolDiffValue.TRUE);
        assertTrue(new VbztTableEnableInRowVC().fire(inRow, db.table("T1", inRow)));
        // The same in-row request fails once an IOT diff sits beside it. It passes again when an
        // overflow diff is added as well.
        assertFalse(new VbztTableEnableInRowVC().fire(inRow, db.table("T1", iot(true), inRow)));
        assertTrue(db.impacts().contains("Vbz-2238 NOTE"), db.impacts());
        VbzuDiffEntry overflow = scalar(VbzuDiffAttribute.OVERFLOW, VbzuBoolDiffValue.TRUE);
        assertTrue(new VbztTableEnableInRowVC().fire(inRow, db.table("T1", iot(true), overflow, inRow)));
    }

    @Test
    void anIndexOrganizedTableIsNotClustered() throws Exception
    {
        VbzuDiffEntry clustered = scalar(VbzuDiffAttribute.IS_TABLE_CLUSTERED, VbzuBoolDiffValue.TRUE);
        assertTrue(new VbztTableIsClusteredVC().fire(clustered, db.table("T1", clustered)));
        // Clustering on its own is accepted. Combined with an IOT change it is refused with
        // Vbz-2226.
        assertFalse(new VbztTableIsClusteredVC().fire(clustered, db.table("T1", iot(true), clustered)));
        assertTrue(db.impacts().contains("Vbz-2226"), db.impacts());
    }

    @Test
    void aTablespaceChangeMovesTheTable() throws Exception
    {
        VbzuDiffEntry move = scalar(VbzuDiffAttribute.TABLESPACE, text("USERS"));
        VbztTableWorkItem t2 = db.table("T2", move);
        assertTrue(new VbztTableTrueIfNewSubobjectCA().fire(move, t2));
        assertTrue(RuleFixture.flag(t2, "m_alterTableMove"));
        VbzuDiffEntry rename = scalar(VbzuDiffAttribute.OBJECT_NAME, text("T3"));
        // The same tablespace change returns false when a rename to T3 is among the work item's
        // diffs.
        assertFalse(new VbztTableTrueIfNewSubobjectCA().fire(move, db.table("T2", move, rename)));
    }

    @Test
    void migratedRowsAreRepairedForTheTableOrOnePartition() throws Exception
    {
        VbzuDiffEntry repair = diff(VbzuDiffAttribute.REPAIR_MIGRATEDROW, VbzuDiffSubobject.PARTITION, "P1",
                                    VbzuBoolDiffValue.TRUE);
        VbztTableWorkItem t2 = db.table("T2", repair);
        // The diff's subobject is partition P1, so the repair is recorded and that partition's
        // name is kept on the work item.
        assertTrue(new VbztTableMigrateCA().fire(repair, t2));
        assertTrue(t2.getRepairRows());
        assertEquals("P1", t2.getRepairRowsPartitionName());
    }

    @Test
    void aNewConstraintBodyIsDroppedAndCreated() throws Exception
    {
        VbzuDiffEntry body = diff(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, "T2_C", text("CHECK (ID > 0)"));
        VbztTableWorkItem t2 = db.table("T2", body);
        assertTrue(new VbztTableBodyCA().fire(body, t2));
        assertTrue(t2.getAlterDropCreate());
        // T2 has no constraint T2_C here, yet a body diff for it switches on drop and create. When
        // the work item also holds an existence-true diff that creates T2_C, drop and create stays
        // off.
        VbztTableWorkItem created = db.table("T2", constraint(VbzuDiffAttribute.EXISTENCE, "T2_C", true), body);
        assertTrue(new VbztTableBodyCA().fire(body, created));
        assertFalse(created.getAlterDropCreate());
    }
}
