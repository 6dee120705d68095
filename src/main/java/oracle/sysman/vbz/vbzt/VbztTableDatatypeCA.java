/*
 * Decides whether a changed datatype can be applied in place to an existing table column. fire
 * takes the old and new datatype values from the diff entry and returns true at once for a column
 * with no old value and false for a column the table work item reports as a former cluster column.
 * Otherwise it switches on the new type code and accepts only a change that keeps or widens the
 * length within a related family: CHAR and VARCHAR2, NUMBER, raw buffers, and the two timestamp
 * types. Each accepted change first asks the table work item to warn about the column's datatype
 * on recovery. Version lookup failures and unrecognised type codes are logged as impacts on the
 * work item's state, and in those cases the method returns false.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * This rule verifies that a new datatype that is being applied to
 * an existing column is non-destructive and can really be applied.
 */
class VbztTableDatatypeCA  extends VbztDiffRule   
{
    /**
     * Called when a column's datatype changes. Returns true if the new
     * datatype can be applied.
     */
    public boolean fire(VbzuDiffEntry nextdiff,
                        VbztWorkItem wiptr)
    {
        // Get the old and new datatype entries.
        boolean applyMe = false;
        // Both casts assume this rule only receives datatype diffs; any other value class would
        // throw ClassCastException here.
        VbzuDatatypeDiffValue oldval = (VbzuDatatypeDiffValue)(nextdiff.getOldValue());
        VbzuDatatypeDiffValue newval = (VbzuDatatypeDiffValue)(nextdiff.getNewValue());

        String colName = nextdiff.getSubObjectIdName();

        // A null old value means the column has no previous datatype, so the new one is applied
        // without any comparison.
        if(oldval == null)
        {
            // its possible that we never touched this column because its a new column.
            // just apply it
            applyMe = true;
        }else
        if(((VbztTableWorkItem)wiptr).wasClusterColumn(colName))
        {
            // Skip setting the datatype of a cluster column.
            applyMe = false;
        }
        else
        {
            // From here newval is dereferenced, so a diff that has an old value must also carry a
            // new one.
            int oldtype = oldval.datatype();
            int newtype = newval.datatype();
            int oldlen  = oldval.length();
            int newlen  = newval.length();
            oldval.scale();
            newval.scale();
            
            // Type numbers:
            //  0. Char
            //  1. Varchar2
            //  2. Number
            //  3. Long
            //  4. DateTime
            //  5. VBuffers (raw)
            //  6. NewBlob_L
            //  7. NewClob_L
            //  8. NewBFile_L
            //  9. Object
            // 10. REF
            // 11. BLOB_L
            // 12. CLOB_L
            // 13. NL VArray (nested table or VArray) 
            // 14. NewVArray_L
            // 15. TimeStmp_L
            // 16. IntrTmStmp_L

            VbosTableImpl vboDBObjectImpl = (VbosTableImpl) wiptr.getVboDBObjectImpl();

            switch(newtype)
            {
                case 0: // Char
                    // CHAR accepts an old CHAR or VARCHAR2 that is not longer, e.g. old VARCHAR2
                    // of length 20 to CHAR of length 30 passes because 30 >= 20, while CHAR of
                    // length 10 from 20 is refused.
                    if((oldtype      == 0 && newlen >= oldlen)||
                       (oldtype      == 1 && newlen >= oldlen))
                    {
                        ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                        // The recovery warning is raised only on this accepted path, so refused
                        // changes never produce it.
                        applyMe = true;
                    }
                    else
                    {
                        applyMe = false;
                    }
                    break;

                case 1: // Varchar
                    // Mirrors the CHAR case with the roles swapped, letting either character type
                    // widen into VARCHAR2.
                    if((oldtype      == 1 && newlen >= oldlen)||
                       (oldtype      == 0 && newlen >= oldlen))
                    {
                        ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                        applyMe = true;
                    }
                    else
                    {
                        applyMe = false;
                    }
                    break;

                case 2: // NUMBER
                    // A length of -1 is treated as 38 on both sides, so an unsized NUMBER ranks at
                    // least as wide as any explicit length up to 38.
                    if(newlen == -1)
                    {
                        newlen = 38;
                    }
                    if(oldtype == 2)
                    {
                        if(oldlen == -1)
                        {
                            oldlen = 38;
                        }
                        // Example: old NUMBER with length -1 becomes 38, so a new length of 10
                        // fails 10 >= 38 and applyMe keeps its initial false, since this inner
                        // test has no else branch.
                        if(newlen >= oldlen)
                        {
                            ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                            applyMe = true;
                        }
                    }else
                    {
                        // Any non-NUMBER old type is refused, so no other type can be converted
                        // into NUMBER.
                        applyMe = false;
                    }
                    break;

                // This case and the others down to type 14 refuse every change whose target is
                // LONG, the internal date type, a LOB, BFILE, object, REF or collection type,
                // whatever the old type was.
                case 3: // Long    
                    applyMe = false;
                    break;

                case 4: // DateTime (internal)
                    applyMe = false;
                    break;

                case 5: // VBuffer  
                    // Raw buffers may only grow within the same type.
                    if(oldtype == 5 && newlen >= oldlen)
                    {
                        ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                        applyMe = true;
                    }
                    else
                    {
                        applyMe = false;
                    }
                    break;

                case 6: // New Blob_L 
                    applyMe = false;
                    break;

                case 7: // New Clob_L 
                    applyMe = false;
                    break;

                case 8: // New BFile_L 
                    applyMe = false;
                    break;

                case 9: // Object     
                    applyMe = false;
                    break;
                case 10: // REF      
                    applyMe = false;
                    break;

                case 11: // old BLOB_L
                    applyMe = false;
                    break;

                case 12: // old CLOB_L
                    applyMe = false;
                    break;

                case 13: // NL Varray
                    applyMe = false;
                    break;

                case 14: // New Varray_L
                    applyMe = false;
                    break;

                case 15: // TIME STAMP
                    // The try is needed because compareDBVersionTo can throw the two caught
                    // exceptions; short-circuit evaluation calls it only when the old type is CHAR
                    // or VARCHAR2 with no shrinkage and the table implementation is non-null.
                    try{
                    // Example: old type 16 with length 6 changing to type 15 with length 9 passes
                    // the second clause because 9 >= 6, with no version check.
                    if((oldtype      == 15 && newlen >= oldlen)||
                       (oldtype      == 16 && newlen >= oldlen)||
                       ((oldtype == 1 || oldtype == 0) && newlen >= oldlen &&
                           vboDBObjectImpl != null && 
                           vboDBObjectImpl.compareDBVersionTo("9.0") >= 0))
                    {
                        ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                        applyMe = true;
                    }
                    else
                    {
                        applyMe = false;
                    }
                    } catch(VdbSQLException e)
                    {
                         // The exception is thrown before any assignment in this case, so applyMe
                         // stays false and the failure reason is logged as an impact and traced.
                         wiptr.m_wist.logImpact("0009",
                                           "0002",
                                           new VbztComment("2011", e.reason),
                                           new VbztComment("1065"),
                                           wiptr.getVxxObjectType(), wiptr.getEntryKey());
                         VxxtTRACE.stackTrace(e);
                    }catch(VdbLostConnectionException e)
                    {
                         wiptr.m_wist.logImpact("0009",
                                           "0002",
                                           new VbztComment("2012", e.reason),
                                           new VbztComment("1065"),
                                           wiptr.getVxxObjectType(), wiptr.getEntryKey());
                         VxxtTRACE.stackTrace(e);
                    }
                    break;

                case 16: // INTR TIME STAMP
                    try{
                    // Same rules as the TIMESTAMP case with types 15 and 16 swapped, so either
                    // timestamp type can widen into the other.
                    if((oldtype      == 16 && newlen >= oldlen)||
                       (oldtype      == 15 && newlen >= oldlen)||
                       ((oldtype == 1 || oldtype == 0) && newlen >= oldlen &&
                           vboDBObjectImpl != null && 
                           vboDBObjectImpl.compareDBVersionTo("9.0") >= 0))
                    {
                        ((VbztTableWorkItem)wiptr).warnColumnDatatypeOnRecovery(colName);
                        applyMe = true;
                    }
                    else
                    {
                        applyMe = false;
                    }
                    } catch(VdbSQLException e)
                    {
                         wiptr.m_wist.logImpact("0009",
                                           "0002",
                                           new VbztComment("2011", e.reason),
                                           new VbztComment("1065"),
                                           wiptr.getVxxObjectType(), wiptr.getEntryKey());
                         VxxtTRACE.stackTrace(e);
                    }catch(VdbLostConnectionException e)
                    {
                         wiptr.m_wist.logImpact("0009",
                                           "0002",
                                           new VbztComment("2012", e.reason),
                                           new VbztComment("1065"),
                                           wiptr.getVxxObjectType(), wiptr.getEntryKey());
                         VxxtTRACE.stackTrace(e);
                    }
                    break;

                default: // an error
                    // An unrecognised new type code is logged as an impact naming the column, and
                    // the change is refused.
                    wiptr.m_wist.logImpact("0009",
                                      "0002",
                                      new VbztComment("2029", colName),
                                      new VbztComment("1019"),
                                      wiptr.getVxxObjectType(), wiptr.getEntryKey());
                    applyMe = false;
                    break;
            }
        }
        // Returning false keeps this datatype diff from being applied to the column.
        return(applyMe);
    }
}
