package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Yes or no dialog that asks to share the app: the same dialog as RateAskAlert, answering to its own listener.
 */
public class ShareAskAlert {

    private final RateAskAlert alert;

    public interface ShareAskAlertListener {
        void onConfirmShareAskAlert();
        void onSkipShareAskAlert();
    }

    public ShareAskAlert(final ShareAskAlertListener listener) {
        // Confirm and skip of RateAskAlert go straight to this listener, which is called with no
        // null check when the user answers.
        alert = new RateAskAlert(new RateAskAlert.RateAskAlertListener() {
            @Override
            public void onConfirmRateAskAlert() {
                listener.onConfirmShareAskAlert();
            }

            @Override
            public void onSkipRateAskAlert() {
                listener.onSkipShareAskAlert();
            }
        });
    }

    /**
     * Title and message come from the caller; the layout is RateAskAlert's.
     */
    public void show(Activity a, Resources resources, String title, String msg) {
        alert.show(a, resources, title, msg);
    }
}
