/*
 * Stand-in for the management framework's message catalog. The catalogs are not part of this
 * project, so no text is made up: a message is the bundle name and the id (e.g. "Vbz-3214"),
 * followed by its arguments.
 */
package oracle.sysman.emSDK.common.nls;

public class MessageBundle
{
    private String m_name;

    private MessageBundle(String name)
    {
        m_name = name;
    }

    public static MessageBundle getMessageBundle(String name)
    {
        return new MessageBundle(name);
    }

    public String getMessage(String id, boolean withId)
    {
        return getMessage(id, withId, new Object[0]);
    }

    public String getMessage(String id, boolean withId, Object[] args)
    {
        StringBuffer text = new StringBuffer(m_name + "-" + id);
        for (int i = 0; i < args.length; i++)
        {
            text.append(" ").append(args[i]);
        }
        return text.toString();
    }
}
