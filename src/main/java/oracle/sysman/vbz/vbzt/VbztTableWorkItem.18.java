package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuColumnListDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuForeignKeyDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Table work item that reacts to column changes touching a constraint. It adjusts the constraint
 * diffs and the names the translator registers and requires.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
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
              VbzuDiffAttribute.EXISTENCE, 2);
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
                VbzuDiffAttribute.EXISTENCE, 2);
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
                VbzuDiffAttribute.BODY, 2);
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
            VbzuDiffEntry work3 = cstrBodyEntry;  //the UNIQUE clause needs rebuilding
            work2 = work3;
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
              VbzuDiffAttribute.BODY, 2);

    //the constraint body has already been requested but we may already have
    //adjusted it
    if (cstrExistenceEntry != null)
    {
      VbzuStringDiffValue cstrBody = 
        (VbzuStringDiffValue) cstrExistenceEntry.getNewValue();

      int pos = cstrBody.stringValue().lastIndexOf(col);
      // The position only tests for presence and is not used further.
      if (pos >= 0)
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
                VbzuDiffAttribute.EXISTENCE, 2);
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
              VbzuDiffAttribute.EXISTENCE, 2);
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
                VbzuDiffAttribute.EXISTENCE, 2);
      getBodyEntry = true;
    }

    if (getBodyEntry)
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(getRightDiffs(),
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.BODY, 2);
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
                                       tableName ,col, getVxxObjectType(), 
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
              VbzuDiffAttribute.EXISTENCE, 2);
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
                VbzuDiffAttribute.EXISTENCE, 2);
      cstrType = 1;
      work = getFKWrapupDiffs();
      getBodyEntry = true;
    }

    if (getBodyEntry)
    {
      cstrBodyEntry =
        VbzuDiffCollection.getScalarSubObjectEntry(work,
              VbzuDiffSubobject.CONSTRAINT, constraintId,
                VbzuDiffAttribute.BODY, 2);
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


}
