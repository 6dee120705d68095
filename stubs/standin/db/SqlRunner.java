/*
 * Stand-in for the database side of Oratcl, used by stubs/ocm/bin/oratcl.tcl. Reads one request
 * a line from standard input and answers each with one line, "OK <rows>" or "ERR <reason>":
 *   LOGON <user>/<password>@<service> <role>   connects through the database stand-in
 *   SQL <statement>                            runs it; "\n" and "\\" stand for a newline and "\"
 *   COMMIT, ROLLBACK, LOGOFF
 * Work not committed is rolled back at LOGOFF or end of input.
 */
package standin.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SqlRunner
{
    public static void main(String[] args) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Connection conn = null;
        String line;
        while ((line = in.readLine()) != null && !line.equals("LOGOFF"))
        {
            int space = line.indexOf(' ');
            String verb = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            try
            {
                int rows = 0;
                if (verb.equals("LOGON"))
                {
                    conn = logon(rest);
                }
                else if (verb.equals("SQL"))
                {
                    try (Statement stmt = conn.createStatement())
                    {
                        stmt.execute(unescape(rest));
                        // No request fetches rows, so a query runs but its rows never come back,
                        // unlike a real database, which hands back the rows a query selects. Its
                        // count shows as 0 because JDBC gives -1 for a result set.
                        rows = Math.max(stmt.getUpdateCount(), 0);
                    }
                }
                else if (verb.equals("COMMIT"))
                {
                    conn.commit();
                }
                else if (verb.equals("ROLLBACK"))
                {
                    conn.rollback();
                }
                else
                {
                    throw new SQLException("unknown request " + verb);
                }
                System.out.println("OK " + rows);
            }
            catch (SQLException e)
            {
                System.out.println("ERR " + String.valueOf(e.getMessage()).replace('\n', ' ').replace('\r', ' '));
            }
            System.out.flush();
        }
        if (conn != null)
        {
            conn.rollback();
            conn.close();
        }
    }

    private static Connection logon(String request) throws SQLException
    {
        String[] parts = request.trim().split(" ", 2);
        String connect = parts[0];
        int slash = connect.indexOf('/');
        int at = connect.indexOf('@', slash);
        if (slash < 0 || at < 0)
        {
            throw new SQLException("connect string is not user/password@service");
        }
        Properties info = new Properties();
        info.put("user", connect.substring(0, slash));
        info.put("password", connect.substring(slash + 1, at));
        if (parts.length > 1 && !parts[1].equalsIgnoreCase("NORMAL"))
        {
            info.put("internal_logon", parts[1]);
        }
        String protocol = System.getProperty("JDBC_PROTOCOL", "thin:");
        Connection conn = DriverManager.getConnection("jdbc:oracle:" + protocol + "@" + connect.substring(at + 1), info);
        conn.setAutoCommit(false);
        return conn;
    }

    private static String unescape(String text)
    {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length())
            {
                c = text.charAt(++i) == 'n' ? '\n' : text.charAt(i);
            }
            out.append(c);
        }
        return out.toString();
    }
}
