package oracle.sysman.vbz.vbzu;

/**
 * The body of a unique or primary key constraint: its columns.
 */
public class VbzuUniqueDiffValue extends VbzuColumnListDiffValue
{
    public VbzuUniqueDiffValue(String[] columns)
    {
        super(columns);
    }

    public String toString()
    {
        return "UNIQUE " + super.toString();
    }
}
