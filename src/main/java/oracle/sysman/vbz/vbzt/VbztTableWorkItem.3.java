package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosClusterPackage.VbosClusterColumn;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuClusterDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vxx.VxxDatatypeConstants;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Schema work item for a table. It reports its owner, tablespaces, cluster and referenced tables
 * as dependencies, and it checks that a new clustered table's columns match the cluster's columns.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
  /**
   * Set once the cluster column list has been checked, so that check and its impacts are not
   * repeated.
   */
  private boolean m_clusterColumnListChecked = false;
  private boolean m_wasIOT = false;

 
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


}
