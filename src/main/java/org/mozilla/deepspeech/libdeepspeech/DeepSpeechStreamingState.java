/*
 * Wraps one SWIGTYPE_p_StreamingState so callers can hold it and read it back with get().
 */
package org.mozilla.deepspeech.libdeepspeech;

public final class DeepSpeechStreamingState {
  private SWIGTYPE_p_StreamingState _sp;

  public DeepSpeechStreamingState(SWIGTYPE_p_StreamingState sp) {
    this._sp = sp;
  }

  public SWIGTYPE_p_StreamingState get() {
    return this._sp;
  }
}
