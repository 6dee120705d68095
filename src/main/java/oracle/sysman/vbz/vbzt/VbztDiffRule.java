package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbo.vbos.VbosTableImpl;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * A rule fired for one diff of a work item. An alter rule (CA) answers whether the object can
 * take the diff in place; a validity rule (VC) whether the diff can be made at all, logging an
 * impact when not. The rules that several kinds of object share are kept here.
 */
abstract class VbztDiffRule
{
    /**
     * Returns true when the diff passes. The validity rules here log an impact before they return
     * false; False logs nothing.
     */
    public abstract boolean fire(VbzuDiffEntry diff, VbztWorkItem item);

    /**
     * Holds no state, so one shared instance serves every work item.
     */
    static final VbztDiffRule True = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            return true;
        }
    };

    /**
     * Fails every diff without logging an impact.
     */
    static final VbztDiffRule False = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            return false;
        }
    };

    /**
     * A partition change needs a destination with partitioning; a table without an object to ask
     * passes.
     */
    static final VbztDiffRule CheckPartitionSupportVC = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            // Only a table work item may use this rule; for any other object the cast throws
            // ClassCastException.
            VbosTableImpl table = (VbosTableImpl) item.getVboDBObjectImpl();
            if (table == null || table.isPartitionSupportedByDB())
            {
                return true;
            }
            item.m_wist.logImpact("0010", "0003", new VbztComment("2110"), new VbztComment("1041"),
                                  item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
    };

    /**
     * A storage number must lie between min and max; for PCTFREE and PCTUSED their sum, where
     * the diffs give both, must not pass 100.
     */
    static class RangeVC extends VbztDiffRule
    {
        private int m_min;
        private int m_max;

        RangeVC(int min, int max)
        {
            m_min = min;
            m_max = max;
        }

        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            // The new value must be an integer diff value.
            int value = ((VbzuIntegerDiffValue) diff.getNewValue()).intValue();
            boolean valid = value >= m_min && value <= m_max;
            // Only PCTFREE and PCTUSED have a partner. For every other attribute, other stays null
            // and only the range check applies.
            VbzuDiffAttribute other = diff.getAttributeType() == VbzuDiffAttribute.PCTFREE ? VbzuDiffAttribute.PCTUSED
                : diff.getAttributeType() == VbzuDiffAttribute.PCTUSED ? VbzuDiffAttribute.PCTFREE : null;
            // The partner is looked up among the right-hand diffs of the same sub-object. A
            // partner that does not change is therefore not checked: PCTFREE 60 alone passes
            // whatever the current PCTUSED is.
            VbzuIntegerDiffValue otherValue = other == null ? null
                : (VbzuIntegerDiffValue) VbzuDiffCollection.getScalarSubObjectAttribute(item.getRightDiffs(),
                    diff.getSubObjectType(), diff.getSubObjectId(), other);
            // A sum of exactly 100 passes: 60 + 40 is valid, 60 + 41 is not.
            if (otherValue != null && value + otherValue.intValue() > 100)
            {
                valid = false;
            }
            if (!valid)
            {
                item.m_wist.logImpact("0010", "0002", new VbztComment("2272", diff.getAttributeType().toString(),
                                      String.valueOf(value)), new VbztComment("1019"), item.getVxxObjectType(),
                                      item.getEntryKey());
            }
            return valid;
        }
    }

    static final VbztDiffRule PctFreeAndUsedVC = new RangeVC(0, 99);
    static final VbztDiffRule IniTransVC = new RangeVC(1, 255);
    static final VbztDiffRule MaxTransVC = new RangeVC(1, 255);
    /**
     * With Integer.MAX_VALUE as max, these rules check only a lower bound.
     */
    static final VbztDiffRule IniExtentVC = new RangeVC(1, Integer.MAX_VALUE);
    static final VbztDiffRule NextExtentVC = new RangeVC(1, Integer.MAX_VALUE);
    static final VbztDiffRule MinExtentsVC = new RangeVC(1, Integer.MAX_VALUE);
    static final VbztDiffRule MaxExtentsVC = new RangeVC(1, Integer.MAX_VALUE);
    static final VbztDiffRule PctIncreaseVC = new RangeVC(0, Integer.MAX_VALUE);

    /**
     * The object moves to a tablespace the destination has or the plan creates; "<DEFAULT>" or
     * none, or a plan that ignores tablespaces, always passes.
     */
    static final VbztDiffRule TablespaceVC = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            String name = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
            VbztTranslator wist = item.m_wist;
            // A name is accepted if the destination has it or the plan has a TABLESPACE work item
            // of that name. "<DEFAULT>" matches in any case.
            if (name == null || name.length() == 0 || name.equalsIgnoreCase("<DEFAULT>")
                || item.getIgnoreTablespace() || wist.tablespaceExists(name)
                || wist.findEntry(VbztWorkItem.TABLESPACE, name) != null)
            {
                return true;
            }
            wist.logImpact("0010", "0002", new VbztComment("2049", "TABLESPACE " + name, "STORAGE"),
                           new VbztComment("1017"), item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
    };

    /**
     * The object moves to a schema the destination has.
     */
    static final VbztDiffRule SchemaNameVC = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            String name = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
            // The name goes to userExists as given; there is no empty or "<DEFAULT>" check here.
            if (item.m_wist.userExists(name))
            {
                return true;
            }
            item.m_wist.logImpact("0010", "0002", new VbztComment("2049", "USER " + name, "OWNER"),
                                  new VbztComment("1017"), item.getVxxObjectType(), item.getEntryKey());
            return false;
        }
    };

    /**
     * No object of the same type takes the new name in the (new) schema of the destination.
     */
    static final VbztDiffRule ObjectNameVC = new VbztDiffRule()
    {
        public boolean fire(VbzuDiffEntry diff, VbztWorkItem item)
        {
            String name = ((VbzuStringDiffValue) diff.getNewValue()).stringValue();
            // Non-schema work items pass a null schema. A schema item passes the schema after any
            // SCHEMA_NAME diff, so a move and a rename are checked together.
            String schema = item instanceof VbztSchemaWorkItem
                ? ((VbztSchemaWorkItem) item).getNewSchemaName(VbzuDiffAttribute.SCHEMA_NAME) : null;
            try
            {
                if (!item.m_wist.isSchemaObjectInDB(item.getVxxObjectType(), schema, name, item.getVxxObjectType(),
                                                   item.getEntryKey()))
                {
                    return true;
                }
                item.m_wist.logImpact("0010", "0002", new VbztComment("2104", name), new VbztComment("1040"),
                                      item.getVxxObjectType(), item.getEntryKey());
            }
            catch (Exception e)
            {
                item.m_wist.logImpact("0009", "0002", new VbztComment("2011", e.getMessage()), new VbztComment("1065"),
                                      item.getVxxObjectType(), item.getEntryKey());
                VxxtTRACE.stackTrace(e);
            }
            // Reached both when the name is taken and when the lookup failed.
            return false;
        }
    };
}
