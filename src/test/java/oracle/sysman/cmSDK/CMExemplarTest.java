/*
 * Checks that exemplars and directives are stored in the repository and can be rebuilt from what
 * was stored. Exemplars are object definitions placed in a plan under a new schema and name;
 * directives are the diffs produced by a compare. The repository session also serves as the source
 * database: install creates EMP in it, and both tests read EMP through getExistingVboDBObject with
 * object type 13. storedText reads the stored SQL text for one plan and object name, so the tests
 * can compare it with the text rebuilt from the exemplar.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.vboz.VbozDirectiveImpl;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbStatement;

class CMExemplarTest
{
    static CMClient client;
    static VdbAutoCommitSession src;

    @BeforeAll
    static void install() throws Exception
    {
        client = new CMClient("scott", "tiger", "h:1521:EXEMPLAR", "app");
        src = client.getRepositorySession();
        TestRepository.install(src);
        // EMP has a primary key, a VARCHAR2 column and a CLOB column, and is created only after
        // the repository has been installed.
        src.executeUpdate(src.createStatement(
            "CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT PK_EMP PRIMARY KEY, ENAME VARCHAR2(10), NOTES CLOB)", null));
    }

    static String storedText(int planId, String name) throws Exception
    {
        VdbParamList binds = new VdbParamList();
        // The binds are added in the order of the placeholders: plan id first, then object name.
        binds.addItem(planId);
        binds.addItem(name);
        VdbStatement stmt = src.createStatement("SELECT SQL_TEXT FROM VBOZ_EXEMPLARS WHERE PLAN_ID = ? AND OBJ_NAME = ?",
                                                binds);
        VdbResultSet rs = src.executeQuery(stmt);
        rs.next();
        String text = rs.getString(1);
        stmt.close();
        return text;
    }

    @Test
    void bothFormsStoreExemplarsThatRebuildUnderTheirNewNames() throws Exception
    {
        CMPlan plan = client.createPlan("EXEMPLARS", null);
        // An exemplar added to another plan must not appear among EXEMPLARS' exemplars, so the
        // lookup below has to filter by plan id.
        client.createPlan("OTHER", null).addExemplar(13, "X", "Y", client.getExistingVboDBObject(13, "EMP", src));
        VboDBObjectImpl emp = client.getExistingVboDBObject(13, "EMP", src);
        String empText = emp.getSQLText();
        plan.addExemplar(13, "HR", "EMPLOYEES", emp);
        CMDBObject built = client.getCMDBObjectForCreate(13, src);
        // The built object is named T here, yet it is stored and rebuilt as HR.T2, the name passed
        // to addExemplar.
        built.setScalarAttribute(VbzuDiffAttribute.OBJECT_NAME, "T");
        built.setAttribute(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.COLUMN, "A", true);
        built.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "A", "NUMBER(5)");
        plan.addExemplar(13, "HR", "T2", built);

        assertEquals(empText, emp.getSQLText());
        Vector exemplars = VbozExemplarImpl.getExemplars(Locale.getDefault(), src, plan.getPlanId());
        // Only this plan's two exemplars are returned, in the order in which they were added.
        assertEquals(2, exemplars.size());
        VbozExemplarImpl first = (VbozExemplarImpl) exemplars.elementAt(0);
        VbozExemplarImpl second = (VbozExemplarImpl) exemplars.elementAt(1);
        assertEquals("13 HR.EMPLOYEES 13 HR.T2", first.getDbObjTypeId() + " " + first.getDbObjSchema() + "."
            + first.getDbObjName() + " " + second.getDbObjTypeId() + " " + second.getDbObjSchema() + "."
            + second.getDbObjName());
        // The rebuilt text is EMP's text with "SCOTT"."EMP" replaced by "HR"."EMPLOYEES".
        assertEquals(empText.replace("\"SCOTT\".\"EMP\"", "\"HR\".\"EMPLOYEES\""), first.getDbObject().getSQLText());
        assertEquals("CREATE TABLE \"HR\".\"T2\" (\"A\" NUMBER(5))", second.getDbObject().getSQLText());
        // The SQL_TEXT stored in the repository matches the text rebuilt from the exemplar.
        assertEquals(first.getDbObject().getSQLText(), storedText(plan.getPlanId(), "EMPLOYEES"));
        assertEquals(second.getDbObject().getSQLText(), storedText(plan.getPlanId(), "T2"));
    }

    @Test
    void aDirectiveFromACompareIsReadBackAndMakesTheChangedTable() throws Exception
    {
        CMPlan plan = client.createPlan("COMPARED", null);
        VboDBObjectImpl emp = client.getExistingVboDBObject(13, "EMP", src);
        // A second copy of EMP gets a wider ENAME, so comparing the two gives one difference.
        VboDBObjectImpl wider = client.getExistingVboDBObject(13, "EMP", src);
        wider.applyDiff(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME",
                                          new VbzuStringDiffValue("VARCHAR2(30)")));
        plan.addDirective(13, "SCOTT", "EMP", src, wider.compare(emp));

        Vector directives = VbozDirectiveImpl.getDirectives(src, plan.getPlanId());
        assertEquals(1, directives.size());
        VbozDirectiveImpl directive = (VbozDirectiveImpl) directives.elementAt(0);
        assertEquals("13 SCOTT.EMP", directive.getDbObjTypeId() + " " + directive.getDbObjSchema() + "."
            + directive.getDbObjName());
        VbzuDiffCollection diffs = directive.getDiffCollection();
        // The stored directive holds exactly one diff, and applying it to emp reproduces wider's
        // text, so the diff leads from emp to wider.
        assertEquals(1, diffs.size());
        emp.applyDiff((VbzuDiffEntry) diffs.elements().nextElement());
        assertEquals(wider.getSQLText(), emp.getSQLText());
    }
}
