package oracle.sysman.cmSDK;

import oracle.sysman.vbo.vboz.VbozDirectiveImpl;

/**
  The Directive is an instruction for a particular planner to look at a particular
  object in a particular source database, and take it into account in its plan.  The
  plan may indicate the object should be removed from the destination. 
  */
public class CMDirective
{
    /**
     * The wrapper keeps the directive but exposes nothing from it.
     */
    private VbozDirectiveImpl m_directive = null;

    /**
     * Package-private; instances come only from CMPlan.addDirective.
     */
    CMDirective(VbozDirectiveImpl dir)
    {
        m_directive = dir;
    }
}
