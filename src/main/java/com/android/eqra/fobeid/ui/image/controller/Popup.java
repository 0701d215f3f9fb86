/*
 * Applies display modes to a page of token image views. Each public method walks the
 * TokenImageView list, reads each one's TokenBean, recolors the bitmap through ColorizeTokens, and
 * installs or removes a long-click listener. That listener opens one of the alert popups and, for
 * most modes, logs an analytics action. External results (JSON error items or ServerTokenResult
 * entries) are matched to views by comparing surah, ayah and token indexes, using a full scan of
 * the views for every result. Views with token index 0 get verse-level listeners and are skipped
 * by several coloring branches. The class keeps no state beyond three color constants, so the last
 * call made on a view decides what its long-press does.
 */
package com.android.eqra.fobeid.ui.image.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SubstantiveBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.deep.util.MsgTranslate;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenError;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerRulesConstants;
import com.android.eqra.fobeid.ui.alert.PlayerPopup;
import com.android.eqra.fobeid.ui.alert.ResultAlert;
import com.android.eqra.fobeid.ui.alert.SemanticsAlert;
import com.android.eqra.fobeid.ui.alert.SimilaritiesAlert;
import com.android.eqra.fobeid.ui.alert.SubstantiveAlert;
import com.android.eqra.fobeid.ui.alert.TafseerAlert;
import com.android.eqra.fobeid.ui.alert.TajweedAlert;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SurahTranslate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Popup {

    /**
     * Compared with equals, so case-sensitively, against each ServerTokenResult's color string in
     * resultError; any other string falls through to that method's final else branch.
     */
    private static final String ACCEPT_COLOR = "Green";
    private static final String ERROR_COLOR = "Red";
    private static final String SOMETHING_ERROR_COLOR = "Orange";


    /**
     * Highlights words that have a meaning entry. With isShowingAlert true, a token carrying a
     * semantics bean is turned green and its new bitmap is stored back on the TokenImageView, so
     * later recolors start from it; a long-press then opens the meaning popup.
     */
    public void meaning(final Activity activity,
                        final ArrayList<TokenImageView> tokenImageViews,
                        final boolean isShowingAlert,
                        final Resources resources) {

        try {
            // A null or empty list returns before any view is touched.
            if (tokenImageViews == null || tokenImageViews.isEmpty()) {
                return;
            }

            for (final TokenImageView tokenImageView : tokenImageViews) {

                final TokenBean tokenBean = tokenImageView.getTokenBean();
                final ImageView tokenImageViewImageView = tokenImageView.getImageView();
                Bitmap bitmap = tokenImageView.getBitmap();

                if (tokenBean.getSemanticsBean() != null && isShowingAlert) {
                    bitmap = new ColorizeTokens().bitmapGreen(bitmap);
                    tokenImageView.setBitmap(bitmap);
                    new ColorizeTokens().setImageBitmap(tokenImageViewImageView, bitmap);
                    tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // The bean's tokens and content are read again at press time, so a
                            // null in either makes the press do nothing; a null activity likewise
                            // suppresses both the popup and the analytics call.
                            if (activity != null && tokenBean.getSemanticsBean().getTokens() != null && tokenBean.getSemanticsBean().getContent() != null) {

                                String tokens = tokenBean.getSemanticsBean().getTokens();
                                String content = tokenBean.getSemanticsBean().getContent();

                                SemanticsAlert semanticsAlert = new SemanticsAlert();
                                semanticsAlert.buildMsgPopup(activity, tokens, content, true, resources);

                                //Analytics
                                new AppAnalytics().sendCurrentAction(activity, activity.getApplicationContext(), "Result", "Btn 'Token Meaning'", "surah: " + tokenBean.getSurahIndex() + " ayah: " + tokenBean.getAyahIndex() + " token: " + tokenBean.getTokenIndex());
                            }

                            // Returning false leaves the long-click unconsumed, so other
                            // long-press handling on the view, such as a context menu, can still
                            // run after the popup opens.
                            return false;
                        }
                    });
                } else if (tokenBean.getTokenIndex() != 0 && (tokenBean.getSemanticsBean() == null || !isShowingAlert)) {
                    bitmap = new ColorizeTokens().bitmapBlack(bitmap);
                    tokenImageView.setBitmap(bitmap);
                    new ColorizeTokens().setImageBitmap(tokenImageViewImageView, bitmap);
                    tokenImageViewImageView.setOnLongClickListener(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attaches verse commentary to the view that carries the tafseer bean, while gathering the
     * verse's words. Each token's content is appended with a trailing space; when a token with a
     * tafseer bean is met and isShowingAlert is true, its long-press shows the commentary, the
     * gathered text goes with it, and the buffer restarts for the next verse.
     */
    public void tafsser(final Activity activity,
                        final ArrayList<TokenImageView> tokenImageViews,
                        final boolean isShowingAlert,
                        final Resources resources) {

        try {
            if (tokenImageViews == null || tokenImageViews.isEmpty()) {
                return;
            }

            // Example: tokens with content "a" and "b", followed by a tafseer-bearing token whose
            // content is null, give copyVerse "a b ", trailing space included.
            String verseText = "";
            for (final TokenImageView tokenImageView : tokenImageViews) {
                final TokenBean tokenBean = tokenImageView.getTokenBean();
                final ImageView tokenImageViewImageView = tokenImageView.getImageView();

                //Get verse text
                if (tokenBean.getContent() != null) {
                    verseText = verseText + tokenBean.getContent() + " ";
                }
                // A fresh final copy is taken on every pass because the anonymous listener can
                // only capture an effectively final value. It holds the text up to and including
                // the current token at the moment the listener is made.
                final String copyVerse = verseText;

                if (tokenBean.getTafseerBean() != null && isShowingAlert) {
                    tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            if (activity != null && tokenBean.getTafseerBean().getContent() != null) {

                                // The title is whatever SurahTranslate returns for the surah
                                // index, then " - " and the ayah number, e.g. "<name> - 5" for
                                // ayah 5.
                                String title = new SurahTranslate().getSurahName(tokenBean.getSurahIndex(), "", resources) + " - " + tokenBean.getAyahIndex();
                                String content = tokenBean.getTafseerBean().getContent();
                                new TafseerAlert().buildMsgPopup(activity, title, content, false, resources, copyVerse);
                                new AppAnalytics().sendCurrentAction(activity, activity.getApplicationContext(), "Result", "Btn 'Verse Tafseer'", "surah: " + tokenBean.getSurahIndex() + " ayah: " + tokenBean.getAyahIndex());
                            }

                            return false;
                        }
                    });
                    // Start collecting the text of the next verse
                    verseText = "";
                } else if (tokenBean.getTokenIndex() == 0 && (tokenBean.getTafseerBean() == null || !isShowingAlert)) {
                    tokenImageViewImageView.setOnLongClickListener(null);
                    verseText = "";
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Colors word views by topic range and makes each verse-start view open the topic list. An
     * index-0 token's long-press shows every SubstantiveBean passed in, while any other token is
     * recolored and its stored bitmap is replaced.
     */
    public void substantive(final Activity activity,
                            final ArrayList<TokenImageView> tokenImageViews,
                            final Resources resources,
                            final ArrayList<SubstantiveBean> substantiveBeans) {

        try {
            if (tokenImageViews == null || tokenImageViews.isEmpty()) {
                return;
            }

            for (final TokenImageView tokenImageView : tokenImageViews) {

                final TokenBean tokenBean = tokenImageView.getTokenBean();
                final ImageView tokenImageViewImageView = tokenImageView.getImageView();

                // Verse-start views are not recolored here; only their listener changes.
                if (tokenBean.getTokenIndex() == 0) {
                    tokenImageViewImageView.setOnLongClickListener(null);
                    tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            SubstantiveAlert substantiveAlert = new SubstantiveAlert();
                            substantiveAlert.buildMsgPopup(activity, substantiveBeans, true, resources);

                            //Analytics
                            new AppAnalytics().sendCurrentAction(activity, activity.getApplicationContext(), "Result", "Btn 'Verse Substantive'", "surah: " + tokenBean.getSurahIndex() + " ayah: " + tokenBean.getAyahIndex());

                            return false;
                        }
                    });
                } else {
                    int surahIndex = tokenBean.getSurahIndex();
                    int ayahIndex = tokenBean.getAyahIndex();

                    // Zero is passed on when no bean matches. For example, a bean for surah 2
                    // covering ayahs 1 to 5 colors a token at 2:3, but a token at 2:6 gets 0.
                    // Because of the break, overlapping ranges resolve to the earliest bean in
                    // list order.
                    int substantiveColor = 0;
                    // The bean list is rescanned for every non-zero token; a null substantiveBeans
                    // throws here, the catch ends the method, and the remaining views stay
                    // unchanged.
                    for (SubstantiveBean substantiveBean : substantiveBeans) {

                        if (substantiveBean.getSurahIndex() == surahIndex && substantiveBean.getAyahFromIndex() <= ayahIndex && ayahIndex <= substantiveBean.getAyahToIndex()) {
                            substantiveColor = substantiveBean.getColor();
                            break;
                        }
                    }

                    Bitmap bitmap = tokenImageView.getBitmap();
                    bitmap = new ColorizeTokens().bitmapColorize(bitmap, substantiveColor);
                    tokenImageView.setBitmap(bitmap);
                    new ColorizeTokens().setImageBitmap(tokenImageViewImageView, bitmap);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks words that have similar passages in blue when isShowingAlert is true, and opens the
     * similarities popup on long-press both for those words and for verse-start views. Nothing
     * happens unless the shared TempDataBase holds a non-empty similarities list; otherwise views
     * keep the colors and listeners from earlier calls.
     */
    public void similarities(final Activity activity,
                             final ArrayList<TokenImageView> tokenImageViews,
                             final boolean isShowingAlert) {

        if (tokenImageViews == null) {
            return;
        }

        try {
            if (tokenImageViews.isEmpty()) {
                return;
            }

            if (TempDataBase.getSimilaritiesBeans() == null) {
                return;
            }

            if (TempDataBase.getSimilaritiesBeans().isEmpty()) {
                return;
            }

            for (final TokenImageView tokenImageView : tokenImageViews) {

                final TokenBean tokenBean = tokenImageView.getTokenBean();
                final ImageView tokenImageViewImageView = tokenImageView.getImageView();
                Bitmap bitmap = tokenImageView.getBitmap();

                // With alerts on, a token that has neither a similarities bean nor index 0 is not
                // changed at all.
                if (isShowingAlert) {
                    if (tokenBean.getSimilaritiesBean() != null) {

                        bitmap = new ColorizeTokens().bitmapBlue(bitmap);
                        tokenImageView.setBitmap(bitmap);
                        new ColorizeTokens().setImageBitmap(tokenImageViewImageView, bitmap);

                        tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                if (activity != null) {
                                    // The popup gets only the three indexes; for an index-0 view
                                    // the token index passed is 0.
                                    new SimilaritiesAlert().buildMsgPopup(activity, tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                                }

                                return false;
                            }
                        });
                    } else if (tokenBean.getTokenIndex() == 0) {
                        tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                if (activity != null) {
                                    new SimilaritiesAlert().buildMsgPopup(activity, tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                                }

                                return false;
                            }
                        });
                        continue;
                    }
                } else if (tokenBean.getTokenIndex() != 0 && (tokenBean.getSemanticsBean() == null || !isShowingAlert)) {
                    bitmap = new ColorizeTokens().bitmapBlack(bitmap);
                    tokenImageView.setBitmap(bitmap);
                    new ColorizeTokens().setImageBitmap(tokenImageViewImageView, bitmap);
                    tokenImageViewImageView.setOnLongClickListener(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the recognizer's per-word verdicts from errorsJsonArray. Each JSON item names a
     * surah, ayah and token, plus a type, word and error. Every view with the same three indexes
     * is colored by type and given a long-press showing the verdict. A view of the same verse with
     * token index 0 gets the recording player when randomGeneratedId is set.
     */
    public void result(final Activity activity,
                       final Context context,
                       final ArrayList<TokenImageView> tokenImageViews,
                       final JSONArray errorsJsonArray,
                       final String randomGeneratedId,
                       final String audioRecord,
                       final boolean showAlertForCorrectAnswer,
                       final Resources resources) {

        if (tokenImageViews == null || tokenImageViews.size() < 1) {
            return;
        }

        String cType = "";
        String cNote = "";
        String cErrorToken = "";

        String cOriginToken = "";
        int cColor;

        for (int i = 0; i < errorsJsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                // A JSONException from a missing key or a non-object item ends the work on this
                // item only; views already handled for it stay handled, and the loop moves to the
                // next item.
                jsonObject = errorsJsonArray.getJSONObject(i);

                int itemSurah = jsonObject.getInt("surah");
                int itemAyah = jsonObject.getInt("ayah");
                int itemToken = jsonObject.getInt("token");

                ImageView imageView;
                for (final TokenImageView tokenImageView : tokenImageViews) {

                    final TokenBean tokenBean = tokenImageView.getTokenBean();

                    if (tokenBean.getSurahIndex() == itemSurah && tokenBean.getAyahIndex() == itemAyah && tokenBean.getTokenIndex() == itemToken) {

                        imageView = tokenImageView.getImageView();
                        // The later setOnLongClickListener in buildResultAlert makes the view
                        // long-clickable again, as the Android View API does whenever a long-click
                        // listener is set, so the view ends up pressable with the new listener.
                        imageView.setLongClickable(false);
                        Bitmap bitmap = tokenImageView.getBitmap();

                        String type = jsonObject.getString("type");
                        // The popup texts are reset for each matched view, so nothing carries over
                        // from an earlier item.
                        cType = "";
                        cNote = "";
                        cErrorToken = "";

                        // cErrorToken starts as the recognized word. The normal and red branches
                        // set it to null, and a translated rule sets it to an empty string.
                        cErrorToken += jsonObject.getString("word");
                        String error = jsonObject.getString("error");

                        cOriginToken = tokenBean.getContent();
                        cColor = ContextCompat.getColor(context, R.color.green_dark);

                        // "normal" gives green with the good-recitation texts, and "reciting"
                        // gives orange with texts chosen by the error value. Any other type is
                        // colored red only when showAlertForCorrectAnswer is true. The recolored
                        // bitmap is displayed but not written back with setBitmap, so getBitmap
                        // afterwards still returns the earlier one.
                        if (type.equals("normal")) {
                            bitmap = new ColorizeTokens().bitmapGreen(bitmap);
                            new ColorizeTokens().setImageBitmap(imageView, bitmap);
                            cErrorToken = null;
                            cType = resources.getString(R.string.good_recitation_title);
                            cNote = resources.getString(R.string.good_recitation_msg);
                            cColor = ContextCompat.getColor(context, R.color.green_dark);
                        } else if (type.equals("reciting")) {
                            bitmap = new ColorizeTokens().bitmapOrange(bitmap);
                            new ColorizeTokens().setImageBitmap(imageView, bitmap);
                            cColor = ContextCompat.getColor(context, R.color.dark_orange);
                            if (error.equals("Fateh")) {
                                cType = resources.getString(R.string.fatha_title);
                                cNote = resources.getString(R.string.fatha_msg);
                            } else if (error.equals("Damma")) {
                                cType = resources.getString(R.string.damma_title);
                                cNote = resources.getString(R.string.damma_msg);
                            } else if (error.equals("Kaser")) {
                                cType = resources.getString(R.string.kasra_title);
                                cNote = resources.getString(R.string.kasra_msg);
                            } else if (error.equals("Sukun")) {
                                cType = resources.getString(R.string.sukun_title);
                                cNote = resources.getString(R.string.sukun_msg);
                            } else {
                                // A two-element title and message pair is expected here. Any other
                                // result, including null, leaves cType and cNote empty, and
                                // buildResultAlert then shows no popup for this word.
                                String[] errorDetail = RecognizerRulesConstants.getRuleTranslate(error, resources);
                                if (errorDetail != null && errorDetail.length == 2) {
                                    cType = errorDetail[0];
                                    cNote = errorDetail[1];
                                    cErrorToken = "";
                                }
                            }
                        } else if (showAlertForCorrectAnswer) {
                            bitmap = new ColorizeTokens().bitmapRed(bitmap);
                            new ColorizeTokens().setImageBitmap(imageView, bitmap);
                            cErrorToken = null;
                            cType = resources.getString(R.string.error_word_title);
                            cNote = resources.getString(R.string.error_word_msg);
                            cColor = ContextCompat.getColor(context, R.color.red);
                        }

                        buildResultAlert(activity, imageView, context, cOriginToken, cErrorToken, cType, cNote, cColor, itemSurah, itemAyah, itemToken, resources);
                    } else if (tokenBean.getSurahIndex() == itemSurah && tokenBean.getAyahIndex() == itemAyah && tokenBean.getTokenIndex() == 0 && randomGeneratedId != null) {

                        imageView = tokenImageView.getImageView();
                        buildPlayerAlert(activity, imageView, context, randomGeneratedId, audioRecord, itemSurah, itemAyah, resources);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the view's long-press with one that opens ResultAlert with the given texts and
     * color. The popup appears only when both cType and cNote are non-null and non-empty, but the
     * analytics action is sent on every press. All values are captured when this method is called.
     */
    private void buildResultAlert(final Activity activity,
                                  final ImageView tokenImageViewImageView,
                                  final Context context,
                                  final String cOriginToken,
                                  final String cErrorToken,
                                  final String cType,
                                  final String cNote,
                                  final int cColor,
                                  final int itemSurah,
                                  final int itemAyah,
                                  final int itemToken,
                                  final Resources resources) {

        tokenImageViewImageView.setOnLongClickListener(null);
        tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (cNote != null && !cNote.equals("") && cType != null && !cType.equals("")) {
                    new ResultAlert().buildMsgPopup(activity, cOriginToken, cErrorToken, cType, cNote, cColor, false, resources);
                }

                //Analytics
                new AppAnalytics().sendCurrentAction(activity, context, "Result", "Btn 'Token Recognizer'", "surah: " + itemSurah + " ayah: " + itemAyah + " token: " + itemToken);

                return false;
            }
        });
    }

    /**
     * Replaces the view's long-press with one that opens the recording player for this id and
     * audio near the view, and logs a verse-level analytics action.
     */
    private void buildPlayerAlert(final Activity activity,
                                  final ImageView tokenImageViewImageView,
                                  final Context context,
                                  final String randomGeneratedId,
                                  final String audioRecord,
                                  final int itemSurah,
                                  final int itemAyah,
                                  final Resources resources) {

        tokenImageViewImageView.setOnLongClickListener(null);
        tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The position is read at press time, not when the listener is set, so scrolling
                // or layout changes in between are reflected; location[0] is x and location[1] is
                // y in window coordinates.
                int[] location = new int[2];
                tokenImageViewImageView.getLocationInWindow(location);
                new PlayerPopup().show(activity, location[0], location[1], randomGeneratedId, audioRecord, itemSurah, itemAyah, resources);

                //Analytics
                new AppAnalytics().sendCurrentAction(activity, context, "Result", "Btn 'Verse Recognizer'", "surah: " + itemSurah + "ayah: " + itemAyah);

                return false;
            }
        });
    }

    /**
     * For each ServerTokenResult, scans all views for those with the same surah, ayah and token
     * indexes and hands each one to buildTajweedAlert. A result with no matching view is ignored.
     * Work grows as results times views.
     */
    public void resultTajweed(final Activity activity,
                              final Context context,
                              final Resources resources,
                              final ArrayList<TokenImageView> tokenImageViews,
                              final List<ServerTokenResult> serverTokenResultList) {


        if (tokenImageViews == null || tokenImageViews.isEmpty() || serverTokenResultList == null || serverTokenResultList.isEmpty()) {
            return;
        }

        int itemSurah;
        int itemAyah;
        int itemToken;

        ServerTokenResult serverToken;
        for (int i = 0; i < serverTokenResultList.size(); i++) {
            serverToken = serverTokenResultList.get(i);

            itemSurah = serverToken.getSurahIndex();
            itemAyah = serverToken.getAyahIndex();
            itemToken = serverToken.getTokenIndex();

            for (final TokenImageView tokenImageView : tokenImageViews) {

                final TokenBean tokenBean = tokenImageView.getTokenBean();

                if (tokenBean.getSurahIndex() == itemSurah && tokenBean.getAyahIndex() == itemAyah && tokenBean.getTokenIndex() == itemToken) {

                    final ImageView imageView = tokenImageView.getImageView();
                    buildTajweedAlert(activity, context, resources, imageView, serverToken);
                }
            }
        }
    }

    /**
     * Drops any earlier long-press on the view, then attaches one that opens TajweedAlert for this
     * server token, but only when the token has a non-empty rules list. A view without rules ends
     * with no listener, so a result or meaning listener set earlier is gone. No analytics action
     * is sent here.
     */
    private void buildTajweedAlert(final Activity activity,
                                   final Context context,
                                   final Resources resources,
                                   final ImageView tokenImageViewImageView,
                                   final ServerTokenResult serverToken) {

        tokenImageViewImageView.setLongClickable(false);
        tokenImageViewImageView.setOnLongClickListener(null);

        if (serverToken != null && serverToken.getRules() != null && !serverToken.getRules().isEmpty()) {

            tokenImageViewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    TajweedAlert tajweedAlert = new TajweedAlert();
                    tajweedAlert.buildMsgPopupTajweed(activity, resources, serverToken);

                    return false;
                }
            });
        }
    }

    /**
     * For results whose isProcessing() is true, finds the matching views and builds a result alert
     * from the server's color verdict. Results still false are skipped, and their views keep
     * whatever listener they had. Unlike result, this method never recolors bitmaps.
     */
    public void resultError(final Activity activity,
                            final Context context,
                            final Resources resources,
                            final ArrayList<TokenImageView> tokenImageViews,
                            final List<ServerTokenResult> serverTokenResultList) {


        if (tokenImageViews == null || tokenImageViews.isEmpty() || serverTokenResultList == null || serverTokenResultList.isEmpty()) {
            return;
        }

        int itemSurah;
        int itemAyah;
        int itemToken;
        String word;
        String color;
        boolean processingIsDone;

        ServerTokenResult serverToken;
        for (int i = 0; i < serverTokenResultList.size(); i++) {
            serverToken = serverTokenResultList.get(i);

            itemSurah = serverToken.getSurahIndex();
            itemAyah = serverToken.getAyahIndex();
            itemToken = serverToken.getTokenIndex();
            word = serverToken.getToken();
            color = serverToken.getColor();
            processingIsDone = serverToken.isProcessing();

            if (processingIsDone) {
                ImageView imageView;
                for (final TokenImageView tokenImageView : tokenImageViews) {

                    final TokenBean tokenBean = tokenImageView.getTokenBean();

                    if (tokenBean.getSurahIndex() == itemSurah && tokenBean.getAyahIndex() == itemAyah && tokenBean.getTokenIndex() == itemToken) {

                        imageView = tokenImageView.getImageView();
                        String cType = "";
                        String cNote = "";
                        String cErrorToken = null;

                        String cOriginToken = tokenBean.getContent();
                        int cColor = ContextCompat.getColor(context, R.color.green_dark);

                        // Examples: "Green" gives the good-recitation texts and no error token.
                        // "Red" with word "abc" gives the error texts, red, and error token
                        // "*abc*". "Orange" gives dark orange, the translated error message as
                        // title, and the error's own token. Any other string gives the error
                        // texts, but the color stays green_dark.
                        if (color.equals(ACCEPT_COLOR)) {
                            cType = resources.getString(R.string.good_recitation_title);
                            cNote = resources.getString(R.string.good_recitation_msg);
                            cColor = ContextCompat.getColor(context, R.color.green_dark);
                        } else if (color.equals(ERROR_COLOR)) {
                            cType = resources.getString(R.string.error_word_title);
                            cNote = resources.getString(R.string.error_word_msg);
                            cColor = ContextCompat.getColor(context, R.color.red);
                            cErrorToken = "*" + word + "*";
                        } else if (color.equals(SOMETHING_ERROR_COLOR)) {
                            ServerTokenError serverTokenError = serverToken.getErr();
                            // Both the key and the token come from getErr(). A null error object
                            // passes a null key to MsgTranslate, and the token falls back to the
                            // starred word.
                            String key = serverTokenError == null ? null : serverTokenError.getMsg();
                            cErrorToken = serverTokenError == null ? null : serverTokenError.getToken();
                            if (cErrorToken == null) {
                                cErrorToken = "*" + word + "*";
                            }
                            cColor = ContextCompat.getColor(context, R.color.dark_orange);
                            cNote = resources.getString(R.string.error_word_msg);
                            cType = new MsgTranslate().getErrorDetails(key, resources);
                        } else {
                            cType = resources.getString(R.string.error_word_title);
                            cNote = resources.getString(R.string.error_word_msg);
                            cErrorToken = "*" + word + "*";
                        }

                        buildResultAlert(activity, imageView, context, cOriginToken, cErrorToken, cType, cNote, cColor, itemSurah, itemAyah, itemToken, resources);
                    }
                }
            }
        }
    }
}
