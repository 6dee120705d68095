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
            if (!Character.isWhitespace(value.charAt(i)))
            {
                result.append(value.charAt(i));
            }
        }
        return result.toString();
    }
}
