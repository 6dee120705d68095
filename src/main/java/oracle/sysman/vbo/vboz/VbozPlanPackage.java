package oracle.sysman.vbo.vboz;

import java.io.Serializable;

/**
 * Types that go with a plan. PMO (physical attribute options): what a plan does with the
 * storage of the objects it moves: keep it, leave the storage attributes to the destination's
 * defaults, or leave the tablespace to them too.
 */
public class VbozPlanPackage
{
    /**
     * The option value of VbozPMOAttributes.
     */
    public static final int PMO_KEEP = 0;
    public static final int PMO_DEFAULT_STORAGE = 1;
    public static final int PMO_DEFAULT_ALL = 2;

    public static class VbozPMOAttributes implements Serializable
    {
        /**
         * A new object keeps the storage until option is set.
         */
        public int    option = PMO_KEEP;
        /**
         * The tablespace to put segments in, or null to leave it as the option says.
         */
        public String tablespace;
    }
}
