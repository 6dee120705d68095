package oracle.sysman.vbz.vbzt;

/**
 * A data structure to hold the name of the tablespace that is to be dropped and
 * re-created for recovery. As well as the tablespace Name, we also keep track of
 * the reason the tablespace is being dropped and re-created.
 */
class TablespaceDropCreate
{
    /**
     * The name of the tablespace being dropped and re-created. 
     */
    private String m_TS;
    /**
     * Free-form reason text; getObjectType maps only the exact strings it tests, case-sensitively,
     * and anything else yields UNKNOWN.
     */
    private String m_reason;
    /**
     * For subobjects (partitions, iot-overflow, etc) sometimes only that subobject needs to be
     * dropped and recreated (not the whole tablespace). This is the name of that subobject.
     */
    private String m_subobject;
    // The various types of object to apply drop/create for (need to know what API to call).
    public static final int PARTITION = 0;
    /**
     * These values are compared as plain ints, so renumbering them changes what any stored or
     * compared type means.
     */
    public static final int LOB = 1;
    public static final int WHOLE_OBJECT = 2;
    public static final int OVERFLOW = 3;
    public static final int UNKNOWN = 4;
    public static final int OVERFLOW_PARTITION = 5;

    /**
     * Construct a TablespaceDropCreate that represents that fact that a table has
     * to be dropped and recreated.  
     *
     * @param tsName The tablespace that is to be dropped.
     * @param reason The reason the tablespace is being dropped.
     * @param subobjectName If the drop-create is for a subobject. null if its for a whole table etc.
     */
    public TablespaceDropCreate(String tsName, String reason, String subobjectName)
    {
        m_TS = tsName;
        m_reason = reason;
        // Null is normalised to "" so isForSubobject and getObjectType never see a null subobject
        // name.
        if(subobjectName == null)
            m_subobject = "";
        else
            m_subobject = subobjectName;
    }

    /**
     * Get the identifier of the tablespace being dropped/recreated.
     *
     * @return The name of the tablespace.
     */
    public String getTablespaceName()
    {
        return m_TS;
    }

    /**
     * Get the reason the tablespace is being dropped/recreated.
     * 
     * @return The reason.
     */
    public String getReason()
    {
        return m_reason;
    }


    /**
     * If the drop/recreate refers to a subobject of an object (e.g. partitions within
     * a partitioned table) then this method will return the name of that object, otherwise 
     * it will return "".
     *
     * @return The name of the subobject being dropped/recreated, if any.
     */
    public String getSubobjectName()
    {
        return m_subobject;
    }

    /**
     * @return the type of the object being dropped (one of the constants above). Returns UNKNOWN when
     * the reason is not recognized.
     */
    public int getObjectType()
    {
        int typeOfObjectMissing;
        // m_reason must be non-null here, or equals throws NullPointerException; the constructor
        // does not guard it.
        if(m_reason.equals("STORAGE") || m_reason.equals("DEF_TABLESPACE"))
        {
            typeOfObjectMissing = TablespaceDropCreate.WHOLE_OBJECT;
        }else 
        if(m_reason.equals("LOB_STORAGE"))
        {
            typeOfObjectMissing = TablespaceDropCreate.LOB;
        }else
        if(m_reason.equals("PARTITION_STORAGE"))
        {
            typeOfObjectMissing = TablespaceDropCreate.PARTITION;
        }else if(m_reason.equals("IOT_OVERFLOW_STORAGE"))
        {
            // The null test cannot succeed after the constructor's normalisation; only the empty
            // string separates a whole overflow segment from a partition's overflow.
            if(m_subobject == null || m_subobject.equals(""))
            {
                typeOfObjectMissing = TablespaceDropCreate.OVERFLOW;
            } else
            {
                typeOfObjectMissing = TablespaceDropCreate.OVERFLOW_PARTITION;
            }
        }else
        {
            typeOfObjectMissing = TablespaceDropCreate.UNKNOWN;
        }

        return typeOfObjectMissing;
    }

    /**
     * True when a subobject name was given; an empty-string name counts the same as null.
     */
    public boolean isForSubobject()
    {
        return !m_subobject.equals("");
    }

}
