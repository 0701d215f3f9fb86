package com.android.eqra.fobeid.recognition.pocket.util;

import android.content.Context;
import android.net.Uri;

import com.android.eqra.fobeid.R;

/**
 * Where a streaming recognizer listens, and the request target of each kind of recognition, built from the
 * user and the verses being recited. The host and port are the resources default_server_host and
 * default_server_port, unless the system property "pocket.server" ("host:port") points elsewhere.
 */
public class URLBean {
    private final String host;
    private final int port;
    private final String query;

    /**
     * ayahToIndex 0 (with isSingleAyah) means the range is the one ayah ayahFromIndex.
     */
    public URLBean(Context context, String apikey, String email, String userKey, int surahIndex, int ayahFromIndex,
                   int ayahToIndex, int pageIndex, String locale, String gender, String countryKey,
                   int tokenFromIndex, int tokenToIndex, String model, boolean isSingleAyah) {
        // When set, the property replaces both resources at once and must hold "host:port".
        String server = System.getProperty("pocket.server", context.getString(R.string.default_server_host)
                + ":" + context.getString(R.string.default_server_port));
        // Split at the last colon, so a host containing colons keeps them; "host:9000" gives host
        // "host" and port 9000.
        this.host = server.substring(0, server.lastIndexOf(':'));
        // With no colon, substring(0, -1) throws; a port that is not a number throws
        // NumberFormatException.
        this.port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        // Built once and shared by all three request targets. A single ayah 5 with ayahToIndex 0
        // sends ayahTo=5.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("model", model)
                .appendQueryParameter("surah", String.valueOf(surahIndex))
                .appendQueryParameter("ayahFrom", String.valueOf(ayahFromIndex))
                .appendQueryParameter("ayahTo", String.valueOf(isSingleAyah && ayahToIndex == 0 ? ayahFromIndex : ayahToIndex))
                .appendQueryParameter("tokenFrom", String.valueOf(tokenFromIndex))
                .appendQueryParameter("tokenTo", String.valueOf(tokenToIndex))
                .appendQueryParameter("page", String.valueOf(pageIndex));
        // A null value leaves its parameter out entirely; an empty string is still sent.
        String[][] optional = {{"apikey", apikey}, {"email", email}, {"userKey", userKey}, {"locale", locale},
                {"gender", gender}, {"countryKey", countryKey}};
        for (String[] parameter : optional) {
            if (parameter[1] != null) {
                builder.appendQueryParameter(parameter[0], parameter[1]);
            }
        }
        // Uri.Builder has percent-encoded the values, and this encoded form follows the '?'.
        this.query = builder.build().getEncodedQuery();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getRecognizerParams() {
        return "/recognize?" + query;
    }

    public String getFreeRecognizerParams() {
        return "/recognize/free?" + query;
    }

    public String getAdaptAudioParams() {
        return "/adapt?" + query;
    }
}
