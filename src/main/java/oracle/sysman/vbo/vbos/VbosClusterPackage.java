package oracle.sysman.vbo.vbos;

/**
 * A cluster's parts.
 */
public class VbosClusterPackage
{
    /**
     * A column of a cluster key: name, datatype name, length (precision for a number) and scale.
     */
    public static class VbosClusterColumn
    {
        public String name;
        public String datatype;
        /**
         * A short, so lengths above 32767 cannot be held.
         */
        public short  length;
        public short  precision;
    }
}
