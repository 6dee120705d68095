/*
 * Checks single constraint rules of the table translation against real tables made by RuleFixture.
 * Each test builds diff entries with the RuleFixture helpers, wraps them in a work item for T1 or
 * T2, and fires a VC or CA rule on one entry. It then checks the rule's boolean result, the work
 * item's getAlterDropCreate flag or the fixture's impact text. The session is closed after all
 * tests.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.constraint;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * Primary keys and the state of constraints: enabled, deferrable, initially deferred.
 */
class ConstraintRulesTest
{
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        // T1 has primary key T1_PK on ID and check T1_C on CODE, plus a column CODES whose name
        // starts with CODE. T2 has no key.
        db = new RuleFixture("RULECONS", "CREATE TABLE T1 (ID NUMBER(10), CODE NUMBER(5), CODES NUMBER(5), CONSTRAINT T1_PK PRIMARY KEY (ID),"
                             + " CONSTRAINT T1_C CHECK (CODE > 0))", "CREATE TABLE T2 (ID NUMBER(10))");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    @Test
    void aTableTakesOnePrimaryKey() throws Exception
    {
        // A primary key T1_U added to T1, which already has T1_PK, is refused, and the impact
        // names both keys.
        VbzuDiffEntry second = constraint(VbzuDiffAttribute.PRIMARY, "T1_U", true);
        assertFalse(new VbztTablePrimaryVC().fire(second, db.table("T1", second)));
        assertTrue(db.impacts().contains("Vbz-2112 T1_U T1_PK"), db.impacts());
        VbzuDiffEntry first = constraint(VbzuDiffAttribute.PRIMARY, "T2_PK", true);
        VbztTableWorkItem t2 = db.table("T2", first);
        // A first key on T2 passes the check, and the change rule turns getAlterDropCreate on.
        assertTrue(new VbztTablePrimaryVC().fire(first, t2));
        assertTrue(new VbztTablePrimaryCA().fire(first, t2));
        assertTrue(t2.getAlterDropCreate());
    }

    @Test
    void disablingAPrimaryKeyHandlesItsForeignKeys() throws Exception
    {
        // Disabling the primary key turns getAlterDropCreate on, while disabling the check T1_C in
        // a fresh work item leaves it off.
        VbzuDiffEntry pk = constraint(VbzuDiffAttribute.ENABLED, "T1_PK", false);
        VbztTableWorkItem t1 = db.table("T1", pk);
        assertTrue(new VbztTableEnabledCA().fire(pk, t1));
        assertTrue(t1.getAlterDropCreate());
        VbzuDiffEntry check = constraint(VbzuDiffAttribute.ENABLED, "T1_C", false);
        VbztTableWorkItem again = db.table("T1", check);
        assertTrue(new VbztTableEnabledCA().fire(check, again));
        assertFalse(again.getAlterDropCreate());
    }

    @Test
    void deferralChangesInPlaceOnlyForADeferrableConstraint() throws Exception
    {
        // An initially deferred change alone turns the flag on. With DEFERRABLE in the same work
        // item, the deferred rule leaves the flag off and the deferrable rule turns it on.
        VbzuDiffEntry deferred = constraint(VbzuDiffAttribute.DEFERRED, "T1_C", true);
        VbztTableWorkItem t1 = db.table("T1", deferred);
        assertTrue(new VbztTableDeferredCA().fire(deferred, t1));
        assertTrue(t1.getAlterDropCreate());
        VbzuDiffEntry deferrable = constraint(VbzuDiffAttribute.DEFERRABLE, "T1_C", true);
        VbztTableWorkItem both = db.table("T1", deferrable, deferred);
        assertTrue(new VbztTableDeferredCA().fire(deferred, both));
        assertFalse(both.getAlterDropCreate());
        assertTrue(new VbztTableDeferrableCA().fire(deferrable, both));
        assertTrue(both.getAlterDropCreate());
    }

    @Test
    void anInitiallyDeferredConstraintMustBeDeferrable() throws Exception
    {
        VbzuDiffEntry deferred = constraint(VbzuDiffAttribute.DEFERRED, "T1_C", true);
        // Without a DEFERRABLE entry alongside, the deferred change fails the check with Vbz-2271
        // naming T1_C.
        assertFalse(new VbztTableDeferrableVC().fire(deferred, db.table("T1", deferred)));
        assertTrue(db.impacts().contains("Vbz-2271 T1_C"), db.impacts());
        VbzuDiffEntry deferrable = constraint(VbzuDiffAttribute.DEFERRABLE, "T1_C", true);
        assertTrue(new VbztTableDeferrableVC().fire(deferred, db.table("T1", deferrable, deferred)));
    }

    @Test
    void droppingAColumnDropsOnlyAChecksBodyThatNamesIt() throws Exception
    {
        // 'CODES > 0' contains CODE only inside CODES, so dropping CODE raises no Vbz-2021. 'CODE
        // > CODES' names the column and does raise it.
        VbzuDiffEntry other = RuleFixture.diff(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, "T1_C",
                                               RuleFixture.text("CODES > 0"));
        db.table("T1", other).dropColumnMsg("CODE", "T1_C", "CHECK", db.wist);
        assertFalse(db.impacts().contains("Vbz-2021"), db.impacts());
        VbzuDiffEntry own = RuleFixture.diff(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, "T1_C",
                                             RuleFixture.text("CODE > CODES"));
        db.table("T1", own).dropColumnMsg("CODE", "T1_C", "CHECK", db.wist);
        assertTrue(db.impacts().contains("Vbz-2021 CODE T1_C"), db.impacts());
    }
}
