/*
 * Turns a scheduled alarm broadcast into a notification, using the title, text, summary, page
 * index, request code and target hour and minute from its extras. Each alarm is shown at most once
 * per day. A preference flag keyed by request code, today's date and the target time is checked
 * first and set before notifying. The flag is also set when getDiffTime reports a gap above five
 * minutes, so that alarm is dropped. The request code decides what a tap opens: prayer times with
 * optional athan playback, the launcher screen, or the Mushaf at a saved page.
 */
package com.melvilix.android.notification.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.notification.service._AthanPlayerService;
import com.melvilix.android.notification.util.SharedPreferencesIO_NOTIF;
import com.melvilix.android.tasmee.LogoActivity;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ui.activity.mode.MushafActivity;
import com.melvilix.android.tasmee.ui.activity.mode.PrayerTimeActivity;

import java.util.Calendar;

public class _OnShowNotifTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The extras are read without a null check, so the alarm intent must carry a bundle.
        final Bundle bundle = intent.getExtras();
        final String cTitle, cText, cInfo;
        final int cPageIndex, cRequestCode, cHour, cMinute;

        cTitle = bundle.getString("cTitle");
        cText = bundle.getString("cText");
        cInfo = bundle.getString("cInfo");
        cPageIndex = bundle.getInt("cPageIndex");
        cRequestCode = bundle.getInt("cRequestCode");

        final Calendar mCalender = Calendar.getInstance();
        mCalender.setTimeInMillis(System.currentTimeMillis());
        final int nowYear = mCalender.get(Calendar.YEAR);
        // Calendar months are 0-based, so adding 1 gives 1 to 12 for the once-per-day key.
        final int nowMonth = mCalender.get(Calendar.MONTH) + 1;
        final int nowDay = mCalender.get(Calendar.DAY_OF_MONTH);
        cHour = bundle.getInt("cHour");
        cMinute = bundle.getInt("cMinute");

        Log.e("###Service", "-----------------------------");
        Log.e("###Service", "-onReceive");
        Log.e("###Service", "-cTitle :: "+cTitle);

        // Looked up before the early returns. The key is request code, year, month, day, hour and
        // minute, so for example code 700 at 05:12 has one flag per day.
        boolean cHasShowAlarmManager = new SharedPreferencesIO_NOTIF(context).isShowAlarmManager(cRequestCode, nowYear, nowMonth, nowDay, cHour, cMinute);

        // A time of 00:00 is treated as no time set, and it never notifies or sets the flag.
        if((cHour == 0) && (cMinute == 0)) return ;

        if (cHasShowAlarmManager) {
             return;
        }

        // A missing title or the literal text "null" ends here without setting the flag.
        if ((cTitle == null) || cTitle.equals("null")) return ;

        final Calendar cNow = Calendar.getInstance();
        final int cCurrentHours = cNow.get(Calendar.HOUR_OF_DAY);
        final int cCurrentMinutes = cNow.get(Calendar.MINUTE);

        // 5 * 60 * 1000 = 300000 is five minutes in milliseconds. Past that gap the alarm is
        // marked shown for today and dropped rather than shown late.
        if (SysConstants.getDiffTime(cCurrentHours, cCurrentMinutes, cHour, cMinute) > (5 * 60 * 1000)) {
            new SharedPreferencesIO_NOTIF(context).setShowAlarmManager(cRequestCode, nowYear, nowMonth, nowDay, cHour, cMinute, true);
            return ;
        }
        
        // Request code 404 is further limited to once per three days, and otherwise it is marked
        // shown and dropped. When it is allowed, the stored last time is set to now, which starts
        // the next three-day window.
        if (cRequestCode == 404) {
            if (!SysConstants.isTimeMoreThanThreeDays(new SharedPreferencesIO(context).getLastTimeInMillis())) {
                new SharedPreferencesIO_NOTIF(context).setShowAlarmManager(cRequestCode, nowYear, nowMonth, nowDay, cHour, cMinute, true);
                return;
            }else {
              new SharedPreferencesIO(context).setLastTimeInMillis(mCalender.getTimeInMillis());
            }
        }
 
        // The channel id given here is replaced by "Tasmee" on API 26 and above further down.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "notify_001");
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(cText);
        bigTextStyle.setBigContentTitle(cTitle);
        bigTextStyle.setSummaryText(cInfo);

        // The default tap opens LogoActivity with request code 0; the request-code branches below
        // may replace it.
        final PendingIntent pendingIntent = PendingIntent
                .getActivity(
                        context, 0, new Intent(context.getApplicationContext(), LogoActivity.class), 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher_tasmee);
        builder.setContentTitle(cTitle);
        builder.setContentText(cText);

        builder.setPriority(NotificationCompat.PRIORITY_MAX); //must give priority to High, Max which will considered as heads-up notification

        //for going bigtext style
        builder.setStyle(bigTextStyle);

        builder.setAutoCancel(true);

        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_tasmee);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setSmallIcon(R.drawable.ic_launcher_tasmee);
            builder.setColor(context.getResources().getColor(R.color.transparent));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher_tasmee);
        }

        // Sound is added only when voice alerts are enabled, while lights are always requested.
        if (new SharedPreferencesIO_NOTIF(context).isActivateVoiceAlert()) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        } else {
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        }
        // prayer time request codes
        if (cRequestCode == 700 || cRequestCode == 702 ||
                cRequestCode == 703 ||
                cRequestCode == 705 ||
                cRequestCode == 706 ) {
            // The alarm's request code is also the PendingIntent request code, so each code gets
            // its own PendingIntent, and FLAG_ONE_SHOT lets it fire once.
            Intent newIntent = new Intent(context, PrayerTimeActivity.class);

            PendingIntent mPendingIntent = PendingIntent.getActivity(context, cRequestCode, newIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(mPendingIntent);

            // The athan plays only when both message and athan alerts are on. PLAY starts the
            // player service now, and one STOP PendingIntent backs both the action button and the
            // delete intent, so tapping stop or swiping the notification away sends STOP.
            if(new SharedPreferencesIO_PrayerTime(context).isActivateMSGAlert() &&
                    new SharedPreferencesIO_PrayerTime(context).isActivateAthanAlert()){
                Intent mIntent_ = new Intent(context, _AthanPlayerService.class);
                mIntent_.setAction("PLAY");
                context.startService(mIntent_);

                Intent mIntent = new Intent(context, _AthanPlayerService.class);
                mIntent.setAction("STOP");
                PendingIntent mActionPendingIntent = PendingIntent.getService(context, 0, mIntent, 0);
                builder.addAction(com.android.eqra.fobeid.R.drawable.ic_stop_green, context.getString(R.string.tts_stop), mActionPendingIntent);
                builder.setDeleteIntent(mActionPendingIntent);
            }
        } else if ((cRequestCode == 404) || (cRequestCode == 981) ||
                (cRequestCode == 982)) {
            final Intent newIntent = new Intent(context, LogoActivity.class);
            final PendingIntent mPendingIntent = PendingIntent.getActivity(context, cRequestCode
                    , newIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(mPendingIntent);

            // For these codes, non-blank text replaces the earlier style with one that has no big
            // title or summary line.
            if (cText != null && !cText.trim().equals("")) {
                NotificationCompat.BigTextStyle mBigTextStyle = new NotificationCompat.BigTextStyle().bigText(cText);
                builder.setStyle(mBigTextStyle);
            }
        } else {

            // A page index of 0 means there is no page to open, and the notification keeps the
            // LogoActivity tap action.
            if (cPageIndex != 0) {
                Intent newIntent = new Intent(context, MushafActivity.class);
                newIntent.putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, SysConstants.ACTIVITY_MODE_ID);//noti reading from last page
                newIntent.putExtra(SysConstants.EXTRA_ACTION_TYPE, SysConstants.ACTION_SEARCH_TYPE);//noti reading from last page
                newIntent.putExtra(SysConstants.EXTRA_PAGE_INDEX, cPageIndex);//noti reading from last page
                // NEW_TASK together with CLEAR_TASK opens the Mushaf in a fresh task and clears
                // any existing one.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent mPendingIntent = PendingIntent.getActivity(context, cRequestCode,
                        newIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(mPendingIntent);
            }
        }

        // Marked shown before posting, so a repeat broadcast for the same time today returns
        // early.
        new SharedPreferencesIO_NOTIF(context).setShowAlarmManager(cRequestCode, nowYear, nowMonth, nowDay,
                cHour, cMinute, true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String channelId = "Tasmee";
        // On API 26 and above, the high-importance channel is created and the builder is moved
        // onto it. Creating a channel that already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        // A fixed id of 0 means each new notification replaces the previous one instead of
        // stacking.
        int cNotificationId = 0;
        mNotificationManager.notify(cNotificationId, builder.build());
        Log.e("###Service", "-notificationManager.notify");
    }

}
