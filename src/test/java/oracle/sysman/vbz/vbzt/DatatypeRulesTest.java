/*
 * Fires the datatype, default and null-constraint rules of the table translation on column diffs
 * against T1, which RuleFixture creates. Each test checks the rule's boolean result and the
 * fixture's impact text.
 */
package oracle.sysman.vbz.vbzt;

import static oracle.sysman.vbz.vbzt.RuleFixture.column;
import static oracle.sysman.vbz.vbzt.RuleFixture.text;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;

/**
 * Changing a column's datatype, default and nullability.
 */
class DatatypeRulesTest
{
    static RuleFixture db;

    @BeforeAll
    static void tables() throws Exception
    {
        // ID is NUMBER(10), NAME is VARCHAR2(20) and NOTE is VARCHAR2(10).
        db = new RuleFixture("RULETYPE", "CREATE TABLE T1 (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20), NOTE VARCHAR2(10))");
    }

    @AfterAll
    static void close() throws Exception
    {
        db.session.close();
    }

    /**
     * Builds a COLUMN_DATATYPE diff whose new and old values each carry a type and a length. The
     * third value is 0 for NUMBER and -1 otherwise.
     */
    static VbzuDiffEntry retype(String column, String oldType, int oldLength, String newType, int newLength)
        throws Exception
    {
        VbzuDiffEntry diff = column(VbzuDiffAttribute.COLUMN_DATATYPE, column,
                                    new VbzuDatatypeDiffValue(newType, newLength, newType.equals("NUMBER") ? 0 : -1));
        diff.setOldValue(new VbzuDatatypeDiffValue(oldType, oldLength, oldType.equals("NUMBER") ? 0 : -1));
        return diff;
    }

    @Test
    void onlyWideningChangesApplyInPlace() throws Exception
    {
        // Applied in place: VARCHAR2 20 to 30 (logged as Vbz-2117), NUMBER 10 to 12, and VARCHAR2
        // to TIMESTAMP(6). Refused: VARCHAR2 20 to 10, NUMBER 10 to 5, and VARCHAR2 to CLOB.
        VbzuDiffEntry wider = retype("NAME", "VARCHAR2", 20, "VARCHAR2", 30);
        VbztTableWorkItem t1 = db.table("T1", wider);
        assertTrue(new VbztTableDatatypeCA().fire(wider, t1));
        assertTrue(db.impacts().contains("Vbz-2117 NAME"), db.impacts());
        assertFalse(new VbztTableDatatypeCA().fire(retype("NAME", "VARCHAR2", 20, "VARCHAR2", 10), t1));
        assertFalse(new VbztTableDatatypeCA().fire(retype("ID", "NUMBER", 10, "NUMBER", 5), t1));
        assertTrue(new VbztTableDatatypeCA().fire(retype("ID", "NUMBER", 10, "NUMBER", 12), t1));
        assertFalse(new VbztTableDatatypeCA().fire(retype("NOTE", "VARCHAR2", 10, "CLOB", -1), t1));
        assertTrue(new VbztTableDatatypeCA().fire(retype("NOTE", "VARCHAR2", 10, "TIMESTAMP(6)", 10), t1));
    }

    @Test
    void aTableKeepsOneLongColumn() throws Exception
    {
        // Turning two columns of one table into LONG fails the check on the second, with Vbz-2270
        // naming both. A single LONG column passes, and so does a change to SDO_GEOMETRY.
        VbzuDiffEntry first = retype("NAME", "VARCHAR2", 20, "LONG", -1);
        VbzuDiffEntry second = retype("NOTE", "VARCHAR2", 10, "LONG", -1);
        VbztTableWorkItem t1 = db.table("T1", first, second);
        assertFalse(new VbztTableDatatypeVC().fire(second, t1));
        assertTrue(db.impacts().contains("Vbz-2270 NOTE NAME"), db.impacts());
        VbzuDiffEntry one = retype("NAME", "VARCHAR2", 20, "LONG", -1);
        assertTrue(new VbztTableDatatypeVC().fire(one, db.table("T1", one)));
        VbzuDiffEntry unknown = retype("NAME", "VARCHAR2", 20, "SDO_GEOMETRY", -1);
        assertTrue(new VbztTableDatatypeVC().fire(unknown, db.table("T1", unknown)));
    }

    @Test
    void aLongColumnsDefaultIsNotChangedInPlace() throws Exception
    {
        // A default change alone applies in place, but not when the same work item also turns NAME
        // into LONG. A NOT NULL change applies in place.
        VbzuDiffEntry def = column(VbzuDiffAttribute.DEFAULT_VALUE, "NAME", text("'x'"));
        VbztTableWorkItem t1 = db.table("T1", def);
        assertTrue(new VbztTableDefaultValueCA().fire(def, t1));
        assertFalse(new VbztTableDefaultValueCA().fire(def, db.table("T1", retype("NAME", "VARCHAR2", 20, "LONG", -1), def)));
        VbzuDiffEntry notNull = column(VbzuDiffAttribute.NULL_CONSTRAINT, "NAME", VbzuBoolDiffValue.TRUE);
        assertTrue(new VbztTableNullConstraintCA().fire(notNull, db.table("T1", notNull)));
    }
}
