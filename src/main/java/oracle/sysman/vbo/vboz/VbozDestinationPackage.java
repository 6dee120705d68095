package oracle.sysman.vbo.vboz;

/**
 * Types that go with a destination.
 */
public class VbozDestinationPackage
{
    /**
     * One line of a destination's script, log or output, with its number.
     */
    public static class VbozLogLine
    {
        /**
         * 0 when lines are read without numbers; output lines numbered 0 start a new run.
         */
        public int    lineNumber;
        public String line;

        public VbozLogLine(int lineNumber, String line)
        {
            this.lineNumber = lineNumber;
            this.line = line;
        }
    }
}
