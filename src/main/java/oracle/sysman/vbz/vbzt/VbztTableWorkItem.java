package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosClusterPackage.VbosClusterColumn;
import oracle.sysman.vbo.vbos.VbosIndexImpl;
import oracle.sysman.vbo.vbos.VbosObjectTypeImpl;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosSchemaObjectImpl;
import oracle.sysman.vbo.vbos.VbosTabColumnList;
import oracle.sysman.vbo.vbos.VbosTabConstraintList;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbos.VbosTriggerImpl;
import oracle.sysman.vbo.vbox.VboxColumnDepend;
import oracle.sysman.vbo.vbox.VboxDependQuery;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vbox.VboxPrimaryDepend;
import oracle.sysman.vbo.vbox.VboxTableColDepend;
import oracle.sysman.vbo.vbox.VboxTableDepend;
import oracle.sysman.vbo.vbox.VboxUniqueDepend;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniqueDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.VxxString;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Schema work item for a table.
 */
/**
 * Schema work item for a table. It reports its owner, tablespaces, cluster and referenced tables
 * as dependencies, and it checks that a new clustered table's columns match the cluster's columns.
 */
/**
 * Validation work item for tables.
 */
/**
 * Work item for one table. It decides which dependencies of the table are followed, may raise
 * state 4 to 6 for storage changes, and writes the table's FK and UK prelude and wrapup steps.
 */
/*
 * public class VbztTableWorkItem extends VbztSchemaWorkItem
 * This extends VbztSchemaWorkItem. It is the Table work item.
 **/
/**
 * This class generates the script steps for a table. The fields below record how the left version
 * was handled.
 */
/*
 * This class represents a table in the online redefinition tool.
 */
/**
 * Work item for dealing with tables.
 **/
/**
 * Oracle Diff Analyzer Plan Builder Table work item class.
 *
 **/
/**
 * Generates script steps for a table: create, drop by renaming to a recovery name, and
 * drop-and-recreate with a data copy, each in CP and UL variants.
 */
/**
 * Work item for a table. Among its messages are those about foreign key and
 * column changes: enabling or disabling foreign keys, dropping them after a
 * privilege is revoked, and renaming a column used by a constraint.
 */
/**
 * Table work item that reacts to column changes touching a constraint. It adjusts the constraint
 * diffs and the names the translator registers and requires.
 */
/**
 * Table work item: decides per diff attribute whether a change can be made in place and whether it
 * is valid, and tracks the unique key prelude/wrapup diffs, column add/drop state and the data
 * mover predicate.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  // for determining which diff list diffs within a plan go in
  private final static int PLACE_IN_RIGHT_DIFFS = 0;
  private final static int PLACE_IN_FKWRAPUP_DIFFS = 1;
  private final static int PLACE_IN_UKWRAPUP_DIFFS = 2;

  // description used for table partition objects
  /**
   * Description used when partitions are added to or removed from tablespace tracking.
   */
  private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";

  /**
   * These tables are static, so every table work item shares them.
   */
  protected static VbzuRuleHash m_alterHash = new VbzuRuleHash();
    /**
     * The validity table does not list the same attributes as m_alterHash (BUFFERPOOL, DEGREE and
     * FORCE_REBUILD, for example, appear only there), so adding an attribute may need an entry in
     * both.
     */
  protected static VbzuRuleHash m_validityHash = new VbzuRuleHash();
  protected static Hashtable m_validDatatypeNames = new Hashtable();

  /**
   * New schema names of tables whose foreign keys reference this table, added by those tables'
   * analysis when this table's schema changes.
   */
  private Vector m_references;

  VbztWorkItemStats getWorkItemStats()
  {
    return m_wist.tableStats;
  }

  // flag for if analysis routine has been done
    /**
     * Guards doTableAnalysis so it runs only once.
     */
  private boolean m_analysisDone = false;

  // flags for long and LOB analysis
  private boolean m_longColumns = false;
    /**
     * Set from the datatypes before any change, unlike m_longColumns, which reflects the datatypes
     * after changes and ignores dropped columns.
     */
  private boolean m_wasLongColumn = false;
/**
   * Determines whether the object is using any LOB columns or not.
   */
  private boolean m_LOBColumns = false;

  // primary key name to use
  private String m_primaryKeyName = null;
  private String m_oldPKName = null;

    /**
     * True when the current primary key is being dropped or changed by a PRIMARY diff; m_oldPKName
     * then holds its name.
     */
  private boolean m_droppingPK = false;

  // primary key state
    /**
     * True whenever the table currently has a primary key, dropped or not.
     */
  private boolean m_pkExisted = false;
  private boolean m_pkDeferrable = false;
  private boolean m_pkDeferred = false;
  private boolean m_pkDisabled = false;

  /**
   * whether the UK prelude and wrapup steps get their leading comments
   */
  private boolean m_ukCommentsWanted = true;
  /**
   * whether the FK prelude and wrapup steps get their leading comments
   */
  private boolean m_fkCommentsWanted = true;

  // if false, theres no type of unique constraint on the table
  private boolean m_hasUniqueConstraint = false;

  /**
   * Cached result of getScratchTablespace. Null means not yet found.
   */
  private String m_scratchTS = null;

  /**
   * True if we temporarily move our data to another tablespace.
   */
  private boolean m_movedToScratchForOnline = false;

    /**
     * This flag and the two column flags below decide which dependents cascadeAlter links and
     * sends messages to.
     */
  private boolean m_alterTableMove = false;

  void setAlterTableMove(boolean alterTableMove)
  {
    m_alterTableMove = alterTableMove;
    this.checkForJobTable();
  }

    //False once a snapshot dependent has been found. 
  private boolean m_noSnapshotDependents = true;

  // method to use for online redef
  //   -1 = method not yet determined
  //   0, 1 = online redef can be done
  //   2 = online redef not possible, impact is logged
  //   3 = will not do online redef
  /**
   * Method for doing the online redefinition. If less than 0, we'll choose.
   */
  private int m_onlineRedefMethod = -1;

  boolean canDoOnlineRedef() throws VdbLostConnectionException,
      VdbSQLException
  {
    // go ahead and set this if didnt get set yet
    if (m_onlineRedefMethod == -1)
    {
      // A version comparison of zero or above means the database is 8.2 or later. Older databases,
      // or a work item set with online reorg off, get method 3.
      if (m_wist.getOnlineReorgEnabled() && getVboDBObjectImpl().compareDBVersionTo("8.2") >= 0)
      {
        // IOTs are not redefined online
        if (isNewTableIOT())
          m_onlineRedefMethod = 3;
        else
        {
          // ultimate arbiter on method to use is connected database
          m_onlineRedefMethod = m_wist.checkCanDoRedefForTable(getSchemaName(), getObjectName(), getVxxObjectType(), getEntryKey());
        }
      }
      else
        m_onlineRedefMethod = 3; // wont do at all

      // This impact is logged only here, inside the -1 branch, so a table reports it at most once.
      if (m_onlineRedefMethod == 2)
      {
        m_wist.logImpact("0010", "0005", new VbztComment("2264"), new VbztComment("1103"), getVxxObjectType(), getEntryKey());
      }
    }
    // Only methods 0 and 1 allow online redefinition. 2 and 3 both return false, and 2 has also
    // logged its impact once.
    return (m_onlineRedefMethod == 0 || m_onlineRedefMethod == 1);
  }

   /**
    * When set together with the drop-column flag, the job table and column checks run.
    */
  private boolean m_alterRenameColumn = false;

  void setAlterRenameColumn(boolean alterRenameColumn)
  {
    m_alterRenameColumn = alterRenameColumn;
  }

   /**
    * Also limits FK messages in sendFkDropCreateToReferences to dependents whose foreign key
    * references the constraint being handled.
    */
  private boolean m_alterDropColumn = false;

  void setAlterDropColumn(boolean alterDropColumn)
  {
    m_alterDropColumn = alterDropColumn;
  }

   /**
    * When set, the revert removes the dropped columns from the column lists before generating SQL.
    */
  private boolean m_dropColOnRevert = false;

  void setDropColOnRevert(boolean dropColOnRevert)
  {
    m_dropColOnRevert = dropColOnRevert;
  }

    /**
     * The last column existence entry seen, used to spot an add and a drop of the same column in a
     * row.
     */
  private VbzuDiffEntry m_lastColExistenceDE = null;

  /**
   * Set once the cluster column list has been checked, so that check and its impacts are not
   * repeated.
   */
  private boolean m_clusterColumnListChecked = false;

  /**
   * true if the table is part of a cluster
   */
  private boolean m_tableIsClustered = false;

    /**
     * True only when every current partition carries a force-rebuild diff.
     */
  private boolean m_rebuildAllPartitions = false;

  private boolean m_isIOT = false;

  // set by analysis if was IOT
    /**
     * Organisation before the changes, while m_isIOT holds the organisation after them.
     */
  private boolean m_wasIOT = false;

  /**
   * diff taken out of the UK prelude diffs once the UK prelude step is generated
   */
  private VbzuDiffEntry m_PKDeleteDiff = null;

  private boolean m_isXMLTypeTable = false;

    // Hashtable of VbztColumnInfo structures with the key being the column's name
  private Hashtable m_columnInfo = null;
  private Hashtable m_renamedColumns = null;
    /**
     * Names of sub-objects kept in place by the preserve settings.
     */
  private Hashtable m_sourceColumnsNotDropped = null;
  /**
   * index work items of constraints, keyed by constraint name
   */
  private Hashtable m_constraintIndexes = null;

  protected Vector m_fkConstraints = null;

  private boolean m_fkTypesLookedAt = false;

    /**
     * Read by genRightCreateCP on its own, and together with m_replaceIfExists in the drop/create
     * paths.
     */
  private boolean m_cloneData = false;
  private boolean m_replaceIfExists = false;

  /**
   * Set once genLeftAlterCP has moved the table, or its overflow segment, to the scratch
   * tablespace.
   */
  private boolean m_movedTableToTempTS = false;

  /**
  * True if we've moved the table's IOT overflow segment to a temorary tablespace.
  */
  private boolean m_movedTableOverflowSegToTempTS = false;

/**
  Whether the table was dropped and recreated during UL.
 */
  private boolean m_dropCreatedInUL = false;

/**
  Whether a tablespace change made the table be dropped and recreated
  in the cleanup phase instead of during UL.
 */
  private boolean m_usedDropCreateCP = false;

  /**
   * Set when online redefinition is chosen to use the scratch tablespace.
   */
  private boolean m_onlineUseTempTS = false;

  private Vector m_TSDropCreates = null;

  private Vector getTablespaceDropCreates()
  {
    // The list is created lazily on first use. tablespaceDropCreatesExist tests for it without
    // creating it.
    if (m_TSDropCreates == null)
      m_TSDropCreates = new Vector();
    return m_TSDropCreates;
  }

  private boolean tablespaceDropCreatesExist()
  {
    return (m_TSDropCreates != null);
  }

  // the tablespace the given partition was drop-created in
  private String partitionsDropCreatedTS(String tpname)
  {
    String cpname = null;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // The first entry of object type 0 whose subobject name matches wins. The result is null
      // when nothing matches or the list was never created.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.PARTITION)
        {
          if (tsdc.getSubobjectName().equals(tpname))
          {
            cpname = tsdc.getTablespaceName();
            break;
          }
        }
      }
    }
    return cpname;
  }

  // the tablespace the given overflow partition was drop-created in
  private String overflowPartitionsDropCreatedTS(String opname)
  {
    String cpname = null;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // The same lookup as for partitions, but over entries of object type 5.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.OVERFLOW_PARTITION)
        {
          if (tsdc.getSubobjectName().equals(opname))
          {
            cpname = tsdc.getTablespaceName();
            break;
          }
        }
      }
    }
    return cpname;
  }

  // the tablespace the given LOB was drop-created in
  private String LOBsDropCreatedTS(String LOBPartName)
  {
    String cpname = null;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // The same lookup, over entries of object type 1.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.LOB)
        {
          if (tsdc.getSubobjectName().equals(LOBPartName))
          {
            cpname = tsdc.getTablespaceName();
            break;
          }
        }
      }
    }
    return cpname;
  }

  // was the table itself drop-created?
  private boolean tableDropCreatedTS()
  {
    boolean found = false;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // True as soon as any entry of object type 2 exists; the subobject name is not looked at.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.WHOLE_OBJECT)
        {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  // what was the table's orig ts?
  private String getOriginalTableTablespaceName()
  {
    String tsName = null;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // The tablespace comes from the first entry of object type 2, or null if there is none.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.WHOLE_OBJECT)
        {
          tsName = tsdc.getTablespaceName();
          break;
        }
      }
    }
    return tsName;
  }

  // was the overflow itself drop-created?
  private boolean overflowDropCreatedTS()
  {
    boolean found = false;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // True as soon as any entry of object type 3 exists.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.OVERFLOW)
        {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  // what was the overflow's orig ts?
  private String getOriginalOverflowTablespaceName()
  {
    String tsName = null;
    if (tablespaceDropCreatesExist())
    {
      Vector vtab = getTablespaceDropCreates();
      // The tablespace comes from the first entry of object type 3, or null if there is none.
      for (int i = 0; i < vtab.size(); i++)
      {
        TablespaceDropCreate tsdc = (TablespaceDropCreate) vtab.elementAt(i);
        if (tsdc.getObjectType() == TablespaceDropCreate.OVERFLOW)
        {
          tsName = tsdc.getTablespaceName();
          break;
        }
      }
    }
    return tsName;
  }

  // REPAIR_ROWS stuff
    /**
     * When set, queryDependents fetches check dependents and cascadeAlter takes its repair
     * branches.
     */
  private boolean m_repairRows = false;

  void setRepairRows()
  {
    m_repairRows = true;
  }

  public boolean getRepairRows()
  {
    return m_repairRows;
  }

    /**
     * Used for partitions of a table
     */
  private String m_repairRowsPartitionName = null;

  void setRepairRowsPartitionName(String partName)
  {
    m_repairRowsPartitionName = partName;
  }

  public String getRepairRowsPartitionName()
  {
    return m_repairRowsPartitionName;
  }

  /*
   * when set, the FK prelude and wrapup comments are left out
   */
  private boolean m_repairRowsCK = false;

  void setRepairRowsCK()
  {
    m_repairRowsCK = true;
  }

  public boolean getRepairRowsCK()
  {
    return m_repairRowsCK;
  }

    /**
     * Set when a column add conflicts with an existing or re-added column.
     */
  private boolean m_columnExist = false;

  // how often to commit. 0 for no intermediate commit
  protected int getCommitInterval()
  {
    return m_wist.getCommitInterval();
  }

   /*
    * to steer DATA MOVER generation handling of LONG to LOB
    */
  private String m_longToLobColName = null;

  void setLongToLobColName(String longColName)
  {
    m_longToLobColName = longColName;
  }

  protected boolean doIntermediateCommit()
  {
    // Any interval of zero or below disables intermediate commits.
    return getCommitInterval() > 0; 
  }

  void setCloneData(boolean cloneData)
  {
    m_cloneData = cloneData;
  }

  boolean getCloneData()
  {
    return m_cloneData;
  }

  void setReplaceIfExists(boolean replaceIfExists)
  {
    m_replaceIfExists = replaceIfExists;
  }

  // call with old name, returns new name, or old name if no change needed
  public String getNewColumnName(String oldName)
  {
    String newName = null;
    VbztColumnInfo info = (VbztColumnInfo)m_columnInfo.get(oldName);
    if (info != null)
      newName = info.m_newName;
    if (newName == null)
      newName = oldName;
    return newName;
  }

  public boolean isRebuildAllPartitions()
  {
    // Each accessor that calls doTableAnalysis first gets its flag filled on demand rather than
    // relying on the caller.
    doTableAnalysis();
    return m_rebuildAllPartitions;
  }

  public boolean isNewTableClustered()
  {
    doTableAnalysis();
    return m_tableIsClustered;
  }

  public boolean isNewTableIOT()
  {
    doTableAnalysis();
    return m_isIOT;
  }

  public boolean wasTableIOT()
  {
    doTableAnalysis();
    return m_wasIOT;
  }

  boolean hasUniqueConstraint()
  {
    doTableAnalysis();
    return m_hasUniqueConstraint;
  }

  public boolean isColumnDropped(String oldColName)
  {
    boolean dropping = false;
    VbztColumnInfo info = (VbztColumnInfo)m_columnInfo.get(oldColName);
    if (info != null)
      dropping = info.m_droppingColumn;

    return dropping;
  }

  public boolean willColumnExist(String oldName)
  {
    doTableAnalysis();

    // a column with no info exists only if it is the new name of a renamed column
    boolean exist = false;
    // Both maps must be non-null here; doTableAnalysis runs first for that reason.
    VbztColumnInfo info = (VbztColumnInfo)m_columnInfo.get(oldName);
    if (info != null)
      exist = !info.m_droppingColumn;
    else
      exist = (m_renamedColumns.get(oldName) != null);

    return exist;
  }

  VbztColumnInfo getColumnInfo(String oldName)
  {
    return (VbztColumnInfo)m_columnInfo.get(oldName);
  }

  public void putNewColumnName(String oldName, String newName)
  {
    // The entry is removed first. A null newName therefore leaves no entry at all for oldName, and
    // nothing is added to m_renamedColumns.
    VbztColumnInfo info = (VbztColumnInfo)m_columnInfo.remove(oldName);
    if (newName != null)
    {
      if (info == null)
      {
        // need a VbztColumnInfo object with just a name
        info = new VbztColumnInfo(newName, 0, 0, 0);
        m_columnInfo.put(oldName, info);
      }
      else
      {
        info.m_newName = newName;
        m_columnInfo.put(oldName, info);
      }
      // map the new name back to the old one
      m_renamedColumns.put(newName, oldName);
    }
  }

  // keys are the old column names
  Enumeration getColumnOldNameEnum()
  {
    doTableAnalysis();
    return m_columnInfo.keys();
  }

  // call with the old column name
  public void putNewColumnDatatype(String colName, VbzuDatatypeDiffValue dtype)
  {
    VbztColumnInfo info = (VbztColumnInfo)m_columnInfo.remove(colName);

    if (info == null)
    {
      VbztColumnInfo newinfo = null;
      // Datatype 13 is described by schema, name, ref flag and scope rather than by length and
      // scale.
      if (dtype.datatype() == 13)
      {
        newinfo = new VbztColumnInfo(colName, dtype.getSchema(), dtype.getName(),
                                     dtype.isDatatypeRef(), dtype.getScopeSchema(), dtype.getScopeTable());
      }
      else
        newinfo = new VbztColumnInfo(colName, dtype.datatype(), dtype.length(), dtype.scale());

      putColumnInfo(colName, newinfo);
    }
    else
    {
      info.m_datatype = dtype.datatype();
      info.m_length = dtype.length();
      info.m_scale = dtype.scale();
      info.m_ref = dtype.isDatatypeRef();
      info.m_dtSchema = dtype.getSchema();
      info.m_dtName = dtype.getName();
      info.m_scopeSchema = dtype.getScopeSchema();
      info.m_scopeTable = dtype.getScopeTable();

      putColumnInfo(colName, info);
    }
  }
  /**
   * Passing null removes the column's entry and stores nothing.
   */
  private void putColumnInfo(String colName, VbztColumnInfo info)
  {
    m_columnInfo.remove(colName);
    if (info != null)
      m_columnInfo.put(colName, info);
  }

   /**
    * Enables the drop/create handling of unique and primary constraints in
    * doAlterDependencyMessages.
    */
  private boolean m_alterDropCreate = false;

  private boolean m_addingColumns = false;
  private boolean m_modifyingColumnDatatypes = false;
  private boolean m_addingOverflowDataSeg = false;

  private static final String ASM_INTERIM = "$OEM";
  private static final String ASM_REF_INTERIM = "$ROEM";

  public boolean amAddingColumns()
  {
    return m_addingColumns;
  }
  public boolean amModifyingColumnDatatypes()
  {
    return m_modifyingColumnDatatypes;
  }
  boolean amAddingOverflowDataSeg()
  {
    return m_addingOverflowDataSeg;
  }
  public void setAddingColumns(boolean adding)
  {
    m_addingColumns = adding;
  }
  public void setModifyingColumnDatatypes(boolean modifying)
  {
    m_modifyingColumnDatatypes = modifying;
  }
  void setAddingOverflowDataSeg(boolean adding)
  {
    m_addingOverflowDataSeg = adding;
  }

  public void setAlterDropCreate(boolean drcr)
  {
    m_alterDropCreate = drcr;
  }

  public boolean getAlterDropCreate()
  {
    return m_alterDropCreate;
  }

  public boolean noLongColumns()
  {
    doTableAnalysis();
    return ! m_longColumns;
  }

  public boolean wasNoLongColumn()
  {
    doTableAnalysis();
    return ! m_wasLongColumn;
  }

  boolean hasLOBColumns()
  {
    doTableAnalysis();
    return m_LOBColumns;
  }

  public boolean wasClusterColumn(String oldColName)
  {
    doTableAnalysis();

    boolean isClusterCol = false;
    VbztColumnInfo info = getColumnInfo(oldColName);
    if (info != null)
      isClusterCol = info.m_clusterColumn;
    return isClusterCol;
  }

  boolean wasLongColumn(String oldColName)
  {
    doTableAnalysis();

    boolean isLongCol = false;
    VbztColumnInfo info = getColumnInfo(oldColName);
    // A column with no info counts as not long. Codes 3 and 6 are the same ones isLongDatatype
    // accepts.
    if (info != null)
      isLongCol = ((info.m_datatype == 3) ||
                   (info.m_datatype == 6));
    return isLongCol;
  }

  String getPrimaryKeyName()
  {
    doTableAnalysis();
    return m_primaryKeyName;
  }

  String getOldPKName()
  {
    doTableAnalysis();
    return m_oldPKName;
  }

  boolean getDroppingPK()
  {
    doTableAnalysis();
    return m_droppingPK;
  }

  boolean getPKExisted()
  {
    doTableAnalysis();
    return m_pkExisted;
  }

  boolean getPKDeferrable()
  {
    doTableAnalysis();
    return m_pkDeferrable;
  }

  boolean getPKDeferred()
  {
    doTableAnalysis();
    return m_pkDeferred;
  }

  boolean getPKDisabled()
  {
    doTableAnalysis();
    return m_pkDisabled;
  }

  void setPrimaryKeyName(String pk_name)
  {
    m_primaryKeyName = pk_name;
  }

  boolean willHavePK()
  {
    VbzuDiffSubobjectId sid = null;

    // An empty PK name is treated the same as null. The first constraint in the right diffs marked
    // PRIMARY is then taken.
    if ((getPrimaryKeyName() == null) || getPrimaryKeyName().equals(""))
    {
      // no PK name given, search the right diffs for a primary constraint

      VbzuDiffEntryEnum veei = null;
      VbzuDiffEntry diffEnt = null;
      VbzuBoolDiffValue bdv;

      if ((getRightDiffs() != null) && (! getRightDiffs().isEmpty()))
      {
        veei = VbzuDiffCollection.getSubObjectIdEnumeration(getRightDiffs(), VbzuDiffSubobject.CONSTRAINT);
        while ((diffEnt = veei.nextEntry()) != null)
        {
          bdv = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
                                                                                  diffEnt.getSubObjectId(), VbzuDiffAttribute.PRIMARY);
          if ((bdv != null) && bdv.booleanValue())
          {
            sid = diffEnt.getSubObjectId();
            break;
          }
        }
      }
    }
    else
      sid = new VbzuDiffSubobjectId(getPrimaryKeyName());

    // record the state of the primary key constraint
    if (sid != null)
    {
      VbzuBoolDiffValue bdv;
      bdv = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
                                                                              sid, VbzuDiffAttribute.DEFERRABLE);
      if (bdv != null)
        m_pkDeferrable = bdv.booleanValue();
      bdv = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
                                                                              sid, VbzuDiffAttribute.DEFERRED);
      if (bdv != null)
        m_pkDeferred = bdv.booleanValue();
      bdv = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
                                                                              sid, VbzuDiffAttribute.ENABLED);
      if (bdv != null)
        m_pkDisabled = ! bdv.booleanValue();
      return true;
    }
    return false;
  }

  private void lookAtFKTypes()
  {
    if (! m_fkTypesLookedAt)
    {
      // The flag is set before any work, so the referenced-column checks run at most once per work
      // item, even if a later call re-enters.
      m_fkTypesLookedAt = true;

      doTableAnalysis();

      Enumeration fced = m_fkConstraints.elements();
      // Each foreign key is checked in turn, and any mismatches are logged as impacts against this
      // table.
      while (fced.hasMoreElements())
        // will register comments about mismatching types
        checkRefdColumnTypes((VbosTabConstraint)fced.nextElement());
    }
  }

  // compares the types of the foreign key columns with the referenced columns
  private void checkRefdColumnTypes(VbosTabConstraint fkc)
  {
    // The referenced table is looked up as its own work item. Its column info is then compared
    // with this table's.
    VbztTableWorkItem rti =
        (VbztTableWorkItem)
        m_wist.findWorkItem(true, VbztWorkItem.vxxObjTypeToWorkItemString(13),
                            fkc.refdSchema, fkc.refdTable, getVxxObjectType(), getEntryKey());

    int ncolumns = fkc.columns.tableColumns.length;
    // Columns are paired by position. When the two lists differ in length, nothing is compared and
    // only a trace line is written.
    if (ncolumns != fkc.columns.refdColumns.length)
    {
      VxxtTRACE.out("  Column list lengths do not match!");
      return;
    }
    for (int i = 0; i < ncolumns; i++)
    {
      String colname = fkc.columns.tableColumns[i];
      String refdcolname = fkc.columns.refdColumns[i];
      boolean exist = rti.willColumnExist(refdcolname);

      // A pair is checked only when both columns will exist after the change. Dropped columns are
      // skipped this way.
      if (willColumnExist(colname) && exist)
      {
        VbztColumnInfo info = getColumnInfo(colname);
        VbztColumnInfo refdinfo = rti.getColumnInfo(refdcolname);
        try
        {
          // lengths of character columns only matter before 8.0
          if ((info.m_datatype != refdinfo.m_datatype) ||
              (getVboDBObjectImpl().compareDBVersionTo("8.0") < 0 && info.m_length != refdinfo.m_length
               && (info.m_datatype == 1 || info.m_datatype == 0)))
          {
            m_wist.logImpact("0010", "0002",
                             new VbztComment("2124", fkc.name, colname, refdcolname, fkc.refdSchema, fkc.refdTable),
                             new VbztComment("1020"), getVxxObjectType(), getEntryKey());
          }
        }
        catch (VdbSQLException e)
        {
          m_wist.logImpact("0009", "0002", new VbztComment("2011", e.reason), new VbztComment("1005"),
                           getVxxObjectType(), getEntryKey());
          VxxtTRACE.stackTrace(e);
        }
        catch (VdbLostConnectionException e)
        {
          m_wist.logImpact("0009", "0002", new VbztComment("2012", e.reason), new VbztComment("1005"),
                           getVxxObjectType(), getEntryKey());
          VxxtTRACE.stackTrace(e);
        }
      }
    }
  }

  static boolean isLOBDatatype(int dtype)
  {
    switch (dtype)
    {
      case 9:
      case 10:
      case 11:
      case 12:
        return true;
      default:
        return false;
    }
  }

  private static boolean isLongDatatype(int dtype)
  {
    switch (dtype)
    {
      case 3:
      case 6:
        return true;
      default:
        return false;
    }
  }

    /**
     * Runs the table checks once and caches the outcome in m_analysisDone. Every exit sets the
     * flag, including the early error returns and a null table impl, so a second call never logs
     * the same impacts again.
     */
    private void doTableAnalysis()
    {
        // return if analysis was already done          
        if (m_analysisDone)
          return;   

        VbosTableImpl        tabImpl = (VbosTableImpl) getVboDBObjectImpl();
        String               clusterSchemaName = null, clusterName = null;
        Vector               clusterColNames = null;           
        boolean              preserveColumns = false;
        int                  currentPartitions = 0;                       
                
        try
        {
          if (tabImpl != null) {
            VbztComment error = null;
            // A partitioned table passes only with RANGE partitioning, or with type "NONE" and no
            // hash partitions or subpartitions. The other types, and hash partitions or
            // subpartitions, are rejected with message 2175.
            if (tabImpl.isPartitioned() && !tabImpl.getPartitionType().equals("RANGE"))
            {
              // report error for any other partition type except 'NONE',
              // and for hash partitions or subpartitions
              if (!tabImpl.getPartitionType().equals("NONE") ||
                  tabImpl.asmHasHashPartitions() || tabImpl.asmHasSubPartitions())                
                error = new VbztComment("2175");
            }
            else if (tabImpl.isObjectTable() || (m_isXMLTypeTable = tabImpl.isXMLSchemaTable()))
            {
              // object tables and XMLSchema type tables are not supported
              error = new VbztComment("2220");
            }
                    
            if (error != null)
            {
                m_wist.logImpact(
                    "0009", "0002", error,
                    new VbztComment("1019"),
                    getVxxObjectType(), getEntryKey());
       
                m_analysisDone = true;
                
                return;   // No point carrying on since this table is always going to fail
            }          
          }
            // preserveColumns is read only for an exemplar. Otherwise it stays false when passed
            // to columnExistenceCheck.
            if (getWasExemplar())
            {
                preserveColumns = m_wist.getPlanImpl().getPreserveColumns();
                m_wist.getPlanImpl().getPreserveConstraints();
            }
        }
        catch (VboInsufficientInitException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("0008", "2123"),
                             new VbztComment("1019"),
                             getVxxObjectType(), getEntryKey());
            
              VxxtTRACE.stackTrace(e);
            
            m_analysisDone = true;
                
            return;   // If we can't initialise properly, no point carrying on           
         }      
        
        if (tabImpl != null)
        {
            VbzuDiffCollection diffColl = getRightDiffs();

            // First do Constraints. Add NLS names.

            VbzuDiffSubobjectId         subObjectId;
            Enumeration constraintEnum = tabImpl.getCurrentConstraints().elements();

            while (constraintEnum.hasMoreElements())
            {
                VbosTabConstraint    constraint = (VbosTabConstraint) constraintEnum.nextElement();
                VbzuDiffValue        constraintBody = tabImpl.getBodyDiffValue(constraint);
                String              body = null;
                
                if (constraintBody != null)
                {
                  body = constraintBody.toString();
                }
                m_wist.insertName(35,
                                  getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
                                  constraint.name, body,
                                  getVxxObjectType(), getSchemaName(),
                                  getObjectName());

                // The id carries the constraint body as well as its name, so the lookups below
                // match both.
                subObjectId = new VbzuDiffSubobjectId(constraint.name,
                                                      constraintBody);

                VbzuDiffValue       existenceValue = null;

                // m_pkExisted is set for any current primary key. The key counts as dropped if its
                // diff has a PRIMARY attribute or an EXISTENCE attribute. Otherwise it is the
                // retained key, and its name and deferrable, deferred and disabled flags are
                // recorded.
                if (constraint.type.equals("PRIMARY"))
                {
                    m_pkExisted = true;
                  if (VbzuDiffCollection.getScalarSubObjectAttribute(
                            diffColl,
                            VbzuDiffSubobject.CONSTRAINT,
                            subObjectId, VbzuDiffAttribute.PRIMARY) == null)
                    {
                      if ((existenceValue =
                        VbzuDiffCollection.getScalarSubObjectAttribute(
                                        diffColl, VbzuDiffSubobject.CONSTRAINT,
                                        subObjectId, VbzuDiffAttribute.EXISTENCE)
                           ) == null)
                      {
                        m_primaryKeyName = constraint.name;
                        m_pkDeferrable = constraint.deferrable;
                        m_pkDeferred   = constraint.deferred;
                        m_pkDisabled   = constraint.disable;                                                                              
                      }
                      else
                      {
                          // This is a dropped PK
                          m_droppingPK = true;
                          m_oldPKName = constraint.name;
                      }
                    }
                    else
                    {
                        m_droppingPK = true;
                        m_oldPKName = constraint.name;
                    }
                }
               
                // Only foreign keys with neither an EXISTENCE nor a BODY diff are tracked.
                // existenceValue is reused to hold the BODY diff.
                if (constraint.type.equals("FOREIGN"))
                {
                    // If the constraint has been dropped or its body changed
                    // we don't need to worry about it

                    existenceValue = VbzuDiffCollection.getScalarSubObjectAttribute(
                                diffColl,
                                VbzuDiffSubobject.CONSTRAINT, subObjectId,
                                VbzuDiffAttribute.EXISTENCE);
                    if (existenceValue == null)
                    {
                        existenceValue = VbzuDiffCollection.getScalarSubObjectAttribute(
                                    diffColl,
                                    VbzuDiffSubobject.CONSTRAINT, subObjectId,
                                    VbzuDiffAttribute.BODY);

                    }
                   
                    if (existenceValue == null)
                    {
                        String refdCols = 
                                VbztTranslator.getStringSetFromStringArray
                                (constraint.columns.refdColumns);
                        VbztSchemaWorkItem	tableWI =
                                (VbztSchemaWorkItem)
                                m_wist.findWorkItem(
                                        false,
                                        VbztWorkItem
                                        .vxxObjTypeToWorkItemString(13), 
                                        constraint.refdSchema,
                                        constraint.refdTable,
                                        getVxxObjectType(),
                                        getEntryKey());

                        // If the referenced table has a work item, use its
                        // new schema and table names

                        String              refdSchemaRenamed = 
                                constraint.refdSchema;
                        boolean             wasRenamed = false;

                        // wasRenamed reflects only a schema change of the referenced table. The
                        // table name is always taken from its work item when one exists, renamed
                        // or not.
                        if (tableWI != null &&
                            !refdSchemaRenamed.equals(
                                tableWI.getNewSchemaName(
                                   VbzuDiffAttribute.SCHEMA_NAME)))
                        {
                            wasRenamed = true;
                            refdSchemaRenamed = 
                                tableWI.getNewSchemaName(
                                    VbzuDiffAttribute.SCHEMA_NAME);
                        }

                        String              refdTableRenamed = 
                                constraint.refdTable;
                        if (tableWI != null)
                            refdTableRenamed = tableWI.getNewObjectName(
                                    VbzuDiffAttribute.OBJECT_NAME);

                        m_fkConstraints.addElement(constraint);
                      
                        // The schema comparison uses the referenced table's new schema, but the
                        // privilege request names the referenced table by its original schema and
                        // table.
                        if (!refdSchemaRenamed.equals(getNewSchemaName(
                                VbzuDiffAttribute.SCHEMA_NAME)))
                        {
                            // Privileges are only needed when the referenced
                            // table is in a different schema
                            m_wist.requiredPrivs(constraint.refdSchema,
                                                 constraint.refdTable,
                                                 constraint.columns.
                                                    refdColumns,
                                                 getVxxObjectType(),
                                                 getNewSchemaName(
                                                    VbzuDiffAttribute.
                                                        SCHEMA_NAME),
                                                 getNewObjectName(
                                                    VbzuDiffAttribute.
                                                        OBJECT_NAME),
                                                 constraint.name);
                          // When the referenced table's schema changes, this table's new schema is
                          // recorded in that table work item's m_references list. This happens
                          // only in the cross-schema case and only for a table work item.
                          if (wasRenamed && tableWI instanceof VbztTableWorkItem)
                          {
                            ((VbztTableWorkItem)
                                tableWI).m_references.addElement(
                             getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME));
                          }
                        }      
                        
                        // The name requirement uses the renamed referenced schema and table. The
                        // key check below still uses the original names.
                        m_wist.requiredName(38,
                                            refdSchemaRenamed,
                                            refdTableRenamed,
                                            refdCols,
                                            getVxxObjectType(),
                                            getSchemaName(), getObjectName());

                        m_wist.doesPUKExistOnTabCols(constraint.refdSchema, constraint.refdTable, constraint.columns.refdColumns.length, refdCols, getVxxObjectType(), getEntryKey());
                    }

                }

                else if (constraint.type.equals("PRIMARY") ||
                         constraint.type.equals("UNIQUE"))
                {
                    // Dropping a primary or unique key queues a drop-key dependency message. A
                    // primary key reaches this branch whether or not it was classified as dropped
                    // above.
                    if (VbzuDiffCollection.getScalarSubObjectAttribute(
                            diffColl,
                            VbzuDiffSubobject.CONSTRAINT, subObjectId,
                            VbzuDiffAttribute.EXISTENCE) != null)
                    {
                        VbztDependencyMsg msg = 
                            VbztDependencyMsg.createDropUKMsg(
                                              constraint.name,
                                              false);
                        getDependencyMsgs().addElement(msg);
                    }
                    else
                    {
                        // Once one qualifying unique constraint is found, later ones are not
                        // examined. A constraint is disqualified by any diff of attribute type 6
                        // whose new value is not a VbzuUniqueDiffValue, or by any diff of
                        // attribute type 8.
                        if (!m_hasUniqueConstraint && 
                                        constraint.type.equals("UNIQUE"))
                        {
                          // The unique constraint only counts if none of its
                          // diffs changes it into something else
                          boolean             anyValueIsntUKName = true;
                          
                          // This lookup uses the constraint name only, without the body used in
                          // subObjectId.
                          VbzuDiffEntryEnum full = 
                                VbzuDiffCollection.getScalarSubObjectAttributeEnum(
                                    getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, 
                                    new VbzuDiffSubobjectId(constraint.name));
                     
                          if (full != null)
                          {
                            VbzuDiffEntry val = null;
                                     
                            while ((val = full.nextEntry()) != 
                                                            null)
                            {
                              int attrType =  
                                val.getAttributeType().getAttributeType();
                              if (attrType == 6)
                              {
                                if (!(val.getNewValue() instanceof VbzuUniqueDiffValue))
                                {
                                  anyValueIsntUKName = false;
                                  break;
                                }
                              }
                              else if (attrType == 8)
                              {
                                anyValueIsntUKName = false;
                                break;
                              }
                            }
                          }
                          m_hasUniqueConstraint = anyValueIsntUKName;
                        }

                        String cTabColNames = 
                                VbztTranslator.getStringSetFromStringArray(
                                        constraint.columns.tableColumns);

                        // Registers the key's column set under the table's new names. The
                        // constraint name gets the " EXISTING" suffix.
                        m_wist.insertName(38,
                                          getNewSchemaName(
                                                VbzuDiffAttribute.SCHEMA_NAME),
                                          getNewObjectName(
                                                VbzuDiffAttribute.OBJECT_NAME),
                                          cTabColNames,
                                          getVxxObjectType(), getSchemaName(),
                                          getObjectName(),
                                          constraint.name + " EXISTING");

                        String icolStringPKUK = getIndexColListString(constraint.columns.tableColumns);

                        m_wist.insertName(37,
                                          getNewSchemaName(
                                                VbzuDiffAttribute.SCHEMA_NAME),
                                          getNewObjectName(
                                                VbzuDiffAttribute.OBJECT_NAME),
                                          icolStringPKUK,
                                          getVxxObjectType(), getSchemaName(),
                                          getObjectName());
                    }

                }
                

            }

            // Then the current columns

            Enumeration enum2 = tabImpl.getCurrentColumns().elements();
            // The flags are reset before being recomputed. m_wasLongColumn covers the current
            // columns, including ones later dropped. m_longColumns and m_LOBColumns are derived
            // further down from m_columnInfo, after datatype changes and without dropped columns.
            m_longColumns = false;
            m_wasLongColumn = false;
            m_LOBColumns = false;

            while (enum2.hasMoreElements())
            {
                VbosTabColumn      newcol = (VbosTabColumn) enum2.nextElement();

                putColumnInfo(newcol.name,
                              new VbztColumnInfo(
                                newcol.name,
                                VxxDatatypeConstants.
                                        typeNameToIndex(newcol.datatype),
                                newcol.length, newcol.precision));

                int datatypeInt =
                  VxxDatatypeConstants.typeNameToIndex(newcol.datatype);

                m_wasLongColumn |= isLongDatatype(datatypeInt);

                // Accepted datatypes are O7 types, indexes 15 and 16, and LOB types. Any other
                // column logs message 2144 naming its datatype, and the loop goes on to the next
                // column.
                if (VxxDatatypeConstants.isO7Type(datatypeInt) ||
                        datatypeInt == 15 ||
                        datatypeInt == 16 ||
                        isLOBDatatype(datatypeInt))
                    ;
                else
                    m_wist.logImpact(
                        "0009", "0002",
                        new VbztComment(
                            "2144",
                            newcol.datatype, newcol.name),
                            new VbztComment("1019"),
                            getVxxObjectType(), getEntryKey());
            }

            // For the changed columns, check their existence and record
            // their new datatypes

            VbzuDiffEntryEnum enum3 =
                VbzuDiffCollection.getSubObjectIdEnumeration(
                    diffColl, VbzuDiffSubobject.COLUMN);

            if (enum3 != null)
            {
                VbzuDiffEntry columnEntry;

                while  ((columnEntry = enum3.nextEntry()) != null)
                {
                    VbzuDiffEntry existEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl, VbzuDiffSubobject.COLUMN,
                            columnEntry.
                                getSubObjectId(),
                            VbzuDiffAttribute.EXISTENCE);

                    VbzuBoolDiffValue value2 = null;
                    
                    // value2 stays null when the column diff has no EXISTENCE entry, and
                    // columnExistenceCheck receives that null.
                    if (existEntry != null)
                    {
                        value2 = (VbzuBoolDiffValue) existEntry.getNewValue();
                    }
                    columnExistenceCheck(value2,
                                        columnEntry.getSubObjectIdName(),
                                        preserveColumns); 
                    
                    VbzuDiffEntry datatypeEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl,
                            VbzuDiffSubobject.COLUMN, columnEntry.
                                getSubObjectId(),
                            VbzuDiffAttribute.COLUMN_DATATYPE);
                    if (datatypeEntry != null)
                    {
                        VbzuDatatypeDiffValue datatype = (VbzuDatatypeDiffValue) datatypeEntry.getNewValue();
                        
                        datatype.datatype();
                        datatype.scale();
                        datatype.length();
                        
                        // This must run before the m_columnInfo scan below, so that the long and
                        // LOB flags see the new datatypes.
                        putNewColumnDatatype(columnEntry.getSubObjectId().getName(), datatype);
                    }
                 }
            }

            Enumeration enum4 = m_columnInfo.elements();
            
            while (enum4.hasMoreElements())
            {
                VbztColumnInfo info = (VbztColumnInfo) enum4.nextElement();
                // Columns being dropped don't count

                if (!info.m_droppingColumn)
                {
                    m_longColumns |= isLongDatatype(info.m_datatype);
                    m_LOBColumns |= isLOBDatatype(info.m_datatype);
                }
            }

            try
            {
            // Cluster/IOT info

            if (tabImpl.isClusterUsed())
                {
                    m_tableIsClustered = true;
                String                  clusterCols[] =
                        tabImpl.getTableClusterColumns();

                    for (int androw = 0; androw < clusterCols.length; androw++)
                        getColumnInfo(clusterCols[androw]).m_clusterColumn =
                            true;
                }

            VbzuBoolDiffValue clusteredVal =
                (VbzuBoolDiffValue)
                VbzuDiffCollection.getScalarAttribute(
                    getRightDiffs(),
                    VbzuDiffAttribute.IS_TABLE_CLUSTERED);
            // A diff on IS_TABLE_CLUSTERED overrides the current clustered state, in either
            // direction.
            if (clusteredVal != null)
                m_tableIsClustered = clusteredVal.booleanValue();

            if (m_tableIsClustered)
                {
                VbzuClusterDiffValue clusterVal =
                    (VbzuClusterDiffValue)
                    VbzuDiffCollection.
                    getScalarAttribute(getRightDiffs(),
                                       VbzuDiffAttribute.CLUSTER);
                    // The cluster schema, name and columns come from the CLUSTER diff when
                    // present, else from the current table. Only the schema name is then passed
                    // through the schema map before the cluster work item is looked up.
                    if (clusterVal != null)
                    {
                        clusterSchemaName = clusterVal.getClusterSchema();
                        clusterName = clusterVal.getClusterName();
                    String[] clusterNameList = 
                        clusterVal.getClusterCols().getEntries();

                        clusterColNames = new Vector();

                        for (int androw = 0; androw < clusterNameList.length;
                                androw++)
                        {
                            clusterColNames.addElement(clusterNameList[androw]);
                        }
                    }
                    else
                    {
                    clusterSchemaName = tabImpl.getClusterSchema();
                    clusterName = tabImpl.getCluster();
                    clusterColNames = tabImpl.getCurrentClusterColumns();
                }

                clusterSchemaName =
                    m_wist.getSchemaMap().applyMap(clusterSchemaName);

                VbztClusterWorkItem workItem =
                        (VbztClusterWorkItem) m_wist.
                    findWorkItem(true,
                                 "oracle.sysman.vbz.vbzt.VbztClusterWorkItem",
                                 clusterSchemaName, clusterName,
                                 getVxxObjectType(), getEntryKey());

                if (workItem != null)
                    workItem.checkForClusterIndex();
            }

            // m_wasIOT keeps the current organisation, and m_isIOT takes the IOT diff if one
            // exists.
            m_isIOT = tabImpl.isIOT();
            m_wasIOT = m_isIOT;

            VbzuBoolDiffValue val = (VbzuBoolDiffValue)
                VbzuDiffCollection.getScalarAttribute(
                    getRightDiffs(),
                    VbzuDiffAttribute.IOT);
            
            if (val != null)
                m_isIOT = val.booleanValue();
            }
            
            catch (VboInsufficientInitException e)
            {
                m_wist.logImpact("0009",
                        "0002",
                        new VbztComment("0008",
                                "2123"),
                        new VbztComment("1019"),
                                getVxxObjectType(), getEntryKey());
                
                VxxtTRACE.stackTrace(e);
            }

            // Count the partitions the table will have after the changes

            currentPartitions = tabImpl.asmNumPartitions();

            int     finalPartitions = currentPartitions;
            VbzuDiffEntryEnum enum2a = VbzuDiffCollection.getSubObjectIdEnumeration(
                            diffColl, VbzuDiffSubobject.PARTITION);

            if (enum2a != null)
            {
                VbzuDiffEntry partitionEntry;

                while  ((partitionEntry = enum2a.nextEntry()) != null)
                {
                    VbzuDiffEntry existEntry =
                        VbzuDiffCollection.getScalarSubObjectEntry(
                            diffColl, VbzuDiffSubobject.PARTITION,
                            partitionEntry.getSubObjectId(),
                            VbzuDiffAttribute.EXISTENCE);

                    if (existEntry != null)
                    {
                        if (((VbzuBoolDiffValue) existEntry.getNewValue()).
                                booleanValue())
                            finalPartitions++;
                        else
                            finalPartitions--;
                    }
                }
            }

            // LONG columns cannot be combined with partitions. The message is 2162 when the table
            // is not yet partitioned and 2163 when it already is.
            if (m_longColumns && finalPartitions > 0)
            {
                VbztComment error = null;

                if (currentPartitions == 0)
                    error = new VbztComment("2162");
                else
                    error = new VbztComment("2163");

                m_wist.logImpact(
                    "0010", "0002", error,
                    new VbztComment("1019"),
                    getVxxObjectType(), getEntryKey());
            }

           if ( m_LOBColumns && finalPartitions >0)
           {
           
              try
              {
                // LOB columns with partitions are reported only for database versions below 8.1,
                // and the check is skipped in states 4 and 6.
                if ( (getState() != 4) && 
                  (getState() != 6) &&
                  (tabImpl.compareDBVersionTo("8.1") < 0))
                {
                  VbztComment error = null;

                  if ( currentPartitions == 0)
                    error = new VbztComment("2188");
                  else
                    error = new VbztComment("2189");

                  m_wist.logImpact(
                      "0010","0002",error,
                      new VbztComment("1019"),
                      getVxxObjectType(), getEntryKey());
                }
              }
              catch (VdbSQLException e)
              {
                 m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2011",
                                             e.reason),new VbztComment("1005"),
                             getVxxObjectType(), getEntryKey());
                 
                  VxxtTRACE.stackTrace(e);
                  
            }
            catch (VdbLostConnectionException e)
                {
                    m_wist.logImpact("0009",
                        "0002",
                        new VbztComment(
                            "2012", e.reason),
                        new VbztComment("1005"),
                        getVxxObjectType(), getEntryKey());

                  VxxtTRACE.stackTrace(e);

                }
          }

            // m_rebuildAllPartitions ends true only if the loop never breaks, meaning every
            // current partition has a force-rebuild attribute. It is also true when
            // getRightDiffs() returns null. It is left false when there are no current partitions.
            if (currentPartitions > 0)
            {
                // All partitions are rebuilt only if none of them lacks a
                // forced rebuild
                int hashPartition;

                for (hashPartition = 0; hashPartition < currentPartitions;
                            hashPartition++)
                {
                    String partitionName =
                        tabImpl.asmGetPartitionsName(hashPartition);
                    VbzuDiffSubobjectId     partitionId =
                        new VbzuDiffSubobjectId(partitionName);
                    VbzuDiffCollection      partitionDiffs =
                        getRightDiffs();

                    if (partitionDiffs != null &&
                        !hasForceRebuildAttr(partitionDiffs.
                        getScalarSubObjectAttributeEnum(
                                    VbzuDiffSubobject.PARTITION, partitionId)))
                    {
                        break;
                    }
                }
                // hashPartition equals currentPartitions only when the loop ran to completion
                // without a break.
                m_rebuildAllPartitions = hashPartition == currentPartitions;
            }     
             

        }

        // The flag is set before the version and cluster-list checks, so those run at most once
        // even if they log errors.
        m_analysisDone = true;

        try
        {
            // m_LOBColumns is still false here when the table impl was null, so this check fires
            // only for an analysed table.
            if (m_LOBColumns &&
                getVboDBObjectImpl().compareDBVersionTo("8.0") < 0)
            {
                m_wist.logImpact(
                    "0010", "0002",
                    new VbztComment("2161"),
                        new VbztComment("1019"),
                        getVxxObjectType(), getEntryKey());
            }
        }
        catch (VdbSQLException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2011",
                                             e.reason),new VbztComment("1005"),
                             getVxxObjectType(), getEntryKey());
                 
            VxxtTRACE.stackTrace(e);
        }
        catch (VdbLostConnectionException e)
        {
            m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2012", 
                                             e.reason),
                                             new VbztComment("1005"),
                                             getVxxObjectType(), getEntryKey());
            
            VxxtTRACE.stackTrace(e);
        }

        // Check the changes to the cluster column list
        if (tabImpl != null)
            checkClusterColumnList(clusterName, clusterSchemaName, clusterColNames);
    }

    /**
     * The collections are created here because the analysis adds to them without null checks.
     * m_references may also be filled by other table work items.
     */
    public VbztTableWorkItem()
    {
      m_references = new Vector();
        m_columnInfo = new Hashtable();
        m_renamedColumns = new Hashtable();
        m_fkConstraints = new Vector();
        m_sourceColumnsNotDropped = new Hashtable();
        m_constraintIndexes = new Hashtable();
    }

    /**
     * Returns the live vector, so callers see later additions made by referencing tables.
     */
    public Vector getReferences()
    {
      return m_references;
    }

    /**
     * Returns the static hash shared by all instances.
     */
    protected VbzuRuleHash getAlterHash()
    {
        return m_alterHash;
    }

    protected VbzuRuleHash getValidityHash()
    {
        return m_validityHash;
    }

  /**************************************************************************
   * Logs an impact when a partitioned table is compared against a
   * database that doesn't support partitioning.
   **************************************************************************/
  void doExemplarSpecificInit() 
       throws VboInitFailureException, VboInsufficientInitException
  {
    super.doExemplarSpecificInit();
    
    VbosTableImpl vodobjImpl = (VbosTableImpl)this.getVboDBObjectImpl();
    
    if (vodobjImpl != null)
    {
      // Baseline work items never log the partitioning impact.
      if ( !m_wist.isBaseline() &&
            vodobjImpl.asmIsPartitioned() &&
            !vodobjImpl.isPartitionSupportedByDB() )
      {
        m_wist.logImpact(
          "0010",
          "0003",
          new VbztComment( "2110" ),
          new VbztComment( "1041" ),
          getVxxObjectType(),
          getEntryKey()
          );
      }
    }  
  }
    

  /**************************************************************************
   * A table that was an IOT and is in state 4 or 1 must have its data
   * unloaded and reloaded; otherwise the given choice is kept.
   **************************************************************************/
  public boolean mustUnloadLoad( boolean markedForUL )
  {
    doTableAnalysis();

    // For a former IOT in state 4 or 1, the caller's choice is overridden. Otherwise markedForUL
    // is returned unchanged.
    if (m_wasIOT && (getState() == 4 || getState() == 1))
      return true; 

    return markedForUL;
  }


 /*************************************************************************
   * Find out about dependents, & report them to the Translator.
   **************************************************************************/
  protected void checkAndAddDependency( VbztTranslator trans )
  {
    String schema;
    String objName;
    String objType;
    VbosTableImpl vodobjImpl = (VbosTableImpl)this.getVboDBObjectImpl();

    if (vodobjImpl == null)
      return;

    // Table analysis runs before the superclass adds its dependencies.
    doTableAnalysis();

    super.checkAndAddDependency(trans);

    try
    {
      Locale loc=trans.getLocale();
      String optString = null;
      String owner = getSchemaName();
      String refRelation = "OWNER";
      objType = VxxTypeConstants.typeIndextoName(13);
      addDependentElement("oracle.sysman.vbz.vbzt.VbztUserWorkItem", null, owner,
        objType, getSchemaName(), getObjectName(), true, optString,
        refRelation, trans);

      if (vodobjImpl == null)
        return; 

      if (!m_ignoreTablespace)
      {
        schema = null;
        objName = vodobjImpl.getTablespace();
      
        if ( !objName.toUpperCase(loc).equals("<DEFAULT>") )
        {
          objType = VxxTypeConstants.typeIndextoName(13);

          optString = null;
          refRelation = "STORAGE";
          addDependentElement("oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem", schema, objName,
            objType, getSchemaName(), getObjectName(), true, optString,
            refRelation, trans);
        }

        // An overflow tablespace is a dependency only for an IOT that has an overflow segment. It
        // reuses objType set just above.
        if (  vodobjImpl.isIOT() && vodobjImpl.hasOverflowSeg() )
        {
          objName = vodobjImpl.getOverflowTablespace();
         
         if ( !objName.toUpperCase(loc).equals("<DEFAULT>") )
         {
          optString = null;
          refRelation = "IOT_OVERFLOW_STORAGE";
          addDependentElement("oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem", schema, objName,
            objType, getSchemaName(), getObjectName(), true, optString,
            refRelation, trans);
         }
        }
      }

      if (vodobjImpl.isClusterUsed())
      {
        objName = vodobjImpl.getCluster();
        schema = vodobjImpl.getClusterSchema();
        objType = VxxTypeConstants.typeIndextoName(13);
        addDependentElement("oracle.sysman.vbz.vbzt.VbztClusterWorkItem", schema,
            objName, objType, getSchemaName(),
            getObjectName(), true, null, "CLUSTER", trans);

        checkClusterColumnList( objName, schema,
            vodobjImpl.getCurrentClusterColumns() );
      }
      
     for ( Enumeration constraints = vodobjImpl.getCurrentConstraints().elements();
            constraints.hasMoreElements(); )
      {
        VbosTabConstraint currCon = ( VbosTabConstraint ) constraints.nextElement();
 
        // Every constraint is reported to the translator, not only foreign keys.
        trans.isConstraintInSchema( currCon.name, getSchemaName(),
               getVxxObjectType(), getEntryKey() );

        // The constraint name is passed as the option string, so each foreign key yields its own
        // FK_REF_OBJECT dependency on the referenced table.
        if( currCon.type.equals( "FOREIGN" ) )
        {
          // now do the reference dependency
          addDependentElement( "oracle.sysman.vbz.vbzt.VbztTableWorkItem", currCon.refdSchema,
                currCon.refdTable, VxxTypeConstants.typeIndextoName( 13 ),
                getSchemaName(), getObjectName(), true, currCon.name,
                "FK_REF_OBJECT", trans );
        }
      }

      if (!m_ignoreTablespace)
      {

        int numParts = vodobjImpl.asmNumPartitions();
        for (int i = 0; i < numParts; i++)
        {
          // tablespace of the current partition
          schema = null;
          objName = vodobjImpl.asmGetPartitionsTablespace(i);

          // Partition and LOB tablespaces are also skipped when the name is empty, not only when
          // it is "<DEFAULT>".
          if ( !objName.toUpperCase(loc).equals("<DEFAULT>") &&  
               !objName.equals("") )
          {
            addDependentElement("oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem", schema, objName,
              VxxTypeConstants.typeIndextoName(13),
              getSchemaName(), getObjectName(), true, null,
              "STORAGE", trans);
          }
        }

        int numLOBCols = vodobjImpl.asmNumLOBColumns();
        for (int j = 0; j < numLOBCols; j++)
        {
          // tablespace of the current LOB column
          schema = null;
          objName = vodobjImpl.asmGetLOBColumnTablespace(j);
          
          if ( !objName.toUpperCase(loc).equals("<DEFAULT>") &&
               !objName.equals("") )
          {
            addDependentElement("oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem", schema, objName,
              VxxTypeConstants.typeIndextoName(13),
              getSchemaName(), getObjectName(), true, null,
              "LOB_STORAGE", trans);
          }
        }
      }

      lookAtFKTypes();
    }
    catch (VboInsufficientInitException se)
    {
      trans.logImpact("0009",
          "0002",
          new VbztComment("0008", "2123"),
          new VbztComment("1019"),
          getVxxObjectType(), getEntryKey());
     
     VxxtTRACE.stackTrace(se );
    }
  }


 /**************************************************************************
   * Check that the column list of a new table matches that of the cluster.
   **************************************************************************/
  private void checkClusterColumnList( String clName, String clSchema, Vector clCols )
  {
    if ( isNewTableClustered() && !m_clusterColumnListChecked )
    {
      // The flag is set before the cluster lookup, so the check runs at most once per work item,
      // even when no cluster work item is found.
      m_clusterColumnListChecked = true;
      
      VbztClusterWorkItem clWI =
        ( VbztClusterWorkItem ) m_wist.findWorkItem( true,
            "oracle.sysman.vbz.vbzt.VbztClusterWorkItem",
            clSchema, clName, getVxxObjectType(), getEntryKey() );

      if ( clWI == null )
        return;

      Vector tableclCols = new Vector();

      boolean tableContainsDiffs = false;
      // store up the cluster column names, not their indices
      for ( Enumeration clColNames = clCols.elements();
          clColNames.hasMoreElements();)
      {
        String currColName = (String) clColNames.nextElement();
      
        VbzuBoolDiffValue colIsInTable = (VbzuBoolDiffValue) VbzuDiffCollection.
          getScalarSubObjectAttribute(this.getRightDiffs(),
                                      VbzuDiffSubobject.COLUMN,
                                      new VbzuDiffSubobjectId(currColName),
                                      VbzuDiffAttribute.EXISTENCE);
 
        // don't count the cluster column if it's being dropped from the table
        if ( colIsInTable != null && !colIsInTable.booleanValue() )
        {
          tableContainsDiffs = true;
        }
        else
        {
          tableclCols.addElement( currColName );
        }

      }

      // column info of the cluster, keyed by column position
      Hashtable clColInfo = clWI.getClusterColumnInfo();

      // Columns being dropped already set tableContainsDiffs. In that case a count mismatch is not
      // logged, but the check still stops here.
      if ( tableclCols.size() != clWI.getNumCols() )
      {
        if ( !tableContainsDiffs )
        {
          m_wist.logImpact("0010",
            "0002",
            new VbztComment( "2121", clSchema, clName ),
            new VbztComment( "1020" ),
            getVxxObjectType(), getEntryKey());
        }
        return;
      }

      // checked right matching on successive columns
      boolean colsMatch = true;
      for ( int i = 0; i < clWI.getNumCols(); i++ )
      {
        String tbCol = (String) tableclCols.elementAt(i);
        // Entries are keyed by Integer column position 0..n-1. The size check above guarantees
        // that elementAt(i) stays in range for every i below getNumCols().
        VbosClusterColumn clCol = (VbosClusterColumn) clColInfo.get( new Integer(i) );

        // get the columns info.
        VbztColumnInfo currInfo = getColumnInfo( tbCol );

        short length = clCol.length;
        short scale = clCol.precision;

        // A cluster NUMBER column with length 0 and precision 0 is compared as -1/-1. Such a
        // column therefore matches a table column whose length and scale are both -1.
        if ( clCol.datatype.equals("NUMBER") &&
            length == 0 && scale == 0 )
        {
          length = -1;
          scale = -1;
        }

        // does a logging call with the relevant details
        if ( currInfo.m_datatype != VxxDatatypeConstants.typeNameToIndex( clCol.datatype ) ||
             currInfo.m_length != length ||
             currInfo.m_scale != scale &&
             !( currInfo.m_scale == -1 && scale == 0) ) // treat null scale as 0
        {
          if ( !tableContainsDiffs )
          {
            m_wist.logImpact("0010",
                "0002",
                new VbztComment( "2122", tbCol, clCol.name,
                                 clSchema, clName ),
                new VbztComment( "1020" ),
                getVxxObjectType(), getEntryKey());
          }
          colsMatch = false;
        }
      }

      // Some cluster columns are being dropped from the table, but the surviving ones still match
      // the cluster. The CLUSTER diff is rebuilt to list only those surviving columns in their
      // original order.
      if ( tableContainsDiffs && colsMatch ) 
      {
        VbzuClusterDiffValue dv = (VbzuClusterDiffValue)
          VbzuDiffCollection.getScalarAttribute(this.getRightDiffs(),
                                                      VbzuDiffAttribute.CLUSTER);


        if (dv == null)
        {
          dv = new VbzuClusterDiffValue();

          dv.setClusterName( clName );
          dv.setClusterSchema( clSchema );

          for (int i=0; i<tableclCols.size(); i++)
            dv.addClusterColumn((String) tableclCols.elementAt(i));

          this.insertRightDiffs( new VbzuDiffEntry(VbzuDiffAttribute.CLUSTER, 
              VbzuDiffSubobject.NONE, "", dv) );
        }
        else
        {
          // An existing CLUSTER diff keeps its name and schema; only its column list is replaced.
          VbzuColumnListDiffValue currList = dv.getClusterCols();

          // remove from the end so no entry is skipped
          for (int i=currList.getNumEntries()-1; i>=0; i--)
            currList.removeEntryAt( i );

          for (int i=0; i<tableclCols.size(); i++)
            dv.addClusterColumn((String) tableclCols.elementAt(i));
        }

        m_wist.logImpact("0010",
            "0003",
            new VbztComment( "2214", clSchema, clName ),
            new VbztComment( "1086" ),
            getVxxObjectType(), getEntryKey());
      }
    }
  }

  private String getIndexColListString( String [] colNames )
  {
    if ( colNames.length == 0 )
      return null;

    StringBuffer result = new StringBuffer("( ");

    for (int i=0; i<colNames.length; i++)
    {
      if (i == 0)
        result.append("'");
      else
        result.append(", '");

      result.append( colNames[i] );
      result.append( '-' );
      result.append( Integer.toString(i+1) );
      result.append( "'" );
    }       

    result.append( " )" );
    return result.toString();
  }


    /**
     * Returns an empty VbosTableImpl.
     */
    public VboDBObjectImpl getNewDBObjectImpl()
    {
        return new VbosTableImpl();
    }

    /**
     * Checks if the given diffentry involves a dependency to another object,
     * and if so, adds a dependency using the translator's dependency methods.
     */
    protected boolean checkAndAddDependency(VbztTranslator transInfo, VbzuDiffEntry diffEntry)
    {
    	// Runs before every entry, ahead of the applicability check and the switch.
    	doTableAnalysis();

    	// Non-exemplar entries are checked against the live table: inapplicable ones are moved to
    	// the deleted diffs and reported as processed, so no dependency is added for them.
    	if (!getWasExemplar())
    	{
    		if (!isDiffEntryApplicable(diffEntry))
    		{
    			// Do not do anything with this entry.  It is not applicable.
    			// But first insert all of the deleted diffs.
    			insertDeletedDiffs(diffEntry);
    			return true;
    		}
    		else
    			fixDiffEntryOldValue(diffEntry);
    	}

        String dependency_schema = null;
		String dependency_name = null;
		String dependency_type_name = null;
		String dependency_type = null;
		boolean dependency_isrequiredname = false;
		String dependency_subobject = null;
    	boolean diffprocessed = false;
    
		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
        	case 1:
				try
				{
					int sub_type = diffEntry.getSubObjectType().getSubobjectType();

					// Only a drop (new value false) of a column (sub-type 1) or constraint
					// (sub-type 5) in an exemplar plan is held back, and only while the matching
					// preserve setting is on; any other entry falls through to the constraint
					// handling below.
					if (getWasExemplar() 
						&& !((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue() 
						&& ( (transInfo.getPlanImpl().getPreserveColumns() && (sub_type == 1)) 
						|| (transInfo.getPlanImpl().getPreserveConstraints() && (sub_type == 5))))
					{
						// If (constraints or columns should be preserved) & ((column) || (constraint))
						// Remove the diff from the diff tree and keep the name reserved
						
						insertDeletedDiffs(diffEntry);
						diffprocessed = true;

						String name = diffEntry.getSubObjectId().getName();
						// The name is both key and value; a repeated name overwrites the same
						// pair.
						m_sourceColumnsNotDropped.put(name, name);

						transInfo.logImpact("0010", 
							"0005", 
							new VbztComment("2010", diffEntry.getSubObjectType().toString(), diffEntry.getSubObjectId().getName()),
							new VbztComment("1022"), 
							getVxxObjectType(), 
							getEntryKey());

						String key;
						if (diffEntry.getSubObjectId().getBody() != null)
							key = diffEntry.getSubObjectId().getBody().toString();
						else
							key = null;
						
						m_wist.insertName(35,
								getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
								name, 
								key,
								getVxxObjectType(), 
								"2010",
								getObjectName());
						// The removal names the same sub-object with "ANY STRING" as its key,
						// after the insertion above.
						m_wist.removeName(35,
								getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
								name, 
								"ANY STRING",
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
					}
					else if (sub_type == 5)
					{				
						String schemaName = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
						String tableName = getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);

						String key = null;
						if (diffEntry.getSubObjectId().getBody() != null)
							key = diffEntry.getSubObjectId().getBody().toString();

						// We may be adding or dropping a constraint
						if (((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue())
						{
							m_wist.insertName(
								35,
								schemaName,
								diffEntry.getSubObjectId().getName(),
								key,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
						}
						else
						{
							m_wist.removeName(35,
								schemaName,
								diffEntry.getSubObjectId().getName(),
								key,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName());
								
							VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
							
							// Dropping an existent constraint.  We must also release any constraint index
							String constName = diffEntry.getSubObjectId().getName();
							VbosTabConstraint con = vboTable == null ? null : vboTable.getConstraint(constName);
							// Only PRIMARY and UNIQUE constraints release both their column-set
							// name and their index column list; a null table or unknown constraint
							// releases nothing.
							if    (   (con != null)
								&& (con.type.equals("PRIMARY") || con.type.equals("UNIQUE"))
								)
							{
								String cols[] = con.columns.tableColumns;
								String unique_constraint_cols = VbztTranslator.getStringSetFromStringArray(cols);
								m_wist.removeName(38,
									schemaName,
									tableName,
									unique_constraint_cols,
									getVxxObjectType(), 
									getSchemaName(), 
									getObjectName(),
									diffEntry.getSubObjectId().getName() + " EXISTING");							
								
								transInfo.removeName(37,
									schemaName,
									tableName,
									getIndexColListString(cols),
									getVxxObjectType(), 
									getSchemaName(), 
									getObjectName());
							}
						}
					}
				}
				catch (VboInsufficientInitException e)
				{
					// On failure the impact is logged and the entry is not counted as processed.
					transInfo.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1007"),
						getVxxObjectType(), getEntryKey());
					VxxtTRACE.stackTrace(e);
				}
				break;
			case 5:
			{
				int sub_type = diffEntry.getSubObjectType().getSubobjectType();
				// In exemplar plans, entries of this attribute type for sub-type 1 are moved to
				// the deleted diffs.
				if (getWasExemplar() && sub_type == 1)
				{
					insertDeletedDiffs(diffEntry);
					diffprocessed = true;
				}
				break;
			}
     		case 6:
     			if (diffEntry.getSubObjectType().getSubobjectType() == 5)
     			{
     				VbzuDiffValue newValue = diffEntry.getNewValue();
     				if (newValue instanceof VbzuForeignKeyDiffValue)
     				{
     					VbzuForeignKeyDiffValue fkValue = (VbzuForeignKeyDiffValue) newValue;
     					String refdSchema = fkValue.getRefdSchema();
     					// The referenced schema is mapped only for non-exemplar plans, and is
     					// written back so the diff carries the mapped name; the lookup below uses
     					// this mapped schema.
     					if (!m_wasExemplar)
     						refdSchema = transInfo.getSchemaMap().applyMap(refdSchema);
     					fkValue.setRefdSchema(refdSchema);
     					String refdTable = fkValue.getRefdTable();

     					dependency_subobject = diffEntry.getSubObjectIdName();
     					dependency_type_name = "oracle.sysman.vbz.vbzt.VbztTableWorkItem";
     					dependency_schema = refdSchema;
     					dependency_name = refdTable;
     					dependency_type = "FK_REF_OBJECT";
     					dependency_isrequiredname = true;

     					String refdColumnList = VbztTranslator.getStringSetFromStringArray(fkValue.getReferencedColumns());
     					VbztSchemaWorkItem refdItem = (VbztSchemaWorkItem) transInfo.findWorkItem(false,
     						VbztWorkItem.vxxObjTypeToWorkItemString(13), refdSchema, refdTable, getVxxObjectType(),
     						getEntryKey());

     					// The referenced table may itself be renamed or moved to another schema
     					String newRefdSchema = refdSchema;
     					boolean refdRenamed = false;
     					// With no work item for the referenced table, its schema and table names
     					// stay as given in the diff.
     					if (refdItem != null && !newRefdSchema.equals(refdItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)))
     					{
     						refdRenamed = true;
     						newRefdSchema = refdItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
     					}
     					String newRefdTable = refdTable;
     					if (refdItem != null && !newRefdTable.equals(refdItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME)))
     					{
     						refdRenamed = true;
     						newRefdTable = refdItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
     						fkValue.setRefdTable(newRefdTable);
     					}

     					// Privileges are only needed when the referenced table lands in a schema
     					// other than this table's new schema; they are requested under the
     					// referenced table's original names.
     					if (!newRefdSchema.equals(getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)))
     					{
     						transInfo.requiredPrivs(refdSchema, refdTable, fkValue.getReferencedColumns(),
     							getVxxObjectType(), getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
     							getNewObjectName(VbzuDiffAttribute.OBJECT_NAME), dependency_subobject);
     						// The back-reference and the impact note are recorded only when the
     						// referenced table is both renamed or moved and in another schema.
     						if (refdRenamed && refdItem instanceof VbztTableWorkItem)
     						{
     							((VbztTableWorkItem) refdItem).m_references
     								.addElement(getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME));
     							m_wist.logImpact("0010", "0005",
     								new VbztComment("2195", refdSchema + "." + refdTable, newRefdSchema + "." + newRefdTable),
     								new VbztComment("1080", getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME)),
     								getVxxObjectType(), getEntryKey());
     						}
     					}
     					// The new referenced table must carry a key name for exactly these
     					// columns; the names after any rename are used, so the key is looked up
     					// where the table will end up.
     					transInfo.requiredName(38, newRefdSchema, newRefdTable, refdColumnList, getVxxObjectType(),
     						getSchemaName(), getObjectName());
     					transInfo.doesPUKExistOnTabCols(refdSchema, refdTable, fkValue.getReferencedColumns().length,
     						refdColumnList, getVxxObjectType(), getEntryKey());
     					lookAtFKTypes();
     				}
     				else if (newValue instanceof VbzuUniqueDiffValue)
     				{
		     		    VbzuColumnListDiffValue newUniqueValue = (VbzuColumnListDiffValue) newValue;
		    			String columnList = VbztTranslator.getStringSetFromStringArray(newUniqueValue.getEntries());
		    			String schemaName = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
		    			String tableName = getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
		    			transInfo.insertName(38,
		    				schemaName,
		    				tableName,
		    				columnList,
		    				getVxxObjectType(),
		    				getSchemaName(),
		    				getObjectName(),
		    				diffEntry.getSubObjectIdName() + " ADDED");
		    			
		    			// release the index that existed for this constraint!
		    			
		    			VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
		    			String constName = diffEntry.getSubObjectId().getName();
						VbosTabConstraint con = vboTable.getConstraint(constName);
						if    (con != null)
						{
							columnList = VbztTranslator.getStringSetFromStringArray(con.columns.tableColumns);
							m_wist.removeName(38,
								schemaName,
								tableName,
								columnList,
								getVxxObjectType(), 
								getSchemaName(), 
								getObjectName(),
								diffEntry.getSubObjectIdName() + " EXISTING");							
						}
						// From here columnList holds the index form of the new columns, which the
						// bitmap check below also uses.
						columnList = getIndexColListString(newUniqueValue.getEntries());
			 			// The new index column list is inserted before the old one is released at
			 			// the end of this branch; 13 is the value getVxxObjectType returns.
			 			transInfo.insertName(37,
			 				schemaName,
			 				tableName,
			 				columnList,
			 				13,
			 				getSchemaName(),
			 				getObjectName());
		    			try {
		    			    // The bitmap index check runs only against databases at version 8.0 or
		    			    // later.
		    			    if    ( getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
		    			        transInfo.doesBitmapIndexExistOnTabCols(schemaName, tableName, 
		    			            newUniqueValue.getNumEntries(), columnList, getVxxObjectType(), getEntryKey());
		    			} catch (VdbSQLException e) {
							// SQL and lost-connection failures are logged, and the old index name
							// is still released below.
							m_wist.logImpact(
								"0009",
								"0002", 
								new VbztComment ("2011", e.reason),
								new VbztComment ("1005"),
								getVxxObjectType(), 
								getEntryKey());
							VxxtTRACE.stackTrace(e);
		    			} catch (VdbLostConnectionException e) {
							m_wist.logImpact(
								"0009",
								"0002", 
								new VbztComment ("2012", e.reason),
								new VbztComment ("1005"),
								getVxxObjectType(), 
								getEntryKey());
							VxxtTRACE.stackTrace(e);
		    			}
		    			if    (con != null)
		    			{
			    			columnList = getIndexColListString(con.columns.tableColumns);
				 			transInfo.removeName(37,
				 				schemaName,
				 				tableName,
				 				columnList,
				 				getVxxObjectType(), 
				 				getSchemaName(), 
				 				getObjectName());
		    			}
     				}
     			}
    			break;
            case 13:
            	// Storage dependency on a tablespace
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztTablespaceWorkItem";
				dependency_name = ((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue();
				// An empty tablespace name leaves dependency_type null, so no dependency is added.
				if    (dependency_name.length() != 0)
				{
					if (diffEntry.getSubObjectType().getSubobjectType() == 1)
						dependency_type = "LOB_STORAGE";
					else
						dependency_type = "STORAGE";

					dependency_isrequiredname = true;
					dependency_subobject = null;
				}

				break;
        	case 29:
        	{
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztClusterWorkItem";
				String clusterName = ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterName();
				String clusterSchema = ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterSchema();
				// Mapped only for non-exemplar plans; the mapped schema is written back before the
				// columns are checked.
				if (!m_wasExemplar)
					clusterSchema = transInfo.getSchemaMap().applyMap(clusterSchema);
				((VbzuClusterDiffValue) diffEntry.getNewValue()).setClusterSchema(clusterSchema);

				// check all the columns involved in the cluster object
				checkClusterColumnList(clusterName, clusterSchema, ((VbzuClusterDiffValue) diffEntry.getNewValue()).getClusterColumnVector());
				
				dependency_schema = clusterSchema;
				dependency_name = clusterName;

				dependency_type = "CLUSTER";
				dependency_isrequiredname = true;
				dependency_subobject = null;
				break;
        	}
        	case 30:
        		try
        		{
        			if (diffEntry.getSubObjectType().getSubobjectType() == 5)
        			{
        				// For exemplar plans that match constraints ignoring names, renames are
        				// moved to the deleted diffs; the break leaves the switch with the entry
        				// counted as processed.
        				if (m_wasExemplar && transInfo.getPlanImpl().getMatchConstsIgnoreNames())
        				{
        					insertDeletedDiffs(diffEntry);
        					diffprocessed = true;
        					break;
        				}

        				// A renamed constraint takes the new name and releases the old one
        				String key = null;
        				if (diffEntry.getSubObjectId().getBody() != null)
        					key = diffEntry.getSubObjectId().getBody().toString();

        				transInfo.insertName(35,
        					getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
        					((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue(),
        					key,
        					getVxxObjectType(),
        					getSchemaName(),
        					getObjectName());
        				// A null key is kept for the insertion, but the removal of the old name
        				// uses "ANY STRING" in its place.
        				if (key == null)
        					key = "ANY STRING";
        				transInfo.removeName(35,
        					getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
        					diffEntry.getSubObjectId().getName(),
        					key,
        					getVxxObjectType(),
        					getSchemaName(),
        					getObjectName());
        			}
        		}
        		catch (VboInsufficientInitException e)
        		{
        			transInfo.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1007"),
        				getVxxObjectType(), getEntryKey());
        			VxxtTRACE.stackTrace(e);
        		}
        		break;
        	case 31:
				dependency_type_name = "oracle.sysman.vbz.vbzt.VbztUserWorkItem";
				dependency_name = ((VbzuStringDiffValue) diffEntry.getNewValue()).stringValue();
				if (!m_wasExemplar)
					dependency_name = transInfo.getSchemaMap().applyMap(dependency_name);
				// The owner diff is given a new value holding the mapped name.
				diffEntry.setNewValue(new VbzuStringDiffValue(dependency_name));

				dependency_type = "OWNER";
				dependency_isrequiredname = true;
				dependency_subobject = null;
				break;
			case 103:
				lookAtFKTypes();
				break;
			case 157:
			{
				boolean deferrable = ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue();
				VbztDependencyMsg msg = VbztDependencyMsg.createConstraintDeferrableMsg(diffEntry.getSubObjectId()
					.getName(), deferrable);
				getDependencyMsgs().addElement(msg);
				break;
			}
			case 158:
			{
				boolean deferred = ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue();
				String constName = diffEntry.getSubObjectId().getName();
				VbosTableImpl vboTable = (VbosTableImpl)this.getVboDBObjectImpl();
				// Only turning deferral on for a constraint that exists and is not yet deferrable
				// needs an extra message; turning it off needs none.
				if (deferred && vboTable != null)
				{
					VbosTabConstraint con = vboTable.getCurrentConstraints().constraintWithName(constName);
					if (con != null && !con.deferrable)
					{
						// A deferred constraint must also become deferrable
						VbzuBoolDiffValue deferrableValue = (VbzuBoolDiffValue) VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
							VbzuDiffSubobject.CONSTRAINT, diffEntry.getSubObjectId(), VbzuDiffAttribute.DEFERRABLE);
						// If the right-hand diffs already make this constraint deferrable, no
						// second deferrable message is added.
						if (deferrableValue != null && deferrableValue.booleanValue())
							break;
						VbztDependencyMsg msg = VbztDependencyMsg.createConstraintDeferrableMsg(constName, true);
						getDependencyMsgs().addElement(msg);
					}
				}
				break;
			}
        	default:
        		break;
		}
		// A dependency is added only when a case above set dependency_type; the dependent object
		// is always this table.
		if    ( dependency_type != null)
			addDependentElement(    dependency_type_name, dependency_schema, dependency_name, VxxTypeConstants.typeIndextoName(13),
									getSchemaName(), getObjectName(), dependency_isrequiredname, dependency_subobject, dependency_type, transInfo);
		// True tells the caller this entry was consumed here.
		return (diffprocessed);
    }

	/**
	 * @param diffEntry
	 * @return true if diffEntry can be diffed w/o errors
	 */
	private boolean isDiffEntryApplicable(VbzuDiffEntry diffEntry) {
		boolean applicable = true;
		VbosTableImpl vbo = (VbosTableImpl)this.getVboDBObjectImpl();
		// Without a loaded table object every entry counts as applicable.
		if    ( vbo == null)
			return true;		

		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
			// Handle column existence diffs
			case 1:
				
				if    ( diffEntry.getSubObjectType().equals((VbzuDiffSubobject.COLUMN)))
				{
					// Warn when the same column is both added and dropped
					if    ( (m_lastColExistenceDE != null) 
						&& (m_lastColExistenceDE.getSubObjectIdName().equals(
								diffEntry.getSubObjectIdName()))
						)	
						
						if    ( ((VbzuBoolDiffValue) m_lastColExistenceDE.getNewValue()).booleanValue() 
							^ ((VbzuBoolDiffValue) diffEntry.getNewValue()).booleanValue())
						{
							// We have confirmed a conflict w/ the existence of this column
							
							m_wist.logImpact("0009",
									"0002",
									new VbztComment("2255", diffEntry.getSubObjectIdName()),
									new VbztComment("1019"),
									getVxxObjectType(),
									getEntryKey()
							);						
						}

					// Updated for every column existence entry, conflicting or not.
					m_lastColExistenceDE = diffEntry;
				}
				
				break;
			case 30:
				if    ( diffEntry.getSubObjectType().equals((VbzuDiffSubobject.COLUMN)))
				{
					// If we are trying to change the column - we better know it exists!
					try {
						// A trial apply proves the column exists; revert always runs afterwards so
						// the table object is left unchanged.
						vbo.applyDiff(diffEntry);
					} catch (VboDiffNotAppliedException e) {
						applicable = false;
					} catch (VboInsufficientInitException e) {
						// An init failure leaves the entry applicable.
						VxxtTRACE.stackTrace(e);
					}
					vbo.revert();
				}
				break;
			case 103:
			{
				// Handle the case where the datatypes and lengths already match!
				String columnName = diffEntry.getSubObjectIdName();
				
				VbosTabColumn currcol = vbo.getCurrentColumns().columnWithName(columnName);
				
				if (currcol != null)
				{
					VbzuDatatypeDiffValue newDatatypeDiffValue = (VbzuDatatypeDiffValue) diffEntry.getNewValue();
					VbzuDatatypeDiffValue currentDatatypeDiffValue = null;
					
					try {
						currentDatatypeDiffValue = VbosTableImpl.getDatatypeDiffValue(currcol, m_wist.getSession());						
					} catch (VbzuAssertionException e) {
						VxxtTRACE.stackTrace(e);
					}
					// An entry whose datatype already matches the column is skipped; if the
					// current value cannot be built it stays applicable.
					if    ( (currentDatatypeDiffValue != null) 
						&& newDatatypeDiffValue.equals(currentDatatypeDiffValue)
						)
					{
						applicable = false;
					}
				}
				break;
			}
			default :
				break;
		}		
		return applicable;
	}

	/**
	 * @param diffEntry
	 * 
	 * Replaces the old datatype value of the diff entry with the column's current datatype
	 * when they differ, so that the old value matches what is found in the database.
	 */
	private void fixDiffEntryOldValue(VbzuDiffEntry diffEntry) 
	{
		VbosTableImpl vbo = (VbosTableImpl) this.getVboDBObjectImpl();
		if   ( vbo == null)
		    return;
		
		switch (diffEntry.getAttributeType().getAttributeType()) 
		{
			case 103:
			{
				// Confirm the captured data type is complete
				String columnName = diffEntry.getSubObjectIdName();
				
				VbosTabColumn column = vbo.getCurrentColumns().columnWithName(columnName);
				
				if (column != null)
				{
					int datatype;
					
					// Types that are not predefined are compared as datatype index 13.
					if (!VbosObjectTypeImpl.isPredefinedType(column.datatype, m_wist.getSession()))
						datatype = 13; 
					else
						datatype = VxxDatatypeConstants.typeNameToIndex(column.datatype); 
						
					VbzuDatatypeDiffValue oldDatatypeDiffValue = (VbzuDatatypeDiffValue) diffEntry.getOldValue();

					// A null old value is left as is; otherwise it is replaced only when datatype,
					// length or the precision and scale pair differ.
					if    (   (oldDatatypeDiffValue != null)
						&& ( ((datatype != oldDatatypeDiffValue.datatype()) 
								|| (column.length != oldDatatypeDiffValue.length()) 
								|| (column.precision != oldDatatypeDiffValue.scale()))
							)
						)
					{
						try {
							diffEntry.setOldValue(VbosTableImpl.getDatatypeDiffValue(column, m_wist.getSession()));
						} catch (VbzuAssertionException e) {
							VxxtTRACE.stackTrace(e);
						}
					}
					
				}
				break;
			}
			default:
				break;
		}
	}

	/**
     * 
     * Returns the table object type.
     */
    @Override
    public int getVxxObjectType()
    {
        return 13;
    }

    /**
     * Builds the dependency messages for an altered table. A repair-rows item gets only the repair
     * message. Otherwise the steps run in order: rename, then column drop or rename, then
     * drop/create of unique and primary constraints, then column datatype changes. Each step
     * appends to getDependencyMsgs().
     */
    protected void doAlterDependencyMessages()
    {
        
        // Repair rows short-circuits every other check, so no rename, constraint or datatype
        // messages are produced.
        if (getRepairRows())
        {
            VbztDependencyMsg msg = VbztDependencyMsg.createRepairRowsMsg(getOldDBObjectId().getSchema(),getOldDBObjectId().getName());
            getDependencyMsgs().addElement(msg);
        }
        else
        {

            //1--> Rename Dependency message  or Warning message for Table Rename...
            VbzuDBObjectId oldID = getOldDBObjectId();
            VbzuDBObjectId newID = getNewDBObjectId();

            // A nonzero compare means the schema or the name changed between the old and new ids.
            boolean namesDiffer = oldID.compareTo(newID)!= 0;
            if(namesDiffer)
            {
                VbztDependencyMsg msg = VbztDependencyMsg.createRenameMsg(oldID,newID);
                getDependencyMsgs().addElement(msg);

                //
                // DEPENDENCIES
                // In this case we need to check for job entances that might need updating if
                // this table is part of a job
                //
                checkForJobTable();
            }

            //2 --> Column rename and column drop
            if(m_alterDropColumn ||m_alterRenameColumn)
            {
                // This runs again even when the rename branch has already called it.
                checkForJobTable();
                try
                {
                    // SQL and lost-connection failures here are logged, and the constraint and
                    // datatype steps below still run.
                    checkColumnsForDropsRenamesAndDatatype(m_wist);
                }
                catch(VdbSQLException e)
                {
                    m_wist.logImpact("0009", "0002", new VbztComment("2011", e.reason), new VbztComment("1005"),
                                     getVxxObjectType(), getEntryKey());
                    VxxtTRACE.stackTrace(e);
                }
                catch (VdbLostConnectionException e)
                {
                    m_wist.logImpact("0009", "0002", new VbztComment("2012", e.reason), new VbztComment("1005"),
                                     getVxxObjectType(), getEntryKey());
                    VxxtTRACE.stackTrace(e);
                }
            }
            VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

            //3 -- Drop and Create unique constraint entries

            if(m_alterDropCreate && vboDBObjectImpl!=null)
            {
                 // 3a Check for Constraints dropped
                 //1 -- Get the constraint enum
                 VbzuDiffEntryEnum list=VbzuDiffCollection.getSubObjectIdEnumeration(getRightDiffs(),
                                                                                    VbzuDiffSubobject.CONSTRAINT);


                 if(list!=null)
                 {
                     VbzuDiffEntry changeDiff = list.nextEntry();
                     try
                     {
                         while(changeDiff!=null)
                         {
                             String theName  = changeDiff.getSubObjectId().getName();

                             VbosTabConstraint  theConstraint=vboDBObjectImpl.getConstraint(theName);

                            // Only UNIQUE and PRIMARY constraints known to the table impl are
                            // processed. Others are skipped, but the loop still advances at the
                            // end.
                            if(theConstraint!=null && (theConstraint.type.equals("UNIQUE")||theConstraint.type.equals("PRIMARY")))
                            {

                             // Starts as true and changes only when an EXISTENCE diff is read for
                             // an FK dependent below. The last value read is the one passed to
                             // dropUKMsg further down, so it carries over across dependents of the
                             // same constraint.
                             boolean isExisting = true;



                             // 2- for each constraint get the dependencies
                             VboxDependRow  dependRow = null;

                             VboxUniqueDepend      uDepend  = new VboxUniqueDepend(m_wist.getSession());
                             uDepend.getDependents(theName,getSchemaName());
                             // The rows from uDepend are appended to the vector returned by
                             // getDependents(). The enumeration then walks every element of that
                             // vector, including any it held before.
                             Vector dVector = getDependents();
                             VboxDependRow.addToDependVector(dVector,uDepend);
                             Enumeration dependP = dVector.elements();
                             dependRow = null;
                             VbztForeignConstraintNode fConstraintNode = null;
                             VbztConstraintNode   maConstraintNode  = null;
                             //Remember the table on the table side of the foreign keys
                             //1.1 Disable the foreign constraints for enable case
                             //1.2 Enable the foreign constraints for the disable case


                             while(dependP.hasMoreElements())
                             {
                                dependRow = (VboxDependRow)dependP.nextElement();
                                int    type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                                String dependentSch   = dependRow.getSchema();
                                String dependentName  = dependRow.getName();
                                boolean hard          = dependRow.isHard();
                                String fkName         =  dependRow.getFKName();
                                String reason         =  dependRow.getReason();
                                VbztTableWorkItem item = null;


                                // Only dependents whose type index is 13 get foreign key handling.
                                // All other rows are ignored.
                                if(type ==  13)
                                {
                                    //Get Work item link and added the foreign constraint node to this node
                                    item  = (VbztTableWorkItem)m_wist.findWorkItem(!m_wist.isBaseline(),
                                                                              "oracle.sysman.vbz.vbzt.VbztTableWorkItem",
                                                                               dependentSch,
                                                                               dependentName,
                                                                               this.getVxxObjectType(),
                                                                               this.getEntryKey());
                                    // The found item is cast to this class, so the lookup must
                                    // resolve to a table work item.
                                    if(item!=null)
                                    {

                                        if(reason == "FK_REF_OBJECT" )
                                        {
                                            VbzuDiffValue enabledWasVal  = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                                                                                                          changeDiff.getSubObjectType(),
                                                                                                                          changeDiff.getSubObjectId(),
                                                                                                                          VbzuDiffAttribute.ENABLED);

                                            boolean checkLeft  = true;

                                            if(enabledWasVal!=null)
                                            {
                                                 item.disableEnableFKMsg(fkName,reason,((VbzuBoolDiffValue)enabledWasVal).booleanValue(),m_wist);
                                                 // If ENABLED is the only attribute diff for this
                                                 // constraint, checkLeft becomes false and no
                                                 // drop/create message is sent. The first nextEntry
                                                 // is skipped and only a second entry keeps checkLeft
                                                 // true. For example, diffs {ENABLED} give false, and
                                                 // {ENABLED, DEFERRABLE} give true. When enEnum is
                                                 // null, checkLeft stays true.
                                                 VbzuDiffEntryEnum enEnum = VbzuDiffCollection.getScalarSubObjectAttributeEnum(getRightDiffs(),changeDiff.getSubObjectType(),changeDiff.getSubObjectId());
                                                 if(enEnum!=null)
                                                 {
                                                     VbzuDiffEntry entry = enEnum.nextEntry();
                                                     entry = enEnum.nextEntry();
                                                     if(entry!=null) checkLeft = true;
                                                      else checkLeft = false;
                                                 }

                                            }
                                           if(checkLeft)
                                           {
                                             VbzuDiffValue existence  = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                                                                                                          changeDiff.getSubObjectType(),
                                                                                                                          changeDiff.getSubObjectId(),
                                                                                                                          VbzuDiffAttribute.EXISTENCE);

                                            // A missing EXISTENCE diff counts as existing, so the
                                            // dependent gets a drop/create message with true.
                                            if(existence!=null)
                                            {
                                                isExisting  =   ((VbzuBoolDiffValue)existence).booleanValue();
                                                item.dropCreateFKMsg(fkName,reason, isExisting  , m_wist);

                                            }
                                            else
                                            {
                                                 item.dropCreateFKMsg(fkName,reason, true, m_wist);
                                            }
                                           }



                                           // The dependent table's foreign constraint node is
                                           // linked under this table's unique constraint node for
                                           // every matched FK dependent, whether or not a message
                                           // was sent above.
                                           maConstraintNode  = m_wist.findOrCreateUniqueConstraint(this);
                                           fConstraintNode   = m_wist.findOrCreateForeignConstraint(item);
                                           //Find the master constraint node on this side and found
                                           fConstraintNode.addToDependencyTree(maConstraintNode);

                                        }

                                }

                                }
                            }

                             //deterimine wether we need to recreate an index
                             dependRow  = null;
                             // uDepend is reused. This second query asks what the constraint
                             // depends on, not what depends on it.
                             uDepend.getDependencies(theName,getSchemaName());
                             Vector rows  = VboxDependRow.getDependVector(uDepend);
                             int jsize    = rows.size();
                             // Index handling needs exactly one implementing row. Zero rows or
                             // several rows only write a trace line, and no index message is sent.
                             if(jsize==1)
                             {
                                  dependRow  = (VboxDependRow)rows.elementAt(0);
                                   int    type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                                   String reason         =  dependRow.getReason();
                                   // Only a type index of 4 with a non-null reason of UNIQUE leads
                                   // to an index message.
                                   if(type ==  4 && reason !=null)
                                   {
                                         if (reason.equals("UNIQUE"))
                                         {
                                             String schema = dependRow.getSchema();
                                             String index  = dependRow.getName();



                                             VbztIndexWorkItem item = (VbztIndexWorkItem) m_wist.findWorkItem(!m_wist.isBaseline(),
                                                         "oracle.sysman.vbz.vbzt.VbztIndexWorkItem",
                                                         schema,
                                                         index,
                                                         getVxxObjectType(),
                                                         getEntryKey());
                                            if (item!=null)

                                            {
                                                // The index-being-dropped message is recorded on
                                                // this table item, with the index item passed along.
                                                this.indexBeingDroppedMsg(theName, "UNIQUE", false, m_wist, item);
                                            //5. Check For deferred .. Add defer warning message driectlly to the work item level
                                                VbzuDiffValue deferrable   = VbzuDiffCollection.getScalarSubObjectAttribute(getUKWrapupDiffs(),
                                                                                                                             VbzuDiffSubobject.CONSTRAINT,
                                                                                                                             changeDiff.getSubObjectId(),
                                                                                                                             VbzuDiffAttribute.DEFERRABLE);
                                                if(deferrable!=null)
                                                {
                                                     VbztDependencyMsg dmsg =   VbztDependencyMsg.createConstraintDeferrableMsg(theName,((VbzuBoolDiffValue)deferrable).booleanValue());
                                                     getDependencyMsgs().addElement(dmsg);


                                                // This step runs only when a DEFERRABLE diff exists
                                                // for the constraint, because it sits inside that if
                                                // block. For each primary key column that is
                                                // currently nullable, a pending NULL_CONSTRAINT
                                                // change to true is removed from the right diffs.
                                                String[] pkcons = vboDBObjectImpl.getPrimKeyConsCols();
                                                int size = pkcons.length;
                                                //1-> check if they are in the right diffs that they are not NULL!
                                                //If they are not they need to be removed
                                                for(int i=0; i < size;i++)
                                                {
                                                     // Nullability is read from the current database
                                                     // through m_wist, not from the diffs.
                                                     if(!m_wist.isColumnNotNull(this.getSchemaName(),this.getObjectName(),pkcons[i]))
                                                     {
                                                         VbzuDiffEntry theEntry  = VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
                                                                                                                               VbzuDiffSubobject.COLUMN,
                                                                                                                               new VbzuDiffSubobjectId(pkcons[i]),
                                                                                                                               VbzuDiffAttribute.NULL_CONSTRAINT,
                                                                                                                               VbzuDiffCollection.MATCH_NAME);
                                                         if(theEntry!=null )
                                                         {
                                                             //Does the new value of the right diff equal not null==true -> Remove the entry
                                                              VbzuDiffValue dval = theEntry.getNewValue();
                                                             if(((VbzuBoolDiffValue)dval).booleanValue()==true)
                                                             {
                                                                  // This changes getRightDiffs() while the outer loop
                                                                  // is still walking its CONSTRAINT entries. Only
                                                                  // COLUMN entries are removed here.
                                                                  getRightDiffs().remove(theEntry);
                                                             }


                                                         }

                                                     }

                                                }
                                                }

                                            // Here reason always holds "UNIQUE", taken from the
                                            // index row, because of the check above. isExisting is
                                            // whatever the FK loop last set, or true.
                                            item.dropUKMsg(theName,isExisting,reason,m_wist);
                                      }//If the item is not null
                                         }




                                   }

                             }
                             else VxxtTRACE.out("Unique constraint "+theName+" implemented by "+rows.size() +" indexes, should be 1.");



                             //For the primary key, send drop and re-create messages to the dependent snapshot logs
                             if(theConstraint!=null && (theName.equals(getPrimaryKeyName()) || (getDroppingPK() && theName.equals(getOldPKName())))  )
                             {

                                 VboxPrimaryDepend pdep = null;
                                 pdep = new VboxPrimaryDepend(m_wist.getSession());
                                 pdep.getDependents(theName,getSchemaName());
                                 Enumeration  pdvEnum = VboxDependRow.getDependVector(pdep).elements();

                                 dependRow  = null;

                                 while (pdvEnum.hasMoreElements())
                                 {
                                     dependRow = (VboxDependRow)pdvEnum.nextElement();

                                     int     type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                                     String schema          = dependRow.getSchema();
                                     String name            = dependRow.getName();
                                     boolean hard           = dependRow.isHard();
                                     String reason          = dependRow.getReason();


                                     // If the primary key is partrite of the snapshot dependency
                                     if(type ==  33)
                                     {
                                         // Prefers the table's current primary key name and falls
                                         // back to the constraint being handled. For example,
                                         // dropping old key A with no new key yields A.
                                         String pkname = theName;
                                         if(getPrimaryKeyName()!=null)pkname = getPrimaryKeyName();

                                         VbztWorkItem Slitem  = m_wist.findWorkItem(!m_wist.isBaseline(),
                                                  "oracle.sysman.vbz.vbzt.VbztSnapshotLogWorkItem",
                                                   schema,
                                                   name,
                                                   this.getVxxObjectType(),
                                                   this.getEntryKey());
                                        if(Slitem!=null && reason == "SNAPSHOT_LOG" )
                                        {
                                            Slitem.dropCreateFKMsg(pkname,reason,true,m_wist);
                                        }



                                     }

                                 }



                             }
                             }//If unique or primary constraint
                             // The advance is inside the try. Any caught exception therefore ends
                             // the whole constraint loop, and the remaining constraints get no
                             // messages.
                             changeDiff = list.nextEntry();
                         }

                     }

                     catch (VdbSQLException e)
                     {
                        // Each failure logs one impact entry against this item and a stack trace.
                        // No exception leaves this method.
                        m_wist.logImpact("0009","0002",new VbztComment("2011",e.reason),
                                         new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                         VxxtTRACE.stackTrace(e);
                     }
                     catch (VdbLostConnectionException  e)
                     {
                        m_wist.logImpact("0009","0002",new VbztComment("2012",e.reason),
                        new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                          VxxtTRACE.stackTrace(e);
                     }
                     catch(VboInsufficientInitException e)
                     {
                        m_wist.logImpact("0009","0002",new VbztComment("0008","2123"),
                                          new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                          VxxtTRACE.stackTrace(e);
                          
                     }

                 }
            }
                // 4. Send datatype change messages to the dependent snapshot logs
             if(amModifyingColumnDatatypes() && vboDBObjectImpl!=null)
             {
                 // This step runs independently of m_alterDropCreate, so datatype messages are
                 // sent even when no constraint is dropped or created.
                 try
                 {
                     VboxTableColDepend      colDepend  = new VboxTableColDepend(m_wist.getSession());
                     // Column dependents are fetched once for the whole table and reused for every
                     // column whose datatype changed.
                     colDepend.getDependents(getObjectName(),getSchemaName());
                     Vector                  cVector    = VboxDependRow.getDependVector(colDepend);

                    VbzuDiffEntryEnum list=VbzuDiffCollection.getSubObjectIdEnumeration(getRightDiffs(),
                                                                                        VbzuDiffSubobject.COLUMN);

                    //Go through the list an dprocess the messages
                    //The coulm datatype specifier is not null
                    if(list!=null)
                    {
                        VbzuDiffEntry changeDiff = list.nextEntry();
                        while(changeDiff!=null)
                        {
                            //Get the sub Object ID of the entry
                            String theName  = changeDiff.getSubObjectId().getName();
                            // The value is cast to a datatype diff. A null result means this
                            // column has no datatype change, and the column is skipped.
                            VbzuDatatypeDiffValue datatypeValue  =   (VbzuDatatypeDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                                                                                      VbzuDiffSubobject.COLUMN,
                                                                                                      changeDiff.getSubObjectId(),
                                                                                                      VbzuDiffAttribute.COLUMN_DATATYPE);
                            if(datatypeValue!=null)
                            {
                                //This is column that has chaged a datatype now we need to find out if it in the primary key and send the appropriate message
                                //First check to see If it is the primary key column for this table
                                boolean isPKColumn  =  isPrimaryKeyColumn(theName);
                                VboxDependRow  dependRow  = null;
                                for(Enumeration dependP = cVector.elements();dependP.hasMoreElements();)
                                {
                                     dependRow = (VboxDependRow)dependP.nextElement();
                                     int    type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                                     String dependentSch   = dependRow.getSchema();
                                     String dependentName  = dependRow.getName();
                                     boolean hard          = dependRow.isHard();
                                     //For now we'll only deal with Snapshot Logs
                                     if(type ==  33)
                                     {
                                     VbztWorkItem item = null;
                                     String   cType = "";
                                     if(isPKColumn) cType = "PK_COLUMN";
                                     else
                                         cType  = "NON_PK_COLUMN";

                                     item  = m_wist.findWorkItem(!m_wist.isBaseline(),
                                                                   "oracle.sysman.vbz.vbzt.VbztSnapshotLogWorkItem",
                                                                   dependentSch,
                                                                   dependentName,
                                                                   this.getVxxObjectType(),
                                                                   this.getEntryKey());
                                     //if the Item was found
                                     if (item!=null)    item.changeColumnDatatypeMsg(theName, datatypeValue.toString(), cType, m_wist);
                                     }

                                }

                            }


                            changeDiff = list.nextEntry();
                        }
                    }
                    // Runs after the column loop and inside the try, even when there were no
                    // column diffs. An exception earlier in the try skips it.
                    checkClusterColumnList(vboDBObjectImpl.getCluster(),vboDBObjectImpl.getClusterSchema(),vboDBObjectImpl.getCurrentClusterColumns());

                 }
                 catch (VdbSQLException  e)
                 {
                       m_wist.logImpact("0009","0002",new VbztComment("2011",e.reason),
                       new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                           VxxtTRACE.stackTrace(e);
                 }
                 catch (VdbLostConnectionException  e)
                 {
                       m_wist.logImpact("0009","0002",new VbztComment("2012",e.reason),
                       new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                         VxxtTRACE.stackTrace(e);
                 }
                 catch(VboInsufficientInitException e)
                 {
                    m_wist.logImpact("0009","0002",new VbztComment("0008","2123"),
                                        new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                      VxxtTRACE.stackTrace(e);
                 }



             }


        }


    }


    /**
     * Sends FK drop/create messages to tables that reference the given unique or primary
     * constraint, and links their foreign constraint nodes to this table's unique node. When the
     * constraint is the current or dropped primary key, it also notifies dependent snapshot logs.
     */
    protected void sendFkDropCreateToReferences(String constraint, boolean deferrable)
    {


        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if(vboDBObjectImpl!=null)
        {
             try
             {

                 //If the constranit is being modified so that FK dependencies are affected
                 //Send FK messages to those rows


                 String theName  = constraint;

                 VbosTabConstraint     theConstraint=vboDBObjectImpl.getConstraint(theName);

                 // Constraints that are unknown or that are neither UNIQUE nor PRIMARY produce
                 // nothing.
                 if(theConstraint!=null && (theConstraint.type.equals("UNIQUE")||theConstraint.type.equals("PRIMARY")))
                 {

                 // 2- for each constraint get the dependencies
                 VboxDependRow  dependRow = null;

                 VboxUniqueDepend      uDepend  = new VboxUniqueDepend(m_wist.getSession());
                 Vector                dVector  = getDependents();
                 //We have to populate the vector up front
                if(m_wist.getSession()!=null)
                {
                     // The unique dependents are queried only when a session exists. Without one,
                     // only what getDependents() already holds is walked.
                     uDepend.getDependents(theName,getSchemaName());
                     VboxDependRow.addToDependVector(dVector,uDepend);
                }
                 Enumeration dependP = dVector.elements();
                 dependRow = null;
                 VbztForeignConstraintNode fConstraintNode = null;
                 VbztConstraintNode   maConstraintNode  = null;
                 //Remember the table on the table side of the foreign keys
                 //1.1 Disable the foreign constraints for enable case
                 //1.2 Enable the foreign constraints for the disable case


                 while(dependP.hasMoreElements())
                 {
                    dependRow = (VboxDependRow)dependP.nextElement();
                    int    type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                    String dependentSch   = dependRow.getSchema();
                    String dependentName  = dependRow.getName();
                    boolean hard          = dependRow.isHard();
                    String fkName         =  dependRow.getFKName();
                    String reason         =  dependRow.getReason();
                    VbztTableWorkItem item = null;


                    if(type ==  13)
                    {

                        //Get Work item link and added the foreign constraint node to this node
                        item  = (VbztTableWorkItem)m_wist.findWorkItem(!m_wist.isBaseline(),
                                                                  "oracle.sysman.vbz.vbzt.VbztTableWorkItem",
                                                                   dependentSch,
                                                                   dependentName,
                                                                   this.getVxxObjectType(),
                                                                   this.getEntryKey());
                        boolean fcolExists = true;

                         //First check if the fk depends on the column being dropped
                        if(m_alterDropColumn && item!=null)
                        {
                                 // When a column is being dropped, the FK message is sent only if
                                 // the dependent's foreign key references this constraint. A
                                 // dependent without a table impl gets nothing.
                                 fcolExists = false;
                                 VbosTableImpl item_vboDBObjectImpl =(VbosTableImpl)item.getVboDBObjectImpl();
                               //Go get the vbo table impl,
                               //The go and getthe foreign keys
                                if(item_vboDBObjectImpl!=null)
                                {
                                      String fkRef  =item_vboDBObjectImpl.getConstraint(fkName).refdConsName;
                                      if(fkRef.equals(theName))
                                       fcolExists = true;
                                }

                        }
                        if(item!=null && fcolExists)
                        {

                           // The deferrable flag is passed inverted, as the existence argument of
                           // dropCreateFKMsg.
                           item.dropCreateFKMsg(fkName,reason, !deferrable , m_wist);

                           //Create the unique Constraint Node
                           maConstraintNode  = m_wist.findOrCreateUniqueConstraint(this);
                           //create the foreign Constraint link
                           fConstraintNode   = m_wist.findOrCreateForeignConstraint(item);
                            //Find the master constraint node on this side and found
                           fConstraintNode.addToDependencyTree(maConstraintNode);

                        }
                    }

                 }//Foreign loop

                     //what if this is the primary key rebuild

                        if(constraint.equals(getPrimaryKeyName())|| (getDroppingPK() && constraint.equals(getOldPKName()))  )
                        {

                            VboxPrimaryDepend pdep = null;
                            pdep = new VboxPrimaryDepend(m_wist.getSession());
                            Vector pdep2 = VboxDependRow.getDependVector(pdep );
                            if(m_wist.getSession()!=null)  pdep.getDependents(constraint,getSchemaName());
                            Enumeration  pdvEnum = pdep2.elements();
                            dependRow  = null;

                            while (pdvEnum.hasMoreElements())
                            {
                                dependRow = (VboxDependRow)pdvEnum.nextElement();

                                int     type           = VxxTypeConstants.typeNameToIndex(dependRow.getType());
                                String schema          = dependRow.getSchema();
                                String name            = dependRow.getName();
                                boolean hard           = dependRow.isHard();
                                String reason          = dependRow.getReason();


                                // If the primary key is partrite of the snapshot dependency
                                if(type ==  33)
                                {
                                    // theName is the constraint argument, so this falls back to
                                    // the given constraint when no current primary key name is
                                    // set.
                                    String pkname = theName;
                                    if(getPrimaryKeyName()!=null)pkname = getPrimaryKeyName();

                                    VbztWorkItem Slitem  = m_wist.findWorkItem(!m_wist.isBaseline(),
                                             "oracle.sysman.vbz.vbzt.VbztSnapshotLogWorkItem",
                                              schema,
                                              name,
                                              this.getVxxObjectType(),
                                              this.getEntryKey());
                                   if(Slitem!=null && reason == "SNAPSHOT_LOG" )
                                   {
                                       Slitem.dropCreateFKMsg(pkname,reason,true,m_wist);
                                   }

                                }


                            }



                        }



                   }//If constraint
                    }

                    catch (VdbSQLException e)
                    {
                       m_wist.logImpact("0009","0002",new VbztComment("2011",e.reason),
                                        new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                        VxxtTRACE.stackTrace(e);
                    }
                    catch (VdbLostConnectionException  e)
                    {
                       m_wist.logImpact("0009","0002",new VbztComment("2012",e.reason),
                       new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                         VxxtTRACE.stackTrace(e);
                    }



        }



        }



        /**
         * Returns false when there is no table impl, or when the key columns cannot be read. A
         * read failure logs an impact entry first.
         */
        private boolean isPrimaryKeyColumn(String column)
        {
              VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();
              if(vboDBObjectImpl == null)
              {
                  return false;
              }
               String[] pkcols=null;
              try
              {
                    pkcols =vboDBObjectImpl.getPrimKeyConsCols();

              }
              catch(VboInsufficientInitException e)
              {
                        m_wist.logImpact("0009","0002",new VbztComment("0008","2123"),
                                            new VbztComment("1005"),getVxxObjectType(),getEntryKey());
                         VxxtTRACE.stackTrace(e);
                         return false;
              }



              for(int i = 0; i < pkcols.length; i++)
              {
                     String pk = pkcols[i];
                     // Uses equals, so a null column never matches.
                     if(pk.equals(column)) return true;

              }

              return false;



        }

    /**
     * Create work items for dependents of an existing Table or View. 
     */
    protected void cascadeAlter(VbztTranslator translator)
    {
        // The early return comes before incrLogIndent, so an XML type table writes no log lines
        // and leaves the indent unchanged.
        if (m_isXMLTypeTable)
        {
            return;
        }

        translator.writeLogLine(new VbztComment("3214", getEntryKey()));
        translator.incrLogIndent();

        try
        {
            doAlterDependencyMessages();
            Vector   dependents = 
                                 getDependents();

            if (!translator.isBaseline())
            {
                // In baseline mode only the recorded dependents are used. Otherwise the dependents
                // found by a live query are merged into the same vector before it is walked.
                VboxDependRow.addToDependVector(dependents, queryDependents(translator));
            }

            Enumeration iter = dependents.elements();

            while (iter.hasMoreElements())
            {
               VboxDependRow row               = (VboxDependRow) iter.nextElement();

               int           depTypeIdx        = VxxTypeConstants.typeNameToIndex(row.getType());
               String        depSchema         = row.getSchema();
               String        depName           = row.getName();
               boolean       hardDependency    = row.isHard();
               String        reason            = row.getReason();
               String        fkName            = row.getFKName();
               VbztWorkItem depWorkItem      = null;
               String        workitemclassname = vxxObjTypeToWorkItemString(depTypeIdx);

               // dependents without a work item class are only reported
               if (workitemclassname == "Unknown_class")
               {

                  // This type is reported with the "0010"/"0003" impact pair, and every other
                  // unknown type with "0009"/"0002".
                  if (depTypeIdx == 78)
                  {
                     translator.logImpact("0010", "0003",
                                          new VbztComment("2001",
                                                          VxxTypeConstants.typeIndextoName(depTypeIdx) +
                                                          "." + depSchema + "." +
                                                          depName),
                                          new VbztComment("1005"),
                                          getVxxObjectType(),
                                          getEntryKey());

                  }
                  else
                  {
                     translator.logImpact("0009", "0002",
                                          new VbztComment("2001",
                                                          VxxTypeConstants.typeIndextoName(depTypeIdx) +
                                                          "." + depSchema + "." +
                                                          depName),
                                          new VbztComment("1005"),
                                          getVxxObjectType(),
                                          getEntryKey());
                  }

                  // Reported-only dependents skip the branch chain and the final
                  // sendDependencyMsgs call.
                  continue;
               }
            
               //The following is done for baseline also
               if (depTypeIdx == 33 || depTypeIdx == 32)
               {
                  // The flag is cleared even if no work item is found for the dependent. This
                  // class never sets it back to true.
                  m_noSnapshotDependents = false;
                  depWorkItem =
                                 translator.findWorkItem(
                                    !translator.isBaseline(),
                                    workitemclassname,
                                    depSchema,
                                    depName, 
                                    getVxxObjectType(),
                                    getEntryKey());
               }
               else if (depTypeIdx == 4 &&
                        (m_alterTableMove || m_alterDropColumn || m_alterRenameColumn))
               {  
                  // This branch is entered only when one of the three alter flags is set. On a
                  // move, rebuild analysis decides what the index needs and depWorkItem stays
                  // null, so no dependency messages are sent below. On a column drop or rename,
                  // the index is linked and gets the messages.
                  VbztIndexWorkItem indWorkItem = (VbztIndexWorkItem)
                      translator.findWorkItem(
                      !translator.isBaseline(),
                      workitemclassname,
                      depSchema,
                      depName, 
                      getVxxObjectType(),
                      getEntryKey()); 

                  if (indWorkItem != null)
                  {
                      if (m_alterTableMove)
                        doRebuildAnalysis(indWorkItem);// find out whether rebuild will be possible
                      else     
                        if (m_alterDropColumn || m_alterRenameColumn)
                        {
                            // This table goes into the index's dependency tree, so the index is
                            // ordered after it.
                            indWorkItem.addToDependencyTree(this);
                            depWorkItem = indWorkItem; 
                        }
                  }
               }
               else if (depTypeIdx == 13 &&
                        (m_alterDropColumn || m_alterRenameColumn) )
               {
                   //Dependent table affected by column dropping and renaming  
                   VbztTableWorkItem depTable = (VbztTableWorkItem) translator.findWorkItem(
                                           !translator.isBaseline(),
                                           workitemclassname,
                                           depSchema,
                                           depName, 
                                           getVxxObjectType(),
                                           getEntryKey());
                   if (depTable != null)
                   {
                    depWorkItem = depTable; 
                   }
               }
               else if((depTypeIdx == 17) &&
                       reason.equals("REFERENCED") &&
                       (getVboDBObjectImpl() != null ))
               {
                   // The view is always linked to this table. Messages go to it directly only on a
                   // column rename, and depWorkItem stays null so the final send does not repeat
                   // them.
                   VbztViewWorkItem view = (VbztViewWorkItem) translator.findWorkItem(
                                           !translator.isBaseline(),
                                           workitemclassname,
                                           depSchema,
                                           depName, 
                                           getVxxObjectType(),
                                           getEntryKey());
                   if (view != null)
                   {
                       view.addToDependencyTree(this);
                       if (m_alterRenameColumn)
                           sendDependencyMsgs(view,row);
                   }
               }
               else if (((depTypeIdx == 3 ||
                        (depTypeIdx == 7 || 
                         depTypeIdx == 5) || 
                         (depTypeIdx == 6) 
                        ) && 
                        reason.equals("REFERENCED") 
                        ) )
               {

                   depWorkItem = translator.findWorkItem(!translator.isBaseline(), 
                                                                     workitemclassname, 
                                                                     depSchema, 
                                                                     depName, 
                                                                     getVxxObjectType(), 
                                                                     getEntryKey());
               }
               else if (!m_repairRows &&
                        (depTypeIdx == 15) &&
                        reason == "ON_OBJECT" && m_alterTableMove)
               {
                  // we are currently not handling other types of triggers 
                  VbztTriggerWorkItem trigWorkItem = (VbztTriggerWorkItem)
                      translator.findWorkItem(
                      !translator.isBaseline(),
                      workitemclassname,
                      depSchema,
                      depName, 
                      getVxxObjectType(),
                      getEntryKey());
            
                  // This table goes into the trigger's dependency tree. depWorkItem stays null, so
                  // the trigger gets no dependency messages here.
                  if (trigWorkItem != null)
                      trigWorkItem.addToDependencyTree(this);
               }
               else if ((m_repairRows || m_alterRenameColumn) &&
                        ( depTypeIdx == 15 ||
                          depTypeIdx == 4))
               {
                  // The two types handled here get dependency messages only while repairing rows
                  // or renaming a column. Without either flag they fall through to later branches.
                  depWorkItem = translator.findWorkItem(!translator.isBaseline(),
                                                        workitemclassname,
                                                        depSchema,
                                                        depName, 
                                                        getVxxObjectType(),
                                                        getEntryKey()); 
               }
               else if (m_repairRows && depTypeIdx == 6)
               {
                  // no dependency message for this type while repairing rows
               }
               else if (m_repairRows && depTypeIdx == 13)
               {
                  // This reruns this table's own object-specific checks with its own old and new
                  // ids, not the dependent's. No messages are sent to the dependent.
                  doObjectSpecific(getOldDBObjectId(), getNewDBObjectId());
               }
               else if (depTypeIdx == 13 && 
                        reason == "FK_REF_OBJECT")
               {
                 depWorkItem = translator.findWorkItem(
                    !translator.isBaseline(),
                    workitemclassname,
                    depSchema,
                    depName, 
                    getVxxObjectType(),
                    getEntryKey());
                 
                 if (depWorkItem != null)
                 {
                    // Messages are sent only if the dependent's right-side diffs show the foreign
                    // key named by the row as existing. A missing diff collection or existence
                    // value sends nothing.
                    VbzuDiffCollection rightDiffs =
                        depWorkItem.getRightDiffs();

                    if (rightDiffs != null)
                    {
                        VbzuDiffSubobjectId fkObj = 
                            new VbzuDiffSubobjectId(fkName);

                        VbzuBoolDiffValue exists = (VbzuBoolDiffValue)
                            VbzuDiffCollection.getScalarSubObjectAttribute(
                                rightDiffs,
                                VbzuDiffSubobject.CONSTRAINT,
                                fkObj,
                                VbzuDiffAttribute.EXISTENCE,
                                VbzuDiffCollection.MATCH_NAME);

                        if ((exists != null) && exists.booleanValue())
                        {
                            depWorkItem.
                                dropCreateFKMsg(fkName, reason, true, m_wist);
                          
                            if (depWorkItem instanceof VbztTableWorkItem)
                            {
                                // the referencing foreign key depends on
                                //   this table's unique constraint

                                VbztConstraintNode pk = 
                                    m_wist.findOrCreateUniqueConstraint(this);
                                  
                                VbztConstraintNode fk = 
                                    m_wist.findOrCreateForeignConstraint(
                                        ((VbztTableWorkItem) depWorkItem));
          
                                // The referencing table's foreign key node depends on this table's
                                // unique constraint node, so the unique constraint is ordered
                                // first.
                                fk.addToDependencyTree(pk);
                            }
                        }
                    }
                 }
                 // The foreign key was already handled by dropCreateFKMsg, so depWorkItem is
                 // cleared to keep the general send below from running for this row.
                 depWorkItem = null;
              }
              else
              {
                 // This is the fallback lookup by qualified name. For example, schema "HR" and
                 // name "EMP" look up "HR.EMP", and an empty schema looks up "EMP" alone.
                 String lname = "";
                 if (depSchema != "")
                 {
                    lname = depSchema + "." + depName;
                 }
                 else
                 {
                    lname = depName;
                 }

                 depWorkItem =
                     translator.findEntry(workitemclassname,
                                                          lname);
              }

              // This is the single send point for every branch that leaves depWorkItem set.
              if (depWorkItem != null)
              {
                 sendDependencyMsgs(depWorkItem, row);
              }
              
            }  // end while

        }
        catch (Exception oce)
        {
            translator.logImpact(
                "0009", "0002",
                new VbztComment("0008", oce.toString()),
                new VbztComment("1005"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(oce);
        }

        // This runs after the catch, so the indent added above is undone whether or not the loop
        // threw. An exception stops the remaining dependents from being processed and is logged
        // once as an impact.
        translator.decrLogIndent();
    }

    private void doRebuildAnalysis()
    {
        // Passing null sends any move messages to this table's own dependency list.
        doRebuildAnalysis(null);
    }

    private void doRebuildAnalysis(VbztIndexWorkItem indWorkItem)
    {
        try
        {
            // A null implementation skips the whole analysis and produces no messages.
            VbosTableImpl    obti = (VbosTableImpl)getVboDBObjectImpl();
            if (obti != null)
            {
                boolean additionNeeded = false;
               
                // A partitioned table gets one move message per partition whose diffs carry
                // create-time attributes. A non-partitioned table gets at most one message, marked
                // with index -1.
                if (obti.asmIsPartitioned())
                {
                    for (int pIndex = 0;
                    pIndex < obti.asmNumPartitions();
                    pIndex++)
                    {
                        String pName = obti.asmGetPartitionsName(pIndex);
                        VbzuDiffSubobjectId pNameDSID = new VbzuDiffSubobjectId(pName);
      
                        VbzuDiffCollection rightDiffs = getRightDiffs();
                                                
                        if ( rightDiffs != null)
                        {
                            
                            VbzuDiffEntryEnum pAttrs =
                                rightDiffs.getScalarSubObjectAttributeEnum(
                                VbzuDiffSubobject.PARTITION,
                                pNameDSID);
                                                                        
                            if (hasCreateTimeAttrs(pAttrs))
                            {
                                //for online we don't have to call alter move partition
                                if (!canDoOnlineRedef() )
                                { 
                                    // With no index work item, the messages go to this table's own
                                    // list. From the index check, they go to the index instead.
                                    if (indWorkItem == null)
                                    {
                                        VbztDependencyMsg depMsg =
                                            VbztDependencyMsg.createAlterMoveMsg(pIndex);
                                        getDependencyMsgs().addElement(depMsg);
                                    }
                                    else  //called from the index check
                                        indWorkItem.alterMoveMsg(pIndex,m_wist);
                                    additionNeeded = true;
                                }
                            }
                        }
                    }
                }
                else     
                {
                    VbzuDiffCollection rightDiffs = getRightDiffs();
                                        
                    if ( rightDiffs != null)
                    {
                        
                        VbzuDiffEntryEnum tAttrs =
                            rightDiffs.getScalarAttributeEnum();
                                                                    
                        if (hasCreateTimeAttrs(tAttrs))
                        {
                            //Potentially can be done both:online and offline
                            if (! canDoOnlineRedef())
                            {
                                if (indWorkItem == null)
                                {
                                    VbztDependencyMsg depMsg =
                                        VbztDependencyMsg.createAlterMoveMsg(-1);
                                    getDependencyMsgs().addElement(depMsg);
                                }
                                else
                                    indWorkItem.alterMoveMsg(-1,m_wist);
                                additionNeeded = true;
                            }
                        }
                    }
                }
                // The index is linked to this table only when at least one move message was
                // produced for it.
                if ((indWorkItem != null) && additionNeeded)
                { 
                    indWorkItem.addToDependencyTree(this);
                }
            }
        }
        catch (Exception oce)
        {
            m_wist.logImpact(
                "0009", "0002",
                new VbztComment("0008", oce.toString()),
                new VbztComment("1005"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(oce);
        }
    }


	public void handleAllFKs( VbztTranslator translator)
	{	
		VbosTableImpl obti = (VbosTableImpl) getVboDBObjectImpl();

		// A table without an object implementation has no current constraints to examine.
		if (obti == null)
			return;

		VbosTabConstraintList constraints = obti.getCurrentConstraints();
		String mappedSchema = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
		Enumeration iter = constraints.elements();
		
	   //For the purposes of Linkage Dependency done by m_wist for each 
	   //	referenced object (foreign table)  	
			
		while (iter.hasMoreElements())
		{
			VbosTabConstraint row = (VbosTabConstraint) iter.nextElement();

			if (row.type.equals("FOREIGN"))
			{
				// Every foreign key of this table gets a drop/create message, whether or not the
				// referenced table has a work item.
				dropCreateFKMsg(row.name,"FK_REF_OBJECT", true, translator);

				VbztTableWorkItem fkRWorkItem = (VbztTableWorkItem)
					(translator.findWorkItem(
						!translator.isBaseline(),
						"oracle.sysman.vbz.vbzt." + "VbztTableWorkItem",
						row.refdSchema, 
						row.refdTable, 
						getVxxObjectType(),
						getEntryKey()));
				
				// The recorded referenced schema is used unless the referenced table has a work
				// item. In that case its mapped schema is compared instead.
				String foreignBaseSchema = row.refdSchema;
				
				if (fkRWorkItem != null)
					foreignBaseSchema = fkRWorkItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
				
				// link to the referenced table if it is in this table's schema
				//    or this table is being created, and the mapped schemas differ
				if (fkRWorkItem != null &&
					(getSchemaName().equals(row.refdSchema) || 
					 (getState() == 2)) && !mappedSchema.equals(foreignBaseSchema) )
				{
					VbztConstraintNode fkInfo = 
						m_wist.findOrCreateForeignConstraint(this);
					
					fkInfo.addToDependencyTree(fkRWorkItem);
					// The mapped schema of this table is recorded on the referenced table's work
					// item.
					fkRWorkItem.m_references.addElement(mappedSchema);					
				}
			}
		}
	}

	public void handleAllCKs( VbztTranslator translator)
	{        
        VbosTableImpl vboTable = (VbosTableImpl) getVboDBObjectImpl();
                
        if( vboTable == null )
            return;
        
        VbosTabConstraintList constraints = vboTable.getCurrentConstraints();
        getNewSchemaName( VbzuDiffAttribute.SCHEMA_NAME );
                
        Enumeration iter = constraints.elements();
                
        while( iter.hasMoreElements() )
        {
            VbosTabConstraint row = (VbosTabConstraint) iter.nextElement();
            	
            if( row.type.equals("CHECK"))
            {
                        
                // Each CHECK constraint marks this item for check-constraint row repair before its
                // message is created.
                setRepairRowsCK();
                
                dropCreateFKMsg(row.name,"FK_REF_OBJECT", true, translator);
                
                // The lookup uses this table's own schema and name, so the foreign constraint node
                // is linked back to this table's own work item.
                VbztTableWorkItem refdWorkItem =               
                    (VbztTableWorkItem) (m_wist.findWorkItem(
                        !translator.isBaseline(),
                        "oracle.sysman.vbz.vbzt." + "VbztTableWorkItem",
                        vboTable.getSchemaName(),
                        vboTable.getObjectName(),
                        getVxxObjectType(),
                        getEntryKey()));
                               
                if( refdWorkItem != null )
                {
                    VbztConstraintNode fkInfo =
                        m_wist.findOrCreateForeignConstraint( this );
                    
                    fkInfo.addToDependencyTree( refdWorkItem );
                                        
                    refdWorkItem.m_references.addElement(getSchemaName());
                }
            }
        }
    }

    public void createDependencyCheck(VbztTranslator translator)
    {
        // Only foreign keys are handled here. Check constraints are handled in doObjectSpecific
        // while repairing rows.
        handleAllFKs(translator);
        
        //Only foreign key constraints are considered here.
    }

   /**
    * Backing query for tables
    */
    protected VboxDependQuery queryDependents(VbztTranslator translator)
        throws VdbSQLException, VdbLostConnectionException
    {
        VboxTableDepend tDepend = new VboxTableDepend(translator.getSession());
         
        // An XML type table returns the query object without running any lookup, so it yields no
        // dependents.
        if (m_isXMLTypeTable)
        {
            return tDepend; //empty tDepend, return
        }
        
        // While repairing rows, only the check-related dependents are fetched instead of the
        // general dependents.
        if (m_repairRows)
	    tDepend.getCheckDependents(getObjectName(),
                                       getSchemaName());
        else
        tDepend.getDependents(getObjectName(),
                              getSchemaName());
        return tDepend;
    }

   /**
    * Do-specific processing for tables
    */
    protected void doObjectSpecific(VbzuDBObjectId oId, VbzuDBObjectId newId)
        throws VdbSQLException, VdbLostConnectionException
    {
        if (m_isXMLTypeTable)
        {
            return;
        }

        // Foreign keys are reprocessed only when the schema differs between the old and new ids.
        if (!(oId.getSchema()).equals(newId.getSchema()))
	{
	   handleAllFKs(m_wist);
	}

	if (m_repairRows)
	{
	   handleAllCKs(m_wist);
	}


           // Column, partition and cluster checks need the right-side diffs of a live comparison,
           // so baseline mode skips them.
           if (!m_wist.isBaseline())  //do the following only if the mode is not baseline
           {
             checkColumnsForDropsRenamesAndDatatype(m_wist);
                   
             checkPartitionsForDropsEtc();

             // clusters are checked only for altered tables
             if (getState() == 1)
             {
                     checkClustersForDrops();
             }
            }
    }

    /**
     * Creates the dependency messages for columns that were dropped,
     * renamed or had their datatype changed.
     * @arguments:
     * VbztTranslator translator -- the translator
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    
    private void checkColumnsForDropsRenamesAndDatatype(VbztTranslator translator)
    throws VdbSQLException, VdbLostConnectionException
    {
        VbzuDiffEntryEnum dEnum = 
            VbzuDiffCollection.getSubObjectIdEnumeration(getRightDiffs(),
            VbzuDiffSubobject.COLUMN);
                
        VbzuDiffEntry dEntry = null;
        // A null enumeration means there are no column diffs, and nothing is produced.
        if (dEnum != null)
        {
            while ((dEntry = dEnum.nextEntry()) != null) 
            {

                String colName = dEntry.getSubObjectIdName();
                // Each of these lookups returns null when the column has no diff for that
                // attribute. The callees below treat null as "unchanged".
                VbzuStringDiffValue dVal = (VbzuStringDiffValue) 
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()),
                    VbzuDiffAttribute.NAME, 
                    VbzuDiffCollection.MATCH_NAME);
                              
                VbzuBoolDiffValue existsVal = (VbzuBoolDiffValue) 
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()), 
                    VbzuDiffAttribute.EXISTENCE, 
                    VbzuDiffCollection.MATCH_NAME);
                
                VbzuDatatypeDiffValue datatypeVal = (VbzuDatatypeDiffValue) 
                VbzuDiffCollection.getScalarSubObjectAttribute(
                    this.getRightDiffs(),
                    VbzuDiffSubobject.COLUMN,
                    new VbzuDiffSubobjectId(
                    dEntry.getSubObjectIdName()), 
                    VbzuDiffAttribute.COLUMN_DATATYPE, 
                    VbzuDiffCollection.MATCH_NAME);
                              
                //view dependencies are built out of doDependentColumns   
                doDependentColumns(dEntry.getSubObjectIdName(),
                    dVal,
                    existsVal,datatypeVal,
                    translator);
                
                // This runs after doDependentColumns, so column messages are queued before the
                // unique and check dependencies for the same column.
                doUniqueAndCheckDependencies(dEntry.getSubObjectIdName(),
                    dVal,
                    existsVal,
                    translator);
            }
        }
    }
    
    /* Adds the dependency messages for a renamed, dropped or
     * retyped column.
     * @arguments:
     * String dep_col_name -- column name
     * VbzuStringDiffValue newName -- new column name
     * VbzuBoolDiffValue exists -- column existence info
     * VbzuDatatypeDiffValue datatypeDiff -- column datatype change
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    private void doDependentColumns(String dep_col_name, 
        VbzuStringDiffValue newName,
        VbzuBoolDiffValue exists, 
		VbzuDatatypeDiffValue datatypeDiff,
        VbztTranslator translator)
        throws VdbSQLException, VdbLostConnectionException
    {
        String             localNewColumnName       = null;
        boolean            localColumnIsRenamed     = false;
        
        // A missing existence value counts as neither dropped nor existing. Both flags are false.
        boolean            localColumnIsDropped     = 
            exists != null && !exists.booleanValue();

        boolean            columnExists			= 
            exists != null &&  exists.booleanValue();

                    
        // Any new-name diff marks the column as renamed.
        if (newName != null)  
        {
            localNewColumnName        = newName.stringValue();
            localColumnIsRenamed      = true;
        }

        if(localColumnIsRenamed)
        {
        	// The new name is recorded before the rename message is queued.
        	this.putNewColumnName(dep_col_name,localNewColumnName);
        	
        	VbztDependencyMsg depMsg =
                                VbztDependencyMsg.
                                createRenameColumnMsg(dep_col_name,
                                    localNewColumnName);
            getDependencyMsgs().addElement(depMsg);
        }
		// The datatype message is skipped only when the column is known to exist. For example,
		// with no existence diff and a datatype diff, the message is queued. With existence true,
		// it is not.
		if(datatypeDiff != null && !columnExists)
		{			
			String datatype = datatypeDiff.toString();
			VbztDependencyMsg depMsg =
					VbztDependencyMsg.
						createColumnDatatypeMsg(dep_col_name, datatype);
			getDependencyMsgs().addElement(depMsg);
        }
		// For one column, messages are appended in rename, datatype, drop order. A dropped column
		// with a datatype diff gets both of the last two.
		if(localColumnIsDropped)
        {
            VbztDependencyMsg depMsg =
                                VbztDependencyMsg.
                                createDropColumnMsg(dep_col_name);
            getDependencyMsgs().addElement(depMsg);
        }
    }

    /**
     * Check to see if new partitions were added or dropped
     * @arguments:
     * void
     * @returns:
     * void 
     */
     
    private void checkPartitionsForDropsEtc()
    {
        VbosTableImpl  obti = (VbosTableImpl)getVboDBObjectImpl();

        VbzuDiffEntryEnum dEnum = 
            VbzuDiffCollection.getSubObjectIdEnumeration( getRightDiffs(),
                VbzuDiffSubobject.PARTITION);
                
        VbzuDiffEntry dEntry = null;
        String  pName = null;
        VbzuBoolDiffValue exists = null;              
        
        // Without a partition diff or an object implementation, no partition messages are
        // produced.
        if (dEnum != null  && obti != null)
        {
            while ((dEntry = dEnum.nextEntry()) != null) 
            {
                pName = dEntry.getSubObjectIdName();
                // A partition with no existence diff produces no message.
                exists = (VbzuBoolDiffValue)
                    VbzuDiffCollection.getScalarSubObjectAttribute(
                    getRightDiffs(),
                    VbzuDiffSubobject.PARTITION,
                    dEntry.getSubObjectId(), 
                    VbzuDiffAttribute.EXISTENCE);     
                if (exists != null)
                {                         
                    if (!exists.booleanValue())
                    {
                        // The drop message carries the partition's position in the current
                        // partition list. A dropped name not found there produces no message.
                        for (int i = 0;  i < obti.asmNumPartitions();  i++)
                        {
                             if (obti.asmGetPartitionsName(i).equals(pName))
                             {
                                 VbztDependencyMsg depMsg =
                                    VbztDependencyMsg.
                                        createDropPartitionMsg(pName, i);
                                 getDependencyMsgs().
                                        addElement(depMsg);
                                 break;    
                             }
                        }
                    }
                    else
                    {
                        // An added partition is identified only by name.
                        VbztDependencyMsg depMsg =
                                    VbztDependencyMsg.createAddPartitionMsg(pName);
                        getDependencyMsgs().addElement(depMsg);
                    }
                }
            }
        }
    }

    /**
     * Determines whether the table is clustered and, if so, has the
     * cluster's work item check its cluster index.
     * 
     * @arguments:
     * void
     * @returns:
     * void
     * @throws:
     * VdbSQLException, VdbLostConnectionException
     */
    private void checkClustersForDrops()
        throws VdbSQLException, VdbLostConnectionException
    {
        VbosTableImpl  obti = (VbosTableImpl)getVboDBObjectImpl();

        String               tSchema     = null;
        String               tTableName  = null;
        
        try
        {
            // A cluster recorded on the current object marks the table as clustered.
            if (obti != null &&  obti.isClusterUsed()) 
                m_tableIsClustered = true;
                
              
            VbzuBoolDiffValue isTableClustered = (VbzuBoolDiffValue)
                  VbzuDiffCollection.getScalarAttribute(getRightDiffs(),
                                             VbzuDiffAttribute.IS_TABLE_CLUSTERED);
          
            if (isTableClustered != null)
            {                                       
              // When the diffs have a clustered value, it overrides the current object. For
              // example, a currently clustered table whose diff says false is not checked.
              m_tableIsClustered = isTableClustered.booleanValue();
            }
                  
            if (m_tableIsClustered)
            {         
                   VbzuClusterDiffValue clDiffs  = null;
                   
                   clDiffs   = (VbzuClusterDiffValue)
                           VbzuDiffCollection.getScalarAttribute(getRightDiffs(),
                                                      VbzuDiffAttribute.CLUSTER);
                   // Without a cluster diff, the cluster schema and name come from the current
                   // object.
                   if (clDiffs !=null)
                   {

                      tSchema        = clDiffs.getClusterSchema();
                      tTableName     = clDiffs.getClusterName();
                    
                       String[] tempTab = (clDiffs.getClusterCols()).getEntries();
                        
                       Vector temp = new Vector();
                        
                       for( int ii =0; ii < tempTab.length; ii++)
                         temp.addElement(tempTab[ii]);
                   }
                   else     
                   {
                       tSchema        = obti.getClusterSchema();
                       tTableName     = obti.getCluster();
                       obti.getCurrentClusterColumns();
                   }

                   // The cluster schema is passed through the schema map before the lookup, so the
                   // mapped cluster work item is found.
                   String mappedTschema = m_wist.getSchemaMap().applyMap(tSchema);
                   VbztClusterWorkItem  aClusterWorkItem;
                   aClusterWorkItem = (VbztClusterWorkItem) (
                                         m_wist.findWorkItem( true,
                                                             "oracle.sysman.vbz.vbzt." + "VbztClusterWorkItem",
                                                             mappedTschema,
                                                       tTableName,
                                                             getVxxObjectType(),
                                                             getEntryKey()));
        
                   // With no work item for the cluster, nothing is checked.
                   if( aClusterWorkItem != null )
                       aClusterWorkItem.checkForClusterIndex();
               }      
            }      
        catch( VboInsufficientInitException iie )
        {
            // Only an insufficient-init failure is logged here. SQL and lost-connection exceptions
            // propagate to the caller.
            m_wist.logImpact(
                "0009", "0002",
                new VbztComment("0008", "2123"),
                new VbztComment("1019"),
                getVxxObjectType(),
                getEntryKey());
            VxxtTRACE.stackTrace(iie);
        }
    }

  /**
   * Handles a dependency of this table: logs the impacts to be shown to the user
   * and links unique and foreign key constraints.
   *
   * @param thisDependency The dependency to be followed.
   * @param thisWI         The RootWorkItem this WorkItem is dependent on.
   * @return true if this dependency should be followed
   */
  protected boolean dropCreateHierarchy(VboxDependRow thisDependency, VbztWorkItem thisWI) {

    int refered_type = VxxTypeConstants.typeNameToIndex(thisDependency.getType());

    // This runs before the type checks below, so in data mover mode the back-registration happens
    // whatever this method returns.
    if (m_wist.getDataMoverMode()) {
      /*
       * a foreign key of the referencing table: this table is registered
       * as a dependency of the referencing table
       */
      if (thisDependency.getReason().equals("FK_REF_OBJECT")) {
        // Only a table work item can take the registration; any other referencing work item is
        // skipped.
        if (thisWI instanceof VbztTableWorkItem) {
          ((VbztTableWorkItem)thisWI).addDependencyTable(new VboxDependRow(VxxTypeConstants.typeIndextoName(13), getSchemaName(), getObjectName(), true, // isHard == 1
              thisDependency.getFKName(), "FK_REF_OBJECT"));

        }
      }
    }

    // Dependents of types 30, 28 and 29 are only logged as an impact and are never followed.
    if (refered_type == 30 || refered_type == 28 || refered_type == 29) {
      m_wist.logImpact("0009", "0002", new VbztComment("2096", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1019"), refered_type, thisDependency.getSchema() + "." + thisDependency.getName());
      return false;
    }

    // For type 32 the dependency is followed only when it is hard and this table is in state 2.
    // States 4 and 1 log an impact with different comments, and every other case returns false.
    if (refered_type == 32) {
      if (getState() == 4) {
        m_wist.logImpact("0010", "0003", new VbztComment("2149", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1055"), 13, getEntryKey());
      } else if (getState() == 1) {
        m_wist.logImpact("0010", "0003", new VbztComment("2239", thisDependency.getSchema() + "." + thisDependency.getName()), new VbztComment("1055"), 13, getEntryKey());
      } else if ( thisDependency.isHard() && getState() == 2) {
        return true;
      }
      return false;
    }

    // Hard dependencies are followed for every type except 13. Those of type 13 are only recorded
    // here and never followed.
    if (thisDependency.isHard()) {
      if (refered_type == 13) {

        if (getState() == 4 || getState() == 2) {
          String my_new_name;
          String tab_name;

          my_new_name = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
          // thisWI must be a VbztSchemaWorkItem here, or the cast throws. The reference is kept
          // only when this table stays in its schema and the dependency is a foreign key
          // reference.
          if (getSchemaName().equals(my_new_name) && thisDependency.getReason().equals("FK_REF_OBJECT")) {

            String foreign_name = ((VbztSchemaWorkItem)thisWI).getSchemaName();
            tab_name = ((VbztSchemaWorkItem)thisWI).getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
            /*
             * the referencing table is moving neither to the schema of this
             * table nor staying in its own schema
             */
            if (!tab_name.equals(my_new_name) && !tab_name.equals(foreign_name)) {
              // The Vector accepts duplicates, so the same schema name is added once for each
              // referencing table that qualifies.
              m_references.addElement(tab_name);
            }
          }
          if (thisDependency.getReason() == "FK_REF_OBJECT") {
            thisWI.dropCreateFKMsg(thisDependency.getFKName(), thisDependency.getReason(), true, m_wist);

            /*
             * the foreign key constraint depends on the unique constraint of this table
             */
            if (thisWI instanceof VbztTableWorkItem) {
              VbztConstraintNode fk_constraint;
              VbztConstraintNode uk_constraint;

              uk_constraint = m_wist.findOrCreateUniqueConstraint(this);
              fk_constraint = m_wist.findOrCreateForeignConstraint((VbztTableWorkItem)thisWI);

              // The foreign key node of the referencing table depends on the unique key node of
              // this table.
              fk_constraint.addToDependencyTree(uk_constraint);
            }
          }
        }

        return false;
      }

      return true;
    }

    // Among soft dependencies, only this case can be followed.
    if (refered_type == 17 && thisDependency.getReason() == "REFERENCED") {
      return true;
    }

    return false;
  }

  protected void setState(int a_state) {
    // The checkpoint-table check runs only when the state leaves 3. Setting 3 again while already
    // in 3 does not trigger it.
    if ((getState() == 3) && (a_state != 3)) {
      checkForJobTable();
    }
    // The check runs before the change, so getState() inside it still reports the old state.
    super.setState(a_state);
  }

  /**
   * Sets the state. When the state changes to 4 because of a storage dependency
   * which the table can follow by an ALTER ... MOVE, state 6 is set instead.
   *
   * @param a_state      The state the ObjectNode is being set to.
   * @param dependentON  The referenced depend row.
   * @param dependentOWI The referencing table's WI
   * @return true if this dependency should be followed
   */
  protected boolean setState(int a_state, VboxDependRow dependentON, VbztWorkItem dependentOWI) {
    int newState = a_state;
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    // Only a change into 4 from another state, with both the table and the depend row present, can
    // be raised to 6. Otherwise a_state is set unchanged.
    if (thisImpl != null && dependentON != null && (getState() != 4) && (a_state == 4)) {
      // This stays false when a check throws, so a failed check leaves the state at 4.
      boolean set_to_create = false;
      try {
        if (dependentON.getReason().equals("STORAGE") || dependentON.getReason().equals("LOB_STORAGE") || dependentON.getReason().equals("IOT_OVERFLOW_STORAGE") && (dependentON.getFKName() == null || dependentON.getFKName().equals("")) && thisImpl.compareDBVersionTo("9.0") >= 0) {

          set_to_create = canAlterTableMove(thisImpl);

        } else if (dependentON.getReason().equals("IOT_OVERFLOW_STORAGE") && dependentON.getFKName() != null && !dependentON.getFKName().equals("")) {

          // For this reason and PARTITION_STORAGE, the FK name field carries a partition name, so
          // the move is checked at partition level.
          set_to_create = canAlterTableMovePartition(thisImpl);

        } else if (dependentON.getReason().equals("PARTITION_STORAGE") || dependentON.getReason().equals("LOB_INDEX_STORAGE")) {
          set_to_create = canAlterTableMovePartition(thisImpl);
          /*
           * DO ONLY generate the partition-specific msgs when the table will be moved, that is: when it can be moved at all!
          */
          if (set_to_create && dependentON.getReason().equals("PARTITION_STORAGE")) {
            String relevant_part = dependentON.getFKName();
            // A move message is added only for the first partition whose name matches. With no
            // match, none is added.
            for (int p = 0; p < thisImpl.asmNumPartitions(); p++) {
              if (thisImpl.asmGetPartitionsName(p).equals(relevant_part)) {
                VbztDependencyMsg VSMo = VbztDependencyMsg.createAlterMoveMsg(p);
                getDependencyMsgs().addElement(VSMo);
                break;
              }
            }
          }
        } else if (dependentON.getReason().equals("DEF_TABLESPACE")) {
          // For DEF_TABLESPACE, only partitioned tables qualify, and index-organized ones only
          // from database 9.0.
          set_to_create = thisImpl.asmIsPartitioned() && (!thisImpl.isIOT() || thisImpl.compareDBVersionTo("9.0") >= 0);
        }
        if (set_to_create && newState == 4) {
          newState = 6;
        }

      } catch (VdbSQLException se) {
        m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(se);
      } catch (VdbLostConnectionException se) {
        m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(se);
      } catch (VboInsufficientInitException vile) {
        m_wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1019"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(vile);
      }
    }
    // The state is always set and true always returned, even after a logged exception.
    setState(newState);
    return true;
  }

  /**
   * Logs an impact entry when this table is a checkpoint table,
   * i.e. its name starts with VBZ$CHECKPOINT_SID.
   */
  void checkForJobTable() {
    // This is a case-sensitive prefix match on the table name.
    if (getObjectName().startsWith("VBZ$CHECKPOINT_SID")) {
      m_wist.logImpact("0010",
                        "0002",
                        new VbztComment("2241"),
                        new VbztComment("1019"),
                        getVxxObjectType(),
                        getEntryKey());
    }
  }

  /**
   * Queries the DB for the objects depending on a column which is renamed or
   * dropped and logs messages for them. A dropped cluster column takes the
   * table out of its cluster.
   *
   * @param colName           The column.
   * @param newColName        The new column name when renaming, otherwise null.
   * @param invokedDuringDrop false when the column is dropped.
   * @param translator        VbztTranslator object for this worklist.
   **/

  private void doUniqueAndCheckDependencies( String colName, VbzuStringDiffValue newColName, VbzuBoolDiffValue invokedDuringDrop, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {

    // Each dependent row may get a rename message, a drop message or both. With invokedDuringDrop
    // null, neither drop messages nor cluster handling occur.
    VboxColumnDepend dependChecker = new VboxColumnDepend(translator.getSession());

    dependChecker.getDependents(colName, getObjectName(), getSchemaName());
    Enumeration enumer = VboxDependRow.getDependVector(dependChecker).elements();
    VboxDependRow depRow;
    while (enumer.hasMoreElements()) {
      depRow = (VboxDependRow)enumer.nextElement();
      String depTabName = depRow.getFKName();
      String reason = depRow.getReason();
      if (newColName != null) // Doing renaming
      {
        renameColumnMsg(colName, newColName.stringValue(), depTabName, reason, translator);
      }

      // A false value means the column is dropped, so only then are drop messages written and
      // cluster columns checked.
      if (invokedDuringDrop != null && invokedDuringDrop.booleanValue() != true) {
        dropColumnMsg(colName, depTabName, reason, translator);
      }

    }
    /*
     * We should not drop a column being part of the cluster
     */

    if (invokedDuringDrop != null && invokedDuringDrop.booleanValue() != true) {

      VbosTableImpl table = (VbosTableImpl)getVboDBObjectImpl();

      try {
        if (table != null && table.isClusterUsed()) {
          String[] clusterColumns = null;
          // Get the current cluster columns, possibly modified
          VbzuClusterDiffValue diff = (VbzuClusterDiffValue)VbzuDiffCollection.getScalarAttribute( getRightDiffs(), VbzuDiffAttribute.CLUSTER);

          // A pending CLUSTER diff wins over the columns read from the table, so changes made
          // earlier in this worklist are checked.
          if (diff != null) {
            clusterColumns = diff.getClusterColumns();
          } else {
            clusterColumns = table.getTableClusterColumns();
          }

          // This keeps the IS_TABLE_CLUSTERED false diff to one per call, while an impact is still
          // logged for every matching column.
          boolean makeInNonClusterFlag = false;
          for (int j = 0; j < clusterColumns.length; j++) {
            if (colName.equals(clusterColumns[j])) {
              /*
               * The column is a cluster column: the table is taken out of
               * its cluster and the impact is logged onto the translator
               */
              if (m_tableIsClustered) {
                if (makeInNonClusterFlag == false) {
                  VbzuDiffEntry makeNonClusterDiff = new VbzuDiffEntry(VbzuDiffAttribute.IS_TABLE_CLUSTERED, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, new VbzuBoolDiffValue(false));

                  insertRightDiffs(makeNonClusterDiff);
                  makeInNonClusterFlag = true;
                }

                // This impact is logged on the translator, unlike the error below, which goes to
                // m_wist.
                translator.logImpact("0010", "0003", new VbztComment("2113", colName), new VbztComment("1077"), getVxxObjectType(), getEntryKey());
              }
            }
          }
        }
      } catch (VboInsufficientInitException e) {
        m_wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1019"), getVxxObjectType(), getEntryKey());
        VxxtTRACE.stackTrace(e);
      }
    }
  }

  /**
   * Generates the FK prelude step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateFKPrelude(VbztScript stmtCntr, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    // Constraint storage is turned off before any early return, so even in state 2 the table keeps
    // this setting.
    thisImpl.setUseConstraintStorage(false);

    if (getState() == 2) {
      return;
    }

    // without FK prelude diffs neither a step nor its comments are generated
    if (getFKPreludeDiffs() == null || getFKPreludeDiffs().isEmpty()) {
      return;
    }

    // The prelude heading is written once per translator, above the next step number. With
    // m_repairRowsCK set the flag stays unset, so a later table may still write it.
    if (!translator.m_fkPreludeCommentGiven && m_fkCommentsWanted) {
      int c_stmt = stmtCntr.getStepNo() + 1;
      if (!m_repairRowsCK){
        stmtCntr.putCommentProceed(c_stmt, new VbztComment("3108"));
        stmtCntr.putCommentProceed(c_stmt, new VbztComment("3103"));
        translator.m_fkPreludeCommentGiven = true;
      }
    }

    try {
      // The table is reverted before and after, so only the prelude diffs are applied while SQL is
      // generated. The second revert also runs after a caught exception.
      thisImpl.revert();

      applyDiffs(getFKPreludeDiffs());
      stmtCntr.putStep(getFKPreludeComments(), thisImpl.getSQLText(), reverseAlter());
    } catch (java.lang.IllegalArgumentException il) {
      translator.logImpact( "0009", "0002", new VbztComment("0008", il.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(il);
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    }

    thisImpl.revert();

  }

  /**
   * Generates the UK prelude step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateUKPrelude(VbztScript stmtCntr, VbztTranslator translator) throws VdbSQLException, VdbLostConnectionException {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    if (getState() == 2) {
      return;
    }

    // without UK prelude diffs neither a step nor its comments are generated
    if (getUKPreludeDiffs() == null || getUKPreludeDiffs().isEmpty()) {
      return;
    }

    if (!translator.m_ukPreludeCommentGiven && m_ukCommentsWanted) {
      int c_stmt = stmtCntr.getStepNo() + 1;
      stmtCntr.putCommentProceed(c_stmt, new VbztComment("3109"));
      stmtCntr.putCommentProceed(c_stmt, new VbztComment("3112"));
      translator.m_ukPreludeCommentGiven = true;
    }

    try {
      thisImpl.revert();

      applyDiffs(getUKPreludeDiffs());

      stmtCntr.putStep(getUKPreludeComments(), thisImpl.getSQLText(), reverseAlter());

      // In FP mode the indexes of the constraints are removed from
      // their tablespaces in the translator.
      Enumeration indexes = m_constraintIndexes.keys();
      while (indexes.hasMoreElements()) {
        String key = (String)indexes.nextElement();
        VbosIndexImpl index = (VbosIndexImpl)((VbztIndexWorkItem)m_constraintIndexes.get(key)).getVboDBObjectImpl();
        if (isFP()) {
          translator.removeObjectFromTablespace(index, index.getTablespace(), getTypeName(), "generateUKPrelude for constraint "+key);
        }
      }

      // Taking the diff out after the step keeps the UK wrapup, which replays the UK prelude
      // diffs, from applying it again. After an exception it stays in.
      if (m_PKDeleteDiff != null) { // remove it right now
        getUKPreludeDiffs().remove(m_PKDeleteDiff);
      }

    } catch (java.lang.IllegalArgumentException il) {
      translator.logImpact("0009", "0002", new VbztComment("0008", il.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(il);
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (oracle.sysman.vbo.VboInitFailureException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", vile.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    }

    thisImpl.revert();

  }

  /**
   * Generates the FK wrapup step of this table.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateFKWrapup(VbztScript stmtCntr, VbztTranslator translator) {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    if (getFKPreludeDiffs() != null && getFKPreludeDiffs().isEmpty()) {
      // do nothing
    }

    thisImpl.revert();
    try {
      // Forced extent clauses are cleared before and after the diffs are applied: at table level
      // when not partitioned, otherwise for every partition.
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      // The order matters. After the switch, the prelude-plus-right state is the original, and the
      // right diffs are applied again to rebuild the current state on top of it before the wrapup
      // diffs.
      applyDiffs(getFKPreludeDiffs());
      applyDiffs(getRightDiffs());
      /*
       * Switch the original and current
      */
      thisImpl.switchOriginalAndCurrent();

      /*
       * Apply again since the original has now been switched
      */
      applyDiffs(getRightDiffs());
      applyDiffs(getFKWrapupDiffs());

      // Dropped-column state is reset before the SQL text is taken.
      thisImpl.initDropColumn();
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        // clear partition level force extent
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      String fwdSql = thisImpl.getSQLText();
      String backSql = reverseAlter();
      boolean nullFwd = false;
      boolean nullBack = false;
      // Null and empty SQL count alike.
      if (fwdSql == null || fwdSql.length() == 0) {
        nullFwd = true;
      }
      if (backSql == null || backSql.length() == 0) {
        nullBack = true;
      }
      // A step is written when either direction has SQL. The heading is written only when there is
      // forward SQL.
      if (!nullFwd || !nullBack) {
        if (!translator.m_fkWrapupCommentGiven && !nullFwd && m_fkCommentsWanted) {
          int c_stmt = stmtCntr.getStepNo() + 1;
          if (!m_repairRowsCK){
            stmtCntr.putCommentProceed(c_stmt, new VbztComment("3110"));
            translator.m_fkWrapupCommentGiven = true;
          }
        }
        stmtCntr.putStep(getFKWrapupComments(), fwdSql, backSql);
      }

    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (Exception e) {
      translator.logImpact("0009", "0002", new VbztComment("0008", e.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }

    thisImpl.revert();
  }

  /**
   * Generates the UK wrapup step of this table.
   * Corresponds to generateUKPrelude.
   *
   * @param stmtCntr Statement Container.
   * @param translator VbztTranslator object for this worklist.
   */
  public void generateUKWrapup(VbztScript stmtCntr, VbztTranslator translator) {
    VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (thisImpl == null) {
      return;
    }
    // Unlike the FK wrapup, this returns at once without UK prelude diffs, before constraint
    // storage is changed.
    if (getUKPreludeDiffs() == null || getUKPreludeDiffs().isEmpty()) {
      return;
    }
    thisImpl.setUseConstraintStorage(false);

    thisImpl.revert();
    try {
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        thisImpl.asmClearAllPartitionsForceExtent();
      }

      applyDiffs(getUKPreludeDiffs());
      applyDiffs(getRightDiffs());
      /*
       * Switch the original and the current
      */
      thisImpl.switchOriginalAndCurrent();

      /*
       * Apply again, since the original has now been switched
      */
      applyDiffs(getRightDiffs());

      applyDiffs(getUKWrapupDiffs());

      thisImpl.initDropColumn();
      if (thisImpl.asmIsPartitioned() == false) {
        thisImpl.asmSetForceExtentClauses(false);
      } else {
        // clear partition level force extent
        thisImpl.asmClearAllPartitionsForceExtent();
      }
      String fwdSql = thisImpl.getSQLText();
      String backSql = reverseAlter();
      boolean nullFwd = false;
      boolean nullBack = false;
      if (fwdSql == null || fwdSql.length() == 0) {
        nullFwd = true;
      }
      if (backSql == null || backSql.length() == 0) {
        nullBack = true;
      }
      if (!nullFwd || !nullBack) {
        if (!translator.m_ukWrapupCommentGiven && !nullFwd && m_ukCommentsWanted) {
          int c_stmt = stmtCntr.getStepNo() + 1;
          stmtCntr.putCommentProceed(c_stmt, new VbztComment("3111"));
          translator.m_ukWrapupCommentGiven = true;
        }
        stmtCntr.putStep(getUKWrapupComments(), fwdSql, backSql);
      }
    } catch (oracle.sysman.vbo.VboInsufficientInitException vile) {
      translator.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(vile);
    } catch (Exception e) {
      translator.logImpact("0009", "0002", new VbztComment("0008", e.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
    thisImpl.revert();
  }

  /**
   * Retrieve the definition of an Object.
   *
   * @param change_type The change type passed on to the table.
   */
  protected Vector getDefinitionTextVector(short change_type) throws oracle.sysman.vbo.VboInsufficientInitException {
    try {
      VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
      if (tableImpl != null) {
        tableImpl.setUseConstraintStorage(false);
        // The VboInsufficientInitException is passed to the caller. Database errors are logged,
        // and an empty Vector is returned, as it is for a missing table.
        return tableImpl.doSQLTextArray(VboDBObjectImpl.DEFINITION, change_type);
      }
    } catch (VdbSQLException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    } catch (VdbLostConnectionException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    }
    return new Vector();
  }

  /**
   * Retrieve the SQL Text of an Object.
   *
   * @param change_type The change type passed on to the table.
   */
  protected String getSQLText(short change_type) throws oracle.sysman.vbo.VboInsufficientInitException {
    try {
      VbosTableImpl thisImpl = (VbosTableImpl)getVboDBObjectImpl();

      if (thisImpl == null) {
        // An empty string is returned both for a missing table and after a logged database error.
        return "";
      }
      thisImpl.setUseConstraintStorage(false);
      return thisImpl.doSQLText(VboDBObjectImpl.SHOW_SQL, change_type);
    } catch (VdbSQLException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2011", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    } catch (VdbLostConnectionException se) {
      m_wist.logImpact("0009", "0002", new VbztComment("2012", se.reason), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(se);
    }
    return "";
  }

  protected String getSqlText( Vector v, int index) {
    // The index is not checked. Vector.elementAt throws for an index out of range, and the cast
    // fails for a non-String element.
    return (String)v.elementAt(index);
  }

   /**
    * Returns null when there is no object, or after logging the impact of an SQL or connection
    * error. Insufficient-init errors propagate.
    */
   private Vector getSqlVector(short iType) throws VboInsufficientInitException
   {
      try
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         // get a reference to the vbo object information ready to repeat reading of the ddl
         if (table == null)
         {
            return null;
         }
         // don't dump constraints, deal with these at end of life of vbo object
         table.setUseConstraintStorage(false);
         return table.doSQLTextArray(VboDBObjectImpl.SHOW_SQL, iType);
      }
      catch (VdbSQLException e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("2011", e.reason), new VbztComment("1008"),
               getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
         return null;
      }
      catch (VdbLostConnectionException e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("2012", e.reason), new VbztComment("1008"),
               getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
         return null;
      }
   }

   /**
    * Generates the statements that undo the alteration by swapping original and current
    * definitions, generating SQL, then swapping back. SQL and connection errors are caught inside
    * getSqlVector, so they still reach the swap back and only yield null.
    */
   protected Vector reverseAlterVector(short iType) throws VboInsufficientInitException
   {
      VboDBObjectImpl table = getVboDBObjectImpl();

      if (table == null)
      {
         return null;
      }

      // don't dump constraints, deal with these at end of life of vbo object
      ((VbosTableImpl) table).setUseConstraintStorage(false);

      // swap original and current definitions to generate the reverting statements
      table.switchOriginalAndCurrent();

      if (m_dropColOnRevert)
      {
         ((VbosTableImpl) table).setColsToRemoveFromColLists();
      }

      ((VbosTableImpl) table).setReverting(true);
      Vector vSqlStatements = getSqlVector(iType);
      ((VbosTableImpl) table).setReverting(false);
      // revert back to normal
      table.switchOriginalAndCurrent();

      return vSqlStatements;

   }

   /**
    * The revert statements, each at the index of the forward statement that it undoes, null at
    * that of a forward statement that none undoes; those that undo none follow.
    */
   private Vector pairReverts(Vector forward, Vector revert)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      Vector left = new Vector(revert);
      Vector paired = new Vector();
      for (int i = 0; i < forward.size(); i++)
      {
         Object undo = null;
         for (int r = 0; undo == null && r < left.size(); r++)
         {
            if (table.undoes(getSqlText(left, r), getSqlText(forward, i)))
            {
               undo = left.remove(r);
            }
         }
         paired.addElement(undo);
      }
      paired.addAll(left);
      return paired;
   }

   private String getDropText(String schema, String name)
   {
      return "DROP TABLE \"" + schema + "\".\"" + name + "\"";
   }

   /**
    * With useTarget the work item's schema and name are used. Otherwise the object's own names are
    * used, falling back to the work item's names when there is no object.
    */
   protected String getDropText(boolean useTarget)
   {
      String schema = getSchemaName();
      String name   = getObjectName();
      VbosSchemaObjectImpl table = (VbosSchemaObjectImpl) getVboDBObjectImpl();
      if (!useTarget && (table != null))
      {
         schema = table.getSchemaName();
         name   = table.getObjectName();
      }
      return getDropText(schema, name);
   }

   private String getDropTextWithCascadeConstraints(boolean useTarget)
   {
      return getDropText(useTarget) + " CASCADE CONSTRAINTS";
   }

   /**
    * The separator goes only between included columns. For example, A and B with ", " give "A",
    * "B" in quotes, and no included columns give an empty string.
    */
   private String getNewColumnsTypeList(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();
         Enumeration counter = tableObject.getCurrentColumns().elements();

         VbosTabColumn column;
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               columnlist.append("\"");
               // Each type description is quoted, so the list keeps the same brace-field format as
               // the name lists.
               columnlist.append(VbosTabColumnList.datatypeDesc(column, m_wist.getSession()));
               columnlist.append("\"");
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("0008", e.toString()),
                          new VbztComment("1008"), getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   /**
    * Without a predicate, only columns that are not new are kept. With a predicate, isNew is
    * ignored and a column is kept only if its name is absent from m_sourceColumnsNotDropped, which
    * must then be non-null.
    */
   private boolean includeColumn(boolean usePredicate, VbosTabColumn column)
   {
      boolean colFilterOK = (! column.isNew);
      if (usePredicate)
      {
         colFilterOK = (m_sourceColumnsNotDropped.get(column.name) == null);
      }
      return colFilterOK;
   }

   private String getNewColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();
         Enumeration counter = tableObject.getCurrentColumns().elements();

         VbosTabColumn column;
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               columnlist.append("\"" + column.name + "\"");
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("0008", e.toString()),
                          new VbztComment("1008"), getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   private String getOldColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate)
   {
      return getOldColumnsText(tableObject, clause, usePredicate, false);
   }

   /**
    * The current column list drives the order, and each current column is matched to its original
    * by ordinal, so a renamed column is selected under its old name. For example, ordinal 2
    * renamed from B to C selects "B" here while the new-columns list inserts "C".
    */
   private String getOldColumnsText(VbosTableImpl tableObject, String clause, boolean usePredicate, boolean nlsTranslateWanted)
   {
      try
      {
         StringBuffer columnlist = new StringBuffer();

         VbosTabColumnList origCols = tableObject.getOriginalColumns();
         Enumeration counter = tableObject.getCurrentColumns().elements();
         VbosTabColumn column;
         // From version 9.0 onward this is passed as toDefault, which suppresses only the CHAR to
         // NCHAR translation.
         boolean noTranslate   = (tableObject.compareDBVersionTo("9.0") >= 0);
         boolean firstPass = true;
         // separate each column by clause
         while (counter.hasMoreElements())
         {
            column = (VbosTabColumn) counter.nextElement();

            if (includeColumn(usePredicate, column))
            {
               if (!firstPass)
               {
                  columnlist.append(clause);
               }
               else
               {
                  firstPass = false;
               }
               String columnText = null;
               // With a predicate the current name is used directly, with no ordinal mapping or
               // translation.
               if (usePredicate) columnText = "\"" + column.name + "\"";
               else
               if (nlsTranslateWanted)
               {
                  // The LONG to LOB column is matched by its original name and takes precedence
                  // over any NLS translation.
                  if ((m_longToLobColName != null)
                     &&
                      (m_longToLobColName.equals(origCols.columnWithOrdinal(column.ordinal).name))
                     )
                  {
                     columnText = "TO_LOB(\"" + origCols.columnWithOrdinal(column.ordinal).name + "\")";
                  }
                  else
                  {
                     columnText = doNLSTranslate(origCols.columnWithOrdinal(column.ordinal), column, noTranslate);
                  }
               }
               else
               {
                  columnText = "\"" + origCols.columnWithOrdinal(column.ordinal).name + "\"";
               }

               columnlist.append(columnText);
            }
         }
         return new String(columnlist);
      }
      catch (Exception e)
      {
         m_wist.logImpact("0009", "0002", new VbztComment("0008", e.toString()),
                          new VbztComment("1008"), getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
      }
      return null;
   }

   /**
    * CHAR or VARCHAR2 going to NCHAR or NVARCHAR2 is wrapped in TRANSLATE USING NCHAR_CS unless
    * toDefault is set. NCHAR or NVARCHAR2 going to CHAR or VARCHAR2 is always wrapped in TRANSLATE
    * USING CHAR_CS. The original name is kept as the alias, and datatype names are matched
    * exactly.
    */
   private String doNLSTranslate(VbosTabColumn origColumn, VbosTabColumn column, boolean toDefault)
   {
      String columnText = null;

      // determine if original is N or not N
      boolean oCharN   = (origColumn.datatype.equals("NCHAR")    || origColumn.datatype.equals("NVARCHAR2"));
      boolean oChar    = (oCharN ? false :
                          (origColumn.datatype.equals("CHAR")    || origColumn.datatype.equals("VARCHAR2")));

      boolean cCharN   = (column.datatype.equals("NCHAR")    || column.datatype.equals("NVARCHAR2"));
      boolean cChar    = (cCharN ? false :
                            (column.datatype.equals("CHAR")    || column.datatype.equals("VARCHAR2")));

      if (oChar && cCharN && !toDefault)
      {
         columnText = "TRANSLATE(\"" + origColumn.name + "\" USING NCHAR_CS) \"" + origColumn.name + "\"";
      }
      else
      if (oCharN && cChar)
      {
         columnText = "TRANSLATE(\"" + origColumn.name + "\" USING CHAR_CS) \"" + origColumn.name + "\"";
      }
      else
      {
         columnText = "\"" + origColumn.name + "\"";
      }
      return columnText;
   }

   /**
    * The forward copy goes from the table into the recovery table, and the revert form below swaps
    * the two tables, schema and name.
    */
   private String getInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getInsertTextUL(table.getSchemaName(), table.getObjectName(), getSchemaName(), getRecoveryName(getObjectName()));
      }
      return null;
   }
   private String getRevertInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getInsertTextUL(getSchemaName(), getRecoveryName(getObjectName()), table.getSchemaName(), table.getObjectName());
      }
      return null;
   }
      
   /**
    * Both column lists use original names, because these copies run between tables that share the
    * original definition.
    */
   private String getInsertTextUL(String fromSchemaName, String fromTableName, String toSchemaName, String toTableName)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "INSERT /*+ APPEND */ INTO \"" + toSchemaName + "\".\"" + toTableName + "\" ( "
               + getOldColumnsText(table, ", ", false) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", false) + " FROM "
               + "\"" + fromSchemaName + "\"." + "\"" + fromTableName + "\"";
      }
      return null;
   }

   /**
    * Copies rows from the recovery table back into the object's table, inserting by current names
    * and selecting original names with NLS and LONG to LOB handling.
    */
   private String getInsertText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "INSERT /*+ APPEND */ INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( "
               + getNewColumnsText(table, ", ", false) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", false, true) + " FROM "
               + "\"" + getSchemaName() + "\"." + "\"" + getRecoveryName(getObjectName()) + "\"";
      }
      return null;
   }

   private String getLongInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getLongInsertTextUL(table.getSchemaName(), table.getObjectName(), getSchemaName(), getRecoveryName(getObjectName()));
      }
      return null;
   }
   private String getLongRevertInsertTextUL()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return getLongInsertTextUL(getSchemaName(), getRecoveryName(getObjectName()), table.getSchemaName(), table.getObjectName());
      }
      return null;
   }
   /**
    * Produces six fields in a fixed order: fetch columns, name columns, type list, SELECT, INSERT
    * ... VALUES, and then the commit interval. Both tables share the original column names, so the
    * original list serves for the SELECT and for the INSERT as well.
    */
   private String getLongInsertTextUL(String fromSchemaName, String fromName, String toSchemaName, String toName)
   {

      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String fetchCols = "{ " + getOldColumnsText(table, " ", false) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", false) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", false) + " FROM " + "\"" + fromSchemaName + "\".\"" + fromName + "\" } ";
         String insert = "{ INSERT INTO \"" + toSchemaName + "\".\"" + toName + "\" ( " + getOldColumnsText(table, ", ", false) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         // the fetch column list is used both as fetch and as name list
         return fetchCols + fetchCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }


   private String getTruncateTextUL()
   {
      // The recovery table always lives in the work item's schema.
      return "TRUNCATE TABLE \"" + getSchemaName() + "\".\"" + getRecoveryName(getObjectName()) + "\" DROP STORAGE";
   }



      private String getLongInsertText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String fetchCols = "{ " + getOldColumnsText(table, " ", false) + " } ";
         String nameCols = "{ " + getNewColumnsText(table, " ", false) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", false) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", false, true) + " FROM " + "\"" + getSchemaName() + "\".\"" + getRecoveryName(getObjectName()) + "\" } ";
         String insert = "{ INSERT INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( " + getNewColumnsText(table, ", ", false) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         // The fields stay in the same order as the UL form, except that the name list here uses
         // the new column names.
         return fetchCols + nameCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }

   private String getTruncateText()
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         return "TRUNCATE TABLE \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" DROP STORAGE";
      }
      return null;
   }

   /**
    * Requires the object to be present, since the table is used without a check.
    */
   private String getSetLoggingText(String tabName, boolean logging)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      return "ALTER TABLE " + "\"" + table.getSchemaName() + "\".\"" + tabName + "\" " + (logging ? "LOGGING" : "NOLOGGING");
   }

   private String getCloneDataText(String dbLinkNm)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String where = getPredicateWhereClause();

         String dbLink = "";
         if (dbLinkNm != null)
         {
            dbLink = "@" + dbLinkNm;
         }

         String fetchCols = "{ " + getOldColumnsText(table, " ", true) + " } ";
         String nameCols = "{ " + getNewColumnsText(table, " ", true) + " } ";
         String ddFetchSelCols = "{ " + getNewColumnsTypeList(table, " ", true) + " } ";
         String select = "{ SELECT " + getOldColumnsText(table, ", ", true) + " FROM " + "\"" + getPreMapSchemaName() + "\".\"" + getObjectName()
               + "\"" + dbLink + where + " } ";
         String insert = "{ INSERT INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( " + getNewColumnsText(table, ", ", true) + " ) VALUES } ";
         String arSize = getCommitInterval() + " ";

         return fetchCols + nameCols + ddFetchSelCols + select + insert + arSize;
      }
      return null;
   }

   /**
    * Returns an empty string unless data mover mode is on and the composed predicate is non-empty.
    * The leading newline and WHERE let it be appended straight after the table name or link.
    */
   private String getPredicateWhereClause()
   {
      String predicate = "";
      if (m_wist.getDataMoverMode())
      {
         String composed = getComposedPredicate();
         if ((composed != null) && !composed.equals(""))
         {
            predicate = "\n WHERE " + composed;
         }
      }

      return predicate;
   }

   private String getInsertSelectCloneDataText(String dbLinkNm)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String where = getPredicateWhereClause();

         String dbLink = "";
         if (dbLinkNm != null)
         {
            dbLink = "@" + dbLinkNm;
         }

         return "INSERT /*+ APPEND */ INTO \"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\" ( "
               + getNewColumnsText(table, ", ", true) + " ) " + "SELECT "
               + getOldColumnsText(table, ", ", true) + " FROM " + "\"" + getPreMapSchemaName() + "\".\""
               + getObjectName() + "\"" + dbLink + where;
      }
      return null;
   }

   private String getAlterTableMoveText(String schema, String tableName, String storageClause)
   {
      return getAlterTableMoveText(schema, tableName, storageClause, false);
   }

   /**
    * The ASM storage text follows the tablespace only when isASM is set and the object exists.
    */
   private String getAlterTableMoveText(String schema, String tableName, String storageClause, boolean isASM)
   {
      String asmText = "";
      if (isASM)
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         if (table != null)
         {
            asmText = table.asmStorageClause();
         }
      }

      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE TABLESPACE \"" + storageClause + "\"" + asmText;
   }

   private String getAlterTableMoveOverflowText(String schema, String tableName, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE" + getOverflowClause(storageClause);
   }

   private String getOverflowClause(String storageClause)
   {
      return " OVERFLOW TABLESPACE \"" + storageClause + "\"";
   }

   private String getAlterTableModDefAttText(String schema, String tableName, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MODIFY DEFAULT ATTRIBUTES TABLESPACE \"" + storageClause + "\"";
   }

   /**
    * The storage tablespace doubles as the IOT overflow tablespace, with no ASM and partition
    * index 0.
    */
   private String getAlterTableMovePartitionsText(String schema, String tableName, String partName, String storageClause, boolean isIOT)
   {
      return getAlterTableMovePartitionsText(schema, tableName, partName, storageClause, isIOT, storageClause, false, 0);
   }

   /**
    * A null storageClause drops both the TABLESPACE clause and the ASM text. The overflow clause
    * is added only for an IOT with a non-null iotClause.
    */
   private String getAlterTableMovePartitionsText(String schema, String tableName, String partName, String storageClause, boolean isIOT, String iotClause, boolean isASM, int partIndex)
   {
      String applyStorage = "";
      if (storageClause != null)
      {
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         String asmText = "";
         if (isASM && table != null)
         {
            asmText = table.asmPartitionStorageClause(partIndex, 13);
         }

         applyStorage = " TABLESPACE \"" + storageClause + "\"" + asmText;
      }

      String applyToIOT = "";
      if (isIOT && iotClause != null)
      {
         applyToIOT = " OVERFLOW TABLESPACE \"" + iotClause + "\"";
      }

      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE PARTITION \"" + partName + "\"" + applyStorage + applyToIOT;
   }

   private String getAlterTableMoveLOBsText(String schema, String tableName, String lobCol, String storageClause)
   {
      return "ALTER TABLE \"" + schema + "\".\"" + tableName + "\" MOVE LOB (\"" + lobCol + "\") STORE AS (TABLESPACE \"" + storageClause + "\")";
   }

   /**
    * Builds the recovery table for dropped columns, where OCM$$ROWID always comes first, followed
    * by each column with its described type. Returns null when there is no object or no session.
    */
   private String getDropColRecoTableDef(String tempName, VbosTabColumn[] columns, String tsName)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         VdbAutoCommitSession session = table.getSession();
         if (session != null)
         {
            String statement = "CREATE TABLE " + " \"" + getSchemaName() + "\".\"" + tempName + "\" ( \"OCM$$ROWID\" ROWID";
            for (int i = 0; i < columns.length; i++)
            {
               String columnType = VbosTabColumnList.datatypeDesc(columns[i], session);
               statement += ", \"" + columns[i].name + "\" " + columnType;
            }
            statement += ")";
            return statement;
         }
      }
      return null;
   }

   private String getDropColInsertText(String tabName, VbosTabColumn[] columns)
   {
      VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
      if (table != null)
      {
         String colList = "";
         for (int i = 0; i < columns.length; i++)
         {
            if (i > 0)
            {
               colList += ", ";
            }
            colList += "\"" + columns[i].name + "\"";
         }
         // The source ROWID is copied into OCM$$ROWID so the revert update can find each row
         // again. The revert only works while those ROWIDs stay unchanged.
         return "INSERT /*+ APPEND */ INTO \"" + getSchemaName() + "\".\"" + tabName + "\" ( \"OCM$$ROWID\", " + colList + " ) " + "SELECT ROWID, " + colList
               + " FROM " + "\"" + table.getSchemaName() + "\".\"" + table.getObjectName() + "\"";
      }

      return null;
   }

   /**
    * Restores dropped column values by matching each row's ROWID against OCM$$ROWID in the
    * recovery table. A row with no match there gets NULL in every listed column, which is standard
    * UPDATE ... SET (...) = (subquery) behaviour.
    */
   private String getDropColRevertUpdateText(String tempName, String schema, String tableName, VbosTabColumn[] columns)
   {
      String updateText = "UPDATE " + "\"" + schema + "\".\"" + tableName + "\" T" + " SET ( ";
      String colList = "";
      for (int i = 0; i < columns.length; i++)
      {
         if (i > 0)
         {
            colList += ", ";
         }
         colList += "\"" + columns[i].name + "\"";
      }
      String whereText = " ) = ( SELECT " + colList + " FROM \"" + getSchemaName() + "\".\"" + tempName + "\" R WHERE T.ROWID = R.\"OCM$$ROWID\" )";
      return updateText + colList + whereText;
   }

   /**
    * Uses true for the second argument.
    */
   boolean canAlterTableMove(VbosTableImpl table) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
   {
      return canAlterTableMove(table, true);
   }

  /**
   * Returns true only on 8.1 or later, for a non-partitioned table that passes noLongColumns().
   * With checkDiffs set, every right-side difference must also be a storage attribute.
   */
  boolean canAlterTableMove(VbosTableImpl tableImpl, boolean checkDiffs)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    if (tableImpl.compareDBVersionTo("8.1") < 0)
      return false;

    if (tableImpl.asmIsPartitioned())
      return false;

    if (!noLongColumns())
      return false;

    // A move is only possible if every right-side difference is one of the
    // storage-related attributes below.
    if (checkDiffs)
    {
      VbzuDiffCollection rightDiffs = getRightDiffs();
      if (rightDiffs != null)
      {
        VbzuDiffEntryEnum vdee = rightDiffs.elements();
        if (vdee != null)
        {
          VbzuDiffEntry entry;
          while ((entry = vdee.nextEntry()) != null)
          {
            VbzuDiffAttribute attr = entry.getAttributeType();
            // Any attribute outside this list rules out the move, so a new storage attribute must
            // be added here to allow it. Null or empty diffs allow the move.
            if (!attr.equals(VbzuDiffAttribute.TABLESPACE)      &&
                !attr.equals(VbzuDiffAttribute.INIEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.NEXTEXTENT)      &&
                !attr.equals(VbzuDiffAttribute.MINEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.MAXEXTENT)       &&
                !attr.equals(VbzuDiffAttribute.PCTINCREASE)     &&
                !attr.equals(VbzuDiffAttribute.FREELISTS)       &&
                !attr.equals(VbzuDiffAttribute.FREELIST_GROUPS) &&
                !attr.equals(VbzuDiffAttribute.PCTFREE)         &&
                !attr.equals(VbzuDiffAttribute.PCTUSED)         &&
                !attr.equals(VbzuDiffAttribute.INITRANS)        &&
                !attr.equals(VbzuDiffAttribute.MAXTRANS)        &&
                !attr.equals(VbzuDiffAttribute.OPTIMAL)         &&
                !attr.equals(VbzuDiffAttribute.ENABLE_IN_ROW)   &&
                !attr.equals(VbzuDiffAttribute.CHUNK)           &&
                !attr.equals(VbzuDiffAttribute.PCTVERSION)      &&
                !attr.equals(VbzuDiffAttribute.FORCE_REBUILD)   &&
                !attr.equals(VbzuDiffAttribute.PCT_THRESHOLD)   &&
                !attr.equals(VbzuDiffAttribute.INCLUDE_COLUMN)  &&
                !attr.equals(VbzuDiffAttribute.OVERFLOW))
              return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Partition moves need only 8.0 or later.
   */
  boolean canAlterTableMovePartition(VbosTableImpl tableImpl)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    if (tableImpl.compareDBVersionTo("8.0") < 0)
      return false;

    return true;
  }

  static boolean hasForceRebuildAttr(VbzuDiffEntryEnum vdee)
  {
    // Return true if the FORCE_REBUILD attribute is among the entries.
    VbzuDiffEntry entry = null;
    Object oldDataObj = null;
    // This consumes the enumeration. vdee must not be null.
    while ((entry = vdee.nextEntry()) != null)
    {
      VbzuDiffAttribute attr = entry.getAttributeType();
      if (attr.equals(VbzuDiffAttribute.FORCE_REBUILD))
        return true;
    }
    return false;
  }

  // Return true if any Create-Time attributes are set on the VbzuDiffEntryEnum
  static boolean hasCreateTimeAttrs(VbzuDiffEntryEnum vdee)
  {
    VbzuDiffEntry entry = null;
    // This consumes the enumeration and stops at the first match, so a given enumeration can be
    // tested only once. vdee must not be null.
    while ((entry = vdee.nextEntry()) != null)
    {
      VbzuDiffAttribute diffAttribute = entry.getAttributeType();
      if (isCreateTimeAttr(diffAttribute))
        return true;
    }
    return false;
  }

  // Return true if the VbzuDiffAttribute is a Create-Time attribute
  static boolean isCreateTimeAttr(VbzuDiffAttribute attr)
  {
    // Every attribute here is also in the move list of canAlterTableMove, so any create-time
    // difference is movable.
    if (attr.equals(VbzuDiffAttribute.TABLESPACE)      ||
        attr.equals(VbzuDiffAttribute.MINEXTENT)       ||
        attr.equals(VbzuDiffAttribute.INIEXTENT)       ||
        attr.equals(VbzuDiffAttribute.INITRANS)        ||
        attr.equals(VbzuDiffAttribute.FREELISTS)       ||
        attr.equals(VbzuDiffAttribute.FREELIST_GROUPS) ||
        attr.equals(VbzuDiffAttribute.ENABLE_IN_ROW)   ||
        attr.equals(VbzuDiffAttribute.CHUNK)           ||
        attr.equals(VbzuDiffAttribute.FORCE_REBUILD))
      return true;

    return false;
  }

  private String getScratchTablespace()
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    /* The scratch tablespace is the configured temporary tablespace or,
       if none is set, the tablespace the table is in.  The result is
       cached.
    */

    if (m_scratchTS == null)
    {
      m_scratchTS = m_wist.getTempTablespace();
      // An empty temporary tablespace name counts as unset. If no table impl exists, the result
      // stays unset and is looked up again on the next call.
      if (m_scratchTS == null || m_scratchTS.equals(""))
      {
        VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
        if (tableImpl != null)
          m_scratchTS = tableImpl.getTablespace();
      }
    }

    return m_scratchTS;
  }

  /**
   * Emits the left-side steps that move storage to the scratch tablespace, or that save
   * dropped-column data to a recovery table, each with its revert.
   */
  protected void genLeftAlterCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
    if (tableImpl == null)
      return;

    tableImpl.setUseConstraintStorage(false);

    // The scratch tablespace is where the table is moved to temporarily
    String scratchTS = getScratchTablespace();

    // Scratch steps are generated only when the always-use-temp option is on and the scratch
    // tablespace is non-empty, or in drop-column mode. So in the else branch scratchTS is never
    // null, and the equals calls on it below cannot throw.
    if ((m_wist.getAlwaysUseTempTablespace() && scratchTS != null &&
         !scratchTS.equals("")) || m_alterDropColumn)
    {
      // Save the data of the dropped columns in a recovery table
      if (m_alterDropColumn)
      {
        // getDropColumns is read between applyDiffs and revert, so it reflects the right-side
        // differences while the impl is used from its reverted state afterwards.
        String recoTabName = getRecoveryName(getObjectName());
        applyDiffs(getRightDiffs());
        VbosTabColumn[] adcCols = tableImpl.getDropColumns();
        tableImpl.revert();
        // The create step's revert drops the recovery table, rows included. That is why the insert
        // step below can revert with a no-op.
        script.putStep(null,
                       getDropColRecoTableDef(recoTabName, adcCols, scratchTS),
                       "DROP TABLE \"" + tableImpl.getSchemaName() +
                       "\".\"" + recoTabName + "\"");
        // Logging is switched off around the insert and back on afterwards, only on 8.0 or later.
        // The insert carries the commit flag.
        int logging = tableImpl.compareDBVersionTo("8.0") >= 0 ? 1 : 0;
        script.startStep();
        if (logging == 1)
          script.bodyProceed(VbztScript.SQL,
                             getSetLoggingText(recoTabName, false),
                             0, null);
        script.bodyProceed(VbztScript.SQL,
                           getDropColInsertText(recoTabName, adcCols),
                           VbztScript.COMMIT_STEP_FLAG, null);
        if (logging == 1)
          script.bodyProceed(VbztScript.SQL,
                             getSetLoggingText(recoTabName, true),
                             0, null);
        script.bodyRevert(VbztScript.NO_OP, null, 0, null);
        script.finishStep();
      }
      else
      {
        /*
          Move the table (or its partitions and overflow segments) to the
          scratch tablespace, with the move back as the revert step, or use
          online redefinition where that is possible.
        */
        try
        {
          if (!tableImpl.asmIsPartitioned())
          {
            String alterTabText = null;
            String alterTabRev  = null;

            // We only need to move a table if we have create-time attrs

            boolean moveTable =
              (getRightDiffs() != null) &&
              hasCreateTimeAttrs(getRightDiffs().getScalarAttributeEnum());
            if (moveTable)
              moveTable = !scratchTS.equals(tableImpl.getTablespace());
            if (moveTable)
              moveTable =
                (getRightDiffs().getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE)
                 == null);

            if (moveTable)
            {
              // Prefer online redefinition when it is available
              if (canDoOnlineRedef())
              {
                m_onlineUseTempTS = true;
                doOnlineRedef(script, tableImpl, true);
              }
              else
              {
                if (isFP())
                {
                  // The tablespace accounting must read tableImpl.getTablespace() before the
                  // original side is switched to scratchTS below.
                  m_wist.addObjectToTablespace(tableImpl, scratchTS, getTypeName(),
                                               "genLeftAlterCP");

                  m_wist.removeObjectFromTablespace(tableImpl,
                                                    tableImpl.getTablespace(),
                                                    getTypeName(),
                                                    "genLeftAlterCP");
                }

                // If the temp TS is locally managed and the table TS is
                // dictionary managed, force the extents on the way back.
                boolean forceExtent =
                  m_wist.isTempTablespaceLocallyMgd() &&
                  !m_wist.isTablespaceLocallyMgd(tableImpl.getTablespace());

                alterTabText =
                  getAlterTableMoveText(getSchemaName(), getObjectName(),
                                        scratchTS);
                alterTabRev  =
                  getAlterTableMoveText(getSchemaName(), getObjectName(),
                                        tableImpl.getTablespace(),
                                        forceExtent);
              }
                // This switch pair runs for both the online-redefinition and the move branch.
                // setTablespace lands on the original-side values, so later steps treat the table
                // as already sitting in the scratch tablespace.
                tableImpl.switchOriginalAndCurrent();
                tableImpl.setTablespace(scratchTS);
                tableImpl.switchOriginalAndCurrent();
              m_movedTableToTempTS = true;
            }

            // Maybe we're not moving.  For IOT, we still may have to move the overflow.
            if (tableImpl.isIOT() && tableImpl.hasOverflowSeg())
            {
              // For a non-partitioned table, the overflow storage subobject is keyed by an empty
              // id.
              boolean moveOverflow =
                getRightDiffs() != null &&
                hasCreateTimeAttrs(getRightDiffs().
                                     getScalarSubObjectAttributeEnum
                                     (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                                      new VbzuDiffSubobjectId("")));

              if (moveOverflow)
                moveOverflow = !scratchTS.equals(tableImpl.getOverflowTablespace());
              if (moveOverflow)
                moveOverflow =
                  getRightDiffs().getScalarSubObjectEntry
                    (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                     new VbzuDiffSubobjectId(""),
                     VbzuDiffAttribute.TABLESPACE) == null;

              if (moveOverflow)
              {
                // With no table move, the overflow gets its own MOVE OVERFLOW statement. Otherwise
                // its clause is appended, so a single step and a single revert cover both
                // segments.
                if (alterTabText == null)
                {
                  alterTabText =
                    getAlterTableMoveOverflowText(getSchemaName(), getObjectName(),
                                                  scratchTS);
                  alterTabRev  =
                    getAlterTableMoveOverflowText(getSchemaName(), getObjectName(),
                                                  tableImpl.getOverflowTablespace());
                }
                else
                {
                  alterTabText += getOverflowClause(scratchTS);
                  alterTabRev  += getOverflowClause(tableImpl.getOverflowTablespace());
                }

                if (isFP())
                {
                  m_wist.addObjectToTablespace(tableImpl, scratchTS, getTypeName(),
                                               "genLeftAlterCP", 1);

                  m_wist.removeObjectFromTablespace(tableImpl,
                                                    tableImpl.getOverflowTablespace(),
                                                    getTypeName(),
                                                    "genLeftAlterCP", 1);
                }

                tableImpl.switchOriginalAndCurrent();
                tableImpl.setOverflowTablespace(scratchTS);
                tableImpl.switchOriginalAndCurrent();
                m_movedTableOverflowSegToTempTS = true;
              }
            }

            // The step is emitted only if the table, its overflow, or both are moved. Online
            // redefinition alone leaves alterTabText null.
            if (alterTabText != null)
              script.putStep(null, alterTabText, alterTabRev);
          }
          else
          {
            int numParts = tableImpl.asmNumPartitions();
            boolean isIOT = (tableImpl.isIOT() && tableImpl.hasOverflowSeg());

            boolean requiresOnlineRedef = false;

            boolean canOnlineRedef = canDoOnlineRedef();
            
            for (int i = 0; i < numParts; i++)
            {
              boolean movePart;
              boolean moveOverflowPart;
              
              String partName = tableImpl.asmGetPartitionsName(i);
              VbzuDiffSubobjectId partId = new VbzuDiffSubobjectId(partName);
              movePart = moveOverflowPart = false;

              // Determine whether the partitions should be moved
              
              VbzuDiffCollection rightDiffs = getRightDiffs();
              if (rightDiffs != null)
              {
                movePart =
                  hasCreateTimeAttrs
                    (rightDiffs.
                       getScalarSubObjectAttributeEnum(VbzuDiffSubobject.PARTITION,
                                                partId));
                moveOverflowPart =
                  hasCreateTimeAttrs
                    (rightDiffs.getScalarSubObjectAttributeEnum
                       (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                        partId));
              }

              // Cache the TSes on the partitions; we need them often
              
              String       partTS     = null;
              String       ovrflwPTS  = null;
            
              if (movePart)
              {
                partTS = tableImpl.asmGetPartitionsTablespace(i);
                movePart = !scratchTS.equals(partTS);
              }
              
              if (movePart)
              {
                movePart =
                  rightDiffs.getScalarSubObjectEntry
                    (VbzuDiffSubobject.PARTITION,
                     partId,
                     VbzuDiffAttribute.TABLESPACE,
                     VbzuDiffCollection.MATCH_NAME) == null;
              }
              
              if (moveOverflowPart)
              {
                // Overflow partitions are considered only for an IOT with an overflow segment.
                // Otherwise ovrflwPTS stays null and nothing is moved.
                ovrflwPTS  = (isIOT ?
                                tableImpl.asmGetOverflowPartitionsTablespace(i) :
                                null);
                moveOverflowPart = isIOT && !scratchTS.equals(ovrflwPTS);
              }
              
              if (moveOverflowPart)
              {
                moveOverflowPart =
                  rightDiffs.
                    getScalarSubObjectEntry
                      (VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                       partId,
                       VbzuDiffAttribute.TABLESPACE,
                       VbzuDiffCollection.MATCH_NAME) == null;
              }
              
              
              // If we have something to move, let's move it
              if (movePart || moveOverflowPart)
              {
                boolean forceExtent = false;
                // The partition impl is looked up at most once and shared by the partition and
                // overflow accounting below.
                VbosOneTablePartitionImpl partImpl = null;

                if (movePart)
                {
                  // requiresOnlineRedef only becomes true when canOnlineRedef is true, so this
                  // test reduces to !canOnlineRedef. With online redefinition, no partition gets
                  // its own data move; one redefinition runs after the loop instead.
                  if (!canOnlineRedef && !requiresOnlineRedef)
                  {
                    if (isFP())
                    {
                      partImpl = getPartitionImpl(partName, null);
                      if (partImpl != null)
                      {
                        m_wist.addObjectToTablespace(partImpl,
                                                     scratchTS,
                                                     m_objDesc,
                                                     "genLeftAlterCP");

                        m_wist.removeObjectFromTablespace(partImpl,
                                                          partTS,
                                                          m_objDesc,
                                                          "genLeftAlterCP");
                      }

                      // Log an impact if the block sizes of the two
                      // tablespaces differ.
                      if (!m_wist.tablespaceBlockSizesSame(partTS, scratchTS))
                      {
                        m_wist.
                          logImpact("0010", "0002",
                                    new VbztComment("2259", partName, scratchTS),
                                    new VbztComment("1021"),
                                    getVxxObjectType(),
                                    getEntryKey());
                      }
                    }

                    // If the temp TS is locally managed and the partition TS
                    // is dictionary managed, force the extents on the way back.
                    forceExtent =
                      (m_wist.isTempTablespaceLocallyMgd() &&
                       !m_wist.isTablespaceLocallyMgd(partTS));
                  }
                  else
                  {
                    // Clearing movePart and partTS makes the step below carry no partition clause
                    // in either direction, leaving only the overflow clause if moveOverflowPart is
                    // set.
                    requiresOnlineRedef = true;
                    movePart = false;
                    partTS = null;
                  }
                }
                else
                  partTS = null;

                if (moveOverflowPart)
                {
                  if (isFP())
                  {
                    if (partImpl == null)
                      partImpl = getPartitionImpl(partName, null);
                    if (partImpl != null)
                    {
                      m_wist.addObjectToTablespace(partImpl,
                                                   scratchTS,
                                                   m_objDesc,
                                                   "genLeftAlterCP", 1);

                      m_wist.removeObjectFromTablespace(partImpl,
                                                        ovrflwPTS,
                                                        m_objDesc,
                                                        "genLeftAlterCP", 1);
                    }

                    // Log an impact if the block sizes of the two
                    // tablespaces differ.
                    if (!m_wist.tablespaceBlockSizesSame(ovrflwPTS,
                                                         scratchTS))
                    {
                      m_wist.
                        logImpact("0010", "0002",
                                  new VbztComment("2262", partName, scratchTS),
                                  new VbztComment("1021"),
                                  getVxxObjectType(),
                                  getEntryKey());
                    }
                  }
                }
                else
                  ovrflwPTS = null;


                // The forward text names scratchTS only for the parts that move. The revert text
                // names their original tablespaces, or null for parts that stay, and carries
                // forceExtent and the partition index.
                script.putStep(null,
                               getAlterTableMovePartitionsText(getSchemaName(),
                                                               getObjectName(),
                                                               partName,
                                                               (movePart ?
                                                                  scratchTS :
                                                                  null),
                                                               isIOT,
                                                               (moveOverflowPart ?
                                                                  scratchTS :
                                                                  null),
                                                               false, 0),
                               getAlterTableMovePartitionsText(getSchemaName(),
                                                               getObjectName(),
                                                               partName,
                                                               partTS,
                                                               isIOT,
                                                               ovrflwPTS,
                                                               forceExtent,
                                                               i));
                // Only the original side of partition i is changed. The force-extent flag uses the
                // same condition as forceExtent above.
                tableImpl.switchOriginalAndCurrent();
                if (movePart)
                {
                  tableImpl.asmSetPartitionsTablespace(i, scratchTS);
                  if (m_wist.isTempTablespaceLocallyMgd() &&
                      !m_wist.isTablespaceLocallyMgd(partTS))
                    tableImpl.asmSetPartitionForceExtent(i, true, false);
                }
                if (moveOverflowPart)
                  tableImpl.asmSetOverflowPartitionsTablespace(i, scratchTS);
                tableImpl.switchOriginalAndCurrent();
              }
            }

            // A single online redefinition covers every partition whose data move was skipped in
            // the loop.
            if (requiresOnlineRedef)
            {
              m_onlineUseTempTS = true;
              doOnlineRedef(script, tableImpl, true);  
            }
          }
        }
        catch(VboInitFailureException e)
        {
          m_wist.logImpact("0009", "0002",
                           new VbztComment("0008", e.toString()),
                           new VbztComment("1008"),
                           getVxxObjectType(),
                           getEntryKey());
          VxxtTRACE.stackTrace(e);
        }
      } // end if (!m_alterDropColumn)
    }  // end if we will want to use a scratch tablespace
  }

  /**
   * Left-side drop only drops all constraints.
   */
  public void genLeftDropCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException,
           VdbLostConnectionException
  {
    dropAllConstraints(script);
  }

/*****************************************************************************/

/* alter to undo left-version changes */
public void genLeftDropUL(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  VbosTableImpl vo = (VbosTableImpl)getVboDBObjectImpl();
  if (vo == null)
    return;

  /* defer constraint storage until this work item needs it */
  vo.setUseConstraintStorage(false);
  String recoveryTS = getScratchTablespace();

  try
  {
    // Only a table that is not already drop-created for a tablespace reason is checked here. A
    // differing new tablespace moves the whole work to the cleanup phase and returns before
    // m_dropCreatedInUL is set, so only one of the two flags is set by a call.
    if (!tableDropCreatedTS())
    {
    /* If the tablespace changed, the table must be dropped and created. */
    VbzuDiffCollection rightDiffs = getRightDiffs();
    if (rightDiffs != null)
    {
      VbzuDiffEntry store = rightDiffs.getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE);
      if (store != null)
      {
        String tblSpace = null;
        if (store.getOldValue() != null)
          tblSpace = ((VbzuStringDiffValue)store.getOldValue()).stringValue();

        String tblNewSpace = ((VbzuStringDiffValue)store.getNewValue()).stringValue();
        // An old value of null leaves tblSpace null, so any new tablespace counts as a change. The
        // new value must be non-null or this line throws.
        if (!tblNewSpace.equals(tblSpace))
        {
          /* do not execute the DDL here; the cleanup phase drops and
           * re-creates the table instead
           */
          m_usedDropCreateCP = true;
          genLeftDropCP(script);
          return;
        }
      }
    }
    }

    m_dropCreatedInUL = true;
    if (isFP())
    {
      int typeOfData = 0;
      // typeOfData is 2 only for an IOT that has an overflow segment; every other table passes 0.
      boolean isIOT = vo.isIOT() && vo.hasOverflowSeg();
      if (isIOT)
        typeOfData = 2;
      // The bookkeeping reads vo.getTablespace() and the partition tablespaces, so it must run
      // before setTablespace(recoveryTS) below overwrites them.
      m_wist.addObjectToTablespace(vo,recoveryTS,getTypeName(),"genLeftDropUL",typeOfData);

      if (!vo.asmIsPartitioned())
      {
        m_wist.removeObjectFromTablespace(vo,vo.getTablespace(),getTypeName(),"genLeftDropUL");
        if (isIOT)
        {
          /* overflow segment */
          m_wist.removeObjectFromTablespace(vo,vo.getOverflowTablespace(),
                                            getTypeName(), "genLeftDropUL",
                                        1);
        }
      }
      else
      {
        /* partitioned */
        int np = vo.asmNumPartitions();
        // Partitions without a work-item object are skipped and keep their tablespace accounting.
        for (int i=0; i < np; i++)
        {
          VbosOneTablePartitionImpl part = getPartitionImpl(vo.asmGetPartitionsName(i),null);
          if (part == null)
            continue;

          String recoveryPartTS = vo.asmGetPartitionsTablespace(i);

          /* remove partition from its tablespace */
          m_wist.removeObjectFromTablespace(part,recoveryPartTS,m_objDesc, "genLeftDropUL");

          if (isIOT)
          {
            /* overflow segment */
            recoveryPartTS = vo.asmGetOverflowPartitionsTablespace(i);
            m_wist.removeObjectFromTablespace(part,recoveryPartTS,
                                              m_objDesc, "genLeftDropUL", 1);
          }
        }
      }
    }
    vo.setClusterUsedOnly(false);

    vo.setTablespace(recoveryTS);
    vo.setIOT(false); /* Clear IOT flag so the table is created in the
                       * recovery tablespace
                       */

    for (int i=0; i < vo.asmNumLOBColumns(); i++)
    {
      vo.asmSetLOBColumnTablespace(i,recoveryTS);
    }

    // The recovery copy of a partitioned table is created unpartitioned;
    // this is undone after the revert below.
    if (vo.asmIsPartitioned())
      vo.asmSetUnpartitioned(true);

    // A result of 0 or more means the database is version 8.0 or later; logging is switched off
    // around the insert only then.
    int vers = vo.compareDBVersionTo("8.0");
    boolean needsLoggingOff = vers >= 0;

    // The recovery name is set before any DDL text is generated so that every statement names the
    // copy. newName is kept in a local because revert() below restores the original name.
    String newName = getRecoveryName(getObjectName());
    vo.setObjectName(newName);
    // Only the first statement gets an undo (the drop). The later ones need none because dropping
    // the table removes them. index is advanced once per extra step so that it follows the last
    // create step.
    Vector createText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
    int index = script.putStep(getRightComments(),
                           getSqlText(createText,0), getDropText(false));

    for (int i=1; i < createText.size(); i++)
    {
      index++;
      script.putStep(null,getSqlText(createText,i), null);
    }

    vo.revert(); /* reverting here so that the table reflects the
                  * left version again */
    if (vo.asmIsPartitioned()) // pairs with the asmSetUnpartitioned(true) above
      vo.asmSetUnpartitioned(false);

    // Without LONG columns, a plain insert is committed in its own step and its revert deletes the
    // copied rows. With LONG columns, the data goes through COPY_DATA.
    if (wasNoLongColumn())
    {
      script.startStep();
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,false),0,null);
      script.bodyProceed(VbztScript.SQL,getInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,true),0,null);

      script.bodyRevert(VbztScript.SQL,getRevertInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      script.finishStep();
    }
    else
    {
      // This is the step about to be started, so comment 3014 attaches to the LONG copy step.
      int indexBeforeLongCopy = index+1;
      script.startStep();

      /* In the LONG copy case, an intermediate commit is only generated
       * when doIntermediateCommit() asks for it.
       */
      boolean doRevertCommit = doIntermediateCommit();
      script.putCommentProceed(indexBeforeLongCopy,
                               new VbztComment("3014"), doRevertCommit);
      // The truncate is added to both the proceed and the revert side, and only when intermediate
      // commits are in use.
      if (doRevertCommit)
        script.bodyProceed(VbztScript.SQL_DEFER,getTruncateTextUL(),0,null);

      script.bodyProceed(VbztScript.COPY_DATA,getLongInsertTextUL(),0,null);
      if (doRevertCommit)
        script.bodyRevert(VbztScript.SQL_DEFER,getTruncateText(),0,null);

      script.bodyRevert(VbztScript.COPY_DATA,getLongRevertInsertTextUL(),0,null);
      script.finishStep();
    }

    // The UK and FK prelude diffs must be applied before the ENTIRE_STATEMENT text is generated,
    // or that text would not reflect them.
    applyDiffs(getUKPreludeDiffs());
    applyDiffs(getFKPreludeDiffs());

    createText = getDefinitionTextVector(VbosTableImpl.ENTIRE_STATEMENT);
    // With N statements, revert-only steps are put for N-1 down to 1, then the step that drops the
    // recovery copy with statement 0 (the CREATE) as its revert. For N = 3 that is steps for 2, 1,
    // then 0.
    index = createText.size() - 1;

    while (index > 0)
      script.putStep(null, null, getSqlText(createText,index--));

    script.putStep(getLeftComments(), getDropText(true),
                   getSqlText(createText,0));
  }
  catch (VboInitFailureException e1)
  {
    // An init failure is logged as an impact and not rethrown. Steps already put on the script
    // stay there.
    m_wist.logImpact("0009","0002",new VbztComment("0008",e1.toString()),
                     new VbztComment("1008"),getVxxObjectType(),getEntryKey());
    VxxtTRACE.stackTrace(e1);
  }
}

/* alter to undo left-version changes */
public void genLeftDropCreateCP(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  /* This is used to handle tablespace changes of right version */
  dropAllConstraints(script);
}

/* alter to undo left-version changes */
public void genLeftDropCreateUL(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
  VbosTableImpl vo = (VbosTableImpl)getVboDBObjectImpl();
  if (vo == null)
    return;

  vo.setUseConstraintStorage(false);
  String recoveryTS = getScratchTablespace();

  try
  {
    // This mirrors genLeftDropUL, except that the tablespace check is also skipped when m_wasIOT
    // is set. The deferred path here only drops all constraints.
    if (!tableDropCreatedTS() && !m_wasIOT)
    {
    /* If the tablespace changed, the table must be dropped and created. */
    VbzuDiffCollection rightDiffs = getRightDiffs();
    if (rightDiffs != null)
    {
      VbzuDiffEntry store = rightDiffs.getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE);
      if (store != null)
      {
        String tblSpace = null;
        if (store.getOldValue() != null)
          tblSpace = ((VbzuStringDiffValue)store.getOldValue()).stringValue();

        String tblNewSpace = ((VbzuStringDiffValue)store.getNewValue()).stringValue();
        if (!tblNewSpace.equals(tblSpace))
        {
          /* do not execute the DDL here; the cleanup phase drops and
           * re-creates the table instead
           */
          m_usedDropCreateCP = true;
          genLeftDropCreateCP(script);
          return;
        }
      }
    }
    }

    m_dropCreatedInUL = true;
    if (isFP())
    {
      int typeOfData = 0;
      boolean isIOT = vo.isIOT() && vo.hasOverflowSeg();
      if (isIOT)
        typeOfData = 2;
      m_wist.addObjectToTablespace(vo,recoveryTS,getTypeName(),
			"genLeftDropCreateUL",typeOfData);

      if (!vo.asmIsPartitioned())
      {
        m_wist.removeObjectFromTablespace(vo,vo.getTablespace(),
			getTypeName(),"genLeftDropCreateUL");
        if (isIOT)
        {
          /* overflow segment */
          m_wist.removeObjectFromTablespace(vo,vo.getOverflowTablespace(),
                                            getTypeName(),
					"genLeftDropCreateUL",
                                        1);
        }
      }
      else
      {
        /* partitioned */
        int np = vo.asmNumPartitions();
        for (int i=0; i < np; i++)
        {
          VbosOneTablePartitionImpl part = getPartitionImpl(vo.asmGetPartitionsName(i),null);
          if (part == null)
            continue;
          String recoveryPartTS = vo.asmGetPartitionsTablespace(i);

          /* remove partition from its tablespace */
          m_wist.removeObjectFromTablespace(part,recoveryPartTS,
			m_objDesc,"genLeftDropCreateUL");

          if (isIOT)
          {
            /* overflow segment */
            recoveryPartTS = vo.asmGetOverflowPartitionsTablespace(i);
            m_wist.removeObjectFromTablespace(part,recoveryPartTS,
                                              m_objDesc,"genLeftDropCreateUL",
                                        1);
          }
        }
      }
    }
    vo.setClusterUsedOnly(false);

    vo.setTablespace(recoveryTS);
    vo.setIOT(false); /* Clear IOT flag so the table is created in the
                       * recovery tablespace
                       */

    for (int i=0; i < vo.asmNumLOBColumns(); i++)
    {
      vo.asmSetLOBColumnTablespace(i,recoveryTS);
    }

    // The recovery copy of a partitioned table is created unpartitioned;
    // this is undone after the revert below.
    if (vo.asmIsPartitioned())
      vo.asmSetUnpartitioned(true);

    int vers = vo.compareDBVersionTo("8.0");
    boolean needsLoggingOff = vers >= 0;

    String newName = getRecoveryName(getObjectName());
    vo.setObjectName(newName);
    Vector createText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
    int index = script.putStep(getRightComments(),
                           getSqlText(createText,0), getDropText(false));

    for (int i=1; i < createText.size(); i++)
    {
      index++;
      script.putStep(null,getSqlText(createText,i), null);
    }

    vo.revert(); /* reverting here so that the table reflects the
                  * left version again */
    if (vo.asmIsPartitioned()) // pairs with the asmSetUnpartitioned(true) above
      vo.asmSetUnpartitioned(false);

    if (wasNoLongColumn())
    {
      script.startStep();
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,false),0,null);
      script.bodyProceed(VbztScript.SQL,getInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      if (needsLoggingOff)
        script.bodyProceed(VbztScript.SQL,getSetLoggingText(newName,true),0,null);

      script.bodyRevert(VbztScript.SQL,getRevertInsertTextUL(),VbztScript.COMMIT_STEP_FLAG,null);
      script.finishStep();
    }
    else
    {
      int indexBeforeLongCopy = index+1;
      script.startStep();

      /* In the LONG copy case, an intermediate commit is only generated
       * when doIntermediateCommit() asks for it.
       */
      boolean doRevertCommit = doIntermediateCommit();
      script.putCommentProceed(indexBeforeLongCopy,
                               new VbztComment("3014"), doRevertCommit);
      if (doRevertCommit)
        script.bodyProceed(VbztScript.SQL_DEFER,getTruncateTextUL(),0,null);

      script.bodyProceed(VbztScript.COPY_DATA,getLongInsertTextUL(),0,null);
      if (doRevertCommit)
        script.bodyRevert(VbztScript.SQL_DEFER,getTruncateText(),0,null);

      script.bodyRevert(VbztScript.COPY_DATA,getLongRevertInsertTextUL(),0,null);
      script.finishStep();
    }

    applyDiffs(getUKPreludeDiffs());
    applyDiffs(getFKPreludeDiffs());

    createText = getDefinitionTextVector(VbosTableImpl.ENTIRE_STATEMENT);
    index = createText.size() - 1;

    while (index > 0)
      script.putStep(null, null, getSqlText(createText,index--));

    script.putStep(getLeftComments(), getDropText(true),
                   getSqlText(createText,0));
  }
  catch (VboInitFailureException e1)
  {
    m_wist.logImpact("0009","0002",new VbztComment("0008",e1.toString()),
                     new VbztComment("1008"),getVxxObjectType(),getEntryKey());
    VxxtTRACE.stackTrace(e1);
  }
}

/* alter to undo left-version changes */
protected void genLeftAlterMoveCP(final VbztScript script)
throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
{
}

/*****************************************************************************/

private VbosTabConstraint getPKConstraint(VbosTableImpl vo)
{
  // This returns the first constraint of type PRIMARY, or null when there is none.
  Enumeration e = vo.getCurrentConstraints().elements();
  while (e.hasMoreElements())
  {
    VbosTabConstraint vc = (VbosTabConstraint)e.nextElement();
    if (vc.type.equals("PRIMARY"))
      return vc;
  }
  return null;
}

/*
 * Generates the steps that create the primary key of the table together with
 * the index that enforces it, and returns that index's work item.
 */
private VbztIndexWorkItem generateCreatePKAndIndexStep(VbztScript script, String refName, VbosTableImpl vo,
                                   boolean isLeft, boolean fromTmpTS)
throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
  // The table must have a PRIMARY constraint; with none, pkcons is null and the next line throws.
  VbosTabConstraint pkcons = getPKConstraint(vo);
  String tempName = pkcons.name;
  String oldName = pkcons.name;

  // An interim name is used for the right side without a temp tablespace, for the right side from
  // the temp tablespace when one is in use, and for the left side not from it when one is in use.
  // Otherwise the PK keeps its name.
  if ((!m_onlineUseTempTS && !isLeft) ||
      (!isLeft && fromTmpTS && m_onlineUseTempTS) ||
      (isLeft && !fromTmpTS && m_onlineUseTempTS))
    tempName = getInterimName(pkcons.name);

  /* generate the constraint text as a new constraint under the chosen name */
  short prevOrdinal = pkcons.ordinal;
  // name, ordinal and isNew are swapped in only for doSQLText so that the PK renders as a new
  // constraint, then put back before anything else reads them.
  boolean prevNew = pkcons.isNew;
  pkcons.ordinal = -1;
  pkcons.isNew = true;
  pkcons.name = tempName;
  String primaryKeyText = vo.doSQLText(VboDBObjectImpl.SHOW_SQL, VbosTableImpl.ONLY_ADD_CONSTRAINTS);
  pkcons.name = oldName;
  pkcons.ordinal = prevOrdinal;
  pkcons.isNew = prevNew;

  Enumeration e = getDependents().elements();
  while (e.hasMoreElements())
  {
    VboxDependRow vd = (VboxDependRow)e.nextElement();

    int vxxType = VxxTypeConstants.typeNameToIndex(vd.getType());
    String schemaName = vd.getSchema();
    String objName = vd.getName();
    vd.getReason();

    String wistyType = vxxObjTypeToWorkItemString(vxxType);
    if (wistyType == "Unknown_class")
      continue;
    if (vxxType == 4)
    {
      VbztIndexWorkItem ndxwi = (VbztIndexWorkItem)
                                m_wist.findWorkItem(!m_wist.isBaseline(),
                                  wistyType, schemaName, objName,
                                  getVxxObjectType(), getEntryKey());

      VbosIndexImpl ndx = (VbosIndexImpl)ndxwi.getVboDBObjectImpl();
      if (ndx == null)
        continue;

      // The first index whose drop would affect the PK is used and returned. Later dependents are
      // not examined.
      if (ndxwi.wouldUKOrPKDrop(pkcons))
      {
        /* point the index at the given table name */

        String indexOldOnObject = ndx.getOnObject();
        // The index text must reference refName; the old target is restored once the text has been
        // generated.
        ndx.setOnObjectOnly(refName);

        String namer = ndx.getObjectName();
        String indexObjName = namer;
        boolean onPartTab = ndx.asmIsPartitioned();

        if (!isLeft)
        {
          if (!fromTmpTS)
          {
            // The right diffs are folded into the index and then cleared so that they are not
            // applied a second time.
            ndxwi.applyDiffs(ndxwi.getRightDiffs());
            ndxwi.setRightDiffs(null);
            ndxwi.addIndexToTablespace(getScratchTablespace(), fromTmpTS);
          }
          else if (m_onlineUseTempTS) /* fromTmpTS */
          {
            ndx.setTablespace(getScratchTablespace());
            ndx.asmSetUnpartitioned(true);
            ndxwi.addIndexToTablespace(getScratchTablespace(), fromTmpTS);
          }
          ndx.setObjectName(getInterimName(namer));
        }
        else
        {
          if (!fromTmpTS && m_onlineUseTempTS)
          {
            ndx.setTablespace(getScratchTablespace());
            ndx.asmSetUnpartitioned(true);
          }
        }

        String createIndexText = ndxwi.getDefinitionText();

        // This restores the partitioning flag that may have been forced on above. It equals
        // asmSetUnpartitioned(!onPartTab).
        ndx.asmSetUnpartitioned(onPartTab != true);
        ndx.revert();
        String tempIndexDefinty = null;
        ndx.setOnObjectOnly(indexOldOnObject);

        // The right side creates the index and then adds the PK. The left side puts the same texts
        // as reverts in the opposite order.
        if (!isLeft)
        {
          script.putStep(null, createIndexText, tempIndexDefinty);
          ndx.setObjectName(namer);
          script.putStep(null, primaryKeyText, null);
        }
        else
        {
          script.putStep(null, null, primaryKeyText);
          script.putStep(null, tempIndexDefinty, createIndexText);
        }

        return ndxwi;
      }
    }
  }
  return null;
}

/*
 * Generates the steps that create the table without constraints, and the
 * matching drop.
 */
private void generateCreateTableWithTempName(VbztScript script, VbosTableImpl vo, boolean isLeft, boolean fromTmpTS)
throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
  // temporarily reset tablespace so that full table text can be created
  String realTabSpace = vo.getTablespace();
  boolean onPartTab = vo.asmIsPartitioned();
  // The scratch tablespace and the unpartitioned form apply to the right side from the temp
  // tablespace, and to the left side not from it. Both are restored right after the text is
  // generated, before any step is put.
  if ((m_onlineUseTempTS && fromTmpTS && !isLeft) ||
           (!fromTmpTS && isLeft))
  {
    vo.asmSetUnpartitioned(true);
    vo.setTablespace(getScratchTablespace());
  }

  Vector definitionText = getDefinitionTextVector(VbosTableImpl.NO_CONSTRAINTS);
  vo.setTablespace(realTabSpace);
  vo.asmSetUnpartitioned(onPartTab != true);
  String sqlCreateStmt = getSqlText(definitionText, 0);
  String dropTableText = getDropTextWithCascadeConstraints(false);

  // The right side puts the CREATE first with a cascade drop as its undo. The left side puts the
  // later statements as reverts in descending order, then the drop with the CREATE as its revert.
  if (!isLeft)
  {
    script.putStep(null, sqlCreateStmt, dropTableText);
    for (int i=1; i < definitionText.size(); i++)
      script.putStep(null, getSqlText(definitionText, i), null);
  }
  else
  {
    for (int i = definitionText.size() - 1; i >= 1 ; i--)
      script.putStep(null, null, getSqlText(definitionText, i));

    script.putStep(null, dropTableText, sqlCreateStmt);
  }
}

/*
 * Puts back the constraint names that are kept as the keys of the table.
 */
private void restoreConstraintObjectNames(Hashtable constraints)
{
  // Each key is the name to restore and its value is the constraint that gets it. An empty table
  // changes nothing.
  for (Enumeration keys = constraints.keys(); keys.hasMoreElements(); )
  {
    String tmpName = (String)keys.nextElement();
    VbosTabConstraint vc = (VbosTabConstraint)constraints.get(tmpName);
    vc.name = tmpName;
  }
}

private static String getLockTableSQL(String tabObjName)
{
  // The name is inserted unquoted and unqualified as given.
  return "LOCK TABLE "+tabObjName+" IN EXCLUSIVE MODE";
}

/*
*
* Rename objects that have a double-dependency on the table to 
* their interim names so that they do not get in the way of names 
* being renamed in the redefinition process.
*
* Locks the table given in tableName around each rename.
*/
private void renameDependentObjects(VbztScript vbzscript, String tableName) 
	throws VboInsufficientInitException,
	VdbLostConnectionException,
	VdbSQLException
{
	Vector deps = getDependents();
	Enumeration e = deps.elements();
	String creationText;
	String secondaryCreationText;
	String objectIntermediateName;
	String objectDestinationName;
	String lockSql;			// Lock statement for tableName
	int depType;			// Int for dependent object type
	String depSchema;		// Schema of dependent
	String depName;			// Name of dependent
	String depReason;		// Reason for dependency
	String itemClass;		// Class name of dependent item
	VbztIndexWorkItem depIndexItem; // Index dependent item
	VbztTriggerWorkItem depTriggerItem;// Trigger dependent item, impl must be 
					   // verified for null before use.
	VbosTriggerImpl depTriggerImpl;	// Trigger dependent impl
	String triggerSchema;		// Schema of the trigger
	
        while (e.hasMoreElements()) 
	{ 
		VboxDependRow depRow = (VboxDependRow) e.nextElement(); 
		
		depType = VxxTypeConstants.typeNameToIndex(depRow.getType());
		depSchema = depRow.getSchema();
		depName = depRow.getName();
		depReason = depRow.getReason();
	
		itemClass = vxxObjTypeToWorkItemString(depType);
		
		/* skip unknowns */
		if (itemClass == "Unknown_class")
			continue;
		
		/*
		* Object has a double dependency on the table if it is of type index (4) 
		* or type trigger (15) with a ON_OBJECT reason.
		*/ 
		if (depType == 4) // index
		{
			depIndexItem = (VbztIndexWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
			// Each rename is its own script step. The redo locks the table and then renames. The
			// revert locks it again and renames back with the arguments swapped.
			lockSql = getLockTableSQL(tableName);

			vbzscript.startStep();

			objectDestinationName = depIndexItem.getObjectName();
			objectIntermediateName = getInterimName(objectDestinationName);
			creationText = depIndexItem.getRenameText(objectIntermediateName, objectDestinationName);
			secondaryCreationText =  depIndexItem.getRenameText(objectDestinationName, objectIntermediateName);
					
			vbzscript.bodyProceed(VbztScript.SQL, lockSql, 0, null);			
			vbzscript.bodyProceed(VbztScript.SQL, creationText, 0, null);
			vbzscript.bodyRevert(VbztScript.SQL, lockSql, 0, null);			
			vbzscript.bodyRevert(VbztScript.SQL, secondaryCreationText, 0, null);
					
			vbzscript.finishStep();
		}
		else if (depType == 15 && depReason == "ON_OBJECT") // trigger on table
		{ 
			depTriggerItem = (VbztTriggerWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
	
			// We have the trigger, get the
			// trigger impl
			depTriggerImpl = (VbosTriggerImpl) depTriggerItem.getVboDBObjectImpl();
		
			if (depTriggerImpl != null)
			{
				objectDestinationName = depTriggerImpl.getObjectName();
				triggerSchema = depTriggerImpl.getSchemaName();

				// We now have the trigger's distinguishing schema 
				// information. We can create the interim sql and
				// table lock sql.
				objectIntermediateName = getInterimName(objectDestinationName);
		
				creationText = VbztTriggerWorkItem.getRenameText(triggerSchema, objectIntermediateName, objectDestinationName);
				secondaryCreationText =  VbztTriggerWorkItem.getRenameText(triggerSchema, objectDestinationName, objectIntermediateName);
				// The trigger rename uses the trigger impl's schema, not depSchema from the
				// dependency row.
				lockSql = getLockTableSQL(tableName);			

				vbzscript.startStep();

				vbzscript.bodyProceed(VbztScript.SQL, lockSql, 0, null);			
				vbzscript.bodyProceed(VbztScript.SQL, creationText, 0, null);
				vbzscript.bodyRevert(VbztScript.SQL, lockSql, 0, null);			
				vbzscript.bodyRevert(VbztScript.SQL, secondaryCreationText, 0, null);
				vbzscript.finishStep();
						
			}
		}
		
        }			
}

/*
* Adds to sqlToDo the sql that creates the non-primary-key constraints
* of the table. Foreign keys are created disabled and novalidate.
*
* Depending on isRefPass, isSecondPass and whether a temp tablespace
* is used, the constraints get their interim names.
*/
private void enableNonForeignAndNonPKConstraints(String tableName, 
						 VbosTableImpl theTableImpl, 
						 Vector sqlToDo,
						 boolean isRefPass,
						 boolean isSecondPass) 
	throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
	Vector constraintCopies = new Vector();
	boolean consFound = false;
	Enumeration e = theTableImpl.getCurrentConstraints().elements(); 

	while (e.hasMoreElements()) 
	{
                VbosTabConstraint c = (VbosTabConstraint) e.nextElement();

		/* Skip primary keys */
		if (c.type.equals("PRIMARY"))
		{
			continue;
		}

		consFound = true;

		/* Cache the original name of c */
		ConsNameOridinalAndState emc = new ConsNameOridinalAndState(c);
		// Primary keys never reach here, so at most one statement is added per call. Both calls
		// from doRedefBody see the same constraints and so add the same number of statements.
		String interimName = c.name;
		boolean disable = c.disable;
		boolean noValidate = c.noValidate;

		/* Foreign keys are always added disabled and novalidate */
		if (c.type.equals("FOREIGN"))
		{
			disable = true;
			noValidate = true;
		}	

		// Interim names are used when there is no temp tablespace and this is not the reference
		// pass, or, with a temp tablespace, when exactly one of isRefPass and isSecondPass is set.
		// For example, with a temp tablespace, doRedefBody passing (false, true) gets interim
		// names for the redo and (true, true) keeps the original names for the undo.
		if (!m_onlineUseTempTS && !isRefPass
		    || !isRefPass && isSecondPass && m_onlineUseTempTS
		    || isRefPass && !isSecondPass && m_onlineUseTempTS)
		{
			interimName = getInterimName(c.name);
		}

		// This changes the table impl's own constraint in place, because doSQLText below reads the
		// impl's current state. Every copy must be restored afterwards, whether or not SQL was
		// produced.
		emc.substValues(interimName,
			   (short) -1,
			   disable,
			   noValidate);

		constraintCopies.addElement(emc);

        }

	/* Only generate the SQL if we found a constraint to copy */
	if (consFound)
	{
		// One call emits the add-constraint text for all substituted constraints together, so it
		// must come after the loop has changed every one of them.
		sqlToDo.addElement(theTableImpl.doSQLText(
	    					VboDBObjectImpl.SHOW_SQL, 
            					VbosTableImpl.ONLY_ADD_CONSTRAINTS));
	}
	
	/* Restore the original constraints */
	for (int i=0; i < constraintCopies.size(); i++)
	{
		((ConsNameOridinalAndState)constraintCopies.elementAt(i)).
					restoreOriginalCons();
	}

}		

/*
* Adds to redefSql the sql that creates a disabled, novalidate copy of
* the foreign key depConstraint of a dependent table, referencing
* interimSchemaTableName, and to undoRedefSql its counterpart.
*/
private void createANewAddFKContraintLike(Vector redefSql, 
					  Vector undoRedefSql, 
					  VbztTableWorkItem depTableItem, 
					  VbosTableImpl depTableImpl, 
					  VbosTabConstraint depConstraint, 
					  String interimSchemaTableName,
					  boolean isForward) throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
{
		short ord;
		boolean depIsNew;
		String cName;
		String rTable;
		boolean rNoVal;
		boolean rDisable;

		String interimName;
		String originalName;
		String creationText;
		String secondaryCreationText;

		/* Save the original values of the depConstraint */
		ord = depConstraint.ordinal;
		// Every field forced below is saved first and restored at the end, because depConstraint
		// belongs to the dependent table's live impl.
		depIsNew = depConstraint.isNew;
		cName = depConstraint.name;
		rTable = depConstraint.refdTable;
		rNoVal = depConstraint.noValidate;
		rDisable = depConstraint.disable;

		interimName = depConstraint.name;
		originalName = depConstraint.name;
		// With a temp tablespace, the forward pass gives the redo the $ROEM name and the undo the
		// plain name. The backward pass does the reverse.
		if (m_onlineUseTempTS)
		{
			if (isForward)
				interimName = getReferencingInterimName(depConstraint.name);
			else
				originalName = getReferencingInterimName(depConstraint.name);
		}
		else
		{
			// Without a temp tablespace the stem is suffixed with $ROEM once for the redo name and
			// twice for the undo name.
			interimName = getReferencingInterimName(depConstraint.name);
			originalName = getReferencingInterimName(interimName);
		}

		/* Change the constraint to reflect the new table 
		* in the object impl that we just got.
		*/
		depConstraint.ordinal = -1;
		depConstraint.isNew = true;
		depConstraint.name = interimName;
		depConstraint.refdTable = interimSchemaTableName;
		depConstraint.noValidate = true;
		depConstraint.disable = true;

		creationText = depTableImpl.doSQLText(
                               VboDBObjectImpl.SHOW_SQL,
                               VbosTableImpl.ONLY_ADD_CONSTRAINTS);

		// Only the name differs between redo and undo. Both still reference interimSchemaTableName
		// and are created disabled and novalidate.
		depConstraint.name = originalName;


		/* Generate the matching undo sql */
		secondaryCreationText = depTableImpl.doSQLText(
                                    		VboDBObjectImpl.SHOW_SQL,
                                   		VbosTableImpl.ONLY_ADD_CONSTRAINTS);


		/* FIll in redef.. */
		redefSql.addElement(creationText);
		undoRedefSql.addElement(secondaryCreationText);
			
		/* Unforce all changes */
		depConstraint.refdTable = rTable;
		depConstraint.ordinal = ord;
		depConstraint.isNew = depIsNew;
		depConstraint.name = cName;
		depConstraint.noValidate = rNoVal;
		depConstraint.disable = rDisable;
}

/*
*
* We must actually create indicies which reference table before
* we rename the original table to the interim table name. This
* is so that the original indicies on the table we wish to 
* redefine do not interfere with the interim indices.
*
* Adds the sql that creates the interim dependent indexes, triggers
* and referencing foreign keys to redefSql, and the undo sql to
* undoRedefSql.
*/
private void createDependentObjects(String interimSchemaTableName, 
				    Vector redefSql,
				    Vector undoRedefSql,
				    String ownerTableSchema, 
				    String ownerTableName,
				    boolean isForwardPass) 
	throws VboInsufficientInitException,
	VdbLostConnectionException,
	VdbSQLException
{
	Vector deps;
	Enumeration e;
	String creationText;
	String secondaryCreationText;
	String objectDestinationName;	// Name of the dependent object
	int depType;			// Int for dependent object type
	String depSchema;		// Schema of dependent
	String depName;			// Name of dependent
	String depReason;		// Reason for dependency
	String itemClass;		// Class name of dependent item
	String depTableName;		// Quoted name of dependent table
	VbztIndexWorkItem depIndexItem; // Index dependent item, impl must be 
					// verified for null before use.
	VbztTableWorkItem depTableItem; // Table dependent item, impl must be
					// verified for null before use.
	VbosTableImpl depTableImpl; // table that is depedent
	VbztTriggerWorkItem depTriggerItem;// Trigger dependent item, impl must be
					   // verified for null before use.
	VbosTriggerImpl depTriggerImpl;	// Trigger dependent impl
	VbosTabConstraint depConstraint;
	String tableOnTable;		// Table on which the dependent resides
	String tmpTSWorkingString;
	
        try 
        {
		deps = getDependents();
		tmpTSWorkingString = getScratchTablespace();
	
		e = deps.elements();
		while (e.hasMoreElements()) 
		{ 
			VboxDependRow depRow = (VboxDependRow) e.nextElement(); 
		
			depType = VxxTypeConstants.typeNameToIndex(depRow.getType());
			depSchema = depRow.getSchema();
			depName = depRow.getName();
			depReason = depRow.getReason();
	
			itemClass = vxxObjTypeToWorkItemString(depType);
		
			/* skip unknowns */
			if (itemClass == "Unknown_class")
				continue;
		
			/*
			* Object has a double dependency on the table 
			* if it is of type index (4) or type trigger (15) 
			* with a ON_OBJECT reason.
			*/ 
			if ((depType == 4) 
			    && (!depSchema.equals(ownerTableSchema)
					|| !depName.equals(ownerTableName))) // Index
			{
                        	depIndexItem = (VbztIndexWorkItem) m_wist.findWorkItem(
                                                                !m_wist.isBaseline(), 
                                                                itemClass,
                                                                depSchema,
                                                                depName,
                                                                this.getVxxObjectType(),
                                                                this.getEntryKey());
	
				VbosIndexImpl depIndexImpl = 
					(VbosIndexImpl) depIndexItem.getVboDBObjectImpl();	
				
				if (depIndexImpl == null)
				{
					VxxtTRACE.out("Index object impl null");
					continue;
				}

				// Partitioning is recorded before it is forced off, so
				// asmSetUnpartitioned(!isPartitioned) can restore it after each text is generated.
				boolean isPartitioned = depIndexImpl.asmIsPartitioned();

				/* 
				* If this is not the forward pass,
				* apply any outstanding right diffs.
 				*/
				if (!isForwardPass)
				{
					// Right diffs are applied once and then cleared, so a later pass does not
					// apply them again.
					depIndexItem.applyDiffs(depIndexItem.getRightDiffs());
					depIndexItem.setRightDiffs(null);						
					depIndexItem.addIndexToTablespace(getScratchTablespace(),
									  isForwardPass); 
				}	
				else
				{
					if (m_onlineUseTempTS)
					{
						/* Force the impls to set 
						* targets to tmp tablespace. */
						depIndexImpl.
								setTablespace(
								tmpTSWorkingString);
						depIndexImpl.asmSetUnpartitioned(true);
						depIndexItem.addIndexToTablespace(getScratchTablespace(),
										  isForwardPass); 
					}
				}

				tableOnTable = depIndexImpl.getOnObject();
				objectDestinationName = depIndexImpl.getObjectName();

				// Set the table for the index 
				// as the shadow table.
				depIndexImpl.setOnObjectOnly(
					interimSchemaTableName);	
				// Give the index its interim name so that
				// the impl will produce a temp index.
				depIndexImpl.setObjectName(getInterimName(objectDestinationName));
					
				// The redo text puts the index, under its interim name, on interimSchemaTableName.
				creationText = depIndexItem.getDefinitionText();
				
				depIndexImpl.asmSetUnpartitioned(!isPartitioned);
				depIndexImpl.revert();
				// On the backward pass with a temp tablespace, the undo text places the index in
				// the scratch tablespace, unpartitioned.
				if (!isForwardPass && m_onlineUseTempTS)
				{
					depIndexImpl.setTablespace(tmpTSWorkingString);
					depIndexImpl.asmSetUnpartitioned(true);
				}

				secondaryCreationText = depIndexItem.getDefinitionText();
				depIndexImpl.asmSetUnpartitioned(!isPartitioned);
				depIndexImpl.revert();
				
					
				/* FIll in redef.. or undo redef */
				redefSql.addElement(creationText);
				undoRedefSql.addElement(secondaryCreationText);
					
				// Unforce all changes
				depIndexImpl.setOnObjectOnly(tableOnTable);
			}
			else if (depType == 13)
			{
				// Table whose foreign key
				// references this table.
				depTableItem = (VbztTableWorkItem) m_wist.findWorkItem(
								!m_wist.isBaseline(), 
								itemClass,
								depSchema,
								depName,
								this.getVxxObjectType(),
								this.getEntryKey());
					
				// do not do the table which 
				// owns redefinition.
				if (depTableItem != this)
				{
					depTableImpl = (VbosTableImpl)
						depTableItem.getVboDBObjectImpl();
				
					if (depTableImpl != null)
					{
						depConstraint = depTableImpl.
							getConstraint(depRow.getFKName());
						// We can now generate the foreign 
						// keys themselves 
						depTableName = "\"" + depSchema 
							+ "\"."
							+ "\"" + depName 
							+ "\"";
							
						String lockSql = getLockTableSQL(depTableName);

						// The lock is added to both vectors, so the dependent table is locked
						// before its foreign key is added. It also keeps redo and undo entries at
						// the same positions.
						redefSql.addElement(lockSql);
						undoRedefSql.addElement(lockSql);
						createANewAddFKContraintLike(
							redefSql, 
							undoRedefSql, 
							depTableItem, 
							depTableImpl, 
							depConstraint, 
							interimSchemaTableName, 
							isForwardPass);
					}
				}
			}
			else if ((depType == 15) 
				&& (depReason == "ON_OBJECT")) // Trigger
			{ 
				depTriggerItem = (VbztTriggerWorkItem) m_wist.findWorkItem(
							!m_wist.isBaseline(), 
							itemClass,
							depSchema,
							depName,
							this.getVxxObjectType(),
							this.getEntryKey());
	
				// We have the trigger, get the
				// trigger impl
				depTriggerImpl = (VbosTriggerImpl) depTriggerItem.getVboDBObjectImpl();
			
				// Let's use the object names of the impl
				// to alter the impl so it produces a new trigger of a new
				// name for the tmp table.
				if (depTriggerImpl == null)
				{
					VxxtTRACE.out("Trigger object impl null");
					continue;
				}

   				// Both trigger texts are generated against interimSchemaTableName. Only the
   				// trigger name differs, interim for the redo and original for the undo.
   				tableOnTable = depTriggerImpl.getOnTable();
				objectDestinationName = depTriggerImpl.getObjectName();
				 
				depTriggerImpl.setOnTable(interimSchemaTableName);
					
				depTriggerImpl.setObjectName(getInterimName(objectDestinationName));
				creationText = depTriggerItem.getDefinitionText();

				/* Restore the name for the undo text */
				depTriggerImpl.setObjectName(objectDestinationName);
				secondaryCreationText =  
					depTriggerItem.getDefinitionText();

				/* Fill in redef.. or undo redef */
				redefSql.addElement(creationText);
				undoRedefSql.addElement(secondaryCreationText);
					
				// Unforce all changes
				depTriggerImpl.setOnTable(tableOnTable);
			}
        	}			
	}
	catch (VboInitFailureException e1) 
	{
            // Statements already added before the failure stay in redefSql and undoRedefSql. The
            // failure is logged as an impact and not rethrown.
            m_wist.logImpact("0009", "0002",
            new VbztComment("0008", e1.toString()), new VbztComment("1008"),
            getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e1);

        }
}

/*
 * Return a generated interim name
 * when given the old name as
 * the stem
 */
private String getInterimName(String stem)
{
	// Interim objects use the $OEM suffix, and referencing foreign keys use $ROEM, so the two
	// kinds of generated names stay apart.
	return getGeneratedName(stem, "$OEM");
}

/*
 * Return a generated referencing interim name
 * when given the old name as
 * the stem
 */
private String getReferencingInterimName(String stem)
{

	return getGeneratedName(stem, "$ROEM");

}

/*
 * Return a vector complete with sql text that represents the
 * grants that must be made on the table to satisfy dependencies.
 */
private Vector doOnlineGrants()
{
	VbztGrant grantItem;
	Vector grantSqlText = new Vector();

	// Walks the grants from last to first, so the SQL comes out in reverse of m_grants order.
	for (int lcv=this.m_grants.size()-1; lcv >= 0; lcv--)
	{
		grantItem = (VbztGrant) this.m_grants.elementAt(lcv);

		/* only grants in state 2 are made online */
		if (VbozExemplarImpl.getGrantInfo(grantItem).state != 2)
			continue;

		grantItem.getGrantId();
		/* skip grants to the grantor itself */
	 	if (grantItem.getGranteeName(true, m_wist).equals(
					grantItem.getGrantorName(
					true, m_wist)))
			continue;

		grantSqlText.addElement(grantItem.getSQL(true,
				true, m_wist, true));
	}

	return grantSqlText;	
}

/*
* Used by the redef table work item to perform the bulk of the redefinition.
*
* Adds to the script the sql that creates the dependent objects and the
* non-primary-key constraints for the interim table, followed by the
* online grants, which run as the schema's user.
*
* Returns true if any grants were added.
*/
private boolean doRedefBody(VbztScript vbzscript, String tableName, 
			    String commentToken, VbosTableImpl theTableImpl,
			    String schemaName, String tabName,
			    boolean onlineUseTempTS)
			throws VdbSQLException, VdbLostConnectionException,
			VboInsufficientInitException
{
	Vector statement;
	Vector undoStatement;
	Vector pStmt;
	Vector uStmt;
	Vector grantStmt;
	boolean grantBlock;

	statement = new Vector();
	undoStatement = new Vector();

        // Dependent objects are emitted before constraints. isRefPass false fills the redo vector
        // and true fills the undo vector. The onlineUseTempTS argument is passed as isSecondPass,
        // which together with the field decides the names at the naming check.
        createDependentObjects(tableName, statement, undoStatement, schemaName, tabName,
		onlineUseTempTS);
        enableNonForeignAndNonPKConstraints(commentToken, theTableImpl, 
				statement, false, onlineUseTempTS);
	enableNonForeignAndNonPKConstraints(commentToken, theTableImpl, 
				undoStatement, true, onlineUseTempTS);

	grantStmt = doOnlineGrants();

	pStmt = statement;
	uStmt = undoStatement;
	// Each redo statement is paired with the undo statement at the same index. Both vectors must
	// therefore have the same size and order, or elementAt throws.
	for (int lcv=0; lcv < pStmt.size(); lcv++)
	{
		vbzscript.bodyProceed(VbztScript.SQL, 
				(String) pStmt.elementAt(lcv), 
				0, null);
		vbzscript.bodyRevert(VbztScript.SQL, 
				(String) uStmt.elementAt(lcv), 
				0, null);
	}

	grantBlock = !grantStmt.isEmpty();
	// Grants run as the schema's user. The revert replays the same grant text.
	for (int lcv=0; lcv < grantStmt.size(); lcv++)
	{
		vbzscript.bodyProceed(VbztScript.SQL,
				(String) grantStmt.elementAt(lcv),
				VbztScript.CHANGE_USER_STEP_FLAG,
				getSchemaName());
		vbzscript.bodyRevert(VbztScript.SQL,
				(String) grantStmt.elementAt(lcv),
				VbztScript.CHANGE_USER_STEP_FLAG, 
				getSchemaName());
	}

	return grantBlock;
}

  private void doOnlineRedef(VbztScript script, VbosTableImpl tableImpl, boolean useScratchTS)
      throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
  {
    // Method 1 redefines by rowid instead of by primary key.
    boolean useRowid = (m_onlineRedefMethod == 1);
    if (useRowid)
    {
      m_wist.logImpact("0010", "0005",
          new VbztComment("2265"), new VbztComment("1104"), getVxxObjectType(), getEntryKey());
    }
    // Both parts are double-quoted. For example, schema HR and table EMP give "HR"."EMP". This
    // original-table name is used for the lock, the unused-column statements and the dependent
    // renames.
    String fullyQualifiedTableName = "\"" + getSchemaName() + "\".\"" + getObjectName() + "\"";

    // Be sure the new table has a different name than the old table.
    String newTableName = tableImpl.getObjectName();
    String originalTableName = getObjectName();
    getRecoveryName(getObjectName());
    if (newTableName.equals(originalTableName))
    {
      // An interim name is generated only when tableImpl still carries the original name, so the
      // interim table never clashes with the original.
      newTableName = getInterimName(getObjectName());
    }
    String fullyQualifiedInterimTableName =
      "\"" + getSchemaName() + "\".\"" + newTableName + "\"";
    // tableImpl keeps the interim name until the original name is put back after the second
    // CREATE TABLE, and every statement generated in between uses it.
    tableImpl.setObjectName(newTableName);

    // Step 1: Genrate the CREATE TABLE statement. tableImpl uses the name of the new table.
    generateCreateTableWithTempName(script, tableImpl, false, useScratchTS);

    // Remember the step where the redefinition starts.
    int redefStartStep = script.getStepNo();
    String scratchTablespaceName = getScratchTablespace();

    try
    {
      if (useScratchTS)
      {
        m_movedToScratchForOnline = true;

        // On a first pass, account for the table in the scratch tablespace.
        if (isFP())
        {
          // REVISIT- index
          m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
            "doOnlineRedef");
        }
      }
      else
      {
        // If this is a first pass and we're not moving the data to the scratch tablespace,
        // make sure that the tablespace still contains the object.
        // REVISIT - index
        if (isFP())
        {
          if (!tableImpl.asmIsPartitioned())
          {
            m_wist.addObjectToTablespace(tableImpl, tableImpl.getTablespace(), getTypeName(),
              "doOnlineRedef");
          }
          else
          {
            int num = tableImpl.asmNumPartitions();
            for (int i = 0; i < num; i++)
            {
              String nextPartName = tableImpl.asmGetPartitionsName(i);
              // Partitions with no impl are skipped and are not added to any tablespace.
              VbosOneTablePartitionImpl nextPartition = getPartitionImpl(nextPartName, null);

              if (nextPartition != null)
              {
                m_wist.addObjectToTablespace(nextPartition, tableImpl.asmGetPartitionsTablespace(i),
                  getTypeName() + " PARTITION", "genLeftDropCreateUL");
              }
            }
          }
        }
      }
    }
    catch (VboInitFailureException ex)
    {
      // An init failure during tablespace bookkeeping is reported as insufficient init.
      throw new VboInsufficientInitException();
    }

    VbztIndexWorkItem pkWorkItem = null;
    VbosIndexImpl pk = null;

    // Step 2: Generate the PK for the interim table.
    if (!useRowid)
    {
      pkWorkItem = generateCreatePKAndIndexStep(script, newTableName, tableImpl, false, useScratchTS);
      pk = (VbosIndexImpl) pkWorkItem.getVboDBObjectImpl();
    }

    // The first argument passed to DBMS_REDEFINITION is the quoted schema name, followed by the
    // original and interim table names.
    String fullyQualifiedOrigTableName = getQuotedName(getSchemaName());
    String fullyQualifiedRedefTableNam = getQuotedName(originalTableName);
    String fullyQualifiedNewTableName = getQuotedName(newTableName);

    // Without a primary key, the redefinition uses the rowid.
    String pkClause = "";
    if (useRowid)
    {
      // This passes NULL for the column mapping and selects redefinition by rowid.
      pkClause = ", NULL, DBMS_REDEFINITION.CONS_USE_ROWID";
    }
    String proceedBeginSQL =
      "BEGIN DBMS_REDEFINITION.start_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "'" +
      pkClause +
      " ); END;";
    String finishSQL =
      "BEGIN DBMS_REDEFINITION.finish_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "' );" +
      " END;";

    //
    // Lock the original table and mark the row$$ column as unused on revert.
    // It's only needed if the table is redefined by rowid.
    //
    if (useRowid)
    {
      String lockTableSQL = getLockTableSQL(fullyQualifiedTableName);
      String setColUnusedSQL = "ALTER TABLE " + fullyQualifiedTableName + " SET UNUSED (\"M_ROW$$\")";
      script.startStep();
      // On proceed this step does nothing. Only a revert locks the table and sets M_ROW$$ unused.
      // The step that resets the unused column flag after the redefinition does the same work on
      // proceed only.
      script.bodyProceed(VbztScript.NO_OP, null, 0, null);
      script.bodyRevert(VbztScript.SQL, lockTableSQL, 0, null);
      script.bodyRevert(VbztScript.SQL, setColUnusedSQL, 0, null);
      script.finishStep();
    }

    String commitSQL = "COMMIT";
    // This commit comes before the redefinition starts, whether the script proceeds or reverts.
    script.putStep(null, commitSQL, commitSQL);

    // Here we start the redef itself.
    script.startStep();
    // Start, copy body and finish go into one step, so one failure covers the whole redefinition
    // and the handlers can target it by number.
    script.bodyProceed(VbztScript.SQL, proceedBeginSQL, 0, null);
    script.bodyRevert(VbztScript.SQL, proceedBeginSQL, 0, null);

    // Now do the copy itself.
    int highest = 0;
    int flags = 0;
    // When doRedefBody returns true, the finish statement carries RESET_USER_PROCEED_STEP_FLAG.
    // Otherwise it runs with no flags.
    if (doRedefBody(script, newTableName, fullyQualifiedInterimTableName, tableImpl,
          (pk == null) ? null : pk.getSchemaName(), (pk == null) ? null : pk.getObjectName(),
      useScratchTS))
    {
      flags |= VbztScript.RESET_USER_PROCEED_STEP_FLAG;
    }
    script.bodyProceed(VbztScript.SQL, finishSQL, flags, null);
    script.bodyRevert(VbztScript.SQL, finishSQL, 0, null);
    script.finishStep();

    // Here we finish the redef itself.
    highest = script.getStepNo();

    commitSQL = "COMMIT";
    script.putStep(null, commitSQL, commitSQL);

    //Reset the unused column flag
    if (useRowid)
    {
      String lockTableSQL = getLockTableSQL(fullyQualifiedTableName);
      String setColUnusedSQL = "ALTER TABLE " + fullyQualifiedTableName + " SET UNUSED (\"M_ROW$$\")";
      script.startStep();
      script.bodyProceed(VbztScript.SQL, lockTableSQL, 0, null);
      script.bodyProceed(VbztScript.SQL, setColUnusedSQL, 0, null);
      script.bodyRevert(VbztScript.NO_OP, null, 0, null);
      script.finishStep();
    }
    // Add the primary key to the interim table
    if (!useRowid)
    {
      generateCreatePKAndIndexStep(script, newTableName, tableImpl, true, useScratchTS);
    }

    // Work with the info from the original table so that we capture
    // the create time info to recreate the structure.
    tableImpl.setObjectName(originalTableName);
    tableImpl.switchOriginalAndCurrent();
    tableImpl.setObjectName(newTableName);

    generateCreateTableWithTempName(script, tableImpl, true, useScratchTS);

    // This restores the original name and undoes the switch above before tablespace bookkeeping
    // reads the current tablespace.
    tableImpl.setObjectName(originalTableName);
    tableImpl.switchOriginalAndCurrent();

    // Read after the second CREATE TABLE step and before the dependent renames. The handlers use
    // it as their step_ and revert_ target.
    int lastStepNo = script.getStepNo();

    // Be sure the baseline and reference workitems point at the correct object.
    if (isFP())
    {
      try
      {
        // The table is removed from scratch only when this call was not told to use scratch but
        // the flag is set. Otherwise the table, or each partition found, is removed from its
        // original tablespace.
        if (!useScratchTS && m_movedToScratchForOnline)
        {
          // REVISIT - index
          m_wist.removeObjectFromTablespace(tableImpl, scratchTablespaceName, getTypeName(),
            "doOnlineRedef");
        }
        else
        {
          if (!tableImpl.asmIsPartitioned())
          {
            // The switch reads the original tablespace, then switches back, so tableImpl is left
            // in its current state.
            tableImpl.switchOriginalAndCurrent();

            //  Note, this is the name of the tablespace the table is in now.
            String origTablespaceName = tableImpl.getTablespace();
            tableImpl.switchOriginalAndCurrent();
            // REVISIT - index
            m_wist.removeObjectFromTablespace(tableImpl, origTablespaceName, getTypeName(),
              "doOnlineRedef");
          }
          else
          {
            int numPartitions = tableImpl.asmNumPartitions();

            // Note, this is the old tablespace of the partition.
            String tablespaceName = null;

            // This is the partition that we're currently dealing with.
            String partitionName = null;
            VbosOneTablePartitionImpl nextPartition = null;

            for (int i = 0; i < numPartitions; i++)
            {
              partitionName = tableImpl.asmGetPartitionsName(i);
              nextPartition = getPartitionImpl(partitionName, null);
              if (nextPartition != null)
              {
                // This is the old tablespace name.
                tableImpl.switchOriginalAndCurrent();
                // The old tablespace is read with the original side active. Switching back before
                // the removal keeps tableImpl balanced for the next partition.
                tablespaceName = tableImpl.asmGetPartitionsTablespace(i);
                tableImpl.switchOriginalAndCurrent();
                // REVISIT - index
                m_wist.removeObjectFromTablespace(nextPartition, tablespaceName,
                  getTypeName() + " PARTITION", "doOnlineRedef");
              }
              else
              {
                VxxtTRACE.out(": Partition " + partitionName + " of index "
                  + getSchemaName() + "." + getObjectName() + " not found.");

              }
            }
          }
        }

        // Now fix the PK and any other indexes.
        if (!useRowid)
        {
          // pkWorkItem and pk are non-null only when !useRowid, so the same guard must protect
          // them.
          pkWorkItem.removeIndexFromTablespace(scratchTablespaceName, useScratchTS);
          sendRemoveFpMessages(pk.getSchemaName(), pk.getObjectName(), useScratchTS);
        }
      }
      catch (VboInitFailureException ex)
      {
        throw new VboInsufficientInitException();
      }
    }

    // Adjust the dependent objects. There may be dependent objects in
    // this schema or others.
    renameDependentObjects(script, fullyQualifiedTableName);

    // Define the aborting step for the redef.
    String abortSQL =
      "BEGIN DBMS_REDEFINITION.abort_redef_table(" +
      "   '" + fullyQualifiedOrigTableName + "', " +
      "'" + fullyQualifiedRedefTableNam + "', " +
      "'" + fullyQualifiedNewTableName + "' ); END;";

    String revertPrevious;
    String proceedLast;
    String proceedNext;
    String revertNext;

    // PL/SQL scripts call handler targets as statements ending in ";". Other scripts pass the
    // cursor as " $cur" after the name. The entries and their order are the same in both forms.
    if ((script != null) && script.getPLSQL())
    {
      // Define which statements to run if the bodies fail for any reason.
      revertPrevious = "revert_" + redefStartStep;
      proceedLast = "step_" + redefStartStep;
      proceedNext = "step_" + lastStepNo;
      revertNext = "revert_" + lastStepNo;

      // With highest = 12, failures while proceeding at steps 11 or 12 share one error code: abort
      // the redefinition, revert back to step redefStartStep, then proceed from that step again.
      int errCode = script.addHandlerEntry("is_proceed_was_proceed(" + (highest - 1) + ")");
      script.addHandlerEntry("is_proceed_was_proceed(" + highest + ")", errCode);
      // Abort is always handler step 1, so the pending redefinition is cleared before any step is
      // rerun.
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious + ";",
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + proceedLast + ";",
        0, null);

      // A failed revert that follows a proceed at highest - 1 or highest aborts the redefinition
      // and reverts to step redefStartStep, but does not proceed again.
      errCode = script.addHandlerEntry("is_revert_was_proceed(" + (highest - 1) + ")");
      script.addHandlerEntry("is_revert_was_proceed(" + highest + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious + ";",
        0, null);

      // A failed revert at highest or highest + 1 aborts the redefinition, proceeds from
      // lastStepNo, then reverts it. A failed proceed after a revert aborts and only proceeds from
      // lastStepNo.
      errCode = script.addHandlerEntry("is_revert_was_revert(" + highest + ")");
      script.addHandlerEntry("is_revert_was_revert(" + (highest + 1) + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext + ";",
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + revertNext + ";",
        0, null);

      errCode = script.addHandlerEntry("is_proceed_was_revert(" + highest + ")");
      script.addHandlerEntry("is_proceed_was_revert(" + (highest + 1) + ")", errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext + ";",
        0, null);
    }
    else
    {
      // Define which statements to run if the bodies fail for any reason.
      revertPrevious = "revert_" + redefStartStep + " $cur";
      proceedLast = "step_" + redefStartStep + " $cur";
      proceedNext = "step_" + lastStepNo + " $cur";
      revertNext = "revert_" + lastStepNo + " $cur";

      int errCode = script.addHandlerEntry("is_proceed_was_proceed_" + (highest - 1));
      script.addHandlerEntry("is_proceed_was_proceed_" + highest, errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious,
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + proceedLast,
        0, null);

      errCode = script.addHandlerEntry("is_revert_was_proceed_" + (highest - 1));
      script.addHandlerEntry("is_revert_was_proceed_" + highest, errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + revertPrevious,
        0, null);

      errCode = script.addHandlerEntry("is_revert_was_revert_" + highest);
      script.addHandlerEntry("is_revert_was_revert_" + (highest + 1), errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext,
        0, null);
      script.putHandlerStep(errCode, 3, null, VbztScript.TCL, "    " + revertNext,
        0, null);

      errCode = script.addHandlerEntry("is_proceed_was_revert_" + highest);
      script.addHandlerEntry("is_proceed_was_revert_" + (highest + 1), errCode);
      script.putHandlerStep(errCode, 1, null, VbztScript.SQL, abortSQL, 0, null);
      script.putHandlerStep(errCode, 2, null, VbztScript.TCL, "    " + proceedNext,
        0, null);
    }
  }

  /**
   * For every index that depends on the table, except the primary key, this tells the matching
   * index work item to remove the index from the scratch tablespace.
   */
  private void sendRemoveFpMessages(String pkSchemaName, String pkObjectName, boolean useScratchTS)
    throws VboInsufficientInitException, VdbLostConnectionException, VdbSQLException
  {
  	String scratchTablespaceName = getScratchTablespace();
    for (Enumeration e = getDependents().elements(); e.hasMoreElements(); )
    {
      VboxDependRow nextDepend = (VboxDependRow) e.nextElement();
      int depType = VxxTypeConstants.typeNameToIndex(nextDepend.getType());
      String depSchema = nextDepend.getSchema();
      String depName = nextDepend.getName();
      nextDepend.getReason();
      String className = vxxObjTypeToWorkItemString(depType);

      VbztIndexWorkItem indexWI = null;
      // Type 4 is an index; the primary key itself is skipped.
      if ((className != "Unknown_class") &&
        (depType == 4))
      {
        // The primary key is skipped because the caller already removed it through pkWorkItem.
        if (!pkSchemaName.equals(depSchema) || !pkObjectName.equals(depName))
        {
          // The lookup searches the opposite side of the comparison (baseline or not). If no work
          // item is found, nothing is removed.
          indexWI = (VbztIndexWorkItem)
            m_wist.findWorkItem(!m_wist.isBaseline(), className, depSchema, depName,
            getVxxObjectType(), getEntryKey());
          if (indexWI != null)
          {
            indexWI.removeIndexFromTablespace(scratchTablespaceName, useScratchTS);
          }
        }
      }
    }
  }

  /**
   * Move the LOBs, the table, its IOT overflow segment and its partitions
   * to the scratch tablespace where create time attributes change, with
   * the moves back to their tablespaces as the revert steps.
   */
  protected void genLeftAlterMoveUL(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
  {
    // Get the table analysis first, as we'll be using LOB info
    // to move the stuff.
    doTableAnalysis();

    String moveText = null;
    String moveTextOrig = null;
    int i;
    VbosTableImpl tableImpl = (VbosTableImpl) getVboDBObjectImpl();

    if (tableImpl == null) return;
    tableImpl.setUseConstraintStorage(false);

    // Get the scratchpad TS name.
    String scratchTablespaceName = getScratchTablespace();

    try
    {
      if (m_LOBColumns)
      {
        int numLOBCols = tableImpl.asmNumLOBColumns();
        String lobColName, tablespaceName;

        for (i = 0; i < numLOBCols; i++)
        {
          lobColName = tableImpl.asmGetLOBColumnName(i);
          tablespaceName = null;

          // Null means the LOB column needs no move. Otherwise the value is the tablespace the
          // revert moves the LOB back to.
          if ((tablespaceName = LOBsDropCreatedTS(lobColName)) == null)
          {
            // Nothing to move for this LOB column.
          }
          else
          {
            // Proceed moves the LOB to scratch, and revert moves it back to its tablespace.
            script.putStep(null, getAlterTableMoveLOBsText(getSchemaName(),
                getObjectName(), lobColName, scratchTablespaceName),
                getAlterTableMoveLOBsText(getSchemaName(), getObjectName(),
                    lobColName, tablespaceName));
          }
        }
      }

      if (!tableImpl.asmIsPartitioned())
      {
        // First, check if anything has changed that is using create time attrs.  If nothing has
        // changed then we won't want to do this move.

        String tablespaceName;

        if ((getRightDiffs() != null && hasCreateTimeAttrs(
                getRightDiffs().getScalarAttributeEnum())) || tableDropCreatedTS())
        {
          m_movedTableToTempTS = true;
          // First, move the object to the scratchpad TS.
          // REVISIT - index
          if (isFP())
          {
            m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
              "genLeftAlterMoveUL");
            m_wist.removeObjectFromTablespace(tableImpl, tableImpl.getTablespace(), getTypeName(),
              "genLeftAlterMoveUL");
          }
          // Fish out the original TS.
          tablespaceName = tableImpl.getTablespace();

          // We need to use the temp locally managed settings if the table is first moved to a
          // locally managed tablespace and the tablespace it is eventually moved to is not.
          boolean useTemporaryLocalMgdSettings =
            m_wist.isTempTablespaceLocallyMgd() && !m_wist.isTablespaceLocallyMgd(tablespaceName);
          moveText = getAlterTableMoveText(getSchemaName(), getObjectName(),
              scratchTablespaceName);
          moveTextOrig = getAlterTableMoveText(getSchemaName(), getObjectName(), tablespaceName,
              useTemporaryLocalMgdSettings);
        }

        // We also have to take care of the IOT Overflow segment if we have one.
        if (tableImpl.isIOT() && tableImpl.hasOverflowSeg())
        {
          // Only move the overflow segment if the overflow attributes have changed.
          VbzuDiffSubobjectId subObjId = new VbzuDiffSubobjectId("");
          if ((getRightDiffs() != null && hasCreateTimeAttrs(
                   getRightDiffs().getScalarSubObjectAttributeEnum(
                   VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, subObjId))) ||
               overflowDropCreatedTS())
          {
            // If the table itself is not moving, the overflow gets its own MOVE statement.
            // Otherwise the overflow clause is appended, so one step moves both.
            if (moveText == null)
            {
              moveText = getAlterTableMoveOverflowText(getSchemaName(),
                  getObjectName(), scratchTablespaceName);
              moveTextOrig = getAlterTableMoveOverflowText(getSchemaName(),
                  getObjectName(), tableImpl.getOverflowTablespace());
            }
            else
            {
              moveText = moveText + getOverflowClause(scratchTablespaceName);
              moveTextOrig = moveTextOrig + getOverflowClause(tableImpl.getOverflowTablespace());
            }
            // REVISIT - index
            if (isFP())
            {
              m_wist.addObjectToTablespace(tableImpl, scratchTablespaceName, getTypeName(),
                "genLeftAlterMoveUL", 1/*move Overflow*/);
              m_wist.removeObjectFromTablespace(tableImpl, tableImpl.getOverflowTablespace(), getTypeName(),
                "genLeftAlterMoveUL", 1/*move Overflow*/);
            }
            m_movedTableOverflowSegToTempTS = true;
          }
        }

        // No step is added when neither the table nor its overflow segment changed.
        if (moveText != null)
        {
          script.putStep(null, moveText, moveTextOrig);
        }
      }
      else
      {
        int tsNumPartitions = tableImpl.asmNumPartitions();

        // Note, this is what we're moving to in the undo case.
        String tablespaceName = null;

        // This is the partition that we're currently dealing with.
        String partitionName = null;

        // True if this is an IOT with an overflow segment.
        boolean isIOT = tableImpl.isIOT() && tableImpl.hasOverflowSeg();

        for (i = 0; i < tsNumPartitions; i++)
        {
          partitionName = tableImpl.asmGetPartitionsName(i);

          // This will tell us whether any of the partition's attributes
          // have changed.
          tablespaceName = partitionsDropCreatedTS(partitionName);
          String overflowTS = null;
          if (isIOT)
          {
            // If we are an IOT partition, be aware of the overflow segment too.
            overflowTS = overflowPartitionsDropCreatedTS(partitionName);
          }

          // A partition step is added when the partition, its overflow, or both changed. The
          // revert text also gets the overflow tablespace and the partition index.
          if (tablespaceName != null || overflowTS != null)
          {
            // Move the partition to the scratch tablespace.
            // We need to use the temp locally managed settings if the table is first moved to a
            // locally managed tablespace and the tablespace it is eventually moved to is not.
            boolean useTemporaryLocalMgdSettings =
              m_wist.isTempTablespaceLocallyMgd() && !m_wist.isTablespaceLocallyMgd(tablespaceName);
            // Proceed moves the partition to scratch, and revert moves it back with the original
            // settings.
            script.putStep(null, getAlterTableMovePartitionsText(getSchemaName(),
              getObjectName(), partitionName, scratchTablespaceName, isIOT),
              getAlterTableMovePartitionsText(getSchemaName(), getObjectName(),
                partitionName, tablespaceName, isIOT, overflowTS, useTemporaryLocalMgdSettings, i));
            // Now tell the world that the partition has been moved.
            VbosOneTablePartitionImpl partitionImpl = null;
            if (tablespaceName != null)
            {
              if (isFP())
              {
                // The impl is fetched once here and reused by the overflow branch, which fetches
                // it only if it is still null.
                partitionImpl = getPartitionImpl(partitionName, null);
                if (partitionImpl != null)
                {
                  m_wist.addObjectToTablespace(partitionImpl, scratchTablespaceName,
                      m_objDesc, "genLeftAlterMoveUL");
                  m_wist.removeObjectFromTablespace(partitionImpl, tablespaceName,
                      m_objDesc, "genLeftAlterMoveUL");
                }
              }
              // Moving to a scratch tablespace with a different block size is logged as an impact
              // but still generated.
              if (!m_wist.tablespaceBlockSizesSame(tablespaceName,
                  scratchTablespaceName))
              {
                m_wist.logImpact("0010", "0002",
                  new VbztComment("2259", partitionName, scratchTablespaceName),
                  new VbztComment("1021"), getVxxObjectType(), getEntryKey());
              }
            }
            if (overflowTS != null)
            {
              if (isFP())
              {
                if (partitionImpl == null)
                {
                  partitionImpl = getPartitionImpl(partitionName, null);
                }
                if (partitionImpl != null)
                {
                  m_wist.addObjectToTablespace(partitionImpl, scratchTablespaceName,
                      m_objDesc, "genLeftAlterMoveUL", 1/*move overflow*/);
                  m_wist.removeObjectFromTablespace(partitionImpl, overflowTS,
                      m_objDesc, "genLeftAlterMoveUL", 1/*move overflow*/);
                }
              }
              if (!m_wist.tablespaceBlockSizesSame(overflowTS,
                  scratchTablespaceName))
              {
                m_wist.logImpact("0010", "0002",
                  new VbztComment("2262", partitionName, scratchTablespaceName),
                  new VbztComment("1021"), getVxxObjectType(), getEntryKey());
              }
            }
          }
        }

        // Last but not least, modify the default attributes of the table itself.
        if (tableDropCreatedTS())
        {
          // A partitioned table is not moved. Its default attributes are modified to point at
          // scratch, and revert points them back.
          m_movedTableToTempTS = true;
          // Fish out the original TS name.
          tablespaceName = tableImpl.getTablespace();
          script.putStep(null, getAlterTableModDefAttText(getSchemaName(),
            getObjectName(), scratchTablespaceName),
            getAlterTableModDefAttText(getSchemaName(), getObjectName(),
              tablespaceName));
        }
      }
    }
    catch (VboInitFailureException e)
    {
      m_wist.logImpact("0009", "0002", new VbztComment("0008", e.toString()),
                       new VbztComment("1008"), getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
  }

  /**
   * Generate the right alter steps: repair the rows, redefine the table
   * online, or alter it in place.
   */
  public void genRightAlterCP(VbztScript script)
    throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
  {
    VbosTableImpl tableImpl = (VbosTableImpl) getVboDBObjectImpl();

    if (tableImpl == null) return;
    tableImpl.setUseConstraintStorage(false);
    // The online flag is taken from the workspace setting before either path, so both paths
    // generate with it.
    tableImpl.setOnlineEnabled(m_wist.getOnlineReorgEnabled());

    // Repairing rows takes precedence over any alter. With no right diffs, nothing is generated.
    if (getRepairRows())
    {
      doRepairRowsRightAlterCP(script, tableImpl);
    }
    else if (getRightDiffs() != null && !getRightDiffs().isEmpty()) // alter table
    {
      // Can we do this sucker on line.
      if (canDoOnlineRedef()) 
      {
    	  if (tableImpl.asmIsPartitioned())
    	  {
    		  if (m_wist.getOnlineReorgEnabled() && m_alterTableMove)
    		  {
    			  // In this case the online reorg setting cannot be honored. The impact is logged,
    			  // and the online redefinition still runs.
    			  if (!isRebuildAllPartitions())
    			  {
    				  // If we use online redef and we're not rebuilding all the partitions in the table, we
    				  // can't honor the online reorg setting.  Tell the user and continue on.
    				  m_wist.logImpact("0010", "0003",
    	                      new VbztComment("3505"), new VbztComment("3506"),
    	                      getVxxObjectType(), getEntryKey());
    			  }
    		  }
    	  }
    	// Call doOnlineRedef() to generate online redefinition script
        doOnlineRedef(script, tableImpl, false);
      }
      else
      {
        // Tell the user that we can't do this sucker online, except for method 2
        // where no message is needed.
        if(m_onlineRedefMethod != 2)
        {
          if (m_wist.getOnlineReorgEnabled() && m_alterTableMove)
          {
            if (!tableImpl.canMoveOnline())
            {
              m_wist.logImpact("0010", "0005",
                  new VbztComment("3503"), new VbztComment("3504"),
                  getVxxObjectType(), getEntryKey());
            }
          }
        }

        // The regular alter runs whether or not the message was logged.
        doRegularRightAlterCp(script, tableImpl);
      }
    }
  }

  /**
   * Generates repair steps for each right-side diff, using the temporary
   * tablespace if one is set, otherwise the partition's or table's own
   * tablespace.
   */
  private void doRepairRowsRightAlterCP(VbztScript                      script,
                                        VbosTableImpl                   impl)
          throws VboInsufficientInitException, VdbLostConnectionException,
          VdbSQLException
  {
    VbzuDiffEntry             entry;
    String                    tmpTS;
    VbzuDiffCollection        rightDiffs = getRightDiffs();
    VbzuDiffEntryEnum         entryEnum;

    if (rightDiffs != null)
      if ((entryEnum = rightDiffs.elements()) != null)
        while ((entry = entryEnum.nextEntry()) != null)
        {
          // When a temp tablespace is set it is used for every entry. Otherwise a partition entry
          // uses that partition's own tablespace and any other entry uses the table's tablespace.
          if (    ((tmpTS = m_wist.getTempTablespace()) == null)||
                  tmpTS.equals(""))
            if (entry.getSubObjectType().equals(VbzuDiffSubobject.PARTITION))
            {
              String  partName = entry.getSubObjectId().getName();
              setRepairRowsPartitionName(partName);
              // There is no break, so the last partition whose name matches and that has a
              // partition impl decides tmpTS. If none matches, tmpTS keeps the empty or null temp
              // value.
              for (int pindex = 0, max = impl.asmNumPartitions() ; pindex < max ; pindex++)
              {
                String    name = impl.asmGetPartitionsName(pindex);
                if (    (getPartitionImpl(name, null) != null) &&
                        name.equals(partName))
                  tmpTS = impl.asmGetPartitionsTablespace(pindex);
              }
            }
            else

                tmpTS = impl.getTablespace();
          else
            if (entry.getSubObjectType().equals(VbzuDiffSubobject.PARTITION))
              setRepairRowsPartitionName(entry.getSubObjectId().getName());
          repairRows(impl,script,tmpTS);
        }
  }

  /**
   * Generates the proceed and revert steps for the right-side ALTER of this
   * table, updates the tablespace object mappings and, if the table was
   * renamed, restores its name and adds the rename step.
   */
  private void doRegularRightAlterCp(VbztScript                     script,
                                     VbosTableImpl impl)
          throws VboInsufficientInitException, VdbLostConnectionException,
          VdbSQLException
  {
    String    origName = impl.getObjectName();
    boolean   renamed;
    // The impl takes this item's name for the whole time its SQL is generated. The original name
    // is put back in the rename block at the end, which also adds the rename step.
    if (renamed = !getObjectName().equals(origName))
      impl.setObjectName(getObjectName());

    // When renamed, one right diff is left out of the count. Only diffs beyond that one lead to
    // ALTER steps here; the rename step is added after this block.
    if (getRightDiffs().getSize() > (renamed ? 1 : 0))
    {
      VbzuDiffEntry        diff = null;

      // Extent clauses are forced only while the forward SQL is built: the table was moved to a
      // locally managed temp tablespace and its own tablespace is dictionary managed. They are
      // turned off again once the forward SQL vector is built, before any revert SQL is built.
      if(     m_wist.isTempTablespaceLocallyMgd() &&
              m_movedTableToTempTS &&
              !m_wist.isTablespaceLocallyMgd(impl.getTablespace()))
        impl.asmSetForceExtentClauses(true);


      Vector sqlTextVector;
      String pLsqlStepCommand = null;
      // The constraint-dropping statement goes first in the forward vector; pairReverts puts the
      // statement that adds the constraint back at its index.
      if (m_alterDropCreate)
      {
        pLsqlStepCommand =
                getSQLText(VbosTableImpl.ONLY_DROP_CONSTRAINTS);
        // Now get sqlexts vector w/o DROP stmts
        sqlTextVector = getSqlVector(VbosTableImpl.NOT_DROP_CONSTRAINTS);
        if ((pLsqlStepCommand != null) && (!pLsqlStepCommand.equals("")))
          sqlTextVector .insertElementAt(pLsqlStepCommand, 0);
      }
      else
        sqlTextVector = getSqlVector(VbosTableImpl.ENTIRE_STATEMENT);

      if(m_movedTableToTempTS == true)
        impl.asmSetForceExtentClauses(false);
      else
      if (impl.asmIsPartitioned())
        impl.asmClearAllPartitionsForceExtent();

    // Swap old and new values of the column datatype diffs and reapply them.
      if (amModifyingColumnDatatypes())
      {
        VbzuDiffValue         revDatatype;
        VbzuDiffEntry         colDiff;
        VbzuDiffEntryEnum     colsChanged;
        if (  (    (colsChanged = VbzuDiffCollection.getSubObjectIdEnumeration(
                                getRightDiffs(),
                                VbzuDiffSubobject.COLUMN))
                      != null) )
        {
          while ((colDiff = colsChanged.nextEntry()) != null)
          {
            if (    ((colDiff = VbzuDiffCollection.getScalarSubObjectEntry(
                                     getRightDiffs(),
                                     VbzuDiffSubobject.COLUMN,
                                     colDiff.getSubObjectId(),
                                     VbzuDiffAttribute.COLUMN_DATATYPE)) != null) &&
                    ((revDatatype = colDiff.getOldValue()) != null))
            {
              VbzuDiffValue fwdDatatype = colDiff.getNewValue();
              colDiff.setNewValue(revDatatype);
              colDiff.setOldValue(fwdDatatype);
              try
              {
                impl.applyDiff(colDiff);
              }
              catch (VboDiffNotAppliedException e)
              {}
            }
          }
        }
      }

      pLsqlStepCommand = null;

      // The revert update text is built from getDropColumns() before initDropColumn() is called.
      // Keep this order.
      if (m_alterDropColumn)
      {
        VbosTabColumn[]   dropColumns = impl.getDropColumns();
        pLsqlStepCommand = getDropColRevertUpdateText(
                getRecoveryName(
                        getObjectName()),
                impl.getSchemaName(),
                impl.getObjectName(),
                dropColumns);
        impl.initDropColumn();
      }

      if (!impl.asmIsPartitioned())
      {
        if (  !m_movedTableToTempTS &&
                m_wist.isTablespaceLocallyMgd(impl.getTablespace()) &&
                !m_wist.isTablespaceLocallyMgd(impl.getOriginalTablespace())  )
        {
          // The switch calls come in pairs so the force flag lands on the original side. The
          // revert recreates the table in its dictionary-managed original tablespace from the
          // locally managed current one.
          impl.switchOriginalAndCurrent();
          impl.asmSetForceExtentClauses(true);
          impl.switchOriginalAndCurrent();
        }
      }
      else
      {
        // This is the same rule applied to each partition: force extents only when the current
        // tablespace is locally managed and the original one is not.
        for (int partNo = 0, maxVal = impl.asmNumPartitions(); partNo < maxVal; ++partNo)
        {
          String                    oldTS = impl.asmGetPartitionsOriginalTablespace(partNo);
          String                    curTS = impl.asmGetPartitionsTablespace        (partNo);
          if (m_wist.isTablespaceLocallyMgd(curTS) && !m_wist.isTablespaceLocallyMgd(oldTS))
            impl.asmSetPartitionForceExtent(partNo, true, true);
        }
      }

      // Right-side comments go only on the first generated step; commands is set to null after the
      // first putStep.
      Vector commands = getRightComments();

      String revertPLsqlStepCommand;
      Vector revertSqlTextVector;

      if (m_alterDropCreate)
      {
        revertSqlTextVector = reverseAlterVector(VbosTableImpl.NOT_DROP_CONSTRAINTS);
        revertPLsqlStepCommand = reverseAlter(VbosTableImpl.ONLY_DROP_CONSTRAINTS);
        if ((revertPLsqlStepCommand != null) && (!revertPLsqlStepCommand.equals("")))
          revertSqlTextVector.addElement(revertPLsqlStepCommand);
      }
      else
        revertSqlTextVector = reverseAlterVector(VbosTableImpl.ENTIRE_STATEMENT);
      revertSqlTextVector = pairReverts(sqlTextVector, revertSqlTextVector);

      int              i,
              i1,
              stepNo = script.getStepNo();
      // noStepAdded stays true only when no putStep in the loop moved the step number. The revert
      // comments added after the loops need at least one real step.
      boolean           noStepAdded = true;
      if (m_alterDropColumn)
      {
        // This is a no-op proceed with a committed SQL revert step that restores dropped column
        // data. stepNo is moved forward by hand to match.
        script.putStep(
                        null, VbztScript.NO_OP, null,
                        VbztScript.SQL,
                        pLsqlStepCommand,
                        VbztScript.COMMIT_STEP_FLAG,
                        null);
        ++stepNo;
      }

      // Forward and revert statements are paired by index. A forward statement with no revert at
      // that index gets a null revert.
      for (i = 0, i1 = sqlTextVector.size(); i < i1; i++)
      {
        String    revertCmd = null;
        if(i < revertSqlTextVector.size())
         revertCmd = getSqlText(revertSqlTextVector,i);

        int               lastStep = stepNo;
        stepNo = script.putStep(commands,
                getSqlText(sqlTextVector, i),
                revertCmd);
        commands = null;
        if (stepNo != lastStep)
           noStepAdded =false;
      }

      // Extra revert statements get their own steps plus handlers that
      // reorder revert and proceed calls.
      if (sqlTextVector.size() < revertSqlTextVector.size())
      {
        int               firstCreateStepNumber = script.getStepNo();
        int               lastCreateStepNumber = firstCreateStepNumber +
                (revertSqlTextVector.size() - sqlTextVector.size());
        int               hNum;
        // Both branches produce the same handlers. The first uses the TCL form "name_N" with
        // "$cur", the second the PL/SQL form "name(N)" with ";". Change both together.
        if (script == null || !script.getPLSQL())
        {
          // Handler keyed on the first extra step: it reverts from lastCreateStepNumber.
          hNum = script.addHandlerEntry("is_revert_was_proceed_" + firstCreateStepNumber);
          script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + lastCreateStepNumber + " $cur", 0, null);

          // Handler keyed on the first extra step: it reverts that step, then proceeds from it
          // again.
          hNum = script.addHandlerEntry("is_proceed_was_revert_" + firstCreateStepNumber);
          script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + firstCreateStepNumber + " $cur", 0, null);
          script.putHandlerStep(hNum, 2, null, VbztScript.TCL, "    proceed_" + firstCreateStepNumber + " $cur", 0, null);

          for (int edx = sqlTextVector.size(), mdx = revertSqlTextVector.size(); edx < mdx; ++edx)
          {
            stepNo = script.putStep(null, VbztScript.NO_OP, null,
                    VbztScript.SQL, getSqlText(revertSqlTextVector, edx));
            int               lastStepNumber = script.getStepNo();
            // Each extra step N gets a handler that reverts N down to firstCreateStepNumber,
            // highest first, then proceeds from firstCreateStepNumber. With first 10 and N 12, it
            // runs revert_12, revert_11, revert_10, proceed_10.
            hNum = script.addHandlerEntry("is_proceed_was_revert_" + lastStepNumber);
            int               stepInHandler = 1;
            for (int sdx = lastStepNumber; sdx >= firstCreateStepNumber; --sdx)
            {
              script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                  "    revert_" + sdx + " $cur", 0, null);
              stepInHandler++;
            }
            script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                "    proceed_" + firstCreateStepNumber + " $cur", 0, null);
          }
        }

        else
            {
                hNum = script.addHandlerEntry("is_revert_was_proceed(" + firstCreateStepNumber + ")");
                script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + lastCreateStepNumber + ";", 0, null);

                hNum = script.addHandlerEntry("is_proceed_was_revert(" + firstCreateStepNumber + ")");
                script.putHandlerStep(hNum, 1, null, VbztScript.TCL, "    revert_" + firstCreateStepNumber + ";", 0, null);
                script.putHandlerStep(hNum, 2, null, VbztScript.TCL, "    proceed_" + firstCreateStepNumber + ";", 0, null);

                for (int edx = sqlTextVector.size(), mdx = revertSqlTextVector.size(); edx < mdx; ++edx)
                {
                    stepNo = script.putStep(null, VbztScript.NO_OP, null,
                            VbztScript.SQL, getSqlText(revertSqlTextVector, edx));

                    int               lastStepNumber = script.getStepNo();
                    hNum = script.addHandlerEntry("is_proceed_was_revert(" + lastStepNumber + ")");
                    int               stepInHandler = 1;
                    for (int sdx = lastStepNumber; sdx >= firstCreateStepNumber; --sdx)
                    {
                        script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                                "    revert_" + sdx + ";", 0, null);
                        stepInHandler++;
                    }
                    script.putHandlerStep(hNum, stepInHandler, null, VbztScript.TCL,
                            "    proceed_" + firstCreateStepNumber + ";", 0, null);
                }
            }
      }


    // Add revert comments when at least one step was generated
      if (    amAddingColumns() &&
                (m_dropColOnRevert == false) && (noStepAdded == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3021"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }
      if (   amModifyingColumnDatatypes() && (noStepAdded == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3023"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }
      if ( amAddingOverflowDataSeg() && (noStepAdded == false))
      {
        script.putCommentRevert(stepNo, new VbztComment("0003"));
        script.putCommentRevert(stepNo, new VbztComment("3029"));
        script.putCommentRevert(stepNo, new VbztComment("3022"));
      }

      // Tablespace bookkeeping runs only when isFP() or the database version is 9.0 or later. For
      // a non-partitioned table it does nothing unless isFP().
      if (isFP() || (impl.compareDBVersionTo("9.0") >= 0))
      {
        try
        {
          VbzuDiffEntryEnum  entryEnum;

          if (!impl.asmIsPartitioned())
          {
            if (isFP())
            {
              String  tsNameOld = null, tsNameNew = null;

              // A TABLESPACE diff gives the old and new names directly. Otherwise create-time
              // attributes mean the old name is read from the original side between two switch
              // calls.
              if ((diff = getRightDiffs().getScalarDiffEntry(VbzuDiffAttribute.TABLESPACE)) != null)
              {
                tsNameOld = ((VbzuStringDiffValue)diff.getOldValue()).stringValue();
                tsNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
              }
              else if (   ((entryEnum = getRightDiffs().getScalarAttributeEnum()) != null) &&
                    hasCreateTimeAttrs(entryEnum)                                  )
              {
                impl.switchOriginalAndCurrent();
                tsNameOld = impl.getTablespace();
                impl.switchOriginalAndCurrent();
                tsNameNew = impl.getTablespace();
              }

              if ((tsNameOld != null) && (tsNameNew != null))
                {
                // The new tablespace mapping is added before the old one is removed.
                m_wist.addObjectToTablespace(impl, tsNameNew, getTypeName(), "genRightAlterCP");
                m_wist.removeObjectFromTablespace(impl, tsNameOld, getTypeName(), "genRightAlterCP");
                }

                if (impl.isIOT())
                    if (impl.hasOverflowSeg())
                    {
                        String    ovflTSNameOld = null, ovflTSNameNew = null;

                        // The overflow segment follows the same pattern, keyed on
                        // IOT_OVERFLOW_STORAGE. The trailing 1 passed to the mapping calls is used
                        // only for overflow mappings.
                        if ((diff = (getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, VbzuDiffSubobjectId.EMPTY_ID, VbzuDiffAttribute.TABLESPACE))) != null)
                        {
                            ovflTSNameOld = ((VbzuStringDiffValue)diff.getOldValue()).stringValue();
                            ovflTSNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                        }
                        else if (m_movedTableOverflowSegToTempTS)
                        {
                            impl.switchOriginalAndCurrent();
                            ovflTSNameOld = impl.getOverflowTablespace();
                            impl.switchOriginalAndCurrent();
                            ovflTSNameNew = impl.getOverflowTablespace();
                        }

                        if ((ovflTSNameOld != null) && (ovflTSNameNew != null))
                        {
                            m_wist.addObjectToTablespace(impl, ovflTSNameNew, getTypeName(), "genRightAlterCP", 1);
                            m_wist.removeObjectFromTablespace(impl, ovflTSNameOld, getTypeName(), "genRightAlterCP", 1);
                        }
                    }
            }
          }
          else
            {
                // The partition count is read again on each pass. Each partition's mapping uses
                // its own partition impl and m_objDesc, not the table.
                for (int partNo = 0; partNo < impl.asmNumPartitions(); ++partNo)
                {
                    String                          tsNameOld = null, tsNameNew = null;
                    String                          partName = impl.asmGetPartitionsName(partNo);
                    VbosOneTablePartitionImpl       oneImpl = null;
                    VbzuDiffSubobjectId             subObjId = new VbzuDiffSubobjectId(partName);

                    if (    (diff = getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.PARTITION,
                                                subObjId,
                                                VbzuDiffAttribute.TABLESPACE,
                                                VbzuDiffCollection.MATCH_NAME)) != null)
                    {
                        VbzuStringDiffValue v = (VbzuStringDiffValue)diff.getOldValue();
                        // A partition tablespace diff with no old value sets no names, so no
                        // mapping change and no block-size check follow.
                        if (v != null)
                        {
                            tsNameOld = v.stringValue();
                            tsNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                            // Differing block sizes are logged as an impact only; the mapping
                            // still moves.
                            if (!m_wist.tablespaceBlockSizesSame(
                                    tsNameOld, tsNameNew))
                                m_wist.logImpact("0010", "0002",  // tablespace block sizes differ
                                        new VbztComment("2258", partName, tsNameNew),
                                        new VbztComment("1021"),
                                        getVxxObjectType(), getEntryKey());
                        }
                    }
                    else if (isFP())
                    {
                        if (    ((entryEnum = getRightDiffs().getSubObjectEnumeration(VbzuDiffSubobject.PARTITION,subObjId))
                                    != null) &&
                                hasCreateTimeAttrs(entryEnum)     )
                        {
                            impl.switchOriginalAndCurrent();
                            tsNameOld = impl.asmGetPartitionsTablespace(partNo);
                            impl.switchOriginalAndCurrent();
                            tsNameNew = impl.asmGetPartitionsTablespace(partNo);
                        }
                    }

                    // Partition mappings change only under isFP(), even when the names came from a
                    // diff under the version condition.
                    if (    isFP() &&
                            (tsNameOld != null) && (tsNameNew != null))
                    {
                        oneImpl = getPartitionImpl(partName, null);
                        if (oneImpl != null)
                        {
                            m_wist.addObjectToTablespace(oneImpl, tsNameNew, m_objDesc, "genRightAlterCP");
                            m_wist.removeObjectFromTablespace(oneImpl, tsNameOld, m_objDesc, "genRightAlterCP");
                        }
                    }

                    if (impl.isIOT())
                    {
                        if (impl.hasOverflowSeg())
                        {
                            String  ovflTSNameOld = null, ovflTSNameNew = null;
                            if (   (diff = (getRightDiffs().getScalarSubObjectEntry(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,
                                                subObjId,
                                                VbzuDiffAttribute.TABLESPACE,
                                                VbzuDiffCollection.MATCH_NAME))) != null)
                            {
                                VbzuStringDiffValue v = (VbzuStringDiffValue)diff.getOldValue();
                                if (v != null)
                                {
                                    ovflTSNameOld = v.stringValue();
                                    ovflTSNameNew = ((VbzuStringDiffValue)diff.getNewValue()).stringValue();
                                    if (!m_wist.tablespaceBlockSizesSame(
                                            ovflTSNameOld, ovflTSNameNew))
                                        m_wist.logImpact("0010", "0002",  // tablespace block sizes differ
                                                new VbztComment("2263" , partName, ovflTSNameNew),
                                                new VbztComment("1021"),
                                                getVxxObjectType(), getEntryKey());
                                }
                            }
                            else if (isFP())
                            {
                                if (    ((entryEnum = getRightDiffs().getSubObjectEnumeration(VbzuDiffSubobject.IOT_OVERFLOW_STORAGE,subObjId))
                                        != null) &&
                                        hasCreateTimeAttrs(entryEnum)                       )
                                {
                                    impl.switchOriginalAndCurrent();
                                    ovflTSNameOld = impl.asmGetOverflowPartitionsTablespace(partNo);
                                    impl.switchOriginalAndCurrent();
                                    ovflTSNameNew = impl.asmGetOverflowPartitionsTablespace(partNo);
                                }
                            }

                            if (    isFP() &&
                                    (ovflTSNameOld != null) && (ovflTSNameNew != null))
                            {
                                // The partition impl found for the data segment is reused for the
                                // overflow segment.
                                if (oneImpl == null)
                                    oneImpl = getPartitionImpl(partName, null);

                                if (oneImpl != null)
                                {
                                    m_wist.addObjectToTablespace(oneImpl, ovflTSNameNew, m_objDesc, "genRightAlterCP", 1);
                                    m_wist.removeObjectFromTablespace(oneImpl, ovflTSNameOld, m_objDesc, "genRightAlterCP", 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (VboInitFailureException ife)
        {
          // An init failure is logged and traced rather than thrown. The steps already added stay,
          // and the rename below still runs.
          m_wist.logImpact("0009",
                  "0002",
                  new VbztComment("0008", ife.toString()),
                  new VbztComment("1008"),
                  getVxxObjectType(), getEntryKey());
          VxxtTRACE.stackTrace(ife);
        }
      }
    } // there are diffs

    if (renamed)
    {
    // restore original table name
      impl.setObjectName(origName);
    // must issue rename statement
      int stepNo = script.getStepNo();
      stepNo++;
      script.putCommentProceed(stepNo,new VbztComment("3011"));//Rename the table
      // Proceed renames from this item's name to the original name; revert renames back.
      script.putStep(
              null,
              getRenameText(getObjectName(), origName),
              getRenameText(origName, getObjectName()), getSchemaName());
    }
  } // doRegularRightAlterCp

    /**
     * Creates SQL statements to repair the chained rows.
     *
     * @param store      table whose name is used in generating SQL statements
     * @param script     script to generate SQL statements
     * @param tablespace tablespace to use for the repair_rows temporary table
     */
    public void repairRows(VbosTableImpl store, VbztScript script, String tablespace)
        throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
    {
        try
        {
            String tableName = store.getObjectName();
            String owner = getSchemaName();
            // The REPAIR_ROWS table is created in the destination login user's schema, not in the
            // table owner's schema. The plan id keeps it separate per plan; plan 42 gives
            // "REPAIR_ROWS_42".
            String repairRowsUserName = VxxString.upCaseIfNotQuoted(m_wist.getDestCred().username);
            int analysisTableNum = m_wist.getPlanId();
            int step = script.getStepNo();

            // create REAPAIR_ROWS_<planid> table
            step++;
            // Each step is put together with the statement that undoes it. The seven steps must
            // stay in this order: chained rows are listed, copied out, deleted and reinserted
            // before either table is dropped. Step 2 is the only one with no revert.
            script.putStep(null, repairRowsStep1Text(repairRowsUserName, analysisTableNum, tablespace),
                                 repairRowsRevert1Text(repairRowsUserName, analysisTableNum));

            // analyze table
            step++;

            // A non-null, non-empty partition name limits steps 2 to 5 to that partition. Steps 1,
            // 6 and 7 are the same either way.
            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep2Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum), null);
            }
            else
            {
                script.putStep(null, repairRowsStep2Text(tableName, owner, repairRowsUserName, analysisTableNum), null);
            }

            // copy chained rows to temporary table
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                // The temporary copy must exist before step 4 deletes the chained rows, or those
                // rows would be lost.
                script.putStep(null, repairRowsPartitionStep3Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum,
                           tablespace), repairRowsRevert3Text(tableName, owner, analysisTableNum));
            }
            else
            {
                script.putStep(null, repairRowsStep3Text(tableName, owner, repairRowsUserName, analysisTableNum, tablespace),
                               repairRowsRevert3Text(tableName, owner, analysisTableNum));
            }

            // delete chained rows
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep4Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum),
                               repairRowsPartitionRevert4Text(tableName, owner, m_repairRowsPartitionName));
            }
            else
            {
                script.putStep(null, repairRowsStep4Text(tableName, owner, repairRowsUserName, analysisTableNum),
                               repairRowsRevert4Text(tableName, owner));
            }

            // reinsert rows from temporary table into analyzed table
            step++;

            if ( (m_repairRowsPartitionName != null) && (m_repairRowsPartitionName.length() > 0))
            {
                script.putStep(null, repairRowsPartitionStep5Text(tableName, owner, m_repairRowsPartitionName),
                               repairRowsPartitionRevert5Text(tableName, owner, repairRowsUserName, m_repairRowsPartitionName, analysisTableNum));
            }
            else
            {
                script.putStep(null, repairRowsStep5Text(tableName, owner),
                               repairRowsRevert5Text(tableName, owner, repairRowsUserName, analysisTableNum));
            }

            // drop temporary table
            step++;
            script.putStep(null, repairRowsStep6Text(tableName, owner),
                           repairRowsRevert6Text(tableName, owner, repairRowsUserName, analysisTableNum, tablespace));

            // drop REPAIR_ROWS_<planid> table
            step++;
            script.putStep(null, repairRowsStep7Text(repairRowsUserName, analysisTableNum),
                           repairRowsRevert7Text(repairRowsUserName, analysisTableNum, tablespace));
        }
        catch (VdbSQLException ex)
        {
           // A failure while building the statement text stops the remaining steps. Steps already
           // put into the script stay there, and only an impact is logged.
           m_wist.logImpact("0009", "0002",
                            new VbztComment ("2011", ex.reason), // name of the error message string resource
                            new VbztComment ("1008"),
                            getVxxObjectType(), getEntryKey());
           VxxtTRACE.stackTrace (ex);
        }
        catch (VdbLostConnectionException lce)
        {
            m_wist.logImpact("0009", "0002",
                                     new VbztComment ("2012", lce.reason), // name of the error message string resource
                                     new VbztComment ("1008"),
                                     getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace (lce);
        }
    }

    protected String repairRowsStep1Text(String userName, int analysisTableNum, String tablespace)
                 throws VdbSQLException, VdbLostConnectionException
    {
        // The chained-rows table layout depends on the database version. The checks run newest
        // first, so the first match wins. 8.1 and later add SUBPARTITION_NAME. 8.0 adds
        // PARTITION_NAME and names the date column ANALYZE_TIMESTAMP. 7.3 names it TIMESTAMP.
        // Below 7.3 the method returns null.
        if (getVboDBObjectImpl().compareDBVersionTo("8.1") >= 0)
                return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_" +
                           analysisTableNum + "\" (OWNER_NAME VARCHAR2(30), " +
                           "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                           "PARTITION_NAME VARCHAR2(30), SUBPARTITION_NAME VARCHAR2(30), " +
                           "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                           getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "PARTITION_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("7.3") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                 "\" (OWNER_NAME VARCHAR2(30), " +
                 "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                 "HEAD_ROWID ROWID,  TIMESTAMP DATE) TABLESPACE " +
                 getQuotedName(tablespace);

        return null;
    }

    protected String repairRowsRevert1Text(String userName, int analysisTableNum)
    {
        return "DROP TABLE "+getQuotedName(userName)+".\"REPAIR_ROWS_"+
            analysisTableNum + "\"";
    }

    protected String repairRowsStep2Text(String tableName, String owner,
                                         String userName, int analysisTableNum)
    {
        // Fills REPAIR_ROWS_<n> with the HEAD_ROWID of every chained row in the whole table.
        return "ANALYZE TABLE "+ getQuotedName(owner) + "." +
            getQuotedName(tableName) + " LIST CHAINED ROWS INTO "
            +getQuotedName(userName) + ".\"REPAIR_ROWS_" + analysisTableNum
            + "\"";
    }

    protected String repairRowsPartitionStep2Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "ANALYZE TABLE "+ getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " LIST CHAINED ROWS INTO "
               + getQuotedName(userName) + ".\"REPAIR_ROWS_" + analysisTableNum
               + "\"";
   }

   protected String repairRowsStep3Text(String tableName, String owner,
                                            String userName, int analysisTableNum, String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionStep3Text(String tableName, String owner,
                                            String userName, String partitionName, int analysisTableNum, String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " PARTITION (" + getQuotedName(partitionName) + ")" +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsRevert3Text(String tableName, String owner,
                                           int analysisTableNum)
    {
        // temporary table name is limited to 29 characters
        return "DROP TABLE " +
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsStep4Text(String tableName, String owner,
                                         String userName, int analysisTableNum)
    {
        // Deletes exactly the rows copied in step 3, matched by the ROWIDs listed in step 2.
        return "DELETE FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionStep4Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "DELETE FROM "+
               getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
               getQuotedName(userName) + ".\"REPAIR_ROWS_"+
               analysisTableNum+"\")";
    }

    protected String repairRowsRevert4Text(String tableName, String owner)
    {
        // temporary table name is limited to 29 characters
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
            " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
            getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsPartitionRevert4Text(String tableName, String owner, String partitionName)
    {
        // temporary table name is limited to 29 characters
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
               getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsStep5Text(String tableName, String owner)
    {
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
            " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
            getTempName(tableName, "$$TEMP", 29)+"\"";
    }

    protected String repairRowsPartitionStep5Text(String tableName, String owner, String partitionName)
    {
        return "INSERT INTO "+ getQuotedName(owner) + "." + getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " SELECT * FROM "+ getQuotedName(owner) + "." + "\"" +
               getTempName(tableName, "$$TEMP", 29)+"\"";
    }

    protected String repairRowsRevert5Text(String tableName, String owner, String userName, int analysisTableNum)
    {
        return "DELETE FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsPartitionRevert5Text(String tableName, String owner, String userName, String partitionName, int analysisTableNum)
    {
        return "DELETE FROM "+
               getQuotedName(owner) + "." +
               getQuotedName(tableName) +
               " PARTITION (" + getQuotedName(partitionName) + ")" +
               " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
               getQuotedName(userName) + ".\"REPAIR_ROWS_"+
               analysisTableNum+"\")";
    }

    protected String repairRowsStep6Text(String tableName, String owner)
    {
        // temporary table name is limited to 29 characters
        return "DROP TABLE "+
            getQuotedName(owner) + "." +
            "\""+getTempName(tableName, "$$TEMP", 29) + "\"";
    }

    protected String repairRowsRevert6Text(String tableName, String owner,
                                           String userName, int analysisTableNum,
                                           String tablespace)
    {
        // temporary table name is limited to 29 characters
        return "CREATE TABLE "+
            getQuotedName(owner) + "." +
            "\"" + getTempName(tableName, "$$TEMP", 29) +
            "\" TABLESPACE " + getQuotedName(tablespace) +
            " AS SELECT * FROM "+
            getQuotedName(owner) + "." +
            getQuotedName(tableName) +
            " WHERE ROWID IN (SELECT HEAD_ROWID FROM "+
            getQuotedName(userName) + ".\"REPAIR_ROWS_"+
            analysisTableNum+"\")";
    }

    protected String repairRowsStep7Text(String userName, int analysisTableNum)
    {
        return "DROP TABLE "+getQuotedName(userName)+".\"REPAIR_ROWS_"+
            analysisTableNum + "\"";
    }

    protected String repairRowsRevert7Text(String userName,
                                           int analysisTableNum, String tablespace)
        throws VdbSQLException, VdbLostConnectionException
    {
        // This must build the same statement as repairRowsStep1Text, because it recreates the
        // REPAIR_ROWS table that step 7 drops.
        if (getVboDBObjectImpl().compareDBVersionTo("8.1") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_" +
                           analysisTableNum + "\" (OWNER_NAME VARCHAR2(30), " +
                           "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                           "PARTITION_NAME VARCHAR2(30), SUBPARTITION_NAME VARCHAR2(30), " +
                           "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                           getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("8.0") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "PARTITION_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  ANALYZE_TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        if (getVboDBObjectImpl().compareDBVersionTo("7.3") >= 0)
            return "CREATE TABLE "+getQuotedName(userName) + ".\"REPAIR_ROWS_"+
                analysisTableNum +
                "\" (OWNER_NAME VARCHAR2(30), " +
                "TABLE_NAME VARCHAR2(30), CLUSTER_NAME VARCHAR2(30), " +
                "HEAD_ROWID ROWID,  TIMESTAMP DATE) TABLESPACE " +
                getQuotedName(tablespace);

        return null;
    }

    /**
    * Creates SQL statement to drop all constraints of a table.
    *
    * @param script     script to generate SQL statements
    */
    public void dropAllConstraints(VbztScript script)
               throws VdbSQLException, VdbLostConnectionException
    {
        // With no table object there is nothing to drop, and no step is written.
        VbosTableImpl table = (VbosTableImpl)getVboDBObjectImpl();
        if (table == null)
            return;

        table.setUseConstraintStorage (false);

        try
        {
            VbosTabConstraintList constraints =
                             table.getCurrentConstraints();

            VbzuDiffCollection dropCollection = new VbzuDiffCollection();

            VbosTabConstraint constraint;

            Enumeration e = constraints.elements();
	    	boolean stepWritten=false;
            while (e.hasMoreElements())
            {
                constraint = (VbosTabConstraint)e.nextElement();

                // when generating DROP statements for constraints the index on
                // primary keys for IOT tables cannot be dropped.

                if (table.isIOT() &&
                    constraint.type.equals("PRIMARY"))
                    continue;

                try
                {
                    // A FALSE EXISTENCE diff on the constraint name requests the drop. It is also
                    // built in the same shape as m_PKDeleteDiff, so equals() can recognise a
                    // primary key that the PK delete diff already drops.
                    VbzuDiffEntry constraint_drop_check_diff = new
                                     VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE,
                                     VbzuDiffSubobject.CONSTRAINT,
                                     new VbzuDiffSubobjectId(constraint.name),
                                     VbzuBoolDiffValue.FALSE);

		    // Skip constraints already dropped by the UK/FK prelude diffs or the PK delete diff
                    if ((VbzuDiffCollection.getScalarSubObjectAttribute(
                                   getUKPreludeDiffs(),
                                   VbzuDiffSubobject.CONSTRAINT,
                                   new VbzuDiffSubobjectId(constraint.name),
                                   VbzuDiffAttribute.EXISTENCE,
                                   VbzuDiffCollection.MATCH_NAME)
                             == null) &&
                        (VbzuDiffCollection.getScalarSubObjectAttribute(
                                      getFKPreludeDiffs(),
                                      VbzuDiffSubobject.CONSTRAINT,
                                      new VbzuDiffSubobjectId(constraint.name),
                                      VbzuDiffAttribute.EXISTENCE,
                                      VbzuDiffCollection.MATCH_NAME)
                             == null) &&
                        ((m_PKDeleteDiff == null) ||
                         (constraint_drop_check_diff.equals(m_PKDeleteDiff)
                          != true)))
                    {
                        // If insert throws VbzuUniquenessException, the header comment below is
                        // not reached for that constraint. The constraint is skipped and only
                        // traced.
                        dropCollection.insert(constraint_drop_check_diff);
		        // The header comment is written once, at the first constraint that is queued. It
		        // carries the number the next step will get, which is the putStep below. If no
		        // constraint is queued, no header is written.
		        if(!stepWritten)
			{
				int stepNo = script.getStepNo();
				stepNo++;
	           		script.putCommentProceed(stepNo, new VbztComment ("3013"));
				stepWritten=true;
			}
                    }

                }

                catch (VbzuUniquenessException uniqueExcep)
                {
                    // treat as if it were not there
                    VxxtTRACE.stackTrace(uniqueExcep);
                }
            }

            // Apply the constraint drop diffs
            applyDiffs(dropCollection);

            // the diffs must be applied before getSQLText(), so that the
            // generated SQL drops the constraints instead of keeping them
            script.putStep(null, table.getSQLText(),reverseAlter());

            // Called only after getSQLText has produced the drop statements.
            table.revert();
        }

        catch (VboInsufficientInitException insuffExcep)
        {
            // treat as if there were no constraints
            VxxtTRACE.stackTrace(insuffExcep);
        }
    }

    /**
     * Sets up a table partition object with the partition diffs applied.
     *
     * @throws VboInsufficientInitException
     */
    private VbosOneTablePartitionImpl getPartitionImpl(String partName, String ownerName)
           throws VboInsufficientInitException
    {

        // A null name means no partition is requested.
        if (partName == null)
            return null;

        VbosOneTablePartitionImpl partImpl = null;
        // Only whether ownerName is null matters here; its value is not used. A source partition
        // is named from the pre-map schema, the object name and the partition, e.g. "HR.EMP.P1".
        // Any other partition is named from the entry key plus the partition name.
        String pName = null;

        // if this is a source table partition then ownerName will be valid
        if (ownerName != null)
            pName = getPreMapSchemaName() + '.' + getObjectName() + '.' +
                    partName;
        else
            pName = getEntryKey() + '.' + partName;

        try
        {
            partImpl = new VbosOneTablePartitionImpl();
            partImpl.initExisting(m_wist.getLocale(), m_wist.getSession(),
                                  pName, -1);
            // Schema names are mapped before the partition diffs are applied.
            partImpl.mapSchemaNames(m_wist.getSchemaMap());

            // diffs are applied to vbo object to make it look like the
            // partititon METADATA fed in.
            VbzuDiffEntry entry;
            VbzuDiffSubobjectId partId = new VbzuDiffSubobjectId(partName);
            VbzuDiffEntryEnum enm =
                VbzuDiffCollection.getScalarSubObjectAttributeEnum(
                    getRightDiffs(), VbzuDiffSubobject.PARTITION, partId);

            // A null enumeration means there are no partition diffs, and the partition is returned
            // as read from the database.
            if (enm != null)
                while ((entry = enm.nextEntry()) != null)
                {
                    try
                    {
                        // A diff the object cannot take is dropped silently, so the result may
                        // only partly match the right-side partition metadata.
                        partImpl.applyDiff(entry);
                    }
                    catch (VboDiffNotAppliedException exc)
                    {
                        // ignore this exception
                    }
                }

            return partImpl;
        }

        catch (VboInitFailureException exc)
        {
            // cannot find partition in the database
            // so no partition needed.
            VxxtTRACE.out(
                "getPartitionImpl(): Cannot find table partition " +
                pName);
        }

        // Reached only when initExisting fails, i.e. the partition was not found.
        return null;
    }

    /**
     *
     * Creates SQL statements to clone data into the created table, or logs
     * an impact when the data cannot be cloned because of long columns.
     *
     * @throws VboInsufficientInitException
     *
     */
    private void cloneTableData(VbztScript script)
        throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException
    {

        // Stays null when source and destination are the same database, and is passed to
        // getCloneDataText as null.
        String sourceGlobalName = null;
        boolean sourceSameAsDest = (m_wist.isSourceSameAsDest());

        if(!sourceSameAsDest)
        {
            // With a separate source database and no global name, no copy step is written and no
            // impact is logged.
            sourceGlobalName = m_wist.getSourceGlobalName(
                                    getVxxObjectType(), getEntryKey(), true);

            // If sourceGlobalName is null, it means we cannot get one from the source
            // database for whatever reason. So just return.
            if (sourceGlobalName == null)
                return;
        }

        // Only a separate source database together with LOB columns takes this branch. Every other
        // case falls through to the plain COPY_DATA step at the end.
        if (!sourceSameAsDest && hasLOBColumns())
        {
            if (!sourceSameAsDest)
            {
                // can we support intermediate commit?  yes, if there are no
                // long columns

                if (noLongColumns())
                {
                    // One INSERT ... SELECT step flagged for commit. With long columns, no step is
                    // written and only an impact is logged.
                    script.startStep();
                    script.bodyProceed( VbztScript.SQL,
                                        getInsertSelectCloneDataText(sourceGlobalName),
                                        VbztScript.COMMIT_STEP_FLAG,
                                        null );

                    // The revert is a no-op, so reverting the script leaves the copied rows in
                    // place.
                    script.bodyRevert( VbztScript.NO_OP, null, 0, null);
                    script.finishStep();

                    // When intermediate commits are on, an impact records it.
                    if (doIntermediateCommit())
                        m_wist.logImpact("0009", "0005", new VbztComment("2252"),
                                         new VbztComment("1096"), getVxxObjectType(), getEntryKey());
                }
                else
                    m_wist.logImpact("0009", "0003", new VbztComment("2251"),
                       new VbztComment("1058"), getVxxObjectType(), getEntryKey());
            }
        }
        else
            script.putStep(null, VbztScript.COPY_DATA, getCloneDataText(sourceGlobalName), VbztScript.NO_OP, null);
    }

    /*
     * Creates the table and, for cloned data or 9.0+ databases, registers the table
     * (or its partitions) with their tablespaces and checks partition block sizes.
     */
    protected void genRightCreateCP(VbztScript script) throws VboInsufficientInitException, VdbSQLException, 
                                                              VdbLostConnectionException
    {
        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null)
        {
            return;
        }

        // Turn off use of constraint storage
        vboDBObjectImpl.setUseConstraintStorage( false);

        // Entry 0 is the main statement. Any further entries become their own steps with no revert
        // text.
        Vector inVector = getDefinitionTextVector( VbosTableImpl.ENTIRE_STATEMENT);

        // Only the first step carries the comments and the drop text as its revert. Backing out
        // the create step drops the table.
        script.putStep( getRightComments(), getSqlText( inVector,0), getDropText(false));

        for ( int i = 1; i < inVector.size(); ++i)
        {
            script.putStep( null, getSqlText( inVector,i), null);
        }

        // For a 9.0+ database without cloning, nothing is registered, because every registration
        // below also needs m_cloneData. Only the partition block-size checks still run.
        if ( m_cloneData || vboDBObjectImpl.compareDBVersionTo( "9.0") >= 0)
        {
            if (m_cloneData)
            {
                // Cloning here needs only m_cloneData. The drop/create paths also require
                // m_replaceIfExists.
                cloneTableData(script);
            }

            String preMapSchemaName = getPreMapSchemaName();

            String oldOwnerName = null;
            // Stays null unless the owner was renamed.
            if ( ownerWasRenamed() == true ) oldOwnerName = getOldOwnerName();

            try
            {
                // An IOT with an overflow segment also needs its overflow tablespace registered
                boolean isIOTnOr = vboDBObjectImpl.isIOT() && vboDBObjectImpl.hasOverflowSeg();

                if ( vboDBObjectImpl.asmIsPartitioned() == false)
                {
                    // Only register tablespaces when cloning data
                    if ( m_cloneData && isFP() )
                    {
                        m_wist.addObjectToTablespace( vboDBObjectImpl,
                                vboDBObjectImpl.getTablespace(),
                                oldOwnerName, getTypeName(), preMapSchemaName,
                                "genRightCreateCP");

                        if ( isIOTnOr)
                        {
                            // Every overflow-tablespace registration in this class uses the same
                            // call with trailing argument 1.
                            m_wist.addObjectToTablespace( vboDBObjectImpl,
                                    vboDBObjectImpl.getOverflowTablespace(),
                                    oldOwnerName, getTypeName(), preMapSchemaName,
                                    "genRightCreateCP", 1);
                        }
                    }
                }
                else
                {
                    // With zero partitions the arrays are empty and the loop adds nothing.
                    int numPart = vboDBObjectImpl.asmNumPartitions();

                    String[] partTsName = new String[ numPart];
                    String[] overflowPartTsName = null;

                    if ( isIOTnOr)
                    {
                        overflowPartTsName = new String[ numPart];
                    }

                    for ( int pnum = 0; pnum < numPart; ++pnum)
                    {
                        String partName = vboDBObjectImpl.asmGetPartitionsName( pnum);

                        // The partition object is fetched only when cloning on FP. partTsName is
                        // filled for every partition regardless, so the block-size check always
                        // covers all of them.
                        VbosOneTablePartitionImpl pImpl = 
                            m_cloneData && isFP() ? getPartitionImpl(partName,
                                    preMapSchemaName) : null;

                        partTsName[pnum] =
                            vboDBObjectImpl.asmGetPartitionsTablespace( pnum);
                        if ( pImpl != null)
                        {
                            m_wist.addObjectToTablespace( pImpl,
                                    partTsName[pnum], 
                                    oldOwnerName, m_objDesc, preMapSchemaName,
                                    "genRightCreateCP");
                        }

                        if ( isIOTnOr )  // For IOTs only, register overflow segments
                        {
                            overflowPartTsName[pnum] =
                                vboDBObjectImpl.asmGetOverflowPartitionsTablespace( pnum);
                            if ( pImpl != null)
                            {
                                m_wist.addObjectToTablespace( pImpl,
                                        overflowPartTsName[pnum],
                                        oldOwnerName,
                                        m_objDesc,
                                        preMapSchemaName,
                                        "genRightCreateCP",
                                        1);
                            }
                        }
                    }

                    // Mixed block sizes only log an impact. Script generation continues.
                    if ( !m_wist.tablespaceBlockSizesSame( partTsName) )
                    {
                        m_wist.logImpact( "0010", "0002",
                                new VbztComment( "2260"),
                                new VbztComment( "1021"),
                                getVxxObjectType(), getEntryKey());
                    }

                    if ( isIOTnOr )  // For IOTs only, check overflow segment blocksizes
                    {
                        if ( !m_wist.tablespaceBlockSizesSame( overflowPartTsName) )
                        {
                            m_wist.logImpact( "0010", "0002",
                                    new VbztComment( "2261"),
                                    new VbztComment( "1021"),
                                    getVxxObjectType(), getEntryKey());
                        }
                    }
                }
            } 
            catch ( VboInitFailureException ive )
            {
                m_wist.logImpact( "0009", "0002",
                        new VbztComment( "0008", ive.toString()),
                        new VbztComment( "1008"),
                        getVxxObjectType(), getEntryKey());  
                VxxtTRACE.stackTrace(ive);
            }
        }
    }

    // Renames the table to its recovery name.
    public void genRightDropCP(VbztScript script) throws VboInsufficientInitException, VdbSQLException,
                                                         VdbLostConnectionException
    {
        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null)
        {
            return;
        }

        // Turn off use of constraint storage
        vboDBObjectImpl.setUseConstraintStorage( false);

        if ( m_wist.getOnlineReorgEnabled() == true)
        {
            m_wist.logImpact( "0010", "0005",
                    new VbztComment( "3503"),
                    new VbztComment( "3504"),
                    getVxxObjectType(), getEntryKey());
        }

        // The step number is read before putStep, so stepNum + 1 is the number of the rename step
        // added below.
        int stepNum = script.getStepNo();


        script.putCommentProceed( stepNum + 1, new VbztComment( "3012"));
        String recoveryTbName = getRecoveryName(getObjectName());
        // The revert text renames back, so undoing this step restores the original name.
        script.putStep( null,  getRenameText( getObjectName(), recoveryTbName),
                getRenameText( recoveryTbName, getObjectName()),
                                        getSchemaName());

    }  // genRightDropCP()

    /**
     * The online-reorg impact is always checked. Script steps are produced only when the CP
     * drop/create was used; otherwise nothing is added.
     */
    public void genRightDropUL(VbztScript script) throws VboInsufficientInitException, VdbSQLException,
                                                         VdbLostConnectionException
    {
        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null)
        {
            return;
        }

        // Turn off use of constraint storage
        vboDBObjectImpl.setUseConstraintStorage( false);

        if ( m_wist.getOnlineReorgEnabled() == true)
        {
            m_wist.logImpact( "0010", "0005",
                    new VbztComment( "3503"),
                    new VbztComment( "3504"),
                    getVxxObjectType(), getEntryKey());
        }

        // Fall back to the CP method when it was used for the drop/create
        if (m_usedDropCreateCP == true)
        {
            genRightDropCP(script);
            return;
        }
    }

    /**
     * Order: register tablespaces and check block sizes, rename the existing table to its recovery
     * name, create the new table, copy the data. The rename comes first, so the name is free when
     * the create step runs.
     */
    public void genRightDropCreateCP(VbztScript script) throws VboInsufficientInitException, VdbSQLException,
                                                               VdbLostConnectionException
    {
        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null)
        {
            return;
        }

        // Turn off use of constraint storage
        vboDBObjectImpl.setUseConstraintStorage( false);

        if ( m_wist.getOnlineReorgEnabled() == true)
        {
            m_wist.logImpact( "0010", "0005",
                    new VbztComment( "3503"),
                    new VbztComment( "3504"),
                    getVxxObjectType(), getEntryKey());
        }

        // A registration failure is only logged. The rename, create and copy steps below are still
        // generated.
        try 
        {
            String exemplarSchemaName = null;
            // Left null unless the item was an exemplar. genRightCreateCP passes the pre-map
            // schema name unconditionally.
            if ( getWasExemplar() == true )
            {
                exemplarSchemaName = getPreMapSchemaName();
            }

            String oldOwnerName = null;
            if ( ownerWasRenamed() == true ) 
            {
                oldOwnerName = getOldOwnerName();
            }

            // An IOT with an overflow segment also needs its overflow tablespace registered
            boolean isIOTnOr = vboDBObjectImpl.isIOT() && vboDBObjectImpl.hasOverflowSeg();
            if ( vboDBObjectImpl.asmIsPartitioned() == false)
            {
                // Here the unpartitioned table is registered whenever isFP() holds, with or
                // without cloning. That differs from genRightCreateCP.
                if ( isFP() )
                {
                    m_wist.addObjectToTablespace( vboDBObjectImpl,
                            vboDBObjectImpl.getTablespace(),
                            oldOwnerName, getTypeName(), exemplarSchemaName,
                            "genRightDropCreateCP");

                    if ( isIOTnOr)
                    {
                        m_wist.addObjectToTablespace( vboDBObjectImpl,
                                vboDBObjectImpl.getOverflowTablespace(),
                                oldOwnerName, getTypeName(), exemplarSchemaName,
                                "genRightDropCreateCP", 1);
                    }
                }
            }
            else
            {
                int numPart = vboDBObjectImpl.asmNumPartitions();
                String[] partTsName = new String[ numPart];
                String[] overflowPartTsName = null;
                if ( isIOTnOr)
                {
                    overflowPartTsName = new String[ numPart];
                }

                for ( int pnum = 0; pnum < numPart; ++pnum)
                {
                    String partName = vboDBObjectImpl.asmGetPartitionsName( pnum);
                    partTsName[pnum] = vboDBObjectImpl.asmGetPartitionsTablespace( pnum);
                    String opt = null;
                    if ( isIOTnOr )  // For IOTs only, register overflow segments
                    {
                        opt = vboDBObjectImpl.asmGetOverflowPartitionsTablespace( pnum);
                        overflowPartTsName[pnum] = opt;
                    }
                    if ( isFP())
                    {
                        VbosOneTablePartitionImpl pImpl = getPartitionImpl( partName, 
                                exemplarSchemaName);

                        if ( pImpl != null)
                        {
                            m_wist.addObjectToTablespace( pImpl,
                                    partTsName[pnum],
                                    oldOwnerName,
                                    m_objDesc, 
                                    exemplarSchemaName,
                                    "genRightDropCreateCP");

                            if ( isIOTnOr)  // For IOTs only, register overflow segments
                            {
                                m_wist.addObjectToTablespace( pImpl,
                                        opt,
                                        oldOwnerName,
                                        m_objDesc,
                                        exemplarSchemaName,
                                        "genRightDropCreateCP",
                                        1);
                            }
                        }
                    }
                } // for (all partitions) loop

                if ( !m_wist.tablespaceBlockSizesSame( partTsName ) )
                {
                    m_wist.logImpact( "0010", "0002",
                            new VbztComment( "2260"),
                            new VbztComment( "1021"),
                            getVxxObjectType(), getEntryKey());
                }
                if ( isIOTnOr )  // For IOTs only, check overflow segment blocksizes
                {
                    if ( !m_wist.tablespaceBlockSizesSame( overflowPartTsName ))
                    { 
                        m_wist.logImpact( "0010", "0002",
                                new VbztComment( "2261"),
                                new VbztComment( "1021"),
                                getVxxObjectType(), getEntryKey());
                    }
                }
            }
        }
        catch ( VboInitFailureException ive )
        {
            m_wist.logImpact( "0009", "0002",
                    new VbztComment( "0008", ive.toString()),
                    new VbztComment( "1008"),
                    getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace( ive );
        }

        // Rename the existing table to its recovery name
        int stepNum = script.getStepNo();

        script.putCommentProceed( stepNum + 1, new VbztComment( "3012"));
        String recoveryTbName = getRecoveryName(getObjectName());
        script.putStep( null,  getRenameText( getObjectName(), recoveryTbName),
                getRenameText( recoveryTbName, getObjectName()),
                                            getSchemaName());

        // Create the new table
        Vector inVector = getDefinitionTextVector( VbosTableImpl.ENTIRE_STATEMENT);
        // stepNo starts at the create step's number and is advanced once per extra statement, so
        // it ends at the last create step.
        int stepNo = script.putStep( getRightComments(), getSqlText( inVector,0), getDropText(false));
        for ( int i = 1; i < inVector.size(); ++i)
        {
            ++stepNo;
            script.putStep( null, getSqlText( inVector,i), null);
        }

        // Copy the data into the new table
        if ( m_cloneData && m_replaceIfExists)
        {
            // Cloning takes effect only when both flags are set. Otherwise the data is copied with
            // an insert.
            cloneTableData(script);
        }
        else if ( noLongColumns())
        {
            script.startStep();
            // The insert step has no revert of its own. Its changes go only into the new table,
            // which the create step's revert drops.
            script.bodyProceed( VbztScript.SQL, getInsertText(), VbztScript.COMMIT_STEP_FLAG, null);
            script.bodyRevert( VbztScript.NO_OP, null, 0, null);
            script.finishStep();
        }
        else
        {
            // Advanced past the last create step, so comment 3014 is attached to the copy step
            // started next.
            ++stepNo;
            script.startStep();
            boolean intermediateCommit = doIntermediateCommit();
            script.putCommentProceed( stepNo, new VbztComment( "3014"), intermediateCommit);
            if ( intermediateCommit)
            {
                // The truncate must be added before the COPY_DATA body in the same step, and only
                // when intermediate commits are on.
                script.bodyProceed( VbztScript.SQL_DEFER, getTruncateText(), 0, null);
            }
            script.bodyProceed( VbztScript.COPY_DATA, getLongInsertText(), 0, null);
            script.bodyRevert( VbztScript.NO_OP, "", 0, null);
            script.finishStep();
        }
    }

    /**
     * When the CP drop/create was used, this delegates entirely to it. Otherwise it emits no
     * rename step. It registers the unpartitioned table without checking isFP(), but partitions
     * only when isFP() holds.
     */
    public void genRightDropCreateUL(VbztScript script) throws VboInsufficientInitException, VdbSQLException,
                                                               VdbLostConnectionException
    {
        VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null)
        {
            return;
        }

        // Turn off use of constraint storage
        vboDBObjectImpl.setUseConstraintStorage( false);

        if ( m_wist.getOnlineReorgEnabled() == true)
        {
            m_wist.logImpact( "0010", "0005",
                    new VbztComment( "3503"),
                    new VbztComment( "3504"),
                    getVxxObjectType(), getEntryKey());
        }

        // Fall back to the CP method when it was used for the drop/create
        if (m_usedDropCreateCP == true)
        {
            genRightDropCreateCP(script);
            return;
        }

        getScratchTablespace();

        // Unlike genRightDropCreateCP, the create and copy steps are inside this try. An init
        // failure during registration therefore logs an impact and skips them.
        try 
        {
            String exemplarSchemaName = null;
            if ( getWasExemplar() == true )
            {
                exemplarSchemaName = getPreMapSchemaName();
            }

            String oldOwnerName = null;
            if ( ownerWasRenamed() == true ) 
            {
                oldOwnerName = getOldOwnerName();
            }

            // An IOT with an overflow segment also needs its overflow tablespace registered
            boolean isIOTnOr = vboDBObjectImpl.isIOT() && vboDBObjectImpl.hasOverflowSeg();
            if ( vboDBObjectImpl.asmIsPartitioned() == false)
            {
                m_wist.addObjectToTablespace( vboDBObjectImpl,
                        vboDBObjectImpl.getTablespace(),
                        oldOwnerName, getTypeName(), exemplarSchemaName,
                        "genRightDropCreateUL");

                if ( isIOTnOr)
                {
                    m_wist.addObjectToTablespace( vboDBObjectImpl,
                            vboDBObjectImpl.getOverflowTablespace(),
                            oldOwnerName, getTypeName(), exemplarSchemaName,
                            "genRightDropCreateUL", 1);
                }
            }
            else
            {
                // Names and the partition count are read with the definitions switched. Each pass
                // switches again to compare and read tablespaces, then switches back. The extra
                // switch after the loop makes the total even, so the object ends in the state it
                // had on entry.
                vboDBObjectImpl.switchOriginalAndCurrent();
                int numPart = vboDBObjectImpl.asmNumPartitions();
                String[] partTsName = new String[ numPart];
                String[] overflowPartTsName = null;
                if ( isIOTnOr)
                {
                    overflowPartTsName = new String[ numPart];
                }

                for ( int pnum = 0; pnum < numPart; ++pnum)
                {
                    String partName = vboDBObjectImpl.asmGetPartitionsName( pnum);
                    VbosOneTablePartitionImpl pImpl = null;

                    // Only register partitions whose name is the same in both definitions
                    vboDBObjectImpl.switchOriginalAndCurrent();
                    if ( partName.equals( vboDBObjectImpl.asmGetPartitionsName( pnum)))
                    {
                        // Read after the switch, so the tablespace comes from the same definition
                        // that the compared name comes from.
                        String partTs = vboDBObjectImpl.asmGetPartitionsTablespace( pnum);
                        if ( isFP())
                        {
                            pImpl = getPartitionImpl( partName, exemplarSchemaName);
                            if ( pImpl != null)
                            {
                                m_wist.addObjectToTablespace( pImpl,
                                        partTs,
                                        oldOwnerName,
                                        m_objDesc,
                                        exemplarSchemaName,
                                        "genRightDropCreateUL");
                            }
                        }
                        partTsName[pnum] = partTs;

                        if ( isIOTnOr )  // For IOTs only, register overflow segments
                        {
                            String opt = vboDBObjectImpl.asmGetOverflowPartitionsTablespace( pnum);
                            if ( isFP())
                            {
                                // Looked up again only when the earlier lookup returned null. A
                                // partition is fetched at most once when it is found.
                                if ( pImpl == null)
                                {
                                    pImpl = getPartitionImpl( partName, exemplarSchemaName);
                                }
                                if ( pImpl != null)
                                {
                                    m_wist.addObjectToTablespace( pImpl,
                                            opt,
                                            oldOwnerName,
                                            m_objDesc,
                                            exemplarSchemaName,
                                            "genRightDropCreateUL",
                                            1);
                                }
                            }
                            overflowPartTsName[pnum] = opt;
                        }
                    }
                    // Restores the switched view before the next partition name is read.
                    vboDBObjectImpl.switchOriginalAndCurrent();
                } // for (all partitions) loop
                vboDBObjectImpl.switchOriginalAndCurrent();

                if ( !m_wist.tablespaceBlockSizesSame( partTsName ) )
                {
                    m_wist.logImpact( "0010", "0002",
                            new VbztComment( "2260"),
                            new VbztComment( "1021"),
                            getVxxObjectType(), getEntryKey());
                }
                if ( isIOTnOr )  // For IOTs only, check overflow segment blocksizes
                {
                    if ( !m_wist.tablespaceBlockSizesSame( overflowPartTsName ))
                    { 
                        m_wist.logImpact( "0010", "0002",
                                new VbztComment( "2261"),
                                new VbztComment( "1021"),
                                getVxxObjectType(), getEntryKey());
                    }
                }
            }

            // Create the new table
            Vector inVector = getDefinitionTextVector( VbosTableImpl.ENTIRE_STATEMENT);
            int stepNo = script.putStep( getRightComments(), getSqlText( inVector,0), getDropText(false));
            for ( int i = 1; i < inVector.size(); ++i)
            {
                ++stepNo;
                script.putStep( null, getSqlText( inVector,i), null);
            }

            // Copy the data into the new table
            if ( m_cloneData && m_replaceIfExists)
            {
                cloneTableData(script);
            }
            else if ( noLongColumns())
            {
                script.startStep();
                script.bodyProceed( VbztScript.SQL, getInsertText(), VbztScript.COMMIT_STEP_FLAG, null);
                script.bodyRevert( VbztScript.NO_OP, null, 0, null);
                script.finishStep();
            }
            else
            {
                // As in genRightDropCreateCP, this labels the long-column copy step with the
                // number after the last create step.
                ++stepNo;
                script.startStep();
                boolean intermediateCommit = doIntermediateCommit();
                script.putCommentProceed( stepNo, new VbztComment( "3014"), intermediateCommit);
                if ( intermediateCommit)
                {
                    script.bodyProceed( VbztScript.SQL_DEFER, getTruncateText(), 0, null);
                }
                script.bodyProceed( VbztScript.COPY_DATA, getLongInsertText(), 0, null);
                script.bodyRevert( VbztScript.NO_OP, "", 0, null);
                script.finishStep();
            }
        }
        catch ( VboInitFailureException ive )
        {
            m_wist.logImpact( "0009", "0002",
                    new VbztComment( "0008", ive.toString()),
                    new VbztComment( "1008"),
                    getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace( ive );
        }
    }



    /**
     * Adds no steps for tables.
     *
     * @param script the script for the step.
     */
    protected void genRightAlterMoveCP(VbztScript script) throws VboInsufficientInitException,
                                                                 VdbSQLException,
                                                                 VdbLostConnectionException
    {
    }

    /**
     * Emits the undo-side move steps for the table. Tablespaces that were moved to the scratch
     * tablespace are substituted into the image opposite the active one, the SQL is generated, and
     * the substituted values are put back. Every switchOriginalAndCurrent call is paired, so each
     * section must leave the same image active as when it began.
     */
    protected void genRightAlterMoveUL(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null) {
            return;
        }

        vboDBObjectImpl.setUseConstraintStorage(false);

        // If online reorg is going to be used and the table cannot be moved
        // online then log an impact.
        if (m_wist.getOnlineReorgEnabled() && vboDBObjectImpl.canMoveOnline() == false) {
            // Only an impact is logged here. The move steps below are still generated.
            m_wist.logImpact("0010", "0005", new VbztComment("3503"), new VbztComment("3504"), getVxxObjectType(), getEntryKey());
        }

        final String scratchTablespace = getScratchTablespace();

        try {
            // LOB columns that are dropped and recreated have been moved to
            // the scratch tablespace, so record that in the original image.

            if (m_LOBColumns == true) {
                // Each LOB column found in LOBsDropCreatedTS gets the scratch tablespace in the
                // opposite image. The two switches around the setter confine that change to that
                // image.
                final int asmNumLOBColumns = vboDBObjectImpl.asmNumLOBColumns();

                for (int i = 0; i < asmNumLOBColumns; i++) {
                    if (LOBsDropCreatedTS(vboDBObjectImpl.asmGetLOBColumnName(i)) != null) {
                        vboDBObjectImpl.switchOriginalAndCurrent();
                        vboDBObjectImpl.asmSetLOBColumnTablespace(i, scratchTablespace);
                        vboDBObjectImpl.switchOriginalAndCurrent();
                    }
                }
            }

            // Overflow partition lookups below are made only for an index-organized table
            // that has an overflow segment. Otherwise the previous overflow tablespace stays null.
            boolean isIOTAndHasOverflow = false;

            if (vboDBObjectImpl.isIOT() == true && vboDBObjectImpl.hasOverflowSeg() == true) {
                isIOTAndHasOverflow = true;
            }

            // For a non partitioned table that was moved to the scratch
            // tablespace, move its tablespace accounting from the scratch
            // tablespace back to the original one.

            if (isFP() == true && vboDBObjectImpl.asmIsPartitioned() == false) {
                if (m_movedTableToTempTS == true) {
                    final String endingTemp = getOriginalTableTablespaceName();

                    if (endingTemp != null) {
                        // The overflow-segment accounting below uses the same calls with a
                        // trailing 1. The table segment and the overflow segment are therefore
                        // tracked as separate entries.
                        m_wist.addObjectToTablespace(vboDBObjectImpl, endingTemp, getTypeName(), "genRightAlterMoveUL");
                        m_wist.removeObjectFromTablespace(vboDBObjectImpl, scratchTablespace, getTypeName(), "genRightAlterMoveUL");
                    }
                }

                if (m_movedTableOverflowSegToTempTS == true) {
                    final String endingTemp = getOriginalOverflowTablespaceName();

                    if (endingTemp != null) {
                        m_wist.addObjectToTablespace(vboDBObjectImpl, endingTemp, getTypeName(), "genRightAlterMoveUL", 1);
                        m_wist.removeObjectFromTablespace(vboDBObjectImpl, scratchTablespace, getTypeName(), "genRightAlterMoveUL", 1);
                    }
                }
            }

            // From here until the switch after the partition loop the opposite image is active, so
            // all the substitutions below land there.
            vboDBObjectImpl.switchOriginalAndCurrent();

            // Read before any substitution, so that the restore after the SQL steps can put back
            // this exact value.
            final String endingTablespace = vboDBObjectImpl.getTablespace();
            String oldOverflowTablespace = null;

            if (vboDBObjectImpl.asmIsPartitioned() == false) {
                // if we moved this table out of the way, then update
                // vboDBObjectImpl to change the tablespace for a force extent
                // msg.

                if (m_movedTableToTempTS == true) {
                    vboDBObjectImpl.setTablespace(getScratchTablespace());
                }

                if (m_movedTableOverflowSegToTempTS == true) {
                    // The value is saved before it is overwritten so that the restore after the SQL
                    // steps can put it back.
                    oldOverflowTablespace = vboDBObjectImpl.getOverflowTablespace();
                    vboDBObjectImpl.setOverflowTablespace(getScratchTablespace());
                }
            }
            else {
                // For each partition (and IOT overflow partition) that was
                // moved to the scratch tablespace, place it there, request
                // force extent clauses where needed and log an impact when
                // the block sizes of the tablespaces differ.

                final boolean tempLocallyMgd = m_wist.isTempTablespaceLocallyMgd();
                final int asmNumPartitions = vboDBObjectImpl.asmNumPartitions();

                for (int i = 0; i < asmNumPartitions; i++) {
                    final String name = vboDBObjectImpl.asmGetPartitionsName(i);
                    final String partitionPreviousTablespace = partitionsDropCreatedTS(name);
                    final String overflowPartitionPreviousTablespace = (isIOTAndHasOverflow) ? overflowPartitionsDropCreatedTS(name) : null;
                    String originalPartitionTablespace = null;
                    String originalOverflowPartitionTablespace = null;

                    if (partitionPreviousTablespace != null) {
                        vboDBObjectImpl.asmSetPartitionsTablespace(i, scratchTablespace);
                        // if the original is not locally managed and the
                        // temporary tablespace (which will be the ending
                        // tablespace) is locally managed, then we need to flag
                        // the artifact with a request for force extent clauses.

                        originalPartitionTablespace = scratchTablespace;

                        // A dictionary-managed previous tablespace moving into a locally managed
                        // scratch tablespace needs force extent clauses on that partition.
                        if (tempLocallyMgd == true && m_wist.isTablespaceLocallyMgd(partitionPreviousTablespace) == false) {
                            vboDBObjectImpl.asmSetPartitionForceExtent(i, true, true);
                        }
                    }
                    else {
                        originalPartitionTablespace = vboDBObjectImpl.asmGetPartitionsTablespace(i);
                    }

                    if (overflowPartitionPreviousTablespace != null) {
                        vboDBObjectImpl.asmSetOverflowPartitionsTablespace(i, scratchTablespace);
                        originalOverflowPartitionTablespace = scratchTablespace;
                    }
                    else {
                        originalOverflowPartitionTablespace = vboDBObjectImpl.asmGetOverflowPartitionsTablespace(i);
                    }

                    // This switches briefly to the entry image to read the ending tablespaces for
                    // partition i. The switch after these reads returns to the opposite image before
                    // the next iteration.
                    vboDBObjectImpl.switchOriginalAndCurrent();

                    final String endingPartitionTablespace = vboDBObjectImpl.asmGetPartitionsTablespace(i);
                    final String endingOverflowPartitionTablespace = vboDBObjectImpl.asmGetOverflowPartitionsTablespace(i);

                    vboDBObjectImpl.switchOriginalAndCurrent();

                    VbosOneTablePartitionImpl partitionImpl = null;

                    // Accounting and block-size checks run only when the partition actually
                    // changes tablespace. An unchanged partition is skipped.
                    if (originalPartitionTablespace != null && originalPartitionTablespace.equals(endingPartitionTablespace) == false) {
                        if (isFP() == true) {
                            partitionImpl = getPartitionImpl(name, null);
                        }

                        if (partitionImpl != null) {
                            m_wist.addObjectToTablespace(partitionImpl, endingPartitionTablespace, m_objDesc, "genRightAlterMoveUL");
                            m_wist.removeObjectFromTablespace(partitionImpl, originalPartitionTablespace, m_objDesc, "genRightAlterMoveUL");
                        }

                        // The impact is skipped when the partition's tablespace before the move
                        // has the same block size as the ending one. Example: a partition moves
                        // from A to scratch and ends in A. Scratch differs from A in block size,
                        // but A matches A, so no impact is logged.
                        if (m_wist.tablespaceBlockSizesSame(originalPartitionTablespace, endingPartitionTablespace) == false
                                && (partitionPreviousTablespace == null || m_wist.tablespaceBlockSizesSame(partitionPreviousTablespace, endingPartitionTablespace) == false)) {
                            m_wist.logImpact("0010", "0002", new VbztComment("2258", name, endingPartitionTablespace), new VbztComment("1021"), getVxxObjectType(), getEntryKey());
                        }
                    }

                    if (originalOverflowPartitionTablespace != null && originalOverflowPartitionTablespace.equals(endingOverflowPartitionTablespace) == false) {
                        if (isFP() == true) {
                            // This reuses the partition object already fetched for the main
                            // segment, so it is fetched at most once per partition.
                            if (partitionImpl == null) {
                                partitionImpl = getPartitionImpl(name, null);
                            }

                            if (partitionImpl != null) {
                                m_wist.addObjectToTablespace(partitionImpl, endingOverflowPartitionTablespace, m_objDesc, "genRightAlterMoveUL", 1);
                                m_wist.removeObjectFromTablespace(partitionImpl, originalOverflowPartitionTablespace, m_objDesc, "genRightAlterMoveUL", 1);
                            }
                        }

                        if (m_wist.tablespaceBlockSizesSame(originalOverflowPartitionTablespace, endingOverflowPartitionTablespace) == false
                                && (overflowPartitionPreviousTablespace == null || m_wist.tablespaceBlockSizesSame(overflowPartitionPreviousTablespace, endingOverflowPartitionTablespace) == false)) {
                            m_wist.logImpact("0010", "0002", new VbztComment("2263", name, endingOverflowPartitionTablespace), new VbztComment("1021"), getVxxObjectType(), getEntryKey());
                        }
                    }
                }

                // if we are using a temp tablespace for the force extent
                // clause for a partition then update the actual object which
                // represents the parent table.

                if (m_movedTableToTempTS == true) {
                    vboDBObjectImpl.setTablespace(getScratchTablespace());
                }
            }

            // The entry image is active again, so the force extent flag and the SQL below apply to
            // it.
            vboDBObjectImpl.switchOriginalAndCurrent();

            // Request force extent clauses when a table from a dictionary
            // managed tablespace was moved into a locally managed scratch
            // tablespace.

            if (m_wist.isTempTablespaceLocallyMgd() == true && m_movedTableToTempTS == true && vboDBObjectImpl.asmIsPartitioned() == false && m_wist.isTablespaceLocallyMgd(endingTablespace) == false) {
                vboDBObjectImpl.asmSetForceExtentClauses(true);
            }

            Vector vec = getSqlVector(VbosTableImpl.ENTIRE_STATEMENT);

            // Force extent flags are cleared as soon as the SQL has been built. They therefore
            // affect only this statement, not later generation.
            if (vboDBObjectImpl.asmIsPartitioned() == true) {
                vboDBObjectImpl.asmClearAllPartitionsForceExtent();
            }
            else {
                vboDBObjectImpl.asmSetForceExtentClauses(false);
            }

            Vector vecDropAlter = pairReverts(vec, reverseAlterVector(VbosTableImpl.ENTIRE_STATEMENT));

            // There is one step per generated statement. Undo text is attached only where the
            // reverse vector has an entry at the same index, and later steps get a null undo. The
            // current command is always null.
            for (int i = 0; i < vec.size(); i++) {
                String currentCommand = null;
                String undoCommand = null;
                if (i < vecDropAlter.size()) {
                    undoCommand = getSqlText(vecDropAlter, i);
                }
                script.putStep(currentCommand, getSqlText(vec, i), undoCommand);
            }

            // The opposite image is made active to undo the scratch substitutions made above. The
            // last switch of this block then returns to the entry image.
            vboDBObjectImpl.switchOriginalAndCurrent();

            if (vboDBObjectImpl.asmIsPartitioned() == false) {
                vboDBObjectImpl.setTablespace(endingTablespace);

                if (m_movedTableOverflowSegToTempTS == true) {
                    vboDBObjectImpl.setOverflowTablespace(oldOverflowTablespace);
                }
            }
            else {
                final int asmNumPartitions = vboDBObjectImpl.asmNumPartitions();

                for (int i = 0; i < asmNumPartitions; i++) {
                    final String name = vboDBObjectImpl.asmGetPartitionsName(i);
                    String currentPartitionTablespace = null;

                    // A partition is restored to the tablespace it had before being drop-created.
                    // Partitions that were not moved keep their value.
                    if ((currentPartitionTablespace = partitionsDropCreatedTS(name)) != null) {
                        vboDBObjectImpl.asmSetPartitionsTablespace(i, currentPartitionTablespace);
                    }

                    if (isIOTAndHasOverflow && (currentPartitionTablespace = overflowPartitionsDropCreatedTS(name)) != null) {
                        vboDBObjectImpl.asmSetOverflowPartitionsTablespace(i, currentPartitionTablespace);
                    }
                }

                if (m_movedTableToTempTS == true) {
                    vboDBObjectImpl.setTablespace(endingTablespace);
                }
            }

            vboDBObjectImpl.switchOriginalAndCurrent();

        }
        catch (final VboInitFailureException e) {
            m_wist.logImpact("0009", "0002", new VbztComment("0008", e.toString()), new VbztComment("1008"), getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e);
            return;
        }
    }

    /**
     * Cleanup runs only if a drop/create happened in this script.
     */
    public void genCleanupUL(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        if (m_dropCreatedInUL == true) {
            genCleanupCP(script);
        }
    }

    public void genCleanupCP(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        // The drop of the recovery object is always added to the cleanup body. An impact is also
        // logged when that object currently exists in the database.
        final String recoveryName = getRecoveryName(getObjectName());

        script.bodyCleanup(VbztScript.SQL, getDropText(getSchemaName(), recoveryName));

        if (m_wist.isSchemaObjectInDB(getVxxObjectType(), getSchemaName(), recoveryName, getVxxObjectType(), getEntryKey()) == true) {
            m_wist.logImpact("0010", "0002", new VbztComment("2104", recoveryName), new VbztComment("1040"), getVxxObjectType(), getEntryKey());
        }
    }

    protected void genCleanupAlterCP(final VbztScript script) throws VboInsufficientInitException, VdbSQLException, VdbLostConnectionException {
        // Cleanup runs only when an ALTER dropped a column.
        if (m_alterDropColumn == true) {
            genCleanupCP(script);
        }
    }

    /**
     * Rewrites the pending diffs so they refer to the renamed object (rightId) instead of leftId.
     * The type is compared by reference, so callers must pass these same literal constants. Any
     * other string, including an equal one built at run time, falls to the unhandled-rename impact
     * in the last else branch.
     */
    protected void renameMsg(final VbzuDBObjectId leftId, final VbzuDBObjectId rightId, final String type, final String subObjectName, final VbztTranslator wist) {
        doTableAnalysis();

        wist.writeLogLine(new VbztComment("3201", getEntryKey(), leftId.toString(), rightId.toString()));

        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

        if (vboDBObjectImpl == null) {
            return;
        }

        boolean attachToRightDiffs = true;
        VbzuDiffEntry newRightDiff = null;

        try {
            if (type == "OWNER") {
                newRightDiff = handleSchemaRename(leftId, rightId, wist);
            }
            else if (type == "CLUSTER") {
                final VbzuDiffEntry diff = VbzuDiffCollection.getScalarDiffEntry(getRightDiffs(), VbzuDiffAttribute.CLUSTER);
                VbzuClusterDiffValue newValue = null;

                // An existing cluster diff is retargeted only when it names the renamed cluster. A
                // diff naming a different cluster is left unchanged.
                if (diff != null) {
                    // need to modify diff entry

                    newValue = (VbzuClusterDiffValue)diff.getNewValue();

                    final String clusterName = newValue.getClusterName();
                    final String clusterSchema = newValue.getClusterSchema();

                    if (clusterName.equals(leftId.getName()) && clusterSchema.equals(leftId.getSchema())) {
                        newValue.setClusterName(rightId.getName());
                        newValue.setClusterSchema(rightId.getSchema());
                    }
                }
                else {
                    // With no cluster diff yet, a new one is built from the table's current
                    // cluster columns and pointed at the renamed cluster.
                    attachToRightDiffs = true;
                    newValue = new VbzuClusterDiffValue();

                    newValue.setClusterSchema(rightId.getSchema());
                    newValue.setClusterName(rightId.getName());

                    if (vboDBObjectImpl != null) {
                        final String[] clusterColumns = vboDBObjectImpl.getTableClusterColumns();

                        for (int i = 0; i < clusterColumns.length; i++) {
                            newValue.addClusterColumn(clusterColumns[i]);
                        }
                    }
                    newRightDiff = new VbzuDiffEntry();
                    newRightDiff.init(VbzuDiffAttribute.CLUSTER, VbzuDiffSubobject.NONE, null, newValue);
                }
            }
            else if (type == "STORAGE" || type == "DEF_TABLESPACE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, leftId, rightId, wist);
            }
            else if (type == "LOB_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.COLUMN, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "PARTITION_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.PARTITION, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "LOB_INDEX_STORAGE") {
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.LOB_INDEX_STORAGE, /* subobjectid */new VbzuDiffSubobjectId(subObjectName), leftId, rightId, wist);
            }
            else if (type == "IOT_OVERFLOW_STORAGE") {
                // A null sub-object name becomes an empty id, so the overflow storage is still
                // matched.
                final String renameDesc = (subObjectName != null) ? subObjectName : "";
                newRightDiff = handleObjectRename(/* attribute */VbzuDiffAttribute.TABLESPACE, /* subobject */VbzuDiffSubobject.IOT_OVERFLOW_STORAGE, /* subobjectid */new VbzuDiffSubobjectId(renameDesc), leftId, rightId, wist);
            }
            else if (type == "FK_REF_OBJECT") {
                // This first moves any right diffs for this foreign key into the wrapup diffs and
                // records it as non-existent in the prelude.
                dropCreateFKMsg(subObjectName, type, true, wist);

                if (vboDBObjectImpl != null) {
                    final VbzuForeignKeyDiffValue diffValue = (VbzuForeignKeyDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(getFKWrapupDiffs(), VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(subObjectName),
                            VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);

                    if (diffValue != null) {
                        // need to modify wrapup diff entry

                        if (diffValue.getRefdSchema().equals(leftId.getSchema()) && diffValue.getRefdTable().equals(leftId.getName())) {
                            diffValue.setRefdSchema(rightId.getSchema());
                            diffValue.setRefdTable(rightId.getName());
                        }
                        else {
                            newRightDiff = null;
                        }
                    }
                    else {
                        final VbosTabConstraint constraintInfo = vboDBObjectImpl.getConstraint(subObjectName);

                        if (constraintInfo != null) {
                            // The entry goes to the FK wrapup diffs, not the right diffs, so the
                            // constraint is created with the new reference after the prelude drop.
                            attachToRightDiffs = false;
                            final VbzuForeignKeyDiffValue newValue = vboDBObjectImpl.getForeignKeyDiffValue(constraintInfo);
                            newValue.setRefdTable(rightId.getName());
                            newValue.setRefdSchema(rightId.getSchema());

                            newRightDiff = new VbzuDiffEntry();

                            newRightDiff.init(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(subObjectName), newValue);
                        }
                    }
                }
            }
            else {
                wist.logImpact("0009", "0002", new VbztComment("2002", leftId.toString(), rightId.toString()), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
            }

            if (newRightDiff != null) {
                if (attachToRightDiffs) {
                    insertRightDiffs(newRightDiff);
                }
                else {
                    insertFKWrapupDiffs(newRightDiff);
                }
            }
        }
        catch (final VboInsufficientInitException e) {
            // A missing-initialization failure is reported as an impact and traced. It is not
            // rethrown.
            wist.logImpact("0009", "0002", new VbztComment("0008", "2123"), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
            VxxtTRACE.stackTrace(e);
        }
    }

    /**
     * For a foreign key whose referenced object changes, this drops the key in the prelude and
     * either re-adds it in the wrapup (rename) or reports it as not recreated. Other constraint
     * types only log an impact, except CHECK while m_repairRows is set.
     */
    protected void dropCreateFKMsg(final String fkName, final String type, final boolean doingRename, final VbztTranslator wist) {
        doTableAnalysis();

        if (type == "FK_REF_OBJECT") {
            wist.findOrCreateForeignConstraint(this);

            final VbzuDiffCollection rightDiffs = getRightDiffs();
            final VbzuDiffCollection diffCollection = getFKPreludeDiffs();
            final VbzuDiffSubobjectId fkId = new VbzuDiffSubobjectId(fkName);

            // The existence prelude entry acts as a marker. A second call for the same key does
            // nothing in this branch.
            if (VbzuDiffCollection.getScalarSubObjectAttribute(diffCollection, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME) == null) {
                // Add in an prelude diff entry stating that the foreign key
                // constraint does NOT exist.

                final VbzuDiffEntry existenceDiff = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuBoolDiffValue.FALSE);
                insertFKPreludeDiffs(existenceDiff);

                VbzuBoolDiffValue fkExistenceValue = null;
                // During a rename with no other right diffs for this key, the caller builds the
                // wrapup entry itself, so nothing more is needed here.
                if (VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.ANY, VbzuDiffCollection.MATCH_NAME) == null && doingRename == true) {
                    return;
                }
                else if ((fkExistenceValue = (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, fkId, VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME)) == null) {
                    if (doingRename) {
                        addFKPreludeComment(new VbztComment("3101", fkName));
                    }
                    else {
                        // When the key is neither renamed nor recreated by the right diffs, its
                        // requirement on the referenced columns is withdrawn.
                        wist.logImpact("0010", "0003", new VbztComment("2120", fkName), new VbztComment("1023"), getVxxObjectType(), getEntryKey());

                        // Going to Remove the entry in the required set for
                        // the reference details in VbosTabConstraint for this
                        // entry.

                        final VbosTableImpl vboDBObjectImpl = (VbosTableImpl)getVboDBObjectImpl();

                        if (vboDBObjectImpl != null) {
                            final VbosTabConstraint constraint = vboDBObjectImpl.getConstraint(fkName);

                            final String refdColumnString = VbztTranslator.getStringSetFromStringArray(constraint.columns.refdColumns);

                            m_wist.removeRequired(38, constraint.refdSchema, constraint.refdTable, refdColumnString, getVxxObjectType(), getSchemaName(), getObjectName());
                        }
                    }
                }
                else if (fkExistenceValue.booleanValue() == true) {
                    // The right diffs already recreate the key, so foreign key comments are
                    // switched off.
                    m_fkCommentsWanted = false;
                }

                final VbzuDiffEntryEnum diffEnum = VbzuDiffCollection.getSubObjectEnumeration(rightDiffs, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(fkName));

                if (diffEnum != null) {
                    VbzuDiffEntry nextEntry = diffEnum.nextEntry();

                    // All right diffs for this constraint are removed from the right diffs. During
                    // a rename they are moved to the wrapup diffs; otherwise they are discarded.
                    while (nextEntry != null) {
                        if (doingRename) {
                            insertFKWrapupDiffs(nextEntry);
                        }
                        diffEnum.removeCurrentElement();
                        nextEntry = diffEnum.nextEntry();
                    }
                }

                if (!doingRename) {
                    // Outside a rename, the same non-existence entry is also placed in the wrapup
                    // diffs.
                    insertFKWrapupDiffs(existenceDiff);
                }
            }
        }
        else if (m_repairRows == false || type != "CHECK") {
            wist.logImpact("0009", "0002", new VbztComment("2017", fkName), new VbztComment("1017"), getVxxObjectType(), getEntryKey());
        }
    }

  // Operations
  protected void disableEnableFKMsg(String constraintName, String msgType,
                                    boolean disableFKCheck, VbztTranslator wist)
	{
		// Any other message type only logs the impact below, and no diffs are changed.
		if (msgType == "FK_REF_OBJECT")
		{
			wist.findOrCreateForeignConstraint(this);

			VbzuDiffSubobjectId constraintId =
				new VbzuDiffSubobjectId(constraintName);
			VbzuDiffCollection rightDiffs = getRightDiffs();
			VbzuDiffCollection fkPreludeDiffs = getFKPreludeDiffs();

			//  Nothing to do if the FK prelude already changes the enabled attribute.
			if (VbzuDiffCollection.getScalarSubObjectAttribute(
																											 fkPreludeDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.ENABLED,
																											 VbzuDiffCollection.MATCH_NAME) != null)
				return;

			VbzuBoolDiffValue existenceValue =
				(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																											 fkPreludeDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.EXISTENCE,
																											 VbzuDiffCollection.MATCH_NAME);
			if (existenceValue == null)
			{
				// Not found in the FK prelude, now try the right diffs.
				existenceValue =
					(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																												 rightDiffs, 
																												 VbzuDiffSubobject.CONSTRAINT,
																												 constraintId,
																												 VbzuDiffAttribute.EXISTENCE,
																												 VbzuDiffCollection.MATCH_NAME);
			}
			// An existing create or drop takes precedence, so no enable diff is added here.
			if (existenceValue != null)
			{
				// it is being created or dropped, so handle it that way
	
				dropCreateFKMsg(constraintName, msgType, disableFKCheck, wist);
				return;
			}
			
			//  Disable the FK in the prelude.
			VbzuDiffEntry disableFKOnLoadEntry = new VbzuDiffEntry(
				VbzuDiffAttribute.ENABLED, VbzuDiffSubobject.CONSTRAINT,
				constraintId, VbzuBoolDiffValue.FALSE);
			// This is added before the right diffs are examined. When the check is not disabled,
			// the same entry object is also added to the FK wrapup below.
			insertFKPreludeDiffs(disableFKOnLoadEntry);

			// Entered when the right diffs hold any attribute of this constraint, or when the
			// check is not disabled. With the check disabled and no right diffs, only the prelude
			// disable entry is added.
			if ((VbzuDiffCollection.getScalarSubObjectAttribute(
																											 rightDiffs, 
																											 VbzuDiffSubobject.CONSTRAINT,
																											 constraintId,
																											 VbzuDiffAttribute.ANY,
																											 VbzuDiffCollection.MATCH_NAME) != null) || !disableFKCheck)
			{
				
				//  Without an enabled diff on the right, either comment on the
				//   disabled check or log the impact.
				
				VbzuBoolDiffValue enabledValue =
					(VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(
																												 rightDiffs, 
																												 VbzuDiffSubobject.CONSTRAINT,
																												 constraintId,
																												 VbzuDiffAttribute.ENABLED,
																												 VbzuDiffCollection.MATCH_NAME);
				if (enabledValue == null)
				{
					if (disableFKCheck)
						addFKPreludeComment(new VbztComment("3123", constraintName));
					else
						wist.logImpact("0010", "0003", new VbztComment("2164", constraintName),
													 new VbztComment("1061"), getVxxObjectType(),
													 getEntryKey());
				}

				
				//  Remove the right diffs of this constraint; when the check
				//   is disabled they move to the FK wrapup diffs.
				VbzuDiffEntryEnum constraintEnum =
					VbzuDiffCollection.getSubObjectEnumeration(
																										 rightDiffs,
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName));

				if (constraintEnum != null)
				{
					// Removal goes through the enumeration itself, and each entry is copied to the
					// FK wrapup before it is removed. Reversing those two steps would drop the
					// entry instead of moving it.
					for (VbzuDiffEntry constraintEntry = constraintEnum.nextEntry();
						 constraintEntry != null;
						 constraintEntry = constraintEnum.nextEntry())
					{
						if (disableFKCheck)
							insertFKWrapupDiffs(constraintEntry);
						constraintEnum.removeCurrentElement();
					}
				}
				
				if (!disableFKCheck)
				{
					insertFKWrapupDiffs(disableFKOnLoadEntry);
				}
			}
		}
		else
		{
			wist.logImpact("0009", "0002", new VbztComment("2017", constraintName),
													 new VbztComment("1017"), getVxxObjectType(),
													 getEntryKey());
		}
	}

	protected void dropFKBecausePrivRevokedMsg(String constraintName)
	{
		// Uses the m_wist field rather than a translator argument.
		m_wist.findOrCreateForeignConstraint(this);
		VbzuDiffCollection rightDiffs = getRightDiffs();

		// Drop the constraint in the FK prelude.
		VbzuDiffEntry diffEntry = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE,
			VbzuDiffSubobject.CONSTRAINT,
			new VbzuDiffSubobjectId(constraintName), VbzuBoolDiffValue.FALSE);
		// The same entry object is added to the prelude here and to the FK wrapup at the end.
		insertFKPreludeDiffs(diffEntry);

		VbzuDiffSubobjectId cnstrntId = new VbzuDiffSubobjectId(constraintName);

    // This must run before the right diffs of the constraint are removed below. Otherwise it would
    // always be null, and the impact would always be logged.
    VbzuBoolDiffValue dropFKEntry =
    (VbzuBoolDiffValue)VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT,
    cnstrntId, VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);

    // No existence diff for the constraint on the right: log the impact.

		if (dropFKEntry == null)
			m_wist.logImpact("0010", "0003",
											 new VbztComment("2130", constraintName), new VbztComment("1023"),
											 getVxxObjectType(), getEntryKey());

		//  Remove all the right diffs of this constraint, since it is dropped.

		VbzuDiffEntryEnum constraintEnum =
			VbzuDiffCollection.getSubObjectEnumeration(rightDiffs,
																								 VbzuDiffSubobject.CONSTRAINT,
																								 new VbzuDiffSubobjectId(constraintName));

		if (constraintEnum != null)
		{
			for (VbzuDiffEntry constraintEntry = constraintEnum.nextEntry();
					 constraintEntry != null; constraintEntry = constraintEnum.nextEntry())
			{
				constraintEnum.removeCurrentElement();
			}
		}

    insertFKWrapupDiffs(diffEntry);
	}

	protected void renameColumnMsg(String oldName, String newName,
																 String constraintName,
																 String constraintType, VbztTranslator wist)
	{
		// Stays null unless a column name matches. In that case nothing is inserted at the end.
		VbzuDiffEntry diffEntry = null;
		boolean insertRight = true;  // false: the changed entry goes to the FK wrapup diffs

		VbosTableImpl thisTable = (VbosTableImpl)getVboDBObjectImpl();
		// Without a table object, no message is produced for any constraint type.
		if (thisTable == null)
			return;
		VbosTabConstraint vboConstraint =
			thisTable.getConstraint(constraintName);

		if (constraintType == "CHECK")
		{
			// When this flag is set, every known constraint type returns here before any impact is
			// logged or any diff is changed.
			if (m_alterRenameColumn)
				return;
			//  A check constraint is not rewritten; report when it may
			//   use the column being renamed.

			VbzuDiffEntry bodyEntry =
				VbzuDiffCollection.getScalarSubObjectEntry(
																									 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																									 new VbzuDiffSubobjectId(constraintName),
																									 VbzuDiffAttribute.BODY,
																									 VbzuDiffCollection.MATCH_NAME);
			if (bodyEntry != null)
			{
				VbzuStringDiffValue constraintDiffValue =
					(VbzuStringDiffValue)bodyEntry.getNewValue();
				// Reports when oldName occurs anywhere in the new body as a substring, not only as
				// a whole name.
				if (constraintDiffValue.stringValue().lastIndexOf(oldName) >= 0)
					wist.logImpact("0010", "0003",
												 new VbztComment("2018", constraintName, oldName,
																				newName), new VbztComment("1017"),
												 getVxxObjectType(), getEntryKey());
			}
			else
			{
				VbzuDiffEntry existenceEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 VbzuDiffCollection.MATCH_NAME);
				// With no body diff, report only if the constraint is neither being created nor
				// dropped.
				if (existenceEntry == null)
					wist.logImpact("0010", "0003",
												 new VbztComment("2018", constraintName, oldName,
																				newName), new VbztComment("1017"),
												 getVxxObjectType(), getEntryKey());
			}
		}
		else if (constraintType == "REFERENCES")
		{

			if (m_alterRenameColumn)
				return;

			//  Rename the column in the key columns of the constraint.

			VbzuDiffEntry fkEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 VbzuDiffCollection.MATCH_NAME);
			// An existence diff on the right takes precedence over one in the FK prelude.
			if (fkEntry == null)
			{
				fkEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 VbzuDiffCollection.MATCH_NAME);
			}

			boolean renameInEntry = true;
			if (fkEntry != null)
			{
				// The existence value is assumed to be a boolean diff value; true means created.
				if (((VbzuBoolDiffValue)fkEntry.getNewValue()).booleanValue())
				{
					//  FK is being created
					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(
																											 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 VbzuDiffCollection.MATCH_NAME);
				}
				else
				{
					//  FK is being dropped: skip the rename if the FK wrapup
					//   has an existence diff for it, else use its wrapup body.

					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.EXISTENCE,
																											 VbzuDiffCollection.MATCH_NAME);
					if (fkEntry != null)
					{
						// With renameInEntry false, no rename is done and diffEntry stays null, so
						// nothing is inserted.
						renameInEntry = false;
					}
					else
					{
						fkEntry =
							VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 VbzuDiffCollection.MATCH_NAME);
						// a body taken from the FK wrapup is changed there
						insertRight = (fkEntry == null);
					}
				}
			}

			//  No diff found: start from the current definition of the constraint.

			if (fkEntry == null)
			{
				// Used when the created body is missing from the right, or the dropped body is
				// missing from the wrapup. This new entry is inserted only if a key column
				// matches.
				VbzuForeignKeyDiffValue foreignKeyDiffValue =
					thisTable.getForeignKeyDiffValue(vboConstraint);
				fkEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY,
																			VbzuDiffSubobject.CONSTRAINT,
																			new VbzuDiffSubobjectId(constraintName),
																			foreignKeyDiffValue);
			}
			// The changed entry goes to the right diffs unless it was taken from the FK wrapup.
			if (renameInEntry)
			{
				VbzuForeignKeyDiffValue fkDiffValue =
					(VbzuForeignKeyDiffValue)fkEntry.getNewValue();
				String[] keyCols = fkDiffValue.getKeyColumns();
				// Only the first match is renamed. Deleting and then inserting at the same index
				// keeps the column order, so keys A,B,C with B renamed to X become A,X,C.
				for (int i=0; i < keyCols.length; i++)
				{
					if (keyCols[i].equals(oldName))
					{
						fkDiffValue.deleteKeyColumnAt(i);
						fkDiffValue.insertKeyColumnAt(newName, i);
						diffEntry = fkEntry;
						addFKWrapupComment(
									 new VbztComment("3104", constraintName, oldName, newName));
						break;
					}
				}
			}
		}
		else if (constraintType == "FK_REF_OBJECT")
		{

			if (m_alterRenameColumn)
			{
				return;
			}

			//  Rename the column in the referenced columns of the constraint.

			VbzuDiffEntry fkEntry =
				VbzuDiffCollection.getScalarSubObjectEntry(
																									 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																									 new VbzuDiffSubobjectId(constraintName),
																									 VbzuDiffAttribute.EXISTENCE,
																									 VbzuDiffCollection.MATCH_NAME);
			if (fkEntry == null)
			{
				fkEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
																										 VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 VbzuDiffCollection.MATCH_NAME);
				// Set whenever the right diffs have no existence diff, whether or not the prelude
				// has one.
				insertRight = false;  // the change goes to the FK wrapup
			}

			boolean renameInEntry = true;
			if (fkEntry != null)
			{
				if (((VbzuBoolDiffValue)fkEntry.getNewValue()).booleanValue())
				{
					//  FK is being created
					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(
																											 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.BODY,
																											 VbzuDiffCollection.MATCH_NAME);
				}
				else
				{
					//  FK is being dropped: skip the rename if the FK wrapup
					//   has an existence diff for it, else use its wrapup body.

					fkEntry =
						VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																											 VbzuDiffSubobject.CONSTRAINT,
																											 new VbzuDiffSubobjectId(constraintName),
																											 VbzuDiffAttribute.EXISTENCE,
																											 VbzuDiffCollection.MATCH_NAME);
					if (fkEntry != null)
					{
						renameInEntry = false;
					}
					else
					{
						fkEntry =
							VbzuDiffCollection.getScalarSubObjectEntry(getFKWrapupDiffs(),
																												 VbzuDiffSubobject.CONSTRAINT,
																												 new VbzuDiffSubobjectId(constraintName),
																												 VbzuDiffAttribute.BODY,
																												 VbzuDiffCollection.MATCH_NAME);
					}
				}
			}

			//  No diff found: start from the current definition of the constraint.

			if (fkEntry == null)
				fkEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY,
																			VbzuDiffSubobject.CONSTRAINT,
																			new VbzuDiffSubobjectId(constraintName),
																			thisTable.getForeignKeyDiffValue(
																				 vboConstraint));
			if (renameInEntry)
			{
				VbzuForeignKeyDiffValue fkDiffValue =
					(VbzuForeignKeyDiffValue)fkEntry.getNewValue();
				String[] refdCols = fkDiffValue.getReferencedColumns();
				for (int i=0; i < refdCols.length; i++)
				{
					if (refdCols[i].equals(oldName))
					{
						String refdTableName = fkDiffValue.getRefdTable();
						String refdSchName = fkDiffValue.getRefdSchema();

						//  Use the new names of the referenced table, if it has a work item.
						VbztTableWorkItem refdWist =
							(VbztTableWorkItem)(Object)wist.
							findWorkItem(!wist.isBaseline(),
																			 "oracle.sysman.vbz.vbzt.VbztTableWorkItem",
																			 refdSchName, refdTableName,
																			 getVxxObjectType(), getEntryKey());
						// When the referenced table has its own work item, its new table and
						// schema names replace the ones stored in the key. The requirements below
						// use those names.
						if (refdWist != null)
						{
							refdTableName = refdWist.getNewObjectName(
																				 VbzuDiffAttribute.OBJECT_NAME);
							refdSchName = refdWist.getNewSchemaName(
																				VbzuDiffAttribute.SCHEMA_NAME);
						}
						// Built before the rename, so this string lists the old column name
						// for the requirement 38 that is removed.
						String refdColSet = VbztTranslator.getStringSetFromStringArray(
																	refdCols);

						wist.removeRequired(
																36,
																refdSchName, refdTableName,
																oldName, getVxxObjectType(),
																getSchemaName(), getObjectName());
						wist.removeRequired(
																38,
																refdSchName, refdTableName,
																refdColSet, getVxxObjectType(),
																getSchemaName(), getObjectName());
						fkDiffValue.deleteRefdColumnAt(i);
						fkDiffValue.insertRefdColumnAt(newName, i);
						diffEntry = fkEntry;
						addFKWrapupComment(
									 new VbztComment("3104", constraintName, oldName, newName));
						// Requirement 36 for the new column name is re-added only when the
						// referenced schema differs from this item's new schema. Requirement 38 is
						// always re-added.
						if (!refdSchName.equals(getNewSchemaName(
																			VbzuDiffAttribute.SCHEMA_NAME)))
							wist.requiredName(
																		36,
																		refdSchName, refdTableName,
																		newName, getVxxObjectType(),
																		getSchemaName(), getObjectName());
						wist.requiredName(
																	38,
																	refdSchName, refdTableName,
																	VbztTranslator.getStringSetFromStringArray(
																		fkDiffValue.getReferencedColumns()), getVxxObjectType(),
																	getSchemaName(), getObjectName());
						break;
					}
				}
			}
		}
		else if (constraintType == "UNIQUE")
		{

			if (m_alterRenameColumn)
			{
				return;
			}

			//  Rename the column in the UK unless the UK is being dropped.

			VbzuDiffEntry existenceEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.EXISTENCE,
																										 VbzuDiffCollection.MATCH_NAME);
			if (existenceEntry == null)
			{
				existenceEntry = VbzuDiffCollection.getScalarSubObjectEntry(
																														getUKPreludeDiffs(), VbzuDiffSubobject.CONSTRAINT,
																														new VbzuDiffSubobjectId(constraintName),
																														VbzuDiffAttribute.EXISTENCE,
																														VbzuDiffCollection.MATCH_NAME);
			}
			// Rename when the unique key is not found, or is being created. A key being dropped is
			// left unchanged.
			if ((existenceEntry == null) || ((VbzuBoolDiffValue)existenceEntry.getNewValue()).booleanValue())
			{
				VbzuDiffEntry bodyEntry =
					VbzuDiffCollection.getScalarSubObjectEntry(
																										 getRightDiffs(), VbzuDiffSubobject.CONSTRAINT,
																										 new VbzuDiffSubobjectId(constraintName),
																										 VbzuDiffAttribute.BODY,
																										 VbzuDiffCollection.MATCH_NAME);
				if (bodyEntry == null)
				{
					//  No body diff: take the current definition of the constraint.
					bodyEntry = thisTable.getBodyDiffEntry(vboConstraint);
				}
				VbzuColumnListDiffValue constraintDiffValue =
					(VbzuColumnListDiffValue)(Object)bodyEntry.getNewValue();
				String[] colNames = constraintDiffValue.getEntries();
				// Same rule as the foreign key branches: only the first matching entry is
				// replaced, in place.
				for (int i=0; i < colNames.length; i++)
				{
					if (colNames[i].equals(oldName))
					{
						constraintDiffValue.removeEntryAt(i);
						constraintDiffValue.insertEntryAt(newName, i);
						diffEntry = bodyEntry;
						addUKWrapupComment(
									new VbztComment("3104", constraintName, oldName, newName));
						break;
					}
				}
			}
		}
		else if (constraintType == "CLUSTER")
		{
			//  Nothing to do for a cluster.
		}
		else
		{
			// An unknown constraint type only logs the rename impact. It is not affected by
			// m_alterRenameColumn.
			wist.logImpact("0009", "0002", new VbztComment("2004", oldName, newName),
													 new VbztComment("1017"), getVxxObjectType(),
													 getEntryKey());
		}

		if (diffEntry != null)
		{
			// This is the single point where a changed entry is stored. Each branch only chooses
			// diffEntry and insertRight.
			if (insertRight)
				insertRightDiffs(diffEntry);
			else
				insertFKWrapupDiffs(diffEntry);
		}
	}

/**
 * Adjusts constraint cstrId after column col is dropped. The column is either removed from the
 * constraint's column list, or the whole constraint is dropped when no column would remain. The
 * resulting entry is inserted into one diff collection at the end.
 */
protected void dropColumnMsg(String col, String cstrId, String actualCstrType, 
                                    VbztTranslator translator)
{
  VbzuDiffEntry cstrExistenceEntry, cstrBodyEntry;
  String[] colList;
  int i, cstrType = 0;
  VbzuDiffCollection work = getRightDiffs();
  VbzuDiffEntry work2 = null;

  VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
  // Without the table object nothing can be checked, so the method returns without logging.
  if (table == null)
    return;

  VbosTabConstraint constraint = table.getConstraint(cstrId);
  String tableName = "";
  String tableOwnerName = "";
  VbzuDiffSubobjectId constraintId = new VbzuDiffSubobjectId(cstrId);

  // A cluster only has its column list checked. On VboInsufficientInitException an impact is
  // logged and the trace written; work2 stays null, so no diff is inserted.
  if (actualCstrType == "CLUSTER")
  {
    try
    {
      checkClusterColumnList(table.getCluster(), table.getClusterSchema(), 
        table.getCurrentClusterColumns());
    }
    catch (VboInsufficientInitException e)
    {
      m_wist.logImpact("0009", "0002",
           new VbztComment("0008", "2123"), 
           new VbztComment("1019"), 
           getVxxObjectType(), getEntryKey());
      VxxtTRACE.stackTrace(e);
    }
  }
  else if (actualCstrType == "UNIQUE")
  {
    cstrExistenceEntry = VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
            VbzuDiffSubobject.CONSTRAINT, constraintId,
              VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
    cstrBodyEntry = null;
    cstrType = 0;
    work = getRightDiffs();

    //the constraint has not been changed but we may already have adjusted its body
    //in the UK prelude or wrapup collection
    boolean getBodyEntry = (cstrExistenceEntry == null)
      || ((VbzuBoolDiffValue) cstrExistenceEntry.getNewValue()).booleanValue();

    // With no existence entry in the right diffs, the body is read from the UK wrapup diffs, and
    // the adjusted entry goes back there through cstrType 2.
    if (cstrExistenceEntry == null)
    {
      cstrExistenceEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getUKPreludeDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
      cstrType = 2;
      work = getUKWrapupDiffs();
      getBodyEntry = true;
    }
    // getBodyEntry is false only when the existence entry says false, meaning the constraint is
    // already being dropped and its columns are left as they are.
    if (getBodyEntry)
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(work,
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);
      if (cstrBodyEntry == null)
        cstrBodyEntry = table.getBodyDiffEntry(constraint);
        
      // This relies on the body holding a column list, and on getBodyDiffEntry returning an entry
      // when no collection had one.
      VbzuColumnListDiffValue cstrBody = 
        (VbzuColumnListDiffValue) cstrBodyEntry.getNewValue();

      colList = cstrBody.getEntries();

      //look through the constraint column list for the dropped column
      for (i = 0; i < colList.length; i++)
      {
        if (colList[i].equals(col))  //found the dropped column
        {
          // Example: a UK on (A, B) with B dropped leaves (A). The registered set (A, B) tagged
          // "EXISTING" is replaced by (A) tagged "ADDED", and the body entry is reinserted so the
          // clause is rebuilt.
          if (colList.length > 1)  //still at least one column left
          {
            //remove drop column from the constraint column list
            cstrBody.removeEntryAt(i);
            //telegraph removal of the column from the constraint

            translator.logImpact("0010", "0003",
                   new VbztComment("2020", col, cstrId), 
                   new VbztComment("1024"),  getVxxObjectType(), 
                   getEntryKey());
            // comment to warn user that a column will be modified
            addUKWrapupComment(
               new VbztComment("3106", cstrId, col)); 

            // removeName is given colList as read before removeEntryAt, while insertName reads the
            // entries again afterwards.
            String tabSchema = getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);
            String tabName = getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
              
            //replace the registered unique column set with the remaining columns
            translator.removeName(38, 
                tabSchema, tabName, VbztTranslator.getStringSetFromStringArray(colList),
                getVxxObjectType(), getSchemaName(), getObjectName(), cstrId + " EXISTING");
            translator.insertName(38, 
                tabSchema, tabName, 
                  VbztTranslator.getStringSetFromStringArray(cstrBody.getEntries()),
                    getVxxObjectType(), getSchemaName(), getObjectName(),
                    cstrId + " ADDED");
            work2 = cstrBodyEntry;  //the UNIQUE clause needs rebuilding
          }
          else  //we need to remove the UK constraint as well because the
          {  //only column in the UK constraint is about to be dropped
            work2 = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, 
                  VbzuDiffSubobject.CONSTRAINT, constraintId, 
                    new VbzuBoolDiffValue(false));
            // An existence=false entry already in work means an earlier dropped column removed
            // this constraint. work2 is then cleared, so the drop is neither logged nor inserted
            // twice. A null work counts as not yet dropped.
            if ((work == null) || (work.get(work2) == null))  //we haven't already
            {  //dropped the constraint for its table
              translator.logImpact("0010", "0003",
                 new VbztComment("2020", col, cstrId), 
                 new VbztComment("1024"),  getVxxObjectType(), 
                 getEntryKey());
              addUKPreludeComment(
                 new VbztComment("3105", cstrId, col)); 
            }
            else //we need to set work2 to null so that we don't call the insert method
              work2 = null;
          }
          // Only the first occurrence of the column is handled.
          break;
        }
      }
    }
  }
  else if (actualCstrType == "CHECK")
  {
    // In this branch the variable holds the BODY entry. A check constraint is never shortened: if
    // its requested body mentions the column, the whole constraint is dropped.
    cstrExistenceEntry =
      VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
            VbzuDiffSubobject.CONSTRAINT, constraintId,
              VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);

    //the constraint body has already been requested but we may already have
    //adjusted it
    if (cstrExistenceEntry != null)
    {
      VbzuStringDiffValue cstrBody = 
        (VbzuStringDiffValue) cstrExistenceEntry.getNewValue();

      // The column counts only as a whole name, not as part of another identifier.
      if (Pattern.compile("(?<![\\w$#])" + Pattern.quote(col) + "(?![\\w$#])")
            .matcher(cstrBody.stringValue()).find())
      {
        work2 = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, 
              VbzuDiffSubobject.CONSTRAINT, constraintId, 
                new VbzuBoolDiffValue(false));

        translator.logImpact("0010", "0003", 
         new VbztComment("2021", col, cstrId),
          new VbztComment("1023"), 
         getVxxObjectType(), getEntryKey());

        addRightComment(new VbztComment("3105", cstrId, col)); 
      } 
    }
    else  //no body request or adjustment found
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
      // With neither a body nor an existence entry, the constraint is unchanged in the right diffs
      // and is dropped. Any existence entry, whether true or false, leaves it alone.
      if (cstrBodyEntry == null)
      {
        work2 = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, 
            VbzuDiffSubobject.CONSTRAINT, constraintId, 
                new VbzuBoolDiffValue(false));

        translator.logImpact("0010", "0003", 
           new VbztComment("2021", col, cstrId), 
            new VbztComment("1023"), 
           getVxxObjectType(), getEntryKey());
        // comment to warn user that a column will be modified  
        addRightComment(new VbztComment("3105", cstrId, col));
      }
    }
  }
  else if (actualCstrType == "REFERENCES")
  {
    cstrExistenceEntry =
      VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
            VbzuDiffSubobject.CONSTRAINT, constraintId,
              VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
    cstrBodyEntry = null;

    //the constraint has not been changed; its body is still looked up
    //in the right collection
    boolean getBodyEntry = (cstrExistenceEntry == null)
      || ((VbzuBoolDiffValue) cstrExistenceEntry.getNewValue()).booleanValue();

    if (cstrExistenceEntry == null)
    {
      cstrExistenceEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
      getBodyEntry = true;
    }

    if (getBodyEntry)
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);
      // If no collection holds a body for the FK, one is built from the table's current
      // definition. It is only inserted when work2 ends up pointing at it.
      if (cstrBodyEntry == null)
      {
        VbzuForeignKeyDiffValue cstrBody = table.getForeignKeyDiffValue(constraint);
        
        cstrBodyEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY, 
                    VbzuDiffSubobject.CONSTRAINT, constraintId, cstrBody);
      }

      VbzuForeignKeyDiffValue cstrBody2 = 
        (VbzuForeignKeyDiffValue) cstrBodyEntry.getNewValue();

      //look through the fk key column list for the dropped column
      colList = cstrBody2.getKeyColumns();
      String refdColList = null;
      VbztTableWorkItem parentTableWorkItem = null;

      for (i = 0; i < colList.length; i++)
      {
        if (colList[i].equals(col))  //found the dropped column
        {
          // log to remove the two fk requested names and add the remaining fk name
          tableName = cstrBody2.getRefdTable();
          tableOwnerName = cstrBody2.getRefdSchema();
          
          /** Find the work item of the referenced table.
            * If found, use its new names for table and owner.  
            */

          parentTableWorkItem = (VbztTableWorkItem)translator.findWorkItem(!translator.isBaseline(), 
                  VbztTableWorkItem.class.getName(), tableOwnerName, tableName, 
                    getVxxObjectType(), getEntryKey());                

          // If the referenced table has its own work item, the required names are keyed by its new
          // schema and table name.
          if (parentTableWorkItem != null)
          {
            tableName = parentTableWorkItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
            tableOwnerName = parentTableWorkItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);              
          }
                    
          // remove the names required by the fk
          refdColList = VbztTranslator.getStringSetFromStringArray(cstrBody2.getReferencedColumns());
          translator.removeRequired(36, tableOwnerName,
                                       tableName ,cstrBody2.getReferencedColumns()[i], getVxxObjectType(), 
                                         getSchemaName(), getObjectName());
          translator.removeRequired(38, tableOwnerName,
                                       tableName ,refdColList, 
                                        getVxxObjectType(), getSchemaName(), getObjectName()); 
          
          
          if (colList.length > 1)  //still at least one column left
          {
            // Key and referenced columns are paired by position, so both lists lose index i.
            cstrBody2.deleteKeyColumnAt(i);
            cstrBody2.deleteRefdColumnAt(i);
            //telegraph removal of the column from the fk
            translator.logImpact("0010", "0003", 
                                                 new VbztComment("2129", 
                                                 col, cstrId), new VbztComment("1024"), 
                                                          getVxxObjectType(), getEntryKey());
            //comment to warn user that a column will be modified
            addFKWrapupComment(
              new VbztComment("3106", cstrId, col));
            // require the remaining referenced column names
            translator.requiredName(38,tableOwnerName,tableName, 
                                     VbztTranslator.getStringSetFromStringArray(
                                     cstrBody2.getReferencedColumns()),
                                     getVxxObjectType(), getSchemaName(), getObjectName());  
            work2 = cstrBodyEntry;  //the FK clause needs rebuilding
          }
          else  //we need to remove the FK constraint as well because the
          {  //only column in the FK constraint is about to be dropped
            work2 = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, 
                  VbzuDiffSubobject.CONSTRAINT, constraintId, 
                    new VbzuBoolDiffValue(false));
            // This branch never reassigns work, so the duplicate check runs against the right
            // diffs read at the start.
            if ((work == null) || (work.get(work2) == null))  //we haven't already
            {  //dropped the constraint for its table
              // log to warn user that dropping a referential constraint
              translator.logImpact("0010", "0003", 
                                                           new VbztComment("2022", 
                                                           col, cstrId), 
                                                            new VbztComment("1024"), 
                                                            getVxxObjectType(), getEntryKey());
              addFKPreludeComment(
                new VbztComment("3105", cstrId, col));
            }
            else //we need to set work2 to null so that we don't call the insert method
              work2 = null;
          }
          break;
        }
      } 
    }
  }
  else if (actualCstrType == "FK_REF_OBJECT")
  {
    cstrExistenceEntry =
      VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
            VbzuDiffSubobject.CONSTRAINT, constraintId,
              VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
    cstrBodyEntry = null;
    cstrType = 0;
    work = getRightDiffs();

    //the constraint has not been changed but we may already have adjusted its body
    //in the FK prelude or wrapup collection
    boolean getBodyEntry = (cstrExistenceEntry == null)
      || ((VbzuBoolDiffValue) cstrExistenceEntry.getNewValue()).booleanValue();

    if (cstrExistenceEntry == null)
    {
      cstrExistenceEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getFKPreludeDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
      cstrType = 1;
      work = getFKWrapupDiffs();
      getBodyEntry = true;
    }

    if (getBodyEntry)
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(work,
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);
      if (cstrBodyEntry == null)
      {
        VbzuForeignKeyDiffValue cstrBody = table.getForeignKeyDiffValue(constraint);
        
        cstrBodyEntry = new VbzuDiffEntry(VbzuDiffAttribute.BODY, 
                    VbzuDiffSubobject.CONSTRAINT, constraintId, cstrBody);
      }

      VbzuForeignKeyDiffValue cstrBody2 = 
        (VbzuForeignKeyDiffValue) cstrBodyEntry.getNewValue();

      //look through the fk referenced column list for the dropped column
      colList = cstrBody2.getReferencedColumns();
      String refdColList = null;
      VbztTableWorkItem parentTableWorkItem = null;

      for (i = 0; i < colList.length; i++)
      {
        if (colList[i].equals(col))  //found the dropped column
        {
          // log to remove the two fk requested names and add the remaining fk name
          tableName = cstrBody2.getRefdTable();
          tableOwnerName = cstrBody2.getRefdSchema();
          
          /** Find the work item of the referenced table.
            * If found, use its new names for table and owner.  
            */

          parentTableWorkItem = (VbztTableWorkItem)translator.findWorkItem(!translator.isBaseline(), 
                  VbztTableWorkItem.class.getName(), tableOwnerName, tableName, 
                    getVxxObjectType(), getEntryKey());                

          if (parentTableWorkItem != null)
          {
            tableName = parentTableWorkItem.getNewObjectName(VbzuDiffAttribute.OBJECT_NAME);
            tableOwnerName = parentTableWorkItem.getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME);              
          }
                    
          // remove the names required by the fk
          refdColList = VbztTranslator.getStringSetFromStringArray(colList);
          translator.removeRequired(36, tableOwnerName,
                                       tableName ,col, getVxxObjectType(), 
                                         getSchemaName(), getObjectName());
          translator.removeRequired(38, tableOwnerName,
                                       tableName ,refdColList, 
                                        getVxxObjectType(), getSchemaName(), getObjectName()); 
          
          
          if (colList.length > 1)  //still at least one column left
          {
            // Both lists lose the same index, so the order of these two calls does not change the
            // result.
            cstrBody2.deleteRefdColumnAt(i);
            cstrBody2.deleteKeyColumnAt(i);
            //telegraph removal of the column from the fk
            translator.logImpact("0010", "0003", 
                                                 new VbztComment("2022", 
                                                 col, cstrId), 
                                                         new VbztComment("1024"), 
                                                         getVxxObjectType(), 
                                                              getEntryKey());
            //comment to warn user that a column will be modified
            addFKWrapupComment(
              new VbztComment("3106", cstrId, col));
            // require the remaining referenced column names
            translator.requiredName(38,tableOwnerName,tableName, 
                                     VbztTranslator.getStringSetFromStringArray(
                                     cstrBody2.getReferencedColumns()),
                                     getVxxObjectType(), getSchemaName(), getObjectName());  
            work2 = cstrBodyEntry;  //the FK clause needs rebuilding
          }
          else  //we need to remove the FK constraint as well because the
          {  //only column in the FK constraint is about to be dropped
            work2 = new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, 
                  VbzuDiffSubobject.CONSTRAINT, constraintId, 
                    new VbzuBoolDiffValue(false));
            // When the right diffs had no existence entry, this checks the FK wrapup diffs
            // instead.
            if ((work == null) || (work.get(work2) == null))  //we haven't already
            {  //dropped the constraint for its table
              // log to warn user that dropping a referential constraint
              translator.logImpact("0010", "0003", 
                                                           new VbztComment("2022", 
                                                           col, cstrId), 
                                                            new VbztComment("1024"), 
                                                            getVxxObjectType(), getEntryKey());
              addFKPreludeComment(
                new VbztComment("3105", cstrId, col));
            }
            else //we need to set work2 to null so that we don't call the insert method
              work2 = null;
          }
          break;
        }
      } 
    }
    // Runs whether or not a column matched, and also when getBodyEntry was false.
    lookAtFKTypes();
  }

  else //constraint type is unknown, can't do relevant names adjustments
  {
    // Unknown types are only logged. work2 stays null, so nothing is inserted.
    translator.logImpact("0009","0002", 
               new VbztComment("2006",col), 
                new VbztComment("1017"), getVxxObjectType(), getEntryKey());
  }

  // cstrType picks the collection that receives work2: 1 is the FK wrapup diffs, 2 is the UK
  // wrapup diffs, and anything else is the right diffs. Only UNIQUE and FK_REF_OBJECT change it
  // from 0, so CHECK and REFERENCES results always go to the right diffs.
  if (work2 != null)
  {
    switch (cstrType)
    {
    case 1:
      insertFKWrapupDiffs(work2);
      break;
    case 2:
      insertUKWrapupDiffs(work2);
      break;
    default:
      insertRightDiffs(work2);
    }
  }
}

/**
 * A datatype change re-checks the cluster columns for CLUSTER and the FK types for FK_REF_OBJECT.
 * Any other type only logs a warning naming the column.
 */
protected void changeColumnDatatypeMsg(String col, String cstrId, String actualCstrType, VbztTranslator translator)
{
  if (actualCstrType == "CLUSTER")
  {
    try{
         // A missing table returns before any check or log.
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         if (table == null)
           return;

         checkClusterColumnList(table.getCluster(), table.getClusterSchema(), 
         table.getCurrentClusterColumns());
       }
       catch (VboInsufficientInitException e)
       {
         translator.logImpact("0009","0002", 
             new VbztComment("0008","2123"), 
             new VbztComment("1019"), 
                   getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
       }
  }
  else if (actualCstrType == "FK_REF_OBJECT")
    lookAtFKTypes();
  else     
    translator.logImpact("0009","0002",
          new VbztComment("2024",col),
          new VbztComment("1017"), getVxxObjectType(),
          getEntryKey());     
  return;
}

/**
 * Adding a column only re-checks the cluster columns. Other types get a warning naming the type
 * and the constraint.
 */
protected void addColumnMsg(String cstrId, String actualCstrType, VbztTranslator translator)
{
  if (actualCstrType == "CLUSTER")
  {   
    try{
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         if (table == null)
           return;

         checkClusterColumnList(table.getCluster(), table.getClusterSchema(), 
         table.getCurrentClusterColumns());
       }
       catch (VboInsufficientInitException e)
       {
         translator.logImpact("0009","0002", 
             new VbztComment("0008","2123"), 
                 new VbztComment("1019"), 
                   getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
       }
  }
  else
  // any constraint type other than CLUSTER only gets a warning
  {
    translator.logImpact("0009","0002", 
      new VbztComment("2047",actualCstrType,cstrId), 
          new VbztComment("1017"), 
              getVxxObjectType(), getEntryKey()); 
  }
}

/**
 * Only cluster columns are re-checked. Any other type logs a warning with the column and its new
 * position as text.
 */
protected void changeColumnPositionMsg(String col, int pos, String actualCstrType, VbztTranslator translator)
{
  if (actualCstrType == "CLUSTER")
  {
    try{
         VbosTableImpl table = (VbosTableImpl) getVboDBObjectImpl();
         if (table == null)
           return;

         checkClusterColumnList(table.getCluster(), table.getClusterSchema(), 
         table.getCurrentClusterColumns());
       }
       catch (VboInsufficientInitException e)
       {
         translator.logImpact("0009","0002", 
             new VbztComment("0008","2123"),
                 new VbztComment("1019"), 
                 getVxxObjectType(), getEntryKey());
         VxxtTRACE.stackTrace(e);
       }
  }
  else
  // any constraint type other than CLUSTER only gets a warning
  {
    translator.logImpact("0009","0002", 
                     new VbztComment("2038", 
                     col, Integer.toString(pos)), new 
                        VbztComment("1017"), 
                          getVxxObjectType(), getEntryKey()); 
  }
}

/**
 * Same as the five-argument form, with null passed as the last argument.
 */
protected void indexBeingDroppedMsg(String idxName, String idxSchema, 
                                                              boolean active, VbztTranslator translator)
{
  indexBeingDroppedMsg(idxName,idxSchema,active,translator, null);	  
}


    static 
    {   
    	/*********************************************
    	 *       CA Processing
    	 *********************************************/
    	m_alterHash = new VbzuRuleHash();
        m_alterHash.put(VbzuDiffAttribute.EXISTENCE,         new VbztTableExistenceCA());
        m_alterHash.put(VbzuDiffAttribute.COLUMN_DATATYPE,   new VbztTableDatatypeCA());
        m_alterHash.put(VbzuDiffAttribute.DEFAULT_VALUE,     new VbztTableDefaultValueCA());
        m_alterHash.put(VbzuDiffAttribute.NULL_CONSTRAINT,   new VbztTableNullConstraintCA());
        m_alterHash.put(VbzuDiffAttribute.POSITION,          VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.BODY,              new VbztTableBodyCA());
        m_alterHash.put(VbzuDiffAttribute.ENABLED,           new VbztTableEnabledCA());
        m_alterHash.put(VbzuDiffAttribute.CACHE,             VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.IS_MONITORING,     VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PRIMARY,           new VbztTablePrimaryCA());
        m_alterHash.put(VbzuDiffAttribute.PCTFREE,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PCTUSED,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.INITRANS,          VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.MAXTRANS,          VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.TABLESPACE,        new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.INIEXTENT,         new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.NEXTEXTENT,        VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.MINEXTENT,         new VbztTableTrueIfNewSubobjectCA());
	    m_alterHash.put(VbzuDiffAttribute.MAXEXTENT,         VbztDiffRule.True);
	    m_alterHash.put(VbzuDiffAttribute.PCTINCREASE,       VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.BUFFERPOOL,        VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.CLUSTER,           VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.IS_TABLE_CLUSTERED,VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.NAME,              new VbztTableNameCA());
        m_alterHash.put(VbzuDiffAttribute.SCHEMA_NAME,       VbztDiffRule.False);
        m_alterHash.put(VbzuDiffAttribute.OBJECT_NAME,       VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.FREELISTS,         new VbztTableTrueIfNewSubobjectCA() );
        m_alterHash.put(VbzuDiffAttribute.FREELIST_GROUPS,   new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.PARALLEL,          VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.DEGREE,            VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.PARTITION_HIGHVALUES,   new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.DEFERRABLE,        new VbztTableDeferrableCA());
        m_alterHash.put(VbzuDiffAttribute.DEFERRED,        	 new VbztTableDeferredCA());
        m_alterHash.put(VbzuDiffAttribute.NOVALIDATE,        VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.ENFORCE_CONSTRAINT,VbztDiffRule.True);
		  m_alterHash.put(VbzuDiffAttribute.ENABLE_IN_ROW,     new VbztTableTrueIfNewSubobjectCA());
		  m_alterHash.put(VbzuDiffAttribute.CHUNK,             new VbztTableTrueIfNewSubobjectCA());
		  m_alterHash.put(VbzuDiffAttribute.PCTVERSION,        VbztDiffRule.True);

		  m_alterHash.put(VbzuDiffAttribute.LOGGING,           VbztDiffRule.True);
		  m_alterHash.put(VbzuDiffAttribute.IOT,               VbztDiffRule.False);
	     m_alterHash.put(VbzuDiffAttribute.OVERFLOW,          new VbztTableOverflowCA());
	     m_alterHash.put(VbzuDiffAttribute.PCT_THRESHOLD,     VbztDiffRule.True);
	     m_alterHash.put(VbzuDiffAttribute.INCLUDE_COLUMN,    VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.COMMENT,           VbztDiffRule.True);
        m_alterHash.put(VbzuDiffAttribute.FORCE_REBUILD,     new VbztTableTrueIfNewSubobjectCA());
        m_alterHash.put(VbzuDiffAttribute.REPAIR_MIGRATEDROW,new VbztTableMigrateCA());

        /*********************************************
    	 *       VC Processing
    	 *********************************************/
    	m_validityHash = new VbzuRuleHash();
    	m_validityHash.put(VbzuDiffAttribute.EXISTENCE,         new VbztTableExistenceVC());
    	m_validityHash.put(VbzuDiffAttribute.COLUMN_DATATYPE,   new VbztTableDatatypeVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFAULT_VALUE,     VbztDiffRule.True);
    	m_validityHash.put(VbzuDiffAttribute.NULL_CONSTRAINT,   VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.POSITION,          VbztDiffRule.True);
    	m_validityHash.put(VbzuDiffAttribute.BODY,              new VbztTableBodyVC());
    	m_validityHash.put(VbzuDiffAttribute.ENABLED,           new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.CACHE,             VbztDiffRule.False );
    	m_validityHash.put(VbzuDiffAttribute.PRIMARY,           new VbztTablePrimaryVC());
    	m_validityHash.put(VbzuDiffAttribute.PCTFREE,           VbztDiffRule.PctFreeAndUsedVC);
    	m_validityHash.put(VbzuDiffAttribute.PCTUSED,           VbztDiffRule.PctFreeAndUsedVC);
    	m_validityHash.put(VbzuDiffAttribute.INITRANS,          VbztDiffRule.IniTransVC);
    	m_validityHash.put(VbzuDiffAttribute.MAXTRANS,          VbztDiffRule.MaxTransVC);
    	m_validityHash.put(VbzuDiffAttribute.TABLESPACE,        VbztDiffRule.TablespaceVC);
    	m_validityHash.put(VbzuDiffAttribute.INIEXTENT,         VbztDiffRule.IniExtentVC);
    	m_validityHash.put(VbzuDiffAttribute.NEXTEXTENT,        VbztDiffRule.NextExtentVC);
    	m_validityHash.put(VbzuDiffAttribute.MINEXTENT,         VbztDiffRule.MinExtentsVC);
    	m_validityHash.put(VbzuDiffAttribute.MAXEXTENT,         VbztDiffRule.MaxExtentsVC);
    	m_validityHash.put(VbzuDiffAttribute.PCTINCREASE,       VbztDiffRule.PctIncreaseVC);
    	m_validityHash.put(VbzuDiffAttribute.CLUSTER,           VbztDiffRule.False );
    	m_validityHash.put(VbzuDiffAttribute.IS_TABLE_CLUSTERED,new VbztTableIsClusteredVC());
    	m_validityHash.put(VbzuDiffAttribute.NAME,              new VbztTableNameVC() );
    	m_validityHash.put(VbzuDiffAttribute.SCHEMA_NAME,       VbztDiffRule.SchemaNameVC );
    	m_validityHash.put(VbzuDiffAttribute.OBJECT_NAME,       VbztDiffRule.ObjectNameVC );
    	m_validityHash.put(VbzuDiffAttribute.FREELISTS,         VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.FREELIST_GROUPS,   VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PARALLEL,          VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PARTITION_HIGHVALUES,     new VbztPartitionHighvaluesVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFERRABLE,        new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.DEFERRED,          new VbztTableDeferrableVC());
    	m_validityHash.put(VbzuDiffAttribute.ENABLE_IN_ROW,     new VbztTableEnableInRowVC());
    	m_validityHash.put(VbzuDiffAttribute.CHUNK,             VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.PCTVERSION,        VbztDiffRule.False);

    	m_validityHash.put(VbzuDiffAttribute.LOGGING,           VbztDiffRule.False);
    	m_validityHash.put(VbzuDiffAttribute.IOT,               new VbztTableIOTVC());
	    m_validityHash.put(VbzuDiffAttribute.OVERFLOW,          new VbztTableOverflowVC());
        m_validityHash.put(VbzuDiffAttribute.COMMENT,           VbztDiffRule.True);

    }

    /**
     * Handles an index being dropped. For constraint indexes the constraint is
     * dropped in the unique key prelude; otherwise the impact is logged.
     */
    protected void indexBeingDroppedMsg(String indexDefinition, String objectType, boolean comment, VbztTranslator trans, VbztIndexWorkItem item)
    {
	    if (objectType == "ON_OBJECT" || objectType == "UNIQUE")
        {
            // A delete directive on the index is copied to the unique constraint node so the drop
            // cascades there too.
            VbztConstraintNode uniqueWItem = trans.findOrCreateUniqueConstraint(this);
            // propagate information regarding the index deletion to the UK.
            if (item.getDeleteDirective()) {
                uniqueWItem.setDeleteDirective();
            }
            VbzuDiffCollection rightDiffs = getRightDiffs();
            VbzuDiffCollection ukPreludeDiffs = getUKPreludeDiffs();
            boolean recycleFKWI = false;
            
            // Nothing to do if the prelude already holds an existence diff for the constraint
            VbzuDiffSubobjectId objId = new VbzuDiffSubobjectId(indexDefinition);
            // Returning here keeps a second drop of the same index from inserting a duplicate
            // existence diff.
            if (VbzuDiffCollection.getScalarSubObjectAttribute(ukPreludeDiffs, VbzuDiffSubobject.CONSTRAINT, objId, VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME) != null)
                return;

            VbzuDiffEntry entry = new VbzuDiffEntry (VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.CONSTRAINT,
                                        objId, VbzuBoolDiffValue.FALSE);
            if (entry != null)
            {
                // Regardless of what we do, we need to recycle the child FKs
                // if the cascade (delete directive) was specified.
                if ( item.getDeleteDirective())
                {
                    recycleFKWI = true;
                }
                insertUKPreludeDiffs(entry);
                // Comment 3107 is added only when the constraint exists on the current table.
                if (comment && ((VbosTableImpl)getVboDBObjectImpl()).getConstraint(indexDefinition)!=null )
                {
                    addUKPreludeComment (new VbztComment("3107", indexDefinition));
                }
                // Only a new IOT's primary key keeps its drop diff here; its other diffs stay in
                // the right diffs instead of moving to the wrapup.
                if (isNewTableIOT() && indexDefinition.equals(m_primaryKeyName))
                {
                    m_PKDeleteDiff = entry;
                }
                if(item != null)
                	m_constraintIndexes.put(indexDefinition,item);
                if (VbzuDiffCollection.getScalarSubObjectAttribute(rightDiffs, VbzuDiffSubobject.CONSTRAINT, objId, VbzuDiffAttribute.ANY, VbzuDiffCollection.MATCH_NAME) != null)
                {
                    VbzuBoolDiffValue newExistence = (VbzuBoolDiffValue) rightDiffs.getScalarSubObjectAttribute(VbzuDiffSubobject.CONSTRAINT, objId,
                                                        VbzuDiffAttribute.EXISTENCE, VbzuDiffCollection.MATCH_NAME);
                    if (newExistence != null)
                    {
                        // Comment 3102 is added only when the constraint is not recreated (its new
                        // existence is not TRUE).
                        if (comment == true && !newExistence.equals(VbzuBoolDiffValue.TRUE))
                        {
                            addUKPreludeComment(new VbztComment("3102"));
                        }
                        // The constraint has an existence change, so the child FKs are recycled
                        recycleFKWI = true;
                    }
                    // Move the remaining constraint diffs to the UK wrapup,
                    // except for the primary key of a new IOT.
                    if (!isNewTableIOT() ||
                        !indexDefinition.equals(m_primaryKeyName))
                    {
                        // Each diff is inserted into the wrapup before it is removed through the
                        // enumeration, so it is moved and not processed twice.
                        VbzuDiffEntryEnum dropDiffs = VbzuDiffCollection.getSubObjectEnumeration(rightDiffs, VbzuDiffSubobject.CONSTRAINT, new VbzuDiffSubobjectId(indexDefinition));
                        if (dropDiffs != null)
                        {
                            VbzuDiffEntry mentry = dropDiffs.nextEntry();
                            while (mentry != null)
                            {
                                insertUKWrapupDiffs(mentry);
                                dropDiffs.removeCurrentElement();
                                mentry = dropDiffs.nextEntry();
                            }
                        }
                    }
                }
                // Runs even when the right diffs hold nothing for the constraint; recycleFKWI is
                // true only for a delete directive or an existence change.
                sendFkDropCreateToReferences(indexDefinition, recycleFKWI);

                // No further unique key comments are wanted
                if (objectType == "UNIQUE")
                    m_ukCommentsWanted = false;
            }
        }
        else
        {
            // Indexes that are not constraint indexes cause no diffs; only the impact is logged.
            trans.logImpact("0009","0002", new VbztComment("2026",indexDefinition), new VbztComment("1017"),getVxxObjectType(), getEntryKey());
        }
    }

    /**
     * Records a tablespace drop-create.
     */
    protected void dropCreateTSMsg(String tsName, String reason, String subobjectName, VbztTranslator trans)
    {
        getTablespaceDropCreates().addElement(new TablespaceDropCreate(tsName, reason, subobjectName));
    }

    /**
     * Logs the impact of repairing migrated rows.
     */
    protected void repairRowsMsg(String rowName, String tableName, boolean mergeRequired, VbztTranslator trans)
    {
        trans.logImpact("0009", "0002",
            new VbztComment("3502",tableName,rowName),
            new VbztComment("1017"), getVxxObjectType(), getEntryKey());
    }


    /**
     * Checks a column existence diff against the column information gathered so far.
     */
    protected boolean columnExistenceCheck(VbzuBoolDiffValue newExistence, String col, boolean mergeRequired)
    {
        // Every path returns true; a conflict shows only through m_columnExist and the logged
        // impact. A null existence does nothing.
        if (newExistence != null)
        {
            VbztColumnInfo colInfo = getColumnInfo(col);
            if (newExistence.booleanValue() == true)
            {
                // An unknown column being added gets new column info with zero values and the add
                // flag.
                if (colInfo == null)
                {
                    colInfo = new VbztColumnInfo(col, 0, 0, 0);
                    colInfo.m_addingColumn = true;
                    putColumnInfo(col, colInfo);
                }
                else if (colInfo.m_droppingColumn && !colInfo.m_addingColumn)
                {
                    colInfo.m_addingColumn = true;
                }
                else
                {
                    VbztComment message = null;
                    // 2098 means the column already exists; 2099 means it was dropped and already
                    // added back.
                    if (!colInfo.m_droppingColumn)
                        message = new VbztComment("2098",col);
                    else
                        message = new VbztComment("2099",col);

                    m_columnExist = true;
                    m_wist.logImpact("0010","0003", message,
                                        new VbztComment("1016"), getVxxObjectType(), getEntryKey());
                    return true;
                }
            }
            else
            {
                // Dropping an unknown column is only logged.
                if (colInfo == null)
                {
                    m_wist.logImpact("0010","0003",
                        new VbztComment("2100", col),
                        new VbztComment("1016"),
                        getVxxObjectType(), getEntryKey());
                }
                else if (!colInfo.m_droppingColumn)
                {
                    // With a merge required the drop flag stays unset.
                    if (!mergeRequired)
                    {
                        colInfo.m_droppingColumn = true;
                    }
                }
                else
                {
                    // A second drop of the same column is logged.
                    m_wist.logImpact("0010","0003",
                        new VbztComment("2101", col),
                        new VbztComment("1016"),
                        getVxxObjectType(), getEntryKey());
                }
            }
        }
        return true;
    }

    
    /**
     * Marks the column datatypes as being modified and logs a warning for the
     * column whose datatype changes on recovery.
     */
    void warnColumnDatatypeOnRecovery(String colName) 
    {
        // The datatype flag is set before the warning is logged.
        setModifyingColumnDatatypes(true);
        m_wist.logImpact("0009","0004",
            new VbztComment("2117",colName),
            new VbztComment("1048"), getVxxObjectType(), getEntryKey());
    }

    
    
    /**
     * Checks if we have any duplicate name conflict between constraint and index.
     */
    void checkForConstraintIndexNameConflict(String indexName)
    {
        String targetName = indexName;
        boolean isPK = false;
        boolean isUK = false;
        VbzuDiffSubobjectId objid = new VbzuDiffSubobjectId(indexName);

        // targetName becomes the constraint's new name when the right diffs rename it.
        VbzuDiffValue origNameAttr = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, objid, VbzuDiffAttribute.NAME, VbzuDiffCollection.MATCH_NAME);
        if (origNameAttr != null)
        {
            targetName = ((VbzuStringDiffValue)origNameAttr).stringValue();
        }
        VbzuDiffValue newBodyAttr = VbzuDiffCollection.getScalarSubObjectAttribute(getRightDiffs(),
                                    VbzuDiffSubobject.CONSTRAINT, objid, VbzuDiffAttribute.BODY, VbzuDiffCollection.MATCH_NAME);

        if (newBodyAttr !=null)
        {
            isUK = newBodyAttr instanceof VbzuUniqueDiffValue;
        }

        // Is the existing constraint a primary or unique key?
        VbosTableImpl tableImpl = (VbosTableImpl)getVboDBObjectImpl();
        if (tableImpl != null)
        {
            VbosTabConstraint vboCons = tableImpl.getConstraint(indexName);
            if (vboCons!=null)
            {
                // isPK is true for existing UNIQUE constraints as well as PRIMARY ones, and stays
                // false when there is no table impl.
                isPK = (vboCons.type.equals("PRIMARY") || vboCons.type.equals("UNIQUE"));
            }
        }

        // Now see if we need to actually make the query and see if this name exist in the database.
        if ((!targetName.equals(indexName) && isUK) ||
            (!isPK && isUK))
        {
            if (m_wist.isSchemaObjectInDB(4,
                                          getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME),
                                          targetName, // Name of the constraint
                                          getVxxObjectType(),
                                          getEntryKey()))
            {
                m_wist.logImpact("0010", "0002", new VbztComment("2197",indexName),
                                new VbztComment("1021"),
                                getVxxObjectType(), getEntryKey());
            }
        }
    }

    
    
    private Vector      m_dependencyTables = null;  // List of VboxDependRow
    private boolean     m_predicateBuilt = false;
    private String      m_userPredicate = null;
    private String      m_composedPredicate = null;


    /**
     * m_dependencyTables is created only in data mover mode; outside it this field is null.
     */
    protected Enumeration getDependencyTablesEnum()
    {
        return m_dependencyTables.elements();
    }

    // Adds the dependency row unless a row with the same schema, name,
    // reason and FK name is already listed.
    protected void addDependencyTable(VboxDependRow newDepRow)
    {
        // Linear scan that stops at the first row matching on schema, name, reason and FK name; a
        // match means the new row is not added.
        boolean modRow = true;
        Enumeration rows = m_dependencyTables.elements();
        while (modRow && rows.hasMoreElements()) {
            VboxDependRow depRow = (VboxDependRow)rows.nextElement();
            if (newDepRow.getSchema().equals(depRow.getSchema()) &&
                newDepRow.getName().equals(depRow.getName()) &&
                newDepRow.getReason().equals(depRow.getReason()) &&
                newDepRow.getFKName().equals(depRow.getFKName()))
            {
                modRow = false;
            }
        }
        if (modRow)
        {
            m_dependencyTables.addElement(newDepRow);
            VxxtTRACE.out("DM: Added dependency table " + newDepRow.getSchema() + "." + newDepRow.getName() + " to table " +
                getEntryKey() + " due to FK " + newDepRow.getFKName());

        }
    }

    /**
     * Sets the user predicate.
     */
    void setUserPredicate(String inPred) 
    {
        // Null is stored as is; the trace is written only for a non-empty predicate.
        m_userPredicate = inPred;
        if ( inPred!=null && !inPred.equals("") )
            VxxtTRACE.out("User predicate for table " + getEntryKey() +" set to " + inPred);
    }

    protected String getUserPredicate()
    {
        // A null predicate is replaced by "" and stored, so this never returns null.
        if (m_userPredicate==null)
            m_userPredicate="";
        return m_userPredicate;
    }

    /**
     * Sets the composed predicate.
     */
    protected void setComposedPredicate(String inPred) 
    {
    	// translate comment markers (/**/) to whitespace - make substitutions
    	// iteratively to handle multiple comment markers.
    	StringBuffer localCompPredicate = new StringBuffer(inPred);
        int markerCounter = inPred.indexOf("/**/");
        
        while (markerCounter != -1)
        {
        	localCompPredicate.setCharAt(markerCounter,' ');
        	localCompPredicate.setCharAt((markerCounter+1) ,' ');
        	localCompPredicate.setCharAt((markerCounter+2) ,' ');
        	localCompPredicate.setCharAt((markerCounter+3) ,'\n');
        	markerCounter = localCompPredicate.toString().indexOf("/**/");
        }
        
        m_composedPredicate = localCompPredicate.toString();
    }

    protected String getComposedPredicate()
    {
        return m_composedPredicate;
    }
    
    
	/**
	 * Initializes the work item; in data mover mode the data mover state is set up too.
	 */
	 @Override
	 void init(int itemType)
	 {
		 // The base init runs before the data mover state is created.
		 super.init(itemType);
		 if (m_wist.getDataMoverMode()){
			 initDataMover();
		 }
	 }
    
	private void initDataMover(){
		m_dependencyTables  = new Vector(); 
		m_userPredicate     = "";
		m_composedPredicate = "";
	}
	
	/**
	 * Build the DataMover SQL predicate.
	 */
	protected void buildDataMoverPredicate(){
		// Built at most once: the flag is set even when composePredicate throws, so a failure is
		// not retried and the composed predicate keeps its earlier value.
		if (! m_predicateBuilt) {
			try{
				// An empty predicate leaves the composed predicate unchanged.
				String TypePred = m_dmSQL.composePredicate();

				if (! TypePred.equals(""))   
					setComposedPredicate(TypePred);

			} catch (Exception e){}

			m_predicateBuilt = true;
		}
	}

    /**
     * dataMover SQL generator
     */
    protected VbztDataMovementSQLGenerator m_dmSQL = new VbztDataMovementSQLGenerator(this);

    /**
     * Holds a constraint's name, ordinal and state so they can be swapped for other values and
     * written back later.
     */
    private class ConsNameOridinalAndState
    {
        VbosTabConstraint m_cons = null;
        String m_name = null;
        short m_ordinal = -1;
        boolean m_disabled = false;
        boolean m_isNew = false;
        boolean m_noValidate = false;

        ConsNameOridinalAndState(VbosTabConstraint vboscons)
        {
            m_cons = vboscons;
            m_name = vboscons.name;
            m_ordinal = vboscons.ordinal;
            m_disabled = vboscons.disable;
            m_isNew = vboscons.isNew;
            m_noValidate = vboscons.noValidate;
        }
        /**
         * The name, ordinal and flags saved at construction are replaced with the constraint's
         * current values before it is overwritten, and isNew is always forced true. Calling this
         * twice without restoreOriginalCons loses the first saved state.
         */
        void substValues(String name, short ordinal, boolean disabled, boolean noValidate)
        {
            m_name = m_cons.name;
            m_ordinal = m_cons.ordinal;
            m_disabled = m_cons.disable;
            m_isNew = m_cons.isNew;
            m_noValidate = m_cons.noValidate;
            m_cons.name = name;
            m_cons.ordinal = ordinal;
            m_cons.disable = disabled;
            m_cons.isNew = true;
            m_cons.noValidate = noValidate;
        }
        /**
         * Writes back the values saved by the last substValues call, or the ones read at
         * construction if substValues was never called.
         */
        void restoreOriginalCons()
        {
            m_cons.name = m_name;
            m_cons.ordinal = m_ordinal;
            m_cons.disable = m_disabled;
            m_cons.isNew = m_isNew;
            m_cons.noValidate = m_noValidate;
        }
    }
}
