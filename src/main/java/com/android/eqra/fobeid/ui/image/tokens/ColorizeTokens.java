/*
 * Recolors token bitmaps and changes the alpha and scale of their ImageViews. Bitmap methods
 * return ImageProcessing.changeColor's result for a fixed RGB triple and touch no view. View
 * methods queue their change with View.post, so it runs on the UI thread whatever thread calls
 * them. bitmapColorize maps a color index to a recolor, and its int overload maps the same indexes
 * to a hex string. bitmapSiennaEffect uses both kinds of method from a worker thread, and since no
 * fields are kept, instances can be made per call.
 */
package com.android.eqra.fobeid.ui.image.tokens;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;

public class ColorizeTokens {
    /**
     * This lets worker threads, such as the one in bitmapSiennaEffect, swap the image; a null view
     * is ignored.
     */
    public void setImageBitmap(final ImageView imageView, final Bitmap bitmap) {
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Dark is alpha 0.99; alphaLight uses 0.3 and alphaTransparent 0.0, and all three go through
     * the posted helper below.
     */
    public void alphaDark(ImageView imageView) {
        alpha(imageView, 0.99f);
    }

    public void alphaLight(ImageView imageView) {
        alpha(imageView, 0.3f);
    }

    public void alphaTransparent(final ImageView imageView) {
        alpha(imageView, 0.0f);
    }

    /**
     * The change takes effect when the UI thread runs the Runnable, not when this method returns.
     */
    private void alpha(final ImageView imageView, final float alpha) {
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Each color method makes a fresh ImageProcessing and passes the red, green and blue values to
     * changeColor, here 0, 0, 0.
     */
    public Bitmap bitmapBlack(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0, 0, 0);
    }

    public Bitmap bitmapGreen(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0x2F, 0x83, 0x51);
    }

    public Bitmap bitmapRed(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0xA4, 0x08, 0x00);
    }
    public Bitmap bitmapBlue(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0x00, 0x2D, 0x99);
    }

    public Bitmap bitmapGolden(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0x94, 0x69, 0x00);
    }

    public Bitmap bitmapIndigo(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0x89, 0x3F, 0xA6);
    }

    public Bitmap bitmapOrange(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0xFF, 0x8C, 0x20);
    }

    public Bitmap bitmapPink(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0xFF, 0x00, 0xFF);
    }

    public Bitmap bitmapSienna(Bitmap bitmap) {
        return new ImageProcessing().changeColor(bitmap, 0xA0, 0x52, 0x2D);
    }

    // Waits until the view is shown, blinks it in sienna for about five seconds, then restores the original bitmap.
    public void bitmapSiennaEffect(TokenImageView tokenImageView) {
        // The original bitmap is kept so it can be restored after the blinking.
        final Bitmap bitmap = tokenImageView.getBitmap();
        final ImageView imageView = tokenImageView.getImageView();

        if (imageView == null || bitmap == null) return;

        // The post runs on the UI thread, which starts a worker thread so that the sleeps below
        // never block it.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    public void run() {
                        // This polls every 350 ms until the view is shown; an interrupt is only
                        // printed, so the wait goes on.
                        while (!imageView.isShown()) {
                            try {
                                Thread.sleep(350);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Recoloring runs on the worker thread, and only the image swap is posted.
                        Bitmap sienna = bitmapSienna(bitmap);
                        setImageBitmap(imageView, sienna);

                        // Each pass adds 700 ms, so the counter goes 0, 700, ..., 4900 and stops
                        // at 5600 after 8 passes, ending on alpha 0.99.
                        int miliSec = 0;
                        while (miliSec < 5000) {
                            alphaLight(imageView);
                            miliSec += 350;
                            try {
                                Thread.sleep(350);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            alphaDark(imageView);
                            miliSec += 350;
                            try {
                                Thread.sleep(350);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The alpha stays at 0.99 from the last pass.
                        setImageBitmap(imageView, bitmap);
                    }
                }.start();
            }
        });
    }

    /**
     * Using the same factor on both axes keeps the aspect ratio; 1.0 is normal size.
     */
    protected void setImageScaleXY(final ImageView imageView, final float scaleXY) {
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setScaleX(scaleXY);
                imageView.setScaleY(scaleXY);
            }
        });
    }
    /**
     * Indexes 1 to 7 pick green, red, blue, golden, indigo, orange and pink; 0, negatives and
     * values above 7 fall to black, and sienna has no index.
     */
    public Bitmap bitmapColorize(Bitmap bitmap, int colorIndex) {
        Bitmap tokenBitmap = null;
        switch (colorIndex) {
            case 1:
                tokenBitmap = bitmapGreen(bitmap);
                break;
            case 2:
                tokenBitmap = bitmapRed(bitmap);
                break;
            case 3:
                tokenBitmap = bitmapBlue(bitmap);
                break;
            case 4:
                tokenBitmap = bitmapGolden(bitmap);
                break;
            case 5:
                tokenBitmap = bitmapIndigo(bitmap);
                break;
            case 6:
                tokenBitmap = bitmapOrange(bitmap);
                break;
            case 7:
                tokenBitmap = bitmapPink(bitmap);
                break;
            default:
                tokenBitmap = bitmapBlack(bitmap);
        }

        return tokenBitmap;
    }

    /**
     * This takes the same indexes as the bitmap overload but returns a hex string; for example 3
     * gives "#002D99" and any unmatched index gives "#000000".
     */
    public String bitmapColorize(int tokenColor) {
        String hexColor = null;
        switch (tokenColor) {
            case 1:
                hexColor = "#406A1F";
                break;
            case 2:
                hexColor = "#A40800";
                break;
            case 3:
                hexColor = "#002D99";
                break;
            case 4:
                hexColor = "#946900";
                break;
            case 5:
                hexColor = "#893FA6";
                break;
            case 6:
                hexColor = "#FF8C00";
                break;
            case 7:
                hexColor = "#FF00FF";
                break;
            default:
                hexColor = "#000000";
        }
        return hexColor;
    }
}
