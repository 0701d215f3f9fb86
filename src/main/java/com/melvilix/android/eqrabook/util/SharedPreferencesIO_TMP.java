/*
 * Maps nine UserBean_TMP fields to their own preference keys and back. setUserInfo writes them,
 * getUserInfo builds a new bean from them, and deleteUserInfo removes them. The three methods must
 * use the same key set: a field added to one and not the others is stored but never read back, or
 * never cleared. Fields outside these nine are neither stored nor restored.
 */
package com.melvilix.android.eqrabook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvilix.android.eqrabook.model.UserBean_TMP;

/**
 * Keeps the signed-in eqrabook user in the default shared preferences, under keys of its own
 * (".EQRABOOK" suffix) beside the main app's user.
 */
public class SharedPreferencesIO_TMP {
    private final SharedPreferences shPrefs;

    public SharedPreferencesIO_TMP(Context ctx) {
        // These default preferences are shared with the rest of the app, which is why every key
        // here ends in ".EQRABOOK".
        shPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Never null; fields never stored come back null, 0 or false.
     */
    public UserBean_TMP getUserInfo() {
        // A new bean each call; changing it changes nothing stored until it is passed to
        // setUserInfo.
        UserBean_TMP u = new UserBean_TMP();
        u.setId(shPrefs.getInt(".ID.EQRABOOK", 0));
        u.setEmail(shPrefs.getString(".EMAIL.EQRABOOK", null));
        u.setUsername(shPrefs.getString(".USERNAME.EQRABOOK", null));
        u.setPassword(shPrefs.getString(".PASSWORD.EQRABOOK", null));
        u.setType(shPrefs.getString(".TYPE.EQRABOOK", null));
        u.setAuthorization(shPrefs.getString(".AUTHORIZATION.EQRABOOK", null));
        u.setVerified(shPrefs.getBoolean(".VERIFIED.EQRABOOK", false));
        u.setGender(shPrefs.getString(".GENDER.EQRABOOK", null));
        u.setImageURL(shPrefs.getString(".IMAGE.URL.EQRABOOK", null));
        return u;
    }

    public void setUserInfo(UserBean_TMP u) {
        // A null user leaves the stored values as they are.
        if (u == null) return;
        // Android treats putString with null as a removal, so a user with no email clears the
        // stored email. apply updates memory at once and writes to disk later, so a getUserInfo
        // right after sees the new values.
        shPrefs.edit()
                .putInt(".ID.EQRABOOK", u.getId())
                .putString(".EMAIL.EQRABOOK", u.getEmail())
                .putString(".USERNAME.EQRABOOK", u.getUsername())
                .putString(".PASSWORD.EQRABOOK", u.getPassword())
                .putString(".TYPE.EQRABOOK", u.getType())
                .putString(".AUTHORIZATION.EQRABOOK", u.getAuthorization())
                .putBoolean(".VERIFIED.EQRABOOK", u.isVerified())
                .putString(".GENDER.EQRABOOK", u.getGender())
                .putString(".IMAGE.URL.EQRABOOK", u.getImageURL())
                .apply();
    }

    public void deleteUserInfo() {
        // Afterwards getUserInfo returns the defaults: id 0, null strings and verified false.
        shPrefs.edit()
                .remove(".ID.EQRABOOK")
                .remove(".EMAIL.EQRABOOK")
                .remove(".USERNAME.EQRABOOK")
                .remove(".PASSWORD.EQRABOOK")
                .remove(".TYPE.EQRABOOK")
                .remove(".AUTHORIZATION.EQRABOOK")
                .remove(".VERIFIED.EQRABOOK")
                .remove(".GENDER.EQRABOOK")
                .remove(".IMAGE.URL.EQRABOOK")
                .apply();
    }
}
