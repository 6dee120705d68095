package oracle.sysman.vbo.vboz;

import java.util.Arrays;
import java.util.Vector;

/**
 * Lets tests store a destination's lines as the translation does.
 */
public class DestinationLines
{
    /**
     * kind is cast to short; the lines go in as a raw Vector in the given order.
     */
    public static void save(VbozDestinationImpl dest, int kind, String... lines) throws Exception
    {
        dest.saveLines((short) kind, new Vector(Arrays.asList(lines)));
    }
}
