package oracle.sysman.vbz.vbzt;

/**
 * A simple class to hold an entry for a dependent object that is to be propagated into the new object
 * that is to be created.
 */
class VbztDependencyEntry 
{
        /**
         * The type of the dependency (the object that depends on the oldobject).
         */
        private String m_depObjectType;

        /**
         * The name of the dependency (the object that depends on the oldobject).
         */
        private String m_depObjectName;

        /**
         * The reason we know that this object depends
         */
        private String m_reason;

        /**
         * For dependent foreign keys only, this entry is the foreign key for which we schedule this dependency
         */
        private String m_fkName;

  
      /**
     * A constructor to set up the parent/dependency object.
     *
     * @param deptype A string represents the type of dependency we know about 
     * @param oName   The name of the dependency object.
     * @param reason  The reason we know about the dependency
     * @param fkname  For dependent foreign keys only the foreign key this dependency is for.
     */
    public VbztDependencyEntry(String deptype, String oName, String reason, String fkname)
    {
        // No field is null-checked, but sameAs later calls equals on the other entry's type, name
        // and reason, so those must not be null.
        m_depObjectType = deptype;
        m_depObjectName = oName;
        m_reason = reason;
        m_fkName = fkname;
    }



    /**
     * Two entries match only if type, name, reason and foreign key all agree; passing a null entry
     * throws NullPointerException.
     */
    boolean sameAs(VbztDependencyEntry other)
    {
        return sameAs(other.getDepType(),
                      other.getDepName(),
                      other.getReason(),
                      other.getDepForeignKey());
    }
    
    /**
     * Compare this entry against the attributes of another entry. 
     *
     * @param otherDepType The type of the other dependency.
     * @param otherDepName The name of the other object.
     * @param otherReason The reason the other object depends.
     * @param otherForeignKey The foreign key of the other dependent foreign key.
     * @return True - if the arguments all match this dependency False - otherwise.
     */
    boolean sameAs(String otherDepType,
                   String otherDepName,
                   String otherReason,
                   String otherForeignKey)
    {
        // The first three arguments must be non-null, since equals is called on them; the foreign
        // key alone may be null, and null matches only null.
        if(otherDepType.equals(m_depObjectType) &&
           otherDepName.equals(m_depObjectName) &&
           otherReason.equals(m_reason) &&
           ((otherForeignKey == null && m_fkName == null) ||
            (otherForeignKey != null && otherForeignKey.equals(m_fkName))))
        {
            return true;
        }
        return false;
    }

    /**
     * Get the type of the object that depends on this entry.
     *
     * @return The type of the dependent object.
     */
    String getDepType()
    {
        return m_depObjectType;
    }

    /**
     * Get the name of the object that depends on this entry.
     *
     * @return The name of the dependent object.
     */
    String getDepName()
    {
        return m_depObjectName;
    }

    /**
     * Get the reason this object depends on something.
     *
     * @return The reason.
     */
    String getReason()
    {
        return m_reason;
    }

    /**
     * Get the foreign key for a dependent foreign key.
     *
     * @return The foreign key for a dependent foreign key.
     */
    String getDepForeignKey()
    {
        return m_fkName;
    }

}
