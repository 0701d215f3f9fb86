/*
 * Holds a long handle set by the two-argument constructor, or 0 from the no-argument one.
 */
package org.mozilla.deepspeech.libdeepspeech;

public class SWIGTYPE_p_p_ModelState {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_ModelState(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_ModelState() {
    swigCPtr = 0;
  }

  /**
   * Returns 0 when given null.
   */
  protected static long getCPtr(SWIGTYPE_p_p_ModelState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
