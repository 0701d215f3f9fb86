/*
 * Turns a server message string into a localized text taken from the app's string resources.
 * getError starts from the generic server_error text and replaces it only when the input exactly
 * equals one of the APIResponse constants, because a switch on strings compares with equals. A
 * null input skips the switch and returns the generic text. Any unrecognised string falls to the
 * default branch with the same result. Callers must supply a Resources object, so it is used where
 * app resources are reachable.
 */
package com.melvilix.android.eqrabook.api;

import android.content.res.Resources;

import com.melvilix.android.eqrabook.api.response.APIResponse;
import com.melvilix.android.tasmee.R;

/**
 * this class is used to translate server errors to user friendly messages
 */
public class APITranslateError {

    /**
     * Matching is exact and case-sensitive. For example, "err_msg_not_found" or "ERR_MSG_NOT_FOUND
     * " with a trailing space gets the generic text instead of the not-found message.
     */
    public static String getError(String error, Resources resources) {
        // Assigned before the null check so that a null error still returns a usable message
        // rather than null.
        String messageError = resources.getString(R.string.server_error);

        // A switch on a null String throws NullPointerException, which this check prevents.
        if (error != null) {
            switch (error) {
                case APIResponse.ERR_MSG_UNAUTHORIZED:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_UNAUTHORIZED);
                    break;
                case APIResponse.ERR_MSG_RESET_CONTENT:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_RESET_CONTENT);
                    break;
                case APIResponse.ERR_MSG_NOT_MODIFIED:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_NOT_MODIFIED);
                    break;
                case APIResponse.ERR_MSG_FORBIDDEN:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_FORBIDDEN);
                    break;
                case APIResponse.ERR_MSG_MISSING_DATA_OR_ERROR_DATA:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_MISSING_DATA_OR_ERROR_DATA);
                    break;
                case APIResponse.ERR_MSG_NOT_FOUND:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_NOT_FOUND);
                    break;
                case APIResponse.ERR_MSG_INVALID_USER_ID:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_USER_ID);
                    break;
                case APIResponse.ERR_MSG_INVALID_EMAIL:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_EMAIL);
                    break;
                case APIResponse.ERR_MSG_INVALID_USERNAME:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_USERNAME);
                    break;
                case APIResponse.ERR_MSG_INVALID_PASSWORD:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_PASSWORD);
                    break;
                case APIResponse.ERR_MSG_INVALID_IMAGE_URL:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_IMAGE_URL);
                    break;
                case APIResponse.ERR_MSG_INVALID_VIDEO_URL:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_VIDEO_URL);
                    break;
                case APIResponse.ERR_MSG_INVALID_AUDIO_URL:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_AUDIO_URL);
                    break;
                case APIResponse.ERR_MSG_INVALID_BAD_WORD:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_BAD_WORD);
                    break;
                case APIResponse.ERR_MSG_INVALID_PHONE:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_PHONE);
                    break;
                case APIResponse.ERR_MSG_INVALID_GENDER:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_GENDER);
                    break;
                case APIResponse.ERR_MSG_INVALID_RESOURCE:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_RESOURCE);
                    break;
                case APIResponse.ERR_MSG_INVALID_EMAIL_OR_USERNAME_PASSWORD:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_EMAIL_OR_USERNAME_PASSWORD);
                    break;
                case APIResponse.ERR_MSG_INVALID_EMAIL_OR_USERNAME:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_INVALID_EMAIL_OR_USERNAME);
                    break;
                // From here on, the matched constants are whole sentences, not code names, so the
                // server must send that exact sentence, punctuation and quotes included, for a
                // branch to be chosen.
                case APIResponse.ERR_MSG_THIS_SERVICE_IS_NOT_AVAILABLE:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.ERR_MSG_THIS_SERVICE_IS_NOT_AVAILABLE);
                    break;
                // This branch and the next two map warning and information messages, so the
                // returned text is not always an error.
                case APIResponse.WAR_MSG_EMAIL_CONFIRMED_IN_THE_PAST:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.WAR_MSG_EMAIL_CONFIRMED_IN_THE_PAST);
                    break;
                case APIResponse.INFO_MSG_SENT_VERIFY_EMAIL:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.INFO_MSG_SENT_VERIFY_EMAIL);
                    break;
                case APIResponse.INFO_MSG_ACCOUNT_ACTIVATED:
                    messageError = resources.getString(com.android.eqra.fobeid.R.string.INFO_MSG_ACCOUNT_ACTIVATED);
                    break;
                // Catches constants that have no case of their own, such as ERR_MSG_INVALID_NAME,
                // ERR_MSG_INVALID_TYPE and the successfully_* codes; each of them yields the
                // generic server_error text.
                default:
                    messageError = resources.getString(R.string.server_error);
                    break;
            }
        }

        return messageError;
    }
}
