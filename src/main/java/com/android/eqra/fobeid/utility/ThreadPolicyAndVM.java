/*
 * On API levels above 9, builds a StrictMode thread policy with log and screen-flash penalties and
 * installs it on the calling thread. It then installs a VM policy built with no options. Call it
 * from the thread the policy should govern, because StrictMode thread policies apply per thread.
 */
package com.android.eqra.fobeid.utility;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

public class ThreadPolicyAndVM {

    public void setThreadPolicyAndVM(){

        if (Build.VERSION.SDK_INT > 9) {
            Log.e("@","-StrictMode.ThreadPolicy");
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectCustomSlowCalls()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .detectAll()
                    .penaltyLog()
                    .penaltyFlashScreen()
                    .permitAll()
                    .build();

            StrictMode.setThreadPolicy(policy);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }
}
