/*
 * Shows toasts from any thread by posting the work to the given layout, so the Toast is built and
 * shown on that view's UI thread once earlier queued work has run. showErrorMsg also centres the
 * toast horizontally and restyles its text, while showNormalMsg shows the stock toast. Both use
 * LENGTH_LONG only when isLongDuration is true.
 */
package com.android.eqra.fobeid.ui.alert;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;

public class AppToast {

    public AppToast() {
    }

    public void showErrorMsg(final Context context, final RelativeLayout layout, final String msg,
                             final boolean isLongDuration) {
        layout.post(new Runnable() {
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                if (isLongDuration) {
                    duration = Toast.LENGTH_LONG;
                }
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

                // Restyling assumes the toast's view is a LinearLayout whose first child is its
                // TextView. If it is not, or getView returns null, the error is swallowed and the
                // toast still shows unstyled; styled text is red at 22sp.
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextColor(ContextCompat.getColor(context, R.color.red));
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } catch (OutOfMemoryError | Exception oom) {
                }

                toast.show();
            }
        });
    }


    public void showNormalMsg(final Context context, final RelativeLayout layout, final String msg,
                              final boolean isLongDuration) {
        layout.post(new Runnable() {
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                if (isLongDuration) {
                    duration = Toast.LENGTH_LONG;
                }
                Toast.makeText(context, msg, duration).show();

            }
        });
    }
}
