package oracle.sysman.vbz.vbzt;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The change script being built: numbered steps, each with comments and a proceed and a revert
 * body (the revert undoes the proceed), a cleanup body run after the whole script, and error
 * handlers chosen by conditions on where a run failed. A body is a list of pieces: SQL, SQL run
 * at the end of the step (SQL_DEFER), a data copy (COPY_DATA), Tcl, or nothing (NO_OP), each with
 * step flags and the user to run it as.
 */
public class VbztScript
{
    /**
     * VbztGrant compares kinds with ==, so callers must pass these constants rather than equal
     * strings.
     */
    public static final String SQL       = "SQL";
    public static final String SQL_DEFER = "SQL_DEFER";
    public static final String COPY_DATA = "COPY_DATA";
    public static final String TCL       = "TCL";
    public static final String NO_OP     = "NO_OP";

    /** Commit after the piece. */
    public static final int COMMIT_STEP_FLAG = 1;
    /** Run the piece as its user. */
    public static final int CHANGE_USER_STEP_FLAG = 2;
    /** A grant run through the PL/SQL grant procedure as its user. */
    public static final int PROCESS_GRANT_FLAG = 4;
    /** Go back to the script's own user after the proceed piece. */
    public static final int RESET_USER_PROCEED_STEP_FLAG = 8;

    /**
     * One piece of a body.
     */
    static class Piece
    {
        String kind;
        String text;
        int    flags;
        String user;

        Piece(String kind, String text, int flags, String user)
        {
            this.kind = kind;
            this.text = text;
            this.flags = flags;
            this.user = user;
        }
    }

    static class Step
    {
        Vector comments = new Vector();
        Vector proceed = new Vector();
        Vector revert = new Vector();
    }

    private boolean   m_plsql;
    Vector            m_steps = new Vector();
    private Step      m_open;
    private Vector    m_cleanup = new Vector();
    private Hashtable m_proceedComments = new Hashtable();
    private Hashtable m_revertComments = new Hashtable();
    private Hashtable m_commitComments = new Hashtable();
    private Vector    m_handlerConditions = new Vector();
    private Hashtable m_handlerSteps = new Hashtable();

    /**
     * plsql: the script runs as PL/SQL blocks, not as Tcl.
     */
    public VbztScript(boolean plsql)
    {
        m_plsql = plsql;
    }

    public boolean getPLSQL()
    {
        return m_plsql;
    }

    /**
     * The number of the last step (steps are numbered from 1; 0 before the first).
     */
    public int getStepNo()
    {
        // A step's number is its position in m_steps plus one.
        return m_steps.size();
    }

    private static boolean empty(String text)
    {
        return text == null || text.length() == 0;
    }

    private static void addComments(Vector to, Object comments)
    {
        if (comments instanceof Vector)
        {
            // A Vector adds each of its elements; any other non-null object is one comment.
            to.addAll((Vector) comments);
        }
        else if (comments != null)
        {
            to.addElement(comments);
        }
    }

    public int putStep(Object comments, String proceed, String revert)
    {
        return putStep(comments, SQL, proceed, SQL, revert, 0, null);
    }

    /**
     * A step whose SQL runs as user.
     */
    public int putStep(Object comments, String proceed, String revert, String user)
    {
        return putStep(comments, SQL, proceed, SQL, revert, CHANGE_USER_STEP_FLAG, user);
    }

    public int putStep(Object comments, String proceedKind, String proceed, String revertKind, String revert)
    {
        return putStep(comments, proceedKind, proceed, revertKind, revert, 0, null);
    }

    /**
     * Adds a step of one proceed and one revert piece and returns its number; with neither a
     * proceed nor a revert text no step is added and the last step's number is returned.
     */
    public int putStep(Object comments, String proceedKind, String proceed, String revertKind, String revert,
                       int flags, String user)
    {
        // An empty text is null or "". With one side empty, that side gets a NO_OP piece, so both
        // bodies still belong to the step.
        if (empty(proceed) && empty(revert))
        {
            return getStepNo();
        }
        startStep();
        addComments(m_open.comments, comments);
        // flags and user apply to both pieces.
        bodyProceed(empty(proceed) ? NO_OP : proceedKind, proceed, flags, user);
        bodyRevert(empty(revert) ? NO_OP : revertKind, revert, flags, user);
        finishStep();
        return getStepNo();
    }

    /**
     * Opens a step whose pieces bodyProceed and bodyRevert give, until finishStep.
     */
    public void startStep()
    {
        // Only one step is open at a time; starting another drops the unfinished one.
        m_open = new Step();
    }

    public void bodyProceed(String kind, String text, int flags, String user)
    {
        // Needs startStep first; otherwise m_open is null and this throws NullPointerException.
        m_open.proceed.addElement(new Piece(kind, text, flags, user));
    }

    public void bodyRevert(String kind, String text, int flags, String user)
    {
        m_open.revert.addElement(new Piece(kind, text, flags, user));
    }

    public void finishStep()
    {
        // The step's number is fixed here by its place in the list.
        m_steps.addElement(m_open);
        m_open = null;
    }

    /**
     * Adds a piece to the cleanup run after the whole script.
     */
    public void bodyCleanup(String kind, String text)
    {
        m_cleanup.addElement(new Piece(kind, text, 0, null));
    }

    private static void comment(Hashtable to, int step, VbztComment comment)
    {
        // Comments are kept by step number, so they may be given for a step not yet added. They
        // are written when getScriptLines reaches that step.
        Vector comments = (Vector) to.get(Integer.valueOf(step));
        if (comments == null)
        {
            comments = new Vector();
            to.put(Integer.valueOf(step), comments);
        }
        comments.addElement(comment);
    }

    /**
     * A comment shown before the proceed of a step, which need not be written yet.
     */
    public void putCommentProceed(int step, VbztComment comment)
    {
        comment(m_proceedComments, step, comment);
    }

    /**
     * As above; commitEachBatch marks a data copy step that commits as it goes.
     */
    public void putCommentProceed(int step, VbztComment comment, boolean commitEachBatch)
    {
        comment(m_proceedComments, step, comment);
        // A later call for the same step replaces the flag.
        m_commitComments.put(Integer.valueOf(step), Boolean.valueOf(commitEachBatch));
    }

    public void putCommentRevert(int step, VbztComment comment)
    {
        comment(m_revertComments, step, comment);
    }

    /**
     * A new error handler for a condition (such as "is_proceed_was_revert_12"); returns its code.
     */
    public int addHandlerEntry(String condition)
    {
        // Codes run 1, 2, 3 and so on; each new code is one more than the number of handlers
        // before.
        m_handlerConditions.addElement(new String[] {condition, String.valueOf(m_handlerSteps.size() + 1)});
        m_handlerSteps.put(Integer.valueOf(m_handlerSteps.size() + 1), new Vector());
        return m_handlerSteps.size();
    }

    /**
     * One more condition for the handler of the code given.
     */
    public void addHandlerEntry(String condition, int code)
    {
        m_handlerConditions.addElement(new String[] {condition, String.valueOf(code)});
    }

    /**
     * Sets the piece at position step (from 1) of a handler.
     */
    public void putHandlerStep(int code, int step, Object comments, String kind, String text, int flags,
                               String user)
    {
        Vector steps = (Vector) m_handlerSteps.get(Integer.valueOf(code));
        if (steps.size() < step)
        {
            // Grows the list with null slots so positions can be set in any order.
            steps.setSize(step);
        }
        steps.setElementAt(new Piece(kind, text, flags, user), step - 1);
    }

    /**
     * The script as the lines the translation stores (the format is at the top of
     * VbztOraTclScript): each step with its comments and its proceed and revert bodies, then the
     * cleanup body. A COMMIT_STEP_FLAG piece is followed by a COMMIT piece, SQL_DEFER pieces come
     * at the end of their body, COPY_DATA pieces are their SQL, NO_OP pieces are left out. The
     * error handlers and the users that pieces run as are not written.
     */
    public Vector getScriptLines()
    {
        Vector lines = new Vector();
        for (int i = 0; i < m_steps.size(); i++)
        {
            Step step = (Step) m_steps.elementAt(i);
            // Numbered from position i + 1, matching getStepNo.
            Integer number = Integer.valueOf(i + 1);
            lines.addElement("-- Step " + number);
            comments(lines, step.comments);
            body(lines, "-- Proceed", (Vector) m_proceedComments.get(number), step.proceed);
            body(lines, "-- Revert", (Vector) m_revertComments.get(number), step.revert);
        }
        body(lines, "-- Cleanup", null, m_cleanup);
        return lines;
    }

    private static void comments(Vector lines, Vector comments)
    {
        for (int i = 0; comments != null && i < comments.size(); i++)
        {
            // Newlines become spaces so that each comment stays on one "--" line.
            lines.addElement("-- " + String.valueOf(comments.elementAt(i)).replace('\n', ' '));
        }
    }

    private static void body(Vector lines, String header, Vector comments, Vector pieces)
    {
        Vector out = new Vector();
        // The first pass writes every piece except SQL_DEFER, and the second writes only
        // SQL_DEFER. Order within each pass is kept.
        for (int defer = 0; defer < 2; defer++)
        {
            for (int i = 0; i < pieces.size(); i++)
            {
                Piece piece = (Piece) pieces.elementAt(i);
                if (!piece.kind.equals(NO_OP) && !empty(piece.text) && piece.kind.equals(SQL_DEFER) == (defer == 1))
                {
                    if (piece.kind.equals(TCL))
                    {
                        out.addElement("-- Tcl");
                    }
                    // Each text line becomes one line. A text line that is "/" alone would end the
                    // piece early when VbztOraTclScript reads it.
                    out.addAll(java.util.Arrays.asList(piece.text.split("\n")));
                    out.addElement("/");
                    if ((piece.flags & COMMIT_STEP_FLAG) != 0)
                    {
                        out.addElement("COMMIT");
                        out.addElement("/");
                    }
                }
            }
        }
        // A body with nothing to write and no comments gets no heading. The step then has no proc
        // for that verb and is passed over.
        if (!out.isEmpty() || comments != null)
        {
            lines.addElement(header);
            comments(lines, comments);
            lines.addAll(out);
        }
    }
}
