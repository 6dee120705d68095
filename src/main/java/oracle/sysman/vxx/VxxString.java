package oracle.sysman.vxx;

/**
 * String helpers.
 */
public class VxxString
{
    /**
     * Returns the string without any white space, or null for null.
     */
    public static String removeSpaces(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuffer result = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            // isWhitespace covers tabs and line breaks, but not the non-breaking space.
            if (!Character.isWhitespace(value.charAt(i)))
            {
                result.append(value.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * A name as the database keeps it: upper case unless it is in double quotes, which are then
     * taken off.
     */
    public static String upCaseIfNotQuoted(String name)
    {
        // A lone '"' is not treated as quoted. Quoted text keeps its case: "\"Emp\"" gives Emp,
        // while emp gives EMP.
        if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
        {
            return name.substring(1, name.length() - 1);
        }
        return name == null ? null : name.toUpperCase();
    }
}
