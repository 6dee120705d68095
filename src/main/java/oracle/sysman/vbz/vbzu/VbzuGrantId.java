package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * Names one grant: its type (1 system privilege, 2 object privilege, 3 role), the privilege or
 * role granted, grantee, grantor and, for an object privilege, the object.
 */
public class VbzuGrantId implements Serializable
{
    /**
     * There is no equals or hashCode here, so two ids with the same fields count as different in a
     * Vector or Hashtable.
     */
    private int    m_type;
    private String m_name;
    private String m_grantee;
    private String m_grantor;
    private String m_object;

    public VbzuGrantId(int type, String name, String grantee, String grantor, String object)
    {
        m_type = type;
        m_name = name;
        m_grantee = grantee;
        m_grantor = grantor;
        m_object = object;
    }

    public int getGrantType()
    {
        return m_type;
    }

    public String getGrantName()
    {
        return m_name;
    }

    public String getGrantee()
    {
        return m_grantee;
    }

    public String getGrantor()
    {
        return m_grantor;
    }

    public String getObject()
    {
        return m_object;
    }
}
