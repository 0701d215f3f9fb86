package com.android.eqra.fobeid.expansion;

import android.util.Log;

import com.android.eqra.fobeid.utility.SysConstants;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * This class demonstrates the minimal client implementation of the
 * DownloaderService from the Downloader library.
 */
public class ExpansionFileDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    private static final String tasmeeFreePublicKey = "TASMEE_FREE_LICENSE_PUBLIC_KEY_PLACEHOLDER";
    private static final String tasmeePaidPublicKey = "TASMEE_PAID_LICENSE_PUBLIC_KEY_PLACEHOLDER";
    private static final String moallemPublicKey = "MOALLEM_LICENSE_PUBLIC_KEY_PLACEHOLDER";

    // You should also modify this salt
    private static final byte[] SALT = new byte[] {
                            0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * This public key comes from your Android Market publisher account, and it
     * used by the LVL to validate responses from Market on your behalf.
     */
    @Override
    public String getPublicKey() {
        // The package name decides which license key is used, so each app variant is checked
        // against its own key.
        String cPackageName = getPackageName();

        Log.e("@Service","cPackageName :: " + cPackageName);

        // A null package name gets the free key, the same as an unrecognised package in the final
        // branch.
        if(null == cPackageName) {
            return tasmeeFreePublicKey;
        }
        else if(SysConstants.isTasmeeFreeApp(cPackageName)){
            return tasmeeFreePublicKey;
        }
        else if(SysConstants.isTasmeePaidApp(cPackageName)){
            return tasmeePaidPublicKey;
        }
        else if(SysConstants.isMoallemApp(cPackageName)){
            return moallemPublicKey;
        }
        else{
            return tasmeeFreePublicKey;
        }
    }

    /**
     * Salt used by the obfuscator for stored license data.
     */
    @Override
    public byte[] getSALT() {
        // This returns the shared array itself, so writing into the result changes the salt for
        // every later call.
        return SALT;
    }

    /**
     * Name of the receiver that handles the download service alarms.
     */
    @Override
    public String getAlarmReceiverClassName() {
        // This is taken from the class object, so renaming or moving the receiver keeps the
        // returned name in step.
        return ExpansionFileAlarmReceiver.class.getName();
    }
}
