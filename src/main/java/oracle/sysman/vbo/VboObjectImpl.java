package oracle.sysman.vbo;

import java.util.Locale;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * Base of every business object: it is either being created (initCreating) or read from its data
 * source (initExisting), keeps its current attributes and the original ones they started from,
 * and writes itself back through doSQL.
 */
public abstract class VboObjectImpl
{
    /**
     * Loaded once and shared by all business objects.
     */
    protected static MessageBundle vboMsgBundle = MessageBundle.getMessageBundle("Vbo");

    /**
     * doSQL phases: write a new object, or change an existing one.
     */
    public static final short CREATE_PHASE = 1;
    public static final short ALTER_PHASE  = 2;

    private Locale               m_locale;
    private VdbAutoCommitSession m_session;
    private String               m_name;
    private boolean              m_creating;

    public void initCreating(Locale locale, VdbAutoCommitSession session)
        throws VboInitFailureException
    {
        m_locale = locale;
        m_session = session;
        // A created object keeps m_name null, so getInitName returns null for it.
        m_creating = true;
    }

    /**
     * Reads the object of this name from the data source; fails with VboInitFailureException
     * when there is none.
     */
    public void initExisting(Locale locale, VdbAutoCommitSession session, String name,
                             int levelsToInit)
        throws VboInitFailureException
    {
        m_locale = locale;
        m_session = session;
        m_name = name;
        m_creating = false;
        // Order matters. The read comes first, then isNew is cleared, then the snapshot is taken.
        // Taking the snapshot earlier would leave the original attributes with isNew still true.
        initFromDataSource(levelsToInit);
        getCurrent().isNew = false;
        saveSelectiveState(-1);
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    public VdbAutoCommitSession getSession()
    {
        return m_session;
    }

    /**
     * The name the object was looked up by in initExisting.
     */
    protected String getInitName()
    {
        return m_name;
    }

    public boolean isCreating()
    {
        return m_creating;
    }

    protected VdbStatement createStatement(String sql, VdbParamList binds)
        throws VdbSQLException, VdbLostConnectionException
    {
        return m_session.createStatement(sql, binds);
    }

    protected VdbResultSet executeQuery(VdbStatement stmt)
        throws VdbSQLException, VdbLostConnectionException
    {
        return m_session.executeQuery(stmt);
    }

    /**
     * Runs one insert, update or delete with its binds and closes it.
     */
    protected int executeUpdate(String sql, VdbParamList binds)
        throws VdbSQLException, VdbLostConnectionException
    {
        // The statement is closed in finally, so a failed update does not leave it open.
        VdbStatement stmt = createStatement(sql, binds);
        try
        {
            return m_session.executeUpdate(stmt);
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Writes the object: creating true inserts it, false changes it. The current attributes then
     * become the original ones.
     */
    public void updateDataSource(boolean creating)
        throws VboDataSourceUpdateException, VboValidateException, VboInsufficientInitException
    {
        // No session means neither initCreating nor initExisting ran.
        if (m_session == null)
        {
            throw new VboInsufficientInitException();
        }
        // A VboValidateException is thrown before any SQL runs, so the data source is left
        // untouched.
        validate();
        try
        {
            doSQL(creating ? CREATE_PHASE : ALTER_PHASE);
        }
        catch (VdbSQLException e)
        {
            // A SQL error and a lost connection both reach the caller as
            // VboDataSourceUpdateException with the same error number and reason.
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        // Reached only when doSQL succeeded. After a failure the object stays in its creating
        // state and its original attributes are unchanged.
        m_creating = false;
        getCurrent().isNew = false;
        saveSelectiveState(-1);
    }

    /**
     * The original attributes become a copy of the current ones.
     */
    public void saveSelectiveState(int desiredState)
    {
        // desiredState has no effect here; the whole current state is copied.
        try
        {
            setOriginal((VboAttributesObject) getCurrent().clone());
        }
        catch (CloneNotSupportedException e)
        {
            // If cloning fails, original and current become the same object, and later edits show
            // in both.
            setOriginal(getCurrent());
        }
    }

    /**
     * The current attributes go back to a copy of the original ones.
     */
    public void revert()
    {
        try
        {
            // If cloning fails, current becomes the original object itself, so later edits also
            // change the original.
            setCurrent((VboAttributesObject) getOriginal().clone());
        }
        catch (CloneNotSupportedException e)
        {
            setCurrent(getOriginal());
        }
    }

    public void switchOriginalAndCurrent()
    {
        // Only the references are swapped, with no copying; both states stay separate objects.
        VboAttributesObject current = getCurrent();
        setCurrent(getOriginal());
        setOriginal(current);
    }

    /**
     * Applies one diff to the current attributes; true when this class took it. The base takes
     * none.
     */
    public boolean applyDiff(VbzuDiffEntry diff)
        throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        // Subclasses return true for the diffs they take. False means the diff was not applied.
        return false;
    }

    /**
     * The diffs that make other's current attributes into this object's current ones.
     */
    public VbzuDiffCollection compare(VboObjectImpl other)
    {
        VbzuDiffCollection diffs = new VbzuDiffCollection();
        // This object is the examined side and other is the side being changed. a.compare(b) turns
        // b into a.
        internalCompare(getCurrent(), other.getCurrent(), diffs);
        return diffs;
    }

    /**
     * The current attributes themselves, to hand over (VboAttributesStream writes them).
     */
    public VboAttributesObject getCurrentAttributes()
    {
        // Returns the live object, not a copy; changes made through it change this object.
        return getCurrent();
    }

    /**
     * Takes attributes in as the current and the original ones.
     */
    public void setCurrentAttributes(VboAttributesObject attrObj)
    {
        // attrObj itself becomes current, and the original becomes a clone of it. As long as
        // cloning works, edits to current do not reach the original.
        setCurrent(attrObj);
        saveSelectiveState(-1);
    }

    /**
     * The tie through which the object is handed around; none by default.
     */
    public VboObject getTieObject()
    {
        return null;
    }

    protected VboObjectImpl getImplObject(VboObject object)
    {
        return null;
    }

    protected abstract VboAttributesObject getCurrent();

    protected abstract VboAttributesObject getOriginal();

    protected abstract void setCurrent(VboAttributesObject attrObj);

    protected abstract void setOriginal(VboAttributesObject attrObj);

    /**
     * Checks the current attributes before they are written; nothing by default.
     */
    protected void validate() throws VboValidateException
    {
    }

    protected abstract void initFromDataSource(int levelsToInit)
        throws VboInitFailureException;

    protected abstract void doSQL(short phase)
        throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException;

    public abstract void removeFromDataSource() throws VboDataSourceUpdateException;

    /**
     * Adds to diffCollection what makes aOther into aExamined; nothing by default.
     */
    protected void internalCompare(VboAttributesObject aExamined, VboAttributesObject aOther,
                                   VbzuDiffCollection diffCollection)
    {
    }
}
