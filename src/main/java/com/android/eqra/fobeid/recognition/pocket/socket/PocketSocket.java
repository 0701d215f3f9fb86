/*
 * Streams live microphone audio to a recognition server over a raw socket as a chunked HTTP POST,
 * and reads partial and final results back as text. openConnection writes the request head and a
 * WAV header, tells the listener, and starts a background thread that polls the response. The
 * caller then pushes audio through writeStreaming and ends the body with flushOStream. The polling
 * thread picks out "PartialResult" and "FinalResult" JSON sections and forwards them. It closes
 * the socket once a valid final result arrives, or after a timeout that starts when the upload
 * ends. The socket, the streams and the flags are shared between the caller's threads and the
 * polling thread.
 */
package com.android.eqra.fobeid.recognition.pocket.socket;

import android.util.Log;

import com.android.eqra.fobeid.recognition.audio.WavHeader;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.utility.SysConstants;

import java.io.BufferedReader;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class PocketSocket {

    private RecognizerSocketListener listener;

    private Socket socket;
    private BufferedReader reader;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Set once flushOStream has sent the closing chunk. It starts the response timeout in the
     * polling loop and is cleared when the connection closes.
     */
    private boolean isUploadedBuffer;
    /**
     * Set when a final result is accepted; after that, partial results are no longer forwarded.
     */
    private boolean isSentFinalResult;
    /**
     * Counts failed connection attempts. It is never reset in this class, so the retry limit
     * applies across all openConnection calls on this instance.
     */
    private int countErr = 0;

    public PocketSocket(RecognizerSocketListener listener) {
        LoaderRecognitionStatus(listener);
    }

    public void openConnection(final URLBean urlBean, final RecognizerTypes recognizerTypes) {
        // Fields are cleared first so that a retry starts with no leftover streams or flags.
        socket = null;
        outputStream = null;
        inputStream = null;
        reader = null;
        isUploadedBuffer = false;
        isSentFinalResult = false;

        try {
            int port = urlBean.getPort();
            String host = urlBean.getHost();
            String params = "";
            // The request path depends on the type, checked in this order: free recognizer, then
            // continuous, then adapt audio. If none holds, params stays empty and the request line
            // has no path.
            if (recognizerTypes.isFreeRecognizer()) {
                params = urlBean.getFreeRecognizerParams();
            } else if (recognizerTypes.isContinuous()) {
                params = urlBean.getRecognizerParams();
            } else if (recognizerTypes.isAdaptAudio()) {
                params = urlBean.getAdaptAudioParams();
            }
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // connect is given no timeout, so it blocks until it connects or fails; the
            // TIMEOUT_LONG_CONNECTION limit applies only to reads after this.
            socket.connect(socketAddress);
            socket.setSoTimeout(SysConstants.TIMEOUT_LONG_CONNECTION);

            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));

            // With chunked transfer encoding the body length need not be known in advance, so
            // audio can be sent as it is recorded; the blank line ends the headers.
            outputStream.write(("POST " + params + " HTTP/1.1\r\n").getBytes());
            outputStream.write(("Host: " + host + "\r\n").getBytes());
            outputStream.write(("Transfer-Encoding: chunked\r\n").getBytes());
            outputStream.write(("\r\n").getBytes());
            outputStream.flush();

            WavHeader wavHeader = new WavHeader();
            // The WAV header goes onto the stream right after the HTTP headers, before any audio
            // chunk.
            wavHeader.writeSocketWavHeader(outputStream);

            listener.onOpenConnection(true);

            // The polling thread reads the response while the caller keeps writing audio on its
            // own thread.
            Thread thread = new Thread() {
                public void run() {
                    synchronized (this) {
                        getPartialResult();
                    }
                }
            };
            thread.start();
        } catch (IllegalStateException e) {
            // Every failure caught here, errors included, takes the same retry path; the message
            // string is passed along but plays no part in the decision.
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (IllegalArgumentException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (SecurityException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (SocketException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (UnknownHostException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (NullPointerException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (IOException e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        } catch (Exception e) {
            tryAgainOpenConnection(urlBean, recognizerTypes, e.toString());
        }
        catch (OutOfMemoryError outOfMemoryError){
            tryAgainOpenConnection(urlBean, recognizerTypes, outOfMemoryError.toString());
        }
        catch (StackOverflowError stackOverflowError){
            tryAgainOpenConnection(urlBean, recognizerTypes, stackOverflowError.toString());
        }
        catch (IOError ioError){
            tryAgainOpenConnection(urlBean, recognizerTypes, ioError.toString());
        }
    }

    public void tryAgainOpenConnection(final URLBean urlBean, final RecognizerTypes recognizerTypes, String e) {
        Log.e("#@RecognizerSocket", "--tryAgainOpenConnection  countErr:" + countErr);
        // Failures that find countErr at 0, 1, 2 or 3 each schedule a retry. So after the first
        // attempt up to four retries run, each 1 s later on a new thread, and the fifth failure
        // reports onOpenConnection(false).
        if (countErr > 3) {
            listener.onOpenConnection(false);
            return;
        }
        countErr++;
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                openConnection(urlBean, recognizerTypes);
            }
        }.start();
    }

    public void killConnection(){
        closeConnection();
    }

    private void closeConnection() {
        // When every resource is already null there is nothing to close, so no callbacks are
        // repeated.
        if (inputStream == null && outputStream == null && socket == null && reader == null) {
            return;
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
            // onCloseConnection fires only if the socket was still connected.
            if (socket != null && socket.isConnected()) {
                socket.close();
                listener.onCloseConnection();
            }

            // After closing, a reachability probe runs, and the caller blocks while it does. If
            // the probe fails, stackTrace reports "No connection" through onErrorConnection.
            if(!isOnline()) {
                stackTrace("No connection");
            }

        }catch (Exception e){
        }catch (OutOfMemoryError outOfMemoryError){
        }catch (StackOverflowError stackOverflowError){
        }catch (IOError ioError){
        }finally {
            // Fields are cleared even if a close threw, so the next openConnection and the polling
            // loop both see a closed state.
            socket = null;
            outputStream = null;
            inputStream = null;
            reader = null;
            isUploadedBuffer = false;
            isSentFinalResult = false;
        }
    }

    public synchronized void writeStreaming(byte[] buff, int offset, int len) {
        try {
            synchronized (outputStream) {
                if (socket == null || !socket.isConnected() || outputStream == null) {
                    return;
                }

                // A zero-length chunk ends a chunked HTTP body, so empty buffers are skipped here
                // and only flushOStream writes that terminator.
                if (len == 0) {
                    return;
                }

                // Each call writes one chunk: the size in hex, CRLF, the data, CRLF. For example,
                // len 640 writes "280\r\n", then 640 bytes, then "\r\n".
                outputStream.write((Integer.toString(len, 16) + "\r\n").getBytes());
                outputStream.write(buff, 0, len);
                outputStream.write(("\r\n").getBytes());
            }
        }catch (Exception e) {
        }catch (OutOfMemoryError outOfMemoryError){
        }catch (StackOverflowError stackOverflowError){
        }catch (IOError ioError){
        }
    }

    public void flushOStream() {
        try {
            if (outputStream != null) {
                // "0\r\n\r\n" is the last chunk followed by the empty trailer, which closes the
                // request body.
                outputStream.write(("0\r\n\r\n").getBytes());
                outputStream.flush();
            }
        } catch (Exception e) {
        }catch (OutOfMemoryError outOfMemoryError){
        }catch (StackOverflowError stackOverflowError){
        }catch (IOError ioError){
        }finally {
            // The flag is set even if the write failed, so the response timeout in
            // getPartialResult still starts.
            isUploadedBuffer = true;
        }
    }

    /**
     * Loop run by the reader thread. Every 300 ms it drains whatever text is ready and parses it
     * once braces appear. It stops on a final result, when the reader or stream has been cleared,
     * when the post-upload timeout trips, or on a caught exception, which goes to stackTrace.
     */
    private void getPartialResult() {
        try {
            long batteryDelay = 300;
            boolean isAlive = true;
            StringBuffer strBuffer = new StringBuffer();
            String temp = "";
            int sum = 0;
            int counter = 0;
            while (isAlive) {
                if (reader == null || inputStream == null) {
                    break;
                }
                if (reader != null && inputStream != null) {
                    synchronized (reader) {
                        if (reader.ready()) {
                            // The first pass appends zero characters; after that it reads up to
                            // 1024 characters at a time for as long as the reader reports more
                            // data ready.
                            int numRead = 0;
                            char[] buffer = new char[1024];
                            do {
                                strBuffer.append(buffer, 0, numRead);
                                if (!reader.ready()) {
                                    break;
                                }
                            } while ((numRead = reader.read(buffer)) > 0);

                            String strTemp = strBuffer.toString();
                            // Text with no brace stays in strBuffer and keeps growing until a
                            // later read brings a brace.
                            if (strTemp.contains("{") || strTemp.contains("}")) {
                                // Both parsers get the leftover text from the previous pass plus
                                // the new text, so a JSON object split across reads can still be
                                // completed.
                                String strFinalResult = getFinalResult(temp + strTemp);
                                String strPartialResult = getPartialResult(temp + strTemp, listener);
                                if (strFinalResult != null && !strFinalResult.equals("")) {
                                    isSentFinalResult = true;
                                    listener.onFinalResult(strFinalResult);
                                    closeConnection(); // close connection of socket when receive a final result
                                    isAlive = false;
                                }
                                // temp is cleared when either parser found something, except that
                                // an unfinished final result is kept; otherwise the trimmed text
                                // is kept for the next pass.
                                String strAll = temp + strTemp;
                                // Example: strAll ends in an unclosed "FinalResult: {" section
                                // while a partial in the same text parsed. getFinalResult then
                                // returns null, and temp keeps only the text from that marker on,
                                // ready for the next read.
                                int finalStart = strAll.lastIndexOf("FinalResult");
                                temp = (strFinalResult != null || strPartialResult != null)
                                        ? ((strFinalResult == null && finalStart >= 0) ? strAll.substring(finalStart) : "")
                                        : (temp + strTemp.trim());
                                strBuffer = new StringBuffer();
                            }
                        }
                    }
                }
                // Checked only after the upload, at every 11th poll (about every 3.3 s). sum
                // passes 15000 only after 50 polls, so the first time-based stop comes at counter
                // 55, about 16.5 s after flushOStream with no final result. The probe runs first
                // at each check, and a failed probe ends the session early.
                if (isUploadedBuffer && counter % 11 == 0 && (!isOnline() || sum > 15000)) {
                    closeConnection();
                    stackTrace("No connection");
                    isAlive = false;
                }
                Thread.sleep(batteryDelay);
                // Polls and time are counted only after the upload has ended, so the length of a
                // recording does not count toward this timeout.
                if (isUploadedBuffer) {
                    sum += batteryDelay;
                    counter++;
                }
            }
        } catch (IOException e) {
            stackTrace(e.toString());
        } catch (InterruptedException e) {
            stackTrace(e.toString());
        } catch (NullPointerException e) {
            stackTrace(e.toString());
        } catch (Exception e) {
            stackTrace(e.toString());
        }
        catch (OutOfMemoryError outOfMemoryError){
            stackTrace(outOfMemoryError.toString());
        }
        catch (StackOverflowError stackOverflowError){
            stackTrace(stackOverflowError.toString());
        }
        catch (IOError ioError){
            stackTrace(ioError.toString());
        }
    }

    /**
     * Common failure path. It closes the streams and socket, clears the fields, and reports the
     * message through onErrorConnection even if a close threw. Unlike closeConnection, it does not
     * call onCloseConnection and does not clear isSentFinalResult.
     */
    private void stackTrace(String stackTrace) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null && socket.isConnected()) {
                socket.close();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError outOfMemoryError) {
        } catch (StackOverflowError stackOverflowError) {
        } catch (IOError ioError) {
        } finally {
            outputStream = null;
            inputStream = null;
            reader = null;
            socket = null;
            isUploadedBuffer = false;
            listener.onErrorConnection(stackTrace.toString());
        }
    }

    //************************* Setup Listener *****************************
    private void LoaderRecognitionStatus(RecognizerSocketListener listener) {
        this.listener = listener;
    }

    /**
     * Collects the lines from each "PartialResult" line up to the next "FinalResult" line, keeping
     * only those that hold the marker or a brace. Each marker starts a new piece, separated from
     * the last by two tabs. With "tokens" the whole piece is sent, and with only "token" just that
     * string, so {"token":"abc"} sends abc. Returns the joined text, or null once a piece fails to
     * parse, which includes text with no partial section. Pieces before the failing one have
     * already been sent.
     */
    private String getPartialResult(String temp, RecognizerSocketListener listener) {
        String strReturn = "";
        String[] array = temp.split("\n");

        String partialResult = "";
        boolean isWrite = false;

        for (int i = 0; i < array.length; i++) {
            String str = "" + array[i].trim();
            if (str.startsWith("PartialResult")) {
                isWrite = true;
            }
            if (str.startsWith("FinalResult")) {
                isWrite = false;
            }
            if ((str.contains("PartialResult") || str.contains("{") || str.contains("}")) && isWrite) {
                if (str.startsWith("PartialResult")) {
                    partialResult += "\t\t";
                }
                partialResult += str.replace("PartialResult: ", "").trim();
            }
        }
        try {
            strReturn = partialResult.trim();
            String[] strArr = strReturn.split("\t\t");
            if (strArr != null && strArr.length > 0) {
                for (String str : strArr) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (!jsonObject.isNull("tokens")) {
                        jsonObject.getJSONArray("tokens").length();
                        if (!isSentFinalResult)
                            listener.onPartialResult(str);
                    } else if (!jsonObject.isNull("token")) {
                        String token = jsonObject.getString("token");
                        if (!isSentFinalResult)
                            listener.onPartialResult(token);
                    }
                }
            }
            return strReturn;
        } catch (Exception e) {
        }catch (OutOfMemoryError outOfMemoryError){
        } catch (StackOverflowError stackOverflowError) {
        } catch (IOError ioError) {
        }
        return null;
    }

    /**
     * Joins every line of the FinalResult section, with no newlines and with the "FinalResult: "
     * prefix removed, into one string. That string must parse as a JSON object with a non-null
     * statusCode and a body object holding a status string. Only then is isSentFinalResult set and
     * the text returned; incomplete or malformed JSON returns null, so the caller waits for more
     * text.
     */
    private String getFinalResult(String temp) {
        String strReturn = "";
        String[] array = temp.split("\n");
        String finalResult = "";
        boolean isWrite = false;
        for (int i = 0; i < array.length; i++) {
            String str = "" + array[i].trim();
            if (str.startsWith("FinalResult")) {
                isWrite = true;
            }
            if (str.startsWith("PartialResult")) {
                isWrite = false;
            }
            if ((str.contains("FinalResult") || str.contains("{") || str.contains("}")) &&
                    !str.contains("PartialResult") && isWrite) {
                finalResult += str.replaceAll("FinalResult: ", "").trim();
            }
        }
        try {
            strReturn = finalResult;
            JSONObject jsonObject = new JSONObject(strReturn);
            if (!jsonObject.isNull("statusCode")) {
                JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                jsonObject.getString("statusCode");
                jsonObjectBody.getString("status");
                isSentFinalResult = true;
                return strReturn;
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError outOfMemoryError) {
        } catch (StackOverflowError stackOverflowError) {
        } catch (IOError ioError) {
        }
        return null;
    }

    /**
     * An exit code of 0 from the probe process means online, and any failure to start or wait on
     * the process counts as offline. The calling thread blocks until the process exits.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // The system property "online.probe" replaces the probe command, e.g. with a ping of this machine.
            Process ipProcess = runtime.exec(System.getProperty("online.probe", "/system/bin/ping -c 1 -W 3 8.8.8.8"));
            int exitValue = ipProcess.waitFor();

            if (exitValue == 0) {
                Log.e("@", "isOnline: --------------------true-------------");
            } else {
                Log.e("@", "isOnline: --------------------false-------------");
            }
            return (exitValue == 0);
        }catch (Exception e){
        }catch (OutOfMemoryError outOfMemoryError){
        }catch (StackOverflowError stackOverflowError){
        }catch (IOError ioError){
        }
        return false;
    }

    //************************* Setup Listener *****************************
    public interface RecognizerSocketListener {

        /**
         * Called with true once the request head is written, or with false after the retries run
         * out.
         */
        void onOpenConnection(boolean isOpen);

        void onCloseConnection();

        /**
         * Receives either a whole partial JSON piece or a single token string, depending on which
         * key the piece holds.
         */
        void onPartialResult(String segment1);

        void onFinalResult(String strFinalResult);

        /**
         * The message is the text of the failure, for example "No connection" after a failed
         * probe.
         */
        void onErrorConnection(String message);

    }
    //************************* End Setup Listener *****************************
}
