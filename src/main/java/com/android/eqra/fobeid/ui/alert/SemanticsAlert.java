package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;

/**
 * Popup of a word's meaning: the words it explains, in green, over the meaning.
 */
public class SemanticsAlert {

    public void buildMsgPopup(Activity activity, String tokens, String content, boolean isTokenInfo, Resources resources) {
        // No error kind and no said word, so the kind line is hidden and only the words and the
        // meaning show.
        new ResultAlert().buildMsgPopup(activity, tokens, null, null, content,
                ContextCompat.getColor(activity, R.color.green_dark), isTokenInfo, resources);
    }
}
