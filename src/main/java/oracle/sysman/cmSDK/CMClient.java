/*
 * Gives a client access to change-management plans and database objects through a repository
 * session. One constructor connects straight to a database through a session factory. The other
 * logs in to the management service silently, copies the repository login into m_repCred and opens
 * a managed session through m_vboDBServer. Either way m_repSession is set, and createPlan and
 * getPlan run on it, while the object lookups take a caller-supplied session.
 */
package oracle.sysman.cmSDK;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import oracle.sysman.emSDK.client.omsClient.ApplicationName;
import oracle.sysman.emSDK.client.omsClient.BadParameterException;
import oracle.sysman.emSDK.client.omsClient.EMClient;
import oracle.sysman.emSDK.client.omsClient.InitException;
import oracle.sysman.emSDK.client.omsClient.InternalException;
import oracle.sysman.emSDK.client.omsClient.InvalidLoginCredentialsException;
import oracle.sysman.emSDK.client.omsClient.NoDomainException;
import oracle.sysman.emSDK.client.omsClient.OmsClientVersionMismatchException;
import oracle.sysman.emSDK.client.omsClient.PreferredCredential;
import oracle.sysman.emSDK.client.omsClient.SecureCommException;
import oracle.sysman.emSDK.client.omsClient.ServiceInitException;
import oracle.sysman.emSDK.client.omsClient.User;
import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDBServer;
import oracle.sysman.vbo.VboDBServerFat;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vboz.VboAttributesStream;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbIDLSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbSessionFactory;
import oracle.sysman.vxx.VxxClassNotFoundException;
import oracle.sysman.vxx.VxxIllegalAccessException;
import oracle.sysman.vxx.VxxInstantiationException;
import oracle.sysman.vxx.VxxInvalidOEMKeyException;
import oracle.sysman.vxx.VxxTargetCredentials;

public class CMClient {
    /**
     * Set only by the service-login constructor; getSession calls through it.
     */
    private VboDBServerFat     m_vboDBServer = null;
    /**
     * Set only by the direct constructor and used by getDBSession.
     */
    private VdbSessionFactory  m_sessionFactory = null;
    private String             m_appUser = null;
    private String             m_appPassword = null;
    private String             m_repName = null;
    private String             m_companyName = null;
    private String             m_appName = null;
    private String             m_username = null;
    private String             m_password = null;
    private String             m_dbname = null;
    private Locale             m_locale = null;
    private VxxTargetCredentials m_repCred = null;
    private String             m_jdbcProtocol = null;
    /**
     * Repository session that createPlan and getPlan use and finalize closes; each constructor
     * sets it as its last step.
     */
    private VdbAutoCommitSession m_repSession = null;
    /**
     * Non-null only after loginOMS has run; finalize checks it to decide whether to log out, and
     * logoutOMS clears it.
     */
    private EMClient           m_client = null;
    
    /**
     * Direct constructor: user, password and dbname become the repository credentials, and appUser
     * is only recorded as the current user for new plans.
     */
    public CMClient(String user, String password, String dbname, String appUser)
            throws VdbSQLException, VdbLostConnectionException
    {
    	m_username = user;
    	m_password = password;
    	m_dbname = dbname;
    	m_appUser = appUser;
        m_locale = Locale.getDefault();
        m_sessionFactory = new VdbSessionFactory(false,false);
        // With the default "thin:", a null or empty dbname still yields a local default descriptor
        // in getConnectDescriptor; other protocols yield null there.
        String jdbcProtocol = System.getProperty("JDBC_PROTOCOL");       
        if (jdbcProtocol==null) {
            jdbcProtocol = "thin:";

        }
        m_jdbcProtocol = jdbcProtocol;
        // Credentials must exist before the session is opened; for example dbname "db1:1521:orcl"
        // reaches the factory as a TCP descriptor for host db1, port 1521, SID orcl.
        m_repCred = getTargetCredentials(m_username,m_password,m_dbname);
        m_repSession = m_sessionFactory.getAutoCommitSession(m_repCred);
    }
    
    /**
     * Service-login constructor. loginOMS must run first because it fills m_repCred from the
     * service's repository session. If silent login fails, InvalidLoginCredentialsException is
     * thrown. m_jdbcProtocol and m_sessionFactory stay null, so
     * getTargetCredentials and getDBSession cannot be relied on for an instance built this way.
     */
    public CMClient(String appUser, String appPassword, String repName, 
                    String companyName, String appName) 
            throws VdbSQLException, VdbLostConnectionException, 
                   InvalidLoginCredentialsException, ServiceInitException,
                   BadParameterException, VxxInvalidOEMKeyException,
                   NoDomainException, OmsClientVersionMismatchException,
                   SecureCommException
    {
        m_appUser = appUser;
        m_appPassword = appPassword;
        m_repName = repName;
        m_companyName = companyName;
        m_appName = appName;
        m_locale = Locale.getDefault();
        m_vboDBServer = new VboDBServerFat();
        if (!loginOMS()) {
            throw new InvalidLoginCredentialsException();
        }
        // m_repCred was filled by loginOMS, so the session opens with the repository login the
        // service returned, not with appPassword.
        m_repSession = getSession(m_repCred);
    }
    
    /**
     * Role is always "NORMAL" and the locale is this client's. The descriptor is built with
     * storedInRepos true, so any string without two colons passes through unchanged.
     */
    public VxxTargetCredentials getTargetCredentials(String targetUser, String targetPass, String tnsString) {
      VxxTargetCredentials cred = 
          new VxxTargetCredentials(targetUser, targetPass, 
                        getConnectDescriptor(tnsString,m_jdbcProtocol,true), 
                        "NORMAL", 
                        m_locale.toString());
      return cred;
    }
    
    /**
     * initCreating must precede the setters, and updateDataSource(true) runs last so it sees the
     * name, source database and creating user. The plan name is used both as name and as object
     * name.
     */
    public CMPlan createPlan(String plan, String sourceDb)
            throws VboInitFailureException, VxxClassNotFoundException,
                   VdbSQLException, VboDataSourceUpdateException,
                   VboValidateException, VxxInstantiationException,
                   VboInsufficientInitException, VdbLostConnectionException,
                   VxxIllegalAccessException 
    {
        VbozPlanImpl planImpl = new VbozPlanImpl();
        planImpl.initCreating(m_locale, m_repSession);
        planImpl.setName(plan);
        planImpl.setObjectName(plan);
        planImpl.setSourceDb(sourceDb);
        planImpl.setCurrentActiveCMUserName(m_appUser);
        planImpl.updateDataSource(true);
        CMPlan cmPlan = new CMPlan(planImpl, this);
        return cmPlan;
    }
    
    public CMPlan getPlan(String planName) throws VboInitFailureException {
        VbozPlanImpl planImpl = new VbozPlanImpl();
        planImpl.initExisting(m_locale, m_repSession, planName, -1);
        CMPlan cmPlan = new CMPlan(planImpl, this);
        return cmPlan;
    }
    
    /**
     * Uses the caller's targetSession, not m_repSession.
     */
    public VboDBObjectImpl getExistingVboDBObject(int vboObjectType, String objectName,
                                              VdbAutoCommitSession targetSession) throws VboInitFailureException 
    {
        // getVboFromType may return null for a type it does not map; then no init runs and null is
        // returned.
        VboDBObjectImpl dbObjImpl = VboAttributesStream.getVboFromType(vboObjectType);
        if (dbObjImpl != null) {
            dbObjImpl.initExisting(m_locale, targetSession, objectName, -1);
        }
        return dbObjImpl;
    }

    public VboDBObjectImpl getVboDBObjectForCreate(int vboObjectType, VdbAutoCommitSession targetSession)
                                                   throws VboInitFailureException 
    {
        VboDBObjectImpl dbObjImpl = VboAttributesStream.getVboFromType(vboObjectType);
        if (dbObjImpl != null) {
            dbObjImpl.initCreating(m_locale, targetSession);
        }
        return dbObjImpl;
    }
    
    public CMDBObject getExistingCMDBObject(int vboObjectType, String objectName,
                                              VdbAutoCommitSession targetSession) throws VboInitFailureException 
    {      
        VboDBObjectImpl dbObjImpl = VboAttributesStream.getVboFromType(vboObjectType);
        if (dbObjImpl != null) {
            dbObjImpl.initExisting(m_locale, targetSession, objectName, -1);
        }
        // The wrapper is built even when dbObjImpl is null, so an unmapped type only shows up when
        // a setter on the returned CMDBObject is called.
        CMDBObject cmDBObject = new CMDBObject(dbObjImpl);
        return cmDBObject;
    }


    public CMDBObject getCMDBObjectForCreate(int vboObjectType, VdbAutoCommitSession targetSession)
                                                   throws VboInitFailureException 
    {      
        VboDBObjectImpl dbObjImpl = VboAttributesStream.getVboFromType(vboObjectType);
        if (dbObjImpl != null) {
            dbObjImpl.initCreating(m_locale, targetSession);
        }
        CMDBObject cmDBObject = new CMDBObject(dbObjImpl);
        return cmDBObject;
    }

    /**
     * Asks m_vboDBServer for a managed IDL session with a null first argument, then converts it to
     * the auto-commit session type this class works with.
     */
    public VdbAutoCommitSession getSession(VxxTargetCredentials cred)
            throws VdbSQLException, VdbLostConnectionException
    {
        VdbIDLSession idlSession = 
            m_vboDBServer.getManagedSession(null, cred);
        return VboDBServerFat.getACSessionFromIDLSession(idlSession);
    }

    public VdbAutoCommitSession getDBSession(VxxTargetCredentials cred)
            throws VdbSQLException, VdbLostConnectionException
    {
        return m_sessionFactory.getAutoCommitSession(cred);
    }

    /**
     * Three outcomes: host:port:sid strings are rebuilt as name-value pairs; other non-empty
     * strings pass through when they start with '(' or storedInRepos is true, else null; null or
     * empty input gives a local default only for "thin:", else null.
     */
    private static String getConnectDescriptor(String connectString,
                                               String jdbcProtocol,
                                               boolean storedInRepos) {
        String connectDescriptor = null;
        
        if ((connectString!=null) && (connectString.length()>0)) {
          // The input needs two colons. For example, "db1:1521:orcl" gives host "db1", port "1521"
          // and sid "orcl". A string with one colon, such as "db1:1521/svc", is not taken apart.
          if (connectString.indexOf(":", connectString.indexOf(":", 0)+1)!=-1) {    //protocol style connect string
            int startIndex = 0;
            // Trace for "db1:1521:orcl": the first colon is at index 3, so host is "db1"; the next
            // is at 8, so port is "1521"; sid is everything after it, "orcl".
            int endIndex = connectString.indexOf(":", startIndex);
            String host = connectString.substring(startIndex, endIndex);
            startIndex = endIndex+1;
            endIndex = connectString.indexOf(":", startIndex);
            String port = connectString.substring(startIndex, endIndex);
            startIndex = endIndex+1;
            endIndex = connectString.length();
            // sid runs to the end, so extra colons stay in it: "db1:1521:orcl:x" gives sid
            // "orcl:x", and "::" gives empty host, port and sid.
            String sid = connectString.substring(startIndex, endIndex);
            connectDescriptor = buildConnectNVPair(host, port, sid);
          }
          else if ((connectString.charAt(0)=='(') || (storedInRepos)) { //name-value pairs connect string
            connectDescriptor = connectString;
          }
        }
        else {
          // Requires a non-null jdbcProtocol; the default descriptor points at this machine's host
          // name, port 1521 and SID ORCL.
          if (jdbcProtocol.equals("thin:")) {       
                String host = "";
                try {
                    host = (InetAddress.getLocalHost()).getHostName();
                }
                catch(UnknownHostException e) {
                    host = "localhost";
                }
                connectDescriptor = buildConnectNVPair(host, "1521", "ORCL");
          }
        }

        return connectDescriptor;
    }
    
    /**
     * Parts are inserted verbatim with no checking or escaping; host "db1", port "1521", sid
     * "orcl" give
     * (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=db1)(Port=1521))(CONNECT_DATA=(SID=orcl))).
     */
    private static String buildConnectNVPair(String host, String port, String sid) {
                String connectNVPair = new String("(DESCRIPTION="+
                                                    "(ADDRESS="+
                                                      "(PROTOCOL=TCP)"+
                                                      "(Host="+host+")"+
                                                      "(Port="+port+")"+
                                                    ")"+
                                                    "(CONNECT_DATA="+
                                                      "(SID="+sid+")"+
                                                    ")"+
                                                  ")");
                return connectNVPair;
        }

    /**
     * Package-private, for classes here such as CMPlan, which receives this client from createPlan
     * and getPlan.
     */
    VdbAutoCommitSession getRepositorySession() {
        return m_repSession;
    }

    Locale getLocale() {
        return m_locale;
    }

    /**
     * Closes the repository session and logs out of the service when the object is finalized.
     * The declared exceptions propagate out of finalize, and the garbage collector ignores them.
     */
    public void finalize() 
      throws VdbSQLException, VdbLostConnectionException
    {
        if (m_repSession!=null) {
            m_repSession.close();
        }
        if (m_client!=null) {
            logoutOMS();
        }
    }
    
    /**
     * Looks the name up as a database target, then as the second type; returns null when neither
     * is found or the stored user name or password is null. Needs m_client, which only the
     * service-login constructor sets.
     */
    public VxxTargetCredentials getPrefCredentials(final String targetName) 
      throws InternalException, InitException, SecureCommException, BadParameterException
    {
    	Target target = new Target(targetName, "oracle_sysman_database");
    	Target returnTarget = null;
    	try {
    		returnTarget = m_client.getTargetManager().getNode(target);
    	} catch(InternalException ex) {
    		// An InternalException whose message contains VD-4505 is swallowed, leaving
    		// returnTarget null so the next type is tried; any other is rethrown.
    		if((ex.getMessage().indexOf("VD-4505")) == -1) {
    			throw ex;
    		}
    	}
    	if(returnTarget == null) {
    		try {
    			// The lookup key itself is changed, so the credential and TNS lookups below use
    			// whichever type was tried last.
    			target.type = new String ("oracle_sysman_ops");
    			returnTarget = m_client.getTargetManager().getNode(target);
    		} catch(InternalException ex) {
    			if((ex.getMessage().indexOf("VD-4505")) == -1) {
    				throw ex;
    			}    			
    		}		
    	}
    	if(returnTarget == null)
    		return null;
    	
    	User emUser = m_client.getUserManager().getCurrentUser();
    	PreferredCredential emCreds = emUser.getPreferredCredential(target);
    	// The user is released once its preferred credential is fetched; only that credential
    	// object is read afterwards.
    	emUser.release();
    	String targetUser = emCreds.getUsername();
    	String targetPass = emCreds.getPassword();
    	if(targetUser == null || targetPass == null)
    		return null;
    	
    	// The TNS address is used as the connect string without getConnectDescriptor,
    	// getTargetData fills the fourth argument instead of a fixed role, and the locale is the
    	// JVM default, not m_locale.
    	String serviceName = m_client.getTargetManager().getTNSAddress(target);

    	VxxTargetCredentials cred =
    		new VxxTargetCredentials(targetUser, targetPass,
    				                 serviceName, emCreds.getTargetData(),
    				                 Locale.getDefault().toString());
    	return cred;
    }
    
    /**
     * Returns false on a failed silent login and leaves m_repCred null; the constructor then
     * throws. The borrowed repository session is released only after its user, password,
     * service and role have been copied into m_repCred.
     */
    private boolean loginOMS() 
            throws InvalidLoginCredentialsException, ServiceInitException,
                    BadParameterException, VxxInvalidOEMKeyException,
                    NoDomainException, OmsClientVersionMismatchException,
                    SecureCommException,VdbLostConnectionException,
                    VdbSQLException
    {
        // m_client is kept even if silent login then fails.
        m_client = new EMClient(new ApplicationName(m_companyName, m_appName));
        if (m_client.silentLogin(m_appUser, m_appPassword, m_repName)) {
            VboDBServer vboDBServer = EMClient.getBackendVboDBServer();
            VdbIDLSession vdbSession = 
                new VdbIDLSession(vboDBServer.getRepositorySession(m_client.
                                                                  getSessionKey()));
            // Read here because m_jdbcProtocol is never set on this path.
            String jdbcProtocol = System.getProperty("JDBC_PROTOCOL");       
            if (jdbcProtocol==null) {
                jdbcProtocol = "thin:";
            }
            m_repCred = new VxxTargetCredentials(vdbSession.getUsername(),
                                                 vdbSession.getPassword(),
                                                 getConnectDescriptor(vdbSession.getService(),jdbcProtocol,true),
                                                 vdbSession.getRole(),
                                                 m_locale.toString());
            vboDBServer.releaseRepositorySession(vdbSession.getCORBASession());
        }
        else {
            return false;
        }
        return true;
    }
    
    /**
     * Clearing m_client after logout keeps finalize from logging out twice.
     */
    private void logoutOMS()
            throws VdbSQLException, VdbLostConnectionException
    {
        m_client.logout();
        m_client = null;
    }
}
