/*
 * Stand-in for the database server. Takes the URLs that the vdb layer builds,
 * jdbc:oracle:<protocol>@(DESCRIPTION=...(CONNECT_DATA=(SID=name))) or
 * jdbc:oracle:<protocol>@host:port:sid, and opens the H2 file database named by the SID in the
 * folder given by the DB_DIR system property (or environment variable), in H2's Oracle compatibility mode and shared
 * between processes. Host and port are never contacted. The first user to open a database
 * creates it; a wrong password is refused by H2. The user's own schema is its current schema.
 * The dictionary views, and the clauses dropped from DDL, are in StandInDictionary.
 */
package standin.db;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver
{
    /**
     * A SERVICE_NAME is read as the SID, though in Oracle a service name need not match any
     * instance's SID.
     */
    private static final Pattern SID = Pattern.compile("\\((?:SID|SERVICE_NAME)\\s*=\\s*([^)\\s]+)\\s*\\)",
                                                       Pattern.CASE_INSENSITIVE);

    static
    {
        try
        {
            DriverManager.registerDriver(new StandInDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith("jdbc:oracle:") && url.indexOf('@') > 0;
    }

    /**
     * The H2 URL for the database that an Oracle-style URL names, or null when it names none.
     */
    static String h2Url(String url)
    {
        String descriptor = url.substring(url.indexOf('@') + 1).trim();
        String sid;
        Matcher m = SID.matcher(descriptor);
        if (m.find())
        {
            sid = m.group(1);
        }
        else if (descriptor.indexOf('(') < 0 && descriptor.lastIndexOf(':') > 0)
        {
            sid = descriptor.substring(descriptor.lastIndexOf(':') + 1);
        }
        else
        {
            return null;
        }
        String folder = System.getProperty("DB_DIR", System.getenv("DB_DIR"));
        if (folder == null)
        {
            folder = System.getProperty("java.io.tmpdir") + File.separator + "standin-db";
        }
        return "jdbc:h2:file:" + new File(folder, sid.toUpperCase()).getAbsolutePath()
            + ";MODE=Oracle;AUTO_SERVER=TRUE";
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String h2 = h2Url(url);
        if (h2 == null)
        {
            throw new SQLException("No SID in connect descriptor: " + url, "08001");
        }
        Properties h2Info = new Properties();
        h2Info.put("user", info.getProperty("user", ""));
        h2Info.put("password", info.getProperty("password", ""));
        Connection conn = new org.h2.Driver().connect(h2, h2Info);
        String schema = info.getProperty("user", "").toUpperCase();
        try (Statement stmt = conn.createStatement())
        {
            if (conn.getMetaData().getSchemas(null, schema).next() == false)
            {
                stmt.execute("CREATE SCHEMA \"" + schema + "\"");
            }
            stmt.execute("SET SCHEMA \"" + schema + "\"");
            StandInDictionary.install(stmt, schema);
        }
        return StandInDictionary.wrap(conn);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
