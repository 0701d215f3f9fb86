/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and cuts it into
 * speech segments using the energy check in WavUtil. Each frame read is judged silent or not. The
 * thread raises onBeginningOfSpeech on the first loud frame and keeps appending frames. After the
 * fifth silent frame in a row it raises onEndOfSpeech and hands the segment to onMicBuffer as both
 * samples and bytes. Volatile flags set by start, pause, resume, stop and kill steer the loop from
 * the caller's thread, and audio still buffered when the loop ends is delivered even after a kill.
 */
package com.android.eqra.fobeid.recognition.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOError;

public class WavRecorderHighLevel {

    private final int RECORDER_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private final int RECORDER_SAMPLERATE = 16000; // PCM_SAMPLE_RATE 16000
    private final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;//AUDIOIO_IN_FORMAT
    private final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // BIT_PER_SAMPLE 2 bytes (16-bit)

    private int RECORDER_BUFFER_SIZE = 0;
    private volatile boolean isRecording = false;
    private volatile boolean isForceStop = false;
    private volatile boolean isPause = false;
    private AudioRecord recorder;
    private Thread cThread;
    private WavRecorderListener callback;

    public WavRecorderHighLevel(final WavRecorderListener NewWavRecorderListener) {
        this.setListener(NewWavRecorderListener);
    }


    public void startRecording() {
        recorder = null;
        isForceStop = false;


        try {
            int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
            // The AudioRecord buffer and each read are twice the device minimum; for example, a
            // minimum of 1280 bytes gives 2560-byte reads, which is 1280 samples or 80 ms at 16
            // kHz.
            RECORDER_BUFFER_SIZE = bufferSize * 2;

            recorder = new AudioRecord(
                    RECORDER_AUDIO_SOURCE, RECORDER_SAMPLERATE,
                    RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,
                    RECORDER_BUFFER_SIZE);

            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                recorder.release();
            }
            recorder.startRecording();

            isRecording = true;

            callback.onStartRecorder();

            // The speech callbacks and onMicBuffer run on this thread, not on the thread that
            // called startRecording.
            cThread = new Thread(new Runnable() {
                public void run() {
                    writeAudioDataToFile();
                }
            }, "Transcription Thread");
            if (cThread != null)
                cThread.start();

        } catch (IllegalArgumentException e) {
            String error = e.toString();
            stackTrace(error);
        } catch (IllegalStateException e) {
            String error = e.toString();
            stackTrace(error);
        } catch (OutOfMemoryError e) {
            String error = e.toString();
            stackTrace(error);
        } catch (NullPointerException e) {
            String error = e.toString();
            stackTrace(error);
        } catch (Exception e) {
            String error = e.toString();
            stackTrace(error);
        } catch (StackOverflowError e) {
            String error = e.toString();
            stackTrace(error);
        } catch (IOError e) {
            String error = e.toString();
            stackTrace(error);
        }

    }


    private void writeAudioDataToFile() {
        try {
            // Accumulators for the current segment, kept in parallel as samples and raw bytes; the
            // merge helpers return new copies, so reusing inputBuffer on the next read leaves them
            // unchanged.
            byte[] byte_buffer = new byte[0];
            short[] short_buffer = new short[0];
            byte[] inputBuffer = new byte[RECORDER_BUFFER_SIZE];

            boolean isSpeaking = false;
            int silentCount = 0;
            while (!isForceStop && recorder != null && isRecording) {
                // No reads happen while paused, but frames already accumulated stay and go out
                // with the next delivered segment.
                if (isPause) {
                    // pausing resets the speech detection state
                    isSpeaking = false;
                    silentCount = 0;
                    continue;
                }
                int numBytes = recorder.read(inputBuffer, 0, RECORDER_BUFFER_SIZE);

                if (-3 == numBytes) continue;

                short[] frame = WavUtil._ConvertBytesToShorts(inputBuffer);

                // Trace from a fresh start for frames S S V V S S S S S (S silent, V loud): the
                // two S frames are appended with counts 1 and 2, the V frames start speech and
                // reset the count, the next four S frames are appended as trailing silence, and
                // the fifth S frame ends speech and delivers all nine frames.
                if (WavUtil._isSilentVad(frame)) {
                    silentCount++;
                    // Up to four silent frames are kept whether or not speech has started, so a
                    // short gap inside speech stays in the segment; only a loud frame or a pause
                    // resets the count.
                    if (silentCount <= 4) {
                        short_buffer = WavUtil._MergeShorts(short_buffer, frame);
                        byte_buffer = WavUtil._MergeBytes(byte_buffer, inputBuffer);
                        continue;
                    }
                    // Only the fifth silent frame after speech flushes the segment; later silent
                    // frames fall through with isSpeaking false and are dropped, so silence before
                    // the next segment is not kept.
                    if (isSpeaking) {
                        if (callback != null) {
                            callback.onEndOfSpeech();
                        }
                        short_buffer = WavUtil._MergeShorts(short_buffer, frame);
                        byte_buffer = WavUtil._MergeBytes(byte_buffer, inputBuffer);

                        if (callback != null) {
                            callback.onMicBuffer(short_buffer, byte_buffer);
                        }

                        // New empty arrays start the next segment; the delivered arrays are not
                        // touched again here, so the listener may keep them.
                        short_buffer = new short[0];
                        byte_buffer = new byte[0];
                    }
                    isSpeaking = false;
                    continue;
                } else {
                    // Fires once per segment: on the first loud frame after a flush, after the
                    // start, or after a pause.
                    if (!isSpeaking) {
                        if (callback != null) {
                            callback.onBeginningOfSpeech();
                        }
                    }

                    short_buffer = WavUtil._MergeShorts(short_buffer, frame);
                    byte_buffer = WavUtil._MergeBytes(byte_buffer, inputBuffer);
                    isSpeaking = true;
                    silentCount = 0;
                }
            }

            // Flushes a partly built segment, whether speech or leading silent frames, when a stop
            // or a kill ends the loop; an exception skips this step.
            if (short_buffer.length > 0 && byte_buffer.length > 0) {
                if (callback != null) {
                    callback.onMicBuffer(short_buffer, byte_buffer);
                }
            }
        } catch (OutOfMemoryError e) {
            stackTrace(e.toString());
        } catch (Exception ex) {
            stackTrace(ex.toString());
        } catch (StackOverflowError e) {
            stackTrace(e.toString());
        } catch (IOError e) {
            stackTrace(e.toString());
        }
    }

    public void stopRecording() {
        normalStopRecording();
    }

    public void killRecording() {
        isForceStop = true;
        normalStopRecording();
    }

    public void normalStopRecording() {
        try {
            if (recorder != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.stop();
                    recorder.release();
                }
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (OutOfMemoryError e) {
        } catch (NullPointerException e) {
        } catch (Exception e) {
        } catch (StackOverflowError e) {
        } catch (IOError e) {
        } finally {
            if (!isForceStop) {
                callback.onStopRecorder();
            }

            isRecording = false;

            if (isForceStop) {
                recorder = null;
            }
        }
    }

    public void resume() {
        if (recorder != null) {
            isPause = false;
            callback.onResumeRecorder();
        }
    }

    public void pause() {
        if (recorder != null) {
            isPause = true;
            callback.onPauseRecorder();
        }
    }

    /**
     * Same failure path as the catches in startRecording: it sets isForceStop, stops and releases
     * an initialized recorder, and reports the message through onErrorRecorder.
     */
    private void stackTrace(String error) {
        isForceStop = true;
        try {
            if (recorder != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.stop();
                    recorder.release();
                }
                isRecording = false;
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        } catch (StackOverflowError e) {
        } catch (IOError e) {
        } finally {
            isRecording = false;
            recorder = null;
            callback.onErrorRecorder(error.toString());
        }
    }



    /*
     * Interface
     */

    public interface WavRecorderListener {
        public void onMicBuffer(final short[] short_buffer, final byte[] byte_buffer);

        public void onBeginningOfSpeech();

        public void onEndOfSpeech();

        public void onPauseRecorder();

        public void onResumeRecorder();

        public void onStartRecorder();

        public void onStopRecorder();

        public void onErrorRecorder(final String Exception);
    }

    private void setListener(final WavRecorderListener NewWavRecorderListener) {
        callback = NewWavRecorderListener;
    }

}
