/*
 * Builds a one-step script and checks its stored lines and their Tcl form. The step holds a
 * deferred SQL piece, a data copy that asks for a commit, a Tcl piece and a no-op revert, and a
 * cleanup follows the step.
 */
package oracle.sysman.vbz.vbzt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * A script's steps become the stored lines that the Tcl program runs.
 */
class ScriptLinesTest
{
    @Test
    void deferredPiecesGoLastCommitsFollowAndTclStaysTcl()
    {
        VbztScript script = new VbztScript(false);
        script.putCommentProceed(1, new VbztComment("3014"));
        script.startStep();
        script.bodyProceed(VbztScript.SQL_DEFER, "UPDATE T SET A = 0", 0, null);
        script.bodyProceed(VbztScript.COPY_DATA, "INSERT INTO T SELECT * FROM S", VbztScript.COMMIT_STEP_FLAG, null);
        script.bodyProceed(VbztScript.TCL, "puts done", 0, null);
        script.bodyRevert(VbztScript.NO_OP, null, 0, null);
        script.finishStep();
        script.bodyCleanup(VbztScript.SQL, "DROP TABLE S");
        Vector lines = script.getScriptLines();
        // The stored lines put the comment first, then the copy followed by COMMIT, then the Tcl
        // piece under its marker, and the deferred UPDATE last. The no-op revert writes no lines
        // at all.
        assertEquals(Arrays.asList("-- Step 1", "-- Proceed", "-- Vbz-3014", "INSERT INTO T SELECT * FROM S", "/", "COMMIT",
                                   "/", "-- Tcl", "puts done", "/", "UPDATE T SET A = 0", "/", "-- Cleanup", "DROP TABLE S",
                                   "/"), lines);
        Vector tcl = new VbztOraTclScript(Locale.getDefault()).getTclLines(lines, "");
        int proc = tcl.indexOf("proc proceed_1 {} {");
        // Inside proc proceed_1, SQL and COMMIT become indented run_sql and run_commit calls. The
        // Tcl line is copied as it stands.
        assertEquals(Arrays.asList("    run_sql \"INSERT INTO T SELECT * FROM S\"", "    run_commit", "puts done",
                                   "    run_sql \"UPDATE T SET A = 0\"", "}"), tcl.subList(proc + 1, proc + 6));
        assertTrue(tcl.contains("    run_sql \"DROP TABLE S\""));
    }
}
