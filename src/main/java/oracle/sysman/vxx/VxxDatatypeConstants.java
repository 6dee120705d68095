package oracle.sysman.vxx;

/**
 * Column datatypes: the index of each datatype and its name. 0 to 8 are the Oracle7 types, 9 to
 * 12 the LOBs, 13 stands for a user-defined (object) type, 15 and 16 are the timestamps.
 */
public class VxxDatatypeConstants
{
    private static final String[] NAMES = {
        "CHAR", "VARCHAR2", "NUMBER", "LONG", "DATE", "RAW", "LONG RAW", "ROWID", "MLSLABEL",
        "BLOB", "CLOB", "NCLOB", "BFILE", "OBJECT", "UROWID", "TIMESTAMP",
        "TIMESTAMP WITH TIME ZONE"};

    public static String typeIndexToName(int index)
    {
        return index >= 0 && index < NAMES.length ? NAMES[index] : null;
    }

    /**
     * The index of a datatype name ("VARCHAR2", "NUMBER", "TIMESTAMP(6)" ...); synonyms map to
     * their base type, and any other name gives 13.
     */
    public static int typeNameToIndex(String name)
    {
        String base = name.trim().toUpperCase().replaceAll("\\(\\d+\\)", "");
        if (base.equals("NCHAR") || base.equals("CHARACTER"))
        {
            return 0;
        }
        if (base.equals("VARCHAR") || base.equals("NVARCHAR2") || base.equals("CHARACTER VARYING"))
        {
            return 1;
        }
        if (base.equals("INTEGER") || base.equals("FLOAT") || base.equals("DECIMAL")
            || base.equals("NUMERIC") || base.equals("SMALLINT"))
        {
            return 2;
        }
        if (base.startsWith("TIMESTAMP WITH") || base.startsWith("INTERVAL"))
        {
            return 16;
        }
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equals(base))
            {
                return i;
            }
        }
        return 13;
    }

    /**
     * True for the datatypes an Oracle7 database knows.
     */
    public static boolean isO7Type(int index)
    {
        return index >= 0 && index <= 8;
    }
}
