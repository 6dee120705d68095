package oracle.sysman.vbo.vbos;

import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxDatatypeConstants;

/**
 * Object (user-defined) types.
 */
public class VbosObjectTypeImpl
{
    /**
     * True for a built-in datatype: one the project knows by name, or one the database lists in
     * ALL_TYPES as predefined. Without an answer from the database a type counts as user-defined.
     */
    public static boolean isPredefinedType(String datatype, VdbAutoCommitSession session)
    {
        // Any index except 13 counts as predefined without asking the database.
        if (VxxDatatypeConstants.typeNameToIndex(datatype) != 13)
        {
            return true;
        }
        VdbParamList binds = new VdbParamList();
        binds.addItem(datatype);
        try
        {
            // The name is bound, so it must match TYPE_NAME exactly, case included.
            VdbStatement stmt = session.createStatement(
                "SELECT 1 FROM ALL_TYPES WHERE TYPE_NAME = ? AND PREDEFINED = 'YES'", binds);
            try
            {
                // Any row means predefined. The statement is closed whether or not the query
                // succeeds.
                return session.executeQuery(stmt).next();
            }
            finally
            {
                stmt.close();
            }
        }
        catch (VdbSQLException e)
        {
            return false;
        }
        catch (VdbLostConnectionException e)
        {
            return false;
        }
    }
}
