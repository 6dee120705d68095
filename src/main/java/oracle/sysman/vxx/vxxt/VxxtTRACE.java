package oracle.sysman.vxx.vxxt;

/**
 * Trace output, written to the error stream when the system property VxxtTRACE is "true".
 */
public class VxxtTRACE
{
    private static boolean isOn()
    {
        // Read on every call, so setting the property at run time switches tracing at once.
        return Boolean.getBoolean("VxxtTRACE");
    }

    public static void out(String text)
    {
        if (isOn())
        {
            System.err.println(text);
        }
    }

    public static void stackTrace()
    {
        if (isOn())
        {
            // Prints the caller's stack without throwing anything.
            new Throwable().printStackTrace();
        }
    }

    public static void stackTrace(Throwable e)
    {
        if (isOn())
        {
            e.printStackTrace();
        }
    }
}
