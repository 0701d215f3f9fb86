/*
 * Wraps a GestureDetector that reports back to this same object. The owning screen passes each
 * MotionEvent to onTouchEvent, the detector recognizes flings, double taps and confirmed single
 * taps, and the overrides below forward them to the listener. A fling counts as a swipe along
 * whichever axis moved further, and only when that axis passes both thresholds.
 */
package com.android.eqra.fobeid.ui.touch;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches a screen hands on into swipes (1 up, 2 down, 3 left, 4 right), double taps and
 * single taps for its listener.
 */
public class TouchScreenFilter extends GestureDetector.SimpleOnGestureListener {
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    // A swipe must travel this far, in pixels, and this fast, in pixels per second.
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    /**
     * Built with this object as its gesture listener, so the overrides below receive what it
     * recognizes.
     */
    private final GestureDetector detector;
    private final TouchScreenFilterListener listener;

    public interface TouchScreenFilterListener {
        void onSwipe(int direction);
        void onDoubleTap();
        void onSingleTap();
    }

    public TouchScreenFilter(Activity activity, TouchScreenFilterListener listener) {
        this.detector = new GestureDetector(activity, this);
        this.listener = listener;
    }

    /**
     * Nothing is recognized unless the owner forwards its touch events here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The first event can arrive null; with no start point no distance can be measured, so no
        // swipe is reported.
        if (start == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Example: dx = -150 and dy = 40 is horizontal; 150 passes the distance check, so with
        // |velocityX| of at least 100 the listener gets SWIPE_LEFT. When |dx| equals |dy| the
        // vertical branch is taken.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen y grows downward, so a positive dy is a swipe down.
            listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        listener.onDoubleTap();
        return true;
    }

    /**
     * Fires only once the detector is sure no second tap follows, so a double tap never also
     * reports a single tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        listener.onSingleTap();
        return true;
    }
}
