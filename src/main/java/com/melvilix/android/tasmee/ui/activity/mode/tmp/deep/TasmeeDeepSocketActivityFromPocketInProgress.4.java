package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;

import java.util.ArrayList;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {


    private static Context context;

    private static Resources resources;
    private TasmeeDeepSocketActivityFromPocketInProgress activity;

    private TouchTokenFilter touchTokenFilter;

    private  RelativeLayout mainLayoutQuranPage;

    private AppCompatImageButton bookmarkBtn;

    private Bitmap quranBackground;

    private int cPageIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private int cJuzaaIndex;
    private int selectSurahIndex;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private int latestAcceptedAyahFromIndex;
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    private boolean isNextPage;
    private ArrayList<TokenBean> tokensList;
    private ArrayList<QuranBean> quranBeans;
    private ArrayList<TokenImageView> tokenImageViews;
    private RelativeLayout imageTokens;
    private int activityMoedId = 17;


    /**
     * Rebuilds the page on the UI thread via post, since views may only be touched there. Per-page
     * surah and ayah trackers are zeroed first so the scan below starts fresh; a stale
     * autoSurahIndex would stop the first token from seeding the range.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background){
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                // The lock is taken on the anonymous Runnable itself, not the activity, so it does
                // not serialize two separate showPage calls against each other.
                synchronized (this) {
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;
                    activity.nextSurahIndex = 0;
                    activity.nextAyahFromIndex = 0;
                    activity.nextAyahToIndex = 0;
                    activity.nextNSurahIndex = 0;
                    activity.nextNAyahFromIndex = 0;
                    activity.nextNAyahToIndex = 0;
                    activity.tokensList = tokens;
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    // clear background
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    touchTokenFilter.setTracking(false);
                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);
                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<>();
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean tokenBean = tokens.get(i);
                        Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
                        bitmap = new ColorizeTokens().bitmapBlack(bitmap);
                        // set as search token
                        if ((tokenBean.getSurahIndex() == activity.cSurahIndex) && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex) && (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex)) {
                            tokenBean.setSearchToken(true);
                        }
                        // end set
                        AppCompatImageView image = new AppCompatImageView(activity);
                        image.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        // A first token sitting more than 100 units from the top gets a spacer
                        // added above it by fixPositionTopToken, so a short page does not shift
                        // upward.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmap, imageTokens, activity.cPageIndex);
                        }
                        image.setImageBitmap(bitmap);
                        // Tokens of a page reached by "next" start fully transparent, presumably
                        // to be revealed later; otherwise 0.99 alpha is used. isNextPage is reset
                        // after the loop, so it applies to one page only.
                        if (activity.isNextPage) {
                            image.setAlpha(0f);
                        } else {
                            image.setAlpha(0.99f);
                        }
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        param.leftMargin = tokenBean.getLeft();
                        param.topMargin = tokenBean.getTop();
                        imageTokens.addView(image, param);
                        // Seeds the auto range from the first token whose surah matches
                        // cSurahIndex, or from the very first token when cSurahIndex is 0. Once
                        // autoSurahIndex is non-zero this never fires again on this page.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            // cSurahIndex is overwritten here as well, so a page that starts
                            // mid-surah takes its surah from the tokens rather than from the
                            // caller.
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Tokens arrive in reading order, so the last matching token leaves
                        // autoAyahToIndex at the highest ayah of that surah on the page. Example:
                        // ayahs 5, 5, 6, 7 give from 5, to 7.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // The first token whose surah differs from the auto surah starts the
                        // "next" range. A second surah on the page is only tracked after the first
                        // one is set.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()) {
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()) {
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // A third distinct surah on a page fills the nextN range. Any fourth or
                        // later surah is not recorded.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && (autoSurahIndex != tokenBean.getSurahIndex() && nextSurahIndex != tokenBean.getSurahIndex()) && nextNSurahIndex == 0) {
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tokenBean.getSurahIndex()) {
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Only for the last token: when it ends above the page bottom (530 for
                        // size "570", 710 for "750"), an invisible spacer is appended. Any other
                        // size string never adds one.
                        if (tokens.size() - 1 == i &&
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))
                                ) {
                            fixPositionButtomToken(bitmap, imageTokens, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tIV = new TokenImageView();
                        tIV.setBitmap(bitmap);
                        tIV.setImageView(image);
                        tIV.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tIV);
                    }
                    activity.isNextPage = false;
                    activity.quranBackground = background;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;
                    zoomInScale();
                    // update the current index
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    // BOOKMARK attribute
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                    // The bookmark is stored per activity mode id (17 here), so other modes keep
                    // their own bookmark page.
                    int bookmarkPage = sharedPreferencesIO.getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == bookmarkPage) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // END BOOKMARK
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber() + "");
                            }
                        }
                    }
                    // Rebuilt on every page; it stays empty when TempDataBase holds no beans or
                    // none match pageIndex.
                    activity.quranBeans = new ArrayList<>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                quranBeans.add(quranBean);
                            }
                        }
                    }

                    // The shared preferences and touch tracking are refreshed only after the c*
                    // indices are final, so they see the new page.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Swaps the background between the page color and white according to the stored preference,
     * recoloring the stored bitmap in place each call. A call with a null quranBackground depends
     * on how ImageProcessing handles it.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                boolean whiteApp = sharedPreferencesIO.isQuranBackgroundWhiteApp();
                if (whiteApp) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                BitmapDrawable ob = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(ob);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    // adds an empty view below the last token so the page keeps its full height
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout imageTokens, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView image = new AppCompatImageView(context);
        // The "570" offsets: 175 on pages 1 and 2, 50 on others; 0 for any other size.
        int fixTop = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2) ? 175 : SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? 50 : 0;
        // A "750" size overrides with 230 on pages 1 and 2, 62 on others; otherwise the value from
        // above is kept. Example: "750", page 3 gives top = token top + 62.
        fixTop = (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) ? 230 : SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ? 62 : fixTop;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        param.leftMargin = tokenBean.getLeft();
        param.topMargin = tokenBean.getTop() + fixTop;
        // The spacer has no bitmap and only takes up space at the token's size and offset
        // position, extending the container downward.
        imageTokens.addView(image, param);
    }

}
