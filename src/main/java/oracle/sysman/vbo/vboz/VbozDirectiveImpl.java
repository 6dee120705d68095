/*
 * Stores and loads the directives of a plan. The setters fill the fields, and addToDataSource
 * writes them as one row, with the diff collection turned into bytes by Java serialization.
 * getDirectives reads a plan's rows back into new objects, deserializing each diff collection.
 * Only the repository session is used: the one from initCreating, or the one given to
 * getDirectives, and it must be set before addToDataSource.
 */
package oracle.sysman.vbo.vboz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A directive kept in the repository's VBOZ_DIRECTIVES table against its plan: the object it is
 * about and its diff collection, Java-serialized into DIFFS.
 */
public class VbozDirectiveImpl
{
    /**
     * The repository session used for the insert. initCreating or getDirectives sets it.
     */
    private VdbAutoCommitSession m_session;
    private int                  m_planId = -1;
    private int                  m_objType;
    private String               m_objName;
    private String               m_objSchema;
    private VbzuDiffCollection   m_diffs;

    /**
     * The locale is not kept; only the session is.
     */
    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
        m_session = session;
    }

    /**
     * The diffs carry all that the directive holds, so the source session is not kept.
     */
    public void setSourceSession(VdbAutoCommitSession session)
    {
    }

    public void setPlanId(int planId)
    {
        m_planId = planId;
    }

    public void setDbObjTypeId(int type)
    {
        m_objType = type;
    }

    public void setDbObjName(String name)
    {
        m_objName = name;
    }

    public void setDbObjSchema(String schema)
    {
        m_objSchema = schema;
    }

    public void setDiffCollection(VbzuDiffCollection diffs)
    {
        m_diffs = diffs;
    }

    /**
     * Inserts the directive with a new id from VBOZ_ID_SEQ.
     */
    public void addToDataSource() throws VboDataSourceUpdateException
    {
        // Binds follow the column order after DIRECTIVE_ID, which the sequence fills inside the
        // statement itself. The diff bytes are added last, once serialization has succeeded.
        VdbParamList binds = new VdbParamList();
        binds.addItem(m_planId);
        binds.addItem(m_objType);
        binds.addItem(m_objSchema);
        binds.addItem(m_objName);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is closed before toByteArray, so everything it buffers reaches the byte
            // array. A null m_diffs is written as a serialized null.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(m_diffs);
            out.close();
            binds.addItem(bytes.toByteArray());
            VdbStatement stmt = m_session.createStatement(
                "INSERT INTO VBOZ_DIRECTIVES (DIRECTIVE_ID, PLAN_ID, OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, DIFFS) "
                + "VALUES (VBOZ_ID_SEQ.NEXTVAL, ?, ?, ?, ?, ?)", binds);
            try
            {
                m_session.executeUpdate(stmt);
            }
            finally
            {
                // The statement is closed in finally, whether the insert succeeds or throws.
                stmt.close();
            }
        }
        catch (IOException e)
        {
            // A serialization failure has no database error number, so 0 is passed.
            VxxtTRACE.out("VbozDirectiveImpl.addToDataSource: " + e);
            throw new VboDataSourceUpdateException(0, e.toString());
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

    public String getDbObjName()
    {
        return m_objName;
    }

    public String getDbObjSchema()
    {
        return m_objSchema;
    }

    public VbzuDiffCollection getDiffCollection()
    {
        return m_diffs;
    }

    /**
     * The plan's directives in the order they were added.
     */
    public static Vector getDirectives(VdbAutoCommitSession session, int planId) throws VboInitFailureException
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(planId);
        Vector directives = new Vector();
        try
        {
            VdbStatement stmt = session.createStatement("SELECT OBJ_TYPE, SCHEMA_NAME, OBJ_NAME, DIFFS "
                + "FROM VBOZ_DIRECTIVES WHERE PLAN_ID = ? ORDER BY DIRECTIVE_ID", binds);
            try
            {
                VdbResultSet rs = session.executeQuery(stmt);
                while (rs.next())
                {
                    // Each directive is built directly, without initCreating, and shares the
                    // session it was read with.
                    VbozDirectiveImpl directive = new VbozDirectiveImpl();
                    directive.m_session = session;
                    directive.m_planId = planId;
                    directive.m_objType = rs.getInt(1);
                    directive.m_objSchema = rs.getString(2);
                    directive.m_objName = rs.getString(3);
                    // The DIFFS bytes are read back through ObjectInputStream, so the stored
                    // classes must still be loadable. If they are not, ClassNotFoundException
                    // becomes an init failure with error 0.
                    directive.m_diffs = (VbzuDiffCollection) new ObjectInputStream(
                        new ByteArrayInputStream(rs.getBytes(4))).readObject();
                    directives.addElement(directive);
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            // One bad row ends the whole read, and no directives are returned.
            throw new VboInitFailureException(0, e.toString(), new String[] {});
        }
        catch (VdbSQLException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {});
        }
        catch (VdbLostConnectionException e)
        {
            throw new VboInitFailureException(e.oracleError, e.reason, new String[] {});
        }
        return directives;
    }
}
