package oracle.sysman.vbo.vbos;

import java.util.Vector;

import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabColumn;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;

/**
 * A table's columns (VbosTabColumn), in their order.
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
     * The column's datatype as DDL writes it, e.g. VARCHAR2(10) or NUMBER(7,2). The datatypes are
     * built in, so the session's database is not asked.
     */
    public static String datatypeDesc(VbosTabColumn column, VdbAutoCommitSession session)
    {
        return VbzuDatatypeDiffValue.describe(column.datatype, column.length, column.precision);
    }
}
