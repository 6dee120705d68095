package oracle.sysman.vxx;

/**
 * Database object types: the index of each type and the name the dictionary gives it.
 */
public class VxxTypeConstants
{
    /**
     * A name's position here is its type index, for example TABLE is 13. Inserting or reordering
     * names shifts every later index.
     */
    private static final String[] NAMES = {
        "CLUSTER", "DATABASE LINK", "DATAFILE", "FUNCTION", "INDEX", "PACKAGE", "PACKAGE BODY",
        "PROCEDURE", "PROFILE", "ROLE", "ROLLBACK SEGMENT", "SEQUENCE", "SYNONYM", "TABLE",
        "TABLESPACE", "TRIGGER", "USER", "VIEW", "DIRECTORY", "LIBRARY", "INDEXTYPE", "OPERATOR",
        "TYPE BODY", "JAVA SOURCE", "JAVA CLASS", "JAVA RESOURCE", "CONSUMER GROUP", "QUEUE",
        "ARRAY TYPE", "TABLE TYPE", "OBJECT TYPE", "REFRESH GROUP", "SNAPSHOT", "SNAPSHOT LOG",
        "TYPE", "CONSTRAINT"};

    /**
     * The type's name, or null for an index that names no type.
     */
    public static String typeIndextoName(int index)
    {
        return index >= 0 && index < NAMES.length ? NAMES[index] : null;
    }

    /**
     * The index of a type name, -1 for a name that is not known. A materialized view counts as a
     * snapshot.
     */
    public static int typeNameToIndex(String name)
    {
        if (name == null)
        {
            return -1;
        }
        // Case and outer spaces are ignored. "materialized view" gives 32 (SNAPSHOT), and
        // "materialized view log" gives 33 (SNAPSHOT LOG).
        name = name.trim().toUpperCase().replace("MATERIALIZED VIEW", "SNAPSHOT");
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }
}
