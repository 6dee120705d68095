package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboObject;

/**
 * Ties a table, as handed around, to its implementation.
 */
public class _tie_VbosTable implements VboObject
{
    private VbosTableImpl m_delegate;

    public _tie_VbosTable(VbosTableImpl delegate)
    {
        // Keeps the delegate as given; null is not checked.
        m_delegate = delegate;
    }

    /**
     * Returns the same implementation the constructor received.
     */
    public VbosTableImpl _delegate()
    {
        return m_delegate;
    }
}
