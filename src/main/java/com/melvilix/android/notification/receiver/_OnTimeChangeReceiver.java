/*
 * Forwards every broadcast it receives, whatever its action, to _KeepAliveReceiver as an explicit
 * broadcast, which leads to a restart of the keep-alive service.
 */
package com.melvilix.android.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class _OnTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("###Service", "--_OnTimeChangeReceiver ::: onReceive :: "+intent.getAction());
        context.sendBroadcast(new Intent(context, _KeepAliveReceiver.class));
    }
}
