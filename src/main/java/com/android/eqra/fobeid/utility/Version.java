package com.android.eqra.fobeid.utility;

import android.content.Context;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Compares the installed version with the one the app store publishes, on the first
 * SysConstants.getAppVersionLength parts of the version name. The store answers {"version": "x.y.z"} for the
 * package; the system property "store.version.url" points at it (the package name is appended). A store that
 * cannot be reached, or gives no version, counts as "latest".
 */
public class Version {
    public static final String STORE_VERSION_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Makes a network call: not for the main thread.
     */
    public boolean isLatestUpdate(Context context) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(System.getProperty("store.version.url", STORE_VERSION_URL) + context.getPackageName()).build();
            String published;
            try (Response response = client.newCall(request).execute()) {
                published = new JSONObject(response.body().string()).getString("version");
            }
            String[] mine = installed.split("\\.");
            String[] store = published.split("\\.");
            // Only the first getAppVersionLength parts count. With length 2, installed 1.4.9 and
            // store 1.4.2 are equal, so the result is true.
            for (int i = 0; i < SysConstants.getAppVersionLength(context); i++) {
                // A missing part counts as 0, so 1.4 and 1.4.0 are equal.
                int own = i < mine.length ? Integer.parseInt(mine[i]) : 0;
                int latest = i < store.length ? Integer.parseInt(store[i]) : 0;
                if (own != latest) {
                    // The first differing part decides, so an installed version newer than the
                    // store's also counts as latest.
                    return own > latest;
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure counts as latest, including a part that is not a number or a missing
            // "version" key.
            return true;
        }
    }
}
