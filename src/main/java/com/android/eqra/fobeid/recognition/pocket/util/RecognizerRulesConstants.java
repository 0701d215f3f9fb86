/*
 * Names the recognition rules the app works with and connects them to the user's settings and to
 * display text. getRules reads three level flags through SharedPreferencesIO and turns the enabled
 * rule groups into a JSON object under the "rules" key, with ErrorWord first. getRuleTranslate
 * takes one rule name, such as one from that JSON, loads the string resource of the same name, and
 * splits its text at the first colon into a title and a note. The three arrays and the single-rule
 * constants must hold identical strings, because getRules emits array entries while
 * getRuleTranslate matches them against the constants.
 */
package com.android.eqra.fobeid.recognition.pocket.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerRulesConstants {

    /**
     * Five entries that getRules appends only when isEkhfaaLevel() is true; each has an
     * equal-valued constant below and a case in getRuleTranslate.
     */
    public static final String[] RULES_EKFAH = { "EkfahGonehRuleOneToken",
                                            "EkfahGonehRuleTwoToken",
                                            "EkfahHalkiyRuleOneToken",
                                            "EkfahHalkiyRuleTwoToken",
                                            "EkfahMeemRuleTwoToken"
                                        };

    /**
     * Thirty-five entries that getRules appends only when isEdghamLevel() is true; each string
     * equals one of the EDGAM_ constants below, so renaming one side alone sends that rule to the
     * error title in getRuleTranslate.
     */
    public static final String[] RULES_EDGAM = { "EdgamAltjanusBaWithMeemRuleTowToken",
                                            "EdgamAltjanusDalWithTaRuleOneToken",
                                            "EdgamAltjanusDalWithTaRuleTwoToken",
                                            "EdgamAltjanusRule",
                                            "EdgamAltjanusTaWithDalRuleTwoToken",
                                            "EdgamAltjanusTaWithTTaRuleOneToken",
                                            "EdgamAltjanusTaWithTTaRuleTwoToken",
                                            "EdgamAltjanusThalWithDThaRuleTwoToken",
                                            "EdgamAltjanusThaWithThalRuleTwoToken",
                                            "EdgamAltjanusTTaWithTaRuleOneToken",
                                            "EdgamHamzatWaslRule",
                                            "EdgamMottagarbinAlamAlshamsiRuleOneToken",
                                            "EdgamMottagarbinLamWithRaRuleTowToken",
                                            "EdgamMottagarbinNoonWithLamRuleTwoToken",
                                            "EdgamMottagarbinNoonWithMeemRuleTwoToken",
                                            "EdgamMottagarbinNoonWithRaRuleTwoToken",
                                            "EdgamMottagarbinNoonWithWawRuleTwoToken",
                                            "EdgamMottagarbinNoonWithYaRuleTwoToken",
                                            "EdgamMottagarbinQafWithKafRuleOneToken",
                                            "EdgamMottagarbinRule",
                                            "EdgamMutmathlenBaRuleOneToken",
                                            "EdgamMutmathlenBaRuleTwoToken",
                                            "EdgamMutmathlenDalRuleOneToken",
                                            "EdgamMutmathlenDalRuleTwoToken",
                                            "EdgamMutmathlenFaRuleOneToken",
                                            "EdgamMutmathlenFaRuleTwoToken",
                                            "EdgamMutmathlenKafRuleOneToken",
                                            "EdgamMutmathlenKafRuleTwoToken",
                                            "EdgamMutmathlenLamRuleOneToken",
                                            "EdgamMutmathlenLamRuleTwoToken",
                                            "EdgamMutmathlenMeemRuleOneToken",
                                            "EdgamMutmathlenMeemRuleTwoToken",
                                            "EdgamMutmathlenNoonRuleOneToken",
                                            "EdgamMutmathlenNoonRuleTwoToken",
                                            "EdgamMutmathlenRule"
                                        };

    /**
     * Six entries that getRules appends only when isTafkheemLevel() is true; they are the same
     * strings as the six TAFKEM_/TARQEQ_ constants.
     */
    public static final String[] RULES_TAFKEM_TARQEQ = {
                                            "TafkemAlifRule",
                                            "TafkemAllahWord",
                                            "TafkemEstalaCharsRule",
                                            "TafkemGonehRule",
                                            "TafkemRaRule",
                                            "TarqeqAllahWord"
                                        };


    /**
     * Key under which getRules stores the rule array; the fallback string in its catch block
     * builds on the same key, so both outputs share one shape.
     */
    public static final String RULES_JSON = "rules";
    /**
     * Always the first element of the array from getRules, whatever the levels are; it has no case
     * in getRuleTranslate, so it gets the error_word_title text.
     */
    public static final String ERROR_WORD = "ErrorWord";
    /**
     * These constants are switch case labels in getRuleTranslate, so they must stay compile-time
     * constant literals, and no two may share a value or the switch will not compile.
     */
    public static final String EKFAH_GONEH_RULE_ONE_TOKEN = "EkfahGonehRuleOneToken";
    public static final String EKFAH_GONEH_RULE_TWO_TOKEN = "EkfahGonehRuleTwoToken";
    public static final String EKFAH_HALKIY_RULE_ONE_TOKEN = "EkfahHalkiyRuleOneToken";
    public static final String EKFAH_HALKIY_RULE_TWO_TOKEN = "EkfahHalkiyRuleTwoToken";
    public static final String EKFAH_MEEM_RULE_TWO_TOKEN = "EkfahMeemRuleTwoToken";
    public static final String EDGAM_ALTJANUS_BA_WITH_MEEM_RULE_TWO_TOKEN = "EdgamAltjanusBaWithMeemRuleTowToken";
    public static final String EDGAM_ALTAJANUS_DAL_WITH_TA_RULE_ONE_TOKEN = "EdgamAltjanusDalWithTaRuleOneToken";
    public static final String EDGAM_ALTAJANUS_DAL_WITH_TA_RULE_TWO_TOKEN = "EdgamAltjanusDalWithTaRuleTwoToken";
    public static final String EDGAM_ALTAJANUS_RULE = "EdgamAltjanusRule";
    public static final String EDGAM_ALTAJANUS_TA_WITH_DAL_RULE_TWO_TOKEN = "EdgamAltjanusTaWithDalRuleTwoToken";
    public static final String EDGAM_ALTAJANUS_TA_WITH_TTA_RULE_ONE_TOKEN = "EdgamAltjanusTaWithTTaRuleOneToken";
    public static final String EDGAM_ALTAJANUS_TA_WITH_TTA_RULE_TWO_TOKEN = "EdgamAltjanusTaWithTTaRuleTwoToken";
    public static final String EDGAM_ALTAJANUS_THAL_WITH_DTHA_RULE_TWO_TOKEN = "EdgamAltjanusThalWithDThaRuleTwoToken";
    public static final String EDGAM_ALTAJANUS_THA_WITH_THAL_RULE_TWO_TOKEN = "EdgamAltjanusThaWithThalRuleTwoToken";
    public static final String EDGAM_ALTAJANUS_TTA_WITH_TA_RULE_ONE_TOKEN = "EdgamAltjanusTTaWithTaRuleOneToken";
    public static final String EDGAM_HAMZAT_WASL_RULE = "EdgamHamzatWaslRule";
    public static final String EDGAM_MOTTAGARBIN_ALAM_ALSHAMSI_RULE_ONE_TOKEN = "EdgamMottagarbinAlamAlshamsiRuleOneToken";
    public static final String EDGAM_MOTTAGARBIN_LAM_WITH_RA_RULE_TWO_TOKEN = "EdgamMottagarbinLamWithRaRuleTowToken";
    public static final String EDGAM_MOTTAGARBIN_NOON_WITH_LAM_RULE_TWO_TOKEN = "EdgamMottagarbinNoonWithLamRuleTwoToken";
    public static final String EDGAM_MOTTAGARBIN_NOON_WITH_MEEM_RULE_TWO_TOKEN = "EdgamMottagarbinNoonWithMeemRuleTwoToken";
    public static final String EDGAM_MOTTAGARBIN_NOON_WITH_RA_RULE_TWO_TOKEN = "EdgamMottagarbinNoonWithRaRuleTwoToken";
    public static final String EDGAM_MOTTAGARBIN_NOON_WITH_WAW_RULE_TWO_TOEKN = "EdgamMottagarbinNoonWithWawRuleTwoToken";
    public static final String EDGAM_MOTTAGARBIN_NOON_WITH_YA_RULE_TWO_TOKEN = "EdgamMottagarbinNoonWithYaRuleTwoToken";
    public static final String EDGAM_MOTTAGARBIN_QAF_WITH_KAF_RULE_ONE_TOKEN = "EdgamMottagarbinQafWithKafRuleOneToken";
    public static final String EDGAM_MOTTAGARBIN_RULE = "EdgamMottagarbinRule";
    public static final String EDGAM_MUTMATHLEN_BA_RULE_ONE_TOKEN = "EdgamMutmathlenBaRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_BA_RULE_TWO_TOKEN = "EdgamMutmathlenBaRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_DAL_RULE_ONE_TOKEN = "EdgamMutmathlenDalRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_DAL_RULE_TWO_TOKEN = "EdgamMutmathlenDalRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_FA_RULE_ONE_TOKEN = "EdgamMutmathlenFaRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_FA_RULE_TWO_TOKEN = "EdgamMutmathlenFaRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_KAF_RULE_ONE_TOKEN = "EdgamMutmathlenKafRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_KAF_RULE_TWO_TOKEN = "EdgamMutmathlenKafRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_LAM_RULE_ONE_TOKEN = "EdgamMutmathlenLamRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_LAM_RULE_TWO_TOKEN = "EdgamMutmathlenLamRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_MEEM_RULE_ONE_TOKEN = "EdgamMutmathlenMeemRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_MEEM_RULE_TWO_TOKEN = "EdgamMutmathlenMeemRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_NOON_RULE_ONE_TOKEN = "EdgamMutmathlenNoonRuleOneToken";
    public static final String EDGAM_MUTMATHLEN_NOON_RULE_TWO_TOKEN = "EdgamMutmathlenNoonRuleTwoToken";
    public static final String EDGAM_MUTMATHLEN_RULE = "EdgamMutmathlenRule";
    public static final String TAFKEM_ALIF_RULE = "TafkemAlifRule";
    public static final String TAFKEM_ALLAH_WORD = "TafkemAllahWord";
    public static final String TAFKEM_ESTALA_CHARS_RULE = "TafkemEstalaCharsRule";
    public static final String TAFKEM_GONEH_RULE = "TafkemGonehRule";
    public static final String TAFKEM_RA_RULE = "TafkemRaRule";
    public static final String TARQEQ_ALLAH_WORD = "TarqeqAllahWord";

   /**
    * Returns JSON text such as {"rules":["ErrorWord", ...]}; with all three levels on the array
    * holds 1 + 35 + 5 + 6 = 47 names, and with none on it holds only ErrorWord.
    */
   public static String getRules(Context context){

       try {
           JSONObject object = new JSONObject();
           JSONArray array = new JSONArray();

           // Added before any level check, so the array is never empty even when every level flag
           // is false.
           array.put(ERROR_WORD);

           // Group order in the output is Edgam, then Ekfah, then Tafkem/Tarqeq, following the
           // order of these checks and not the order of the array declarations.
           if (new SharedPreferencesIO(context).isEdghamLevel()) {
               for (String RULES_EDGAM1 : RULES_EDGAM) {
                   array.put(RULES_EDGAM1);
               }
           }

           // Example: only this level on gives ["ErrorWord","EkfahGonehRuleOneToken", ...,
           // "EkfahMeemRuleTwoToken"], six names in all.
           if (new SharedPreferencesIO(context).isEkhfaaLevel()) {
               for (String RULES_EKFAH1 : RULES_EKFAH) {
                   array.put(RULES_EKFAH1);
               }
           }

           if (new SharedPreferencesIO(context).isTafkheemLevel()) {
               for (String RULES_TAFKEM_TARQEQ1 : RULES_TAFKEM_TARQEQ) {
                   array.put(RULES_TAFKEM_TARQEQ1);
               }
           }

           // The array is attached only after all three groups are appended, so the returned text
           // reflects the level flags read during this one call.
           object.put(RULES_JSON, array);

           // On a JSONException the catch returns the same structure with ErrorWord alone, so
           // callers still get parseable JSON with a "rules" array.
           return object.toString();

       } catch (JSONException e) {
           /** Send default JSON text.*/
           return "{\"" + RULES_JSON + "\":[\"" + ERROR_WORD + "\"]}";
       }
   }

    /**
     * Returns a two-element array {title, note} for a rule name; rule must not be null, since a
     * Java switch on a null String throws NullPointerException.
     */
    public static String[] getRuleTranslate(String rule,Resources resources){

        // Default text for any name with no case below, including ErrorWord and unknown strings,
        // so the method still returns a title instead of failing.
        String cTipResult = resources.getString(R.string.error_word_title);
        String[] resultArray;
        String cTip;
        String cRule;

        // Each case reads the string resource whose name equals the rule value, so a new rule
        // needs a constant, a matching resource and a case here.
        switch (rule) {

            case RecognizerRulesConstants.EKFAH_GONEH_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EkfahGonehRuleOneToken);
                break;
            case RecognizerRulesConstants.EKFAH_GONEH_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EkfahGonehRuleTwoToken);

                break;
            case RecognizerRulesConstants.EKFAH_HALKIY_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EkfahHalkiyRuleOneToken);

                break;
            case RecognizerRulesConstants.EKFAH_HALKIY_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EkfahHalkiyRuleTwoToken);

                break;
            case RecognizerRulesConstants.EKFAH_MEEM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EkfahMeemRuleTwoToken);

                break;

            case RecognizerRulesConstants.EDGAM_ALTJANUS_BA_WITH_MEEM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusBaWithMeemRuleTowToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_DAL_WITH_TA_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusDalWithTaRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_DAL_WITH_TA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusDalWithTaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_RULE:
                cTipResult = resources.getString(R.string.EdgamAltjanusRule);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_TA_WITH_DAL_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusTaWithDalRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_TA_WITH_TTA_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusTaWithTTaRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_TA_WITH_TTA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusTaWithTTaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_THAL_WITH_DTHA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusThalWithDThaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_THA_WITH_THAL_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusThaWithThalRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_ALTAJANUS_TTA_WITH_TA_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamAltjanusTTaWithTaRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_HAMZAT_WASL_RULE:
                cTipResult = resources.getString(R.string.EdgamHamzatWaslRule);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_ALAM_ALSHAMSI_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinAlamAlshamsiRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_LAM_WITH_RA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinLamWithRaRuleTowToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_NOON_WITH_LAM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinNoonWithLamRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_NOON_WITH_MEEM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinNoonWithMeemRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_NOON_WITH_RA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinNoonWithRaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_NOON_WITH_WAW_RULE_TWO_TOEKN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinNoonWithWawRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_NOON_WITH_YA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinNoonWithYaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_QAF_WITH_KAF_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMottagarbinQafWithKafRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MOTTAGARBIN_RULE:
                cTipResult = resources.getString(R.string.EdgamMottagarbinRule);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_BA_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenBaRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_BA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenBaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_DAL_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenDalRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_DAL_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenDalRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_FA_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenFaRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_FA_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenFaRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_KAF_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenKafRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_KAF_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenKafRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_LAM_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenLamRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_LAM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenLamRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_MEEM_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenMeemRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_MEEM_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenMeemRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_NOON_RULE_ONE_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenNoonRuleOneToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_NOON_RULE_TWO_TOKEN:
                cTipResult = resources.getString(R.string.EdgamMutmathlenNoonRuleTwoToken);

                break;
            case RecognizerRulesConstants.EDGAM_MUTMATHLEN_RULE:
                cTipResult = resources.getString(R.string.EdgamMutmathlenRule);

                break;
            case RecognizerRulesConstants.TAFKEM_ALIF_RULE:
                cTipResult = resources.getString(R.string.TafkemAlifRule);

                break;
            case RecognizerRulesConstants.TAFKEM_ALLAH_WORD:
                cTipResult = resources.getString(R.string.TafkemAllahWord);

                break;
            case RecognizerRulesConstants.TAFKEM_ESTALA_CHARS_RULE:
                cTipResult = resources.getString(R.string.TafkemEstalaCharsRule);

                break;
            case RecognizerRulesConstants.TAFKEM_GONEH_RULE:
                cTipResult = resources.getString(R.string.TafkemGonehRule);

                break;
            case RecognizerRulesConstants.TAFKEM_RA_RULE:
                cTipResult = resources.getString(R.string.TafkemRaRule);

                break;
            case RecognizerRulesConstants.TARQEQ_ALLAH_WORD:
                cTipResult = resources.getString(R.string.TarqeqAllahWord);

                break;
        }

        resources.getString(R.string.error_word_title);
        resources.getString(R.string.error_word_msg);

        // The translated text is "type: note"; split it at the first colon.
        if(cTipResult.contains(":")) {
            // indexOf finds the first colon, so "A: B: C" gives title "A" and note "B: C"; trim
            // strips the spaces around each part.
            cTip = cTipResult.substring(0, cTipResult.indexOf(":")).trim();
            // A trailing colon, as in "Title:", yields an empty note rather than an exception,
            // because substring at the string's length returns "".
            cRule = cTipResult.substring(cTipResult.indexOf(":")+1).trim();

        }else{
            // Without a colon the whole trimmed text becomes the title and the note is empty,
            // which is the path the error_word_title default takes if it contains no colon.
            cTip = cTipResult.trim();
            cRule = "";
        }
        Log.e("@cType",cTip);
        Log.e("@cNote",cRule);
        // Index 0 always holds the title and index 1 the note; neither is null, because both
        // branches above assign a String to each.
        resultArray = new String[2];
        resultArray[0] = cTip;
        resultArray[1] = cRule;

        return resultArray;
    }
}
