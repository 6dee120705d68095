package oracle.sysman.vbz.vbzt;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Tcl program that runs a translated script at its destination through oratclsh. The script
 * comes as the lines that the translation stores:
 * <pre>
 * -- Step N          starts step N; the "--" lines after it are its comments
 * -- Proceed         starts the proceed body of the step
 * -- Revert          starts the revert body of the step
 * -- Cleanup         starts the cleanup body, run after the whole script
 * text ... /         a piece of a body: its lines, then a line "/"; a piece "COMMIT" commits,
 *                    a piece whose first line is "-- Tcl" is Tcl code
 * </pre>
 * The program is called as: script credentials-file prompt verb role. It logs on with the
 * user/password@service in the credentials file, then runs for the verb "proceed" each step's
 * proceed body in order, for "revert" the revert bodies in reverse order, for "cleanup" the
 * cleanup body; it prints each statement, commits at the end, and exits 1 at the first failed
 * statement, after rolling back what it had not committed. Its output tells which script it runs
 * ("Script" and the script's hash), each step as it starts ("Step N: proceed_" or "revert_") and
 * its end ("End:"). The steps done come from the last run of the script that ran a step: all after
 * a proceeding run that ended, none after a reverting one; those before step N where a proceeding
 * run stopped at step N, those up to N where a reverting one did. The program proceeds with the
 * steps not done, first to last, and reverts the steps done, last to first.
 */
public class VbztOraTclScript
{
    private Locale m_locale;

    public VbztOraTclScript(Locale locale)
    {
        m_locale = locale;
    }

    /**
     * The Tcl program for the script lines, going on from where the script stopped in the output
     * of the earlier runs (each starting on a line of its own).
     */
    public Vector getTclLines(Vector scriptLines, String runs)
    {
        // The hash of the lines marks this script's runs in the output. A run of a script whose
        // lines differ in any way is ignored.
        String hash = Integer.toHexString(scriptLines.hashCode());
        int firstUndone = 1;
        int ran = 0;
        boolean proceeding = false;
        boolean ours = false;
        // Marks must start a line. Group 2 is the hash, group 3 the step number, and group 4 is
        // present only for a proceed step; "End:" matches neither.
        Matcher marks = Pattern.compile("(?m)^(Script (\\w+)|Step (\\d+): (proceed)?|End:)").matcher(runs);
        while (marks.find())
        {
            if (marks.group(2) != null)
            {
                // A Script line with another hash stops later marks from counting until this hash
                // appears again.
                ours = marks.group(2).equals(hash);
                // Reset so that an "End:" with no step after the Script line leaves firstUndone as
                // it was.
                ran = 0;
            }
            else if (ours && marks.group(3) != null)
            {
                ran = Integer.parseInt(marks.group(3));
                proceeding = marks.group(4) != null;
                // A proceed that stopped at step N leaves N undone. A revert that stopped at N has
                // already undone N, so the first undone step is N + 1. For example, a revert
                // stopped at 3 leaves steps 1 to 3 done.
                firstUndone = proceeding ? ran : ran + 1;
            }
            else if (ours && ran > 0)
            {
                // A finished proceed run leaves every step done; a finished revert run leaves
                // none.
                firstUndone = proceeding ? Integer.MAX_VALUE : 1;
            }
        }

        Vector out = new Vector();
        out.addElement("fconfigure stdout -buffering line");
        out.addElement("puts \"Script " + hash + "\"");
        out.addElement("set f [open [lindex $argv 0]]");
        out.addElement("set connect [string trim [read $f]]");
        out.addElement("close $f");
        out.addElement("set lda [oralogon $connect [lindex $argv 3]]");
        out.addElement("set cur [oraopen $lda]");
        out.addElement("proc run_sql {sql} {");
        out.addElement("    global cur lda");
        out.addElement("    puts \"SQL> $sql\"");
        out.addElement("    if {[catch {orasql $cur $sql} err]} {");
        out.addElement("        puts \"ERROR: $err\"");
        out.addElement("        catch {oraroll $lda}");
        out.addElement("        oralogoff $lda");
        out.addElement("        exit 1");
        out.addElement("    }");
        out.addElement("}");
        out.addElement("proc run_commit {} {");
        out.addElement("    global lda");
        out.addElement("    puts \"COMMIT\"");
        out.addElement("    oracommit $lda");
        out.addElement("}");

        Vector steps = new Vector();
        String body = null;
        StringBuffer piece = null;
        boolean inCleanup = false;
        Vector procLines = new Vector();
        for (int i = 0; i < scriptLines.size(); i++)
        {
            String line = (String) scriptLines.elementAt(i);
            // Markers count only outside a piece; inside a piece, every line up to "/" is text.
            if (piece == null && line.startsWith("-- Step "))
            {
                steps.addElement(line.substring(8).trim());
                body = null;
            }
            else if (piece == null && (line.equals("-- Proceed") || line.equals("-- Revert")
                                       || line.equals("-- Cleanup")))
            {
                if (line.equals("-- Cleanup"))
                {
                    inCleanup = true;
                    body = "cleanup";
                }
                else
                {
                    // Needs an earlier "-- Step" line; on none, lastElement throws
                    // NoSuchElementException.
                    body = (line.equals("-- Proceed") ? "proceed_" : "revert_") + steps.lastElement();
                }
                // An entry with null text opens a new proc.
                procLines.addElement(new String[] {body, null});
            }
            else if (piece == null && line.startsWith("--") && !line.equals("-- Tcl"))
            {
                // a comment
            }
            else if (line.equals("/"))
            {
                // Every "/" must follow at least one text line, or piece is null here.
                procLines.addElement(new String[] {body, piece.toString()});
                piece = null;
            }
            else if (body != null)
            {
                // Lines before any body heading are dropped.
                piece = piece == null ? new StringBuffer(line) : piece.append("\n").append(line);
            }
        }
        String open = null;
        for (int i = 0; i < procLines.size(); i++)
        {
            String[] entry = (String[]) procLines.elementAt(i);
            if (entry[1] == null)
            {
                if (open != null)
                {
                    out.addElement("}");
                }
                open = entry[0];
                out.addElement("proc " + open + " {} {");
            }
            else if (entry[1].startsWith("-- Tcl"))
            {
                // The "-- Tcl" line is cut off; the rest goes into the proc as is, unquoted.
                out.addElement(entry[1].substring(entry[1].indexOf('\n') + 1));
            }
            else if (entry[1].trim().equalsIgnoreCase("COMMIT"))
            {
                out.addElement("    run_commit");
            }
            else
            {
                out.addElement("    run_sql \"" + quote(entry[1]) + "\"");
            }
        }
        if (open != null)
        {
            out.addElement("}");
        }
        if (!inCleanup)
        {
            // Gives the default verb a cleanup proc to call even when the script has no cleanup
            // body.
            out.addElement("proc cleanup {} {}");
        }

        StringBuffer forward = new StringBuffer();
        StringBuffer backward = new StringBuffer();
        for (int i = 0; i < steps.size(); i++)
        {
            int step = Integer.parseInt((String) steps.elementAt(i));
            // Steps at or after firstUndone are proceeded in order, and earlier ones are reverted
            // last to first. For steps 1 to 5 with firstUndone 4, proceed runs "4 5" and revert
            // runs "3 2 1".
            if (step >= firstUndone)
            {
                forward.append(" ").append(step);
            }
            else
            {
                backward.insert(0, " " + step);
            }
        }
        out.addElement("switch -- [lindex $argv 2] {");
        out.addElement("    proceed { set order {" + forward.toString().trim() + "}; set prefix proceed_ }");
        out.addElement("    revert { set order {" + backward.toString().trim() + "}; set prefix revert_ }");
        out.addElement("    default { set order {}; set prefix {}; cleanup }");
        out.addElement("}");
        out.addElement("foreach step $order {");
        // A step with no proc for the prefix is passed over and prints no Step line.
        out.addElement("    if {[info procs $prefix$step] != {}} {");
        out.addElement("        puts \"Step $step: $prefix\"");
        out.addElement("        $prefix$step");
        out.addElement("    }");
        out.addElement("}");
        // Commits even when no step ran, as for cleanup.
        out.addElement("run_commit");
        out.addElement("puts \"End: $prefix\"");
        out.addElement("oralogoff $lda");
        out.addElement("exit 0");
        return out;
    }

    /**
     * The text as the inside of a Tcl string in double quotes.
     */
    static String quote(String text)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Backslash, quote, dollar, brackets and braces are escaped so Tcl substitutes
            // nothing. A newline becomes a space, so each statement is one line.
            if ("\\\"$[]{}".indexOf(c) >= 0)
            {
                out.append('\\');
            }
            out.append(c == '\n' ? ' ' : c);
        }
        return out.toString();
    }
}
