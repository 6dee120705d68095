package oracle.sysman.vbz.vbzu;

/**
 * The body of a unique or primary key: its columns, printed as the key's clause.
 */
public class VbzuUniqueDiffValue extends VbzuColumnListDiffValue
{
    private boolean m_primary;

    public VbzuUniqueDiffValue(String[] columns, boolean primary)
    {
        super(columns);
        m_primary = primary;
    }

    /**
     * For example "UNIQUE " followed by the column list as VbzuColumnListDiffValue prints it.
     */
    public String toString()
    {
        return (m_primary ? "PRIMARY KEY " : "UNIQUE ") + super.toString();
    }
}
