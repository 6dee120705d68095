package oracle.sysman.vbz.vbzt;

import java.util.Vector;

import oracle.sysman.vbz.vbzu.VbzuGrant;
import oracle.sysman.vbz.vbzu.VbzuGrantId;
import oracle.sysman.vbz.vbzu.VbzuGrants;
import oracle.sysman.vxx.VxxBugCheckException;

/**
 * A grant in a translation. It joins the grant lists of the work items it concerns (its object,
 * grantee and grantor); each touches it while revoking and untouches it while granting, and the
 * last one to untouch writes the grant, once every participant is done.
 */
public class VbztGrant extends VbzuGrant
{
    /**
     * Work-item classes searched for each of object, grantee and grantor. One key may match items
     * of several classes, and each joins as a participant.
     */
    private static final String[] CLASSES = {VbztWorkItem.TABLE, VbztWorkItem.VIEW, VbztWorkItem.INDEX,
        VbztWorkItem.SEQUENCE, VbztWorkItem.PROCEDURE, VbztWorkItem.FUNCTION, VbztWorkItem.PACKAGE,
        VbztWorkItem.USER, VbztWorkItem.ROLE};

    private boolean m_newGrant;
    private boolean m_revokeProcessed = false;
    private Vector  m_participants = new Vector();
    private Vector  m_touched = new Vector();
    private Vector  m_dependsOn = new Vector();

    /**
     * VxxBugCheckException when an object grant names no object.
     */
    VbztGrant(VbzuGrant grant, boolean newGrant, VbztTranslator wist) throws VxxBugCheckException
    {
        super(grant.getGrantId());
        // The object is required only for grant type 2; getSQL and getGrantorName treat type 2 the
        // same way.
        if (grant.getGrantId().getGrantType() == 2 && grant.getGrantId().getObject() == null)
        {
            throw new VxxBugCheckException("object grant without object");
        }
        setPlanGrantFlag(grant.getPlanGrantFlag());
        m_newGrant = newGrant;
        VbzuGrantId id = grant.getGrantId();
        String[] keys = {id.getObject(), id.getGrantee(), id.getGrantor()};
        for (int k = 0; k < keys.length; k++)
        {
            // A null key matches nothing and is skipped.
            for (int c = 0; keys[k] != null && c < CLASSES.length; c++)
            {
                VbztWorkItem item = wist.findEntry(CLASSES[c], keys[k]);
                // The contains check keeps a work item found through two keys, such as a user who
                // is both grantee and grantor, from joining twice. It also keeps the grant from
                // being added to that item's list twice.
                if (item != null && !m_participants.contains(item))
                {
                    m_participants.addElement(item);
                    item.addToGrantList(this);
                }
            }
        }
    }

    public boolean getNewGrant()
    {
        return m_newGrant;
    }

    boolean getRevokeProcessed()
    {
        return m_revokeProcessed;
    }

    void setRevokeProcessed(boolean processed)
    {
        m_revokeProcessed = processed;
    }

    /**
     * A participant is held once, so touching twice is harmless and a single untouch clears it.
     */
    void touchParticipant(VbztWorkItem item)
    {
        if (!m_touched.contains(item))
        {
            m_touched.addElement(item);
        }
    }

    void unTouchParticipant(VbztWorkItem item)
    {
        m_touched.removeElement(item);
    }

    /**
     * True once every participant that touched the grant has untouched it.
     */
    boolean allTouched()
    {
        // Also true before anyone has touched the grant.
        return m_touched.isEmpty();
    }

    boolean someDropCreated()
    {
        for (int i = 0; i < m_participants.size(); i++)
        {
            if (((VbztWorkItem) m_participants.elementAt(i)).getState() == 4)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the object grants of the list that gave this grant's grantor the privilege.
     */
    void findDependents(VbzuGrants grants)
    {
        VbzuGrantId id = getGrantId();
        for (int i = 0; i < grants.getSize(); i++)
        {
            VbzuGrantId other = ((VbzuGrant) grants.elementAt(i)).getGrantId();
            // String.valueOf turns a null field into "null", so a null never throws. The other
            // grant's grantee must equal this grant's grantor.
            if (other.getGrantType() == 2 && String.valueOf(other.getObject()).equals(id.getObject())
                && String.valueOf(other.getGrantName()).equals(id.getGrantName())
                && String.valueOf(other.getGrantee()).equals(id.getGrantor()))
            {
                m_dependsOn.addElement(grants.elementAt(i));
            }
        }
    }

    private static String mapped(String name, boolean after, VbztTranslator wist)
    {
        // Only schema names are passed here; getSQL maps the object's schema part, never its name.
        return after ? wist.getSchemaMap().applyMap(name) : name;
    }

    /**
     * The user an object grant must be made as (its grantor, after the schema map when after),
     * or null when the script's own user makes it.
     */
    String getGrantorName(boolean after, VbztTranslator wist)
    {
        String grantor = getGrantId().getGrantor();
        // Null for non-object grants, for a grant without a grantor, and when the grantor is the
        // destination login user (compared ignoring case).
        if (getGrantId().getGrantType() != 2 || grantor == null
            || grantor.equalsIgnoreCase(wist.getDestCred().username))
        {
            return null;
        }
        return mapped(grantor, after, wist);
    }

    String getGranteeName(boolean after, VbztTranslator wist)
    {
        return mapped(getGrantId().getGrantee(), after, wist);
    }

    /**
     * The GRANT, or with revoke the REVOKE, statement; cascade revokes a REFERENCES privilege
     * with the foreign keys that use it.
     */
    String getSQL(boolean after, boolean cascade, VbztTranslator wist, boolean revoke)
    {
        VbzuGrantId id = getGrantId();
        String on = "";
        if (id.getGrantType() == 2)
        {
            String object = id.getObject();
            // The object key is "SCHEMA.NAME". Splitting at the first dot maps only the schema,
            // and any further dots stay in the name.
            int dot = object.indexOf('.');
            on = " ON " + VbztWorkItem.getQuotedName(mapped(object.substring(0, dot), after, wist)) + "."
                + VbztWorkItem.getQuotedName(object.substring(dot + 1));
        }
        String grantee = VbztWorkItem.getQuotedName(getGranteeName(after, wist));
        // CASCADE CONSTRAINTS is added only to a REVOKE of REFERENCES, and only when cascade is
        // set.
        return revoke ? "REVOKE " + id.getGrantName() + on + " FROM " + grantee
                        + (cascade && id.getGrantName().equals("REFERENCES") ? " CASCADE CONSTRAINTS" : "")
            : "GRANT " + id.getGrantName() + on + " TO " + grantee;
    }

    /**
     * The step that revokes the grant (kind SQL, or NO_OP when another object revoked it), with
     * the grant as its revert, run as user when flags ask for it.
     */
    void genBeforeGrantStep(VbztScript script, VbztTranslator wist, Object comments, String kind, String sql,
                            int flags, String user)
    {
        // The revert is the GRANT under the unmapped names (after false), restoring the grant as
        // it was. kind is compared by reference, so only the SQL constant itself gets a revert
        // text.
        script.putStep(comments, kind, sql, kind, kind == VbztScript.SQL ? getSQL(false, false, wist, false) : null,
                       flags, user);
    }

    /**
     * The step that makes the grant, with the revoke as its revert.
     */
    void genGrantStep(VbztScript script, VbztTranslator wist, Object comments, String kind, String sql,
                      int flags, String user)
    {
        // The revert is a REVOKE under the mapped names (after true), the names the grant is made
        // with.
        script.putStep(comments, kind, sql, kind, kind == VbztScript.SQL ? getSQL(true, false, wist, true) : null,
                       flags, user);
    }
}
