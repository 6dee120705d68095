package oracle.sysman.vbz.vbzt;

/**
 * A class to stash information about new columns into table workitems.
 */
class VbztColumnInfo
{
    /**
     * Fields are public and mutable so callers can flip the dropping, adding and cluster flags
     * after construction.
     */
    public String m_newName = null;
    public boolean m_droppingColumn = false;
    public boolean m_addingColumn = false;
    public boolean m_clusterColumn = false;
    /**
     * Only the scalar constructor sets datatype, length and scale; the object/REF constructor
     * leaves them at 0.
     */
    public int m_datatype = 0;
    public int m_length = 0;
    public int m_scale = 0;
    public boolean m_ref = false;
    /**
     * Only the object/REF constructor sets these; a scalar column keeps them null and m_ref false.
     */
    public String m_dtSchema = null;
    public String m_dtName = null;
    public String m_scopeSchema = null;
    public String m_scopeTable = null;

    /**
     * Constructor that takes the nonnull values for a scalar column. 
     * @param colName  The name of the column
     * @param datatype The datatype (type number)
     * @param length   the columns length
     * @param scale    the columns scale (for NUMBERs). 
     */
    VbztColumnInfo(String colName,
                   int datatype,
                   int length,
                   int scale)
    {
        m_newName = colName;
        m_droppingColumn = false;
        m_addingColumn = false;
        m_clusterColumn = false;
        m_datatype = datatype;
        m_length = length;
        m_scale = scale;
    }


    /**
     * Constructor that takes the non-null attributes for an Object or REF type column.
     * @param newName     The name of the column
     * @param typeOwner   The schema the type belongs to
     * @param typeName    The name of the type for the column
     * @param isRef       Is this a column for a REF (true) or an OBJECT (false)
     * @param scopeSchema The schema of the scope table
     * @param scopeTable  The scope table
     */
    VbztColumnInfo(String newName,
                   String typeOwner,
                   String typeName,
                   boolean isRef,
                   String scopeSchema,
                   String scopeTable)
    {
        m_newName = newName;
        m_droppingColumn = false;
        m_addingColumn = false;
        m_clusterColumn = false;
        m_dtSchema = typeOwner;
        m_dtName = typeName;
        m_scopeSchema = scopeSchema;
        m_scopeTable = scopeTable;
        m_ref = isRef;

    }
}
