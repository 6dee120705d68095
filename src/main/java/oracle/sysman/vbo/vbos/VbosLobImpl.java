/*
 * Models the storage of a table's LOB column. It keeps an original and a current attribute set,
 * fills the current set from the data source through SQL queries, and updates it from single diff
 * entries in applyDiff. Static helpers compare two attribute sets into a diff collection, decide
 * whether a segment move is needed, and build the CREATE or MODIFY storage clause text. The
 * per-instance data segment holds the storage part of the current attributes. The static builders
 * instead overwrite the one shared m_tempSegmentImpl before rendering, so its state reflects only
 * the latest builder call, and initCreating must have run on it first.
 */
package oracle.sysman.vbo.vbos;

import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import oracle.sysman.vbo.VboAttributesObject;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboObject;
import oracle.sysman.vbo.VboObjectImpl;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vboz.VbozPlanPackage.VbozPMOAttributes;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuIntKOrMDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 ** Concrete implementation class of VbosLob which holds the 
 ** current and proposed attribute values for the abstraction and 
 ** implements the logic for carrying out the actions.
 **/
public class VbosLobImpl extends VbosSchemaObjectImpl implements
    VbosLobOperations
{
  /**
   * Baseline attribute set, exposed to the base class through getOriginal/setOriginal;
   * initializeWithAttributes replaces it and links its storage part to the data segment's
   * original.
   */
  protected VbosLobAttributes original;
  /**
   * Working attribute set that the queries fill and applyDiff edits. resetAttributes and
   * initializeWithAttributes swap in another object rather than editing this one, so references
   * taken earlier keep the old object.
   */
  protected VbosLobAttributes current;

  /**
   * data structure that keeps the information of the storage of a lob segment
   */
  private VbosLobDSIXImpl m_dataSegmentImpl = new VbosLobDSIXImpl();

  /**
   * shared segment used by the static clause builders.
   */
  public static VbosLobDSIXImpl m_tempSegmentImpl = new VbosLobDSIXImpl();

  /**
   * VbosLobImpl Constructor
   */
  public VbosLobImpl()
  {
    // Both sets start with default values; the data segment is linked to their storage parts only
    // by initializeWithAttributes or resetAttributes.
    original = new VbosLobAttributes();
    current = new VbosLobAttributes();

  }

  public void initCreating(Locale locale, VdbAutoCommitSession session)
    throws VboInitFailureException
  {

    // The base class is initialized first, then both segments receive the same locale and session.
    super.initCreating(locale, session);

    m_dataSegmentImpl.initCreating(locale, session);
    // The temp segment is static, so every instance's initCreating re-initializes the single
    // shared segment with this instance's session.
    m_tempSegmentImpl.initCreating(locale, session);

  }

  /**
   * Package-level accessor; applyDiff reads and writes the tablespace through the segment it
   * returns.
   */
  VbosLobDSIXImpl getLobDataSegment()
  {
    return m_dataSegmentImpl;
  }

  public VboObject getTieObject()
  {
    // A new tie wrapper is made on each call, delegating back to this object.
    return new _tie_VbosLob(this);
  }

  protected VboObjectImpl getImplObject(VboObject object)
  {
    // The argument must be a _tie_VbosLob; any other VboObject makes the cast throw
    // ClassCastException.
    return (VboObjectImpl) (((_tie_VbosLob) object)._delegate());
  }

  protected static VboObjectImpl getOneLobImplObject(VboObject object)
  {
    // Static form of getImplObject with the same cast requirement, usable where no instance is at
    // hand.
    return (VboObjectImpl) (((_tie_VbosLob) object)._delegate());
  }

  protected VboAttributesObject getCurrent()
  {
    return current;
  }

  protected VboAttributesObject getOriginal()
  {
    return original;
  }

  protected void setCurrent(VboAttributesObject attrObj)
  {
    // Only VbosLobAttributes are accepted; another attribute type fails the cast with
    // ClassCastException.
    current = (VbosLobAttributes) attrObj;
  }

  protected void setOriginal(VboAttributesObject attrObj)
  {
    original = (VbosLobAttributes) attrObj;
  }

  protected void validate() throws VboValidateException
  {

  }

  protected void initFromDataSource(int levelsToInit)
    throws VboInitFailureException
  {
  }

  /**
   * Initialize the object from data source. 
   * @param  ownerName String : name of the schema of table,
   * @param  tableName String : name of the lob's table,
   * @param  lobName   String : name of the lob. 
   */
  void initializeGeneral(String ownerName, String tableName, String lobName)
    throws VboInitFailureException
  {
    // Kept null until created so that the finally block closes only a statement that exists.
    VdbStatement stmt = null;

    // Create bind list;
    VdbParamList binds = new VdbParamList();

    // Bind order owner, table, LOB must match the placeholder order of the GetLobDetails query.
    binds.addItem(ownerName);
    binds.addItem(tableName);
    binds.addItem(lobName);

    try
    {
      // Fill the attribute with results of executing the GetLobDetails query.
      stmt = createStatement(
          VbosLobSQLList.sqlList.getSQLItem("GetLobDetails")
          , binds
        );
      VdbResultSet rs = executeQuery(stmt);

      // Move the cursor to first row
      if (rs.next())
      {
        // Only the first row is read: column 1 is the segment name, 3 the chunk, 4 the PCTVERSION
        // and 5 to 7 the cache, logging and in-row flags; column 2 is not read. The unit is set to
        // 1, so no K or M suffix is added later.
        current.m_dataSegmentName = rs.getString(1);
        current.m_chunk = rs.getString(3);
        current.m_chunkUnit = 1;
        current.m_pctVersion = rs.getString(4);
        // A null PCTVERSION becomes "" because later code calls equals on it and treats "" as not
        // set.
        if (current.m_pctVersion == null)
          current.m_pctVersion = "";
        current.m_bCache = rs.getBoolean(5);
        current.m_bLogging = rs.getBoolean(6);
        current.m_bEnableStorageInRow = rs.getBoolean(7);
        // Marks the LOB as existing; the clause builders pass isNew to the segment clauses, and
        // modifyLobStorageClause uses it to choose logging output.
        current.isNew = false;
        // A zero chunk is stored as empty so that no CHUNK is written: "0" becomes "" and "8192"
        // is kept. m_chunk is dereferenced here without a null check.
        if (!current.m_chunk.equals(""))
        {
          if (Integer.valueOf(current.m_chunk).intValue() == 0)
            current.m_chunk = "";
        }
      }
      // The name is set even when no row matched, so current then keeps default values apart from
      // its name.
      current.m_name = lobName;
      /**
           * Call the DSIX's function and initialize here.
           */
      m_dataSegmentImpl.setCreatingMode(false);
      m_dataSegmentImpl.initStorageInfoForDS(getSession(), current);
      // we need to store the selective state of DS attributes
      m_dataSegmentImpl.saveSelectiveState(64);

      // Not reached when an exception is thrown; the finally below closes the statement then.
      stmt.close();
    }
    catch (VdbLostConnectionException e)
    {
      // Both data-source exceptions become VboInitFailureException carrying the database error and
      // message 1508 followed by the reason.
      VxxtTRACE.out(
        "VbosLobImpl.java: initializeGeneral(): VdbLostConnectionException: " + e.reason
        );
      VxxtTRACE.stackTrace();
      throw new VboInitFailureException( 
            e.oracleError, 
            vboMsgBundle.getMessage("1508", true) + e.reason,
            new String[] {} );    
    }
    catch (VdbSQLException e)
    {
      VxxtTRACE.out(
        "VbosLobImpl.java: initializeGeneral(): VdbSQLException: " + e.reason
        );
      VxxtTRACE.stackTrace();
      throw new VboInitFailureException( 
            e.oracleError, 
            vboMsgBundle.getMessage("1508", true) + e.reason,
            new String[] {} );
    }
    finally
    {
      try
      {
        // A failure while closing is only traced, so it never replaces the exception or result
        // already in flight.
        if (stmt != null)
          stmt.close();
      }
      catch (VdbSQLException | VdbLostConnectionException e)
      {
        VxxtTRACE.out("VbosLobImpl.java: initializeGeneral(): close: " + e.getMessage());
      }
    }

  }

  /**
   * Call this to set the storage attributes of the datasegment
   **/
  public void setCurrentDSStorageAttributes(
    VbosLobDSIXAttributes dsStorage
    )
  {
    // A clone is stored, so later changes to the caller's object do not reach current.
    current.m_dsStorageAttributes = (VbosLobDSIXAttributes) (dsStorage.clone());
  }

  public void saveSelectiveState(int desiredState)
  {

    // Only the base-class state is saved here; the data segment's state is saved separately by its
    // own saveSelectiveState calls.
    super.saveSelectiveState(desiredState);

  }

  protected void doSQL(short phase) throws VdbSQLException, VdbLostConnectionException, VboInsufficientInitException
  {

  }

  public void removeFromDataSource() throws
    VboDataSourceUpdateException
  {

  }

  protected void internalCompare(
    VboAttributesObject aExamined
    , VboAttributesObject aOther
    , VbzuDiffCollection diffCollection
    )
  {
  }

  public boolean applyDiff(VbzuDiffEntry diff)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {

    // The base class handles its attributes first; the LOB-specific branches run only when it
    // returns false.
    if (super.applyDiff(diff))
    {
      return true;
    }

    /**
     *  For LOB it is essentially storage attributes of the datasegment
     */
    VbosLobDSIXAttributes ds = getLobDataSegment().
      getCurrent();
    VbosLobAttributes m_curAttr = (VbosLobAttributes) getCurrent();
    VbosLobDSIXAttributes m_dsStorage = m_curAttr.m_dsStorageAttributes;

    // Each branch below stores the new value and returns true when it differs, and throws
    // VboDiffNotAppliedException(0) when the value is already in place, so callers can tell a
    // no-op diff apart.
    if (diff.getAttributeType().equals(VbzuDiffAttribute.TABLESPACE))
    {
      // A null ds.tablespace never equals the new name, so the diff is applied in that case.
      String tablespace = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
      if (!tablespace.equals(ds.tablespace))
      {
        ds.tablespace = tablespace;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    if (diff.getAttributeType().equals(VbzuDiffAttribute.CHUNK))
    {
      // The new value is cast to both VbzuIntegerDiffValue and VbzuIntKOrMDiffValue, so it must be
      // an instance of each. Value 8 with scale 2 gives m_chunk "8" and m_chunkUnit 2, which the
      // builders render as "8K".
      String chunk = Integer.toString(((VbzuIntegerDiffValue) diff.getNewValue()).intValue());
      short scale = (short) ((VbzuIntKOrMDiffValue) diff.getNewValue()).getScale();
      // A change of number or of unit alone is enough: "8" unit 2 against "8" unit 4 is applied.
      if (!chunk.equals(m_curAttr.m_chunk) || scale != m_curAttr.m_chunkUnit)
      {
        m_curAttr.m_chunk = chunk;
        m_curAttr.m_chunkUnit = scale;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    if (diff.getAttributeType().equals(VbzuDiffAttribute.PCTVERSION))
    {
      String pctVersion = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
      // Compared as strings, so "10" against "" counts as a change.
      if (!pctVersion.equals(m_curAttr.m_pctVersion))
      {
        m_curAttr.m_pctVersion = pctVersion;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    if (diff.getAttributeType().equals(VbzuDiffAttribute.LOGGING))
    {
      boolean loggingEnabled = (
        (VbzuBoolDiffValue) diff.getNewValue()).booleanValue();
      // Same rule for the boolean attributes below: only a flip of the flag is applied.
      if (loggingEnabled != m_curAttr.m_bLogging)
      {
        m_curAttr.m_bLogging = loggingEnabled;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    if (diff.getAttributeType().equals(VbzuDiffAttribute.CACHE))
    {
      boolean cacheEnabled = ( (
        (VbzuBoolDiffValue) diff.getNewValue()).booleanValue());
      if (cacheEnabled != m_curAttr.m_bCache)
      {
        m_curAttr.m_bCache = cacheEnabled;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    if (diff.getAttributeType().equals(VbzuDiffAttribute.ENABLE_IN_ROW))
    {
      boolean enableStorageInRow = (
        (VbzuBoolDiffValue) diff.getNewValue()).booleanValue();
      if (enableStorageInRow != m_curAttr.m_bEnableStorageInRow)
      {
        m_curAttr.m_bEnableStorageInRow = enableStorageInRow;
        return true;
      }
      else
      {
        throw new VboDiffNotAppliedException(0);
      }
    }

    // Any other attribute is offered to the storage helper, which acts on the storage set in
    // current; false means no handler took the diff.
    if (VbosStorageImpl.applyDiff(diff, m_dsStorage))
    {
      return true;
    }

    return false;
  }

  private void _debug(String message)
  {
  }

  void initializeWithAttributes(VbosLobAttributes current
                                , VbosLobAttributes original)
  {
    // The given objects are kept themselves, not copies, so edits made through this LOB change the
    // caller's attribute sets too.
    this.current = current;
    this.original = original;

    /**
     * initialize the lob segment internal table attributes.
     */
    m_dataSegmentImpl.setDSIXInit(64);
    // Linking the segment to these storage parts makes storage changes made through the segment
    // visible in current and original.
    m_dataSegmentImpl.setCurrent(this.current.m_dsStorageAttributes);
    m_dataSegmentImpl.setOriginal(this.original.m_dsStorageAttributes);
  }

  /**
   * Create clause with default attribute values.
   */
  void resetAttributes()
  {
    // Only current is replaced with defaults; original stays as it was.
    current = new VbosLobAttributes();
    // The segment is pointed at the new storage before its state is saved, so the saved state
    // reflects the defaults.
    m_dataSegmentImpl.setCurrent(current.m_dsStorageAttributes);

    /**
     * initialize the lob segment internal table attributes.
     */
    m_dataSegmentImpl.saveSelectiveState(64);
    m_dataSegmentImpl.setDSIXInit(64);
    // Creating mode marks the reset attributes as belonging to a LOB that is still to be created.
    m_dataSegmentImpl.setCreatingMode(true);
  }

  /**
   * For creating lob: returns clause for creating a lob.
   */
  public static String createLobStorageClause(
                                               VbosLobAttributes lob
                                               , String colname
                                               , boolean defaultAttrs)
  {
    // Three-argument form: createClause true, tblsp false, creatingNested false, so the tablespace
    // and storage clauses are always included.
    return createLobStorageClause(lob, colname, defaultAttrs, true, false,
                                  false);
  }

  public static String createLobStorageClause(
                                               VbosLobAttributes lob
                                               , String colname
                                               , boolean defaultAttrs
                                               , boolean tblsp
                                               , boolean creatingNested)
  {
    // Five-argument form: createClause is always true, so the LOB(...) STORE AS prefix is written.
    return createLobStorageClause(lob, colname, defaultAttrs, true, tblsp,
                                  creatingNested);
  }

  public static String createLobStorageClause(
                                               VbosLobAttributes lob
                                               , String colname
                                               , boolean defaultAttrs
                                               , boolean createClause)
  {
    // Four-argument form: tblsp and creatingNested false, so the tablespace and storage clauses
    // are always included.
    return createLobStorageClause(lob, colname, defaultAttrs, createClause,
                                  false, false);
  }

  public static String createLobStorageClause(
                                               VbosLobAttributes lob
                                               , String columnName
                                               , boolean defaultAttrs
                                               , boolean createClause
                                               , boolean tblsp
                                               , boolean creatingNested)
  {
    /**
     * Reset the storage attribues and recompute
     */
    m_tempSegmentImpl.setCurrent(
        (VbosLobDSIXAttributes) lob.m_dsStorageAttributes.clone());
    // The shared temp segment is loaded with a clone of this LOB's storage as current and fresh
    // defaults as original, so both segment clauses are computed against defaults.
    m_tempSegmentImpl.setOriginal(
      new VbosLobDSIXAttributes());

    String clause = "";
    // Without createClause only the parenthesized part is returned; with it, column C gives "
    // LOB(C) STORE AS (".
    if (createClause)
    {
      clause = " LOB(" + columnName + ") " + "STORE AS";
    }
    clause += " (";

    // The tablespace clause is left out only when both defaultAttrs and tblsp are true; the
    // storage clause likewise only when both defaultAttrs and creatingNested are true.
    if (!defaultAttrs || !tblsp)
      clause += m_tempSegmentImpl.tablespaceClause(lob.isNew) + " ";

    if (!defaultAttrs || !creatingNested)
      clause += m_tempSegmentImpl.storageClause(lob.isNew);

    String storageInRow;
    // Exactly one in-row keyword is always written, whatever the other flags.
    if (lob.m_bEnableStorageInRow == true)
      storageInRow = " ENABLE STORAGE IN ROW";
    else
      storageInRow = " DISABLE STORAGE IN ROW";

    if (lob.m_bCache == true)
    {
      storageInRow += " CACHE";

    }
    // LOGGING or NOLOGGING follows only NOCACHE, and only when m_bOverrideDefaultLogging is set; a
    // CACHE LOB never gets a logging keyword here.
    if (lob.m_bCache == false)
    {
      storageInRow += " NOCACHE";

      if (lob.m_bOverrideDefaultLogging == true)
      {
        if (lob.m_bLogging == true)
          storageInRow += " LOGGING";
        else
          storageInRow += " NOLOGGING";
      }
    }

    // chunk unit 2 means kilobytes, 4 means megabytes
    String chunk = lob.m_chunk;
    // Unit 2 appends K and unit 4 appends M, so chunk "8" with unit 2 becomes "8K". Unit 1 appends
    // nothing. With defaultAttrs, an empty chunk with unit 2 becomes "K", but CHUNK is written
    // only for a set chunk; the else branch adds the suffix only to a non-empty chunk.
    if (defaultAttrs)
    {
      if (lob.m_chunkUnit == 2)
        chunk += "K";
      else
        if (lob.m_chunkUnit == 4)
          chunk += "M";
    }
    else
    {
      if (!lob.m_chunk.equals(""))
      {
        if (lob.m_chunkUnit == 2)
          chunk += "K";
        else
          if (lob.m_chunkUnit == 4)
            chunk += "M";
      }
    }

    // CHUNK depends on the raw m_chunk, not on the suffixed value, so an empty chunk writes
    // nothing even if a unit suffix was added.
    if (!lob.m_chunk.equals(""))
      storageInRow += " CHUNK " + chunk;
    String pctVersion = lob.m_pctVersion;
    // m_pctVersion must be non-null; "" means no PCTVERSION.
    if (!pctVersion.equals(""))
    {
      storageInRow += " PCTVERSION " + pctVersion;
    }

    // With chunk "8" unit 2, NOCACHE, no override, in-row enabled, PCTVERSION "10", createClause
    // true, column C and all three flags true, the result is " LOB(C) STORE AS ( ENABLE STORAGE IN
    // ROW NOCACHE CHUNK 8K PCTVERSION 10)".
    clause += storageInRow + ")";

    return clause;
  }

  static boolean diffLobAttribute(VbosLobAttributes lhsLob,
                                  VbosLobAttributes rhsLob)
  {
    // Overload that passes defaultInherit as false.
    return diffLobAttribute(lhsLob, rhsLob, false);
  }

  static boolean diffLobAttribute(VbosLobAttributes lhsLob,
                                  VbosLobAttributes rhsLob,
                                  boolean defaultInherit)
  {
    // Returns true only when the two LOBs match. Any non-empty storage clause, or a differing
    // non-null lhs tablespace, forces false before the plain fields are compared.
    boolean modify = false;

    m_tempSegmentImpl.setCurrent(
        (VbosLobDSIXAttributes) lhsLob.m_dsStorageAttributes.clone());
    m_tempSegmentImpl.setOriginal(
      (VbosLobDSIXAttributes) rhsLob.m_dsStorageAttributes.clone());
    // The shared segment holds a clone of lhs storage as current and of rhs as original, so a
    // non-empty clause means the storage attributes differ; defaultInherit is passed where other
    // callers pass isNew.
    String storage = m_tempSegmentImpl.storageClause(defaultInherit);
    if ( (storage != null) && (!storage.equals("")))
      modify = true;

    // A null lhs tablespace is never counted as a difference, whatever rhs holds.
    if (lhsLob.m_dsStorageAttributes.tablespace != null
        && !lhsLob.m_dsStorageAttributes.tablespace.equals(rhsLob.
        m_dsStorageAttributes.tablespace))
      modify = true;

    if (modify)
      return false;

    // lhs m_chunk and m_pctVersion must be non-null because equals is called on them.
    if (lhsLob.m_chunk.equals(rhsLob.m_chunk)
        && lhsLob.m_chunkUnit == rhsLob.m_chunkUnit
        && lhsLob.m_pctVersion.equals(rhsLob.m_pctVersion)
        && (lhsLob.m_bLogging == rhsLob.m_bLogging)
        && (lhsLob.m_bCache == rhsLob.m_bCache)
        && (lhsLob.m_bEnableStorageInRow == rhsLob.m_bEnableStorageInRow))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static String modifyLobStorageClause(VbosLobAttributes lhsLob,
                                              VbosLobAttributes rhsLob)
  {
    // Overload that builds the MODIFY form.
    return modifyLobStorageClause(lhsLob, rhsLob, false);
  }

  /**
   *
   * @param defaultBec when true a STORE AS clause is built instead of MODIFY.
   */
  public static String modifyLobStorageClause(VbosLobAttributes lhsLob,
                                              VbosLobAttributes rhsLob,
                                              boolean defaultBec)
  {
    // The shared segment renders its clauses from lhs storage, with rhs storage as the original.
    m_tempSegmentImpl.setCurrent(
        (VbosLobDSIXAttributes) lhsLob.m_dsStorageAttributes.clone());
    m_tempSegmentImpl.setOriginal(
      (VbosLobDSIXAttributes) rhsLob.m_dsStorageAttributes.clone());

    // defaultBec drops the leading MODIFY and writes STORE AS after LOB(...) instead.
    String clause = defaultBec ? "" : " MODIFY";
    String defaultBecClause = defaultBec ? " STORE AS" : "";

    /**
     * handle enable/disable storage in row clause separately .
     */
    String storage = "";
    // In-row and CHUNK keywords are written only in the defaultBec form and only when the values
    // differ; the XOR is true exactly when the two flags differ.
    if (defaultBec
        && ( (lhsLob.m_bEnableStorageInRow ^ rhsLob.m_bEnableStorageInRow)))
    {
      if (lhsLob.m_bEnableStorageInRow)
      {
        storage = " ENABLE STORAGE IN ROW";
      }
      else
      {
        storage = " DISABLE STORAGE IN ROW";
      }
    }

    /**
     * write out the chunk clause
     */
    String chunk = "";
    // Objects.equals tolerates null chunks. lhs "16" unit 4 against rhs "16" unit 2 gives " CHUNK
    // 16M", with the suffix taken from lhs.
    if (defaultBec &&
        (!Objects.equals(lhsLob.m_chunk, rhsLob.m_chunk)
         || lhsLob.m_chunkUnit != rhsLob.m_chunkUnit))
    {
      String unit = "";
      if (lhsLob.m_chunkUnit == 2)
        unit += "K";
      else
        if (lhsLob.m_chunkUnit == 4)
          unit += "M";
      chunk = " CHUNK " + lhsLob.m_chunk + unit;
    }

    // A name without a dot is written in double quotes; a name containing a dot is written as it
    // stands.
    if (lhsLob.m_name.indexOf(".") < 0)
    {
      clause += " LOB(\"" + lhsLob.m_name + "\")" + defaultBecClause +
        " ( "
        +
        m_tempSegmentImpl.tablespaceClause(lhsLob.isNew) + storage
        + chunk
        + m_tempSegmentImpl.storageClause(lhsLob.isNew);
    }
    else
    {
      clause += " LOB(" + lhsLob.m_name + ")" + defaultBecClause +
        " ( "
        +
        m_tempSegmentImpl.tablespaceClause(lhsLob.isNew) + storage
        + chunk
        + m_tempSegmentImpl.storageClause(lhsLob.isNew);
    }

    String cacheClause = "";
    // When CACHE changes to NOCACHE, a LOB that already exists always gets an explicit LOGGING or
    // NOLOGGING; a new LOB gets one only if it overrides the default logging. A logging change
    // alone is written only for a NOCACHE LOB, as CACHE takes no logging keyword.
    if (lhsLob.m_bCache != rhsLob.m_bCache)
    {

      if (lhsLob.m_bCache == true)
      {
        cacheClause += " CACHE";
      }
      if (lhsLob.m_bCache == false)
      {
        cacheClause += " NOCACHE";

        if (lhsLob.isNew == false)
        {
          if (lhsLob.m_bLogging == true)
            cacheClause += " LOGGING";
          else
            cacheClause += " NOLOGGING";
        }

        else if (lhsLob.m_bOverrideDefaultLogging == true)
        {
          if (lhsLob.m_bLogging == true)
            cacheClause += " LOGGING";
          else
            cacheClause += " NOLOGGING";
        }
      }
    }

    else if (!lhsLob.isNew)
    {
      // NOCACHE is repeated so that the logging keyword follows a cache keyword.
      if (lhsLob.m_bLogging != rhsLob.m_bLogging && !lhsLob.m_bCache)
      {
        cacheClause += " NOCACHE";
        if (lhsLob.m_bLogging == true)
          cacheClause += " LOGGING";
        else
          cacheClause += " NOLOGGING";

      }
    }
    else if (lhsLob.isNew && lhsLob.m_bOverrideDefaultLogging == true)
    {

      if ( (lhsLob.m_bLogging != rhsLob.m_bLogging) && !lhsLob.m_bCache)
      {
        cacheClause += " NOCACHE";
        if (lhsLob.m_bLogging == true)
          cacheClause += " LOGGING";
        else
          cacheClause += " NOLOGGING";
      }
    }

    String tablePostfix = "";

    // The lhs PCTVERSION is written whenever the two strings differ.
    if (!lhsLob.m_pctVersion.equals(rhsLob.m_pctVersion))
    {
      tablePostfix += " PCTVERSION " + lhsLob.m_pctVersion;
    }

    // The open parenthesis added after LOB(..) is closed here, so the clause is balanced even when
    // nothing differs.
    clause += cacheClause + tablePostfix + ")";
    return clause;
  }

  /**
   * Returns true when the LOB segment has to be moved to apply the
   * attributes of lhsLob over those of rhsLob.
   */
  static boolean moveNeeded(VbosLobAttributes lhsLob
                            , VbosLobAttributes rhsLob)
  {
    // A null tablespace is treated as "", so null and empty compare equal and equals never meets
    // null.
    String laTablespace = lhsLob.m_dsStorageAttributes.tablespace == null ?
      "" : lhsLob.m_dsStorageAttributes.tablespace;
    String raTablespace = rhsLob.m_dsStorageAttributes.tablespace == null ?
      "" : rhsLob.m_dsStorageAttributes.tablespace;

    // A move is needed when the tablespace, initial extent or its unit, min extent, free lists,
    // free list groups, in-row flag, chunk or chunk unit differ. Logging, cache and PCTVERSION do
    // not count, so a change of cache alone returns false.
    if (laTablespace.equals(raTablespace)
        && lhsLob.m_dsStorageAttributes.iniExtent
        == rhsLob.m_dsStorageAttributes.iniExtent
        && lhsLob.m_dsStorageAttributes.iniExtentUnit
        == rhsLob.m_dsStorageAttributes.iniExtentUnit
        && lhsLob.m_dsStorageAttributes.minExtent
        == rhsLob.m_dsStorageAttributes.minExtent
        && lhsLob.m_dsStorageAttributes.freeLists
        == rhsLob.m_dsStorageAttributes.freeLists
        && lhsLob.m_dsStorageAttributes.freeListGroups
        == rhsLob.m_dsStorageAttributes.freeListGroups
        &&
        (lhsLob.m_bEnableStorageInRow == rhsLob.m_bEnableStorageInRow)
        && (Objects.equals(lhsLob.m_chunk, rhsLob.m_chunk)
            && lhsLob.m_chunkUnit == rhsLob.m_chunkUnit))
      return false;
    else
      return true;
  }

  static void internalCompare(String subobjectName
                              , int jdbcType
                              , VbosLobAttributes lobAttLHS
                              , VbosLobAttributes lobAttRHS
                              , VbzuDiffCollection diffCollection)
  {
    // Overload with tblsp and sInRow false, so both tablespace and storage are compared.
    internalCompare(subobjectName, jdbcType, lobAttLHS, lobAttRHS,
                    diffCollection, false, false);
  }

  /**
   * Compare two Lobs
   */
  static void internalCompare(String subobjectName
                              , int jdbcType
                              , VbosLobAttributes lobAttLHS
                              , VbosLobAttributes lobAttRHS
                              , VbzuDiffCollection diffCollection
                              , boolean tblsp
                              , boolean sInRow)
  {

    // Every entry is filed under the COLUMN subobject with an id built from subobjectName and
    // jdbcType.
    VbzuDiffSubobject diffSubobject = VbzuDiffSubobject.COLUMN;
    VbzuDiffEntry diffEntry = null;

    // A null lhs is compared as default attributes; rhs must be non-null.
    if (lobAttLHS == null)
    {
      lobAttLHS = new VbosLobAttributes();
    }

    // COMPARE Lobs and its subattributes.
    if (tblsp == false
        && !(lobAttLHS.m_dsStorageAttributes.tablespace).
        equals(lobAttRHS.m_dsStorageAttributes.tablespace))
    {
      // Reached only when tblsp is false and the tablespaces differ; the lhs tablespace must be
      // non-null because equals is called on it.
      diffEntry = new VbzuDiffEntry(VbzuDiffAttribute.TABLESPACE
                                    , diffSubobject
                                    , new VbzuDiffSubobjectId(
                                        subobjectName, jdbcType)
                                    , new VbzuStringDiffValue(
        lobAttLHS.m_dsStorageAttributes.tablespace)
                                    , new VbzuStringDiffValue(
        lobAttRHS.m_dsStorageAttributes.tablespace));

      // A uniqueness failure is only traced, so one rejected entry does not stop the remaining
      // comparisons; every insert below follows this rule.
      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }

    // lhs "8" unit 2 against rhs "" unit 1 differs by string and is reported. lhs "" unit 2
    // against rhs "" unit 1 is not, because a unit change counts only when the rhs chunk is
    // non-empty.
    if ( ( (lobAttLHS.m_chunk.equals(lobAttRHS.m_chunk)) == false)
        || ( (lobAttLHS.m_chunkUnit != lobAttRHS.m_chunkUnit)
            && !lobAttRHS.m_chunk.equals("")))
    {
      try
      {
        int chunkLHS = 0;
        int chunkRHS = 0;
        short chunkUnitLHS = 1;
        short chunkUnitRHS = 1;

        // An empty or non-numeric chunk leaves its value at 0; each side is parsed on its own.
        try
        {
          chunkRHS = Integer.valueOf(lobAttRHS.m_chunk);
        }
        catch (NumberFormatException e)
        {
          VxxtTRACE.stackTrace(e);
        }
        try
        {
          chunkLHS = Integer.valueOf(lobAttLHS.m_chunk);

        }
        catch (NumberFormatException e)
        {
          VxxtTRACE.stackTrace(e);
        }

        chunkUnitLHS = lobAttLHS.m_chunkUnit;
        chunkUnitRHS = lobAttRHS.m_chunkUnit;
        // Each side pairs its parsed number with its unit: "8" unit 2 gives (8, 2), and "" gives
        // (0, its unit).
        VbzuIntKOrMDiffValue IntKOrMLHS = new VbzuIntKOrMDiffValue(chunkLHS,
          chunkUnitLHS);
        VbzuIntKOrMDiffValue IntKOrMRHS = new VbzuIntKOrMDiffValue(chunkRHS,
          chunkUnitRHS);

        diffEntry =
          new VbzuDiffEntry(VbzuDiffAttribute.CHUNK
                            , diffSubobject
                            , new
                            VbzuDiffSubobjectId(subobjectName, jdbcType)
                            , IntKOrMLHS
                            , IntKOrMRHS);

      }
      catch (VbzuAssertionException e)
      {
        VxxtTRACE.out("Exception from " +
                      "VbzuIntKOrMDiffValue during internal compare : " +
                      e.getMessage());
      }
      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }

    // Plain string comparison, so "10" against "" produces an entry.
    if ( (!lobAttLHS.m_pctVersion.equals(lobAttRHS.m_pctVersion)))

    {
      diffEntry =
        new VbzuDiffEntry(VbzuDiffAttribute.PCTVERSION
                          , diffSubobject
                          , new VbzuDiffSubobjectId(
                              subobjectName, jdbcType)
                          , new VbzuStringDiffValue(lobAttLHS.m_pctVersion)
                          , new VbzuStringDiffValue(lobAttRHS.m_pctVersion))
        ;
      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }
    // XOR is true only when the two flags differ; the cache and in-row checks below use the same
    // test.
    if (lobAttLHS.m_bLogging ^ lobAttRHS.m_bLogging)
    {
      diffEntry =
        new VbzuDiffEntry(VbzuDiffAttribute.LOGGING
                          , diffSubobject
                          , new VbzuDiffSubobjectId(
                              subobjectName, jdbcType)
                          , new VbzuBoolDiffValue(lobAttLHS.m_bLogging)
                          , new VbzuBoolDiffValue(lobAttRHS.m_bLogging))
        ;

      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }

    if (lobAttLHS.m_bCache ^ lobAttRHS.m_bCache)
    {
      diffEntry =
        new VbzuDiffEntry(VbzuDiffAttribute.CACHE
                          , diffSubobject
                          , new VbzuDiffSubobjectId(
                              subobjectName, jdbcType)
                          , new VbzuBoolDiffValue(lobAttLHS.m_bCache)
                          , new VbzuBoolDiffValue(lobAttRHS.m_bCache));
      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }
    if (lobAttLHS.m_bEnableStorageInRow ^ lobAttRHS.m_bEnableStorageInRow)
    {
      diffEntry =
        new VbzuDiffEntry(VbzuDiffAttribute.ENABLE_IN_ROW
                          , diffSubobject
                          , new VbzuDiffSubobjectId(
                              subobjectName, jdbcType)
                          , new VbzuBoolDiffValue(lobAttLHS.
          m_bEnableStorageInRow)
                          , new VbzuBoolDiffValue(lobAttRHS.
          m_bEnableStorageInRow));
      try
      {
        diffCollection.insert(diffEntry);
      }
      catch (VbzuUniquenessException e)
      {
        VxxtTRACE.out(e.getMessage());
      }
    }
    // Storage attributes are compared only when sInRow is false, against the same subobject id.
    if (sInRow == false)
    {
      VbosStorageImpl.compareStorageAttrs(diffSubobject
                                          ,
                                          new VbzuDiffSubobjectId(
                                            subobjectName, jdbcType)
                                          , lobAttLHS.m_dsStorageAttributes
                                          , lobAttRHS.m_dsStorageAttributes
                                          , diffCollection);
    }
  }

  public VbosLobAttributes getCloneOfAttributes()
  {

    try
    {
      // The clone of current is taken first, then its storage part is replaced by a clone of the
      // data segment's current set, so the copy carries the segment's storage. null is returned
      // only after a CloneNotSupportedException has been traced.
      VbosLobAttributes newLobAtts = (VbosLobAttributes) current.clone();
      // Clone does not clone storage attributes of DS
      if (null != newLobAtts)
      {
        newLobAtts.m_dsStorageAttributes = (VbosLobDSIXAttributes)
          (m_dataSegmentImpl
           .getCurrent().clone());
      }
      return newLobAtts;
    }
    catch (CloneNotSupportedException clonexc)
    {
      VxxtTRACE.out(clonexc.getMessage());
      VxxtTRACE.stackTrace();
    }
    return null;
  }

  /**
   * Apply the PMO attributes to the storage of every LOB of the table.
   */
  public static void applyPMO(VbozPMOAttributes movePMOption
                              , VbosTableAttributes tbl_current)
  {
    // Every element of the table's LOB list must be a VbosLobAttributes; an empty list leaves
    // everything unchanged.
    for (int i = 0; i < tbl_current.m_lobAttributeList.size(); i++)
    {
      VbosStorageImpl.applyPMO(
        movePMOption
        , ( (VbosLobAttributes)
                                 tbl_current.m_lobAttributeList.
                                 elementAt(i)).m_dsStorageAttributes
        );
    }
  }

  /**
   * Apply the PMO value to the storage of every LOB of the table.
   */
  public static void applyPMO(int movePMOption
                              , VbosTableAttributes tbl_current)
  {
    // Same loop as the other applyPMO, passing an int option to the storage helper.
    for (int i = 0; i < tbl_current.m_lobAttributeList.size(); i++)
    {
      VbosStorageImpl.applyPMO(
        movePMOption
        , ( (VbosLobAttributes)
                                 tbl_current.m_lobAttributeList.
                                 elementAt(i)).m_dsStorageAttributes
        );
    }
  }

  /**
   * Initializer for the XMLType columns
   * 
   * @param p_ownerName
   * @param p_tableName
   */
  Vector initXMLTypeLobColumns(String p_ownerName,
                               String p_tableName)
    throws VboInitFailureException
  {

    // Both start null so the finally block can test whether a statement was made.
    VdbStatement stmt = null;
    VdbResultSet rs = null;

    // Create bind list;
    VdbParamList binds = new VdbParamList();
    // Bind order owner, table must match the placeholders of GetAllXMLColsDetails.
    binds.addItem(p_ownerName);
    binds.addItem(p_tableName);

    Vector vec = new Vector();

    try
    {
      // Fill the attributes with results of executing the GetAllXMLColsDetails query.
      stmt = createStatement(
          VbosLobSQLList.sqlList.getSQLItem("GetAllXMLColsDetails")
          , binds
        );
      rs = executeQuery(stmt);
      // One set of attributes per row
      while (rs.next())
      {
        // resetAttributes makes a fresh current for each row, so every vector element is a
        // distinct object. It is added before being filled, which is harmless because the vector
        // holds the same reference.
        resetAttributes();
        vec.addElement(current);
        current.m_dataSegmentName = rs.getString(1);
        current.m_chunk = rs.getString(3);
        current.m_chunkUnit = 1;
        current.m_pctVersion = rs.getString(4);
        if (current.m_pctVersion == null)
          current.m_pctVersion = "";
        current.m_bCache = rs.getBoolean(5);
        current.m_bLogging = rs.getBoolean(6);
        current.m_bEnableStorageInRow = rs.getBoolean(7);
        // Unlike initializeGeneral, the name comes from column 8 of each row.
        current.m_name = rs.getString(8);
        current.isNew = false;
        if (!current.m_chunk.equals(""))
        {
          if (Integer.valueOf(current.m_chunk).intValue() == 0)
            current.m_chunk = "";
        }

      }
      // The storage settings are loaded once for all collected attributes after the loop. With no
      // rows, an empty vector is passed and current is left unchanged.
      m_dataSegmentImpl.setCreatingMode(false);
      m_dataSegmentImpl.initXMLTypeStorageInfoForDS(getSession(), vec);
      // Not reached when an exception is thrown; the finally below closes the statement then.
      stmt.close();

      // The vector is returned even when empty; current refers to the last row's attributes.
      return vec;
    }
    catch (VdbLostConnectionException e)
    {
      VxxtTRACE.out(
        "VbosLobImpl.java: initXMLTypeLobColumns(): VdbLostConnectionException: "
        + e.reason
        );
      VxxtTRACE.stackTrace();
      // Mapped to VboInitFailureException in the same way as in initializeGeneral.
      throw new VboInitFailureException(
        e.oracleError
        , vboMsgBundle.getMessage("1508", true) + e.reason
        , new String[]
        {}
        );
    }
    catch (VdbSQLException e)
    {
      VxxtTRACE.out(
        "VbosLobImpl.java: initXMLTypeLobColumns(): VdbSQLException: "
        + e.reason
        );
      VxxtTRACE.stackTrace();
      throw new VboInitFailureException(
        e.oracleError
        , vboMsgBundle.getMessage("1508", true) + e.reason
        , new String[]
        {}
        );
    }
    finally
    {
      try
      {
        // Close failures are only traced so they do not hide the returned vector or a thrown init
        // failure.
        if (stmt != null)
          stmt.close();
      }
      catch (VdbSQLException | VdbLostConnectionException e)
      {
        VxxtTRACE.out("VbosLobImpl.java: initXMLTypeLobColumns(): close: " + e.getMessage());
      }
    }
  }

}
