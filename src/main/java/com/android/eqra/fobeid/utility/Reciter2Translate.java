/*
 * Turns a reciter identifier string into a localized display name from string resources, and
 * returns an empty string for any identifier that is not listed.
 */
package com.android.eqra.fobeid.utility;

import android.content.res.Resources;

import com.android.eqra.fobeid.R;

public class Reciter2Translate {
    /**
     * Matching is exact and case-sensitive on the whole string, so an identifier with extra spaces
     * or different case gets an empty name. A null csvName throws NullPointerException, as any
     * switch on a null String does.
     */
    public String getReciterName(String csvName, Resources resources){
        String ret = "";
        switch (csvName){
            case "ar.abdulbasitmurattal":
                ret = resources.getString(R.string.Abdul_Basit);
                break;
            case "ar.abdullahbasfar":
                ret = resources.getString(R.string.Abdullah_Basfar);
                break;
            case "ar.abdurrahmaansudais":
                ret = resources.getString(R.string.Abdurrahmaan_As_Sudais);
                break;
            case "ar.abdulsamad":
                ret = resources.getString(R.string.Abdul_Samad);
                break;
            case "ar.shaatree":
                ret = resources.getString(R.string.Abu_Bakr_Ash_Shaatree);
                break;
            case "ar.ahmedajamy":
                ret = resources.getString(R.string.Ahmed_ibn_Ali_al_Ajamy);
                break;
            case "ar.alafasy":
                ret = resources.getString(R.string.Alafasy);
                break;
            case "ar.hanirifai":
                ret = resources.getString(R.string.Hani_Rifai);
                break;
            case "ar.husary":
                ret = resources.getString(R.string.Husary);
                break;
            case "ar.husarymujawwad":
                ret = resources.getString(R.string.Husary_Mujawwad);
                break;
            case "ar.hudhaify":
                ret = resources.getString(R.string.Hudhaify);
                break;
            case "ar.ibrahimakhbar":
                ret = resources.getString(R.string.Ibrahim_Akhdar);
                break;
            case "ar.mahermuaiqly":
                ret = resources.getString(R.string.Maher_Al_Muaiqly);
                break;
            case "ar.minshawi":
                ret = resources.getString(R.string.Minshawi);
                break;
            case "ar.minshawimujawwad":
                ret = resources.getString(R.string.Minshawy_Mujawwad);
                break;
            case "ar.muhammadayyoub":
                ret = resources.getString(R.string.Muhammad_Ayyoub);
                break;
            case "ar.muhammadjibreel":
                ret = resources.getString(R.string.Muhammad_Jibreel);
                break;
            case "ar.saoodshuraym":
                ret = resources.getString(R.string.Saood_bin_Ibraaheem_Ash_Shuraym);
                break;
            case "ar.parhizgar":
                ret = resources.getString(R.string.Parhizgar);
                break;
            case "ar.aymanswoaid":
                ret = resources.getString(R.string.Ayman_Sowaid);
                break;
        }

        return ret;
    }
}
