package oracle.sysman.vbo.vboz;

import java.util.Locale;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * A plan kept in the repository. (Minimal until the issue on plans.)
 */
public class VbozPlanImpl
{
    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
    }

    public void initExisting(Locale locale, VdbAutoCommitSession session, String name, int levels)
        throws VboInitFailureException
    {
    }

    public void setName(String name)
    {
    }

    public void setObjectName(String name)
    {
    }

    public void setSourceDb(String sourceDb)
    {
    }

    public void setCurrentActiveCMUserName(String user)
    {
    }

    public void updateDataSource(boolean creating)
        throws VboDataSourceUpdateException, VboValidateException, VboInsufficientInitException
    {
    }

    public int getPlanId() throws VboInsufficientInitException
    {
        return 0;
    }

    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
    }
}
