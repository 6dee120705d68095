package oracle.sysman.vbo.vboz;

import java.util.Locale;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * A destination kept in the repository. (Minimal until the issues on destinations, translation
 * and execution.)
 */
public class VbozDestinationImpl
{
    public void initCreating(Locale locale, VdbAutoCommitSession session) throws VboInitFailureException
    {
    }

    public void initExisting(Locale locale, VdbAutoCommitSession session, String name, int levels)
        throws VboInitFailureException
    {
    }

    public void setDestinationName(String name)
    {
    }

    public void setPlanId(int planId)
    {
    }

    public void setSourceCredentials(VxxTargetCredentials cred)
    {
    }

    public void setDestinationCredentials(VxxTargetCredentials cred)
    {
    }

    public void updateDataSource(boolean creating)
        throws VboDataSourceUpdateException, VboValidateException, VboInsufficientInitException
    {
    }

    public void startTranslation(_tie_VbozTranslatorStatusCallback callback, String options)
        throws VbozDestinationException, VboInsufficientInitException
    {
    }

    public void stopTranslation() throws VbozDestinationException, VboInsufficientInitException
    {
    }

    public VbozLogLine[] getLogLinesSince(short log, int since)
        throws VbozDestinationException, VboInsufficientInitException
    {
        return new VbozLogLine[0];
    }

    public VbozLogLine[] getOutputLogLines(int historyId)
        throws VbozDestinationException, VboInsufficientInitException
    {
        return new VbozLogLine[0];
    }

    public VbozLogLine[] getScriptLines(boolean withComments, boolean withNumbers)
        throws VbozDestinationException, VboInsufficientInitException
    {
        return new VbozLogLine[0];
    }

    public VbozLogLine[] getOraTclScriptLines() throws VbozDestinationException, VboInsufficientInitException
    {
        return new VbozLogLine[0];
    }

    public int startingExecution(int action, String owner)
        throws VbozDestinationException, VboInsufficientInitException
    {
        return -1;
    }

    public void saveOutputLogLine(int historyId, int lineNumber, String line)
        throws VbozDestinationException, VboInsufficientInitException
    {
    }

    public void setState(short state) throws VbozDestinationException, VboInsufficientInitException
    {
    }

    public short getLastStoredStatus() throws VboInsufficientInitException
    {
        return -1;
    }
}
