/*
 * Plays the bundled athan audio through one static MediaPlayer shared by every instance of the
 * service. onCreate builds the player only when the field is null. A "PLAY" intent starts it, and
 * a "STOP" intent stops and releases it. Whether playback ends, fails or is stopped, the player is
 * released, the field is set to null and the service stops itself.
 */
package com.melvilix.android.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.melvilix.android.tasmee.R;

public class _AthanPlayerService extends Service
{
	public static MediaPlayer athanPlayer;
	
	private Context cContext;

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.e("###Service2", "-onBind @Notif");

		return null;
	}

	@Override
	public void onCreate()
	{
		Log.e("###Service2", "-onCreate @Notif");

		super.onCreate();
		cContext = getApplicationContext();
		if (athanPlayer == null) 
		{
			athanPlayer = MediaPlayer.create(cContext, R.raw.athan);
		}
	}

	@Override
    public int onStartCommand(@androidx.annotation.Nullable Intent intent, int flags, int startId) 
	{
		Log.e("###Service2", "-onStartCommand @Notif");

		try
		{
			// A null intent or a null action throws here or in the equals calls below, and the
			// empty catch swallows it, so such a start does nothing.
			final String action = intent.getAction();
			Log.e("###Service2", "-action :: " + action);
			
			if (action.equals("PLAY")) 
			{
				if (athanPlayer != null) 
				{
					if (athanPlayer != null) { athanPlayer.start(); }

					athanPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
					{
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							if (athanPlayer != null) { athanPlayer.release(); }

							athanPlayer = null;
							_AthanPlayerService.this.stopSelf();
						}
					});

					athanPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
					{
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) 
						{
							if (athanPlayer != null)     { athanPlayer.release(); }

							athanPlayer = null;
							_AthanPlayerService.this.stopSelf();
							// Returning false makes MediaPlayer also call the completion listener;
							// its null check on the already cleared field skips a second release.
							return false;
						}
					});
				}
			}
			else if (action.equals("STOP")) 
			{
				if (athanPlayer != null) 
				{
					if (athanPlayer != null) { athanPlayer.stop(); }
					if (athanPlayer != null) { athanPlayer.release(); }

					athanPlayer = null;
				}
				this.stopSelf();
			}
		}
		catch (Exception ex) 
		{

		}

		return super.onStartCommand(intent, flags, startId);
	}
}
