/*
 * Restarts the keep-alive service whenever a broadcast reaches this receiver, whatever its action;
 * the reboot and time-change receivers forward to it with explicit broadcasts. It finds out
 * whether the service is running by scanning the services that ActivityManager reports for the
 * service's class name. Any exception during the stop or start is logged and followed by one more
 * start attempt, made as a foreground service where the API level allows it.
 */
package com.melvilix.android.notification.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melvilix.android.notification.service._KeepAliveService;

public class _KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("###Service", "--_KeepAliveReceiver ::: onReceive :: "+intent.getAction());
        // The action is only logged, and every broadcast leads to the same restart.
        reStartKeepAliveService(context);
    }


    /**
     * Stops the keep-alive service if it is reported running, then starts it again.
     * Any exception falls through to a single start attempt in finally.
     */
    public void reStartKeepAliveService(Context context){

        Log.e("###Service", "-reStartKeepAliveService _KeepAliveReceiver");

        // With a null context nothing can be started, so the method returns before the try.
        if (context == null) return;

        // Any catch below sets this flag, and only then does finally make its extra start attempt.
        boolean cHasError = false;
        try {
            // Stop completes asynchronously on the main thread, so after one stopService the
            // service is started again right away and the loop exits.
            while (true) {
                // If the service is running, it is stopped and then started at once, giving it a
                // fresh start.
                if (isKeepAliveServiceRunning(context)) {//Stop
                    context.stopService(new Intent(context, _KeepAliveService.class));
                    context.startService(new Intent(context, _KeepAliveService.class));
                    break;
                } else {//false
                    // The running list is queried a second time before starting. If it now reports
                    // the service running, nothing is started.
                    if (!isKeepAliveServiceRunning(context)) {
                        context.startService(new Intent(context, _KeepAliveService.class));
                    }
                    break;
                }
            }
        } catch (NullPointerException e0) {
            cHasError = true;
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: NullPointerException");
            e0.printStackTrace();

        } catch (SecurityException e5) {
            cHasError = true;
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: SecurityException");
            e5.printStackTrace();

        } catch (IllegalStateException e2) {
            cHasError = true;
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: IllegalStateException");
            e2.printStackTrace();

        } catch (RuntimeException e3) {
            cHasError = true;
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: RuntimeException");
            e3.printStackTrace();

        } catch (Exception e4) {
            cHasError = true;
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: Exception");
            e4.printStackTrace();

        } finally {
            // retry the start after an error, as a foreground service on API 26+
            if (cHasError) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, _KeepAliveService.class));
                    } else {
                        context.startService(new Intent(context, _KeepAliveService.class));
                    }
                }catch (Exception ignored){
                    ignored.getMessage();
                }
            }
        }
    }
    /**
     * Returns true only if a running-service entry carries this service's fully qualified class
     * name. Any exception while querying is logged and counts as not running.
     */
    private boolean isKeepAliveServiceRunning(Context context){

        if (context == null)return false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no cap on how many entries come back.
            for (ActivityManager.RunningServiceInfo timeService : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (_KeepAliveService.class.getName().equals(timeService.service.getClassName())) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: NullPointerException");
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: SecurityException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: IllegalStateException");
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: RuntimeException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("###Service", "-onReceive _KeepAliveReceiver, err :: Exception");
            e.printStackTrace();
        }
        return false;
    }
}
