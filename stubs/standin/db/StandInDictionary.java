/*
 * Part of the database stand-in (StandInDriver). The dictionary views that the project's SQL
 * reads, made over H2's INFORMATION_SCHEMA in a schema of their own, SYS, which every connection
 * finds through its SCHEMA_SEARCH_PATH. What H2 has no notion of (tablespaces, segments and their
 * storage, PCTFREE, table CACHE, constraint state) comes back NULL or as the server's default; a
 * LOB column reports the server's defaults (NOCACHE, LOGGING, storage in row). The database says
 * it is version 10.2.0.1.0. CREATE and ALTER TABLE statements lose, before H2 runs them, the
 * clauses H2 cannot parse: TABLESPACE, STORAGE (...), LOB (...) STORE AS (...), PCTFREE and
 * the like, [NO]CACHE, [NO]LOGGING and constraint states.
 */
package standin.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInDictionary
{
    private static final String[] VIEWS = {
        "ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, CAST(NULL AS VARCHAR) TABLESPACE_NAME,"
        + " CAST(NULL AS INT) PCT_FREE, CAST(NULL AS VARCHAR) CACHE FROM INFORMATION_SCHEMA.TABLES"
        + " WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
        "ALL_TAB_COLUMNS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, CASE DATA_TYPE"
        + " WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'CHARACTER' THEN 'CHAR' WHEN 'BINARY VARYING' THEN 'RAW'"
        + " WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB'"
        + " WHEN 'DOUBLE PRECISION' THEN 'FLOAT' WHEN 'REAL' THEN 'FLOAT'"
        + " WHEN 'TIMESTAMP' THEN CASE DATETIME_PRECISION WHEN 0 THEN 'DATE' ELSE 'TIMESTAMP(' || DATETIME_PRECISION || ')' END"
        + " ELSE CASE WHEN NUMERIC_PRECISION_RADIX IS NOT NULL THEN 'NUMBER' ELSE DATA_TYPE END END DATA_TYPE,"
        + " CASE WHEN DATA_TYPE LIKE '% LARGE OBJECT' THEN 4000 WHEN CHARACTER_MAXIMUM_LENGTH IS NOT NULL"
        + " THEN CHARACTER_MAXIMUM_LENGTH WHEN DATA_TYPE = 'TIMESTAMP' THEN 7 ELSE 22 END DATA_LENGTH,"
        + " CASE WHEN DATA_TYPE IN ('NUMERIC', 'DOUBLE PRECISION', 'REAL') THEN NUMERIC_PRECISION END DATA_PRECISION,"
        + " CASE WHEN DATA_TYPE <> 'DECFLOAT' THEN NUMERIC_SCALE END DATA_SCALE,"
        + " CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLABLE, COLUMN_DEFAULT DATA_DEFAULT,"
        + " ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS",
        "ALL_CONSTRAINTS AS SELECT C.CONSTRAINT_SCHEMA OWNER, C.CONSTRAINT_NAME, CASE C.CONSTRAINT_TYPE"
        + " WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END CONSTRAINT_TYPE,"
        + " C.TABLE_NAME, K.CHECK_CLAUSE SEARCH_CONDITION, R.UNIQUE_CONSTRAINT_SCHEMA R_OWNER,"
        + " R.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME,"
        + " CASE R.DELETE_RULE WHEN 'RESTRICT' THEN 'NO ACTION' ELSE R.DELETE_RULE END DELETE_RULE, 'ENABLED' STATUS,"
        + " CASE C.IS_DEFERRABLE WHEN 'YES' THEN 'DEFERRABLE' ELSE 'NOT DEFERRABLE' END \"DEFERRABLE\","
        + " CASE C.INITIALLY_DEFERRED WHEN 'YES' THEN 'DEFERRED' ELSE 'IMMEDIATE' END DEFERRED, 'VALIDATED' VALIDATED"
        + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R"
        + " ON R.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
        + " LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS K"
        + " ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME",
        "ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME,"
        + " ORDINAL_POSITION POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "ALL_LOBS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, CAST(NULL AS VARCHAR) SEGMENT_NAME,"
        + " CAST(NULL AS VARCHAR) INDEX_NAME, CAST(NULL AS INT) CHUNK, CAST(NULL AS INT) PCTVERSION, 'NO' CACHE,"
        + " 'YES' LOGGING, 'YES' IN_ROW FROM INFORMATION_SCHEMA.COLUMNS WHERE DATA_TYPE LIKE '% LARGE OBJECT'",
        "DBA_SEGMENTS AS SELECT CAST(NULL AS VARCHAR) OWNER, CAST(NULL AS VARCHAR) SEGMENT_NAME,"
        + " CAST(NULL AS VARCHAR) TABLESPACE_NAME, CAST(NULL AS INT) INITIAL_EXTENT, CAST(NULL AS INT) MIN_EXTENTS,"
        + " CAST(NULL AS INT) FREELISTS, CAST(NULL AS INT) FREELIST_GROUPS FROM DUAL WHERE 1 = 0",
        "\"V$INSTANCE\" AS SELECT '10.2.0.1.0' VERSION FROM DUAL" };

    private static final Pattern DDL = Pattern.compile("(?is)\\s*(CREATE|ALTER)\\s+TABLE\\b");
    private static final Pattern CLAUSE = Pattern.compile("(?i)(LOB\\s*\\([^)]*\\)\\s*STORE\\s+AS(\\s+(\"[^\"]*\"|\\w+))?"
        + "\\s*(?=\\()|STORAGE\\s*(?=\\()|TABLESPACE\\s+(\"[^\"]*\"|\\w+)|(PCTFREE|PCTUSED|INITRANS|MAXTRANS)\\s+\\d+"
        + "|(NO)?(CACHE|LOGGING)|(NOT\\s+)?DEFERRABLE|INITIALLY\\s+(DEFERRED|IMMEDIATE)|DISABLE|ENABLE|NOVALIDATE"
        + "|VALIDATE)(?![\\w$#])");

    /**
     * Makes the views when the database lacks these ones, and puts SYS on the search path.
     */
    static void install(Statement stmt, String schema) throws SQLException
    {
        String stamp = Integer.toHexString(Arrays.hashCode(VIEWS));
        ResultSet rs = stmt.executeQuery("SELECT REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYS'");
        if (!rs.next() || !stamp.equals(rs.getString(1)))
        {
            stmt.execute("CREATE SCHEMA IF NOT EXISTS SYS");
            for (int i = 0; i < VIEWS.length; i++)
            {
                stmt.execute("CREATE OR REPLACE VIEW SYS." + VIEWS[i]);
            }
            stmt.execute("GRANT SELECT ON SCHEMA SYS TO PUBLIC");
            stmt.execute("COMMENT ON SCHEMA SYS IS '" + stamp + "'");
        }
        stmt.execute("SET SCHEMA_SEARCH_PATH \"" + schema + "\", SYS");
    }

    /**
     * The connection, with the SQL of its statements passed through strip.
     */
    static Connection wrap(Connection conn)
    {
        return (Connection) proxy(conn, Connection.class);
    }

    private static Object proxy(Object target, Class type)
    {
        return Proxy.newProxyInstance(StandInDictionary.class.getClassLoader(), new Class[] { type }, (p, method, args) -> {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))
            {
                args[0] = strip((String) args[0]);
            }
            try
            {
                Object result = method.invoke(target, args);
                return name.equals("createStatement") ? proxy(result, Statement.class) : result;
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        });
    }

    /**
     * A CREATE or ALTER TABLE statement without the clauses H2 cannot parse, outside quotes.
     */
    static String strip(String sql)
    {
        if (!DDL.matcher(sql).lookingAt())
        {
            return sql;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = CLAUSE.matcher(sql);
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"')
            {
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? sql.length() : end + 1;
                out.append(sql, i, end);
                i = end;
            }
            else if ((i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_')
                     && m.region(i, sql.length()).lookingAt())
            {
                i = m.end();
                if (i < sql.length() && sql.charAt(i) == '(')
                {
                    int depth = 0;
                    do
                    {
                        depth += sql.charAt(i) == '(' ? 1 : sql.charAt(i) == ')' ? -1 : 0;
                        i++;
                    }
                    while (depth > 0 && i < sql.length());
                }
            }
            else
            {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
