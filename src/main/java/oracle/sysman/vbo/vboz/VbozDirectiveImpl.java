package oracle.sysman.vbo.vboz;

import java.util.Locale;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * A directive kept in the repository. (Minimal until the issue on directives.)
 */
public class VbozDirectiveImpl
{
    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
    }

    public void setSourceSession(VdbAutoCommitSession session)
    {
    }

    public void setPlanId(int planId)
    {
    }

    public void setDbObjTypeId(int type)
    {
    }

    public void setDbObjName(String name)
    {
    }

    public void setDbObjSchema(String schema)
    {
    }

    public void setDiffCollection(VbzuDiffCollection diffs)
    {
    }

    public void addToDataSource() throws VboDataSourceUpdateException
    {
    }
}
