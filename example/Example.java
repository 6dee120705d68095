/*
 * Runs a client end to end against a repository, a source database and a destination database,
 * printing what each step returns. It wipes the database folder, builds tables on the source,
 * installs the repository schema, and creates and deletes plans. It stores directives,
 * destinations and exemplars under one plan, then translates a separate plan per table and runs
 * each script forward, backward or as cleanup at the destination. The helpers run and query wrap
 * session statements, and install splits a SQL resource into statements. Each translation and
 * execution gets a new Callback, and main reads finished states from the static queue that all
 * callbacks share.
 */
import oracle.sysman.cmSDK.CMClient;
import oracle.sysman.cmSDK.CMDBObject;
import oracle.sysman.cmSDK.CMDestination;
import oracle.sysman.cmSDK.CMPlan;
import oracle.sysman.cmSDK.CMStatusCallback;
import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vbo.vboz.VbozDirectiveImpl;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDatatypeDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntKOrMDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbParamList;
import oracle.sysman.vdb.VdbResultSet;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * Plays a caller of the cmSDK classes against the stand-ins: runs each job and prints what came
 * back.
 */
public class Example
{
    /**
     * Executes one statement with no binds and discards the count that executeUpdate returns.
     */
    static void run(VdbAutoCommitSession session, String sql) throws Exception
    {
        session.executeUpdate(session.createStatement(sql, null));
    }

    /**
     * Every statement passed here has exactly one placeholder, because one value is always bound;
     * queries that need no filter add a dummy predicate such as "WHERE 1 = ?" with bind 1.
     */
    static String query(VdbAutoCommitSession session, String sql, Object bind) throws Exception
    {
        VdbParamList binds = new VdbParamList();
        binds.addItem(bind);
        VdbStatement stmt = session.createStatement(sql, binds);
        VdbResultSet rs = session.executeQuery(stmt);
        // Only the first column of the first row is read, and null comes back when there are no
        // rows.
        String value = rs.next() ? rs.getString(1) : null;
        stmt.close();
        return value;
    }

    /**
     * Runs the shipped repository.sql through the session.
     */
    static void install(VdbAutoCommitSession session) throws Exception
    {
        // The resource is decoded as UTF-8, and each "--" comment is cut to its line end before
        // splitting; (?m) makes $ match at every line end, so a semicolon inside a comment is
        // never taken as a terminator.
        String sql = new String(Example.class.getResourceAsStream("/oracle/sysman/vbo/vboz/repository.sql")
                                .readAllBytes(), "UTF-8").replaceAll("(?m)--.*$", "");
        // A split happens only where a semicolon is followed by optional whitespace and then a
        // newline or the end of text. For example, "A;\nB;" gives "A" and "B", while a semicolon
        // in the middle of a line stays inside its statement.
        for (String stmt : sql.split(";\\s*(\\n|$)"))
        {
            // Pieces that are only whitespace, such as those left where comment lines were
            // stripped, are skipped.
            if (stmt.trim().length() > 0)
            {
                run(session, stmt);
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Each run starts from an empty database folder.
        java.nio.file.Path dbDir = java.nio.file.Paths.get(System.getProperty("DB_DIR"));
        // The walk includes dbDir itself, so the folder is removed along with its contents.
        if (java.nio.file.Files.exists(dbDir))
        {
            // Paths are sorted in reverse so that entries inside a directory are deleted before
            // the directory; the boolean returned by delete() is ignored.
            java.nio.file.Files.walk(dbDir).sorted(java.util.Comparator.reverseOrder())
                .forEach(path -> path.toFile().delete());
        }
        // A direct connection to the repository, and a session on the source database.
        CMClient client = new CMClient("cmrepo", "cmrepo", "repohost:1521:CMREPO", "example");
        // The service here is a full connect descriptor, where the other credentials use
        // host:port:SID.
        VdbAutoCommitSession source = client.getDBSession(
            client.getTargetCredentials("scott", "tiger",
                "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(Host=srchost)(Port=1521))(CONNECT_DATA=(SID=SRCDB)))"));
        // IF EXISTS lets the drop succeed whether or not EMP is already there.
        run(source, "DROP TABLE IF EXISTS EMP");
        run(source, "CREATE TABLE EMP (EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10), NOTES CLOB)");
        // The bind 1 only satisfies the dummy "1 = ?" filter.
        System.out.println("source session schema: " + query(source, "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));
        System.out.println("source table EMP columns: "
            + query(source, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", "EMP"));
        try
        {
            // A wrong password is expected to make the constructor throw VdbSQLException, whose
            // reason is then printed.
            new CMClient("cmrepo", "wrong", "repohost:1521:CMREPO", "example");
        }
        catch (VdbSQLException e)
        {
            System.out.println("wrong password: " + e.reason);
        }

        // Plans, in the repository installed on this run's fresh database folder.
        install(client.getDBSession(client.getTargetCredentials("cmrepo", "cmrepo", "repohost:1521:CMREPO")));
        // Both plans name the same source, and each gets its own plan id.
        CMPlan plan = client.createPlan("HR_PLAN", "srchost:1521:SRCDB");
        CMPlan other = client.createPlan("SALES_PLAN", "srchost:1521:SRCDB");
        System.out.println("created HR_PLAN id " + plan.getPlanId() + ", SALES_PLAN id " + other.getPlanId());
        System.out.println("getPlan(HR_PLAN) id: " + client.getPlan("HR_PLAN").getPlanId());
        // Deleting SALES_PLAN makes the later getPlan of that name throw VboInitFailureException.
        other.deletePlan();
        try
        {
            client.getPlan("SALES_PLAN");
        }
        catch (VboInitFailureException e)
        {
            System.out.println("getPlan(SALES_PLAN) after deletePlan: " + e.reason);
        }
        // Login through the management service stand-in (EM_SETTINGS), preferred credentials.
        CMClient emClient = new CMClient("sysman", "sysman", "emrep", "Example", "cmsdk");
        System.out.println("service login: repository session open");
        // The preferred credentials are looked up by target name, and their fields then open a
        // session on SRCDB.
        VxxTargetCredentials pref = emClient.getPrefCredentials("SRCDB");
        System.out.println("SRCDB preferred credentials: " + pref.username + " " + pref.role + " " + pref.service);
        System.out.println("session on SRCDB as: "
            + query(emClient.getSession(pref), "SELECT CURRENT_SCHEMA FROM DUAL WHERE 1 = ?", 1));
        // The result for a target with no entry is printed through string concatenation.
        System.out.println("unknown target: " + emClient.getPrefCredentials("NOSUCHDB"));

        // A directive (a diff collection) and a destination kept against HR_PLAN.
        VbzuDiffCollection diffs = new VbzuDiffCollection();
        diffs.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME",
                                       VbzuDatatypeDiffValue.parse("VARCHAR2(20)")));
        // The collection holds one datatype change for column ENAME; the same type code 13 goes
        // with every object call in this method.
        plan.addDirective(13, "SCOTT", "EMP", source, diffs);
        plan.addDestination("PROD", client.getTargetCredentials("scott", "tiger", "srchost:1521:SRCDB"),
                            client.getTargetCredentials("prod", "prod", "dsthost:1521:DSTDB"));
        // The returned destination is discarded, so only whether the lookup throws matters, as the
        // TEST lookup below does.
        plan.getDestination("PROD");
        VdbAutoCommitSession repo = client.getDBSession(
            client.getTargetCredentials("cmrepo", "cmrepo", "repohost:1521:CMREPO"));
        // The repository tables are read directly, filtered by the plan id.
        System.out.println("HR_PLAN directives: "
            + query(repo, "SELECT COUNT(*) FROM VBOZ_DIRECTIVES WHERE PLAN_ID = ?", plan.getPlanId())
            + ", destination found again: "
            + query(repo, "SELECT NAME || ' to ' || DST_USER FROM VBOZ_DESTINATIONS WHERE PLAN_ID = ?", plan.getPlanId()));
        try
        {
            plan.getDestination("TEST");
        }
        catch (VboInitFailureException e)
        {
            System.out.println("getDestination(TEST): " + e.reason);
        }
        // Read EMP from the source database, then change it through a CMDBObject.
        // A CMDBObject hands its table on (to CMPlan.addExemplar); its SQL text is shown as stored below.
        VboDBObjectImpl emp = client.getExistingVboDBObject(13, "EMP", source);
        System.out.println("EMP read: " + emp.getDefinitionText());
        // The name carries a schema prefix here, while the read above names the table alone.
        CMDBObject staff = client.getExistingCMDBObject(13, "SCOTT.EMP", source);
        // In memory, the table is renamed, ENAME is widened, a HIRED column is marked as existing
        // and then given a type, and NOTES gets a CHUNK value.
        staff.setScalarAttribute(VbzuDiffAttribute.OBJECT_NAME, "STAFF");
        staff.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME", "VARCHAR2(40)");
        staff.setAttribute(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.COLUMN, "HIRED", true);
        staff.setAttribute(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "HIRED", "DATE");
        staff.setAttribute(VbzuDiffAttribute.CHUNK, VbzuDiffSubobject.COLUMN, "NOTES", new VbzuIntKOrMDiffValue(16, 2));
        try
        {
            // A table that does not exist is expected to end in VboInitFailureException.
            client.getExistingVboDBObject(13, "NO_SUCH_TABLE", source);
        }
        catch (VboInitFailureException e)
        {
            System.out.println("reading NO_SUCH_TABLE: " + e.reason);
        }
        // EMP and the changed table as exemplars, a directive from comparing two versions
        // of EMP, and what the repository then holds for HR_PLAN.
        plan.addExemplar(13, "SCOTT", "EMP", emp);
        plan.addExemplar(13, "SCOTT", "STAFF", staff);
        // wider is a second read of EMP whose ENAME is changed in memory only; compare then gives
        // the diffs that turn emp's current attributes into wider's.
        VboDBObjectImpl wider = client.getExistingVboDBObject(13, "EMP", source);
        wider.applyDiff(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME",
                                          new VbzuStringDiffValue("VARCHAR2(30)")));
        plan.addDirective(13, "SCOTT", "EMP", source, wider.compare(emp));
        // The list comes back untyped, so each element is cast.
        for (Object e : VbozExemplarImpl.getExemplars(java.util.Locale.getDefault(), repo, plan.getPlanId()))
        {
            VbozExemplarImpl exemplar = (VbozExemplarImpl) e;
            System.out.println("exemplar " + exemplar.getDbObjSchema() + "." + exemplar.getDbObjName() + ": "
                + exemplar.getDbObject().getSQLText());
        }
        for (Object d : VbozDirectiveImpl.getDirectives(repo, plan.getPlanId()))
        {
            VbozDirectiveImpl directive = (VbozDirectiveImpl) d;
            System.out.println("directive " + directive.getDbObjSchema() + "." + directive.getDbObjName() + ": "
                + java.util.Collections.list(directive.getDiffCollection().elements()));
        }
        // Translation. DSTDB (user PROD) lacks EMP, has DEPT with other columns, OLDTAB, which a
        // directive drops, and BONUS as the source has it, which a directive widens, lacks PROJ,
        // whose foreign key references DEPT, and has SITES without its unique key, with two rows that
        // break it; the source's SCOTT is mapped onto PROD.
        run(source, "CREATE TABLE DEPT (DEPTNO NUMBER(4) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(30),"
            + " LOC VARCHAR2(20))");
        run(source, "CREATE TABLE BONUS (ENAME VARCHAR2(10) CONSTRAINT BONUS_PK PRIMARY KEY, SAL NUMBER(7,2))");
        run(source, "CREATE TABLE PROJ (ID NUMBER(4) CONSTRAINT PROJ_PK PRIMARY KEY,"
            + " DEPTNO NUMBER(4) CONSTRAINT PROJ_DEPT_FK REFERENCES DEPT (DEPTNO))");
        run(source, "CREATE TABLE SITES (ID NUMBER(4) CONSTRAINT SITES_PK PRIMARY KEY,"
            + " CODE VARCHAR2(5) CONSTRAINT SITES_CODE_UK UNIQUE)");
        VxxTargetCredentials scott = client.getTargetCredentials("scott", "tiger", "srchost:1521:SRCDB");
        VxxTargetCredentials prod = client.getTargetCredentials("prod", "prod", "dsthost:1521:DSTDB");
        VdbAutoCommitSession dst = client.getDBSession(prod);
        run(dst, "CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(14),"
            + " OLD_CODE CHAR(3))");
        run(dst, "CREATE TABLE OLDTAB (ID NUMBER(4) CONSTRAINT OLDTAB_PK PRIMARY KEY)");
        run(dst, "CREATE TABLE BONUS (ENAME VARCHAR2(10) CONSTRAINT BONUS_PK PRIMARY KEY, SAL NUMBER(7,2))");
        run(dst, "CREATE TABLE SITES (ID NUMBER(4) CONSTRAINT SITES_PK PRIMARY KEY, CODE VARCHAR2(5), OLD NUMBER(2))");
        // Both rows have CODE 'S', so a unique key on CODE cannot be added until row 2 is changed
        // later.
        run(dst, "INSERT INTO SITES VALUES (1, 'S', 7)");
        run(dst, "INSERT INTO SITES VALUES (2, 'S', 8)");
        run(dst, "CREATE TABLE TEAMS (ID NUMBER(3) CONSTRAINT TEAMS_PK PRIMARY KEY, LEAD VARCHAR2(10))");
        run(dst, "INSERT INTO TEAMS VALUES (1, 'ann')");
        // EXISTENCE false with subobject NONE and a null name applies to the table itself.
        VbzuDiffCollection drop = new VbzuDiffCollection();
        drop.insert(new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.NONE, (String) null,
                                      new VbzuBoolDiffValue(false)));
        // ENAME is widened, and COMM is first marked as existing and then typed.
        VbzuDiffCollection widen = new VbzuDiffCollection();
        widen.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "ENAME",
                                       VbzuDatatypeDiffValue.parse("VARCHAR2(20)")));
        widen.insert(new VbzuDiffEntry(VbzuDiffAttribute.EXISTENCE, VbzuDiffSubobject.COLUMN, "COMM",
                                       new VbzuBoolDiffValue(true)));
        widen.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "COMM",
                                       VbzuDatatypeDiffValue.parse("NUMBER(7,2)")));
        VbzuDiffCollection rename = new VbzuDiffCollection();
        rename.insert(new VbzuDiffEntry(VbzuDiffAttribute.NAME, VbzuDiffSubobject.COLUMN, "LEAD",
                                        new VbzuStringDiffValue("LEADER")));
        // The datatype entry names the column by its new name LEADER, after the rename entry
        // above.
        rename.insert(new VbzuDiffEntry(VbzuDiffAttribute.COLUMN_DATATYPE, VbzuDiffSubobject.COLUMN, "LEADER",
                                        VbzuDatatypeDiffValue.parse("VARCHAR2(20)")));
        // tables and directives are parallel arrays: index 2 is OLDTAB with drop, index 5 is BONUS
        // with widen, index 7 is TEAMS with rename, and every other index uses an exemplar; BONUS
        // appears as an exemplar at 3 and as a directive at 5.
        String[] tables = {"EMP", "DEPT", "OLDTAB", "BONUS", "PROJ", "BONUS", "SITES", "TEAMS"};
        VbzuDiffCollection[] directives = {null, null, drop, null, null, widen, null, rename};
        // Each destination is kept at its table's index so that the executions below can find it.
        CMDestination[] translatedFor = new CMDestination[tables.length];
        for (int t = 0; t < tables.length; t++)
        {
            String table = tables[t];
            // Each index gets its own plan, TRANSLATE_0 through TRANSLATE_7, so each translation
            // holds only one object.
            CMPlan translated = client.createPlan("TRANSLATE_" + t, "srchost:1521:SRCDB");
            if (directives[t] != null)
            {
                // Directives are filed under PROD, the destination schema, while exemplars are
                // filed under SCOTT.
                translated.addDirective(13, "PROD", table, source, directives[t]);
            }
            else
            {
                translated.addExemplar(13, "SCOTT", table, client.getExistingVboDBObject(13, table, source));
            }
            CMDestination destination = translated.addDestination("PROD", scott, prod);
            translatedFor[t] = destination;
            // The option maps the source schema SCOTT onto PROD in the generated script.
            destination.startTranslation(new Callback(), "SCHEMA_MAP=SCOTT=PROD");
            // take blocks until a state is in the queue and removes the oldest one.
            System.out.println("translation of " + (directives[t] == null ? "" : "a directive on ") + table + ": state "
                + Callback.states.take() + ", script lines:");
            for (VbozLogLine line : destination.getScriptLines())
            {
                System.out.println("  " + line.line);
            }
            for (VbozLogLine line : destination.getImpactLog())
            {
                System.out.println("  impact: " + line.line);
            }
        }
        // Execution at DSTDB: the TEAMS directive's reverted before any forward (nothing to
        // revert), then every script forward (BONUS's exemplar has no steps; SITES's stops
        // at its key, and after the rows are mended goes on from there), PROJ's, EMP's, DEPT's, the BONUS
        // directive's, SITES's and the TEAMS directive's (a column renamed and widened) reverted, TEAMS's
        // twice: the second finds nothing left to revert; OLDTAB's cleanup.
        String tablesAtDst = "SELECT LISTAGG(TABLE_NAME || '(' || (SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS C"
            + " WHERE C.TABLE_SCHEMA = T.TABLE_SCHEMA AND C.TABLE_NAME = T.TABLE_NAME) || ')', ' ')"
            + " WITHIN GROUP (ORDER BY TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES T WHERE TABLE_SCHEMA = ?";
        // Index 7 is the TEAMS directive, reverted before any forward run has happened.
        translatedFor[7].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for the directive on TEAMS before any forward: state " + Callback.states.take());
        for (int t = 0; t < tables.length; t++)
        {
            // Forward runs follow the order of the tables array, one queued state being taken
            // after each.
            translatedFor[t].executeScript(prod, CMDestination.FORWARD, "example", new Callback());
            System.out.println("forward for " + (directives[t] == null ? "" : "the directive on ") + tables[t] + ": state "
                + Callback.states.take());
        }
        // Setting row 2's CODE to 'T' removes the duplicate, so SITES (index 6) is run forward
        // once more.
        run(dst, "UPDATE SITES SET CODE = 'T' WHERE ID = 2");
        translatedFor[6].executeScript(prod, CMDestination.FORWARD, "example", new Callback());
        System.out.println("forward for SITES after its rows are mended: state " + Callback.states.take()
            + ", execution log:");
        for (VbozLogLine line : translatedFor[6].getLastExecutionLog())
        {
            // A newline is added only to log lines that lack one, so each line prints once on its
            // own line.
            System.out.print(line.line.endsWith("\n") ? line.line : line.line + "\n");
        }
        // tablesAtDst lists each PROD table with its column count, as in "BONUS(2)", sorted by
        // name.
        System.out.println("DSTDB tables (columns): " + query(dst, tablesAtDst, "PROD"));
        String projKeys = "SELECT LISTAGG(CONSTRAINT_NAME || ' ' || CONSTRAINT_TYPE, ', ') WITHIN GROUP (ORDER BY"
            + " CONSTRAINT_NAME) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = ?";
        // projKeys filters by table name only, so it is reused for SITES further down.
        System.out.println("PROJ's constraints at DSTDB: " + query(dst, projKeys, "PROJ"));
        // Index 4 is PROJ, and its constraints are printed before and after the revert.
        translatedFor[4].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for PROJ: state " + Callback.states.take() + ", PROJ's constraints: "
            + query(dst, projKeys, "PROJ"));
        // Index 0 is EMP.
        translatedFor[0].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for EMP: state " + Callback.states.take() + ", execution log:");
        for (VbozLogLine line : translatedFor[0].getLastExecutionLog())
        {
            System.out.print(line.line.endsWith("\n") ? line.line : line.line + "\n");
        }
        String columnsOf = "SELECT LISTAGG(COLUMN_NAME || ' ' || DATA_TYPE || ' ' || NVL(CHARACTER_MAXIMUM_LENGTH,"
            + " NUMERIC_PRECISION), ', ') WITHIN GROUP (ORDER BY ORDINAL_POSITION) FROM INFORMATION_SCHEMA.COLUMNS"
            + " WHERE TABLE_NAME = ?";
        // columnsOf gives each column's name, type and character length, falling back to numeric
        // precision through NVL, in column order.
        translatedFor[1].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for DEPT: state " + Callback.states.take() + ", DEPT's columns: "
            + query(dst, columnsOf, "DEPT"));
        System.out.println("BONUS's columns after the directive: " + query(dst, columnsOf, "BONUS"));
        // Index 5 is the widen directive on BONUS, compared against the columns printed just
        // before.
        translatedFor[5].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for the directive on BONUS: state " + Callback.states.take() + ", BONUS's columns: "
            + query(dst, columnsOf, "BONUS"));
        // Index 6 is SITES; the rows query binds "1" to satisfy its "? = 1" filter.
        translatedFor[6].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
        System.out.println("revert for SITES: state " + Callback.states.take() + ", SITES's rows: " + query(dst,
            "SELECT LISTAGG(ID || ' ' || CODE || ' ' || OLD, ', ') WITHIN GROUP (ORDER BY ID) FROM SITES WHERE ? = 1", "1")
            + ", its constraints: " + query(dst, projKeys, "SITES"));
        // The TEAMS directive is reverted twice, and each pass prints the columns and the
        // execution log.
        for (int again = 0; again < 2; again++)
        {
            translatedFor[7].executeScript(prod, CMDestination.BACKWARD, "example", new Callback());
            System.out.println("revert for the directive on TEAMS: state " + Callback.states.take() + ", TEAMS's columns: "
                + query(dst, columnsOf, "TEAMS") + ", execution log:");
            for (VbozLogLine line : translatedFor[7].getLastExecutionLog())
            {
                System.out.print(line.line.endsWith("\n") ? line.line : line.line + "\n");
            }
        }
        // Index 2 is the OLDTAB drop directive, run in CLEANUP mode.
        translatedFor[2].executeScript(prod, CMDestination.CLEANUP, "example", new Callback());
        System.out.println("cleanup for OLDTAB: state " + Callback.states.take());
        System.out.println("DSTDB tables (columns): " + query(dst, tablesAtDst, "PROD"));
        // System.exit ends the JVM with status 0 even while other non-daemon threads are still
        // alive.
        System.exit(0);
    }

    /**
     * Hears a translation's or an execution's end state.
     */
    static class Callback implements CMStatusCallback
    {
        /**
         * The queue is static, so every Callback instance feeds the one queue that main takes
         * states from; being unbounded, add never blocks.
         */
        static java.util.concurrent.BlockingQueue<Short> states = new java.util.concurrent.LinkedBlockingQueue<Short>();

        /**
         * Text updates are ignored, and only states are recorded.
         */
        public void updateStatusText(int id, String text)
        {
        }

        /**
         * The short is boxed to a Short, and states are queued in the order they arrive.
         */
        public void updateCurrentStatus(int id, short status)
        {
            states.add(status);
        }
    }
}
