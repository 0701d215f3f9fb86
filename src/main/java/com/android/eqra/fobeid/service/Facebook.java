package com.android.eqra.fobeid.service;

import android.app.Activity;
import android.net.Uri;

import com.android.eqra.fobeid.utility.SysConstants;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Posts the app's store page on the user's Facebook wall, through Facebook's share dialog.
 */
public class Facebook {
    public void post(Activity activity) {
        // Shares only the store link; nothing about whether the post was made comes back to the
        // caller.
        ShareDialog.show(activity, new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(SysConstants.APP_TASMEE_FREE_ANDROID_URL))
                .build());
    }
}
