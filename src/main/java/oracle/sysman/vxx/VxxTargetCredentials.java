package oracle.sysman.vxx;

/**
 * The credentials for one database: user, password, connect descriptor (service), role and the
 * locale of the caller.
 */
public class VxxTargetCredentials
{
    public String username;
    public String password;
    public String service;
    /**
     * A null or NORMAL role connects as an ordinary user; any other role is sent as
     * internal_logon.
     */
    public String role;
    public String locale;

    public VxxTargetCredentials(String username, String password, String service,
                                String role, String locale)
    {
        this.username = username;
        this.password = password;
        this.service = service;
        this.role = role;
        this.locale = locale;
    }
}
