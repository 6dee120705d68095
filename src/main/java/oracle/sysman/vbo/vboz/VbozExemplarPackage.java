package oracle.sysman.vbo.vboz;

/**
 * What the repository tells of an exemplar's parts.
 */
public class VbozExemplarPackage
{
    /**
     * What becomes of a grant: 1 revoked, 2 kept as it is, 3 changed (revoked and granted
     * again), 4 new.
     */
    public static class VbozGrantInfo
    {
        /**
         * A plain int; nothing in this class holds it to the values 1 to 4.
         */
        public int state;
    }
}
