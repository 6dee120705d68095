package oracle.sysman.cmSDK;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vboz.VbozDestinationImpl;
import oracle.sysman.vbo.vboz.VbozDirectiveImpl;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
  A plan is a collection of source schemas that are to be deployed to a destination.
  Source schemas are cached in exemplars; directives and destinations are added to the plan.
  */
public class CMPlan
{   
    /**
     * deletePlan() sets this to null, and every later call that uses it fails.
     */
    private VbozPlanImpl   m_plan   = null;     // note: encapulating an instance of a Planner (aka plan)
    private CMClient       m_client = null;     //instance of the parent client
    
    /**
     Returns the unique plan ID
     
     @exception VboInsufficientInitException if plan was not initialized properly
     */
    public int getPlanId()
        throws VboInsufficientInitException
    {
        return m_plan.getPlanId();
    }

    /**
     Returns the internal VbozPlanImpl instance
     */
    public VbozPlanImpl getPlanImpl()
    {
        return m_plan;
    }

    /**
     Deletes this plan from the repository.
     @exception VboDataSourceUpdateException If Sql*Net exception occurs
     */
    public void deletePlan()
    throws VboDataSourceUpdateException
    {
        // The field is cleared before removal, so the plan is unusable even if
        // removeFromDataSource throws.
        VbozPlanImpl temp = m_plan;
        m_plan = null;      //drop the reference before removing
        temp.removeFromDataSource();      
    }

    /**
     Adds a new exemplar for this object and returns it.  
     
     @param objectType Subclass of VboDBObjectImpl defining the non-N object types in CCT
     @param schemaName Schema that does not exist at source, but will be defined at the destination
     @param objectName Name of the object that does not exist at source, but will be defined in the destination
     @param fromDBObject Source object instance which will be transferred to text form in the exemplar (initFromVbo is called during this conversion)
     
     @return A new Exemplar object
     
     @exception VboInsufficientInitException if plan was not initialized properly
     @exception VboDataSourceUpdateException If Sql*Net exception occurs
     @exception VboInitFailureException If something goes wrong pulling object from source DB
     */
    public CMExemplar addExemplar(int objectType, String schemaName,
                                     String objectName, VboDBObjectImpl fromDBObject)
    throws VboDataSourceUpdateException, VboInsufficientInitException, VboInitFailureException
    {
        // Order matters: initCreating first, then the source session, so initFromVbo can read the
        // source object, then the save to the repository.
        VbozExemplarImpl exemplar = new VbozExemplarImpl();
        exemplar.initCreating(m_client.getLocale(), m_client.getRepositorySession());
        exemplar.setSourceSession(fromDBObject.getSession()); 
        exemplar.initFromVbo(m_plan.getPlanId(), objectType, schemaName, objectName, fromDBObject);
        exemplar.addToDataSource();

        return new CMExemplar(exemplar);
    }

    /**
     Adds a directive to the plan.

     @param objectType Subclass of VboDBObjectImpl defining the non-N object types in CCT
     @param schemaName Schema that does not exist at source, but will be defined at the destination
     @param objectName Name of the object that does not exist at source, but will be defined in the destination     
     @param session An existing session to the source database, which contains the source object to be been Diff'ed
     @param pDiffCollection A previously generated Diff Collection

     @exception VboDataSourceUpdateException If an error occurs talking to Sql*Net
     */
    public CMDirective addDirective(int objectType, String schemaName, String objectName,
                                    VdbAutoCommitSession session, VbzuDiffCollection pDiffCollection)
    throws VboDataSourceUpdateException, VboInsufficientInitException, VboInitFailureException
    {
        VbozDirectiveImpl directive = new VbozDirectiveImpl();
        directive.initCreating(m_client.getLocale(), m_client.getRepositorySession());
        directive.setSourceSession(session);
        // The directive is tied to this plan by id before it is saved, so it is stored against the
        // plan.
        directive.setPlanId(m_plan.getPlanId());
        directive.setDbObjTypeId(objectType);
        directive.setDbObjName(objectName);
        directive.setDbObjSchema(schemaName);
        directive.setDiffCollection(pDiffCollection);
        directive.addToDataSource();
        
        //wrap the directive in a CMDirective
        return new CMDirective(directive);
    }   

    /**
     Adds a new exemplar for this object and returns it.

     Same as the VboDBObjectImpl variant, with the source object taken from a CMDBObject.

     @param objectType Type of the non-N object being represented in CCT
     @param schemaName Schema that does not exist at source, but will be defined at the destination
     @param objectName Name of the object that does not exist at source, but will be defined in the destination
     @param fromDBObject Source object instance which will be transferred to text form in the exemplar (initFromVbo is called during this conversion)

     @return A new Exemplar object

     @exception VboInsufficientInitException if plan was not initialized properly
     @exception VboDataSourceUpdateException If Sql*Net exception occurs
     @exception VboInitFailureException If something goes wrong pulling object from source DB
     */
    public CMExemplar addExemplar(int objectType, String schemaName, String objectName, CMDBObject fromDBObject)
    throws VboDataSourceUpdateException, VboInsufficientInitException, VboInitFailureException
    {
        VbozExemplarImpl exemplar = new VbozExemplarImpl();
        exemplar.initCreating(m_client.getLocale(), m_client.getRepositorySession());
        exemplar.setSourceSession(fromDBObject.getVboDBObjectImpl().getSession());
        // Same steps as the other addExemplar, with the source taken from the wrapped object.
        exemplar.initFromVbo(m_plan.getPlanId(), objectType, schemaName, objectName, fromDBObject.getVboDBObjectImpl());
        exemplar.addToDataSource();

        return new CMExemplar(exemplar);
    }

        /**
     Adds a new destination for this plan to the repository and returns it.

     @param theDestName Name of the destination
     @param theSourceCreds Credentials for the source connection
     @param theDestCreds Credentials for the destination connection

     @return A new Destination object

     @exception VboInsufficientInitException if plan was not initialized properly
     @exception VboDataSourceUpdateException If Sql*Net exception occurs
     @exception VboInitFailureException If something goes wrong writing to the target DB
     @exception VboValidateException If validation of the target DB fails, also an exception occurs
     */
    public CMDestination addDestination(String theDestName,
                                        VxxTargetCredentials theSourceCreds,
                                        VxxTargetCredentials theDestCreds)
    throws VboDataSourceUpdateException, VboInsufficientInitException, VboInitFailureException, VboValidateException
    {
        //Instantiate the BO version, set it's properties from inputs passed in
        VbozDestinationImpl dest = new VbozDestinationImpl();
        // Initialised with the client's locale and repository session, the same ones used for
        // exemplars and directives.
        dest.initCreating(m_client.getLocale(), m_client.getRepositorySession());
        //Note: setting explicit destination name (planId.-1.destName)
        dest.setDestinationName( Integer.toString(m_plan.getPlanId()) + ".-1." + theDestName );
        dest.setPlanId( m_plan.getPlanId() );
        dest.setSourceCredentials(theSourceCreds);
        dest.setDestinationCredentials(theDestCreds);
        // Writes the new destination to the repository; the true argument selects the creating
        // form of the update.
        dest.updateDataSource(true);

        //wrap the destination in a CMDestination
        return new CMDestination(dest);
    }

    /**
     Returns an instance of the existing destination of this name

     @param theName Name of the destination
     @return A re-instantiated instance of the destination
     @exception VboInsufficientInitException if something goes wrong strange
     @exception VboInitFailureException If object we are setting up is not found
     */
    public CMDestination getDestination(String theName)
    throws VboInsufficientInitException, VboInitFailureException
    {
        // The plan id is set before initExisting, the reverse of the order used in addDestination.
        VbozDestinationImpl dest = new VbozDestinationImpl();
        dest.setPlanId(m_plan.getPlanId());
        //Note: destination name is (planId.-1.name)
        dest.initExisting(m_client.getLocale(), m_client.getRepositorySession(),
                          (m_plan.getPlanId() + ".-1." + theName), -1);       
        return new CMDestination(dest);
    }
    
    /**
     * Package-private; the client passed in supplies the locale and repository session for every
     * object this plan creates.
     */
    CMPlan(VbozPlanImpl plan, CMClient client)
    {
        m_plan = plan;
        m_client = client;
    }
}
