/*
 * Turns a recitation rule identifier into a localized name from string resources, and falls back
 * to the identifier itself when no name is found.
 */
package com.android.eqra.fobeid.utility;

import android.content.res.Resources;

import com.android.eqra.fobeid.R;

public class RuleTranslate {
    /**
     * Matching is exact and case-sensitive; a null ruleId throws NullPointerException from the
     * switch.
     */
    public String getRuleArName(String ruleId, Resources resources){
        String ret = "";

        switch (ruleId){
            case "Tafkheem":
                ret = resources.getString(R.string.RULE_Tafkheem);
                break;
            case "Qalqlah":
                ret = resources.getString(R.string.RULE_Qalqlah);
                break;
            case "EkfahGoneh":
                ret = resources.getString(R.string.RULE_Ekfah_Goneh);
                break;
            case "Goneh":
                ret = resources.getString(R.string.RULE_Goneh);
                break;
            case "Edgam":
                ret = resources.getString(R.string.RULE_Edgam);
                break;
            case "NotPronounced":
                ret = resources.getString(R.string.RULE_NotPronounced);
                break;
            case "Eqlab":
                ret = resources.getString(R.string.RULE_Eqlab);
                break;
            case "Madd_TTabehee_2":
                ret = resources.getString(R.string.RULE_Mad_2);
                break;
            // Both variants share one resource, so they show the same name.
            case "Madd_Wajeeb_4_5_Mutaseel":
            case "Madd_Wajeeb_4_5_Monfseel":
                ret = resources.getString(R.string.RULE_Mad_4_5);
                break;
            case "Madd_Wajeeb_4_5_6_Mutaseel_ArdSukon":
                ret = resources.getString(R.string.RULE_Mad_4_5_6);
                break;
            case "Madd_Jwaaz_2_4_6_ArdSukon":
                ret = resources.getString(R.string.RULE_Mad_2_4_6);
                break;
            case "Madd_Lazem_6":
                ret = resources.getString(R.string.RULE_Mad_6);
                break;
        }

        // The fallback also applies when a mapped resource is empty or only whitespace, so the raw
        // id is shown instead of a blank label.
        if (ret.trim().equals("")) ret = ruleId;

        return  ret;
    }
}
