/*
 * Keeps a started service running, in the foreground on API 26 and up, with a hidden ongoing
 * notification. Each start command enables the manifest reboot receiver, registers a runtime
 * receiver for date, time and timezone changes, and asks _SchedulerAlarms to schedule its job.
 * onDestroy undoes all three in the same order. When the app's task is removed, a broadcast goes
 * to _KeepAliveReceiver.
 */
package com.melvilix.android.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.melvilix.android.notification.receiver._KeepAliveReceiver;
import com.melvilix.android.notification.receiver._OnRebootReceiver;
import com.melvilix.android.notification.receiver._OnTimeChangeReceiver;
import com.melvilix.android.notification.util._SchedulerAlarms;
import com.melvilix.android.tasmee.R;

public class _KeepAliveService extends Service
{
	/**
	 * One receiver object is held, so onDestroy unregisters the same instance that onStartCommand
	 * registered.
	 */
	private _OnTimeChangeReceiver onTimeChangeReceiver = new _OnTimeChangeReceiver();

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.e("###Service", "-onBind @Notif");

		return null;
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private void startMyOwnForeground()
	{
		// The channel must exist before startForeground posts the notification built on the same
		// id below; IMPORTANCE_NONE and secret visibility keep it out of sight.
		NotificationChannel chan = new NotificationChannel("com.melvilix.android.tasmee", "Tasmee Service", NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.melvilix.android.tasmee");
		Notification notification = notificationBuilder.setOngoing(true)
															.setSmallIcon(R.drawable.ic_launcher_tasmee)
															.setPriority(NotificationManager.IMPORTANCE_MIN)
															.setCategory(Notification.CATEGORY_STATUS)
															.build();
		// Called from onCreate, before any start command is handled; 4 is the notification id,
		// which startForeground requires to be non-zero.
		startForeground(4, notification);
	}

	@Override
	public void onCreate()
	{
		Log.e("###Service", "-onCreate @Notif");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			startMyOwnForeground();
		}
	}

	@Override
	public int onStartCommand(android.content.Intent intent, int flags, int startId)
	{
		Log.e("###Service", "-onStartCommand @Notif  :: startId :: " + startId);

		startOnRebootBroadCastReceiver();
		startOnTimeChangeBroadCastReceiver();
		_SchedulerAlarms.scheduleJob(this);

		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.e("###Service", "-onTaskRemoved @Notif");

		// An explicit broadcast addressed by class reaches _KeepAliveReceiver without any intent
		// filter.
		Intent restartService = new Intent(this, _KeepAliveReceiver.class);
		sendBroadcast(restartService);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy()
	{
		Log.e("###Service", "-onDestroy @Notif :: ");

		stopOnRebootBroadCastReceiver();
		stopOnTimeChangeBroadCastReceiver();
		_SchedulerAlarms.unscheduleJob(this);

		super.onDestroy();
	}

	private void startOnRebootBroadCastReceiver()
	{
		Log.e("###Service", "-startOnRebootBroadCastReceiver @Notif");

		ComponentName receiver = new ComponentName(this, _OnRebootReceiver.class);
		PackageManager pm = getPackageManager();

		// The enabled state persists across process and device restarts until
		// stopOnRebootBroadCastReceiver disables it; DONT_KILL_APP keeps the running process alive
		// during the change.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	private void stopOnRebootBroadCastReceiver()
	{
		ComponentName receiver = new ComponentName(this, _OnRebootReceiver.class);
		PackageManager pm = getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private void startOnTimeChangeBroadCastReceiver()
	{
		Log.e("###Service", "-startOnTimeChangeBroadCastReceiver @Notif");

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		// A runtime registration lasts only while this service's context is alive, unlike the
		// reboot receiver's persistent component state.
		registerReceiver(onTimeChangeReceiver, intentFilter);
	}

	private void stopOnTimeChangeBroadCastReceiver()
	{
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, for example if the service is destroyed before any start command; the
			// catch ignores it.
			unregisterReceiver(onTimeChangeReceiver);
		}
		catch (RuntimeException e)
		{
		}
	}
}
