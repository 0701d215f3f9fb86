/*
 * Lets the user pick a run of verses by tapping token images. trackingTokens resets the selection
 * and attaches a click handler to each token's image view. While tracking is on, each tap updates
 * the selection, darkens the selected range through ColorizeVerses and reports the range to the
 * listener. The selection lives in fields that every handler from one call mutates, so the range
 * is spanned by the last two taps in the same surah, or by a single tap after a surah change.
 */
package com.android.eqra.fobeid.ui.touch;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;

import java.util.ArrayList;

public class TouchTokenFilter {

    private boolean isTracking;
    private int surahIndex = 0;
    private int ayahFirstIndex = 0;
    private int ayahLastIndex = 0;

    /**
     * Must not be null, because each tap calls it directly; it receives the first ayah not above
     * the last.
     */
    private TouchTokenFilter.OnStopTrackingVersesTouch listener;
    public interface OnStopTrackingVersesTouch{
        void onStopTrackingVersesTouch(int surah, int ayaFirst, int ayaLast);
    }

    public TouchTokenFilter(TouchTokenFilter.OnStopTrackingVersesTouch listener) {
        this.listener = listener;
    }

    public void setTracking(boolean tracking){
        Log.e("@","--setTracking: "+tracking);
        this.isTracking = tracking;
    }

    //--Touch Screen Interaction

    public void trackingTokens(Activity activity, Context context, ArrayList<TokenImageView> tokens, boolean tracking) {

        // Resets the selection so the next tap starts a new range; since surah is reset to 0, a
        // first tap on a token whose surah index is 0 takes the same-surah branch and keeps the
        // first ayah at 0.
        this.isTracking = tracking;
        this.surahIndex = 0;
        this.ayahFirstIndex = 0;
        this.ayahLastIndex = 0;

        if (tokens != null && !tokens.isEmpty()) {
            for (TokenImageView tokenImageView : tokens) {

                final TokenBean tokenBean = tokenImageView.getTokenBean();

                // Each call sets a new click listener on every image, replacing the one set
                // before, and the handler captures this token's bean and the whole list for
                // highlighting.
                tokenImageView.getImageView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The flag is read at tap time, so setTracking can switch taps on
                                // or off without re-registering handlers.
                                if (!isTracking) {
                                    return;
                                }

                                /**
                                 * Update selected verses
                                 * ->First and last verses that will be tracked
                                 */
                                updateSelectedVerses(tokenBean.getSurahIndex(), tokenBean.getAyahIndex());

                                /**
                                 * Highlighted the tracked tokens
                                 */
                                if (ayahFirstIndex <= ayahLastIndex) {
                                    // ColorizeVerses is given the lower ayah first, whichever
                                    // order the two taps came in.
                                    ColorizeVerses verse = new ColorizeVerses();
                                    verse.verseAlphaDarkTouch(surahIndex, ayahFirstIndex, ayahLastIndex, tokens);
                                } else {
                                    ColorizeVerses verse = new ColorizeVerses();
                                    verse.verseAlphaDarkTouch(surahIndex, ayahLastIndex, ayahFirstIndex, tokens);
                                }

                                /*
                                 * In order to keep track of next selection
                                 * ->swap the first and last selected verses
                                 */
                                int localFirst = ayahFirstIndex;
                                // For taps on ayahs 3, 7 and 5 of one surah, the first tap sets
                                // both ends to 3. The second sets last to 7, highlights 3..7 and
                                // swaps to first 7, last 3. The third sets last to 5, highlights
                                // 5..7 and reports 5 and 7.
                                int localLast = ayahLastIndex;
                                ayahFirstIndex = localLast;
                                ayahLastIndex = localFirst;

                                /*
                                 * However,
                                 * the listener gets them in ascending order
                                 */
                                final int verseFirstTracking;
                                final int verseLastTracking;

                                if (localLast>localFirst){
                                    verseFirstTracking = localFirst;
                                    verseLastTracking = localLast;
                                }else{
                                    verseFirstTracking = localLast;
                                    verseLastTracking = localFirst;
                                }

                                /**
                                 * Notify listener for touching token image
                                 */
                                listener.onStopTrackingVersesTouch(surahIndex, verseFirstTracking, verseLastTracking);
                            }
                        }
                );
            }
        }
    }

    /**
     * A tap in another surah starts a one-ayah range, and a tap in the same surah moves only the
     * last end; the else-if tests the negation of the if, so exactly one branch runs.
     */
    private void updateSelectedVerses(int surah, int ayat) {
        /**
         * Different surah?
         * Update.first=ayat
         * Update.second=ayat
         * else
         * Update.first=first
         * Update.second=ayat
         */
        if (surahIndex != surah) {
            surahIndex = surah;
            ayahFirstIndex = ayat;
            ayahLastIndex = ayat;

        } else if (surahIndex == surah) {
            ayahLastIndex = ayat;
        }
    }

    public boolean isTracking() {
        return this.isTracking;
    }
}
