/*
 * Forwards any broadcast it receives, whatever its action, to _KeepAliveReceiver as an explicit
 * broadcast, and that receiver then restarts the keep-alive service.
 */
package com.melvilix.android.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class _OnRebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("###Service", "--_OnRebootReceiver ::: onReceive :: "+intent.getAction());
        context.sendBroadcast(new Intent(context, _KeepAliveReceiver.class));
    }
}
