package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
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

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {


    private static Context context;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;

    private int activityMoedId = 16;

    private ArrayList<TokenBean> tokensList;
    private int selectSurahIndex, autoSurahIndex, autoAyahFromIndex, autoAyahToIndex, cSurahIndex, cAyahFromIndex, cAyahToIndex, cPageIndex, cJuzaaIndex, cTokenFromIndex, cTokenToIndex, nextSurahIndex, nextAyahFromIndex, nextAyahToIndex, nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;

    private ArrayList<TokenImageView> tokenImageViews;

    private AppCompatImageButton bookmarkBtn;

    private ArrayList<QuranBean> quranBeans;

    private int latestAcceptedAyahFromIndex;

    private QuranPageThread quranPageThread;

    private TouchTokenFilter touchTokenFilter;

    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout imageTokens;
    private Bitmap quranBackground;

    private boolean isNextPage;

    private void changePage(int newIndex) {

        Log.e("###DEEP", "-changePage pageIndex:" + newIndex);


        // Cancels any pending load so an older page cannot finish after a newer request and
        // overwrite it.
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }

        // tmpServerPort is parsed but not used here; a non-numeric resource value would still
        // throw NumberFormatException.
        int tmpServerPort = Integer.parseInt(getResources().getString(R.string.default_server_port));
        quranPageThread = new QuranPageThread(context);
        // On Honeycomb and later, plain execute runs tasks one at a time, so the pool executor is
        // used to avoid queueing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newIndex + "");
        else
            quranPageThread.execute(newIndex + "");

    }

    private void showPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap quranBackground) {

        // Runs on the UI thread, because the views are rebuilt here and the caller may be a
        // background task.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                // Locks the Runnable itself, not the activity, so it only serializes callers that
                // hold this same Runnable instance; each showPage call posts a new one.
                synchronized (this) {

                    // All auto, next and next-next trackers restart at 0 because 0 means "not yet
                    // found" in the token loop below; stale values from the previous page would
                    // block the first-match checks.
                    activity.autoSurahIndex = activity.autoAyahFromIndex = activity.autoAyahToIndex = activity.latestAcceptedAyahFromIndex = activity.nextSurahIndex = activity.nextAyahFromIndex = activity.nextAyahToIndex = activity.nextNSurahIndex = activity.nextNAyahFromIndex = activity.nextNAyahToIndex = 0;

                    activity.tokensList = tokenBeans;

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                        mainLayoutQuranPage.removeAllViews();

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);

                    mainLayoutQuranPage.invalidate();

                    // Touch tracking stays off while tokens are rebuilt and is turned on again
                    // only after tokenImageViews is complete.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil mSoundUtil = new SoundUtil();
                    mSoundUtil.pageFlip(context);

                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();


                    for (int i = 0; i < tokenBeans.size(); i++) {

                        TokenBean tempToken = tokenBeans.get(i);

                        Bitmap tokenBitmap = imageProcessing.toImage(tempToken.getImageData());


                        Bitmap coloredBitmap = (new ColorizeTokens()).bitmapBlack(tokenBitmap);


                        // Marks a token as a search hit when it lies in the current surah, on the
                        // from or to ayah, and within the token range; ayahs strictly between from
                        // and to are not matched.
                        if (tempToken.getSurahIndex() == activity.cSurahIndex && ((tempToken.getAyahIndex() == activity.cAyahFromIndex || tempToken.getAyahIndex() == activity.cAyahToIndex)) && activity.cTokenFromIndex <= tempToken.getTokenIndex() && tempToken.getTokenIndex() <= activity.cTokenToIndex)
                            tempToken.setSearchToken(true);



                        AppCompatImageView tokenImage = new AppCompatImageView(activity);
                        tokenImage.setTag(tempToken.getSurahIndex() + "_" + tempToken.getAyahIndex() + "_" + tempToken.getTokenIndex());


                        // The top fix applies only when the first token starts more than 100 below
                        // the top of the layout.
                        if (i == 0 && tempToken.getTop() > 100)
                            fixPositionTopToken(coloredBitmap, imageTokens, activity.cPageIndex);

                        tokenImage.setImageBitmap(coloredBitmap);

                        // When moving to the next page, tokens start fully transparent; isNextPage
                        // is cleared after the loop, so the flag covers one page load only.
                        if (activity.isNextPage)
                            tokenImage.setAlpha(0f);
                        else {
                            tokenImage.setAlpha(0.99f);
                        }

                        RelativeLayout.LayoutParams mInnerLayout = new RelativeLayout.LayoutParams(coloredBitmap.getWidth(), coloredBitmap.getHeight());
                        mInnerLayout.leftMargin = tempToken.getLeft();
                        mInnerLayout.topMargin = tempToken.getTop();
                        imageTokens.addView(tokenImage, mInnerLayout);


                        // Captures the first token of the current surah, or the first token on the
                        // page when no surah is set yet, and uses it as the start of the auto
                        // range; autoSurahIndex becomes nonzero, so this fires at most once per
                        // page.
                        if ((activity.cSurahIndex != 0 && (activity.cSurahIndex == tempToken.getSurahIndex())) && (activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = tempToken.getSurahIndex();
                            activity.autoSurahIndex = tempToken.getSurahIndex();
                            activity.autoAyahFromIndex = tempToken.getAyahIndex();
                            activity.autoAyahToIndex = tempToken.getAyahIndex();
                        }

                        // Every later token of the same surah pushes the end ayah forward, so
                        // after the loop autoAyahToIndex is the last ayah of that surah on this
                        // page.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tempToken.getSurahIndex()) {
                            activity.autoAyahToIndex = tempToken.getAyahIndex();
                        }


                        //show next surah
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tempToken.getSurahIndex()) {
                            nextSurahIndex = tempToken.getSurahIndex();
                            nextAyahFromIndex = nextAyahToIndex = tempToken.getAyahIndex();
                        }

                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tempToken.getSurahIndex()) {
                            nextAyahToIndex = tempToken.getAyahIndex();
                        }


                        //show next next surah
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && autoSurahIndex != tempToken.getSurahIndex() && nextSurahIndex != tempToken.getSurahIndex() && nextNSurahIndex == 0) {
                            nextNSurahIndex = tempToken.getSurahIndex();
                            nextNAyahFromIndex = nextNAyahToIndex = tempToken.getAyahIndex();
                        }

                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tempToken.getSurahIndex()) {
                            nextNAyahToIndex = tempToken.getAyahIndex();
                        }


                        // The bottom fix applies only to the last token and only when it ends
                        // above the page bottom for the active size: below 530 for size "570" and
                        // below 710 for size "750", each 40 under the size value.
                        if (tokenBeans.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tempToken.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tempToken.getTop() < 710)))
                            fixPositionButtomToken(coloredBitmap, imageTokens, activity.cPageIndex, tempToken);


                        TokenImageView tokenImageViewObj = new TokenImageView();
                        tokenImageViewObj.setBitmap(coloredBitmap);
                        tokenImageViewObj.setImageView(tokenImage);
                        tokenImageViewObj.setTokenBean(tempToken);
                        activity.tokenImageViews.add(tokenImageViewObj);


                    }

                    // Reset here so a later reload of the same page draws tokens visibly.
                    activity.isNextPage = false;

                    activity.quranBackground = quranBackground;


                    activity.imageTokens = imageTokens;


                    // The page index is stored before the zoom and bookmark steps, which read
                    // cPageIndex.
                    activity.cPageIndex = pageIndex;
                    zoomInScale();
                    // The current surah and ayah range are replaced by what the loop found, so the
                    // search target of the previous page does not carry over.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;

                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    activity.selectSurahIndex = 0;

                    // The icon shows white when this page is the bookmark saved for this activity
                    // mode (activityMoedId 16), and green otherwise.
                    if (cPageIndex == (new SharedPreferencesIO(context)).getBookmarkPageIndex(activity.activityMoedId))
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    else
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);


                    //fix Juzaa
                    if (activity.cJuzaaIndex == 0) {
                        ArrayList<JuzaaBean> juzaResource = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean eachJuz : juzaResource) {
                            if (activity.cPageIndex >= eachJuz.getStartIndex() && activity.cPageIndex <= eachJuz.getEndIndex())
                                activity.cJuzaaIndex = Integer.parseInt(eachJuz.getJuzaaNumber() + "");
                        }
                    }


                    activity.quranBeans = new ArrayList<>();

                    // Keeps only the entries of the shown page; when the table is null or empty,
                    // quranBeans stays an empty list, not null.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean eachQuranBean : TempDataBase.getQuranBeans()) {
                            if (eachQuranBean.getPageId() == pageIndex) {
                                quranBeans.add(eachQuranBean);
                            }
                        }
                    }

                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);


                    // Tracking is resumed only after all token views exist, so touches map onto
                    // this page's tokens.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

                    toPrint("0000.ShowPageDONE");


                    colorizeSearchToknesList();


                    resetDiffVariables();


                }
            }
        });


    }



}
