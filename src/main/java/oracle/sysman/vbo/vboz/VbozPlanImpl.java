/*
 * Keeps one plan's row in VBOZ_PLANS in step with this object. The setters fill the current
 * attribute set. initFromDataSource reads the row by the init name, doSQL inserts or updates it by
 * phase, and removeFromDataSource deletes it. The plan id stays -1 until a read or an insert gives
 * one, and goes back to -1 after a successful delete; getPlanId and the option getters throw
 * VboInsufficientInitException while it is negative. Plan options live apart from the row, in a
 * Properties set read as booleans.
 */
package oracle.sysman.vbo.vboz;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboObjectImpl;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A plan kept in the repository's VBOZ_PLANS table, found by its unique name. Its exemplars,
 * directives and destinations are kept against its id.
 */
public class VbozPlanImpl extends VboObjectImpl
{
    static class VbozPlanAttributes extends VboAttributesObject
    {
        /**
         * -1 means no id yet; getPlanId treats any negative value as unset.
         */
        int    planId = -1;
        String name;
        String objectName;
        String sourceDb;
        String owner;
    }

    private VbozPlanAttributes m_current  = new VbozPlanAttributes();
    /**
     * Starts as the very object m_current refers to, so until setCurrent or setOriginal gives a
     * separate set, a setter's change shows through both accessors.
     */
    private VbozPlanAttributes m_original = m_current;

    public void setName(String name)
    {
        m_current.name = name;
    }

    public void setObjectName(String name)
    {
        m_current.objectName = name;
    }

    public void setSourceDb(String sourceDb)
    {
        m_current.sourceDb = sourceDb;
    }

    public void setCurrentActiveCMUserName(String user)
    {
        m_current.owner = user;
    }

    /**
     * Known once the plan is written or read; not after it is removed.
     */
    public int getPlanId() throws VboInsufficientInitException
    {
        // Negative until initFromDataSource or a create in doSQL sets the id, and again after
        // removeFromDataSource resets it to -1.
        if (m_current.planId < 0)
        {
            throw new VboInsufficientInitException();
        }
        return m_current.planId;
    }

    protected void initFromDataSource(int levelsToInit) throws VboInitFailureException
    {
        VdbParamList binds = new VdbParamList();
        // Looks the row up by getInitName(), not by m_current.name, so a name changed through
        // setName is not used for the read.
        binds.addItem(getInitName());
        try
        {
            VdbStatement stmt = createStatement(
                "SELECT PLAN_ID, NAME, OBJECT_NAME, SOURCE_DB, OWNER FROM VBOZ_PLANS WHERE NAME = ?", binds);
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                // No matching row fails with error code 1403 and message 1508, which carries the
                // init name as its argument.
                if (!rs.next())
                {
                    throw new VboInitFailureException(1403,
                        vboMsgBundle.getMessage("1508", true, new Object[] { getInitName() }),
                        new String[] { getInitName() });
                }
                // Columns are read by position, in the order the SELECT lists them.
                m_current.planId = rs.getInt(1);
                m_current.name = rs.getString(2);
                m_current.objectName = rs.getString(3);
                m_current.sourceDb = rs.getString(4);
                m_current.owner = rs.getString(5);
            }
            finally
            {
                // Runs whether the read succeeds or throws, so the statement is closed on every
                // path.
                stmt.close();
            }
        }
        catch (VdbSQLException e)
        {
            // Both database failure kinds are traced and rethrown as VboInitFailureException with
            // the Oracle error code and message 1508 followed by the reason.
            VxxtTRACE.out("VbozPlanImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
        catch (VdbLostConnectionException e)
        {
            VxxtTRACE.out("VbozPlanImpl.initFromDataSource: " + e.reason);
            throw new VboInitFailureException(e.oracleError, vboMsgBundle.getMessage("1508", true) + e.reason,
                                              new String[] {});
        }
    }

    /**
     * Creating takes a new id from VBOZ_ID_SEQ and inserts the plan; altering updates its row.
     */
    protected void doSQL(short phase)
        throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
    {
        // The four attribute binds come first in the same order for both statements; the id is
        // added last because PLAN_ID is the last placeholder of the INSERT and the WHERE clause of
        // the UPDATE.
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_current.name);
        binds.addItem(m_current.objectName);
        binds.addItem(m_current.sourceDb);
        binds.addItem(m_current.owner);
        // Every phase other than CREATE_PHASE takes the update branch.
        if (phase == CREATE_PHASE)
        {
            VdbStatement stmt = createStatement("SELECT VBOZ_ID_SEQ.NEXTVAL FROM DUAL", null);
            try
            {
                VdbResultSet rs = executeQuery(stmt);
                rs.next();
                // The sequence value is stored before the INSERT, so the id is bound from
                // m_current and later readable through getPlanId.
                m_current.planId = rs.getInt(1);
            }
            finally
            {
                stmt.close();
            }
            binds.addItem(m_current.planId);
            executeUpdate("INSERT INTO VBOZ_PLANS (NAME, OBJECT_NAME, SOURCE_DB, OWNER, PLAN_ID) "
                          + "VALUES (?, ?, ?, ?, ?)", binds);
        }
        else
        {
            // getPlanId throws for a plan with no id, so an alter of an unread, unwritten plan
            // stops before any UPDATE is sent.
            binds.addItem(getPlanId());
            executeUpdate("UPDATE VBOZ_PLANS SET NAME = ?, OBJECT_NAME = ?, SOURCE_DB = ?, OWNER = ? "
                          + "WHERE PLAN_ID = ?", binds);
        }
    }

    /**
     * Deletes the plan; the repository's foreign keys take its exemplars, directives and
     * destinations, with their lines and history, along. The plan has no id afterwards.
     */
    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_current.planId);
        try
        {
            executeUpdate("DELETE FROM VBOZ_PLANS WHERE PLAN_ID = ?", binds);
        }
        catch (VdbSQLException e)
        {
            // Either failure kind becomes VboDataSourceUpdateException with the Oracle error and
            // reason; the throw leaves before the id is reset, so the plan keeps its id when the
            // delete fails.
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        m_current.planId = -1;
    }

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
        // An attribute object of any other class makes this cast throw ClassCastException; the
        // same holds for setOriginal.
        m_current = (VbozPlanAttributes) attrObj;
    }

    protected void setOriginal(VboAttributesObject attrObj)
    {
        m_original = (VbozPlanAttributes) attrObj;
    }

    // ---- Plan options that the plan builder reads; the translation gives them.

    private java.util.Properties m_options = new java.util.Properties();

    /**
     * IGNORE_TABLESPACE, IGNORE_PHYSICAL, PRESERVE_COLUMNS, PRESERVE_CONSTRAINTS,
     * MATCH_CONSTRAINTS_IGNORE_NAMES: "true" or not.
     */
    public void setPlanOptions(java.util.Properties options)
    {
        // Keeps the reference given, so later changes to that Properties object show in the
        // getters; a null here makes every option getter throw NullPointerException.
        m_options = options;
    }

    /**
     * VboInsufficientInitException for a plan not written or read yet.
     */
    private boolean option(String name) throws VboInsufficientInitException
    {
        // Called only for its check: the id itself is discarded, but a plan with no id throws here
        // before any option is read.
        getPlanId();
        // parseBoolean is true only for "true" in any letter case; "TRUE" gives true, while "yes",
        // any other text or an absent key gives false.
        return Boolean.parseBoolean(m_options.getProperty(name));
    }

    public boolean getIgnoreTablespace() throws VboInsufficientInitException
    {
        return option("IGNORE_TABLESPACE");
    }

    public boolean getIgnorePhysical() throws VboInsufficientInitException
    {
        return option("IGNORE_PHYSICAL");
    }

    public boolean getPreserveColumns() throws VboInsufficientInitException
    {
        return option("PRESERVE_COLUMNS");
    }

    public boolean getPreserveConstraints() throws VboInsufficientInitException
    {
        return option("PRESERVE_CONSTRAINTS");
    }

    public boolean getMatchConstsIgnoreNames() throws VboInsufficientInitException
    {
        return option("MATCH_CONSTRAINTS_IGNORE_NAMES");
    }
}
