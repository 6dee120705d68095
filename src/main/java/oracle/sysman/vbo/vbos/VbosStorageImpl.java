/*
 * Keeps four segment storage settings of a VbosLobDSIXAttributes in step by index 0 to 3, so every
 * operation loops over the same parallel ATTRIBUTES and KEYWORDS arrays through the get, set and
 * differs accessors, with index 0 also carrying iniExtentUnit. applyDiff writes one diff into a
 * storage object, compareStorageAttrs turns differences into diff entries, storageClause renders
 * them as DDL text, and applyPMO resets them for a plan option.
 */
package oracle.sysman.vbo.vbos;

import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.vboz.VbozPlanPackage;
import oracle.sysman.vbo.vboz.VbozPlanPackage.VbozPMOAttributes;
import oracle.sysman.vbz.vbzu.VbzuAssertionException;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuIntKOrMDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuUniquenessException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * The segment storage attributes shared by the objects that have a segment: INITIAL (with its
 * unit), MINEXTENTS, FREELISTS and FREELIST GROUPS. 0 is not set.
 */
public class VbosStorageImpl
{
    /**
     * ATTRIBUTES, KEYWORDS, get and set all use the same index for the same attribute, so adding
     * or reordering one means changing all four.
     */
    private static final VbzuDiffAttribute[] ATTRIBUTES = { VbzuDiffAttribute.INIEXTENT,
        VbzuDiffAttribute.MINEXTENT, VbzuDiffAttribute.FREELISTS, VbzuDiffAttribute.FREELIST_GROUPS };
    private static final String[] KEYWORDS = { "INITIAL", "MINEXTENTS", "FREELISTS", "FREELIST GROUPS" };

    private static int get(VbosLobDSIXAttributes storage, int i)
    {
        // Index 3, and any index above it, reads freeListGroups.
        return i == 0 ? storage.iniExtent : i == 1 ? storage.minExtent : i == 2 ? storage.freeLists
                                                                                : storage.freeListGroups;
    }

    private static void set(VbosLobDSIXAttributes storage, int i, int value)
    {
        if (i == 0)
        {
            storage.iniExtent = value;
        }
        else if (i == 1)
        {
            storage.minExtent = value;
        }
        else if (i == 2)
        {
            storage.freeLists = value;
        }
        else
        {
            storage.freeListGroups = value;
        }
    }

    private static boolean differs(VbosLobDSIXAttributes lhs, VbosLobDSIXAttributes rhs, int i)
    {
        // For INITIAL the unit counts too: 10 with unit 2 and 10 with unit 4 differ although both
        // values are 10.
        return get(lhs, i) != get(rhs, i) || (i == 0 && lhs.iniExtentUnit != rhs.iniExtentUnit);
    }

    /**
     * Applies a storage diff; false when the diff names no storage attribute. The initial extent
     * takes the unit of a VbzuIntKOrMDiffValue.
     */
    public static boolean applyDiff(VbzuDiffEntry diff, VbosLobDSIXAttributes storage)
        throws VboDiffNotAppliedException
    {
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            if (diff.getAttributeType() == ATTRIBUTES[i])
            {
                // The new value is tried on a clone, so storage is left untouched when the diff is
                // refused; the new value must be a VbzuIntegerDiffValue or the cast fails.
                VbosLobDSIXAttributes value = (VbosLobDSIXAttributes) storage.clone();
                set(value, i, ((VbzuIntegerDiffValue) diff.getNewValue()).intValue());
                // A plain integer value for INITIAL leaves the clone with the old unit.
                if (i == 0 && diff.getNewValue() instanceof VbzuIntKOrMDiffValue)
                {
                    value.iniExtentUnit = (short) ((VbzuIntKOrMDiffValue) diff.getNewValue()).getScale();
                }
                // A diff that changes neither the value nor, for INITIAL, the unit is refused with
                // code 0.
                if (!differs(value, storage, i))
                {
                    throw new VboDiffNotAppliedException(0);
                }
                set(storage, i, get(value, i));
                // For indexes other than 0 the clone's unit is the old one, so this copy changes
                // nothing.
                storage.iniExtentUnit = value.iniExtentUnit;
                return true;
            }
        }
        // None of the four attributes matched, so the caller can hand the diff to another handler.
        return false;
    }

    /**
     * Adds a diff for each storage attribute where lhs differs from rhs.
     */
    static void compareStorageAttrs(VbzuDiffSubobject subobject, VbzuDiffSubobjectId id,
                                    VbosLobDSIXAttributes lhs, VbosLobDSIXAttributes rhs,
                                    VbzuDiffCollection diffs)
    {
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            if (differs(lhs, rhs, i))
            {
                try
                {
                    // Only INITIAL carries its real unit; the other attributes are sent with unit
                    // 1. An insert that fails is traced and skipped, so the collection then lacks
                    // that entry.
                    diffs.insert(new VbzuDiffEntry(ATTRIBUTES[i], subobject, id,
                        new VbzuIntKOrMDiffValue(get(lhs, i), i == 0 ? lhs.iniExtentUnit : 1),
                        new VbzuIntKOrMDiffValue(get(rhs, i), i == 0 ? rhs.iniExtentUnit : 1)));
                }
                catch (VbzuAssertionException e)
                {
                    VxxtTRACE.out(e.reason);
                }
                catch (VbzuUniquenessException e)
                {
                    VxxtTRACE.out(e.reason);
                }
            }
        }
    }

    /**
     * " STORAGE (...)" with each attribute that is set in current and differs from base, or "".
     */
    static String storageClause(VbosLobDSIXAttributes current, VbosLobDSIXAttributes base)
    {
        String clause = "";
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            // A value of 0 in current is never written, even where base has a value, so resetting
            // an attribute to its default yields no clause for it.
            if (get(current, i) != 0 && differs(current, base, i))
            {
                // Unit 2 appends K, unit 4 appends M, any other unit nothing; e.g. iniExtent 64
                // with unit 2 and a differing minExtent 1 give " INITIAL 64K MINEXTENTS 1".
                clause += " " + KEYWORDS[i] + " " + get(current, i)
                    + (i > 0 ? "" : current.iniExtentUnit == 2 ? "K" : current.iniExtentUnit == 4 ? "M" : "");
            }
        }
        // substring(1) drops the leading space, so the example above becomes " STORAGE (INITIAL
        // 64K MINEXTENTS 1)".
        return clause.equals("") ? "" : " STORAGE (" + clause.substring(1) + ")";
    }

    /**
     * Applies the plan's option for physical attributes, then its tablespace when it names one.
     */
    public static void applyPMO(VbozPMOAttributes options, VbosLobDSIXAttributes storage)
    {
        // The option is applied first so that a tablespace named by the plan wins over the reset
        // that PMO_DEFAULT_ALL makes.
        applyPMO(options.option, storage);
        if (options.tablespace != null)
        {
            storage.tablespace = options.tablespace;
        }
    }

    /**
     * PMO_DEFAULT_STORAGE leaves the storage attributes unset, PMO_DEFAULT_ALL the tablespace too;
     * PMO_KEEP keeps them.
     */
    public static void applyPMO(int option, VbosLobDSIXAttributes storage)
    {
        // Any other option, such as PMO_KEEP, leaves the four values and the unit as they are.
        if (option == VbozPlanPackage.PMO_DEFAULT_STORAGE || option == VbozPlanPackage.PMO_DEFAULT_ALL)
        {
            for (int i = 0; i < ATTRIBUTES.length; i++)
            {
                set(storage, i, 0);
            }
            // Unit 1 is the one storageClause writes with no suffix.
            storage.iniExtentUnit = 1;
        }
        if (option == VbozPlanPackage.PMO_DEFAULT_ALL)
        {
            // The tablespace is reset to an empty string, not to null.
            storage.tablespace = "";
        }
    }
}
