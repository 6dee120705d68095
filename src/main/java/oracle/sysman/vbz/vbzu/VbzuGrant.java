package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * A grant captured with an object; the plan flag marks a grant that the plan keeps.
 */
public class VbzuGrant implements Serializable
{
    private VbzuGrantId m_id;
    /**
     * False until set. It is not part of the grant id.
     */
    private boolean     m_planGrant;

    public VbzuGrant(VbzuGrantId id)
    {
        m_id = id;
    }

    public VbzuGrantId getGrantId()
    {
        return m_id;
    }

    public boolean getPlanGrantFlag()
    {
        return m_planGrant;
    }

    public void setPlanGrantFlag(boolean planGrant)
    {
        m_planGrant = planGrant;
    }
}
