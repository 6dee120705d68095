package oracle.sysman.vbo.vbos;

import java.util.Vector;

import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxDatatypeConstants;

/**
 * A table's columns in their order.
 */
public class VbosTabColumnList extends Vector
{
    public VbosTabColumn columnWithName(String name)
    {
        for (int i = 0; i < size(); i++)
        {
            if (((VbosTabColumn) elementAt(i)).name.equals(name))
            {
                return (VbosTabColumn) elementAt(i);
            }
        }
        return null;
    }

    /**
     * The column at a position (from 1), or null.
     */
    public VbosTabColumn columnWithOrdinal(short ordinal)
    {
        for (int i = 0; i < size(); i++)
        {
            if (((VbosTabColumn) elementAt(i)).ordinal == ordinal)
            {
                return (VbosTabColumn) elementAt(i);
            }
        }
        return null;
    }

    /**
     * The column's datatype as a column definition writes it: VARCHAR2(20), NUMBER(10,2), DATE,
     * or a user-defined type by its name.
     */
    public static String datatypeDesc(VbosTabColumn column, VdbAutoCommitSession session)
    {
        int index = VxxDatatypeConstants.typeNameToIndex(column.datatype);
        boolean sized = index == 0 || index == 1 || index == 5 || index == 2;
        if (!sized || column.length <= 0)
        {
            return column.datatype;
        }
        return column.datatype + "(" + column.length
            + (index == 2 && column.precision > 0 ? "," + column.precision : "") + ")";
    }
}
