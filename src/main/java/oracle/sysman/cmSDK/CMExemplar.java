package oracle.sysman.cmSDK;

import oracle.sysman.vbo.vboz.VbozExemplarImpl;

/**
  An exemplar is a text-based description of a database object, usually in the form of a
  sequence of SQL statements. An exemplar describes a database object as it exists in
  some source schema.

  This class is one that is created when a CMPlan object calls addExemplar.  
  Do not instantiate this class directly.  
  */
public class CMExemplar
{
    private VbozExemplarImpl  m_exemplar = null;      
    
    /**
     * Package-private; instances come only from CMPlan.addExemplar, after the exemplar has been
     * saved.
     */
    CMExemplar(VbozExemplarImpl theExemplar)
    {
        m_exemplar = theExemplar;
    }
}
