/*
 * Resets the notification alarms on each broadcast by calling the alarm utility in a fixed order.
 * It cancels the pending notification time, stops and then restarts the notification-time
 * receiver, and finally sets the notification times again.
 */
package com.melvilix.android.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvilix.android.notification.util._AlarmNotifTimeUtils;

public class _OnSchedulerRepeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("###Service", "--_OnSchedulerRepeatReceiver ::: onReceive :: "+intent.getAction());
        _AlarmNotifTimeUtils mUtils = new _AlarmNotifTimeUtils();
        mUtils.cancelShowNotifTime(context);
        mUtils.stopOnShowNotifTimeBroadCastReceiver(context);
        mUtils.startOnShowNotifTimeBroadCastReceiver(context);
        mUtils.settingShowNotifTime(context);

    }
}
