/*
 * Runs the VbztDiffRule checks shared by all kinds of object, using T1 (keyed) and T2 in schema
 * APP. Storage numbers are tried on both sides of their limits. The tablespace, schema and name
 * checks are answered by the destination. Partition changes are tried on T1, which is created
 * without partitions.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.diff;
import static oracle.sysman.vbz.vbzt.RuleFixture.scalar;
import static oracle.sysman.vbz.vbzt.RuleFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;

/**
 * The rules shared by all kinds of object: storage ranges, tablespace, schema and name, and
 * partition support, answered from the destination's dictionary.
 */
class SharedRulesTest
{
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        db = new RuleFixture("RULESHARED", "CREATE TABLE T1 (ID NUMBER(10) PRIMARY KEY)", "CREATE TABLE T2 (ID NUMBER(10))");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    /**
     * Builds an integer scalar diff for a storage attribute such as PCTFREE or INITRANS.
     */
    static VbzuDiffEntry number(VbzuDiffAttribute attr, int value)
    {
        return scalar(attr, new VbzuIntegerDiffValue(value));
    }

    @Test
    void storageNumbersMustLieInTheirRange() throws Exception
    {
        VbzuDiffEntry free = number(VbzuDiffAttribute.PCTFREE, 10);
        VbzuDiffEntry used = number(VbzuDiffAttribute.PCTUSED, 95);
        VbztTableWorkItem t1 = db.table("T1", free, used);
        // The rule fires on the PCTFREE entry but also reads PCTUSED from the work item. PCTFREE
        // 10 with PCTUSED 95 (105 together) fails and logs Vbz-2272, while 10 with 40 (50
        // together) passes.
        assertFalse(VbztDiffRule.PctFreeAndUsedVC.fire(free, t1));
        assertTrue(db.impacts().contains("Vbz-2272 PCTFREE 10"));
        assertTrue(VbztDiffRule.PctFreeAndUsedVC.fire(free, db.table("T1", free, number(VbzuDiffAttribute.PCTUSED, 40))));
        // The table call above replaced db.wist, so these range checks are judged only by what
        // fire returns. INITRANS 0 fails, MAXTRANS 255 passes and MAXTRANS 256 fails.
        assertFalse(VbztDiffRule.IniTransVC.fire(number(VbzuDiffAttribute.INITRANS, 0), t1));
        assertTrue(VbztDiffRule.MaxTransVC.fire(number(VbzuDiffAttribute.MAXTRANS, 255), t1));
        assertFalse(VbztDiffRule.MaxTransVC.fire(number(VbzuDiffAttribute.MAXTRANS, 256), t1));
    }

    @Test
    void aTablespaceMustExistAtTheDestination() throws Exception
    {
        VbztTableWorkItem t1 = db.table("T1");
        // <DEFAULT> is accepted as it stands. USERS is refused at this destination with an impact
        // that names the tablespace.
        assertTrue(VbztDiffRule.TablespaceVC.fire(scalar(VbzuDiffAttribute.TABLESPACE, text("<DEFAULT>")), t1));
        assertFalse(VbztDiffRule.TablespaceVC.fire(scalar(VbzuDiffAttribute.TABLESPACE, text("USERS")), t1));
        assertTrue(db.impacts().contains("Vbz-2049 TABLESPACE USERS STORAGE"), db.impacts());
    }

    @Test
    void aNewSchemaMustExistAndANewNameMustBeFree() throws Exception
    {
        VbztTableWorkItem t1 = db.table("T1");
        // APP is the schema the fixture connects as, while NOBODY is refused.
        assertTrue(VbztDiffRule.SchemaNameVC.fire(scalar(VbzuDiffAttribute.SCHEMA_NAME, text("APP")), t1));
        assertFalse(VbztDiffRule.SchemaNameVC.fire(scalar(VbzuDiffAttribute.SCHEMA_NAME, text("NOBODY")), t1));
        assertTrue(VbztDiffRule.ObjectNameVC.fire(scalar(VbzuDiffAttribute.OBJECT_NAME, text("T9")), t1));
        // The fixture created T2, so that name is taken, while T9 is free.
        assertFalse(VbztDiffRule.ObjectNameVC.fire(scalar(VbzuDiffAttribute.OBJECT_NAME, text("T2")), t1));
        // Two impacts are expected, one from the NOBODY refusal and one from the T2 refusal.
        assertEquals(2, db.wist.m_impacts.size(), db.impacts());
    }

    @Test
    void partitionChangesNeedPartitioning() throws Exception
    {
        VbzuDiffEntry part = diff(VbzuDiffAttribute.PARTITION_HIGHVALUES, VbzuDiffSubobject.PARTITION, "P1", text("100"));
        VbztTableWorkItem t1 = db.table("T1", part);
        assertFalse(VbztDiffRule.CheckPartitionSupportVC.fire(part, t1));
        assertTrue(db.impacts().contains("Vbz-2110"));
        // The high-values rule accepts the same change that the partition support check refused.
        assertTrue(new VbztPartitionHighvaluesVC().fire(part, t1));
        assertTrue(VbztDiffRule.True.fire(part, t1) && !VbztDiffRule.False.fire(part, t1));
    }
}
