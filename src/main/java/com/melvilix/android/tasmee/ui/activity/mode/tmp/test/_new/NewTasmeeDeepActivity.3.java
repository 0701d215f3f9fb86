package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NewTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage,    // tracking navigate page event
        TouchScreenFilter.TouchScreenFilterListener, // listener touch screen
        TouchTokenFilter.OnStopTrackingVersesTouch, // listener touch tokens
        MP3Player.MP3PlayerListener, // listener start/stop MP3
        SensorEventListener,  // listener sensor
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    private static Context context;
    private static Resources resources;

    private NewTasmeeDeepActivity activity;
    private int activityMoedId = 14;
    //MiniBar
    private IndexFragment indexFragment;

    //Layout
    private DrawerLayout drawerLayout;

    private Bitmap quranBackground;
    private RelativeLayout imageTokens;
    private RelativeLayout mainLayoutQuranPage;
    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<QuranBean> quranBeans;

    private AppCompatImageButton bookmarkBtn;

    //Touch (center screen)
    private TouchTokenFilter touchTokenFilter;

    //Recognizer Engine
    private boolean isInitialRecognizer = false;
    private String totalFinalResult;

    private boolean isNextPage = false;
    private ArrayList<TokenBean> tokensList;
    //Index
    private int cPageIndex = 0;
    private int cSurahIndex = 0;
    private int cJuzaaIndex = 0;
    private int cAyahFromIndex = 0;
    private int cAyahToIndex = 0;

    private int cTokenFromIndex = 0;
    private int cTokenToIndex = 0;
    private int autoSurahIndex = 0;
    private int autoAyahFromIndex = 0;
    private int autoAyahToIndex = 0;
    private int latestAcceptedAyahFromIndex = 0;

    //Next Surah
    private int nextSurahIndex = 0;
    private int nextAyahFromIndex = 0;
    private int nextAyahToIndex = 0;

    //Next N Surah (Next of Next)
    private int nextNSurahIndex = 0;
    private int nextNAyahFromIndex = 0;
    private int nextNAyahToIndex = 0;

    //Search surah id
    private int selectSurahIndex = 0;

    //ShowPage Thread
    private QuranPageThread quranPageThread;


    //Show message
    public void showRedMsg(String msg) {
        // Posted through a view so the toast is built on the UI thread no matter which thread
        // calls this.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(NewTasmeeDeepActivity.context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    // Relies on the default toast view being a LinearLayout with a TextView first
                    // child. Any other layout throws, is caught, and the toast is shown unstyled.
                    TextView v = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, NewTasmeeDeepActivity.context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(NewTasmeeDeepActivity.resources.getColor(R.color.red));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // The first text is the result as it stands now; the thread below refreshes it
                // while the recognizer is active.
                final Toast toast = Toast.makeText(NewTasmeeDeepActivity.context, NewTasmeeDeepActivity.this.activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout lay = (LinearLayout) toast.getView();
                    TextView v = (TextView) lay.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, NewTasmeeDeepActivity.context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(NewTasmeeDeepActivity.resources.getColor(R.color.black));
                    lay.setBackgroundColor(NewTasmeeDeepActivity.resources.getColor(R.color.transparent));
                    Thread t = new Thread() {
                        public void run() {
                            // Synchronizes on the activity object, so a second call waits here
                            // until the first thread gives up the monitor, which happens only if
                            // Looper.loop() returns.
                            synchronized (NewTasmeeDeepActivity.this.activity) {
                                // Toast.show() needs a Looper on the calling thread; this worker
                                // thread has none until prepare() runs.
                                Looper.prepare();
                                // Re-shows the toast about once a second for as long as
                                // isInitialRecognizer stays true, so the shown text follows
                                // totalFinalResult as it changes.
                                while (NewTasmeeDeepActivity.this.activity.isInitialRecognizer) {
                                    // setText is posted to the UI thread, so the update can land
                                    // after the show() below; each pass may show the text from the
                                    // pass before.
                                    mainLayoutQuranPage.post(new Runnable() {
                                        public void run() {
                                            toast.setText(NewTasmeeDeepActivity.this.activity.totalFinalResult);
                                        }
                                    });
                                    toast.show();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached only once the polling loop exits; Looper.loop() then
                                // blocks this thread for good, holding the monitor on the
                                // activity.
                                Looper.loop();
                            }
                        }
                    };
                    t.start();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        });
    }

    //Drawer Menu
    private void drawerMenu() {
        AppAnalytics appAnalytics = new AppAnalytics();
        appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        // Toggles the drawer; the analytics event is sent on every tap, on open as well as on
        // close.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    //Initial index fragments
    private void initialNavigateFragment() {
        // The return value is unused; the transaction below goes through the platform
        // FragmentManager, not the support one.
        getSupportFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        indexFragment = new IndexFragment();
        // The mode id 14 is passed on so that the index fragment's callbacks come back to this
        // activity.
        indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    private void updateNavigateFragmentIndex(int tmpPageIndex, int tmpAyahIndex, int tmpJuzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(tmpPageIndex, tmpAyahIndex, tmpJuzaaIndex);
        }
    }

    //Stop Tracking Navigate Page
    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // The reload runs only when the page or surah really changes; a different juz alone does
        // not reset the indexes.
        if (activity.cPageIndex != pageIndex || activity.cSurahIndex != surahIndex) {
            activity.cPageIndex = pageIndex;
            activity.cSurahIndex = surahIndex;
            activity.cJuzaaIndex = juzaaIndex;
            // Zeros reset the ayah and token selection, so showPage picks the first surah on the
            // page again.
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
            changePage(activity.cPageIndex);
        }
    }

    private void changePage(final int pageIndex) {
        Log.e("###DEEP", "-changePage pageIndex:" + pageIndex);
        // A page load still in progress is cancelled so an older page cannot overwrite the newer
        // one when it finishes.
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        // The value is parsed and then dropped; a non-numeric port string throws
        // NumberFormatException before any loading starts.
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        init_speechkit();

        quranPageThread = new QuranPageThread(NewTasmeeDeepActivity.context);
        // Runs on the thread pool so a page load is not queued behind other AsyncTasks on the
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageIndex));
        } else {
            quranPageThread.execute(String.valueOf(pageIndex));
        }
    }

    @SuppressWarnings("deprecation")
    private void showPage(final int tmpPageIndex, final ArrayList<TokenBean> tmpTokensList, final Bitmap tmpBackgroundBitmap) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                // Locks the Runnable itself, a new object per post, so this guards against nothing
                // outside this run().
                synchronized (this) {
                    NewTasmeeDeepActivity.this.activity.autoSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.autoAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.autoAyahToIndex = 0;
                    NewTasmeeDeepActivity.this.activity.latestAcceptedAyahFromIndex = 0;

                    NewTasmeeDeepActivity.this.activity.nextSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextAyahToIndex = 0;

                    NewTasmeeDeepActivity.this.activity.nextNSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextNAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextNAyahToIndex = 0;

                    NewTasmeeDeepActivity.this.activity.tokensList = tmpTokensList;
                    //clear all views
                    if (mainLayoutQuranPage != null) {
                        // Old token views are dropped before the new page is built, so views from
                        // two pages never stack.
                        if (mainLayoutQuranPage.getChildCount() > 0) {
                            mainLayoutQuranPage.removeAllViews();
                        }
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    // WRAP_CONTENT lets the layout size itself to the new page content.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    touchTokenFilter.setTracking(false);

                    //Play Slide..
                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil sndUtil = new SoundUtil();
                    sndUtil.pageFlip(NewTasmeeDeepActivity.context);

                    RelativeLayout imageTokens = new RelativeLayout(NewTasmeeDeepActivity.this.activity);
                    NewTasmeeDeepActivity.this.activity.tokenImageViews = new ArrayList<>();
                    for (int i = 0; i < tmpTokensList.size(); i++) {
                        TokenBean tokenBean = (TokenBean) tmpTokensList.get(i);
                        Bitmap newbitmap = imageProcessing.toImage(tokenBean.getImageData());
                        //Color token image..
                        Bitmap bitmap = new ColorizeTokens().bitmapBlack(newbitmap);

                        // Marks a token as a search hit when it lies in cSurahIndex, its ayah
                        // equals either the from or the to ayah, and its index is within
                        // cTokenFromIndex..cTokenToIndex inclusive. An ayah strictly between from
                        // and to is never marked.
                        if (tokenBean.getSurahIndex() == NewTasmeeDeepActivity.this.activity.cSurahIndex && ((tokenBean.getAyahIndex() == NewTasmeeDeepActivity.this.activity.cAyahFromIndex || tokenBean.getAyahIndex() == NewTasmeeDeepActivity.this.activity.cAyahToIndex) && NewTasmeeDeepActivity.this.activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= NewTasmeeDeepActivity.this.activity.cTokenToIndex)) {
                            tokenBean.setSearchToken(true);
                        }
                        AppCompatImageView imgToken = new AppCompatImageView(NewTasmeeDeepActivity.this.activity);
                        imgToken.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());

                        //--Fix Position Top token
                        if (i == 0) {
                            if (tokenBean.getTop() > 100) {
                                NewTasmeeDeepActivity.this.fixPositionTopToken(bitmap, imageTokens, NewTasmeeDeepActivity.this.activity.cPageIndex);
                            }
                        }
                        //--

                        imgToken.setImageBitmap(bitmap);
                        // isNextPage hides the new tokens at alpha 0, and the flag is cleared once
                        // the loop ends, so it affects one page build only.
                        if (NewTasmeeDeepActivity.this.activity.isNextPage) {
                            imgToken.setAlpha(0.0f);
                        } else {
                            imgToken.setAlpha(0.99f);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.leftMargin = tokenBean.getLeft();
                        params.topMargin = tokenBean.getTop();
                        imageTokens.addView(imgToken, params);
                        // The first token of the page's auto surah is taken when no surah is
                        // selected (cSurahIndex 0), or when it matches the selected surah. Once
                        // autoSurahIndex is set, later tokens leave the start ayah alone.
                        if (((NewTasmeeDeepActivity.this.activity.cSurahIndex != 0 && NewTasmeeDeepActivity.this.activity.cSurahIndex == tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.activity.autoSurahIndex == 0) || (NewTasmeeDeepActivity.this.activity.cSurahIndex == 0 && NewTasmeeDeepActivity.this.activity.autoSurahIndex == 0))) {
                            NewTasmeeDeepActivity.this.activity.cSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.activity.autoSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Grows the ayah range to the last token of the auto surah on this page,
                        // assuming tokens come in page order.
                        if (NewTasmeeDeepActivity.this.activity.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        //Next Surah
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex == 0 && NewTasmeeDeepActivity.this.autoSurahIndex != tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.nextAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextAyahToIndex = tokenBean.getAyahIndex();
                        }

                        //Next N Surah
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.autoSurahIndex != tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.nextSurahIndex != tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.nextNSurahIndex == 0) {
                            NewTasmeeDeepActivity.this.nextNSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.nextNAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.nextNSurahIndex != 0 && NewTasmeeDeepActivity.this.nextNSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        //--Fix Position Bottom token
                        if (tmpTokensList.size() - 1 == i) {
                            // Pads the bottom only when the last token sits above a limit set for
                            // each page size: top below 530 for "570" and below 710 for "750", so
                            // 40 below the size each time. Any other size string skips the
                            // padding.
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) {
                                NewTasmeeDeepActivity.this.fixPositionButtomToken(bitmap, imageTokens, NewTasmeeDeepActivity.this.activity.cPageIndex, tokenBean);
                            }
                        }
                        //--

                        TokenImageView tImageView = new TokenImageView();
                        tImageView.setBitmap(bitmap);
                        tImageView.setImageView(imgToken);
                        tImageView.setTokenBean(tokenBean);
                        // Each entry keeps the bitmap, the view and the bean together, in token
                        // order, for touch tracking and colouring.
                        NewTasmeeDeepActivity.this.activity.tokenImageViews.add(tImageView);
                    }
                    NewTasmeeDeepActivity.this.activity.isNextPage = false;
                    NewTasmeeDeepActivity.this.activity.quranBackground = tmpBackgroundBitmap;
                    NewTasmeeDeepActivity.this.activity.imageTokens = imageTokens;

                    NewTasmeeDeepActivity.this.activity.cPageIndex = tmpPageIndex;
                    NewTasmeeDeepActivity.this.zoomInScale();
                    // Commits the auto-detected surah and ayah range as the current selection.
                    // With no token matched, all three stay 0.
                    NewTasmeeDeepActivity.this.activity.cSurahIndex = NewTasmeeDeepActivity.this.activity.autoSurahIndex;
                    NewTasmeeDeepActivity.this.activity.cAyahFromIndex = NewTasmeeDeepActivity.this.activity.autoAyahFromIndex;
                    NewTasmeeDeepActivity.this.activity.cAyahToIndex = NewTasmeeDeepActivity.this.activity.autoAyahToIndex;
                    NewTasmeeDeepActivity.this.activity.latestAcceptedAyahFromIndex = NewTasmeeDeepActivity.this.activity.cAyahFromIndex;
                    NewTasmeeDeepActivity.this.activity.selectSurahIndex = 0;

                    //Bookmark image
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(NewTasmeeDeepActivity.context);
                    int bookmarkPageIndex = sharedPreferencesIO.getBookmarkPageIndex(NewTasmeeDeepActivity.this.activity.activityMoedId);
                    if (NewTasmeeDeepActivity.this.cPageIndex == bookmarkPageIndex) {
                        NewTasmeeDeepActivity.this.bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        NewTasmeeDeepActivity.this.bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // Juz is looked up from the page only when none is known; with overlapping
                    // ranges, the last match wins.
                    if (NewTasmeeDeepActivity.this.activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (NewTasmeeDeepActivity.this.activity.cPageIndex >= juzaaBean.getStartIndex() && NewTasmeeDeepActivity.this.activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                NewTasmeeDeepActivity.this.activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }
                    NewTasmeeDeepActivity.this.activity.quranBeans = new ArrayList<>();
                    // Keeps only the QuranBean entries for this page; if the table is null or
                    // empty, quranBeans stays an empty list.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == tmpPageIndex) {
                                NewTasmeeDeepActivity.this.quranBeans.add(quranBean);
                            }
                        }
                    }
                    // Saves the position only after the juz has been resolved, so the stored juz
                    // is not left at 0 when a range matches.
                    updateSharedPreferencesIOSurah(NewTasmeeDeepActivity.this.activity.cPageIndex, NewTasmeeDeepActivity.this.activity.cSurahIndex, NewTasmeeDeepActivity.this.activity.cJuzaaIndex);

                    // Touch tracking is turned off before the views are rebuilt and turned back on
                    // here, once tokenImageViews holds the new page.
                    NewTasmeeDeepActivity.this.touchTokenFilter.trackingTokens(NewTasmeeDeepActivity.this.activity, NewTasmeeDeepActivity.context, NewTasmeeDeepActivity.this.activity.tokenImageViews, true);
                    NewTasmeeDeepActivity.this.toPrint("0000.ShowPageDONE");
                    NewTasmeeDeepActivity.this.colorizeSearchToknesList();
                    NewTasmeeDeepActivity.this.resetDiffVariables();
                }
            }
        });
    }
}
