package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;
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

public class TasmeeDeepV9CloudActivity extends AppCompatActivity
                                    implements IndexFragment.OnStopTrackingNavigatePage,
                                                TouchScreenFilter.TouchScreenFilterListener,
                                                TouchTokenFilter.OnStopTrackingVersesTouch,
                                                MP3Player.MP3PlayerListener,
                                                    SensorEventListener,
                                                        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
                                                        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    /** The Activity Mode ID >> necessary for shared */
    private int activityMoedId = 16;
    /** The Activity */
    private TasmeeDeepV9CloudActivity activity;
    /** The context */
    private static Context context;
    /** The resources */
    private static Resources resources;

    /** Current Page Data */
    private int cPageIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;

    private int cJuzaaIndex;

    private int cTokenFromIndex;
    private int cTokenToIndex;


    private Bitmap quranBackground;
    /** Image Tokens View */
    private RelativeLayout imageTokens;
    private ArrayList<TokenImageView> tokenImageViews;

    private ArrayList<TokenBean> tokensList;
    private ArrayList<QuranBean> quranBeans;

    /** Quran Page Thread */
    private QuranPageThread quranPageThread;

    private int selectSurahIndex;
    private boolean isNextPage;

    private boolean isInitialRecognizer;
    private String totalFinalResult;

    /** Auto variable */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /** Dynamic variable */
    private int nextSurahIndex;

    private int nextAyahFromIndex;
    private int nextAyahToIndex;

    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    private int latestAcceptedAyahFromIndex;


    /** Index Fragment */
    private IndexFragment indexFragment;


    /** Main View */
    private RelativeLayout mainLayoutQuranPage;

    /** Drawer Layout */
    private DrawerLayout drawerLayout;

    /** Touch Tokens Filter */
    private TouchTokenFilter touchTokenFilter;



    /** Icons */
    private AppCompatImageButton bookmarkBtn;



    /** Red Msg */
    public void showRedMsg(final String msg) {

        // The toast is built on the UI thread through post, so this can be called from worker
        // threads.
        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                // Styling the toast view is best effort; if the view is not a LinearLayout with a
                // TextView child, the exception is swallowed and a plain toast is still shown.
                toast.setGravity(1, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView v = (TextView) layout.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(resources.getColor(R.color.red));
                }
                catch (OutOfMemoryError oEx){}
                catch (Exception ex){}
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView v = (TextView) layout.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(resources.getColor(R.color.black));
                    layout.setBackgroundColor(resources.getColor(R.color.transparent));
                    // While isInitialRecognizer stays true, this thread re-shows the toast every
                    // second with the latest totalFinalResult. The text update is posted to the UI
                    // thread; show is called from this thread, which has its own Looper for that
                    // reason.
                    Thread t = new Thread(){
                        public void run(){
                            synchronized (activity) {
                                Looper.prepare();
                                while (activity.isInitialRecognizer) {
                                    mainLayoutQuranPage.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            toast.setText(activity.totalFinalResult);
                                        }
                                    });
                                    toast.show();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // Looper.loop blocks after the loop ends, so this thread never
                                // exits and keeps holding the activity lock.
                                Looper.loop();
                            }
                        }

                    };
                    t.start();
                }
                catch (OutOfMemoryError oEx){}
                catch (Exception ex){}

            }
        });
    }
    private void drawerMenu(){
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    private void initialNavigateFragment(){
            // The return value is unused; the index fragment is added through the framework
            // fragment manager.
            getSupportFragmentManager();
            FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
            indexFragment = new IndexFragment();
            // The mode id tells the fragment which activity's shared settings to use.
            indexFragment.setActivity(activity.activityMoedId, this);
            fTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
            fTransaction.commit();



    }

    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex){
        if (indexFragment != null){
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: "+pageIndex+" surahIndex: "+surahIndex+" juzaaIndex: "+juzaaIndex);

        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);

        // Selecting the page and surah already shown is a no-op, so the drawer closes without
        // reloading.
        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)
            return;

        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;

        // auto set empty
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;

        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;


        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);


        /** Change Page */
        changePage(activity.cPageIndex);


    }




    private void changePage(int pageIndex) {

        Log.e("###DEEP", "-changePage pageIndex:"+pageIndex);
        // Any page load still running is cancelled, so only the latest requested page should reach
        // showPage.
        if (quranPageThread != null) quranPageThread.cancel(true);
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        quranPageThread = new QuranPageThread(context);
        // From Honeycomb on, execute() runs tasks serially; the thread pool lets a new page load
        // start while a cancelled one finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    ""+pageIndex);
        } else {
            quranPageThread.execute(""+pageIndex);
        }
    }

    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {


        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                // This locks the Runnable itself, not the activity, so it only serializes runs of
                // this same Runnable instance.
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        //noinspection deprecation
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    touchTokenFilter.setTracking(false);

                    ImageProcessing imgProc = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);

                    RelativeLayout tokensLayout = new RelativeLayout(activity);

                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean tokenBean = tokens.get(i);
                        Bitmap tokenBmp = imgProc.toImage(tokenBean.getImageData());
                        Bitmap coloredTokenBmp = new ColorizeTokens().bitmapBlack(tokenBmp);
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex
                                && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex)
                                && (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex))
                            tokenBean.setSearchToken(true);
                        AppCompatImageView tempImgView = new AppCompatImageView(activity);
                        tempImgView.setTag(tokenBean.getSurahIndex()+"_"+tokenBean.getAyahIndex()+"_"+tokenBean.getTokenIndex());

                        // A first token starting lower than 100 pixels means the page has space
                        // above it, so the top position is adjusted before tokens are added.
                        if (i == 0 && tokenBean.getTop() > 100){
                            fixPositionTopToken(coloredTokenBmp, tokensLayout, activity.cPageIndex);
                        }

                        tempImgView.setImageBitmap(coloredTokenBmp);
                        // On a forward page turn the tokens start fully transparent; otherwise
                        // they are drawn almost opaque.
                        if (activity.isNextPage) tempImgView.setAlpha(0.0f);
                        else tempImgView.setAlpha(0.99f);

                        RelativeLayout.LayoutParams relLayOutParam = new RelativeLayout.LayoutParams(coloredTokenBmp.getWidth(),
                                coloredTokenBmp.getHeight());
                        relLayOutParam.leftMargin = tokenBean.getLeft();
                        relLayOutParam.topMargin = tokenBean.getTop();

                        tokensLayout.addView(tempImgView, relLayOutParam);

                        // The first token seen fixes the auto surah: either the first token of the
                        // already chosen surah, or, when no surah is chosen (zero), simply the
                        // first token on the page. Once autoSurahIndex is non-zero this branch
                        // never fires again.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0) ||
                                (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) ) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Every later token of the auto surah pushes the "to" ayah forward, so
                        // after the loop the range spans the first to the last ayah of that surah
                        // on this page, given tokens arrive in reading order.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()){
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // The first token from a different surah after the auto one starts the
                        // "next" surah; a page holding surahs 2 and 3 ends with next = 3 and its
                        // ayah range from that surah's tokens.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()){
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()){
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // A third distinct surah on the same page is tracked as nextN; any fourth
                        // surah is ignored.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0
                                && autoSurahIndex != tokenBean.getSurahIndex() && nextSurahIndex != tokenBean.getSurahIndex()
                                && nextNSurahIndex == 0){
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0  && nextNSurahIndex != 0 &&  nextNSurahIndex == tokenBean.getSurahIndex()){
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }


                        // Only the last token is checked: if it ends above the bottom line for the
                        // current page size (below 530 for size "570", below 710 for size "750"),
                        // the layout is padded so short pages keep full height. Any other size
                        // string never triggers this.
                        if (tokens.size()-1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(coloredTokenBmp, tokensLayout, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(coloredTokenBmp);
                        tokenImageView.setImageView(tempImgView);
                        tokenImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    // isNextPage applies to one page build only and is cleared here.
                    activity.isNextPage = false;
                    activity.quranBackground = background;

                    activity.imageTokens = tokensLayout;


                    activity.cPageIndex = pageIndex;
                    zoomInScale();

                    // The current selection is replaced by the auto range computed in the loop, so
                    // the page always opens with the first surah block selected.
                    activity.cSurahIndex = activity.autoSurahIndex;

                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    activity.selectSurahIndex = 0;



                    int savedPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == savedPageIndex)
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    else
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                    /** Juzaa Index */
                    if (activity.cJuzaaIndex == 0){
                        // The juz is derived only when unknown (zero); when ranges overlap at a
                        // boundary page, the last matching juz wins.
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()){
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex())
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber()+"");
                        }
                    }
                    activity.quranBeans = new ArrayList<QuranBean>();
                    // Without loaded Quran data, quranBeans stays an empty list rather than null.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0){
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()){
                            if (quranBean.getPageId() == pageIndex){
                                quranBeans.add(quranBean);
                            }
                        }
                    }

                    // Preferences are written after the auto values are applied, so they store the
                    // resolved surah and juz, not the zeros set on navigation.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    // Touch tracking was turned off before the views were rebuilt and is turned
                    // back on here, after every token view exists.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");

                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }


}
