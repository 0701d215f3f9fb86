/*
 * Keeps one socket.io connection to a recognition server and passes that server's events to a
 * single DeepRecognitionListener. UpdateServerInfo closes any earlier socket and asks
 * ServerInfoWebService for an ip and port, retrying the lookup. It then builds the socket,
 * registers its event handlers and connects. The handlers forward connect, disconnect, error,
 * missing-info and recognize events to cCallback. Outbound traffic is audio chunks sent through
 * flushOStream, closed by endOStream, plus surah position updates that are sent only while
 * connected. Failures inside the socket calls are caught and dropped, so callers learn of problems
 * only through listener callbacks.
 */
package com.android.eqra.fobeid.recognition.deep.socket;

import android.util.Log;

import com.android.eqra.fobeid.recognition.deep.util.ServerInfoResponse;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoWebService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOError;
import java.net.URISyntaxException;

@SuppressWarnings("Duplicates")
public class DeepSocket {

    /**
     * Event names shared with the server. The ones this client receives are bound in
     * UpdateServerInfo and unbound in killSocket. The update events are only ever emitted.
     */
    protected static final String EVENT_RECOGNIZE = "recognize";
    protected static final String EVENT_STREAM_DATA = "stream-data";
    protected static final String EVENT_STREAM_END = "stream-end";
    protected static final String EVENT_STREAM_RESET = "stream-reset";
    protected static final String EVENT_MISSING_SURAH_INFO = "missing-surah-info";
    protected static final String EVENT_UPDATE_SHIFT_SURAH_INFO = "update-shift-surah-info";
    protected static final String EVENT_UPDATE_SURAH_INFO = "update-surah-info";

    /**
     * Keys of the JSON object carried by a recognize event. Recognizer.onRecognize reads the
     * payload using these keys.
     */
    protected static final String JSON_SOCKET_TEXT = "text";
    protected static final String JSON_SOCKET_ARTOKENS = "arTokens";
    protected static final String JSON_SOCKET_PRONOUNCE = "pronounce";
    protected static final String JSON_SOCKET_DIFF = "diff";
    protected static final String JSON_SOCKET_RECOGTIME = "recogTime";
    protected static final String JSON_SOCKET_CID = "cId";

    /**
     * Stays null until UpdateServerInfo builds a socket from a successful lookup. Each later
     * successful lookup replaces it.
     */
    private Socket socket;
    /**
     * The single receiver of connection and recognition events. Every handler checks it for null
     * before calling it.
     */
    protected DeepRecognitionListener cCallback;

    /**
     * Identity values passed unchanged to the server-info lookup on every attempt.
     */
    private String cDeviceId;
    private String cApp;
    private String cLocale;
    private String cGender;
    private String cCountryKey;

    private ServerInfoResponse cServerInfo;
    /**
     * Counts lookup attempts for the lifetime of this object. Each UpdateServerInfo call
     * increments it and nothing in this class resets it. A fresh DeepSocket therefore starts at
     * zero.
     */
    private int CountErrorSearchingPort = 0;


    /**
     * Only stores the values and the listener. No connection is made until UpdateServerInfo is
     * called.
     */
    public DeepSocket(DeepRecognitionListener listener, String deviceId, String app, String locale, String gender, String countryKey) {
        cDeviceId = deviceId;
        cApp = app;
        cLocale = locale;
        cGender = gender;
        cCountryKey = countryKey;
        LoaderRecognitionStatus(listener);
    }


    /**
     * update and get connected with Service Point
     */
    protected void UpdateServerInfo() {

        // Closing the old socket first stops its handlers from firing into cCallback after it has
        // been replaced.
        killSocket();

        Log.e("####IO", "--UpdateServerInfo :: " + this.CountErrorSearchingPort);
        CountErrorSearchingPort++;
        ServerInfoWebService mServiceHandler = new ServerInfoWebService();
        // The lookup result decides whether a socket can be built at all. Recognizer runs this
        // whole method on a background thread.
        cServerInfo = mServiceHandler.getAvailableServerInfo(cDeviceId, cApp, cLocale, cGender, cCountryKey);

        // retry the lookup up to three times before reporting a reconnect
        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
            // Trace of the retries. The first call raises the count to 1 and fails, so it
            // recurses. The second call raises it to 2, fails and recurses again. The third call
            // raises it to 3, so 3 < 3 is false and onReconnecting fires. That makes three lookups
            // in total.
            if (CountErrorSearchingPort < 3) {
                UpdateServerInfo();
            } else if (cCallback != null) {
                cCallback.onReconnecting();
            }
            // Returning here leaves no new socket, so no connect handlers will ever run for this
            // attempt.
            return;
        }

        Log.e("####IO", "cServerInfo :: " + cServerInfo.toString());

        try {
            if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
                UpdateServerInfo();
                return;
            }
            socket = IO.socket("http://" + cServerInfo.getIp() + ":" + cServerInfo.getPort() + "/");
        } catch (URISyntaxException | OutOfMemoryError | StackOverflowError | IOError e) {

        } catch (Exception ex) {

        }

        try {

            Log.e("####IO", "onCreate :: " + socket.connected());
            // Handlers are attached before connect() is called, so an early connect event is still
            // delivered to cCallback.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client connected");
                    if (cCallback != null) {
                        cCallback.onConnected();
                    }
                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client Disconnected");
                    if (cCallback != null) {
                        cCallback.onDisconnected();
                    }

                    // Only the connect handler is removed here. If this same socket connects again
                    // later, onConnected is not reported.
                    if (socket != null)
                        socket.off(Socket.EVENT_CONNECT);
                }

            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On ERROR");
                    // An error event with no arguments is ignored rather than forwarded.
                    if (args == null)
                        return;

                    if (cCallback != null) {
                        cCallback.onErrorConnection(args);
                    }
                }
            }).on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The message and stream events below are only logged when the server sends
                    // them back.
                    Log.e("####IO", "Client On MSG");
                }
            }).on(EVENT_STREAM_DATA, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On stream-data");
                }
            }).on(EVENT_STREAM_END, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On stream-end");
                }
            }).on(EVENT_STREAM_RESET, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On stream-reset");
                }
            }).on(EVENT_MISSING_SURAH_INFO, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On Missing Surah Information");
                    if (cCallback != null) {
                        // Carries no payload; the listener decides what surah information to send
                        // in reply.
                        cCallback.onMissingInfo();
                    }
                }
            }).on(EVENT_RECOGNIZE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("####IO", "Client On recognize");
                    // A null argument array is dropped. A non-null one is passed as-is to
                    // onRecognize for parsing.
                    if (args == null)
                        return;

                    if (cCallback != null) {
                        cCallback.onRecognize(args);
                    }
                }
            });


            // connect() is called only when the socket is not already connected.
            if (socket != null && !socket.connected()) {
                socket.connect();
            }

            Log.e("####IO", "onCreate :: " + socket.connected());


        } catch (OutOfMemoryError | StackOverflowError | IOError e1) {
        } catch (Exception ex) {

        }

    }

    /**
     * Returns false when there is no socket or when the connected() call throws.
     */
    protected boolean isConnected() {
        Log.e("####IO", "--isConnected");
        boolean isConnected = false;
        try {
            if (socket != null)
                isConnected = socket.connected();
        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError ex) {

        }
        return isConnected;
    }


    /**
     * disconnect and remove all
     */
    protected void killSocket() {
        // Removes the handlers first, then disconnects and closes. The socket field is not
        // cleared, so isConnected reads the closed socket afterwards.
        Log.e("####IO", "--killSocket");
        try {
            if (socket != null) {
                socket.off(Socket.EVENT_CONNECT);
                socket.off(Socket.EVENT_DISCONNECT);
                socket.off("error");
                socket.off("message");
                socket.off(EVENT_STREAM_DATA);
                socket.off(EVENT_STREAM_END);
                socket.off(EVENT_STREAM_RESET);
                socket.off(EVENT_RECOGNIZE);


                socket.disconnect();
                socket.close();
            }

        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError ex) {

        }
    }


    /**
     * Sends the array, offset and length as three separate event arguments. Nothing is sent for a
     * null socket or null pcm. Unlike the surah updates, this method does not check the connection
     * state.
     */
    protected void flushOStream(byte[] pcm, int pcmOffset, int len) {
        try {
            if (socket != null && pcm != null) {
                socket.emit(EVENT_STREAM_DATA, pcm, pcmOffset, len);
            }
        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError e) {
        }
    }

    /**
     * The end event is emitted before the reset event, in one call, whenever a socket exists.
     */
    protected void endOStream() {
        Log.e("####IO", "--endOStream");
        try {

            if (socket != null) {
                socket.emit(EVENT_STREAM_END);
                socket.emit(EVENT_STREAM_RESET);
            }
        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError e) {

        }
    }

    /**
     * Sends the surah index and the ayah range only while connected. Calls made while disconnected
     * are dropped with no queueing or error.
     */
    protected void updateSurahInfo(
            final int cSurahIndex,
            final int cAyahFromIndex,
            final int cAyahToIndex
    ) {
        Log.e("####IO", "--updateSurahInfo :: "
                + "cSurahIndex :: " + cSurahIndex
                + "  ,cAyahFromIndex :: " + cAyahFromIndex
                + "  ,cAyahToIndex :: " + cAyahToIndex
        );
        try {
            if (socket != null && socket.connected()) {
                socket.emit(EVENT_UPDATE_SURAH_INFO, cSurahIndex, cAyahFromIndex, cAyahToIndex);
            }
        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError e) {

        }
    }

    /**
     * Sends surah, ayah and token indices only while connected. As with updateSurahInfo, calls
     * made while disconnected are dropped.
     */
    protected void updateShiftSurahInfo(
            final int nSurahIndex,
            final int nAyahIndex,
            final int nTokenIndex
    ) {
        Log.e("####IO", "--updateShiftSurahInfo :: "
                + "nSurahIndex :: " + nSurahIndex
                + "  ,nAyahIndex :: " + nAyahIndex
                + "  ,nTokenIndex :: " + nTokenIndex
        );
        try {
            if (socket != null && socket.connected()) {
                socket.emit(EVENT_UPDATE_SHIFT_SURAH_INFO, nSurahIndex, nAyahIndex, nTokenIndex);
            }
        } catch (Exception | OutOfMemoryError | StackOverflowError | IOError e) {

        }
    }

    /**
     * Replaces the listener. Handlers read cCallback each time they fire, so the change applies to
     * all later events.
     */
    protected void LoaderRecognitionStatus(DeepRecognitionListener listener) {
        cCallback = listener;
    }

    /**
     * onReconnecting comes from UpdateServerInfo once the lookups run out. The other methods are
     * called from the socket's event handlers.
     */
    protected interface DeepRecognitionListener {
        void onReconnecting();

        void onConnected();

        void onDisconnected();

        void onMissingInfo();

        void onErrorConnection(Object... args);

        void onRecognize(Object... args);
    }
}
