/*
 * Recolors the token images of displayed verses to show per-token results. Each public method
 * takes a list of results and keeps those flagged as said or processing. For each kept result it
 * finds the TokenImageView entries whose surah, ayah and token indexes match, tints their bitmap
 * through ImageProcessing.changeColor, and hands it to setImageBitmap, which posts the bitmap and
 * alpha to the view. After a match, showNumberOfVerse tints the following entry when its token
 * index is 0. resetColorVerses puts every entry back in a base state whose alphas stay below 0.7,
 * the threshold that the non-Moallem recolor paths need before they repaint a token.
 */
package com.android.eqra.fobeid.ui.image.tokens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;

import java.util.ArrayList;
import java.util.List;

public class  PrepareMosami3Popup {
    /**
     * These strings are compared with equals, so case matters, against a result's color. Any other
     * non-null value falls through to the 164,8,0 tint.
     */
    private static final String ACCEPT_COLOR = "Green";
    private static final String ERROR_COLOR = "Red";
    private static final String SOMETHING_ERROR_COLOR = "Orange";



    /**
     * Every entry is scanned, so duplicates with the same indexes are all recolored. An error
     * count tv of 0 picks the 47,131,81 tint and any other value picks 164,8,0.
     */
    private void changeTokenColor(Activity activity, int si, int ai, int ti, ArrayList<TokenImageView> twMS, int tv){
        for (int j = 0; j < twMS.size(); j++) {
            TokenImageView tiv = twMS.get(j);
            TokenBean t = tiv.getTokenBean();
            if(t.getSurahIndex() == si && t.getAyahIndex() == ai && t.getTokenIndex() == ti) {
                ImageView mImageViewVerse = tiv.getImageView();
                // An alpha below 0.7 means these methods have not painted the token yet, since
                // they set 0.99. A token is therefore colored once and later results for it are
                // ignored until resetColorVerses lowers its alpha. The new alpha is applied by a
                // posted Runnable, so a second match queued before that Runnable runs still reads
                // the old alpha.
                if(mImageViewVerse.getAlpha() < 0.7) {
                    Bitmap dst = tiv.getBitmap();
                    setImageBitmap(activity,mImageViewVerse, (tv ==0)?new ImageProcessing().changeColor(dst,47,131,81):new ImageProcessing().changeColor(dst,164,8,0), 0.99f);
                    showNumberOfVerse(activity,j,twMS);
                }
            }
        }
    }

    private void changeTokenColorInfo(Activity activity, int si, int ai, int ti, ArrayList<TokenImageView> twMS, int tv, String color){
        for (int j = 0; j < twMS.size(); j++) {
            TokenImageView tiv = twMS.get(j);
            TokenBean t = tiv.getTokenBean();
            if(t.getSurahIndex() == si && t.getAyahIndex() == ai && t.getTokenIndex() == ti) {
                ImageView mImageViewVerse = tiv.getImageView();
                if(mImageViewVerse.getAlpha() < 0.7) {
                    Bitmap dst = tiv.getBitmap();
                    // Null color with tv 0, or ACCEPT_COLOR, gives 47,131,81.
                    // SOMETHING_ERROR_COLOR gives 255,140,32. Everything else gives 164,8,0, for
                    // example a null color with tv 3 or the string "Blue".
                    setImageBitmap(activity, mImageViewVerse, (color == null && tv == 0) || (color != null && color.equals(ACCEPT_COLOR))?new ImageProcessing().changeColor(dst, 47, 131, 81): (color != null && color.equals(SOMETHING_ERROR_COLOR))?new ImageProcessing().changeColor(dst, 255, 140, 32) : new ImageProcessing().changeColor(dst, 164, 8, 0), 0.99f);
                    showNumberOfVerse(activity, j, twMS);
                }
            }
        }
    }

    /**
     * Uses the same tint choice as changeTokenColorInfo but skips the alpha check, so it repaints
     * on every call. It passes the view's current alpha, so visibility does not change.
     */
    private void changeTokenColorInfoMoallem(Activity activity, int si, int ai, int ti, ArrayList<TokenImageView> twMS, int tv, String color){
        for (int j = 0; j < twMS.size(); j++) {
            TokenImageView tiv = twMS.get(j);
            TokenBean t = tiv.getTokenBean();
            if(t.getSurahIndex() == si && t.getAyahIndex() == ai && t.getTokenIndex() == ti) {
                ImageView mImageViewVerse = tiv.getImageView();
                Bitmap dst = tiv.getBitmap();
                setImageBitmap(activity, mImageViewVerse, (color == null && tv == 0) || (color != null && color.equals(ACCEPT_COLOR))?new ImageProcessing().changeColor(dst, 47, 131, 81): (color != null && color.equals(SOMETHING_ERROR_COLOR))?new ImageProcessing().changeColor(dst, 255, 140, 32) : new ImageProcessing().changeColor(dst, 164, 8, 0), mImageViewVerse.getAlpha());
                showNumberOfVerse(activity, j, twMS);
            }
        }
    }

    /**
     * Only results whose isSaying is true are applied, with getCountErr as the tint selector. Any
     * Exception or OutOfMemoryError ends the loop and is discarded, so tokens handled before it
     * keep their queued updates.
     */
    public void correctUITokens(Activity activity, Context context, TokenResultDiffBean tokenResultDiffBean, ArrayList<TokenImageView> twMS) {
        try {
            for (TokenResultBean tokenResultBean: tokenResultDiffBean.getTokenResultBeans()) {
                if(tokenResultBean.isSaying())
                    changeTokenColor(activity, tokenResultBean.getSurahIndex(), tokenResultBean.getAyahIndex(), tokenResultBean.getTokenIndex(), twMS, tokenResultBean.getCountErr());
            }
        } catch (OutOfMemoryError |Exception e) {
        }
    }

    public void correctUITokensInfo(Activity activity, Context context, TokenResultDiffBean tokenResultDiffBean, ArrayList<TokenImageView> twMS) {
        try {
            for (TokenResultBean tokenResultBean: tokenResultDiffBean.getTokenResultBeans()) {
                if(tokenResultBean.isSaying())
                    changeTokenColorInfo(activity, tokenResultBean.getSurahIndex(), tokenResultBean.getAyahIndex(), tokenResultBean.getTokenIndex(), twMS, tokenResultBean.getCountErr(), tokenResultBean.getColor());
            }
        } catch (OutOfMemoryError |Exception e) {
        }
    }

    /**
     * Null or empty inputs return at once. Entries whose isProcessing is false are skipped. tv is
     * fixed at 0, so a null color gives the accept tint.
     */
    public void correctUITokensInfoMoallem(Activity activity, Context context, ArrayList<TokenImageView> twMS, List<ServerTokenResult> serverTokenResults) {
        if(twMS == null || twMS.isEmpty() || serverTokenResults == null || serverTokenResults.isEmpty())
            return;
        try {
            for (ServerTokenResult serverTokenResult: serverTokenResults) {
                if(!serverTokenResult.isProcessing())
                    continue;
                changeTokenColorInfoMoallem(activity, serverTokenResult.getSurahIndex(), serverTokenResult.getAyahIndex(), serverTokenResult.getTokenIndex(), twMS, 0, serverTokenResult.getColor());
            }
        } catch (OutOfMemoryError |Exception e) {
        }
    }

    /**
     * Filters the same way as correctUITokensInfoMoallem but goes through changeTokenColorInfo.
     * Only tokens below 0.7 alpha are painted, and they become 0.99.
     */
    public void correctUITokensInfoTasmee(Activity activity, Context context, final ArrayList<TokenImageView> twMS, List<ServerTokenResult> tokenResultBeans) {
        if(twMS == null || twMS.isEmpty() || tokenResultBeans == null || tokenResultBeans.isEmpty())
            return;
        try {
            for (ServerTokenResult serverTokenResult: tokenResultBeans) {
                if(!serverTokenResult.isProcessing())
                    continue;
                changeTokenColorInfo(activity, serverTokenResult.getSurahIndex(), serverTokenResult.getAyahIndex(), serverTokenResult.getTokenIndex(), twMS, 0, serverTokenResult.getColor());
            }
        } catch (OutOfMemoryError |Exception e) {
        }
    }

    /**
     * verseTokenIndex is the list position of the token just painted. The bound check skips the
     * last entry. The next entry gets the 0,0,0 tint at 0.99 only when its token index is 0;
     * otherwise it is left alone.
     */
    private void showNumberOfVerse(Activity activity, int verseTokenIndex,  ArrayList<TokenImageView> twMS){
        if(verseTokenIndex + 1< twMS.size()) {
            TokenImageView nexttwMS = twMS.get(verseTokenIndex + 1);
            TokenBean nexttD = nexttwMS.getTokenBean();
            ImageView mImageViewNumberVerse = nexttwMS.getImageView();
            Bitmap dst2nd = nexttwMS.getBitmap();
            if (nexttD.getTokenIndex() == 0) {
                setImageBitmap(activity,mImageViewNumberVerse, new ImageProcessing().changeColor(dst2nd, 0, 0, 0), 0.99f);
            }
        }
    }

    /**
     * An interruption is only printed, so the call can return before the full time has passed.
     */
    private void sleeping(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole body runs on the UI thread. actualFailTokenIndex must be a valid position in twMS,
     * because get is unguarded. Each twMS2 entry gets the same 164,8,0 tint but no
     * showNumberOfVerse step.
     */
    public void errorUIToken(Activity activity, Context context, final ArrayList<TokenImageView> twMS, final int actualFailTokenIndex,  final ArrayList<TokenImageView> twMS2) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                {
                    TokenImageView tokenImageView = twMS.get(actualFailTokenIndex);
                    ImageView mImageViewVerse = tokenImageView.getImageView();
                    Bitmap reslt2 = tokenImageView.getBitmap();
                    final Bitmap dst = new ImageProcessing().changeColor(reslt2, 164, 8, 0);
                    setImageBitmap(activity,mImageViewVerse, dst, 0.99f);
                    showNumberOfVerse(activity, actualFailTokenIndex, twMS);
                }
                for (TokenImageView tokenImageView: twMS2) {
                    {
                        ImageView mImageViewVerse = tokenImageView.getImageView();
                        Bitmap reslt2 = tokenImageView.getBitmap();
                        final Bitmap dst = new ImageProcessing().changeColor(reslt2, 164, 8, 0);
                        setImageBitmap(activity,mImageViewVerse, dst, 0.99f);
                    }
                }
            }
        });
    }

    /**
     * first and last may arrive in either order; for first 7 and last 3 the range becomes ayahs 3
     * to 7. Entries of surah sIndex inside that range get the 0,0,0 tint at alpha 0.0, and all
     * other entries get 148,105,0 at 0.3. Both alphas are below 0.7, so the recolor paths can
     * paint these tokens again.
     */
    public void resetColorVerses(Activity activity, final int sIndex, int first, int last, final ArrayList<TokenImageView> twMS) {
        if(twMS == null || twMS.size() < 1)
            return;
        // Runs on a new thread that is given its own Looper; the Looper is told to quit once the
        // work is queued, so Looper.loop returns and the thread ends.
        new Thread() {
            public void run() {
                Looper.prepare();
                int fIndex = (first > last) ? last : first;
                int lIndex = (first > last) ? first : last;
                {
                    // Tinting runs on this background thread; only the view updates are posted.
                    for (TokenImageView tokenImageView : twMS) {
                        TokenBean t = tokenImageView.getTokenBean();
                        ImageView mImageViewVerse = tokenImageView.getImageView();
                        Bitmap dst = tokenImageView.getBitmap();
                        if (t.getSurahIndex() == sIndex && t.getAyahIndex() <= lIndex && t.getAyahIndex() >= fIndex)
                            setImageBitmap(activity,mImageViewVerse, new ImageProcessing().changeColor(dst, 0, 0, 0), 0.0f);
                        else
                            setImageBitmap(activity,mImageViewVerse, new ImageProcessing().changeColor(dst, 148, 105, 0), 0.3f);
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Works like correctUITokens but goes through changeTokenColorMoallem, which skips the alpha
     * check.
     */
    public void correctUITokensMoallem(Activity activity, Context context, TokenResultDiffBean tokenResultDiffBean, ArrayList<TokenImageView> twMS) {
        try {
            for (TokenResultBean tokenResultBean: tokenResultDiffBean.getTokenResultBeans()) {
                if(tokenResultBean.isSaying())
                    changeTokenColorMoallem(activity, tokenResultBean.getSurahIndex(), tokenResultBean.getAyahIndex(), tokenResultBean.getTokenIndex(), twMS, tokenResultBean.getCountErr());
            }
        } catch (OutOfMemoryError |Exception e) {
        }
    }
    
    /**
     * Unlike changeTokenColor, it paints whatever the current alpha is and always sets 0.99.
     */
    private void changeTokenColorMoallem(Activity activity, int si, int ai, int ti, ArrayList<TokenImageView> twMS, int tv){
        for (int j = 0; j < twMS.size(); j++) {
            TokenImageView tiv = twMS.get(j);
            TokenBean t = tiv.getTokenBean();
            if(t.getSurahIndex() == si && t.getAyahIndex() == ai && t.getTokenIndex() == ti) {
                ImageView mImageViewVerse = tiv.getImageView();
                Bitmap dst = tiv.getBitmap();
                setImageBitmap(activity,mImageViewVerse, (tv ==0)?new ImageProcessing().changeColor(dst,47,131,81):new ImageProcessing().changeColor(dst,164,8,0), 0.99f);
                showNumberOfVerse(activity,j,twMS);
            }
        }
    }

    /**
     * A null view is ignored. The bitmap is already computed by the caller, and post queues
     * setting it and the alpha together on the view's UI thread, so callers on any thread can use
     * this method.
     */
    private void setImageBitmap(Activity activity, ImageView imageView, final Bitmap bitmap, final float alpha) {
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }
}
