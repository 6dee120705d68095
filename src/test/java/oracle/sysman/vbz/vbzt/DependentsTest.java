/*
 * Adds T1's work item to the dependency tree and checks what the translator gains for a foreign
 * key on T2 that references T1, and for an index on T1. The walk fills the translator that
 * db.table made, so later lookups go through db.wist and not through another table call. T2's
 * foreign key prelude then becomes a script step: its proceed drops the key and its revert adds
 * the key back.
 */
package oracle.sysman.vbz.vbzt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;

/**
 * A table that is dropped and created again takes along what the destination's dictionary says
 * depends on it: the foreign keys of other tables are dropped before and made again after, its
 * indexes are created again.
 */
class DependentsTest
{
    @Test
    void aDropCreatedTableRecyclesTheForeignKeysAndIndexesOnIt() throws Exception
    {
        RuleFixture db = new RuleFixture("RULEDEPS", "CREATE TABLE T1 (ID NUMBER(10), CONSTRAINT T1_PK PRIMARY KEY (ID))",
                                         "CREATE TABLE T2 (ID NUMBER(10), T1_ID NUMBER(10),"
                                         + " CONSTRAINT T2_FK FOREIGN KEY (T1_ID) REFERENCES T1 (ID))",
                                         "CREATE INDEX T1_IX ON T1 (ID DESC)");
        VbztTableWorkItem t1 = db.table("T1");
        t1.addToDependencyTree(null, new Vector(), db.wist, true);
        assertEquals(4, t1.getState());

        // The fixture only asked for T1, yet the translator holds a work item for T2 under the
        // schema-qualified key APP.T2.
        VbztTableWorkItem t2 = (VbztTableWorkItem) db.wist.findEntry(VbztWorkItem.TABLE, "APP.T2");
        assertNotNull(VbzuDiffCollection.getScalarSubObjectEntry(t2.getFKPreludeDiffs(), VbzuDiffSubobject.CONSTRAINT,
            new VbzuDiffSubobjectId("T2_FK"), VbzuDiffAttribute.EXISTENCE));
        assertEquals(4, db.wist.findEntry(VbztWorkItem.INDEX, "APP.T1_IX").getState());

        VbztScript script = new VbztScript(false);
        t2.generateFKPrelude(script, db.wist);
        VbztScript.Step step = (VbztScript.Step) script.m_steps.elementAt(0);
        // Schema, table and constraint names are quoted. The revert rebuilds T2_FK from its
        // definition at the destination: column T1_ID referencing T1's ID.
        assertEquals("ALTER TABLE \"APP\".\"T2\" DROP CONSTRAINT \"T2_FK\"", ((VbztScript.Piece) step.proceed.elementAt(0)).text);
        assertEquals("ALTER TABLE \"APP\".\"T2\" ADD CONSTRAINT \"T2_FK\" FOREIGN KEY (\"T1_ID\") REFERENCES \"APP\".\"T1\""
                     + " (\"ID\")", ((VbztScript.Piece) step.revert.elementAt(0)).text);
        db.session.close();
    }
}
