import oracle.sysman.cmSDK.CMClient;
import oracle.sysman.cmSDK.CMDBObject;
import oracle.sysman.cmSDK.CMPlan;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuIntKOrMDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;

/**
 * Plays a caller of the cmSDK classes against the stand-ins: runs each job and prints what came
 * back.
 */
public class Example
{
    static void run(VdbAutoCommitSession session, String sql) throws Exception
    {
        session.executeUpdate(session.createStatement(sql, null));
    }

    static String query(VdbAutoCommitSession session, String sql, Object bind) throws Exception
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(bind);
        VdbStatement stmt = session.createStatement(sql, binds);
        VdbResultSet rs = session.executeQuery(stmt);
        String value = rs.next() ? rs.getString(1) : null;
        stmt.close();
        return value;
    }

    /**
     * Runs the shipped repository.sql through the session.
     */
    static void install(VdbAutoCommitSession session) throws Exception
    {
        String sql = new String(Example.class.getResourceAsStream("/oracle/sysman/vbo/vboz/repository.sql")
                                .readAllBytes(), "UTF-8").replaceAll("(?m)--.*$", "");
        for (String stmt : sql.split(";\\s*(\\n|$)"))
        {
            if (stmt.trim().length() > 0)
            {
                run(session, stmt);
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Job 1: direct connection to the repository, and a session on the source database.
        CMClient client = new CMClient("cmrepo", "cmrepo", "repohost:1521:CMREPO", "example");
        VdbAutoCommitSession source = client.getDBSession(
            client.getTargetCredentials("scott", "tiger",
                "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=srchost)(Port=1521))(CONNECT_DATA=(SID=SRCDB)))"));
        run(source, "DROP TABLE IF EXISTS EMP");
        run(source, "CREATE TABLE EMP (EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10), NOTES CLOB)");
        System.out.println("source session schema: " + query(source, "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));
        System.out.println("source table EMP columns: "
            + query(source, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", "EMP"));
        try
        {
            new CMClient("cmrepo", "wrong", "repohost:1521:CMREPO", "example");
        }
        catch (VdbSQLException e)
        {
            System.out.println("wrong password: " + e.reason);
        }

        // Job 3: plans. The repository is installed on the first run (a later run finds it there
        // and fails on its first statement); plans an earlier run left are deleted first.
        try
        {
            install(client.getDBSession(client.getTargetCredentials("cmrepo", "cmrepo", "repohost:1521:CMREPO")));
        }
        catch (VdbSQLException e)
        {
        }
        for (String name : new String[] { "HR_PLAN", "SALES_PLAN" })
        {
            try
            {
                client.getPlan(name).deletePlan();
            }
            catch (VboInitFailureException e)
            {
            }
        }
        CMPlan plan = client.createPlan("HR_PLAN", "srchost:1521:SRCDB");
        CMPlan other = client.createPlan("SALES_PLAN", "srchost:1521:SRCDB");
        System.out.println("created HR_PLAN id " + plan.getPlanId() + ", SALES_PLAN id " + other.getPlanId());
        System.out.println("getPlan(HR_PLAN) id: " + client.getPlan("HR_PLAN").getPlanId());
        other.deletePlan();
        try
        {
            client.getPlan("SALES_PLAN");
        }
        catch (VboInitFailureException e)
        {
            System.out.println("getPlan(SALES_PLAN) after deletePlan: " + e.reason);
        }
        // Jobs 4 and 5: read EMP from the source database, then change it through a CMDBObject.
        // A CMDBObject hands its table on (to CMPlan.addExemplar); the example looks at it directly.
        VboDBObjectImpl emp = client.getExistingVboDBObject(13, "EMP", source);
        System.out.println("EMP read: " + emp.getDefinitionText());
        CMDBObject staff = client.getExistingCMDBObject(13, "SCOTT.EMP", source);
        staff.setScalarAttribute(VbzuDiffAttribute.OBJECT_NAME, "STAFF");
        staff.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME", "VARCHAR2(40)");
        staff.setAttribute(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.COLUMN, "HIRED", true);
        staff.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "HIRED", "DATE");
        staff.setAttribute(VbzuDiffAttribute.CHUNK, VbzuDiffSubobject.COLUMN, "NOTES", new VbzuIntKOrMDiffValue(16, 2));
        java.lang.reflect.Method impl = CMDBObject.class.getDeclaredMethod("getVboDBObjectImpl");
        impl.setAccessible(true);
        System.out.println("EMP changed: " + ((VboDBObjectImpl) impl.invoke(staff)).getSQLText());
        try
        {
            client.getExistingVboDBObject(13, "NO_SUCH_TABLE", source);
        }
        catch (VboInitFailureException e)
        {
            System.out.println("reading NO_SUCH_TABLE: " + e.reason);
        }
        System.exit(0);
    }
}
