/*
 * Turns a numeric reciter id into a localized name. Only ids 1 to 10 and 15 have resources, and
 * any other id yields an empty string.
 */
package com.android.eqra.fobeid.utility;

import android.content.res.Resources;

import com.android.eqra.fobeid.R;

public class ReciterTranslate {
    public String getReciterName(int id, Resources resources){
        String ret = "";

        switch (id){
            case 1:
                ret = resources.getString(R.string.reciter_01);
                break;
            case 2:
                ret = resources.getString(R.string.reciter_02);
                break;
            case 3:
                ret = resources.getString(R.string.reciter_03);
                break;
            case 4:
                ret = resources.getString(R.string.reciter_04);
                break;
            case 5:
                ret = resources.getString(R.string.reciter_05);
                break;
            case 6:
                ret = resources.getString(R.string.reciter_06);
                break;
            case 7:
                ret = resources.getString(R.string.reciter_07);
                break;
            case 8:
                ret = resources.getString(R.string.reciter_08);
                break;
            case 9:
                ret = resources.getString(R.string.reciter_09);
                break;
            case 10:
                ret = resources.getString(R.string.reciter_10);
                break;
            // Ids 11 to 14 have no case and fall through to the empty default.
            case 15:
                ret = resources.getString(R.string.reciter_15);
                break;
        }

        return ret;
    }
}
