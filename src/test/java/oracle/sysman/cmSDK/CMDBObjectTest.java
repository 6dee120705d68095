/*
 * Tests table objects of type index 13, which is TABLE in VxxTypeConstants. The tests read a table
 * into definition text, change it through every setter form, build one from diffs and create it,
 * and compare two versions and apply the diffs. They also check failures from missing tables,
 * unknown types and diffs that change nothing. @BeforeAll logs in as scott on OBJSRC and makes
 * DEPT and EMP, and every test shares the static client and src session.
 */
package oracle.sysman.cmSDK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.Enumeration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuIntKOrMDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;

class CMDBObjectTest
{
    static final VbzuDiffSubobject COLUMN = VbzuDiffSubobject.COLUMN;
    static final VbzuDiffSubobject CONSTRAINT = VbzuDiffSubobject.CONSTRAINT;
    static final String DEPT = "CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT PK_DEPT PRIMARY KEY, DNAME VARCHAR2(14))";
    static final String EMP_COLUMNS = "\"EMPNO\" NUMBER(4) NOT NULL, \"ENAME\" VARCHAR2(10) DEFAULT 'x' NOT NULL, "
        + "\"SAL\" NUMBER(7,2), \"NOTES\" CLOB, \"DEPTNO\" NUMBER(2)";
    static final String EMP = "CREATE TABLE \"SCOTT\".\"EMP\" (" + EMP_COLUMNS + ", "
        + "CONSTRAINT \"CK_SAL\" CHECK (\"SAL\" > CAST(0 AS NUMERIC(1))), "
        + "CONSTRAINT \"FK_DEPT\" FOREIGN KEY (\"DEPTNO\") REFERENCES \"SCOTT\".\"DEPT\" (\"DEPTNO\") ON DELETE CASCADE, "
        + "CONSTRAINT \"PK_EMP\" PRIMARY KEY (\"EMPNO\"), CONSTRAINT \"UK_ENAME\" UNIQUE (\"ENAME\", \"DEPTNO\"))"
        + " LOB(\"NOTES\") STORE AS (  ENABLE STORAGE IN ROW NOCACHE)";

    static CMClient client;
    static VdbAutoCommitSession src;

    /**
     * Opens a new session as scott on another SID; each test that needs a second database passes a
     * SID no other test uses.
     */
    static VdbAutoCommitSession db(String sid) throws Exception
    {
        return client.getDBSession(client.getTargetCredentials("scott", "tiger", "h:1521:" + sid));
    }

    static void run(VdbAutoCommitSession session, String sql) throws Exception
    {
        session.executeUpdate(session.createStatement(sql, null));
    }

    @BeforeAll
    static void tables() throws Exception
    {
        client = new CMClient("scott", "tiger", "h:1521:OBJSRC", "app");
        src = client.getRepositorySession();
        run(src, DEPT);
        // Written inline and unquoted; the EMP constant is what reading this table back must give.
        run(src, "CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT PK_EMP PRIMARY KEY, ENAME VARCHAR2(10) DEFAULT 'x' NOT NULL,"
            + " SAL NUMBER(7,2), NOTES CLOB, DEPTNO NUMBER(2) CONSTRAINT FK_DEPT REFERENCES DEPT ON DELETE CASCADE,"
            + " CONSTRAINT UK_ENAME UNIQUE (ENAME, DEPTNO), CONSTRAINT CK_SAL CHECK (SAL > 0))");
    }

    @Test
    void aTableIsReadAndItsDefinitionMakesItAgainElsewhere() throws Exception
    {
        // A bare name is looked up in the session's schema, SCOTT, and the qualified name on the
        // next line reaches the same table.
        VboDBObjectImpl emp = client.getExistingVboDBObject(13, "EMP", src);
        assertEquals(EMP, emp.getDefinitionText());
        assertEquals(EMP, client.getExistingCMDBObject(13, "SCOTT.EMP", src).getVboDBObjectImpl().getSQLText());
        // The expected results put the object's version at 10.2: zero against "10.2", positive
        // against "9.0.2" and negative against "11".
        assertEquals(0, emp.compareDBVersionTo("10.2"));
        assertTrue(emp.compareDBVersionTo("9.0.2") > 0 && emp.compareDBVersionTo("11") < 0);

        VdbAutoCommitSession copy = db("OBJCOPY");
        // DEPT goes first because EMP's foreign key references it; reading EMP back from the copy
        // gives the same text.
        run(copy, client.getExistingVboDBObject(13, "DEPT", src).getDefinitionText());
        run(copy, emp.getDefinitionText());
        assertEquals(EMP, client.getExistingVboDBObject(13, "EMP", copy).getDefinitionText());
    }

    @Test
    void everySetterFormChangesTheTableAndRevertUndoesIt() throws Exception
    {
        // Each setter below takes a different value form: String, boolean, int, float, byte[] or
        // diff value. Nothing is run against the database; the result is read with getSQLText.
        CMDBObject emp = client.getExistingCMDBObject(13, "EMP", src);
        emp.setScalarAttribute(VbzuDiffAttribute.OBJECT_NAME, "STAFF");
        emp.setScalarAttribute(VbzuDiffAttribute.CACHE, true);
        emp.setScalarAttribute(VbzuDiffAttribute.PCTFREE, 20);
        // The later PCTFREE replaces 20, and 25.4f shows as PCTFREE 25 in the expected text.
        emp.setScalarAttribute(VbzuDiffAttribute.PCTFREE, 25.4f);
        emp.setScalarAttribute(VbzuDiffAttribute.TABLESPACE, "USERS".getBytes());
        emp.setScalarAttribute(VbzuDiffAttribute.SCHEMA_NAME, new VbzuStringDiffValue("HR"));

        emp.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, COLUMN, "ENAME", "VARCHAR2(40)");
        emp.setAttribute(VbzuDiffAttribute.NULL_CONSTRAINT, COLUMN, "SAL", true);
        // Positions are 1-based and each move shifts the others. Applied in order, SAL to 1,
        // DEPTNO to 2, the new BONUS to 4 and then EMPNO to 1 give EMPNO, SAL, DEPTNO, BONUS,
        // NAME, NOTES, which is the order in the expected text.
        emp.setAttribute(VbzuDiffAttribute.POSITION, COLUMN, "SAL", 1);
        emp.setAttribute(VbzuDiffAttribute.POSITION, COLUMN, "DEPTNO", 2.0f);
        emp.setAttribute(VbzuDiffAttribute.DEFAULT_VALUE, COLUMN, "SAL", "0".getBytes());
        // The unique key is renamed first, so its body is set later through UK_STAFF and names the
        // column by its new name, NAME.
        emp.setAttribute(VbzuDiffAttribute.NAME, CONSTRAINT, "UK_ENAME", new VbzuStringDiffValue("UK_STAFF"));
        emp.setAttribute(VbzuDiffAttribute.NAME, COLUMN, "ENAME", "NAME");

        // A subobject id can carry a JDBC type; BONUS is created here, and its datatype with scale
        // 0 shows as NUMBER(5).
        VbzuDiffSubobjectId bonus = new VbzuDiffSubobjectId("BONUS", Types.NUMERIC);
        VbzuDiffSubobjectId check = new VbzuDiffSubobjectId("CK_SAL");
        emp.setAttribute(VbzuDiffAttribute.EXISTENCE, COLUMN, bonus, VbzuBoolDiffValue.TRUE);
        emp.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, COLUMN, bonus, new VbzuDatatypeDiffValue("NUMBER", 5, 0));
        emp.setAttribute(VbzuDiffAttribute.POSITION, COLUMN, bonus, 4);
        emp.setAttribute(VbzuDiffAttribute.POSITION, COLUMN, new VbzuDiffSubobjectId("EMPNO"), 1.0f);
        emp.setAttribute(VbzuDiffAttribute.BODY, VbzuDiffSubobject.CHECK_CONSTR, check, "CHECK (SAL >= BONUS)");
        // ENABLED false adds DISABLE after the check's body in the expected text.
        emp.setAttribute(VbzuDiffAttribute.ENABLED, CONSTRAINT, check, false);
        emp.setAttribute(VbzuDiffAttribute.BODY, VbzuDiffSubobject.UNIQUE_CONSTR, new VbzuDiffSubobjectId("UK_STAFF"),
                         "UNIQUE (\"NAME\")".getBytes());
        emp.setAttribute(VbzuDiffAttribute.EXISTENCE, CONSTRAINT, new VbzuDiffSubobjectId("FK_DEPT"), false);

        VboDBObjectImpl table = emp.getVboDBObjectImpl();
        String changed = "CREATE TABLE \"HR\".\"STAFF\" (\"EMPNO\" NUMBER(4) NOT NULL, \"SAL\" NUMBER(7,2) DEFAULT 0 NOT NULL, "
            + "\"DEPTNO\" NUMBER(2), \"BONUS\" NUMBER(5), \"NAME\" VARCHAR2(40) DEFAULT 'x' NOT NULL, \"NOTES\" CLOB, "
            + "CONSTRAINT \"CK_SAL\" CHECK (SAL >= BONUS) DISABLE, CONSTRAINT \"PK_EMP\" PRIMARY KEY (\"EMPNO\"), "
            + "CONSTRAINT \"UK_STAFF\" UNIQUE (\"NAME\")) TABLESPACE \"USERS\" PCTFREE 25 CACHE"
            + " LOB(\"NOTES\") STORE AS (  ENABLE STORAGE IN ROW NOCACHE)";
        assertEquals(changed, table.getSQLText());
        // Swapping original and current shows the unchanged EMP text; swapping back and then
        // calling revert leaves the definition equal to EMP.
        table.switchOriginalAndCurrent();
        assertEquals(EMP, table.getSQLText());
        table.switchOriginalAndCurrent();
        table.revert();
        assertEquals(EMP, table.getDefinitionText());
    }

    @Test
    void aTableBuiltThroughDiffsCarriesItsLobStorageAndIsCreated() throws Exception
    {
        VdbAutoCommitSession build = db("OBJBUILD");
        // Starts an empty table on OBJBUILD; with no schema set, the expected text uses SCOTT, the
        // session's user.
        CMDBObject proj = client.getCMDBObjectForCreate(13, build);
        proj.setScalarAttribute(VbzuDiffAttribute.OBJECT_NAME, "PROJ");
        for (String column : new String[] { "ID", "DOC" })
        {
            proj.setAttribute(VbzuDiffAttribute.EXISTENCE, COLUMN, column, true);
        }
        proj.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, COLUMN, "ID", "NUMBER(6)");
        proj.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, COLUMN, "DOC", "CLOB");
        proj.setAttribute(VbzuDiffAttribute.EXISTENCE, CONSTRAINT, "PK_PROJ", true);
        // The body's lower-case id comes out as the quoted column "ID".
        proj.setAttribute(VbzuDiffAttribute.BODY, CONSTRAINT, "PK_PROJ", "PRIMARY KEY (id)");
        proj.setAttribute(VbzuDiffAttribute.TABLESPACE, COLUMN, "DOC", "LOBS");
        // LOB storage settings are attributes of the DOC column; CHUNK 16 and INIEXTENT 64, each
        // with 2 as the second argument, print as 16K and 64K.
        proj.setAttribute(VbzuDiffAttribute.CHUNK, COLUMN, "DOC", new VbzuIntKOrMDiffValue(16, 2));
        proj.setAttribute(VbzuDiffAttribute.PCTVERSION, COLUMN, "DOC", "20");
        proj.setAttribute(VbzuDiffAttribute.LOGGING, COLUMN, "DOC", false);
        proj.setAttribute(VbzuDiffAttribute.ENABLE_IN_ROW, COLUMN, "DOC", false);
        proj.setAttribute(VbzuDiffAttribute.INIEXTENT, COLUMN, "DOC", new VbzuIntKOrMDiffValue(64, 2));
        proj.setAttribute(VbzuDiffAttribute.FREELISTS, COLUMN, "DOC", new VbzuIntegerDiffValue(2));
        VboDBObjectImpl table = proj.getVboDBObjectImpl();
        String create = "CREATE TABLE \"SCOTT\".\"PROJ\" (\"ID\" NUMBER(6), \"DOC\" CLOB, "
            + "CONSTRAINT \"PK_PROJ\" PRIMARY KEY (\"ID\"))";
        assertEquals(create + " LOB(\"DOC\") STORE AS (TABLESPACE \"LOBS\"  STORAGE (INITIAL 64K FREELISTS 2)"
                     + " DISABLE STORAGE IN ROW NOCACHE NOLOGGING CHUNK 16K PCTVERSION 20)", table.getSQLText());

        // Creates the table on OBJBUILD. The definition read back differs from the built text: ID
        // gains NOT NULL, and the LOB clause holds only ENABLE STORAGE IN ROW NOCACHE.
        table.updateDataSource(true);
        assertEquals(create.replace("NUMBER(6)", "NUMBER(6) NOT NULL") + " LOB(\"DOC\") STORE AS (  ENABLE STORAGE IN ROW NOCACHE)",
                     client.getExistingVboDBObject(13, "PROJ", build).getDefinitionText());
    }

    @Test
    void comparingTwoVersionsGivesTheDiffsThatMakeOneTheOther() throws Exception
    {
        VdbAutoCommitSession other = db("OBJDIFF");
        run(other, DEPT);
        // This EMP differs from the one on OBJSRC: ENAME is longer and OLD is extra. SAL, the
        // check and the foreign key are missing, and UK_ENAME covers ENAME only.
        run(other, "CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT PK_EMP PRIMARY KEY, ENAME VARCHAR2(20), OLD DATE,"
            + " NOTES CLOB, DEPTNO NUMBER(2), CONSTRAINT UK_ENAME UNIQUE (ENAME))");
        VboDBObjectImpl exemplar = client.getExistingVboDBObject(13, "EMP", src);
        VboDBObjectImpl target = client.getExistingVboDBObject(13, "EMP", other);
        // Changing the in-row storage of NOTES in memory first adds a LOB difference to those
        // found.
        target.applyDiff(new VbzuDiffEntry(VbzuDiffAttribute.ENABLE_IN_ROW, COLUMN, "NOTES", VbzuBoolDiffValue.FALSE));

        // compare gives the diffs that turn target into the exemplar, and each one is applied in
        // turn below.
        VbzuDiffCollection diffs = exemplar.compare(target);
        for (Enumeration e = diffs.elements(); e.hasMoreElements();)
        {
            VbzuDiffEntry diff = (VbzuDiffEntry) e.nextElement();
            if (diff.getAttributeType() == VbzuDiffAttribute.COLUMN_DATATYPE && diff.getSubObjectIdName().equals("ENAME"))
            {
                VbzuDatatypeDiffValue to = (VbzuDatatypeDiffValue) diff.getNewValue();
                // The new value is the exemplar's and the old one the target's; 1 is the VARCHAR2
                // index in VxxDatatypeConstants, so VARCHAR2(20) becomes VARCHAR2(10).
                assertEquals("1 10 1 20", to.datatype() + " " + to.length() + " "
                             + ((VbzuDatatypeDiffValue) diff.getOldValue()).datatype() + " "
                             + ((VbzuDatatypeDiffValue) diff.getOldValue()).length());
            }
            target.applyDiff(diff);
        }
        // Once every diff is applied, no difference remains.
        assertTrue(exemplar.compare(target).isEmpty());
        String text = target.getDefinitionText();
        // Columns and the LOB clause match EMP, but UK_ENAME is listed before CK_SAL, so only
        // parts of the text are checked.
        assertTrue(text.startsWith("CREATE TABLE \"SCOTT\".\"EMP\" (" + EMP_COLUMNS + ", ")
                   && text.contains(", CONSTRAINT \"UK_ENAME\" UNIQUE (\"ENAME\", \"DEPTNO\"), CONSTRAINT \"CK_SAL\"")
                   && text.endsWith(" LOB(\"NOTES\") STORE AS (  ENABLE STORAGE IN ROW NOCACHE)"), text);
    }

    @Test
    void missingTablesUnknownTypesAndDiffsThatChangeNothingFail() throws Exception
    {
        VboInitFailureException e = assertThrows(VboInitFailureException.class,
            () -> client.getExistingVboDBObject(13, "NONE", src));
        // The failure carries the schema and table name it looked for.
        assertEquals("SCOTT NONE", e.args[0] + " " + e.args[1]);
        assertThrows(VboInitFailureException.class, () -> client.getExistingCMDBObject(13, "OTHER.EMP", src));

        // An unknown type index gives null, and a CMDBObject wrapping that null fails on its first
        // setter.
        assertNull(client.getExistingVboDBObject(99, "EMP", src));
        assertNull(client.getVboDBObjectForCreate(99, src));
        CMDBObject none = client.getExistingCMDBObject(99, "EMP", src);
        assertNull(none.getVboDBObjectImpl());
        assertThrows(NullPointerException.class, () -> none.setScalarAttribute(VbzuDiffAttribute.CACHE, true));

        // A new table with no name set cannot give its SQL text.
        assertThrows(VboInsufficientInitException.class, client.getVboDBObjectForCreate(13, src)::getSQLText);

        CMDBObject emp = client.getExistingCMDBObject(13, "EMP", src);
        // Reason code 0 covers a diff that changes nothing: a datatype spelled differently but
        // equal, or a constraint that already exists.
        assertEquals(0, assertThrows(VboDiffNotAppliedException.class,
            () -> emp.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, COLUMN, "SAL", "number(7, 2)")).reasonCode);
        assertEquals(0, assertThrows(VboDiffNotAppliedException.class,
            () -> emp.setAttribute(VbzuDiffAttribute.EXISTENCE, CONSTRAINT, "PK_EMP", true)).reasonCode);
        // Reason code 1 covers a diff that cannot apply: to a missing column, or as a foreign key
        // body on a unique constraint.
        assertEquals(1, assertThrows(VboDiffNotAppliedException.class,
            () -> emp.setAttribute(VbzuDiffAttribute.NULL_CONSTRAINT, COLUMN, "NOPE", true)).reasonCode);
        assertEquals(1, assertThrows(VboDiffNotAppliedException.class,
            () -> emp.setAttribute(VbzuDiffAttribute.BODY, CONSTRAINT, "UK_ENAME", "FOREIGN KEY (ENAME)")).reasonCode);
        // Failed diffs leave the text unchanged.
        assertEquals(EMP, emp.getVboDBObjectImpl().getSQLText());
    }
}
