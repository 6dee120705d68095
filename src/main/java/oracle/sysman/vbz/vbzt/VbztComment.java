package oracle.sysman.vbz.vbzt;

import oracle.sysman.emSDK.common.nls.MessageBundle;

/**
 * A line of the translation log, of the impact report or of the script's comments: a message id
 * of the "Vbz" catalog with its arguments, turned into text when printed.
 */
public class VbztComment
{
    /**
     * Static: one bundle shared by every comment.
     */
    private static MessageBundle m_bundle = MessageBundle.getMessageBundle("Vbz");
    private String   m_id;
    private String[] m_args;

    public VbztComment(String id, String... args)
    {
        m_id = id;
        // With no arguments args is an empty array, not null.
        m_args = args;
    }

    public String toString()
    {
        // The text is looked up on each call, not when the comment is made.
        return m_bundle.getMessage(m_id, false, m_args);
    }
}
