package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuRuleHash;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  // for determining which diff list diffs within a plan go in
  private final static int PLACE_IN_RIGHT_DIFFS = 0;
  private final static int PLACE_IN_FKWRAPUP_DIFFS = 1;
  private final static int PLACE_IN_UKWRAPUP_DIFFS = 2;

  // description used for table partition objects
  private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";

  /**
   * These tables are static, so every table work item shares them.
   */
  protected static VbzuRuleHash m_alterHash = new VbzuRuleHash();
  protected static VbzuRuleHash m_validityHash = new VbzuRuleHash();
  protected static Hashtable m_validDatatypeNames = new Hashtable();

  private Vector m_references;

  VbztWorkItemStats getWorkItemStats()
  {
    return m_wist.tableStats;
  }

  // flag for if analysis routine has been done
  private boolean m_analysisDone = false;

  // flags for long and LOB analysis
  private boolean m_longColumns = false;
  private boolean m_wasLongColumn = false;
  private boolean m_LOBColumns = false;

  // primary key name to use
  private String m_primaryKeyName = null;
  private String m_oldPKName = null;

  private boolean m_droppingPK = false;

  // primary key state
  private boolean m_pkExisted = false;
  private boolean m_pkDeferrable = false;
  private boolean m_pkDeferred = false;
  private boolean m_pkDisabled = false;

  private boolean m_ukCommentsWanted = true;
  private boolean m_fkCommentsWanted = true;

  // if false, theres no type of unique constraint on the table
  private boolean m_hasUniqueConstraint = false;

  private String m_scratchTS = null;

  private boolean m_movedToScratchForOnline = false;

  private boolean m_alterTableMove = false;

  void setAlterTableMove(boolean alterTableMove)
  {
    m_alterTableMove = alterTableMove;
    this.checkForJobTable();
  }

  private boolean m_noSnapshotDependents = true;

  // method to use for online redef
  //   -1 = method not yet determined
  //   0, 1 = online redef can be done
  //   2 = online redef not possible, impact is logged
  //   3 = will not do online redef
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

  private boolean m_alterRenameColumn = false;

  void setAlterRenameColumn(boolean alterRenameColumn)
  {
    m_alterRenameColumn = alterRenameColumn;
  }

  private boolean m_alterDropColumn = false;

  void setAlterDropColumn(boolean alterDropColumn)
  {
    m_alterDropColumn = alterDropColumn;
  }

  private boolean m_dropColOnRevert = false;

  void setDropColOnRevert(boolean dropColOnRevert)
  {
    m_dropColOnRevert = dropColOnRevert;
  }

  private VbzuDiffEntry m_lastColExistenceDE = null;

  private boolean m_clusterColumnListChecked = false;

  private boolean m_tableIsClustered = false;

  private boolean m_rebuildAllPartitions = false;

  private boolean m_isIOT = false;

  // set by analysis if was IOT
  private boolean m_wasIOT = false;

  private VbzuDiffEntry m_PKDeleteDiff = null;

  private boolean m_isXMLTypeTable = false;

  private Hashtable m_columnInfo = null;
  private Hashtable m_renamedColumns = null;
  private Hashtable m_sourceColumnsNotDropped = null;
  private Hashtable m_constraintIndexes = null;

  protected Vector m_fkConstraints = null;

  private boolean m_fkTypesLookedAt = false;

  private boolean m_cloneData = false;
  private boolean m_replaceIfExists = false;

  private boolean m_movedTableToTempTS = false;

  private boolean m_movedTableOverflowSegToTempTS = false;

  private boolean m_dropCreatedInUL = false;

  private boolean m_usedDropCreateCP = false;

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
        if (tsdc.getObjectType() == 0)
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
        if (tsdc.getObjectType() == 5)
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
        if (tsdc.getObjectType() == 1)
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
        if (tsdc.getObjectType() == 2)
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
        if (tsdc.getObjectType() == 2)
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
        if (tsdc.getObjectType() == 3)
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
        if (tsdc.getObjectType() == 3)
        {
          tsName = tsdc.getTablespaceName();
          break;
        }
      }
    }
    return tsName;
  }

  // REPAIR_ROWS stuff
  private boolean m_repairRows = false;

  void setRepairRows()
  {
    m_repairRows = true;
  }

  public boolean getRepairRows()
  {
    return m_repairRows;
  }

  private String m_repairRowsPartitionName = null;

  void setRepairRowsPartitionName(String partName)
  {
    m_repairRowsPartitionName = partName;
  }

  public String getRepairRowsPartitionName()
  {
    return m_repairRowsPartitionName;
  }

  private boolean m_repairRowsCK = false;

  void setRepairRowsCK()
  {
    m_repairRowsCK = true;
  }

  public boolean getRepairRowsCK()
  {
    return m_repairRowsCK;
  }

  private boolean m_columnExist = false;

  // how often to commit. 0 for no intermediate commit
  protected int getCommitInterval()
  {
    return m_wist.getCommitInterval();
  }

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
}
