package oracle.sysman.vbz.vbzt;
import java.util.Vector;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vbos.VbosOneTablePartitionImpl;
import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTypeConstants;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Generates script steps for a table: create, drop by renaming to a recovery name, and
 * drop-and-recreate with a data copy, each in CP and UL variants.
 */
public class VbztTableWorkItem extends VbztSchemaWorkItem
{
    /**
     * Type description passed in place of getTypeName() whenever a single partition, not the whole
     * table, is registered with a tablespace.
     */
    private static String m_objDesc = VxxTypeConstants.typeIndextoName(13) + " PARTITION";

    /**
     * Read by genRightCreateCP on its own, and together with m_replaceIfExists in the drop/create
     * paths.
     */
    private boolean             m_cloneData = false;
    private boolean             m_replaceIfExists = false;

    /**
     * Set false here. No code in this class sets it true, so the fallback depends on code
     * elsewhere.
     */
    private boolean             m_usedDropCreateCP = false;     // when set, the UL methods fall back to the CP methods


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

}
