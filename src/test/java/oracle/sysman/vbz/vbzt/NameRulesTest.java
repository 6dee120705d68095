/*
 * Runs the name rules against T1, which has primary key T1_PK, and T2, which has check constraint
 * T2_C. A column rename sets an alter flag. A constraint rename switches on drop and create. A
 * partition rename returns false. A rename to a constraint name already used in the schema is
 * logged as an impact. A table rename through VbztTableObjNameCA returns false and logs nothing.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.column;
import static oracle.sysman.vbz.vbzt.RuleFixture.diff;
import static oracle.sysman.vbz.vbzt.RuleFixture.flag;
import static oracle.sysman.vbz.vbzt.RuleFixture.scalar;
import static oracle.sysman.vbz.vbzt.RuleFixture.text;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;

/**
 * Renaming a table's columns, constraints and partitions, and the table itself.
 */
class NameRulesTest
{
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        db = new RuleFixture("RULENAME", "CREATE TABLE T1 (ID NUMBER(10), NAME VARCHAR2(20), CONSTRAINT T1_PK PRIMARY KEY (ID))",
                             "CREATE TABLE T2 (ID NUMBER(10), CONSTRAINT T2_C CHECK (ID > 0))");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    @Test
    void columnsRenameInPlaceAndConstraintsByDropAndCreate() throws Exception
    {
        VbzuDiffEntry col = column(VbzuDiffAttribute.NAME, "NAME", text("FULL_NAME"));
        VbztTableWorkItem t1 = db.table("T1", col);
        assertTrue(new VbztTableNameCA().fire(col, t1));
        assertTrue(flag(t1, "m_alterRenameColumn"));
        // A column rename alone does not switch on drop and create. The constraint rename below is
        // what switches it on.
        assertFalse(t1.getAlterDropCreate());
        VbzuDiffEntry cons = diff(VbzuDiffAttribute.NAME, VbzuDiffSubobject.CONSTRAINT, "T1_PK", text("T1_KEY"));
        assertTrue(new VbztTableNameCA().fire(cons, t1));
        assertTrue(t1.getAlterDropCreate());
        VbzuDiffEntry part = diff(VbzuDiffAttribute.NAME, VbzuDiffSubobject.PARTITION, "P1", text("P2"));
        assertFalse(new VbztTableNameCA().fire(part, t1));
    }

    @Test
    void aConstraintRenamedToANameInUseIsReported() throws Exception
    {
        VbzuDiffEntry cons = diff(VbzuDiffAttribute.NAME, VbzuDiffSubobject.CONSTRAINT, "T1_PK", text("T2_C"));
        // T2_C belongs to T2, so renaming T1_PK to it clashes. Fire still returns true, and the
        // clash is logged with the name and the schema.
        assertTrue(new VbztTableNameVC().fire(cons, db.table("T1", cons)));
        assertTrue(db.impacts().contains("Vbz-2273 T2_C APP"), db.impacts());
    }

    @Test
    void aTableWithoutSnapshotLogsIsNotRenamedThroughThem() throws Exception
    {
        VbzuDiffEntry name = scalar(VbzuDiffAttribute.OBJECT_NAME, text("T3"));
        assertFalse(new VbztTableObjNameCA().fire(name, db.table("T1", name)));
        // Reads m_impacts directly to check that the list is empty, not just free of one code.
        assertTrue(db.wist.m_impacts.isEmpty(), db.impacts());
    }
}
