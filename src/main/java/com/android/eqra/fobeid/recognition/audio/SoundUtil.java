/*
 * Plays short bundled sounds from res/raw. Each call runs on a fresh thread with its own
 * MediaPlayer and Looper, so the caller never waits and overlapping calls play at the same time.
 * The beep always plays. The page-flip sound depends on the isPageFlip preference, and the knock,
 * post, comment, like, dislike and athan sounds all depend on isKnockingTasmee. Each thread
 * releases its player and quits its looper when the sound completes, or quits the looper when
 * creating or starting the player fails.
 */
package com.android.eqra.fobeid.recognition.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;

public class SoundUtil {

	/**
	 * Plays the beep with no preference check.
	 */
	public void beep(final Context context) {
		Thread thread = new Thread() {
			public void run() {
				// The Looper lets MediaPlayer deliver the completion callback on this thread. The
				// loop is quit once playback ends or fails, so the thread then finishes.
				Looper.prepare();
				try {
					// MediaPlayer.create returns null when the resource cannot be prepared.
					// start() then throws, and the catch quits the looper so the thread still
					// ends.
					final MediaPlayer beepPlayer = MediaPlayer.create(context, R.raw.beep);
					beepPlayer.start();
					// The listener is attached after start(). Callbacks are queued on this
					// thread's Looper, which is not looping yet, so the completion is still
					// delivered once loop() runs.
					beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							beepPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				// Blocks here until one of the quit calls ends the loop.
				Looper.loop();
			}
		};
		thread.start();
	}

	public void pageFlip(final Context context) {
		// When the page-flip preference is off, the method returns and no thread is started.
		if (!new SharedPreferencesIO(context).isPageFlip())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer beepPlayer = MediaPlayer.create(context, R.raw.pageflip);
					beepPlayer.start();
					beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							beepPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void knock(final Context context) {
		// Same pattern as beep, gated by isKnockingTasmee.
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer knockPlayer = MediaPlayer.create(context, R.raw.knock);
					knockPlayer.start();
					knockPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							knockPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void post(final Context context) {
		// post, comment, like, dislike and athan share the isKnockingTasmee gate with knock, so
		// one setting silences all six.
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer knockPlayer = MediaPlayer.create(context, R.raw.post_mp3);
					knockPlayer.start();
					knockPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							knockPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void comment(final Context context) {
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer knockPlayer = MediaPlayer.create(context, R.raw.comment_mp3);
					knockPlayer.start();
					knockPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							knockPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void like(final Context context) {
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer knockPlayer = MediaPlayer.create(context, R.raw.like_mp3);
					knockPlayer.start();
					knockPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							knockPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void dislike(final Context context) {
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					final MediaPlayer knockPlayer = MediaPlayer.create(context, R.raw.dislike_mp3);
					knockPlayer.start();
					knockPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							knockPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	public void athan(final Context context) {
		if (!new SharedPreferencesIO(context).isKnockingTasmee())
			return;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Like the other sounds, the athan plays to completion, and nothing here stops
					// it early, so it holds its thread until the sound ends.
					final MediaPlayer athanPlayer = MediaPlayer.create(context, R.raw.athan);
					athanPlayer.start();
					athanPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							athanPlayer.release();
							Looper.myLooper().quit();
						}
					});
				} catch (OutOfMemoryError e) {
					Looper.myLooper().quit();
				} catch (Exception ex) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		};
		thread.start();
	}
}
