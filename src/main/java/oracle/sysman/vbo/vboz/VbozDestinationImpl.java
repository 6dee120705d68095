/*
 * Reads, creates, updates and deletes one destination row, and runs the work around it:
 * translating its plan on a background thread, storing and reading its script, impact and output
 * lines, and recording its executions. All attributes live in m_current. initFromDataSource fills
 * it by name, and doSQL writes it back. destId stays -1 until one of those two sets it, and until
 * then the line, history and state methods throw through getDestId. startTranslation opens two
 * sessions, stores state 7 and starts a thread; that thread translates, stores the new lines,
 * closes the sessions, stores the end state and clears m_translation before it tells the callback.
 * For an execution, a caller first takes a history id from startingExecution, stores the output
 * lines under that id, and changes the state through setState.
 */
package oracle.sysman.vbo.vboz;

import java.util.Vector;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboObjectImpl;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vbz.vbzt.VbztOraTclScript;
import oracle.sysman.vbz.vbzt.VbztTranslator;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbSessionFactory;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A destination kept in the repository's VBOZ_DESTINATIONS table, found by its full name
 * (planId.-1.name), with its execution history in VBOZ_EXEC_HISTORY and its lines in
 * VBOZ_DEST_LINES.
 */
public class VbozDestinationImpl extends VboObjectImpl
{
    /**
     * The KIND of a line in VBOZ_DEST_LINES.
     */
    static final short SCRIPT_LINES = 1;
    /**
     * Written by a translation next to the script lines and, like them, replaced whole by
     * saveLines each time.
     */
    static final short IMPACT_LOG   = 2;
    /**
     * Only output lines carry a HISTORY_ID. saveOutputLogLine adds them one row at a time under
     * that id instead of replacing them.
     */
    static final short OUTPUT_LINES = 3;

    /**
     * Holds the row's columns: state is STATE and lastStoredState is PREV_STATE. A destId of -1
     * marks a destination that has been neither written nor read.
     */
    static class VbozDestinationAttributes extends VboAttributesObject
    {
        int                  destId = -1;
        int                  planId = -1;
        String               name;
        VxxTargetCredentials source;
        VxxTargetCredentials destination;
        short                state;
        short                lastStoredState;
    }

    private VbozDestinationAttributes m_current  = new VbozDestinationAttributes();
    /**
     * m_original starts as the very object m_current refers to, so the two differ only once the
     * base class calls setCurrent or setOriginal.
     */
    private VbozDestinationAttributes m_original = m_current;

    public void setDestinationName(String name)
    {
        m_current.name = name;
    }

    public void setPlanId(int planId)
    {
        m_current.planId = planId;
    }

    public void setSourceCredentials(VxxTargetCredentials cred)
    {
        m_current.source = cred;
    }

    public void setDestinationCredentials(VxxTargetCredentials cred)
    {
        m_current.destination = cred;
    }

    public VxxTargetCredentials getSourceCredentials()
    {
        return m_current.source;
    }

    public VxxTargetCredentials getDestinationCredentials()
    {
        return m_current.destination;
    }

    /**
     * Known once the destination is written or read.
     */
    private int getDestId() throws VboInsufficientInitException
    {
        // A negative id means neither the create in doSQL nor initFromDataSource has run, or
        // removeFromDataSource has cleared the id since.
        if (m_current.destId < 0)
        {
            throw new VboInsufficientInitException();
        }
        return m_current.destId;
    }

    /**
     * Traces the reason under "VbozDestinationImpl." plus where, then builds the exception.
     * Callers throw what it returns, so each failure is logged once, at the point where it becomes
     * a VbozDestinationException.
     */
    private static VbozDestinationException failure(String where, int oracleError, String reason)
    {
        VxxtTRACE.out("VbozDestinationImpl." + where + ": " + reason);
        return new VbozDestinationException(oracleError, reason);
    }

    /**
     * Runs one insert, update or delete; its failure is a VbozDestinationException.
     */
    private void update(String where, String sql, VdbParamList binds) throws VbozDestinationException
    {
        try
        {
            // Both database exception kinds are mapped the same way, keeping their error number
            // and reason.
            executeUpdate(sql, binds);
        }
        catch (VdbSQLException e)
        {
            throw failure(where, e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw failure(where, e.oracleError, e.reason);
        }
    }

    /**
     * Draws one value from VBOZ_ID_SEQ. Destination ids and history ids both come from this one
     * sequence. The statement is closed in finally even when the query throws.
     */
    private int nextId() throws VdbSQLException, VdbLostConnectionException
    {
        VdbStatement stmt = createStatement("SELECT VBOZ_ID_SEQ.NEXTVAL FROM DUAL", null);
        try
        {
            VdbResultSet rs = executeQuery(stmt);
            rs.next();
            return rs.getInt(1);
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Looks up the row by the name the object was initialised with and copies each column into
     * m_current. A missing row gives error 1403 with the name in the bundle's message 1508. A
     * database failure is traced and rethrown with its reason appended to that message.
     */
    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(getInitName());
        try
        {
            VdbStatement stmt = createStatement(
                "SELECT DEST_ID, PLAN_ID, NAME, SRC_USER, SRC_PASSWORD, SRC_SERVICE, SRC_ROLE, DST_USER, "
                + "DST_PASSWORD, DST_SERVICE, DST_ROLE, STATE, PREV_STATE FROM VBOZ_DESTINATIONS WHERE NAME = ?",
                binds);
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                // Only the first row returned is read.
                if (!rs.next())
                {
                    throw new VboInitFailureException(1403,
                        vboMsgBundle.getMessage("1508", true, new Object[] { getInitName() }),
                        new String[] { getInitName() });
                }
                m_current.destId = rs.getInt(1);
                m_current.planId = rs.getInt(2);
                m_current.name = rs.getString(3);
                // Columns 4 to 7 become the source credentials and columns 8 to 11 the destination
                // credentials, in the same user, password, service, role order that doSQL binds
                // them. The fifth constructor argument is null.
                m_current.source = new VxxTargetCredentials(rs.getString(4), rs.getString(5), rs.getString(6),
                                                            rs.getString(7), null);
                m_current.destination = new VxxTargetCredentials(rs.getString(8), rs.getString(9),
                                                                 rs.getString(10), rs.getString(11), null);
                // STATE and PREV_STATE are read as ints and narrowed to short.
                m_current.state = (short) rs.getInt(12);
                m_current.lastStoredState = (short) rs.getInt(13);
            }
            finally
            {
                // The statement is closed here, before the catch blocks below map any failure.
                stmt.close();
            }
        }
        catch (VdbSQLException e)
        {
            VxxtTRACE.out("VbozDestinationImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
        catch (VdbLostConnectionException e)
        {
            VxxtTRACE.out("VbozDestinationImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
    }

    /**
     * Creating takes a new id from VBOZ_ID_SEQ and inserts the destination; altering updates its
     * row.
     */
    protected void doSQL(short phase)
        throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        // Binds are added in column order: plan id, name, the four source fields, the four
        // destination fields, state, previous state. The id comes last in both statements, so the
        // same list serves the insert's DEST_ID column and the update's WHERE clause.
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_current.planId);
        binds.addItem(m_current.name);
        // Both credential objects must be non-null here, because their fields are read directly.
        VxxTargetCredentials[] creds = { m_current.source, m_current.destination };
        for (int i = 0; i < creds.length; i++)
        {
            binds.addItem(creds[i].username);
            binds.addItem(creds[i].password);
            binds.addItem(creds[i].service);
            binds.addItem(creds[i].role);
        }
        binds.addItem(m_current.state);
        binds.addItem(m_current.lastStoredState);
        if (phase == CREATE_PHASE)
        {
            // The new id is kept in m_current, so getDestId works from this point on.
            m_current.destId = nextId();
            binds.addItem(m_current.destId);
            executeUpdate("INSERT INTO VBOZ_DESTINATIONS (PLAN_ID, NAME, SRC_USER, SRC_PASSWORD, SRC_SERVICE, "
                          + "SRC_ROLE, DST_USER, DST_PASSWORD, DST_SERVICE, DST_ROLE, STATE, PREV_STATE, DEST_ID) "
                          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", binds);
        }
        else
        {
            // Altering needs a destination that has already been read or created. Otherwise
            // getDestId throws before any SQL runs.
            binds.addItem(getDestId());
            executeUpdate("UPDATE VBOZ_DESTINATIONS SET PLAN_ID = ?, NAME = ?, SRC_USER = ?, SRC_PASSWORD = ?, "
                          + "SRC_SERVICE = ?, SRC_ROLE = ?, DST_USER = ?, DST_PASSWORD = ?, DST_SERVICE = ?, "
                          + "DST_ROLE = ?, STATE = ?, PREV_STATE = ? WHERE DEST_ID = ?", binds);
        }
    }

    /**
     * Deletes the destination; the repository's foreign keys take its lines and history along.
     */
    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_current.destId);
        try
        {
            executeUpdate("DELETE FROM VBOZ_DESTINATIONS WHERE DEST_ID = ?", binds);
        }
        catch (VdbSQLException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        // Reached only after the delete succeeds. Once destId is -1, the line, history and state
        // methods throw VboInsufficientInitException until the destination is created again.
        m_current.destId = -1;
    }

    /**
     * The destination's states (STATE): 0 new; a translation sets 7 while it runs, then 8
     * translated (the state a revert of the executed script goes back to), 12 interrupted or
     * 13 failed; an execution sets 9 executed, 10 failed or 11 cleaned up (its executeScript
     * returns 6 for started). A translation reports its progress and its end state to its callback
     * under the destination's id.
     */
    static final short TRANSLATING = 7;
    static final short TRANSLATED  = 8;
    static final short INTERRUPTED = 12;
    static final short FAILED      = 13;

    /**
     * The running translation thread, or null. It is volatile because the translation thread
     * clears it while stopTranslation reads it without holding the object's lock.
     */
    private volatile Thread m_translation;
    /**
     * Translator of the latest start. The thread reads the script and impacts from it, and
     * stopTranslation interrupts it.
     */
    private VbztTranslator  m_translator;

    /**
     * Opens sessions on the source and the destination and translates the plan for the
     * destination in a new thread, with the options given (see VbztTranslator); the script and
     * impact lines of an earlier translation are removed first, the new ones stored at its end.
     * A destination that is translating already, or whose databases cannot be reached, gives a
     * VbozDestinationException.
     */
    public synchronized void startTranslation(final _tie_VbozTranslatorStatusCallback callback, String options)
        throws VbozDestinationException, VboInsufficientInitException
    {
        // Checked first, so an unsaved destination throws before anything is opened.
        final int destId = getDestId();
        // startTranslation is synchronized, so two callers cannot both pass this check. The field
        // becomes null again only at the end of translate, and a new start is possible after that.
        if (m_translation != null)
        {
            throw failure("startTranslation", 0,
                          vboMsgBundle.getMessage("1511", true, new Object[] { m_current.name }));
        }
        // Both entries stay null until opened, so close can run after a failure partway through
        // and closes only the sessions that were opened.
        final VdbAutoCommitSession[] sessions = new VdbAutoCommitSession[2];
        try
        {
            VdbParamList binds = new VdbParamList();
            binds.addItem(m_current.planId);
            // The plan's name is looked up by its id, and the plan is loaded on this object's own
            // session for the translator.
            VdbStatement stmt = createStatement("SELECT NAME FROM VBOZ_PLANS WHERE PLAN_ID = ?", binds);
            VbozPlanImpl plan = new VbozPlanImpl();
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                rs.next();
                plan.initExisting(getLocale(), getSession(), rs.getString(1), -1);
            }
            finally
            {
                stmt.close();
            }
            VdbSessionFactory factory = new VdbSessionFactory(false, false);
            // The source session is opened first. If the destination session then fails to open,
            // the catch blocks close the source session.
            sessions[0] = factory.getAutoCommitSession(m_current.source);
            sessions[1] = factory.getAutoCommitSession(m_current.destination);
            m_translator = new VbztTranslator(getLocale(), plan, sessions[0], sessions[1], options);
        }
        catch (VdbSQLException e)
        {
            close(sessions);
            throw failure("startTranslation", e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            close(sessions);
            throw failure("startTranslation", e.oracleError, e.reason);
        }
        catch (VboInitFailureException e)
        {
            close(sessions);
            throw failure("startTranslation", e.oracleError, e.reason);
        }
        // The old script and impact lines are emptied and state 7 is stored before the thread
        // starts, so readers see an empty script while the translation runs.
        saveLines(SCRIPT_LINES, new Vector());
        saveLines(IMPACT_LOG, new Vector());
        setState(TRANSLATING);
        // The thread captures destId and the sessions; translate closes the sessions itself when
        // it ends.
        m_translation = new Thread(() -> translate(callback, destId, sessions));
        m_translation.start();
    }

    private void translate(_tie_VbozTranslatorStatusCallback callback, int destId, VdbAutoCommitSession[] sessions)
    {
        // The end state starts as 13 and changes only on a normal return. A null script is taken
        // as an interruption (12). Otherwise the script and impacts are stored and the state
        // becomes 8.
        short state = FAILED;
        try
        {
            Vector script = m_translator.translate(getSession(), callback, destId);
            if (script == null)
            {
                state = INTERRUPTED;
            }
            else
            {
                saveLines(SCRIPT_LINES, script);
                saveLines(IMPACT_LOG, m_translator.getImpacts());
                state = TRANSLATED;
            }
        }
        catch (Exception e)
        {
            // Any exception, including a failure while storing the lines, is traced and its
            // message sent as status text, and the state stays 13. String.valueOf turns a null
            // message into "null".
            VxxtTRACE.stackTrace(e);
            callback.updateStatusText(destId, String.valueOf(e.getMessage()));
        }
        // The sessions are closed whatever the outcome, before the end state is written.
        close(sessions);
        try
        {
            // A failure to store the end state is only traced, so the callback below still hears
            // that the translation ended.
            setState(state);
        }
        catch (Exception e)
        {
            VxxtTRACE.stackTrace(e);
        }
        // Cleared before the final callback, so that callback can start a new translation at once.
        m_translation = null;
        callback.updateCurrentStatus(destId, state);
    }

    private static void close(VdbAutoCommitSession[] sessions)
    {
        // Each session is closed on its own. An exception from one is traced, and the loop goes on
        // to the next.
        for (int i = 0; i < sessions.length; i++)
        {
            try
            {
                if (sessions[i] != null)
                {
                    sessions[i].close();
                }
            }
            catch (Exception e)
            {
                VxxtTRACE.stackTrace(e);
            }
        }
    }

    /**
     * Stops a running translation before its next work item and, unless called from the
     * translation's own thread (its callback), waits for it to end; state 12 tells it was
     * interrupted. Without a running translation nothing happens.
     */
    public void stopTranslation() throws VbozDestinationException, VboInsufficientInitException
    {
        // Read once into a local, because the translation thread may set the field to null at any
        // moment.
        Thread translation = m_translation;
        if (translation != null)
        {
            // Only asks the translator to stop. The thread itself records the end state and clears
            // m_translation.
            m_translator.interrupt();
            try
            {
                // A thread joining itself would wait forever, so a call from inside the callback
                // only requests the stop.
                if (translation != Thread.currentThread())
                {
                    translation.join();
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that the interrupted wait cleared, so the caller's
                // thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Replaces the destination's lines of this kind (not output lines) with these strings,
     * numbered from 1.
     */
    void saveLines(short kind, Vector lines) throws VbozDestinationException, VboInsufficientInitException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(getDestId());
        binds.addItem(kind);
        update("saveLines", "DELETE FROM VBOZ_DEST_LINES WHERE DEST_ID = ? AND KIND = ?", binds);
        for (int i = 0; i < lines.size(); i++)
        {
            binds = new VdbParamList();
            // destId is read directly here because getDestId has already checked it above.
            binds.addItem(m_current.destId);
            binds.addItem(kind);
            binds.addItem(i + 1);
            binds.addItem(lines.elementAt(i));
            update("saveLines", "INSERT INTO VBOZ_DEST_LINES (DEST_ID, KIND, LINE_NUMBER, LINE_TEXT) "
                   + "VALUES (?, ?, ?, ?)", binds);
        }
    }

    /**
     * The destination's lines that match cond (with its two binds), in line number order;
     * withNumbers false gives each line the number 0.
     */
    private VbozLogLine[] readLines(String cond, Object bind1, Object bind2, boolean withNumbers)
        throws VbozDestinationException, VboInsufficientInitException
    {
        // Binds go in this order: the destination id, then bind1 and bind2 for the two
        // placeholders that cond must contain.
        VdbParamList binds = new VdbParamList();
        binds.addItem(getDestId());
        binds.addItem(bind1);
        binds.addItem(bind2);
        Vector lines = new Vector();
        try
        {
            // cond is pasted into the SQL text, so it must be a fixed condition with exactly two ?
            // marks. Rows sort by HISTORY_ID first, so output of earlier executions comes before
            // later ones, then by line number.
            VdbStatement stmt = createStatement("SELECT LINE_NUMBER, LINE_TEXT FROM VBOZ_DEST_LINES WHERE DEST_ID = ? "
                                                + "AND " + cond + " ORDER BY HISTORY_ID, LINE_NUMBER", binds);
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                while (rs.next())
                {
                    lines.addElement(new VbozLogLine(withNumbers ? rs.getInt(1) : 0, rs.getString(2)));
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (VdbSQLException e)
        {
            throw failure("readLines", e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw failure("readLines", e.oracleError, e.reason);
        }
        // The array is sized to the rows read, so no match gives an empty array, not null.
        VbozLogLine[] result = new VbozLogLine[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The lines of this kind after the first since ones.
     */
    public VbozLogLine[] getLogLinesSince(short log, int since)
        throws VbozDestinationException, VboInsufficientInitException
    {
        return readLines("KIND = ? AND LINE_NUMBER > ?", Short.valueOf(log), Integer.valueOf(since), true);
    }

    public VbozLogLine[] getOutputLogLines(int historyId)
        throws VbozDestinationException, VboInsufficientInitException
    {
        // Returns the output of the single execution whose history id startingExecution returned.
        return readLines("KIND = ? AND HISTORY_ID = ?", Short.valueOf(OUTPUT_LINES), Integer.valueOf(historyId),
                         true);
    }

    /**
     * The script's lines; without comments, the lines starting with "--" are left out.
     */
    public VbozLogLine[] getScriptLines(boolean withComments, boolean withNumbers)
        throws VbozDestinationException, VboInsufficientInitException
    {
        if (withComments)
        {
            // Every stored script line meets LINE_NUMBER > 0, because saveLines numbers from 1.
            // The condition exists only to fill the second placeholder.
            return readLines("KIND = ? AND LINE_NUMBER > ?", Short.valueOf(SCRIPT_LINES), Integer.valueOf(0),
                             withNumbers);
        }
        // NVL turns a null line into a space, so blank lines stay in. Otherwise NOT LIKE on a null
        // would drop them.
        return readLines("KIND = ? AND NVL(LINE_TEXT, ' ') NOT LIKE ?", Short.valueOf(SCRIPT_LINES), "--%",
                         withNumbers);
    }

    /**
     * The Tcl program that runs the script through oratclsh, from where the earlier executions'
     * output says that it stopped.
     */
    public VbozLogLine[] getOraTclScriptLines() throws VbozDestinationException, VboInsufficientInitException
    {
        // The full script, comments included, is passed on as plain strings.
        VbozLogLine[] script = getScriptLines(true, true);
        Vector lines = new Vector();
        for (int i = 0; i < script.length; i++)
        {
            lines.addElement(script[i].line);
        }
        // Takes output with a history id above 0, ordered by history id and then by line number.
        VbozLogLine[] output = readLines("KIND = ? AND HISTORY_ID > ?", Short.valueOf(OUTPUT_LINES), Integer.valueOf(0),
                                         true);
        StringBuffer runs = new StringBuffer();
        for (int i = 0; i < output.length; i++)
        {
            // All output is joined into one string. A line numbered 0 is first preceded by a
            // newline; any other line is appended directly. For lines numbered 0, 1, 0 holding
            // "a", "b", "c", the text is "\nab\nc".
            runs.append(output[i].lineNumber == 0 ? "\n" : "").append(output[i].line);
        }
        Vector tcl = new VbztOraTclScript(getLocale()).getTclLines(lines, runs.toString());
        VbozLogLine[] result = new VbozLogLine[tcl.size()];
        for (int i = 0; i < result.length; i++)
        {
            // The Tcl lines are renumbered from 1, in the order VbztOraTclScript returns them.
            result[i] = new VbozLogLine(i + 1, (String) tcl.elementAt(i));
        }
        return result;
    }

    /**
     * Records the start of an execution in VBOZ_EXEC_HISTORY and returns its new history id.
     */
    public int startingExecution(int action, String owner)
        throws VbozDestinationException, VboInsufficientInitException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(getDestId());
        binds.addItem(action);
        binds.addItem(owner);
        try
        {
            // The history id comes from the shared sequence and is bound last, to match the column
            // order. START_TIME is the database's SYSDATE.
            int historyId = nextId();
            binds.addItem(historyId);
            executeUpdate("INSERT INTO VBOZ_EXEC_HISTORY (DEST_ID, ACTION, OWNER, HISTORY_ID, START_TIME) "
                          + "VALUES (?, ?, ?, ?, SYSDATE)", binds);
            // Callers pass this id on to saveOutputLogLine and getOutputLogLines.
            return historyId;
        }
        catch (VdbSQLException e)
        {
            throw failure("startingExecution", e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw failure("startingExecution", e.oracleError, e.reason);
        }
    }

    public void saveOutputLogLine(int historyId, int lineNumber, String line)
        throws VbozDestinationException, VboInsufficientInitException
    {
        // Appends one output row. Unlike saveLines, nothing is deleted, and the caller chooses the
        // line number.
        VdbParamList binds = new VdbParamList();
        binds.addItem(getDestId());
        binds.addItem(OUTPUT_LINES);
        binds.addItem(historyId);
        binds.addItem(lineNumber);
        binds.addItem(line);
        update("saveOutputLogLine", "INSERT INTO VBOZ_DEST_LINES (DEST_ID, KIND, HISTORY_ID, LINE_NUMBER, LINE_TEXT) "
               + "VALUES (?, ?, ?, ?, ?)", binds);
    }

    /**
     * Stores the new state; a state that no execution sets (9, 10 or 11) is also kept as the last
     * stored status: the state before the script was executed, which a revert goes back to.
     */
    public void setState(short state) throws VbozDestinationException, VboInsufficientInitException
    {
        // States 9 to 11 change only STATE, while any other state also overwrites PREV_STATE. For
        // example, after setState(8) then setState(9), STATE is 9 and PREV_STATE stays 8.
        if (state < 9 || state > 11)
        {
            m_current.lastStoredState = state;
        }
        m_current.state = state;
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_current.state);
        binds.addItem(m_current.lastStoredState);
        binds.addItem(getDestId());
        update("setState", "UPDATE VBOZ_DESTINATIONS SET STATE = ?, PREV_STATE = ? WHERE DEST_ID = ?", binds);
    }

    /**
     * The state the destination had before its script was executed.
     */
    public short getLastStoredStatus() throws VboInsufficientInitException
    {
        // Called only for its check: an unsaved destination throws instead of returning the field.
        getDestId();
        return m_current.lastStoredState;
    }

    /**
     * These four hooks let the base class read and swap the current and original attribute sets.
     */
    protected VboAttributesObject getCurrent()
    {
        return m_current;
    }

    protected VboAttributesObject getOriginal()
    {
        return m_original;
    }

    protected void setCurrent(VboAttributesObject attrObj)
    {
        // The cast requires the base class to pass back only VbozDestinationAttributes objects.
        m_current = (VbozDestinationAttributes) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (VbozDestinationAttributes) attrObj;
    }
}
