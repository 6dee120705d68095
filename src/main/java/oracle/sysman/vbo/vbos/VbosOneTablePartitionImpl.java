package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuSchemaMap;

/**
 * One partition of a table, named "SCHEMA.TABLE.PARTITION" and read from ALL_TAB_PARTITIONS.
 */
public class VbosOneTablePartitionImpl extends VbosDictObjectImpl
{
    protected String view()
    {
        return "ALL_TAB_PARTITIONS";
    }

    protected String[] keys()
    {
        // The schema goes to the schema field, PARTITION_NAME to the name, and TABLE_NAME into the
        // map.
        return new String[] {"TABLE_OWNER", "TABLE_NAME", "PARTITION_NAME"};
    }

    protected String[] columns()
    {
        return new String[] {"TABLESPACE_NAME", "HIGH_VALUE"};
    }

    protected String typeName()
    {
        return "PARTITION";
    }

    /**
     * The table's schema becomes the one the plan's schema map gives for it.
     */
    public void mapSchemaNames(VbzuSchemaMap map)
    {
        set("TABLE_OWNER", map.applyMap(get("TABLE_OWNER")));
    }

    /**
     * Takes a new tablespace or high value; what the base takes otherwise.
     */
    public boolean applyDiff(VbzuDiffEntry diff) throws VboDiffNotAppliedException, VboInsufficientInitException
    {
        // Other diffs, TABLESPACE included, go to the base, which takes a tablespace because
        // TABLESPACE_NAME is read.
        if (diff.getAttributeType() != VbzuDiffAttribute.PARTITION_HIGHVALUES)
        {
            return super.applyDiff(diff);
        }
        set("HIGH_VALUE", (String) changed(get("HIGH_VALUE"), text(diff.getNewValue())));
        return true;
    }

    public String getDefinitionText()
    {
        String tablespace = get("TABLESPACE_NAME");
        // HIGH_VALUE goes in unquoted, as SQL text, e.g. "ALTER TABLE "S"."T" ADD PARTITION "P"
        // VALUES LESS THAN (100) TABLESPACE "U"".
        return "ALTER TABLE " + quote(getSchemaName()) + "." + quote(get("TABLE_NAME")) + " ADD PARTITION "
            + quote(getObjectName()) + " VALUES LESS THAN (" + get("HIGH_VALUE") + ")"
            + (tablespace == null ? "" : " TABLESPACE " + quote(tablespace));
    }
}
