package oracle.sysman.vbz.vbzt;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosPLSqlObjectImpl;
import oracle.sysman.vbo.vbos.VbosTriggerImpl;
import oracle.sysman.vbo.vbos.VbosViewImpl;
import oracle.sysman.vbo.vbox.VboxDependQuery;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbo.vboz.VbozExemplarPackage.VbozGrantInfo;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuGrant;
import oracle.sysman.vbz.vbzu.VbzuGrantId;
import oracle.sysman.vbz.vbzu.VbzuGrants;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuSymbolTableEntry;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxBugCheckException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Abstract parent class for all workitems.  Workitems are equivalent
 * to the dependent tree nodes.  This class and its subclasses have the
 * task of managing the dependent tree, and from the dependent tree,
 * generating the schema translation script.
 */
public abstract class VbztWorkItem
  extends VbztDepTreeNode
  implements VbzuSymbolTableEntry
{
  static MessageBundle m_msgBundle = MessageBundle.getMessageBundle("Vbz");
  private static final String CLASS_PATH = "oracle.sysman.vbz.vbzt.";
  // Workitem types.  Used to allow the translator to determine which
  // phase of its processing the item was found in.
  final static int    UNKNOWN   = -1;
  final static int    EXEMPLAR  =  0;
  final static int    DIRECTIVE =  1;

  //The workitem class names
  public static final String ARRAY_TYPE = CLASS_PATH+"VbztArrayTypeWorkItem";
  public static final String DIRECTORY = CLASS_PATH+"VbztDirectoryWorkItem";
  public static final String INDEX_TYPE = CLASS_PATH + "VbztIndexTypeWorkItem";
  public static final String LIBRARY = CLASS_PATH+"VbztLibraryWorkItem";
  public static final String OBJECT_TYPE = CLASS_PATH+"VbztObjectTypeWorkItem";
  public static final String OPERATOR = CLASS_PATH + "VbztOperatorWorkItem";
  public static final String TABLE_TYPE = CLASS_PATH + "VbztTableTypeWorkItem";

  public static final String DBLINK = CLASS_PATH+"VbztDBLinkWorkItem";
  public static final String PROFILE = CLASS_PATH + "VbztProfileWorkItem";
  public static final String ROLE = CLASS_PATH+"VbztRoleWorkItem";
  public static final String TABLESPACE = CLASS_PATH
                                            + "VbztTablespaceWorkItem";
  public static final String USER = CLASS_PATH+"VbztUserWorkItem";
  public static final String ROLLBACK_SEGMENT = CLASS_PATH + "VbztRollbackSegWorkItem";

  public static final String SEQUENCE = CLASS_PATH+"VbztSequenceWorkItem";
  public static final String SNAPSHOT = CLASS_PATH+"VbztSnapshotWorkItem";
  public static final String SNAPSHOT_LOG = CLASS_PATH + "VbztSnapshotLogWorkItem";
  public static final String REFRESH_GROUP = CLASS_PATH + "VbztRefreshGroupWorkItem";
  public static final String SYNONYM = CLASS_PATH + "VbztSynonymWorkItem";
  public static final String VIEW = CLASS_PATH+"VbztViewWorkItem";

  public static final String PACKAGE = CLASS_PATH + "VbztPackageWorkItem";
  public static final String PROCEDURE = CLASS_PATH + "VbztProcedureWorkItem";
  public static final String FUNCTION = CLASS_PATH + "VbztFunctionWorkItem";
  public static final String PACKAGE_BODY = CLASS_PATH + "VbztPackageBodyWorkItem";

  public static final String CLUSTER = CLASS_PATH+"VbztClusterWorkItem";
  public static final String TABLE = CLASS_PATH+"VbztTableWorkItem";
  public static final String INDEX = CLASS_PATH+"VbztIndexWorkItem";
  public static final String TRIGGER = CLASS_PATH+"VbztTriggerWorkItem";
  public static final String DATAFILE = CLASS_PATH + "VbztDatafileWorkItem";
  public static final String UNKNOWN_CLASS = "Unknown_class";

  /**
   * Generates the drop statement text for this object.
   */
  abstract String getDropText(boolean forLeft) throws VboInsufficientInitException;

  /**
   * Queries the database for the objects depending on this one.
   * Returns null by default.
   */
  protected VboxDependQuery queryDependents(VbztTranslator wist)
    throws VdbSQLException, VdbLostConnectionException
  {
    return null;
  }

  /**
   * Sets the key used to store the workitem in the master workitems table
   * by setting the object name.
   */
  public void setEntryKey(String key){setObjectName(key);}

  /**
   * Method to return type of the workitem (value is one of the string
   * classnames stored as static instance variables in this class).  This definition
   * is required by the oracle.sysman.vbz.vbzu.VbzuSymbolTableEntry interface.
   *
   * @return String - one of the workitem classnames stored in the static
   *                  instance variables of this class.
   */
  public String getObjectType(){return this.getClass().getName();}

  static String getTypeString(int typeCode)
  {
    // Values outside -1..1 fall back to a generic message.
    switch(typeCode)
    {
    case UNKNOWN:
      return m_msgBundle.getMessage("3481", false);

    case EXEMPLAR:
      return m_msgBundle.getMessage("3480", false);

    case DIRECTIVE:
      return m_msgBundle.getMessage("3479", false);

    default:
      return m_msgBundle.getMessage("3482", false);
    }
  }

  /**
   * Get temporary name used for recovering exemplar entries
   * Trims off last characters to fit name into 30 character limit.
   * 
   * @param   String name - old(or current) object name
   * @return  String - new temporary name
   */
  protected static String getRecoveryName(String name)
  {
    // 29 bytes of the name are kept, so at most one byte of the marker fits under the 30-byte
    // total.
    return getTempName(name, ASM_RECOVERY, 29);
  }

  /**
   * Get a new generated Name which is suitable for storing in the 
   * metadata associated with CREATE syntax
   * Trims off last characters to fit name into 30 character limit.
   * A number following the marker in the name is incremented.
   * 
   * @param   String name - old(or current) object name
   * @param   String marker - marker preceding the generated number
   * @return  String - new temporary name
   */
  protected static String getGeneratedName(String name, String marker)
  {
    int pos = name.lastIndexOf(marker);
    
    String base = name;
    int val = 0;
    // No marker in the name starts numbering at 0 and keeps the whole name as the base.
    if( pos != -1)
    {
      // lastIndexOf is used, so only the last occurrence of the marker counts as the number
      // suffix.
      base = name.substring(0, pos);
      String nbr = name.substring(pos + marker.length());
      try
      {
        val = Integer.parseInt( nbr );
        val++;
      }
      catch( NumberFormatException ne )
      {
        // A marker followed by text that is not a number restarts numbering at 0, and that text is
        // dropped from the base.
        val = 0;
      }
    }
   
    String newMarker = marker+val;
    // The prefix budget is 30 minus the full new marker, so the marker is normally kept whole.
    // Example: marker "_G" with val 12 gives "_G12", which leaves 26 bytes for the base.
    return getTempName(base, newMarker, 30-newMarker.length());
  }

  /**
   * Get temporary name 
   * Trims off last characters to fit name into 30 character limit.
   * 
   * @param   String name - old(or current) object name
   * @param   String marker - text appended to the trimmed name
   * @param   int maxLen - maximum byte length kept from the name
   * @return  String - new temporary name
   */
  protected static String getTempName(String name, String marker, int maxLen)
  {
    // Make sure trimmed length will not exceed 30 bytes
    int byteLen = 0;
    int charLen = 0;
    try
    {
      charLen = name.length();
      if (charLen > maxLen)
        charLen = maxLen;

      // The byte length is measured on the char-trimmed prefix, so names with multibyte characters
      // may be cut further below.
      byteLen = name.substring(0, charLen).getBytes("UTF8").length;
      // Shrink one character at a time until the UTF-8 form fits maxLen, since a multibyte
      // character can push the byte count over even when the char count fits.
      while (byteLen > maxLen)
      {
        charLen--;
        byteLen = name.substring(0, charLen).getBytes("UTF8").length;
      }
    }
    catch(UnsupportedEncodingException euf8)
    {
      VxxtTRACE.stackTrace(euf8);
      // Can't determine byte size for characters,
      // assume one byte per character
      charLen = name.length();
      if (charLen > maxLen)
        charLen = maxLen;

      // Fallback assumes one byte per character, so the 30-byte limit may be overshot for
      // multibyte names here.
      byteLen = charLen;
    }
    // The marker only gets the bytes left under 30 after the kept prefix, and is truncated when
    // too long. Example: a 29-byte prefix leaves 1 byte, so only the marker's first character is
    // appended.
    int partLen = (30 - byteLen);
    // partLen is capped at the marker length so substring never goes past its end.
    if (partLen > marker.length()) partLen = marker.length();
   
    return name.substring(0, charLen) + marker.substring(0, partLen);
  }

  /**
   * Place quotes around a name unless it already contains a quote
   *
   * @param   String name - object name
   * @return  String - name in quotes
   */
  protected static String getQuotedName(String name)
  {
    // A name that already holds any double quote is returned unchanged, so a quoted name does not
    // get a second pair.
    if ( name.indexOf('\"') == -1)
      return "\"" + name + "\"";
    return name;
  }

  /**
   * Maps a VDB object type index to the appropriate workItem classname as a String.
   * The class names are defined at the top of this class.
   * @param  type - one of the VDB index values associated with the WorkItem.
   * @return Classname of workItem worker for the object type
   */
  protected static String vxxObjTypeToWorkItemString(int type)
  {
    String workItemString = null;
    // type indexes as defined by VxxTypeConstants
    switch(type)
    {
      // These case numbers are VxxTypeConstants type indexes; any index not listed maps to
      // UNKNOWN_CLASS.
      case 0:
        workItemString = CLUSTER;
        break;
      case 1:
        workItemString = DBLINK;
        break;
      case 2:
        workItemString = DATAFILE;
        break;
      case 3:
        workItemString = FUNCTION;
        break;
      case 4:
        workItemString = INDEX;
        break;
      case 5:
        workItemString = PACKAGE;
        break;
      case 6:
        workItemString = PACKAGE_BODY;
        break;
      case 7:
        workItemString = PROCEDURE;
        break;
      case 8:
        workItemString = PROFILE;
        break;
      case 9:
        workItemString = ROLE;
        break;
      case 10:
        workItemString = ROLLBACK_SEGMENT;
        break;
      case 11:
        workItemString = SEQUENCE;
        break;
      case 12:
        workItemString = SYNONYM;
        break;
      case 13:
        workItemString = TABLE;
        break;
      case 14:
        workItemString = TABLESPACE;
        break;
      case 15:
        workItemString = TRIGGER;
        break;
      case 16:
        workItemString = USER;
        break;
      case 17:
        workItemString = VIEW;
        break;
      case 29:
        workItemString = TABLE_TYPE;
        break;
      case 30:
        workItemString = OBJECT_TYPE;
        break;
      case 28:
        workItemString = ARRAY_TYPE;
        break;
      case 32:
        workItemString = SNAPSHOT;
        break;
      case 33:
        workItemString = SNAPSHOT_LOG;
        break;
      case 31:
        workItemString = REFRESH_GROUP;
        break;
      default:
        workItemString = UNKNOWN_CLASS;
        break;
    }
    return workItemString;
  }

  /**
   * Returns the correct workItem classname associated with a VDB object type.  The
   * string passed in must be equal to one of the valid VDB values for object type
   * such as TABLE, VIEW, CLUSTER, and so forth.
   * @param  objectString - valid VDB object string (TABLE, VIEW for example) denoting 
   *                        the object type associated with a particular workitem
   * @return - one of the classname string values of the workitems.  The class names
   *           are defined as static string instance variables of this class.
   */
  public static String objectStringToClassString(String objectString)
  {
    String objectClassString = null;
    // Needs a non-null objectString. Matching is exact and case-sensitive; unmatched strings give
    // UNKNOWN_CLASS.
    if(objectString.equals("ARRAY TYPE"))
      objectClassString = ARRAY_TYPE;
    else if(objectString.equals("CLUSTER"))
      objectClassString = CLUSTER;
    else if(objectString.equals("DBLINK"))
      objectClassString = DBLINK;
    else if(objectString.equals("DATAFILE"))
      objectClassString = DATAFILE;
    else if(objectString.equals("DIRECTORY"))
      objectClassString = DIRECTORY;
    else if(objectString.equals("FUNCTION"))
      objectClassString = FUNCTION;
    else if(objectString.equals("INDEX TYPE"))
      objectClassString = INDEX_TYPE;
    else if(objectString.equals("INDEX"))
      objectClassString = INDEX;
    else if(objectString.equals("LIBRARY"))
      objectClassString = LIBRARY;
    else if(objectString.equals("OBJECT TYPE"))
      objectClassString = OBJECT_TYPE;
    else if(objectString.equals("OPERATOR"))
      objectClassString = OPERATOR;
    else if(objectString.equals("PACKAGE"))
      objectClassString = PACKAGE;
    else if(objectString.equals("PACKAGE BODY"))
      objectClassString = PACKAGE_BODY;
    else if(objectString.equals("PROCEDURE"))
      objectClassString = PROCEDURE;
    else if(objectString.equals("PROFILE"))
      objectClassString = PROFILE;
    else if(objectString.equals("REFRESH GROUP"))
      objectClassString = REFRESH_GROUP;
    else if(objectString.equals("ROLE"))
      objectClassString = ROLE;
    else if(objectString.equals("ROLLBACK_SEGMENT"))
      objectClassString = ROLLBACK_SEGMENT;
    else if(objectString.equals("SEQUENCE"))
      objectClassString = SEQUENCE;
    else if(objectString.equals("SNAPSHOT"))
      objectClassString = SNAPSHOT;
    else if(objectString.equals("SNAPSHOT LOG"))
      objectClassString = SNAPSHOT_LOG;
    else if(objectString.equals("SYNONYM"))
      objectClassString = SYNONYM;
    else if(objectString.equals("TABLE"))
      objectClassString = TABLE;
    else if(objectString.equals("TABLE TYPE"))
      objectClassString = TABLE_TYPE;
    else if(objectString.equals("TABLESPACE"))
      objectClassString = TABLESPACE;
    else if(objectString.equals("TRIGGER"))
      objectClassString = TRIGGER;
    else if(objectString.equals("USER"))
      objectClassString = USER;
    else if(objectString.equals("VIEW"))
      objectClassString = VIEW;
    else
      objectClassString = UNKNOWN_CLASS;
    return objectClassString;
  }

  /**
   * Given a VBZ workItem classname associated with the workItem, this method
   * returns the corresponding VDB object type.
   * @param  objectClassString - the VBZ classname associated with the workItem.
   * @return - object string of the VDB object type.
   */
  public static String classStringToObjectString(String objectClassString)
  {
    String objectString = null;
    // Not a strict inverse of objectStringToClassString: PACKAGE_BODY and SNAPSHOT_LOG come back
    // with underscores, not spaces.
    if(objectClassString.equals(ARRAY_TYPE))
      objectString = "ARRAY TYPE";
    else if(objectClassString.equals(CLUSTER))
      objectString = "CLUSTER";
    else if(objectClassString.equals(DBLINK))
      objectString = "DBLINK";
    else if(objectClassString.equals(DATAFILE))
      objectString = "DATAFILE";
    else if(objectClassString.equals(DIRECTORY))
      objectString = "DIRECTORY";
    else if(objectClassString.equals(FUNCTION))
      objectString = "FUNCTION";
    else if(objectClassString.equals(INDEX))
      objectString = "INDEX";
    else if(objectClassString.equals(INDEX_TYPE))
      objectString = "INDEX TYPE";
    else if(objectClassString.equals(LIBRARY))
      objectString = "LIBRARY";
    else if(objectClassString.equals(OBJECT_TYPE))
      objectString = "OBJECT TYPE";
    else if(objectClassString.equals(OPERATOR))
      objectString = "OPERATOR";
    else if(objectClassString.equals(PACKAGE))
      objectString = "PACKAGE";
    else if(objectClassString.equals(PACKAGE_BODY))
      objectString = "PACKAGE_BODY";
    else if(objectClassString.equals(PROCEDURE))
      objectString = "PROCEDURE";
    else if(objectClassString.equals(PROFILE))
      objectString = "PROFILE";
    else if(objectClassString.equals(REFRESH_GROUP))
      objectString = "REFRESH GROUP";
    else if(objectClassString.equals(ROLE))
      objectString = "ROLE";
    else if(objectClassString.equals(ROLLBACK_SEGMENT))
      objectString = "ROLLBACK_SEGMENT";
    else if(objectClassString.equals(SEQUENCE))
      objectString = "SEQUENCE";
    else if(objectClassString.equals(SNAPSHOT))
      objectString = "SNAPSHOT";
    else if(objectClassString.equals(SNAPSHOT_LOG))
      objectString = "SNAPSHOT_LOG";
    else if(objectClassString.equals(SYNONYM))
      objectString = "SYNONYM";
    else if(objectClassString.equals(TABLE))
      objectString = "TABLE";
    else if(objectClassString.equals(TABLE_TYPE))
      objectString = "TABLE TYPE";
    else if(objectClassString.equals(TABLESPACE))
      objectString = "TABLESPACE";
    else if(objectClassString.equals(TRIGGER))
      objectString = "TRIGGER";
    else if(objectClassString.equals(USER))
      objectString = "USER";
    else if(objectClassString.equals(VIEW))
      objectString = "VIEW";
    else
      objectString = "UnknownType";
    return objectString;
  }

  /**
   * Constructor for the abstract workitem class.  Initializes
   * workitem state.  Sets m_grants to empty (non-null) value, type to "UNKNOWN",
   * processed to false, and creates empty Vectors for m_dependents and the
   * dependency messages.
   */
  protected VbztWorkItem()
  {
    super();
    m_grants = new VbzuGrants(0);
    setType(UNKNOWN);
    setProcessed(false);
    m_dependents = new Vector();
    m_dependencyMsgs = new Vector();
  }

///////////////////////////////////////////////////////////////////////////////
//
// Accessor methods.
//
///////////////////////////////////////////////////////////////////////////////

  protected String        getTypeName()        
                             { return VxxTypeConstants.typeIndextoName(getVxxObjectType()); }

  protected VbzuGrants    getGrants()          { return m_grants; }
  protected Vector        getDependents()      { return m_dependents; }
  protected Vector        getDependencyEntries()  { return m_dependencyEntries; }

  // Returns whether tablespace settings are ignored
  protected boolean       getIgnoreTablespace() { return m_ignoreTablespace; }
  
  //These next two are for storing dependencies for rollback.
  void setStoredDependencies(Vector deps)
  {
    m_storedDependencies = deps;
  }
  Vector getStoredDependencies()
  {
    return m_storedDependencies;
  }

  public boolean getWasExemplar(){return m_wasExemplar;}
  
  //The next accessors are all used to access private state of the workItem.
  protected Vector        getDependencyMsgs()                  { return m_dependencyMsgs; }
  protected VboDBObjectImpl getVboDBObjectImpl()               { return m_vboDBObjectImpl; }

  /**
   * Do any initialization that is specific to schema definition(Exemplar) objects.
   * 
   * @exception  VboInitFailureException - thrown if db init
   *              fails or if MetaData is null
   * @exception  VboInsufficientInitException - thrown if get or search
   *              fails because the database object has not yet been initialized
   */
  void doExemplarSpecificInit() throws VboInitFailureException,
                                       VboInsufficientInitException
  {
    // Take the ignore tablespace setting from the plan
    setIgnoreTablespace(m_wist.getPlanImpl().getIgnoreTablespace());
    VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();
    if (vboDBObjectImpl != null)
    {
      // pass the plan's ignore settings on to the db object
      vboDBObjectImpl.setIgnoreStorageAttrs(m_wist.getPlanImpl().getIgnorePhysical());
      vboDBObjectImpl.setIgnoreTablespaceInCompareAndCreateSQL(m_wist.getPlanImpl().getIgnoreTablespace());
    }
  }


  /**
   * Left drop step for the CP script: drop with the definition as undo
   * 
   * @param   VbztScript script - script object for writing script steps
   */

  protected void genLeftDropCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // The undo for a drop is the object's definition text.
    script.putStep( getLeftComments(),
                    getDropText(true),
                    getDefinitionText());
  }
  /**
   * Left drop step for the UL script, defaults to same behaviour as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftDropUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genLeftDropCP(script);
  }
  /**
   * Left create step for the CP script, only resets the replace flag
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftCreateCP(VbztScript script)
       throws VboInsufficientInitException
  {
    // Unless overridden by individual object the create flag is reset to "no-replace"
    setReplace(false);
  }
  /**
   * Left create step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftCreateUL(VbztScript script)
       throws VboInsufficientInitException
  {
    genLeftCreateCP(script);
  }
  /**
   * Left alter step for the CP script, defaults to noop
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftAlterCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for alters
  }
  /**
   * Left alter step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftAlterUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genLeftAlterCP(script);
  }
  /**
   * Left drop-create step for the CP script: drop with the definition as undo
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftDropCreateCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // Unless overridden by individual object the create flag is reset to "no-replace"
    setReplace(false);
    script.putStep( getLeftComments(),
                    getDropText(true),
                    getDefinitionText());
  }
  /**
   * Left drop-create step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftDropCreateUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genLeftDropCreateCP(script);
  }
  /**
   * Left alter move step for the CP script, defaults to do-nothing
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftAlterMoveCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for alter moves
  }
  /**
   * Left alter move step for the UL script, defaults to do-nothing
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genLeftAlterMoveUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for alter moves
  }
  /**
   * Right drop step for the CP script, defaults to do-nothing
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightDropCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for right drops on exemplar objects
  }
  /**
   * Right drop step for the UL script, defaults to same behaviour as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightDropUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genRightDropCP(script);
  }
  /**
   * Right create step for the CP script: create with the drop as undo
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightCreateCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // Unless overridden by individual object the create flag is reset to "no-replace"
    setReplace(false);
    // The undo for a create is a drop.
    script.putStep( getRightComments(),
                    getDefinitionText(),
                    getDropText(false));
  }
   /**
   * Right create step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightCreateUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genRightCreateCP(script);
  }
  /**
   * Right alter step for the CP script: alter with the reversed alter as undo
   * 
   * @param VbztScript script - script object for writing script steps
   */
  protected void genRightAlterCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // The undo for an alter is the SQL produced with original and current swapped.
    script.putStep( getRightComments(),
                    getSQLText(),
                    reverseAlter());
  }
  /**
   * Right alter step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightAlterUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genRightAlterCP(script);
  }
  /**
   * Right drop-create step for the CP script: create with the drop as undo
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightDropCreateCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // Unless overridden by individual object the create flag is reset to "no-replace"
    setReplace(false);
    script.putStep( getRightComments(),
                    getDefinitionText(),
                    getDropText(false));
  }
  /**
   * Right drop-create step for the UL script, defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightDropCreateUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genRightDropCreateCP(script);
  }
  /**
   * Right alter move step for the CP script, defaults to do-nothing
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightAlterMoveCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for alter moves
  }
  /**
   * Right alter move step for the UL script, defaults to do-nothing
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genRightAlterMoveUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // No-Op for alter moves
  }
  /**
   * Cleanup temporary objects for a single object
   * Defaults to do-nothing for CP script
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genCleanupCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // Subclass responsible to clean up object in case of rerun
  }
  /**
   * Cleanup temporary objects for a single object for UL script
   * Defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genCleanupUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genCleanupCP(script);
  }
  /**
   * Cleanup temporary objects for an altered single object
   * Defaults to do-nothing for CP script
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genCleanupAlterCP(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    // Subclass responsible to clean up object in case of rerun
  }
  /**
   * Cleanup temporary objects for an altered single object for UL script
   * Defaults same as CP
   * 
   * @param   VbztScript script - script object for writing script steps
   */
  protected void genCleanupAlterUL(VbztScript script)
       throws VboInsufficientInitException, VdbSQLException,
              VdbLostConnectionException
  {
    genCleanupAlterCP(script);
  }
  /**
   * Gets definition(create) text from db object
   * 
   * @return String - definition text
   * @exception  VboInsufficientInitException  db object does not exist or not init
   */
  String getDefinitionText()
       throws VboInsufficientInitException 
  {
    String sqlString = null;                   // return value

    VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();
                              
    // get localized SQL string from dbobject        
    if (vboDBObjectImpl != null)
    {
      sqlString = vboDBObjectImpl.getDefinitionText();
    }
    return sqlString;
  }
  
  /**
   * Gets the SQL text from db object
   * 
   * @return String - SQL text string to create db object
   * @exception  VboInsufficientInitException  db object does not exist or not init
   */
  protected String getSQLText()
       throws VboInsufficientInitException 
  {
    String sqlString = null;                   // return value

    VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();
                              
    // get localized SQL string from dbobject        
    if (vboDBObjectImpl != null)
    {
      sqlString = vboDBObjectImpl.getSQLText();
    }
    return sqlString;
  }
  
  /**
   * Gets the SQL text from db object
   * 
   * @param   option - option for subclasses; not used here
   * @return String - SQL text string to create db object
   * @exception  VboInsufficientInitException  db object does not exist or not init
   */
  protected String getSQLText(short option)
       throws VboInsufficientInitException 
  {
    String sqlString = null;                   // return value

    VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();
                              
    // get localized SQL string from dbobject        
    if (vboDBObjectImpl != null)
    {
      sqlString = vboDBObjectImpl.getSQLText();
    }
    return sqlString;
  }
  
  /**
   * Generate ddl for RENAME command
   * 
   * @param   String oldName  - original name of entry
   * @param   String newName  - new (localized) name of entry
   * @return  String = command text
   */
  String getRenameText(String oldName, String newName)
  {
    return  "RENAME "+getQuotedName(oldName)+" TO "+getQuotedName(newName);
  }
  
  /**
   * Generate DB_OBJECT_ID for original object name
   * 
   * @return  DB_OBJECT_ID for original object
   */
  protected VbzuDBObjectId getOldDBObjectId()
  {
    return new VbzuDBObjectId(getVxxObjectType(), null, getObjectName());
  }
  
  /**
   * Generate DB_OBJECT_ID for localized object name
   * 
   * @return  DB_OBJECT_ID for localized object
   */
  protected VbzuDBObjectId getNewDBObjectId()
  {
    return new VbzuDBObjectId(getVxxObjectType(),
                              null,
                              getNewObjectName(VbzuDiffAttribute.NAME));
  }
  
  /**
   * Handle any object specific processing for a rename (table synonyms,
   * index constraints etc)
   * 
   * @param   VbzuDBObjectId oldId - original id of object
   * @param   VbzuDBObjectId newId - new (localized) id of object
   */
  protected void doObjectSpecific(VbzuDBObjectId oldId, VbzuDBObjectId newId)
    throws VdbSQLException, VdbLostConnectionException
  {
    // No-op object specific processing
  }
  
  /**
   * Should this dependent object be in the drop-create list.
   * 
   * @param   VboxDependRow row - the dependency row
   *          VbztWorkItem item - the dependent object
   */
  protected boolean dropCreateHierarchy(VboxDependRow row, VbztWorkItem item)
  {
    //Default simply returns true;
    return true;
  }
    
  /**
   * Method to be used from subclass of object to handle object names
   * that may need renaming, for names that are a plain attribute of the object.
   *
   */
  protected VbzuDiffEntry handleObjectRename(VbzuDiffAttribute attr, VbzuDBObjectId oldId,
    VbzuDBObjectId newId, VbztTranslator wist)
  {
    return handleObjectRename(attr, VbzuDiffSubobject.NONE, null, oldId, newId, wist);
  }

  /**
   * Locate any changes in object names for the given subobject attribute
   * and return the diff entry carrying the new name, or null if an
   * unrelated rename already exists.
   */
  protected VbzuDiffEntry handleObjectRename(VbzuDiffAttribute attr, VbzuDiffSubobject subobj,
    VbzuDiffSubobjectId id, VbzuDBObjectId oldId, VbzuDBObjectId newId, VbztTranslator wist)
  {
    VbzuDiffEntry existing = VbzuDiffCollection.getScalarSubObjectEntry(this.getRightDiffs(),
                                                                        subobj,
                                                                        id,
                                                                        attr);
    if (existing != null) // If a diff exists, reassign it if its new value matches the old id
    {
      // The new value is assumed to be a string diff. A rename that chains from the old name is
      // redirected to the new name; an unrelated rename gives null so that no entry is added.
      if (((VbzuStringDiffValue)existing.getNewValue()).stringValue().equals(oldId.getName()))
      {
        existing.setNewValue(new VbzuStringDiffValue(newId.getName()));
      }
      else // otherwise, don't add it because the entry already exists
      {
        existing  = null;
      }
    }
    else // if no diff exists, add one for the new name
    {
      // The entry is built here but not added to the right diffs; the caller has to add it.
      existing  = new VbzuDiffEntry();
      existing.init(attr, subobj, id,
                            new VbzuStringDiffValue(newId.getName()));
    }
    return existing;
  }

  /**
   * Determine string used for reversing an alter statement
   * that reverses the orig and current alter settings in DBObjectImpl
   * and gets the SQL text.
   *
   */
  protected String reverseAlter()
    throws VboInsufficientInitException
  {
     String sqlString = null;
     VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();                              
    
     // get localized SQL string from dbobject        
     if (vboDBObjectImpl != null)
     {
       // The original and current settings are swapped to produce the reverse SQL, then swapped
       // back. The second swap must run, or the db object would stay reversed for later steps. An
       // exception from getSQLText skips it.
       vboDBObjectImpl.switchOriginalAndCurrent();
       sqlString = getSQLText();
       vboDBObjectImpl.switchOriginalAndCurrent();
     }
     return sqlString;
  }
  
  /**
   * Determine string used for reversing an alter statement based on the
   * given option parameter
   * that reverses the orig and current alter settings in DBObjectImpl
   * and gets the SQL text.
   *
   */
  protected String reverseAlter(short option)
    throws VboInsufficientInitException
  {
     String sqlString = null;
     VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();                              
    
     // get localized SQL string from dbobject        
     if (vboDBObjectImpl != null)
     {
       // Same swap-and-restore as reverseAlter(); the option is passed to the overridable
       // getSQLText(short).
       vboDBObjectImpl.switchOriginalAndCurrent();
       sqlString = getSQLText(option);
       vboDBObjectImpl.switchOriginalAndCurrent();
     }
     return sqlString;
  }
  
///////////////////////////////////////////////////////////////////////////////
//
// This next section of code contains all mutator methods for class.
//
///////////////////////////////////////////////////////////////////////////////

  int getDbObjId()                       { return m_dbObjId; }
  void    setDbObjId(int dbObjId)      {m_dbObjId = dbObjId;}
  void    setWist(VbztTranslator wist) {m_wist = wist;}
  public boolean getInPlan()           {return m_inPlan;}
  void    setInPlan(boolean inPlan)    {m_inPlan = inPlan;}

  public boolean getInScript()
  {
    if (getState() == 3)
    {
      // A kept item (state 3) is left out of the script only when all six diff collections are
      // null or empty.
      if( checkEmpty(getLeftDiffs()) && checkEmpty(getRightDiffs()) &&
          checkEmpty(getFKPreludeDiffs()) && checkEmpty(getUKPreludeDiffs()) &&
          checkEmpty(getFKWrapupDiffs()) && checkEmpty(getUKWrapupDiffs()) )
      {
        return false;
      }
    }
    return true;
  }

  private boolean checkEmpty( VbzuDiffCollection coll )
  {
    return( coll == null || coll.isEmpty() );
  }

  void    setIgnoreTablespace(boolean ignoreTablespace ) { m_ignoreTablespace = ignoreTablespace; }

  void    setWasExemplar(boolean val) {m_wasExemplar = val;}
  
  protected boolean isFP() 
  {
    if (m_wist != null) {
        return m_wist.getFailurePrediction();
    }
    return false;
  }
  
  /**
   * Counters are kept in per-subclass stats objects supplied by getWorkItemStats.
   */
  void incrInPlan()        { getWorkItemStats().totalInPlan++;    }
  void incrNumCreated()    { getWorkItemStats().totalCreated++;   }
  void incrNumAltered()    { getWorkItemStats().totalAltered++;   }
  void incrNumDropped()    { getWorkItemStats().totalDropped++;   }
  void incrNumDropCreated(){ getWorkItemStats().totalDropCreated++; }
  /**
   * Alter-moves are counted in the altered total.
   */
  void incrNumAlterMoved() { getWorkItemStats().totalAltered++;   }
  
  abstract VbztWorkItemStats getWorkItemStats();

  void setVboDBObjectImpl(VboDBObjectImpl vboDbObjectImpl) 
        { m_vboDBObjectImpl = vboDbObjectImpl; }
    
  protected abstract VboDBObjectImpl getNewDBObjectImpl();

  /**
   * Initializes a new instance of a derived workitem.  Calls
   * workitem's init() method then sets the work item type,
   * creates a new VboDBObjectImpl object for this workitem, and calls
   * the initExisting method for the object.
   */
  void init(int itemType, VdbAutoCommitSession vbozConn) throws VboInitFailureException
  {
    init(itemType);
    // The db object is replaced on every init, so earlier settings on the previous one are lost.
    m_vboDBObjectImpl = getNewDBObjectImpl();
    // reducedCMInitFlags(-1) is passed as the init flags; m_wist must already be set with setWist.
    m_vboDBObjectImpl.initExisting(m_wist.getLocale(),
                                   vbozConn,
                                   getEntryKey(),
                                   m_vboDBObjectImpl.reducedCMInitFlags(-1));
  }
  
  /**
   * Initializes the node then sets the type of the workItem.
   * @param  int - type of workItem
   */
  void init(int itemType)
  {
    super.init();
    setType(itemType);
  }

  /**
   * Simple method that determines the new name of a given work item attribute.  Useful
   * with renames to determine the change made to an object.
   * @param   VbzuDiffAttribute - changed attribute associated with the item of interest
   * @return  the new name of the item, or the current name if no
   *          localized name was found.
   */
  protected String getNewObjectName(VbzuDiffAttribute attr)
  {
    VbzuDiffValue newObjName = VbzuDiffCollection.getScalarAttribute(getRightDiffs(),
                                                                     attr);
    // Falls back to the current name when there is no rename diff, so the new id equals the old
    // one.
    return (newObjName == null)?
           getObjectName() :
           ((VbzuStringDiffValue)newObjName).stringValue();
  }
  
  protected int getType(){return m_type;}

  /**
   * Create any state for the work item that will be used in dependency
   * checking later (during cascade drop/create).  By default, nothing is done
   * 
   * @param VbztTranslator wist - the work item symbol table
   */
  protected void createDependencyCheck(VbztTranslator wist)
  {
  }

///////////////////////////////////////////////////////////////////////////////
//
// This next section of code contains all methods solely related to building
// the schema plan.
//
///////////////////////////////////////////////////////////////////////////////

  /**
   * Set the work item type field.  No checking--assumes that valid type is passed in.
   * @param  int - type of work item - value defined in either this class or a parent class.
   */
  void    setType(int type)            {m_type = type;}

  // An item with the delete directive is never alterable
  boolean isAlterable()
  {
    // The delete directive clears m_alterable for good; a later setAlterable(true) is overridden
    // on the next call.
    if (getDeleteDirective())
    {
      m_alterable = false;
    }
    return m_alterable;
  }

  void       setAlterable(boolean alterable) {m_alterable = alterable;}
  
  /**
   * This method will only be called on items that are ready to be
   * added to the dependency tree--which takes place after the
   * references and diffs have been attached to these items.
   * If the item has already been processed, only a log line is written.
   * Otherwise the item is either added to the dependency tree or
   * cascade-altered, depending on its state and alterability.
   * 
   * This method is called by the translator while setting up the workitems in the
   * dependency tree.
   * 
   * @param VbztTranslator wist -- the work item symbol table.
   */
   void processItem(VbztTranslator wist)
   {
     // Processing runs at most once per item; repeat calls only log.
     if (m_processed)
     {
        wist.writeLogLine( new VbztComment("3204", getEntryKey()) );
     }
     else
     {
       // The item is marked processed before it cascades, so a cycle that reaches it again only
       // logs instead of recursing.
       this.setProcessed(true);
       
       // Kept objects or objects with the delete directive
       if (getState() == 3 || getDeleteDirective())
       {
         // Kept or delete-directive items that can't be altered enter the tree with a full
         // cascade; alterable ones are cascade-altered instead.
         if( !isAlterable() )
         {
           addToDependencyTree(null, null, wist, true);
         }
         else
         {
           cascadeAlter(wist);
         }
       }
       else
       {
         // objects being created also create their dependency check entries
         if(getState() == 2)
         {
           createDependencyCheck(wist);
           addToDependencyTree(null, null, wist, true);
         }
       }
      }
    }

    /**
     * Simple methods that sets whether this workitem is already processed or not.
     * @param  boolean - whether this workItem is processed(true) or not(false)
     */
    private void setProcessed(boolean processed){m_processed = processed;}

   /**
    * Get the rule based on the ChangedAttribute of the diff entry passed in.
    * Then set this item's validity and alterability based on that entry.
    *
    * @param  VbzuDiffEntry diff - the dbdiff entry.  The attribute name
    *                               should indicate the entry of interest
    */
    private void canAlterAndValidate(VbzuDiffEntry diff)
      throws IllegalArgumentException
    {
      VbztDiffRule r = null;
      if (isAlterable())
      {
        // Alterability is only re-evaluated while the item is still alterable; once a rule returns
        // false it stays false.
        r = (VbztDiffRule)getAlterHash().get(diff.getAttributeType());
        if(r == null)
        {
          m_wist.logImpact("0009", "0002",
                           new VbztComment("2105", diff.toString()),
                           new VbztComment("1019"),
                           getVxxObjectType(),
                           getEntryKey());
        }
        else
        {
          m_alterable = r.fire(diff, this);
        }
      }
      // Validity rules run whether or not the item is alterable. An attribute without a validity
      // rule leaves m_valid unchanged and logs nothing.
      r = (VbztDiffRule)getValidityHash().get(diff.getAttributeType());
      if(r != null)
      {
        if(r == null)
        {
          m_wist.logImpact("0009", "0002",
                           new VbztComment("2106", diff.toString()),
                           new VbztComment("1019"),
                           getVxxObjectType(),
                           getEntryKey());
        }
        else
        {
          m_valid = r.fire(diff, this);
        }
      }
    }

  /**
   * Standard abstract methods for VbztWorkItems
   */
   abstract protected VbzuRuleHash getAlterHash();
   abstract protected VbzuRuleHash getValidityHash();
   
   /**
    * Does nothing by default; subclasses may override.
    */
    protected void doAlterDependencyMessages()
    {
    }
  /**
   * Alters this item and handles its children.  Does nothing by default;
   * subclasses override it.
   * 
   * @param  VbztTranslator wist - the work item dependency tree.
   */
  protected void cascadeAlter(VbztTranslator wist)
  {
    
  }

  /**
   * During the processing of the dependency tree, some item at some level
   * of the tree has determined that this work item has to be dropped as
   * part of the processing of that item.
   *
   * <P>By default only a warning is logged if the object exists.
   */
  protected void cascadeDrop(Vector parents, VbztTranslator wist)
  {
    // Give warning that an object is going to be dropped in a plan file
    if (this.getVboDBObjectImpl() != null)
    {
      wist.logImpact("0010", "0003",
                     new VbztComment("2224"),
                     new VbztComment("2225"),
                     getVxxObjectType(),
                     getEntryKey());
    }
  }

  /**
   * Add new grant object to this item's grant collection
   */
   void addToGrantList(VbztGrant grant)
   {
     // m_grants may have been nulled since construction, so it is recreated before inserting.
     if (m_grants == null)
     {
       m_grants = new VbzuGrants(0);
     }
     m_grants.insertElement(grant);
   }
  
  /**
   * Adds this item to the dependency tree.
   *
   * @param  VbztWorkItem parent - the object that caused this particular one to be added to the
   *   tree.  If not null and not yet a parent, it gets added to the list of parents.
   * @param  Vector dependencyVector - list this item is added to, if not null
   * @param  VbztTranslator wist - the work item dependency tree.
   * @param  boolean cascade - whether to set the state and cascade drop/create
   *                            to the children
   */
   protected void addToDependencyTree(VbztWorkItem parent,
                                      Vector dependencyVector,
                                      VbztTranslator wist, 
                                      boolean cascade)
   {
     addToDependencyTree(parent, dependencyVector, wist,
                         cascade, null);
   }
  
   protected void addToDependencyTree(VbztWorkItem parent,
                                      Vector dependencyVector,
                                      VbztTranslator wist, 
                                      boolean cascade,
                                      VboxDependRow row)
   {
     // Keep the chain of parents
     if (parent != null && !(getParents().contains(parent)))
     {
       wist.writeLogLine( new VbztComment("3205", getEntryKey(), parent.getEntryKey()) );
       getParents().addElement(parent);
     }

     // make workItem part of dependency tree
     if (cascade)
     {
       wist.writeLogLine( new VbztComment("3206", getEntryKey()) );
       wist.incrLogIndent();
       boolean dropCreate = true;
       // Marked processed here too, so processItem skips items that a cascade has already placed
       // in the tree.
       this.setProcessed(true);

       // If this item is already marked as being dropped, we should cascade
       // the drop down to children so that none of the children attempt to actually
       // drop and recreate.
       if (getState() == 1 || getDeleteDirective())
       {
         cascadeDrop(getChildren(), wist);
       }

       // Items in state 2 keep their state; every other item becomes 1 (drop) or 4.
       if (getState() != 2) 
       {
         if (row != null)
         {
           // parent is dereferenced here, so a non-null row needs a non-null parent. A parent with
           // the delete directive passes it on and makes this item a drop.
           if (parent.getDeleteDirective())
           {
             setDeleteDirective();
             dropCreate = setState(1, row, parent);
           }
           else
           {
             if (isAlterable())
             {
               // For alterable items the subclass setState overload decides whether the cascade
               // goes on to the children.
               dropCreate = setState(4, row, parent);
             }
             else
             {
               // Non-alterable items always take state 4 and always cascade to their children.
               setState(4);
               dropCreate = true;
             }
           }
         }
         else
         { 
           // Without a dependency row the state comes from this item's own delete directive.
           if (getDeleteDirective())
            setState(1);
           else
            setState(4);
         }
       }

       // now go thru children of this workitem and traverse
       // their dependency trees
       if (dropCreate)
       {
         cascadeDropCreate(getChildren(), wist);
       }
       wist.decrLogIndent();
      }
       
      // Each item is added to the dependency list once, even when cascade is false.
      if (dependencyVector != null && !dependencyVector.contains(this))
      {
        dependencyVector.addElement(this);
      }
    }

    // Sets the state; subclasses may veto the drop/create cascade by returning false
    protected boolean setState(int state, VboxDependRow row, VbztWorkItem parent)
    {
      // Default always lets the cascade continue; subclasses return false to stop it.
      setState(state);
      return true;
    }
  
///////////////////////////////////////////////////////////////////////////////
//
// This next section of code is protected methods used by the various subclasses
// of VbztWorkItem.
//
///////////////////////////////////////////////////////////////////////////////
  protected void indexBeingDroppedMsg(String indexName, 
                                      String parentOwnerName,
                                      boolean constraintDrop, 
                                      VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2042",
                                parentOwnerName,
                                indexName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void renameMsg(VbzuDBObjectId oldId,
                           VbzuDBObjectId newId,
                           String type,
                           String subObjectName,
                           VbztTranslator wist)
  {
    wist.writeLogLine(new VbztComment("3201",
                                getEntryKey(),
                                oldId.toString(),
                                newId.toString()) );

    wist.logImpact("0009", "0002",
                   new VbztComment("2002",
                                oldId.toString(),
                                newId.toString()),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }
  
  protected void dropMsg(String childName,
                         String parentName,
                         VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2043",
                                parentName,
                                childName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }
  
  protected void dropCreateFKMsg(String constraintName,
                                 String tableName,
                                 boolean fromColumnDiff,
                                 VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2044",
                                tableName,
                                constraintName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void renameColumnMsg(String oldColumnName,
                                 String newTableName,
                                 String oldTableName,
                                 String newColumnName,
                                 VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2045",
                                newColumnName,
                                oldColumnName,
                                newTableName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void dropColumnMsg(String columnName,
                               String tableOwnerName,
                               String tableName, 
                               VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2046",
                                tableName,
                                columnName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }


  protected void addColumnMsg(String columnName,
                              String tableOwnerName,
                              VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2047",
                                tableOwnerName,
                                columnName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }
  
  protected void changeColumnPositionMsg(String columnName,
                                         int position,
                                         String tableOwnerName,
                                         VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2048",
                                tableOwnerName,
                                columnName,
                                Integer.toString(position)),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }
  
  
  protected void changeColumnDatatypeMsg(String columnName,
                                         String tableOwnerName,
                                         String tableName, 
                                         VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2024", columnName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }
  
  protected void snapshotRefGroupMsg(String refGroupOwner,
                                     String refGroupName,
                                     boolean create,
                                     String addRemove,
                                     VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2154", refGroupOwner + "." + refGroupName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  protected void dropCreateTSMsg(String newTSName,
                                 String owner,
                                 String objectName,
                                 VbztTranslator wist)
  {
    wist.logImpact("0009", "0002",
                   new VbztComment("2168", newTSName),
                   new VbztComment("1017"),
                   getVxxObjectType(),
                   getEntryKey());
  }

  // No message by default
  protected void indexClusterToHashMsg(String indexOwner,
                                       String indexName,
                                       String clusterName,
                                       VbztTranslator wist)
  {
  }

  // No message by default
  protected void dropUKMsg(String parentName, boolean primary, String schemaName,
                           VbztTranslator wist)
  {
  }
  
  // No message by default
  protected void repairRowsMsg(String parentOwnerName,
                                 String parentName,
                                 String thisOwnerName,
                                 boolean remove, 
                                 VbztTranslator wist)
  {
  }
  
  // No message by default
  protected void alterMoveMsg(int errCode, VbztTranslator wist)
  {
  }

  // No message by default
  protected void dropPartitionMsg(String tableOwnerName,
                                  int keptPartitions,
                                  String tableName, 
                                  VbztTranslator wist)
  {
  }

  // No message by default
  protected void constraintDeferrableMsg(String constraintName,
                                   boolean deferrable, 
                                   String tableName,
                                   VbztTranslator wist)
  {
  }

  // No message by default
  protected void addPartitionMsg(String partition, 
                                 String tableOwnerName, 
                                 VbztTranslator wist)
  {
  }

  /**
   * INTERNALS ONLY...USED FOR DEBUGGING PURPOSES.
   * @param indent String - tabs representing the distance indent from the
   *      originating workItem.
   */
  @Override
  public void dump(String indent)
  {
    try
    {
      String nextIndent;
      VxxtTRACE.out(indent+getObjectType()      );
      VxxtTRACE.out(indent+"\tName:  "+getEntryKey() );
      VxxtTRACE.out(indent+"\tState: "+getStateString(getState()));
      VxxtTRACE.out(indent+"\tType:  "+getTypeString(m_type)     );
      nextIndent = indent+"\t\t";
      if (!hasParents())
        VxxtTRACE.out(indent+"\tThis is a ROOT node.");
      else
      {
        VxxtTRACE.out(indent+"\tParents...");
        Enumeration e = getParents().elements();
        while (e.hasMoreElements())
          VxxtTRACE.out(nextIndent+((VbztDepTreeNode)e.nextElement()).getEntryKey());
      }
      VbzuDiffEntryEnum vdee = null;
      // Each diff collection is dumped only when it is not null.
      VbzuDiffEntry entry = null;
      if (getFKPreludeDiffs() != null)
      {
        vdee = getFKPreludeDiffs().elements();
        VxxtTRACE.out(indent+"\tFKPrelude...");
        entry = vdee.nextEntry();
        while (entry != null)
        {
          entry.dump(nextIndent);
          entry = vdee.nextEntry();
        }
      }
      if (getUKPreludeDiffs() != null)
      {
        vdee = getUKPreludeDiffs().elements();
        VxxtTRACE.out(indent+"\tUKPrelude...");
        entry = vdee.nextEntry();
        while (entry != null)
        {
          entry.dump(nextIndent);
          entry = vdee.nextEntry();
        }
      }
      if (getRightDiffs() != null)
      {
        vdee = getRightDiffs().elements();
        VxxtTRACE.out(indent+"\tRight...");
        entry = vdee.nextEntry();
        while (entry != null)
        {
          entry.dump(nextIndent);
          entry = vdee.nextEntry();
        }
      }
      if (getUKWrapupDiffs() != null)
      {
        vdee = getUKWrapupDiffs().elements();
        VxxtTRACE.out(indent+"\tUKWrapup...");
        entry = vdee.nextEntry();
        while (entry != null)
        {
          entry.dump(nextIndent);
          entry = vdee.nextEntry();
        }
      }
      if (getFKWrapupDiffs() != null)
      {
        vdee = getFKWrapupDiffs().elements();
        VxxtTRACE.out(indent+"\tFKWrapup...");
        entry = vdee.nextEntry();
        while (entry != null)
        {
          entry.dump(nextIndent);
          entry = vdee.nextEntry();
        }
      }
      if (hasChildren())
      {
        VxxtTRACE.out(indent+"\tChildren...");
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements())
          ((VbztDepTreeNode)e.nextElement()).dump(indent+"\t\t");
      }
    }
    catch(Exception e)
    {
      VxxtTRACE.stackTrace(e);
    }
  }

////////////////////////////////////////////////////////////////////
//
// This next section of code contains all methods related to grants
//
////////////////////////////////////////////////////////////////////
  
  /**
   * Loop through the collection of grants, set their plan grant flags
   * according to the state of this item, and create a VbztGrant for
   * each grant that is to be handled.
   */
  void handleGrantCollection(VbztTranslator wist, VbzuGrants gColl)
  {
    Enumeration grantList = gColl.elements();
    VbzuGrant vbGrant;

    while (grantList.hasMoreElements())
    {
      vbGrant = (VbzuGrant)grantList.nextElement();

      // Preserve Grant only for altered objects
      if (getState() == 4 &&
          ( (!getWasExemplar() || wist.getPreserveGrants()) ))
      {
        vbGrant.setPlanGrantFlag(true);
      }
      // Preserve all grants for create-only objects
      if (getState() == 3  && !getWasExemplar())
      {
        vbGrant.setPlanGrantFlag(true);
      }
      // Skip exemplar grants not flagged when grants are preserved
      if (getWasExemplar() &&
          (wist.getPreserveGrants() && !vbGrant.getPlanGrantFlag()))
          continue;
      
      try
      {
        // Use VbztGrant to gen grant text
        // VbztGrant supports the 'touchParticipant' mechanism
        new VbztGrant(vbGrant, false, wist);

      }
      catch(VxxBugCheckException e)
      {
        VxxtTRACE.stackTrace(e);
      }
    }
  } 
   
  /**
   * Add a dependent element using the default message code "0002"
   */
  protected void addDependentElement(String className, String ownerName, String objectName,
    String type, String schema, String name, boolean hard, String reason, String fkName, VbztTranslator m_wist)
  {
    addDependentElement( className, ownerName, objectName, type, schema, name, hard, 
      reason, fkName, m_wist, "0002");
  }
    
  /**
   * Looks up the work item for the given object and adds the given
   * dependent to it.  If the work item can't be found or has no
   * db object, an impact message is logged (except for the PUBLIC
   * user or role).
   *
   * @param className - workItem classname of the object to look up
   * @param ownerName - owner of the object to look up
   * @param objectName- name of the object to look up
   * @param type      - type of the dependent
   * @param schema    - schema name of the dependent
   * @param name      - name of the dependent object
   * @param hard      - true if the dependency is hard
   * @param reason    - string describing why the dependent depends on the object
   * @param fkName    - if fk dependency, contains the name of fk causing dependency
   * @param wist      - global work item symbol table
   * @param errCode   - message code .. default is 0002
   */
  protected void addDependentElement(String className, String ownerName, String objectName,
    String type, String schema, String name, boolean hard, String reason,
    String fkName, VbztTranslator wist, String errCode)
  {
    VbztWorkItem item = null;
                   
    // Ignore unnamed tablespaces referenced for storage
    if((className.equals(VbztWorkItem.TABLESPACE)) &&
       ((objectName == null) || (objectName.trim().equals(""))) &&   
       ((fkName != null) && (fkName.equals("STORAGE")))
      )
    {
      return;
    }
    try
    {
      // Lookups create missing items only when not running against a baseline.
      item = wist.findWorkItem(!(wist.isBaseline()),
                               className, ownerName, objectName,
                               errCode,
                               VbztWorkItem.DIRECTIVE,
                               getVxxObjectType(), getEntryKey());
      if(item != null)
      {
        // The dependent row is added before the db-object check, so items without a db object
        // still record it.
        Vector dependVector = item.getDependents();
        dependVector.addElement(new VboxDependRow(type, schema, name,
                                hard, reason, fkName));

        // an item without a db object is reported below
        if(item.getVboDBObjectImpl() == null)
          throw(new Exception());
      }
    }
    catch(Exception e)
    {
      // A null owner gives the bare object name, so the PUBLIC check below only matches unowned
      // names.
      String objName = (ownerName == null) ? objectName : (ownerName + "." + objectName);
      // Failures are logged unless the object is a USER or ROLE named exactly "PUBLIC" with no
      // owner prefix.
      if (!(className.equals(VbztWorkItem.USER) ||
            className.equals(VbztWorkItem.ROLE)) ||
          !objName.equals("PUBLIC") )
      {
        wist.logImpact("0010", errCode,
                       new VbztComment("2049",
                                   classStringToObjectString(className)
                                   + " " + objName,
                                   fkName),
                       new VbztComment("1017"),
                       getVxxObjectType(),
                       getEntryKey());
      }
    }
  }
   
  /**
   * Check a diff entry for dependencies to add.  Returns false by default.
   *
   * @param   VbztTranslator wist - the workItem symbol table
   * @param   VbzuDiffEntry entry - diff entry to look at
   */
  protected boolean checkAndAddDependency(VbztTranslator wist,
                                          VbzuDiffEntry entry)
  {
    return false;
  }

  /**
   * Add the dependencies of an exemplar item.  Does nothing by default.
   * 
   * @param   VbztTranslator wist - the workItem symbol table
   */
  protected void checkAndAddDependency(VbztTranslator wist)
  {
  }

  /**
   * For exemplar items, adds their dependencies and reverts the db object.
   * For other items, checks each right diff for dependencies, updates
   * alterability and validity for the rest, then deletes the right diffs.
   */
  void handleNewDependencies(VbztTranslator wist)
  {
    wist.writeLogLine( new VbztComment("3207", getEntryKey()) );
    wist.incrLogIndent();
    if (getType() == EXEMPLAR)
    {
      checkAndAddDependency(wist);

      // switch dbobj original and current, then revert
      VboDBObjectImpl vboDBObjectImpl = getVboDBObjectImpl();
      if (vboDBObjectImpl != null)
      {
        // Exemplar items swap original and current and then revert, after their dependencies were
        // collected from the db object.
        vboDBObjectImpl.switchOriginalAndCurrent();
        vboDBObjectImpl.revert();
      }
    }

    else
    {
      VbzuDiffEntryEnum diffER = null;
      VbzuDiffEntry diffEE = null;

      // These diff collections should not be null but will check.
      if (getRightDiffs() != null)
      {
        diffER = getRightDiffs().elements();

        // if enumeration is empty, this loop will simply be exited.
        for (diffEE = diffER.nextEntry(); diffEE != null; diffEE = diffER.nextEntry())
        {
          // A diff that checkAndAddDependency consumes is not checked for alterability or
          // validity.
          if (!checkAndAddDependency(wist, diffEE))
          {
            canAlterAndValidate(diffEE);
          }
        }
        
        // The right diffs are deleted after processing, so a second call finds nothing to check.
        deleteDiffsFrom(getRightDiffs());
      }
    }
    wist.decrLogIndent();
  }
   
   /* 
    * Sends the dependency messages to the dependent and populates the dependency entries in it
    */
  protected void sendDependencyMsgs(VbztWorkItem depToAlter, VboxDependRow dr)
  {
     Enumeration depMsgs = getDependencyMsgs().elements();
     while(depMsgs.hasMoreElements()) 
     {
         VbztDependencyMsg msg = (VbztDependencyMsg)depMsgs.nextElement();
         msg.sendMessage(depToAlter, dr);
         //Add dependency entry for failure prediction
         depToAlter.addDependencyEntry( getEntryKey(), getTypeName(), dr.getReason(), dr.getFKName());
    }
  }

  /*
   * Adds to the list of dependency entries for the dependent object,
   * unless an equal entry is already present.
   */
  protected void addDependencyEntry(String depName, String depType, 
        String depReason, String depFK) {

        // The entries vector is created lazily, so getDependencyEntries() returns null until the
        // first entry is added.
        if (m_dependencyEntries == null) { 
            m_dependencyEntries = new Vector();
        }

        //If the new entry matches one of the ones already in the list
        //then don't add it.
        int numExistingEntries = m_dependencyEntries.size();
        for (int idx = 0; idx < numExistingEntries; idx ++) { 
            VbztDependencyEntry entry = (VbztDependencyEntry)m_dependencyEntries.elementAt(idx);
            // Duplicates are skipped, so each dependency shows up once in the descriptions.
            if (entry.sameAs(depName, depType, depReason, depFK)) { 
                //Found a matching entry.  Don't add the new one to the dependencies.
                return;
            }
        }

        //If we are here then we want to add the new entry to the ones existing.
        VbztDependencyEntry newEntry = new VbztDependencyEntry(depName, depType, depReason, depFK);
        m_dependencyEntries.addElement(newEntry);
    }

  /*
  * Returns a vector of strings describing the dependency entries,
  * or null if there are none.
  */
  public Vector getDependencyDescriptions() {
        Vector result = null;

        Vector depEntries = getDependencyEntries();
        if (depEntries != null) { 
            result = new Vector();
            int numEntries = depEntries.size();
            for(int index = 0; index < numEntries; index ++) { 
                VbztDependencyEntry entry = (VbztDependencyEntry)depEntries.elementAt(index);
                String entryDesc = formatDependencyEntry(entry);
                result.addElement(entryDesc);
            } 
        }
        return result;
    }

  /*
   *  This method formats the dependency description and returns it as a string.
   */
  private String formatDependencyEntry(VbztDependencyEntry entry) {
        String result = "";

        String reason = entry.getReason();
        // A missing reason gives a fixed error marker instead of throwing.
        if (reason == null) { 
            return "***ERROR***";
        }

        String targetObjectDesc = entry.getDepType() + " " + entry.getDepName();
        if (reason.equals("OWNER")) { 
            result = m_msgBundle.getMessage("3484", false) + " " + targetObjectDesc;
        } else if (reason.equals("ON_OBJECT")) { 
            result = m_msgBundle.getMessage("3485", false) + " " + targetObjectDesc;
        } else if (reason.equals("FK_REF_OBJECT")) { 
            result = m_msgBundle.getMessage("3486", false) + " " + entry.getDepForeignKey() + 
                    " " + m_msgBundle.getMessage("3487", false) + " " +targetObjectDesc;
        } else if (reason.equals("REFERENCED")) { 
            result = m_msgBundle.getMessage("3488", false) + " " + targetObjectDesc;
        } else if (reason.equals("DEF_TABLESPACE")) { 
            result = m_msgBundle.getMessage("3489", false) + " " + targetObjectDesc;
        } else if (reason.equals("TEMP_TABLESPACE")) { 
            result = m_msgBundle.getMessage("3490", false) + " " + targetObjectDesc;
        } else if (reason.equals("DEF_AND_TEMP_TABLESPACE")) { 
            result = m_msgBundle.getMessage("3491", false) + " " + targetObjectDesc;
        } else if (reason.equals("STORAGE")) { 
            result = m_msgBundle.getMessage("3492", false) + " " + targetObjectDesc;
        } else if (reason.equals("CLUSTER")) { 
            result = m_msgBundle.getMessage("3493", false) + " " + targetObjectDesc;
        } else if (reason.equals("SNAPSHOT")) { 
            result = m_msgBundle.getMessage("3494", false) + " " + targetObjectDesc;
        } else if (reason.equals("SNAPSHOT_LOG")) { 
            result = m_msgBundle.getMessage("3495", false) + " " + targetObjectDesc;
        } else if (reason.equals("PARTITION_STORAGE")) { 
            result = m_msgBundle.getMessage("3496", false) + " " + entry.getDepForeignKey() + 
                    " " +  m_msgBundle.getMessage("3497", false) + " " + targetObjectDesc;
        } else if (reason.equals("LOB_STORAGE")) { 
            result = m_msgBundle.getMessage("3498", false) + " " + entry.getDepForeignKey() + 
                    " " +  m_msgBundle.getMessage("3497", false) + " " + targetObjectDesc;
        } else if (reason.equals("LOB_INDEX_STORAGE")) { 
            result = m_msgBundle.getMessage("3499", false) + " " + targetObjectDesc;
        } else if (reason.equals("IOT_OVERFLOW_STORAGE")) { 
            result = m_msgBundle.getMessage("3500", false) + " " + targetObjectDesc;
        } else { 
            // Unknown reasons are shown raw, followed by the target description.
            result = reason + " " + targetObjectDesc;
        }
        return result;
    }

    private boolean sameObject(String scheme, String name, int type)
    {
        String mySchema = "";
        // Non-schema items compare with an empty schema, so they only match rows whose schema is
        // "".
        if(this instanceof VbztSchemaWorkItem) {
            mySchema = ((VbztSchemaWorkItem)this).getSchemaName();
        }
        return (mySchema.equals(scheme) &&
                getObjectName().equals(name) &&
                getVxxObjectType() == type);
    }

  /**
   * Walks the dependents of this work item (including those queried from
   * the database when not running against a baseline), sends them the
   * dependency messages and adds them to the dependency tree.
   * Dependents without a known workitem class are only reported.
   *
   *@param parents - list the dependents are added to
   *@param wist - the work item symbol table
   */
  protected void cascadeDropCreate(Vector parents, VbztTranslator wist)
  {
    wist.writeLogLine( new VbztComment("3214", getEntryKey()) );
    wist.incrLogIndent();
    try
    {
      // Send message to automation for parents that we're being "altered"
      doDependencyMessages();

      Vector dependents = getDependents();
      // Unless running against a baseline, dependents from the live database are merged with those
      // already recorded.
      if (!wist.isBaseline())
      {
        VboxDependRow.addToDependVector(dependents, queryDependents(wist));
      }
      
      for (Enumeration dependsOn =  dependents.elements(); dependsOn.hasMoreElements();)
      {
        VboxDependRow dependRow = (VboxDependRow)dependsOn.nextElement();
        int parentType = VxxTypeConstants.typeNameToIndex(dependRow.getType());
        String parentOwner = dependRow.getSchema();
        String parentName = dependRow.getName();
        boolean hardDependency = dependRow.isHard();
        String currentClass;
        VbztWorkItem item;

        currentClass = vxxObjTypeToWorkItemString(parentType);
        // Reference comparison is enough here, because vxxObjTypeToWorkItemString returns the
        // UNKNOWN_CLASS constant itself.
        if (currentClass != UNKNOWN_CLASS)
        {
          // A dependency row that names this item only sends the messages to itself, which avoids
          // a self-edge in the tree.
          if(sameObject(parentOwner, parentName, parentType))
          {
            sendDependencyMsgs(this, dependRow);
            continue;   
          }
          else
          {
            // grab an item from the translator and check for failure(null)
            item = wist.findWorkItem(!(wist.isBaseline()),
                                         currentClass,
                                         parentOwner,
                                         parentName,
                                         getVxxObjectType(), getEntryKey());
            if (item  != null)
            {
              // Now check to see if adding the found parent is allowed
              if(item != null)
              {
                  sendDependencyMsgs(item, dependRow);
              }
              
              // Subclasses may keep a found dependent out of the drop-create hierarchy; it still
              // gets the dependency messages.
              if(dropCreateHierarchy(dependRow, item))
              {
                  item.addToDependencyTree(this, parents, wist, true, dependRow);
              }
            }
          }
        }
        // Dependents without a workitem class are only reported; a type 78
        // dependent of a table (type 13) gets the lower severity
        else
        {
          // Only type 78 dependents of a type 13 object are logged with the "0003" code; all
          // others use "0002".
          if(parentType == 78  && getVxxObjectType() == 13)
          {
            wist.logImpact("0010", "0003",
                           new VbztComment("2001",
                                        (VxxTypeConstants.typeIndextoName(parentType)
                                        + "." + parentOwner + "." + parentName)),
                           new VbztComment("1005"),
                           getVxxObjectType(),
                           getEntryKey());
          }
          else
          {
            wist.logImpact("0009", "0002",
                           new VbztComment("2001",
                                        (VxxTypeConstants.typeIndextoName(parentType)
                                        + "." + parentOwner + "." + parentName)),
                           new VbztComment("1005"),
                           getVxxObjectType(),
                           getEntryKey());
          }
          
        }
      }
    }
    catch (Exception e)
    {
      wist.logImpact("0009", "0002",
                     new VbztComment("0008", e.toString()),
                     new VbztComment("1005"),
                     getVxxObjectType(),
                     getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
    wist.decrLogIndent();
  }

  /**
   * Queues a rename message if the object id changes and runs the
   * object specific processing.
   */
  private void doDependencyMessages()
  throws VdbSQLException, VdbLostConnectionException
  {
    VbzuDBObjectId oldId = getOldDBObjectId();
    VbzuDBObjectId newId = getNewDBObjectId();
    // Despite its name, nameMatch is true when the old and new ids differ; a rename message is
    // queued only then.
    boolean nameMatch = (oldId.compareTo(newId) != 0) ? true : false;
    // if owner or name is different, queue a rename message
    if (nameMatch)
    {
      VbztDependencyMsg aMsg = VbztDependencyMsg.createRenameMsg(oldId, newId);
      getDependencyMsgs().addElement(aMsg);
    }
    doObjectSpecific(oldId, newId);
  }
    
  /**
   * Decides if the grant in question can be processed.  
   * @Returns true if the grant does not appear in the RevokedBefore Hash.
   */
  private boolean grantNotRevokedBefore (VbztGrant grant)
  {
    VbzuGrantId grantId = grant.getGrantId();
    // The key is the five id parts joined without a separator, so different id splits can give the
    // same key.
    String grantKey = grantId.getGrantType()  + grantId.getGrantName()  + grantId.getGrantee()  +
                      grantId.getGrantor() + grantId.getObject();
    // The first caller with a given grant key claims it; later items with the same key get a NO_OP
    // step, so each revoke SQL is emitted once.
    if (m_wist.getRevokedBeforeHash().get(grantKey) == null)
    {
      m_wist.getRevokedBeforeHash().put(grantKey, "");
      return true;
    }
    else
    {
      return false;
    }
  }
  
   /**
   * Decides if the grant in question can be processed.
   * @Returns true if the grant does not appear in the RevokedAfter Hash.
   */
  private boolean grantNotRevokedAfter (VbztGrant grant)
  {
    VbzuGrantId grantId = grant.getGrantId();
    String grantKey = grantId.getGrantType()  + grantId.getGrantName()  + grantId.getGrantee()  +
                      grantId.getGrantor() + grantId.getObject();
    if (m_wist.getRevokedAfterHash().get(grantKey) == null)
    {
      m_wist.getRevokedAfterHash().put(grantKey, "");
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Walk the grant collection associated with this object
   * and generate the revoke grant statements.
   *
   * @param VbztScript script - script object for writing script steps
   */
  protected void genGrantsBefore(VbztScript script, VbztTranslator wist)
   throws VdbSQLException, VdbLostConnectionException
  {
    if( m_grants == null )
      return;

    if ((getState() == 4 || getState() == 1 ||
         getState() == 3 ) )
    {
      VbztGrant vbGrant;
      VbozGrantInfo gInfo;
      Enumeration grantList = m_grants.elements();
      
      while (grantList.hasMoreElements())
      {
        vbGrant = (VbztGrant)grantList.nextElement();

        // check for revoked and new grant
        gInfo = VbozExemplarImpl.getGrantInfo(vbGrant);
        // Each grant is revoked at most once across items. Grants that are new are never revoked,
        // and state-2 grants are revoked only for altered (state 4) items.
        if( !vbGrant.getRevokeProcessed() &&
            !vbGrant.getNewGrant() &&
           (gInfo.state == 1 || gInfo.state == 3 ||
            (gInfo.state == 2 && getState() == 4)) )
        {
          vbGrant.setRevokeProcessed(true);
          
          // init proxy name and set flags for user switch
          String planOwner = vbGrant.getGrantorName(false, wist);
          VbzuGrantId grantId = vbGrant.getGrantId();

          int runuserStep = 0;
          if( planOwner != null )
          {
            if( script.getPLSQL() )
              runuserStep = VbztScript.PROCESS_GRANT_FLAG;
            else
              runuserStep = VbztScript.CHANGE_USER_STEP_FLAG;
          }
          
          // Only process an object grant if grantor is not same as grantee
          if( grantId.getGrantType() != 2 ||
             !vbGrant.getGranteeName(false, wist).equals(planOwner) )
          {
            // Generate SQL string only if grant not revoked by some other object 
            String sql = "";
            String sqlFlag = VbztScript.NO_OP; 
            if( grantNotRevokedBefore(vbGrant))
            {
              sql = vbGrant.getSQL(false, false, wist, true);
              sqlFlag = VbztScript.SQL;
            }
            vbGrant.genBeforeGrantStep(script, wist, getGrantAfterComments(),
                                        sqlFlag, sql, runuserStep, planOwner);
          }
        }
        
        // Every grant is touched whether or not a revoke was written, so doGrants can later tell
        // when all participants are done.
        vbGrant.touchParticipant(this);
      }      
    }
  }
  
  /**
   * Walk the grant collection associated with this object
   * and generate the create grant statements.
   *
   * @param VbztScript script - script object for writing script steps
   */
  protected void genGrantsAfter(VbztScript script, VbztTranslator wist)
   throws VdbSQLException, VdbLostConnectionException
  {
    if( m_grants == null )
      return;
    
    // Objects being dropped (state 1) get no re-grants.
    if((getState() != 1))
    {
      doGrants(script, wist);
    }
  }

  /**
   * Generate grant in proper order(reverse created order)
   *
   * @param   VbztScript script - script object for writing script steps
   */
  private void doGrants( VbztScript script,
                         VbztTranslator wist)
   throws VdbSQLException, VdbLostConnectionException
  {
    // Grants are walked in reverse order of insertion.
    for( int i = (m_grants.size() - 1); i >= 0 ; i-- )
    {
      VbztGrant vbGrant = (VbztGrant)m_grants.elementAt(i);

      // Remove self from touch list
      vbGrant.unTouchParticipant(this);

      // check if all references have been touched
      if(vbGrant.allTouched())
      {
        VbozGrantInfo gInfo = VbozExemplarImpl.getGrantInfo(vbGrant);
        // Grants in state 2 are re-created only when some participant was drop-created.
        if( gInfo.state == 4 ||
            gInfo.state == 3 ||
            (gInfo.state == 2 && vbGrant.someDropCreated()) )
        {
          // init proxy name for grant operation
          String planOwner = vbGrant.getGrantorName(true, wist);

          int runuserStep = 0;
          if( planOwner != null )
          {
            if( script.getPLSQL())
              runuserStep = VbztScript.PROCESS_GRANT_FLAG;
            else
              runuserStep = VbztScript.CHANGE_USER_STEP_FLAG; 
          }
          
          // Only process an object grant if grantor is not same as grantee
          VbzuGrantId grantId = vbGrant.getGrantId();
          if(grantId.getGrantType() != 2 ||
             !vbGrant.getGranteeName(true, wist).equals(planOwner) )
          {
            // Generate SQL string only if grant not revoked by some other object 
            String sql = "";
            String sqlFlag = VbztScript.NO_OP; 
            if( grantNotRevokedAfter(vbGrant))
            {
              sql = vbGrant.getSQL(true, false, wist, false);
              sqlFlag = VbztScript.SQL;
            }
            vbGrant.genGrantStep(script, wist, getGrantAfterComments(),
                                   sqlFlag, sql, runuserStep, planOwner);
          }
        }
      }
    }
  }

  /**
   * For every grant of grant type 2, let it find the other grants
   * it depends on.
   */
  public void orderGrants(VbztTranslator wist)
  {
    VbzuGrants grantColl = getGrants();
    if(grantColl == null)
      return;

    int numberGrants = grantColl.getSize();
    for( int i = 0; i < numberGrants; i++ )
    {
      VbztGrant vbzuGrant = (VbztGrant)grantColl.elementAt(i);
      
      // Only type 2 grants look up the other grants they depend on.
      if( vbzuGrant.getGrantId().getGrantType() ==  2 )
        vbzuGrant.findDependents(grantColl);
    }
  }

  /**
   * Sets the replace flag of PL/SQL, view and trigger objects.
   *
   * @param - replace flag
   */
  private void setReplace(boolean replace)
  {
    try
    {
      VboDBObjectImpl vboDBObjectimpl = getVboDBObjectImpl();
      // Objects without a db object, or of a type not listed below, are left as they are.
      if(vboDBObjectimpl == null)
      {
        return;
      }
      
      if(vboDBObjectimpl instanceof VbosPLSqlObjectImpl)
        ((VbosPLSqlObjectImpl)vboDBObjectimpl).setReplace(replace);
      else if(vboDBObjectimpl instanceof VbosViewImpl)
        ((VbosViewImpl)vboDBObjectimpl).setReplace(replace);
      else if(vboDBObjectimpl instanceof VbosTriggerImpl)
        ((VbosTriggerImpl)vboDBObjectimpl).setReplace(replace);
    }
    catch (VboInsufficientInitException eb)
    {
      m_wist.logImpact("0009", "0002",
                       new VbztComment("0008", "2123"),
                       new VbztComment("1008"),
                       getVxxObjectType(),
                       getEntryKey());
      VxxtTRACE.stackTrace(eb);
    }
  }
  
////////////////////////////////////////////////////////////////////////
//
//  Contains this work item's instance variables for processing its state.
//
////////////////////////////////////////////////////////////////////////

  private int          m_type             = UNKNOWN;
  private boolean      m_processed         = false;
  private int          m_dbObjId    = 0;
  private boolean      m_inPlan         = false;
  private Vector         m_dependencyMsgs     = null;
  protected boolean    m_wasExemplar = false;
  private boolean      m_alterable        = true;
  private boolean      m_valid            = true;
  protected VbzuGrants   m_grants; // Grant collection that includes systems grants
  private Vector         m_dependents;
  private Vector       m_dependencyEntries;
  private VboDBObjectImpl  m_vboDBObjectImpl;
  private static final String ASM_RECOVERY = "$$OCMrecovery";

  // Should storage clauses and tablespace be ignored?
  protected boolean        m_ignoreTablespace = false;

  // Stored dependencies
  private Vector m_storedDependencies = null;

}
