/*
 * Stores and loads a plan's exemplars. initFromVbo makes the copy: it writes the source object's
 * attributes with VboAttributesStream, reads them back on the source session as a new object, and
 * renames that object. addToDataSource stores the object's attributes and SQL text as one row.
 * getExemplars rebuilds each object from its stored attributes on the given session. initCreating,
 * and setSourceSession before initFromVbo, must run first, since the copy and the insert use the
 * fields they set. getGrantInfo maps a translator grant to a grant state number.
 */
package oracle.sysman.vbo.vboz;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosSchemaObjectAttributes;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * An exemplar kept in the repository's VBOZ_EXEMPLARS table against its plan: a copy of a source
 * object under the schema and name it is to have at the destination, as its attributes
 * (VboAttributesStream) and its SQL text.
 */
public class VbozExemplarImpl
{
    /**
     * Kept so that initFromVbo can rebuild the object in this locale.
     */
    private Locale               m_locale;
    private VdbAutoCommitSession m_session;
    private VdbAutoCommitSession m_sourceSession;
    private int                  m_planId = -1;
    private int                  m_objType;
    private String               m_schemaName;
    private String               m_objectName;
    private VboDBObjectImpl      m_dbObject;

    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
        m_locale = locale;
        m_session = session;
    }

    /**
     * The copy of the source object is made on this session.
     */
    public void setSourceSession(VdbAutoCommitSession session)
    {
        m_sourceSession = session;
    }

    /**
     * Copies the object's current attributes into a new object of the type, renamed to
     * schemaName.objectName; the source object is left as it is.
     */
    public void initFromVbo(int planId, int objectType, String schemaName, String objectName,
                            VboDBObjectImpl dbObject)
        throws VboInitFailureException, VboInsufficientInitException
    {
        // These four fields are set before the copy is attempted.
        m_planId = planId;
        m_objType = objectType;
        m_schemaName = schemaName;
        m_objectName = objectName;
        try
        {
            // The copy comes from writing the attributes to bytes and reading them back.
            // objectType goes to read together with the bytes. Only an IOException is mapped here.
            m_dbObject = VboAttributesStream.read(objectType, VboAttributesStream.write(dbObject), m_locale,
                                                  m_sourceSession);
        }
        catch (IOException e)
        {
            VxxtTRACE.out("VbozExemplarImpl.initFromVbo: " + e);
            throw new VboInitFailureException(0, e.toString(), new String[] {});
        }
        // The cast requires the rebuilt object's attributes to be schema-object attributes. The
        // two names are then changed on them in place.
        VbosSchemaObjectAttributes names = (VbosSchemaObjectAttributes) m_dbObject.getCurrentAttributes();
        names.m_schemaName = schemaName;
        names.m_objectName = objectName;
        // Runs after the rename, on the copy.
        m_dbObject.saveSelectiveState(-1);
    }

    /**
     * Inserts the exemplar with a new id from VBOZ_ID_SEQ.
     */
    public void addToDataSource() throws VboDataSourceUpdateException
    {
        // Binds follow the column order after EXEMPLAR_ID, which the sequence fills. The attribute
        // bytes and the SQL text come last.
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_planId);
        binds.addItem(m_objType);
        binds.addItem(m_schemaName);
        binds.addItem(m_objectName);
        try
        {
            // Writing the attributes or reading the SQL text can throw
            // VboInsufficientInitException, which is mapped below to an update failure with error
            // 0.
            binds.addItem(VboAttributesStream.write(m_dbObject));
            binds.addItem(m_dbObject.getSQLText());
            VdbStatement stmt = m_session.createStatement(
                "INSERT INTO VBOZ_EXEMPLARS (EXEMPLAR_ID, PLAN_ID, OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, ATTRIBUTES, SQL_TEXT) "
                + "VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?)", binds);
            try
            {
                m_session.executeUpdate(stmt);
            }
            finally
            {
                stmt.close();
            }
        }
        catch (IOException e)
        {
            // A serialization failure has no database error number, so 0 is passed.
            VxxtTRACE.out("VbozExemplarImpl.addToDataSource: " + e);
            throw new VboDataSourceUpdateException(0, e.toString());
        }
        catch (VboInsufficientInitException e)
        {
            throw new VboDataSourceUpdateException(0, e.reason);
        }
        catch (VdbSQLException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboDataSourceUpdateException(e.oracleError, e.reason);
        }
    }

    public int getDbObjTypeId()
    {
        return m_objType;
    }

    public String getDbObjSchema()
    {
        return m_schemaName;
    }

    public String getDbObjName()
    {
        return m_objectName;
    }

    /**
     * The object rebuilt from the stored attributes, being created.
     */
    public VboDBObjectImpl getDbObject()
    {
        return m_dbObject;
    }

    /**
     * The plan's exemplars in the order they were added, each object rebuilt on the session.
     */
    public static Vector getExemplars(Locale locale, VdbAutoCommitSession session, int planId)
        throws VboInitFailureException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(planId);
        Vector exemplars = new Vector();
        try
        {
            VdbStatement stmt = session.createStatement("SELECT OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, ATTRIBUTES "
                + "FROM VBOZ_EXEMPLARS WHERE PLAN_ID = ? ORDER BY EXEMPLAR_ID", binds);
            try
            {
                VdbResultSet rs = session.executeQuery(stmt);
                while (rs.next())
                {
                    // initCreating gives each exemplar the locale and session, but its source
                    // session stays null.
                    VbozExemplarImpl exemplar = new VbozExemplarImpl();
                    exemplar.initCreating(locale, session);
                    exemplar.m_planId = planId;
                    exemplar.m_objType = rs.getInt(1);
                    exemplar.m_schemaName = rs.getString(2);
                    exemplar.m_objectName = rs.getString(3);
                    // The object is rebuilt on the session passed in, since no source session is
                    // available here.
                    exemplar.m_dbObject = VboAttributesStream.read(exemplar.m_objType, rs.getBytes(4), locale, session);
                    exemplars.addElement(exemplar);
                }
            }
            finally
            {
                // Closed even when a row fails to rebuild, before the catch blocks map the
                // failure.
                stmt.close();
            }
        }
        catch (VdbSQLException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {});
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {});
        }
        return exemplars;
    }

    // ---- Plan builder member

    /**
     * A new grant is made; one the plan keeps stays; any other is revoked.
     */
    public static VbozExemplarPackage.VbozGrantInfo getGrantInfo(oracle.sysman.vbz.vbzt.VbztGrant grant)
    {
        VbozExemplarPackage.VbozGrantInfo info = new VbozExemplarPackage.VbozGrantInfo();
        // The state is 4 for a new grant, else 2 when the plan keeps the grant, else 1. For
        // example, an existing grant that the plan flags gives 2. Only state is set on the
        // returned info.
        info.state = grant.getNewGrant() ? 4 : grant.getPlanGrantFlag() ? 2 : 1;
        return info;
    }
}
