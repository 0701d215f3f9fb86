/*
 * Polls a condition while moving Robolectric's main looper, and fails after 20 seconds of
 * wall-clock time. until lets other threads run for 10 ms of real time, then idles the looper for
 * 50 ms of its clock. stepUntil runs one queued task per round and sleeps only when the looper is
 * idle, so it stops at the first state where the condition holds. started and dialog wait this way
 * for a screen's next intent or a showing dialog.
 */
package com.melvilix.android.tasmee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while the screens' worker threads finish, and finds what they opened. */
public final class Wait {
    public static void until(BooleanSupplier done) {
        run(done, false);
    }

    /** As until, but one looper task at a time, to stop right where something is first seen. */
    public static void stepUntil(BooleanSupplier done) {
        run(done, true);
    }

    private static void run(BooleanSupplier done, boolean stepwise) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // In step mode the looper's clock is never moved, so only tasks already due run.
            if (stepwise && !main.isIdle()) main.runOneTask();
            else LockSupport.parkNanos(10_000_000);
            // Idling the clock by 50 ms lets posted delays and handler work come due in the normal
            // mode.
            if (!stepwise) main.idleFor(Duration.ofMillis(50));
        }
    }

    public static Intent started(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peeking first waits without taking the intent; getNextStartedActivity then removes it,
        // so a later call sees the one after.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Dialog dialog() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only the latest dialog is checked, and only while it is showing, so a dismissed one is
        // not returned again.
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String screen(Intent intent) {
        // An intent with no component, such as one with only data, makes this throw a
        // NullPointerException.
        return intent.getComponent().getClassName();
    }
}
