/*
 * Helpers for screen setup and size math: putting an activity in full screen with the screen kept
 * on, reading display size, converting dp to pixels, finding a text size that reaches a width, and
 * scaling a base length by a 0 to 10 factor.
 */
package com.android.eqra.fobeid.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class AppScreen {

    public void fullScreen(Activity activity){
        // Hide Status Bar:
        final View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            // The immersive and layout flags hide the status bar and let content lay out beneath
            // it, keeping the layout stable when the bars reappear.
            int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decor.setSystemUiVisibility(uiOption);
        }

        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Keep the screen on
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Make Activity screen full with no decoration
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Device API is less than 16, so use the deprecated flag
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch(AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }

    public int getWindowWidth (Context context){
        //--deprecated
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }
    public int getWindowHeight(Context context){
        //--deprecated
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }
    public int dpToPx(Activity activity, int dp){
        DisplayMetrics displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over 160; with an xdpi of 320, 10 dp gives
        // round(10 * 2.0) = 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    public int determineMaxTextSize(String text, float maxWidth){

        int size = 0;
        Paint paint = new Paint();

        // Grows the size one unit at a time from 1 and stops at the first size whose measured
        // width reaches maxWidth, so that size is returned rather than the last one below it;
        // empty text returns 1.
        do{
            size++;
            paint.setTextSize(size);
        } while(text.length() > 0 && paint.measureText(text) < maxWidth);

        return size;
    }

    public int getHeight(double height, int base){
        // A value outside 0..10 or a base under 1 yields 0.
        if (height < 0 || height > 10 || base < 1) {
            return 0;
        }
        // Treats the value as tenths of base, so 2.5 with base 800 gives 200; the cast drops any
        // fraction.
        return (int) (height * base / 10.0);
    }
    public int getWidth(double width, int base){
        if (width < 0 || width > 10 || base < 1) {
            return 0;
        }
        // Applies the same tenths scaling as getHeight, here to a width.
        return (int) (width * base / 10.0);
    }
}
