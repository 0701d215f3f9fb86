package com.android.eqra.fobeid.ui.image.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

/**
 * Bitmap helpers for the page pictures and the word images placed on them.
 */
public class ImageProcessing {

    /**
     * Decodes a word image as the page data carries it: a Base64 picture.
     */
    public Bitmap toImage(String imageData) {
        // Malformed Base64 throws IllegalArgumentException; bytes that are no picture give a null
        // bitmap.
        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Paints every visible pixel of a word in the given colour, keeping its transparency.
     */
    public Bitmap changeColor(Bitmap bitmap, int red, int green, int blue) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Only each pixel's alpha survives, so soft edges keep their transparency.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), red, green, blue);
        }
        // Returns a new bitmap; the input is left unchanged.
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Replaces one colour of a picture with another, as the page background switches between white and paper.
     */
    public Bitmap changeColor(Bitmap bitmap, int fromColor, int toColor) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Exact ARGB match only; near colours from smoothing stay as they were.
            if (pixels[i] == fromColor) {
                pixels[i] = toColor;
            }
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering smooths the picture when it is scaled.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private int[] pixels(Bitmap bitmap) {
        // One int per pixel: a 1000 × 1000 picture needs 4 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
