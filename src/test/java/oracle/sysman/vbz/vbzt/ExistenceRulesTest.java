/*
 * Runs the existence rules for a table's columns, constraints and partitions against T1 and T2,
 * where T2 carries unique constraint T2_U. The CA rules leave flags on the work item. The VC rules
 * either return false or log an impact in the translator.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.column;
import static oracle.sysman.vbz.vbzt.RuleFixture.constraint;
import static oracle.sysman.vbz.vbzt.RuleFixture.diff;
import static oracle.sysman.vbz.vbzt.RuleFixture.flag;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * Adding and dropping columns, constraints and partitions of a table.
 */
class ExistenceRulesTest
{
    /**
     * Shared by all tests. Each db.table call replaces db.wist with a new translator, so impacts()
     * shows only what was logged since the last table call.
     */
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        db = new RuleFixture("RULEEXIST", "CREATE TABLE T1 (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20), NOTE VARCHAR2(10))",
                             "CREATE TABLE T2 (ID NUMBER(10), CONSTRAINT T2_U UNIQUE (ID))");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    @Test
    void aColumnIsDroppedByAlterAndAPartitionNot() throws Exception
    {
        VbzuDiffEntry drop = column(VbzuDiffAttribute.EXISTENCE, "NOTE", VbzuBoolDiffValue.FALSE);
        VbztTableWorkItem t1 = db.table("T1", drop);
        assertTrue(new VbztTableExistenceCA().fire(drop, t1));
        assertTrue(flag(t1, "m_alterDropColumn"));
        VbzuDiffEntry part = diff(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.PARTITION, "P1", VbzuBoolDiffValue.FALSE);
        // This rule does not handle dropping a partition. The same fire that returned true for a
        // column drop returns false here.
        assertFalse(new VbztTableExistenceCA().fire(part, t1));
        VbzuDiffEntry cons = constraint(VbzuDiffAttribute.EXISTENCE, "T1_C", false);
        assertTrue(new VbztTableExistenceCA().fire(cons, t1));
        assertTrue(t1.getAlterDropCreate());
    }

    @Test
    void anAddedColumnCanBeDroppedOnRevert() throws Exception
    {
        VbzuDiffEntry add = column(VbzuDiffAttribute.EXISTENCE, "AGE", VbzuBoolDiffValue.TRUE);
        VbztTableWorkItem t1 = db.table("T1", add);
        assertTrue(new VbztTableExistenceVC().fire(add, t1));
        assertTrue(t1.amAddingColumns());
        assertTrue(flag(t1, "m_dropColOnRevert"));
    }

    @Test
    void aNewConstraintNameTakenInTheSchemaIsReported() throws Exception
    {
        VbzuDiffEntry add = constraint(VbzuDiffAttribute.EXISTENCE, "T2_U", true);
        VbztTableWorkItem t1 = db.table("T1", add);
        // The rule still returns true. The clash with T2's constraint in schema APP shows up only
        // as a logged impact naming the constraint and the schema.
        assertTrue(new VbztTableExistenceVC().fire(add, t1));
        assertTrue(db.impacts().contains("Vbz-2273 T2_U APP"), db.impacts());
        VbzuDiffEntry own = constraint(VbzuDiffAttribute.EXISTENCE, "T2_U", true);
        // Firing on T2 builds a new translator, so the check below sees only this call's impacts.
        // A table that adds a constraint name it already owns logs no clash.
        new VbztTableExistenceVC().fire(own, db.table("T2", own));
        assertFalse(db.impacts().contains("Vbz-2273"), db.impacts());
    }

    @Test
    void aNewPartitionNeedsPartitioning() throws Exception
    {
        VbzuDiffEntry part = diff(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.PARTITION, "P1", VbzuBoolDiffValue.TRUE);
        // T1 is created without partitions. Adding one is refused and logs Vbz-2110.
        assertFalse(new VbztTableExistenceVC().fire(part, db.table("T1", part)));
        assertTrue(db.impacts().contains("Vbz-2110"));
    }
}
