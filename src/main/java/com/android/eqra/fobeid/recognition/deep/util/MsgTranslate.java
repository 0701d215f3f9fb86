/*
 * Looks up the localized text for an error key: a switch matches the key against a fixed set of
 * names and reads the string resource of the same name from the given Resources. A null key, an
 * unknown key, or a resource whose text is blank after trimming all yield the generic
 * error_word_title string instead. The class holds no state, so one instance can serve any number
 * of calls.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import android.content.res.Resources;

import com.android.eqra.fobeid.R;

public class MsgTranslate {
    /**
     * Returns the localized message for an error key, falling back to the generic error title.
     * @param error_name key of the error message, may be null
     * @param r resources to read the strings from
     * @return the error message
     */
    public String getErrorDetails(String error_name, Resources r) {
        // Every branch of the switch, default included, assigns error, so this empty starting
        // value is never returned as is.
        String error = "";
        // Read before the null check because both the early return and the blank-text fallback at
        // the end use it. It is fetched on every call, even when a specific message is found.
        String generel_msg = r.getString(R.string.error_word_title);
        // This check must come before the switch, since switching on a null String throws
        // NullPointerException.
        if (null == error_name) return generel_msg;

        // String cases are matched with equals, so keys are case-sensitive: "Token_err_msg"
        // matches nothing and falls to default, while "token_err_msg" reads
        // R.string.token_err_msg. Each case key equals its resource name, so a new message needs
        // both a case here and a matching string resource.
        switch (error_name) {
            case "correct_pronunciation_msg":
                error = r.getString(R.string.correct_pronunciation_msg);
                break;

            /*
                Token Error
             */
            case "token_err_msg":
                error = r.getString(R.string.token_err_msg);
                break;

            /*
                Token Mistick Error
             */
            case "token_mistick_err_msg":
                error = r.getString(R.string.token_mistick_err_msg);
                break;

            /*
                Token Madd Error
             */
            case "token_madd_err_msg":
                error = r.getString(R.string.token_madd_err_msg);
                break;

            /*
                character_err_msg
             */
            case "character_err_msg":
                error = r.getString(R.string.character_err_msg);
                break;
            /*
                Harakat Error
             */
            case "last_kasra_err_msg":
                // The last_ keys have cases distinct from the plain harakat keys below; for
                // example, last_fatha_err_msg and fatha_err_msg read different resources.
                error = r.getString(R.string.last_kasra_err_msg);
                break;

            case "last_fatha_err_msg":
                error = r.getString(R.string.last_fatha_err_msg);
                break;

            case "last_sukun_err_msg":
                error = r.getString(R.string.last_sukun_err_msg);
                break;

            case "last_damma_err_msg":
                error = r.getString(R.string.last_damma_err_msg);
                break;

            case "kasra_err_msg":
                error = r.getString(R.string.kasra_err_msg);
                break;

            case "fatha_err_msg":
                error = r.getString(R.string.fatha_err_msg);
                break;

            case "sukun_err_msg":
                error = r.getString(R.string.sukun_err_msg);
                break;

            case "damma_err_msg":
                error = r.getString(R.string.damma_err_msg);
                break;

            /*
                Madd
             */
            case "Madd_TTabehee_2_err_msg":
                // Keys ending in Wasl have cases of their own, separate from the base key, so
                // passing the base key never returns the Wasl text.
                error = r.getString(R.string.Madd_TTabehee_2_err_msg);
                break;

            case "Madd_TTabehee_2_Wasl_err_msg":
                error = r.getString(R.string.Madd_TTabehee_2_Wasl_err_msg);
                break;

            case "Madd_Jwaaz_2_4_6_ArdSukon_err_msg":
                error = r.getString(R.string.Madd_Jwaaz_2_4_6_ArdSukon_err_msg);
                break;

            case "Madd_Jwaaz_2_4_6_ArdSukon_Wasl_err_msg":
                error = r.getString(R.string.Madd_Jwaaz_2_4_6_ArdSukon_Wasl_err_msg);
                break;

            case "Madd_Wajeeb_4_5_Mutaseel_err_msg":
                error = r.getString(R.string.Madd_Wajeeb_4_5_Mutaseel_err_msg);
                break;

            case "Madd_Wajeeb_4_5_Monfseel_err_msg":
                error = r.getString(R.string.Madd_Wajeeb_4_5_Monfseel_err_msg);
                break;

            case "Madd_Wajeeb_4_5_Monfseel_Wasl_err_msg":
                error = r.getString(R.string.Madd_Wajeeb_4_5_Monfseel_Wasl_err_msg);
                break;

            case "Madd_Wajeeb_4_5_6_Mutaseel_ArdSukon_err_msg":
                error = r.getString(R.string.Madd_Wajeeb_4_5_6_Mutaseel_ArdSukon_err_msg);
                break;

            case "Madd_Lazem_6_err_msg":
                error = r.getString(R.string.Madd_Lazem_6_err_msg);
                break;

            /*
                Tafkheem
             */
            case "Tafkheem_err_msg":
                error = r.getString(R.string.Tafkheem_err_msg);
                break;

            case "TafkheemWasl_err_msg":
                error = r.getString(R.string.TafkheemWasl_err_msg);
                break;

            /*
                Qalqlah
             */
            case "Qalqlah_err_msg":
                error = r.getString(R.string.Qalqlah_err_msg);
                break;

            /*
                EkfahGoneh
             */
            case "EkfahGoneh_err_msg":
                error = r.getString(R.string.EkfahGoneh_err_msg);
                break;

            case "EkfahGonehWasl_err_msg":
                error = r.getString(R.string.EkfahGonehWasl_err_msg);
                break;

            /*
                Goneh
             */
            case "Goneh_err_msg":
                error = r.getString(R.string.Goneh_err_msg);
                break;

            case "GonehWasl_err_msg":
                error = r.getString(R.string.GonehWasl_err_msg);
                break;

            /*
                Eqlab
             */
            case "Eqlab_err_msg":
                error = r.getString(R.string.Eqlab_err_msg);
                break;

            case "EqlabWasl_err_msg":
                error = r.getString(R.string.EqlabWasl_err_msg);
                break;

            /*
                Edgam
             */
            case "Edgam_err_msg":
                error = r.getString(R.string.Edgam_err_msg);
                break;

            case "EdgamWasl_err_msg":
                error = r.getString(R.string.EdgamWasl_err_msg);
                break;

            case "EdgamMutaseel_err_msg":
                error = r.getString(R.string.EdgamMutaseel_err_msg);
                break;

            /*
                Not Pronounced
             */
            case "NotPronouncedStopped_err_msg":
                error = r.getString(R.string.NotPronouncedStopped_err_msg);
                break;

            case "NotPronouncedMutaseel_err_msg":
                error = r.getString(R.string.NotPronouncedMutaseel_err_msg);
                break;

            case "NotPronouncedNever_err_msg":
                error = r.getString(R.string.NotPronouncedNever_err_msg);
                break;

            /*
                RED
             */
            case "RED_err_msg":
                error = r.getString(R.string.RED_err_msg);
                break;

            default:
                // Same resource as generel_msg, so an unrecognized key such as "foo" returns the
                // generic title.
                error = r.getString(R.string.error_word_title);
                break;
        }

        // A resource that is empty or only spaces counts as missing: for "  ", trim gives "" and
        // the generic title is returned. trim removes only characters up to U+0020, so text made
        // of other blank characters, such as a no-break space, is kept.
        if (error.trim().equals("")) error = generel_msg;

        return error;

    }
}
