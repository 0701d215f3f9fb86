/*
 * Applies ColorizeTokens alpha and recolor changes to the part of a TokenImageView list chosen by
 * surah index, ayah range or token index. Range methods match tokens whose surah equals surahIndex
 * and whose ayah lies in ayahIndexFrom..ayahIndexTo, with both ends included. The list-only
 * methods act on every element or go by an element's position in the list. Every method logs its
 * call, returns at once on a null or empty list, and makes a new ColorizeTokens per change, so
 * view updates are posted to the UI thread and land after the method returns. Each element and its
 * token bean must be non-null, since their getters are called without checks.
 */
package com.android.eqra.fobeid.ui.image.tokens;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class ColorizeVerses {

    /**
     * Matching tokens get the black recolor of their stored bitmap; their alpha and all other
     * tokens are left as they are.
     */
    public void verseBitmapBlack(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerse", "verseBitmapBlack>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (arrayList == null || arrayList.size() < 1) return;

        for (TokenImageView tokenImageView : arrayList) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() <= ayahIndexTo &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom) {

                ImageView imageView = tokenImageView.getImageView();
                Bitmap bitmap = tokenImageView.getBitmap();

                Bitmap black = new ColorizeTokens().bitmapBlack(bitmap);
                new ColorizeTokens().setImageBitmap(imageView, black);
            }
        }

    }

    /**
     * Unlike verseAlphaDark, this touches every element: tokens in range go to alpha 0.99 and all
     * others, including tokens of other surahs, go to 0.3, leaving the range as the only dark
     * tokens in the list.
     */
    public void verseAlphaDarkTouch(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerse", "verseAlphaDarkTouch>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (arrayList == null || arrayList.size() < 1) return;

        for (TokenImageView tokenImageView : arrayList) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() <= ayahIndexTo &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom) {

                ImageView imageView = tokenImageView.getImageView();
                new ColorizeTokens().alphaDark(imageView);
            } else {
                ImageView imageView = tokenImageView.getImageView();
                new ColorizeTokens().alphaLight(imageView);
            }
        }
    }

    /**
     * Only matching tokens change; the rest keep whatever alpha they had.
     */
    public void verseAlphaDark(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "verseAlphaDark>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (arrayList == null || arrayList.size() < 1) return;

        for (TokenImageView tokenImageView : arrayList) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() <= ayahIndexTo &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom) {

                ImageView imageView = tokenImageView.getImageView();
                new ColorizeTokens().alphaDark(imageView);
            }
        }

    }

    /**
     * Matching tokens are dimmed to 0.3, and nothing else is changed.
     */
    public void verseAlphaLight(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "verseAlphaLight>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (arrayList == null || arrayList.size() < 1) return;

        for (TokenImageView tokenImageView : arrayList) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() <= ayahIndexTo &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom) {

                ImageView imageView = tokenImageView.getImageView();

                new ColorizeTokens().alphaLight(imageView);
            }
        }

    }

    /**
     * Matching tokens get alpha 0.0 and stay laid out; others keep their alpha.
     */
    public void verseAlphaTransparent(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "verseAlphaTransparent>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (arrayList == null || arrayList.size() < 1) return;

        for (TokenImageView tokenImageView : arrayList) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() <= ayahIndexTo &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom) {

                ImageView imageView = tokenImageView.getImageView();

                new ColorizeTokens().alphaTransparent(imageView);
            }
        }
    }

    /**
     * Every element whose surah, ayah and token index all match is darkened, and so is the element
     * right after it when that element's token index is 0, without checking its surah or ayah.
     * Example: for the list [(1,2,5), (1,3,0)] and a call with 1, 2, 5, both views get alpha 0.99.
     */
    public void tokenAlphaDark(int surahIndex, int ayahIndex, int tokenIndex, ArrayList<TokenImageView> imageViewList) {
        Log.e("@ColorizeVerses", "tokenAlphaDark>> surahIndex: " + surahIndex + " ayahIndex: " + ayahIndex + " tokenIndex: " + tokenIndex);
        if (imageViewList == null || imageViewList.size() <= 0) return;

        for (int index = 0; index < imageViewList.size(); index++) {
            TokenImageView tokenImageView = imageViewList.get(index);
            TokenBean tokenBean = tokenImageView.getTokenBean();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() == ayahIndex &&
                    tokenBean.getTokenIndex() == tokenIndex) {

                ImageView imageView = tokenImageView.getImageView();
                new ColorizeTokens().alphaDark(imageView);

                // The size check keeps get(index + 1) inside the list when the match is the last
                // element.
                if (imageViewList.size() > index + 1) {
                    TokenImageView tokenImageViewNext = imageViewList.get(index + 1);
                    TokenBean tokenBeanNext = tokenImageViewNext.getTokenBean();

                    if (tokenBeanNext.getTokenIndex() == 0) {
                        ImageView imageViewNext = tokenImageViewNext.getImageView();

                        new ColorizeTokens().alphaDark(imageViewNext);
                    }
                }
            }
        }
    }

    /**
     * The range is darkened and token 1 of the ayah right after it is set to 0.3; everything else
     * is untouched. Example: surah 2 with ayahs 3 to 5 darkens ayahs 3, 4 and 5 and lightens only
     * token 1 of ayah 6. The else branch is only tested when the range test fails, so no token
     * gets both.
     */
    public void verseAlphaDarkAndFToken(int surahIndex, int ayahIndexFrom, int ayahIndexTo, ArrayList<TokenImageView> imageViewList) {
        Log.e("@ColorizeVerses", "verseAlphaDarkFToken>> surahIndex: " + surahIndex + " ayahFromIndex: " + ayahIndexFrom + " ayahToIndex: " + ayahIndexTo);
        if (imageViewList == null || imageViewList.size() <= 0) return;

        for (int index = 0; index < imageViewList.size(); index++) {
            TokenImageView tokenImageView = imageViewList.get(index);
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();
            if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() >= ayahIndexFrom &&
                    tokenBean.getAyahIndex() <= ayahIndexTo) {

                    new ColorizeTokens().alphaDark(imageView);
            } else if (tokenBean.getSurahIndex() == surahIndex &&
                    tokenBean.getAyahIndex() == ayahIndexTo + 1 &&
                    tokenBean.getTokenIndex() == 1) {
                new ColorizeTokens().alphaLight(imageView);
            }
        }
    }

    /**
     * This works by position: every element is darkened except the last, which is set to 0.3
     * unless its token index is 0. Example: with three elements whose last has token index 4, the
     * first two go dark and the third light; with token index 0 all three go dark.
     */
    public void verseAlphaDarkAndFToken(ArrayList<TokenImageView> imageViewList) {
        Log.e("@ColorizeVerses", "verseAlphaDarkAndFToken");
        if (imageViewList == null || imageViewList.size() <= 0) return;

        for (int index = 0; index < imageViewList.size(); index++) {
            TokenImageView tokenImageView = imageViewList.get(index);
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();
            if (index == imageViewList.size() - 1 &&
                    tokenBean.getTokenIndex() != 0) {

                new ColorizeTokens().alphaLight(imageView);
            } else {
                new ColorizeTokens().alphaDark(imageView);
            }
        }
    }

    /**
     * Each element gets its black recolor and then alpha 0.3; both are posted to the same view in
     * this order, so the UI thread runs them in that order.
     */
    public void versesAlphaLightAndBlack(ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "versesAlphaLightAndBlack");
        if (arrayList == null || arrayList.size() <= 0) return;

        try {
            // stops quietly if arrayList is modified during the loop
            for (TokenImageView tokenImageView : arrayList) {
                ImageView imageView = tokenImageView.getImageView();
                Bitmap bitmap = tokenImageView.getBitmap();

                // The recolor runs on the calling thread, and only the image swap is posted.
                Bitmap black = new ColorizeTokens().bitmapBlack(bitmap);
                new ColorizeTokens().setImageBitmap(imageView, black);

                new ColorizeTokens().alphaLight(imageView);
            }
        } catch (ConcurrentModificationException ignored) {

        }
    }

    /**
     * Every element gets alpha 0.0, whatever its surah or ayah.
     */
    public void versesAlphaTransparent(ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "versesAlphaTransparent");
        if (arrayList == null || arrayList.size() <= 0) return;

        for (TokenImageView tokenImageView : arrayList) {
            ImageView imageView = tokenImageView.getImageView();
            new ColorizeTokens().alphaTransparent(imageView);
        }
    }


    /**
     * Every element gets alpha 0.3; unlike versesAlphaLightAndBlack, no image is recolored.
     */
    public void versesAlphaLight(ArrayList<TokenImageView> arrayList) {
        Log.e("@ColorizeVerses", "versesAlphaLight");
        if (arrayList == null || arrayList.size() <= 0) return;

        for (TokenImageView tokenImageView : arrayList) {
            ImageView imageView = tokenImageView.getImageView();
            new ColorizeTokens().alphaLight(imageView);
        }
    }

}
