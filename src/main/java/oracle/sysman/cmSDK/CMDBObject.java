/*
 * Wraps one VboDBObjectImpl and lets callers change it one attribute at a time. Every overload
 * ends in the last setAttribute, which packs attribute, subobject kind, subobject id and value
 * into a VbzuDiffEntry and applies it at once through applyDiff. The scalar forms pass
 * VbzuDiffSubobject.NONE with a null id; the String-id forms wrap the id in a VbzuDiffSubobjectId;
 * the boolean, int, float, String and byte[] forms wrap the value in the matching diff value
 * class. CMClient's factory methods can hand this class a null impl.
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDiffNotAppliedException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbz.vbzu.VbzuBoolDiffValue;
import oracle.sysman.vbz.vbzu.VbzuBytesDiffValue;
import oracle.sysman.vbz.vbzu.VbzuDiffAttribute;
import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobject;
import oracle.sysman.vbz.vbzu.VbzuDiffSubobjectId;
import oracle.sysman.vbz.vbzu.VbzuDiffValue;
import oracle.sysman.vbz.vbzu.VbzuFloatDiffValue;
import oracle.sysman.vbz.vbzu.VbzuIntegerDiffValue;
import oracle.sysman.vbz.vbzu.VbzuStringDiffValue;

public class CMDBObject {

  /**
   * Fixed at construction; may be null when CMClient found no mapping for the type, and then any
   * setter throws NullPointerException.
   */
  private VboDBObjectImpl m_dbObjImpl = null;

  /**
   * Package-private, so callers get instances from CMClient's getExistingCMDBObject or
   * getCMDBObjectForCreate.
   */
  CMDBObject(VboDBObjectImpl dbObjectImpl) {
    m_dbObjImpl = dbObjectImpl;
  }
  
  /**
   * Scalar form: no subobject is addressed, so the kind is NONE and the id null; a String value
   * "x" becomes a VbzuStringDiffValue applied directly to the attribute.
   */
  public void setScalarAttribute(VbzuDiffAttribute attribute, String value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    // The cast is needed: a bare null would fit both the String and the VbzuDiffSubobjectId id
    // parameters, and the call would not compile as ambiguous.
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, 
                 new VbzuStringDiffValue(value));
  }

  public void setScalarAttribute(VbzuDiffAttribute attribute, boolean value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, 
                 new VbzuBoolDiffValue(value));
  }
  
  public void setScalarAttribute(VbzuDiffAttribute attribute, int value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, 
                 new VbzuIntegerDiffValue(value));
  }
  
  public void setScalarAttribute(VbzuDiffAttribute attribute, float value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, 
                 new VbzuFloatDiffValue(value));
  }
  
  public void setScalarAttribute(VbzuDiffAttribute attribute, byte[] value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, 
                 new VbzuBytesDiffValue(value));
  }
  
  /**
   * Takes a prebuilt diff value for value types the other overloads do not cover.
   */
  public void setScalarAttribute(VbzuDiffAttribute attribute, VbzuDiffValue value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, VbzuDiffSubobject.NONE, (VbzuDiffSubobjectId)null, value);
  }

  /**
   * String-id forms build a new VbzuDiffSubobjectId on each call and otherwise match the id-object
   * forms below.
   */
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, String value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), 
                 new VbzuStringDiffValue(value));
  }

  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, boolean value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), 
                 new VbzuBoolDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, int value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), 
                 new VbzuIntegerDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, float value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), 
                 new VbzuFloatDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, byte[] value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), 
                 new VbzuBytesDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          String subobjId, VbzuDiffValue value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, new VbzuDiffSubobjectId(subobjId), value);
  }

  /**
   * Id-object forms only wrap the primitive or String value and delegate to the general
   * setAttribute.
   */
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, String value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, subobjId, new VbzuStringDiffValue(value));
  }

  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, boolean value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, subobjId, new VbzuBoolDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, int value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, subobjId, new VbzuIntegerDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, float value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, subobjId, new VbzuFloatDiffValue(value));
  }
  
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, byte[] value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    setAttribute(attribute, subobj, subobjId, new VbzuBytesDiffValue(value));
  }
  
  /**
   * General form every other setter reaches: one diff entry per call, applied at once with no
   * batching here, and exceptions from applyDiff propagate unchanged.
   */
  public void setAttribute(VbzuDiffAttribute attribute, VbzuDiffSubobject subobj,
                          VbzuDiffSubobjectId subobjId, VbzuDiffValue value)
    throws VboDiffNotAppliedException, VboInsufficientInitException
  {
    VbzuDiffEntry diffEntry = new VbzuDiffEntry(attribute, subobj, subobjId, value);
    m_dbObjImpl.applyDiff(diffEntry);
  }
    
  
  /**
   * Package-private access to the wrapped object for other classes in this package.
   */
  VboDBObjectImpl getVboDBObjectImpl() {
    return m_dbObjImpl;
  }
}
