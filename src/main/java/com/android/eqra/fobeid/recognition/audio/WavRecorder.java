/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread, passes each block
 * read to a WavRecorderListener and keeps a copy of all of it in memory. startRecording opens the
 * AudioRecord and starts the thread. pause and resume only toggle a flag that the thread polls,
 * and stopRecording or killRecording end the loop by clearing isRecording or setting isForceStop.
 * The volatile flags are the state shared between the caller's thread and the recording thread. A
 * normal stop hands the whole buffer over through onEndMicBuffer; a kill or an error suppresses
 * it.
 */
package com.android.eqra.fobeid.recognition.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOError;

@SuppressWarnings("deprecation")
public class WavRecorder {

    private final int RECORDER_SAMPLERATE = 16000; //  PCM_SAMPLE_RATE 16000
    private final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;//AUDIOIO_IN_FORMAT
    private final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // BIT_PER_SAMPLE 2 bytes (16-bit)
    private int bufferSize = 0;
    /**
     * Volatile so that writes from the caller's thread reach the recording loop without locking.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isForceStop = false;
    private volatile boolean isPause = false;
    private AudioRecord recorder;
    private ByteArrayOutputStream memoryOutputStream;
    private WavRecorderListener listener;

    public interface WavRecorderListener {
        public void onReadMicBuffer(final byte[] byteBuff, final int offset, final int size);

        public void onEndMicBuffer(final ByteArrayOutputStream memoryOutputStream);

        public void onPauseRecorder();

        public void onResumeRecorder();

        public void onStartRecorder();

        public void onStopRecorder();

        public void onErrorRecorder(final String Exception);
    }

    public WavRecorder(WavRecorderListener l) {
        this.LoaderRecognitionStatus(l);
        // This minimum size is used both as the AudioRecord buffer size and as the size of every
        // read.
        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    public void startRecording() {
        recorder = null;
        memoryOutputStream = null;
        isForceStop = false;
        isPause = false;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING, bufferSize);

            // init
            memoryOutputStream = new ByteArrayOutputStream();

            // An uninitialized recorder is released here, so the following startRecording throws
            // IllegalStateException; the catch routes that to stackTrace and onErrorRecorder.
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                recorder.release();
            }
            recorder.startRecording();

            // Set before the thread starts so the loop condition is already true on its first
            // check.
            isRecording = true;

            listener.onStartRecorder();

            Thread recordingThread = new Thread() {
                public void run() {
                    synchronized (this) {
                        writeAudioDataToFile();
                    }
                }
            };


            recordingThread.start();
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
            byte byteBuff[] = new byte[bufferSize];
            while (!isForceStop && recorder != null && isRecording) {
                if (!isPause) {
                    // byteBuff is reused for every read, so the listener gets the same array each
                    // time and must copy any bytes it keeps; reads returning -3,
                    // AudioRecord.ERROR_INVALID_OPERATION, are skipped.
                    int numBytes = recorder.read(byteBuff, 0, bufferSize);
                    if (-3 != numBytes) {
                        listener.onReadMicBuffer(byteBuff, 0, numBytes);
                        memoryOutputStream.write(byteBuff, 0, numBytes);
                    }
                }
            }
            // Reached once a stop or a kill clears the loop condition; onEndMicBuffer runs on this
            // recording thread, not on the caller's.
            memoryOutputStream.close();
            if (!isForceStop) {
                listener.onEndMicBuffer(memoryOutputStream);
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

    /**
     * isForceStop is set before normalStopRecording so that its finally block skips onStopRecorder
     * and nulls the recorder, and the recording loop then skips onEndMicBuffer.
     */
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
                listener.onStopRecorder();
            }

            // Clearing isRecording is what ends the recording loop after a normal stop.
            isRecording = false;

            if (isForceStop) {
                recorder = null;
            }
        }
    }

    public void resume() {
        if (recorder != null) {
            isPause = false;
            listener.onResumeRecorder();
        }
    }

    public void pause() {
        if (recorder != null) {
            isPause = true;
            listener.onPauseRecorder();
        }
    }

    /**
     * Shared failure path for both threads: it sets isForceStop first so no end-of-buffer callback
     * follows, stops and releases the recorder if it was initialized, and reports the message
     * through onErrorRecorder.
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
            listener.onErrorRecorder(error.toString());
        }
    }

    public void LoaderRecognitionStatus(final WavRecorderListener l) {
        listener = l;
    }

}
