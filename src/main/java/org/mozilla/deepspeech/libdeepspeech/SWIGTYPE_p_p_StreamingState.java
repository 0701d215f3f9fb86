/*
 * Stores a long handle from the two-argument constructor, or 0 by default, and exposes it through
 * getCPtr.
 */
package org.mozilla.deepspeech.libdeepspeech;

public class SWIGTYPE_p_p_StreamingState {
  /**
   * Transient, so Java serialization skips this handle.
   */
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_StreamingState(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_StreamingState() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_StreamingState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
