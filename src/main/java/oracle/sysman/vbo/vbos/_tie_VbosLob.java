/*
 * Wraps a VbosLobOperations and hands it back unchanged through _delegate; it adds no behavior of
 * its own.
 */
package oracle.sysman.vbo.vbos;

/**
 * Ties a VbosLob to its implementation.
 */
public class _tie_VbosLob implements VbosLob
{
    private VbosLobOperations m_delegate;

    public _tie_VbosLob(VbosLobOperations delegate)
    {
        m_delegate = delegate;
    }

    public VbosLobOperations _delegate()
    {
        return m_delegate;
    }
}
