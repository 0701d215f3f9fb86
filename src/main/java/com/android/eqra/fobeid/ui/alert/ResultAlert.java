/*
 * Builds and shows a one-off dialog for a word's result. It loads the fonts from assets, fills the
 * token, error and note text views of the custom layout, hides its scroll view and makes the done
 * button dismiss the dialog. Each call creates a new Dialog and loads the fonts again.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

/**
 * Popup of one word's result: the word in its result colour, the kind of error with the word as it
 * was said, and a note. A null kind hides that line.
 */
public class ResultAlert {

    /**
     * isTokenInfo keeps the Arabic font for the texts; otherwise the font follows the stored locale's direction.
     */
    public void buildMsgPopup(final Activity activity, String token, String errorToken, String type, String note,
                              int color, boolean isTokenInfo, Resources resources) {
        Context context = activity.getApplicationContext();
        Typeface arabic = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        // The stored locale picks the font only when isTokenInfo is false. For example, an RTL
        // locale with isTokenInfo false still gives the Arabic font.
        Typeface typeface = isTokenInfo || SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())
                ? arabic : Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custom_alert_dialog_token);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        AppCompatTextView tokenText = dialog.findViewById(R.id.tokenCustomAlertToken);
        // The word itself always uses the Arabic font, whatever isTokenInfo or the locale say.
        tokenText.setTypeface(arabic);
        tokenText.setText(token);
        tokenText.setContentDescription(token);
        tokenText.setTextColor(color);

        AppCompatTextView typeError = dialog.findViewById(R.id.typeErrorCustomAlertToken);
        if (type == null) {
            typeError.setVisibility(View.GONE);
        } else {
            // With type X and errorToken Y, the line reads X, then a line break, then Y. A null
            // errorToken leaves just X.
            String typeText = errorToken == null ? type : type + "\n" + errorToken;
            typeError.setTypeface(typeface);
            typeError.setText(typeText);
            typeError.setContentDescription(typeText);
        }

        AppCompatTextView noteText = dialog.findViewById(R.id.noteTextCustomAlertToken);
        noteText.setTypeface(typeface);
        noteText.setText(note);
        noteText.setContentDescription(note);

        // This popup always hides the layout's scroll view.
        dialog.findViewById(R.id.webScrollViewCustomAlertToken).setVisibility(View.GONE);

        AppCompatButton doneBtn = dialog.findViewById(R.id.doneBtnCustomAlertToken);
        doneBtn.setTypeface(typeface);
        doneBtn.setText(resources.getString(R.string.done_value));
        doneBtn.setContentDescription(resources.getString(R.string.done_value));
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background removes the default dialog frame, so the layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Showing a dialog for a finishing activity, or for one whose window token is gone, throws
        // BadTokenException. The check and the empty catch mean the popup simply does not appear.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
