package oracle.sysman.vbz.vbzt;

import java.util.Enumeration;
import java.util.Vector;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;
import oracle.sysman.vbo.vbox.VboxDependRow;
import oracle.sysman.vbo.vbox.VboxPrimaryDepend;
import oracle.sysman.vbo.vbox.VboxTableColDepend;
import oracle.sysman.vbo.vbox.VboxUniqueDepend;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDBObjectId;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffEntryEnum;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

public class VbztTableWorkItem extends VbztSchemaWorkItem
{

   /**
    * When set together with the drop-column flag, the job table and column checks run.
    */
   private boolean m_alterRenameColumn = false;

   /**
    * Also limits FK messages in sendFkDropCreateToReferences to dependents whose foreign key
    * references the constraint being handled.
    */
   private boolean m_alterDropColumn = false;
   /**
    * Enables the drop/create handling of unique and primary constraints in
    * doAlterDependencyMessages.
    */
   private boolean m_alterDropCreate = false;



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
                    // SQL and lost-connection failures here are dropped without logging, so the
                    // constraint and datatype steps below still run.
                    checkColumnsForDropsRenamesAndDatatype(m_wist);
                }
                catch(VdbSQLException e)
                {

                }
                catch (VdbLostConnectionException e)
                {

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
                                                                                                                               2);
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

                                     item  = (VbztWorkItem)m_wist.findWorkItem(!m_wist.isBaseline(),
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

}
