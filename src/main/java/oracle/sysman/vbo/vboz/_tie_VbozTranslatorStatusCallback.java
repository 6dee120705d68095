package oracle.sysman.vbo.vboz;

import oracle.sysman.cmSDK.CMStatusCallback;

/**
 * Ties the caller's status callback to the translator: what the translator reports goes on to it.
 */
public class _tie_VbozTranslatorStatusCallback
{
    private CMStatusCallback m_delegate;

    public _tie_VbozTranslatorStatusCallback(CMStatusCallback delegate)
    {
        // Not checked: a null delegate fails at the first status update.
        m_delegate = delegate;
    }

    public CMStatusCallback _delegate()
    {
        // The same callback passed to the constructor.
        return m_delegate;
    }

    public void updateStatusText(int id, String text)
    {
        m_delegate.updateStatusText(id, text);
    }

    public void updateCurrentStatus(int id, short status)
    {
        m_delegate.updateCurrentStatus(id, status);
    }
}
