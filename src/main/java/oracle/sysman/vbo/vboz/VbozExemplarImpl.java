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

    // ---- Plan builder member (issue 7)

    /**
     * A new grant is made; one the plan keeps stays; any other is revoked.
     */
    public static VbozExemplarPackage.VbozGrantInfo getGrantInfo(oracle.sysman.vbz.vbzt.VbztGrant grant)
    {
        VbozExemplarPackage.VbozGrantInfo info = new VbozExemplarPackage.VbozGrantInfo();
        info.state = grant.getNewGrant() ? 4 : grant.getPlanGrantFlag() ? 2 : 1;
        return info;
    }
}
