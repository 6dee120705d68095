package oracle.sysman.vbz.vbzu;

import java.io.Serializable;

/**
 * A value that a diff entry sets, or had before.
 */
public abstract class VbzuDiffValue implements Serializable, Cloneable
{
    /**
     * Two values are equal when they are of one class and print the same.
     */
    public boolean equals(Object other)
    {
        // A subclass whose toString leaves out a field makes values that differ only in that field
        // equal. hashCode matches equals because both use toString.
        return other != null && other.getClass() == getClass()
            && String.valueOf(other).equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
