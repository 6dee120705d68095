package oracle.sysman.vbz.vbzt;

import java.util.Locale;

import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbSessionFactory;
import oracle.sysman.vdb.VdbStatement;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * A destination database on the stand-in (user APP, its own SID), a translator for it, and the
 * table work items whose diffs the rules decide on.
 */
class RuleFixture
{
    VdbAutoCommitSession session;
    VbztTranslator wist;

    RuleFixture(String sid, String... ddl) throws Exception
    {
        // User and schema APP. Tests find tables as "APP.<name>" and expect APP in impact texts.
        session = new VdbSessionFactory(false, false).getAutoCommitSession(
            new VxxTargetCredentials("app", "app", "h:1521:" + sid, "NORMAL", null));
        // Statements run in the order given, so a table a foreign key references must come before
        // the table that holds the key.
        for (int i = 0; i < ddl.length; i++)
        {
            VdbStatement stmt = session.createStatement(ddl[i], null);
            session.executeUpdate(stmt);
            stmt.close();
        }
    }

    /**
     * A table's work item in a new translation, with the diffs in its right diffs.
     */
    VbztTableWorkItem table(String name, VbzuDiffEntry... diffs)
    {
        // Replaces wist on every call, so impacts() and wist only ever show the translation made
        // last.
        wist = new VbztTranslator(Locale.getDefault(), new VbozPlanImpl(), null, session, "");
        VbztTableWorkItem item = (VbztTableWorkItem) wist.findWorkItem(true, VbztWorkItem.TABLE, "APP", name, 13, "T");
        for (int i = 0; i < diffs.length; i++)
        {
            // All diffs are in place before any rule fires, so a rule can see the other diffs of
            // the same item.
            item.insertRightDiffs(diffs[i]);
        }
        return item;
    }

    static VbzuDiffEntry diff(VbzuDiffAttribute attr, VbzuDiffSubobject sub, String id, VbzuDiffValue value)
    {
        return new VbzuDiffEntry(attr, sub, id, value);
    }

    static VbzuDiffEntry column(VbzuDiffAttribute attr, String column, VbzuDiffValue value)
    {
        return diff(attr, VbzuDiffSubobject.COLUMN, column, value);
    }

    static VbzuDiffEntry constraint(VbzuDiffAttribute attr, String name, boolean value)
    {
        return diff(attr, VbzuDiffSubobject.CONSTRAINT, name, new VbzuBoolDiffValue(value));
    }

    static VbzuDiffEntry scalar(VbzuDiffAttribute attr, VbzuDiffValue value)
    {
        // A table-level attribute has no subobject and a null id.
        return diff(attr, VbzuDiffSubobject.NONE, null, value);
    }

    static VbzuStringDiffValue text(String value)
    {
        return new VbzuStringDiffValue(value);
    }

    /**
     * The impacts logged so far, one a line.
     */
    String impacts()
    {
        // Tests pass this as the assertion message, so a failure prints every impact.
        return String.join("\n", wist.m_impacts);
    }

    /**
     * A private flag of a work item.
     */
    static boolean flag(Object item, String field) throws Exception
    {
        // getDeclaredField searches only VbztTableWorkItem itself. A field declared in a
        // superclass throws NoSuchFieldException, and an item of another class makes getBoolean
        // throw IllegalArgumentException.
        java.lang.reflect.Field f = VbztTableWorkItem.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getBoolean(item);
    }
}
