/*
 * Reads the phone's device identifier from TelephonyManager and returns null when the lookup
 * throws, for example when the platform refuses the call for lack of permission.
 */
package com.android.eqra.fobeid.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class AppDeviceId {

    public String getIMEI(Context context){

        String strIMEI = null;

        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getApplicationContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint("MissingPermission") String strTemp = phoneMgr.getDeviceId();
            strIMEI = strTemp;
        }catch (Exception ex){
            //--device id unavailable
        }
        return strIMEI;
    }
}
