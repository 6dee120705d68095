package oracle.sysman.vxx;

/**
 * The numbers by which the plan builder tells column datatypes apart: 0 CHAR, 1 VARCHAR2, 2 NUMBER,
 * 3 LONG, 4 DATE, 5 RAW, 6 LONG RAW, 7 ROWID, 8 MLSLABEL, 9 BLOB, 10 CLOB, 11 NCLOB, 12 BFILE,
 * 13 any other (object) type, 15 TIMESTAMP, 16 INTERVAL.
 */
public class VxxDatatypeConstants
{
    private static final String[] NAMES = { "CHAR NCHAR", "VARCHAR2 NVARCHAR2 VARCHAR", "NUMBER FLOAT INTEGER",
        "LONG", "DATE", "RAW", "LONG RAW", "ROWID UROWID", "MLSLABEL", "BLOB", "CLOB", "NCLOB", "BFILE" };

    public static int typeNameToIndex(String name)
    {
        if (name.startsWith("TIMESTAMP"))
        {
            return 15;
        }
        if (name.startsWith("INTERVAL"))
        {
            return 16;
        }
        for (int i = 0; i < NAMES.length; i++)
        {
            if ((" " + NAMES[i] + " ").indexOf(" " + name + " ") >= 0)
            {
                return i;
            }
        }
        return 13;
    }
}
