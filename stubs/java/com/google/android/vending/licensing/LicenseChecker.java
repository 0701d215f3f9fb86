package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licence server and its checker (not served): it always refuses the licence.
 */
public class LicenseChecker {

    public interface Callback {
        void allow();

        void dontAllow();
    }

    public LicenseChecker(Context context, String publicKey, byte[] salt) {
    }

    public void checkAccess(Callback callback) {
        // Answers at once, on the caller's thread; the real checker answers later, asynchronously.
        callback.dontAllow();
    }
}
