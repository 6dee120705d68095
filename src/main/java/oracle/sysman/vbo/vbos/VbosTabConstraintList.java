/*
 * Finds a table constraint by exact, case-sensitive name, returning the first match in list order
 * or null when none has it.
 */
package oracle.sysman.vbo.vbos;

import java.util.Vector;

import oracle.sysman.vbo.vbos.VbosTablePackage.VbosTabConstraint;

/**
 * A table's constraints (VbosTabConstraint).
 */
public class VbosTabConstraintList extends Vector
{
    public VbosTabConstraint constraintWithName(String name)
    {
        for (int i = 0; i < size(); i++)
        {
            if (((VbosTabConstraint) elementAt(i)).name.equals(name))
            {
                return (VbosTabConstraint) elementAt(i);
            }
        }
        return null;
    }
}
