/*
 * Maps a section number to its localized name from string resources. Ids 1 to 30 each read the
 * matching section resource, and any other id returns the caller's original text unchanged.
 */
package com.android.eqra.fobeid.utility;

import android.content.res.Resources;

import com.android.eqra.fobeid.R;

public class JuzaaTranslate {
    /**
     * original comes back as is for ids outside 1 to 30, including 0 and negatives, and a null
     * original yields null for those ids.
     */
    public String getJuzaaName(int id, String original, Resources resources){
        String ret = original;

        // Each case reads the resource with its own number, so id 7 reads section_7. The break
        // after each assignment keeps a case from running into the next one, so each call makes at
        // most one resource lookup.
        switch (id){
            case 1:
                ret = resources.getString(R.string.section_1);
                break;
            case 2:
                ret = resources.getString(R.string.section_2);
                break;
            case 3:
                ret = resources.getString(R.string.section_3);
                break;
            case 4:
                ret = resources.getString(R.string.section_4);
                break;
            case 5:
                ret = resources.getString(R.string.section_5);
                break;
            case 6:
                ret = resources.getString(R.string.section_6);
                break;
            case 7:
                ret = resources.getString(R.string.section_7);
                break;
            case 8:
                ret = resources.getString(R.string.section_8);
                break;
            case 9:
                ret = resources.getString(R.string.section_9);
                break;
            case 10:
                ret = resources.getString(R.string.section_10);
                break;
            case 11:
                ret = resources.getString(R.string.section_11);
                break;
            case 12:
                ret = resources.getString(R.string.section_12);
                break;
            case 13:
                ret = resources.getString(R.string.section_13);
                break;
            case 14:
                ret = resources.getString(R.string.section_14);
                break;
            case 15:
                ret = resources.getString(R.string.section_15);
                break;
            case 16:
                ret = resources.getString(R.string.section_16);
                break;
            case 17:
                ret = resources.getString(R.string.section_17);
                break;
            case 18:
                ret = resources.getString(R.string.section_18);
                break;
            case 19:
                ret = resources.getString(R.string.section_19);
                break;
            case 20:
                ret = resources.getString(R.string.section_20);
                break;
            case 21:
                ret = resources.getString(R.string.section_21);
                break;
            case 22:
                ret = resources.getString(R.string.section_22);
                break;
            case 23:
                ret = resources.getString(R.string.section_23);
                break;
            case 24:
                ret = resources.getString(R.string.section_24);
                break;
            case 25:
                ret = resources.getString(R.string.section_25);
                break;
            case 26:
                ret = resources.getString(R.string.section_26);
                break;
            case 27:
                ret = resources.getString(R.string.section_27);
                break;
            case 28:
                ret = resources.getString(R.string.section_28);
                break;
            case 29:
                ret = resources.getString(R.string.section_29);
                break;
            case 30:
                ret = resources.getString(R.string.section_30);
                break;
        }

        return ret;
    }
}
