package oracle.sysman.vbo.vboz;

import java.util.Locale;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * An exemplar kept in the repository. (Minimal until the issue on exemplars.)
 */
public class VbozExemplarImpl
{
    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
    }

    public void setSourceSession(VdbAutoCommitSession session)
    {
    }

    public void initFromVbo(int planId, int objectType, String schemaName, String objectName,
                            VboDBObjectImpl dbObject)
        throws VboInitFailureException, VboInsufficientInitException
    {
    }

    public void addToDataSource() throws VboDataSourceUpdateException
    {
    }
}
