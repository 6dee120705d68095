package oracle.sysman.vxx;

import java.nio.charset.Charset;

/**
 * Facts about the running process.
 */
public class VxxProcess
{
    /**
     * The charset that files shared with child processes are written and read in.
     */
    public static String getNLSFileCharset()
    {
        // The JVM's default charset, which may differ from one launch or machine to another.
        return Charset.defaultCharset().name();
    }
}
