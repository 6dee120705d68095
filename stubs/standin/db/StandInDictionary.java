/*
 * Part of the database stand-in (StandInDriver). The dictionary views that the project's SQL
 * reads, made over H2's INFORMATION_SCHEMA in a schema of their own, SYS, which every connection
 * finds through its SCHEMA_SEARCH_PATH. What H2 has no notion of (tablespaces, segments and their
 * storage, PCTFREE, table CACHE, constraint state) comes back NULL or as the server's default; a
 * LOB column reports the server's defaults (NOCACHE, LOGGING, storage in row). The database says
 * it is version 10.2.0.1.0. CREATE and ALTER TABLE statements lose, before H2 runs them, the
 * clauses H2 cannot parse: TABLESPACE, STORAGE (...), LOB (...) STORE AS (...), PCTFREE and
 * the like, [NO]CACHE, [NO]LOGGING and constraint states. Partitioning is not an option it has.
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
    /**
     * These views differ from a real server's dictionary. Every constraint reads ENABLED and
     * VALIDATED and every index NORMAL. Each LOB column reads NO cache, YES logging and in row,
     * where a real server reports each object's own state. DBA_SEGMENTS, ALL_SOURCE,
     * ALL_DEPENDENCIES and the partition, cluster, snapshot log and tablespace views are always
     * empty, though a real server fills them. V$INSTANCE gives one fixed version, V$OPTION one
     * row, and a trigger's body is a CALL of its Java class, not PL/SQL.
     */
    private static final String[] VIEWS = {
        "ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, CAST(NULL AS VARCHAR) TABLESPACE_NAME,"
        + " CAST(NULL AS INT) PCT_FREE, CAST(NULL AS VARCHAR) CACHE, CAST(NULL AS VARCHAR) IOT_TYPE,"
        + " CAST(NULL AS VARCHAR) IOT_NAME, CAST(NULL AS VARCHAR) CLUSTER_OWNER, CAST(NULL AS VARCHAR) CLUSTER_NAME,"
        + " CAST(NULL AS INT) INITIAL_EXTENT, CAST(NULL AS INT) NEXT_EXTENT FROM INFORMATION_SCHEMA.TABLES"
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
        + " CASE C.INITIALLY_DEFERRED WHEN 'YES' THEN 'DEFERRED' ELSE 'IMMEDIATE' END DEFERRED, 'VALIDATED' VALIDATED,"
        + " C.INDEX_SCHEMA INDEX_OWNER, C.INDEX_NAME"
        + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R"
        + " ON R.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
        + " LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS K"
        + " ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME",
        "ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME,"
        + " ORDINAL_POSITION POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "ALL_LOBS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, CAST(NULL AS VARCHAR) SEGMENT_NAME,"
        + " CAST(NULL AS VARCHAR) INDEX_NAME, CAST(NULL AS INT) CHUNK, CAST(NULL AS INT) PCTVERSION, 'NO' CACHE,"
        + " 'YES' LOGGING, 'YES' IN_ROW, CAST(NULL AS VARCHAR) TABLESPACE_NAME FROM INFORMATION_SCHEMA.COLUMNS"
        + " WHERE DATA_TYPE LIKE '% LARGE OBJECT'",
        "DBA_SEGMENTS AS SELECT CAST(NULL AS VARCHAR) OWNER, CAST(NULL AS VARCHAR) SEGMENT_NAME,"
        + " CAST(NULL AS VARCHAR) TABLESPACE_NAME, CAST(NULL AS INT) INITIAL_EXTENT, CAST(NULL AS INT) MIN_EXTENTS,"
        + " CAST(NULL AS INT) FREELISTS, CAST(NULL AS INT) FREELIST_GROUPS FROM DUAL WHERE 1 = 0",
        "\"V$INSTANCE\" AS SELECT '10.2.0.1.0' VERSION FROM DUAL",
        // The plan builder's views. What H2 keeps no record of (partitions, clusters, tablespaces,
        // snapshot logs, stored program units, dependencies) is empty.
        "ALL_INDEXES AS SELECT INDEX_SCHEMA OWNER, INDEX_NAME, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, 'TABLE' TABLE_TYPE,"
        + " CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS,"
        + " 'NORMAL' INDEX_TYPE, CAST(NULL AS VARCHAR) TABLESPACE_NAME, 'NO' PARTITIONED FROM INFORMATION_SCHEMA.INDEXES",
        "ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA INDEX_OWNER, INDEX_NAME, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME, COLUMN_NAME,"
        + " ORDINAL_POSITION COLUMN_POSITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
        "ALL_TRIGGERS AS SELECT TRIGGER_SCHEMA OWNER, TRIGGER_NAME, EVENT_OBJECT_SCHEMA TABLE_OWNER,"
        + " EVENT_OBJECT_TABLE TABLE_NAME, ACTION_TIMING || CASE ACTION_ORIENTATION WHEN 'ROW' THEN ' EACH ROW'"
        + " ELSE ' STATEMENT' END TRIGGER_TYPE, EVENT_MANIPULATION TRIGGERING_EVENT, CAST(NULL AS VARCHAR) WHEN_CLAUSE,"
        + " 'CALL \"' || JAVA_CLASS || '\"' TRIGGER_BODY FROM INFORMATION_SCHEMA.TRIGGERS",
        "ALL_VIEWS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME VIEW_NAME, VIEW_DEFINITION TEXT FROM INFORMATION_SCHEMA.VIEWS",
        "ALL_OBJECTS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME, CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW'"
        + " ELSE 'TABLE' END OBJECT_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
        + " UNION ALL SELECT INDEX_SCHEMA, INDEX_NAME, 'INDEX' FROM INFORMATION_SCHEMA.INDEXES UNION ALL"
        + " SELECT TRIGGER_SCHEMA, TRIGGER_NAME, 'TRIGGER' FROM INFORMATION_SCHEMA.TRIGGERS UNION ALL"
        + " SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, 'SEQUENCE' FROM INFORMATION_SCHEMA.SEQUENCES",
        "ALL_USERS AS SELECT SCHEMA_NAME USERNAME FROM INFORMATION_SCHEMA.SCHEMATA",
        "ALL_TAB_PRIVS AS SELECT GRANTOR, GRANTEE, TABLE_SCHEMA, TABLE_NAME, PRIVILEGE_TYPE PRIVILEGE"
        + " FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES",
        "GLOBAL_NAME AS SELECT DATABASE() GLOBAL_NAME FROM DUAL",
        "ALL_SOURCE AS SELECT " + none("OWNER, NAME, TYPE, TEXT") + ", CAST(NULL AS INT) LINE FROM DUAL WHERE 1 = 0",
        "ALL_DEPENDENCIES AS SELECT " + none("OWNER, NAME, TYPE, REFERENCED_OWNER, REFERENCED_NAME, REFERENCED_TYPE")
        + " FROM DUAL WHERE 1 = 0",
        "ALL_TAB_PARTITIONS AS SELECT " + none("TABLE_OWNER, TABLE_NAME, PARTITION_NAME, TABLESPACE_NAME, HIGH_VALUE")
        + ", CAST(NULL AS INT) PARTITION_POSITION FROM DUAL WHERE 1 = 0",
        "ALL_PART_TABLES AS SELECT " + none("OWNER, TABLE_NAME, PARTITIONING_TYPE, SUBPARTITIONING_TYPE")
        + " FROM DUAL WHERE 1 = 0",
        "ALL_PART_KEY_COLUMNS AS SELECT " + none("OWNER, NAME, OBJECT_TYPE, COLUMN_NAME")
        + ", CAST(NULL AS INT) COLUMN_POSITION FROM DUAL WHERE 1 = 0",
        "ALL_CLUSTERS AS SELECT " + none("OWNER, CLUSTER_NAME, CLUSTER_TYPE") + " FROM DUAL WHERE 1 = 0",
        "ALL_CLU_COLUMNS AS SELECT " + none("OWNER, CLUSTER_NAME, CLU_COLUMN_NAME, TABLE_NAME, TAB_COLUMN_NAME")
        + " FROM DUAL WHERE 1 = 0",
        "ALL_OBJECT_TABLES AS SELECT " + none("OWNER, TABLE_NAME") + " FROM DUAL WHERE 1 = 0",
        "ALL_XML_TABLES AS SELECT " + none("OWNER, TABLE_NAME") + " FROM DUAL WHERE 1 = 0",
        "ALL_TYPES AS SELECT " + none("OWNER, TYPE_NAME, PREDEFINED") + " FROM DUAL WHERE 1 = 0",
        "ALL_SNAPSHOT_LOGS AS SELECT " + none("LOG_OWNER, MASTER, LOG_TABLE, PRIMARY_KEY") + " FROM DUAL WHERE 1 = 0",
        "DBA_SNAPSHOT_LOGS AS SELECT * FROM SYS.ALL_SNAPSHOT_LOGS",
        "DBA_TABLESPACES AS SELECT " + none("TABLESPACE_NAME, EXTENT_MANAGEMENT")
        + ", CAST(NULL AS INT) BLOCK_SIZE FROM DUAL WHERE 1 = 0",
        "\"V$OPTION\" AS SELECT 'Partitioning' PARAMETER, 'FALSE' \"VALUE\" FROM DUAL" };

    /**
     * The columns named, each NULL text (for views of what H2 has no notion of).
     */
    private static String none(String columns)
    {
        return ("," + columns).replaceAll(",\\s*(\\w+)", ", CAST(NULL AS VARCHAR) $1").substring(2);
    }

    private static final Pattern RENAME = Pattern.compile("(?is)\\s*RENAME\\s+(\"[^\"]+\"|\\w+)\\s+TO\\s+(\"[^\"]+\"|\\w+)\\s*");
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
     * The ROWID pseudo column and datatype, which H2 lacks, as its _ROWID_ and (in a CREATE or
     * ALTER TABLE) BIGINT, outside quotes.
     */
    private static String rowid(String sql)
    {
        if (sql.toUpperCase().indexOf("ROWID") < 0)
        {
            return sql;
        }
        // A real server's ROWID is a row address shown as text. Here, outside quotes, ROWID is
        // swapped for H2's numeric _ROWID_, or becomes a BIGINT column type in CREATE or ALTER
        // TABLE, so code that compares or stores rowids gets numbers.
        String with = DDL.matcher(sql).lookingAt() ? "BIGINT" : "_ROWID_";
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            int end = c == '\'' || c == '"' ? sql.indexOf(c, i + 1) + 1 : i;
            if (end > i)
            {
                out.append(sql, i, end);
                i = end;
                continue;
            }
            end = sql.length();
            for (int q = i; q < sql.length(); q++)
            {
                if (sql.charAt(q) == '\'' || sql.charAt(q) == '"')
                {
                    end = q;
                    break;
                }
            }
            out.append(sql.substring(i, end).replaceAll("(?i)(?<![\\w$#])ROWID(?![\\w$#])", with));
            i = end;
        }
        return out.toString();
    }

    /**
     * A CREATE or ALTER TABLE statement without the clauses H2 cannot parse, outside quotes; the
     * RENAME statement as H2's ALTER TABLE ... RENAME TO.
     */
    static String strip(String sql)
    {
        // A real server applies TABLESPACE, STORAGE, PCTFREE, caching, logging and
        // constraint-state clauses. Here they are dropped with no effect, so the dictionary later
        // shows the defaults above, not what the DDL asked for. A constraint declared DISABLE or
        // NOVALIDATE is still created and enforced by H2.
        sql = rowid(sql);
        Matcher rename = RENAME.matcher(sql);
        if (rename.matches())
        {
            // RENAME always becomes ALTER TABLE ... RENAME TO here, whereas a real server's RENAME
            // also applies to views, sequences and synonyms.
            return "ALTER TABLE " + rename.group(1) + " RENAME TO " + rename.group(2);
        }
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
        // an ALTER TABLE that only set what H2 has no notion of does nothing
        return out.toString().matches("(?is)\\s*ALTER\\s+TABLE\\s+(\"[^\"]*\"|[\\w$#]+)(\\.(\"[^\"]*\"|[\\w$#]+))?\\s*")
            ? "SET @STANDIN_NOTHING = 0" : out.toString();
    }
}
