package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener {
    //services parameters
    private static Context context;
    private static Resources resources;
    //general
    private TasmeeDeepV9CloudActivity activity;
    private int cJuzaaIndex,cSurahIndex,cPageIndex;
    private int cAyahFromIndex, cAyahToIndex;
    private int cTokenFromIndex, cTokenToIndex;
    private int autoSurahIndex, autoAyahFromIndex, autoAyahToIndex;
    private int tmpPageIndex,tmpJuzaaIndex,tmpSurahIndex;
    private boolean isVertical;
    private int activityMoedId = 16;
    private int latestAcceptedAyahFromIndex;
    //////////////////////////////////////////////////////////////////
    private Bitmap quranBackground;
    private ArrayList<TokenImageView> tokenImageViews;
    //////////////////////////////////////////////////////////////////
    //filters
    private TouchScreenFilter detector;
    private RelativeLayout mainLayoutQuranPage,imageTokens;
    //activity components
    private DrawerLayout drawerLayout;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mianLayoutNavigationBarThree;
    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;
    private AppCompatImageView helpBtn,playBtn,resumeBtn,stopBtn;

    /**
     * Rebuilds the page view and fits the page image to the current screen. The work is posted
     * first to drawerLayout and then to mainLayoutQuranPage, so it runs on the UI thread and reads
     * sizes through getWidth and getHeight, which stay 0 until the views have been laid out.
     */
    private void reZoomInScale() {
        /*
           reset the quran image width and hight,
           and scale the page to fit the screen.
       */
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                        // The page is hidden while its children are swapped and resized, and shown
                        // again near the end of this block.
                        activity.mainLayoutQuranPage.setVisibility(View.GONE);
                        // Children are cleared before imageTokens is added back, so the page never
                        // ends up holding two copies of it.
                        if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)mainLayoutQuranPage.removeAllViews();

                        //set new background part
                        changeQuranBackground();
                        /////////////////////////////////////////////////////////////////////////

                        mainLayoutQuranPage.addView(imageTokens);

                        //assgin and calculate the dimints
                        //***********
                        ViewGroup.MarginLayoutParams layoutParams;
                        FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                        RelativeLayout downBarRecitationActivity = findViewById(R.id.navigationBarTasmeeActivity);

                        android.util.Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                        android.util.Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());

                        drawerLayout.requestLayout();
                        mainLayoutQuranPage.requestLayout();
                        imageTokens.requestLayout();
                        double totalUpDownBarHeight = statusBarTasmeeActivity.getHeight() + downBarRecitationActivity.getHeight();
                        int paddingHeight;
                        double screenWidth = drawerLayout.getWidth();
                        double screenHeight = drawerLayout.getHeight();
                        // A bitmap width of 0 falls back to the fixed constant, so the divisions
                        // below never divide by zero. The height line below does the same.
                        double imageDisplayWidth = (activity.quranBackground.getWidth()) == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                        double imageDisplayHeight = (activity.quranBackground.getHeight()) == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                        // When the screen is wider than tall, the page is scaled to the full
                        // screen width and the height grows to match. Example: a 1920x1080 screen
                        // and a 1000x1500 image give a scaled height of 1920*1500/1000 = 2880 and
                        // a paddingHeight of (2880-1080)/2 = 900. The target height becomes 2880.
                        if (screenWidth > screenHeight) {
                            activity.isVertical = true;
                            double scaledImageHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                            paddingHeight = (int) (scaledImageHeight - screenHeight) / 2;
                            screenHeight = scaledImageHeight;
                        } else {
                            activity.isVertical = false;
                            paddingHeight = 0;
                        }
                        // The status bar and the bottom bar are subtracted from the target height
                        // on both branches. Example: with bars of 60 and 140, a height of 2880
                        // becomes 2680.
                        screenHeight = screenHeight - totalUpDownBarHeight;
                        android.util.Log.e("###DEEP", "**********************************************************");
                        android.util.Log.e("###DEEP", "screenWidth: " + screenWidth);
                        android.util.Log.e("###DEEP", "screenHeight: " + screenHeight);
                        android.util.Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                        android.util.Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                        android.util.Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);
                        // Each axis is scaled on its own, so the aspect ratio is not kept.
                        // Example: 1920/1000 gives scaleX 1.92 and 2680/1500 gives scaleY about
                        // 1.787. The new display size then equals the target size, about
                        // 1920x2680.
                        float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                        float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                        float newImageDisplayWidth = ((float) imageDisplayWidth * scaleX);
                        float newImageDisplayHeight = ((float) imageDisplayHeight * scaleY);
                        android.util.Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                        android.util.Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                        android.util.Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                        android.util.Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                        imageTokens.setScaleX(scaleX);
                        imageTokens.setScaleY(scaleY);
                        mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                        mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                        imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                        imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                        layoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                        //center the page
                        mainLayoutQuranPage.setGravity(Gravity.CENTER);
                        mainLayoutQuranPage.requestLayout();
                        imageTokens.setGravity(Gravity.CENTER);
                        imageTokens.requestLayout();
                        //***********
                        // when resize the layout and still below the screen width and height
                        if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                            layoutParams.width = (int) (layoutParams.width + (screenWidth / 10));
                            layoutParams.leftMargin = (int) (layoutParams.leftMargin - ((screenWidth / 10) / 4));
                        }

                        // This is the vertical counterpart and also applies only to the "750" page
                        // size. Example: screenHeight 1000 and scaleY 0.8 give a shrink of 200.
                        // The height grows by 200*1.25 = 250, and the top and bottom margins each
                        // drop by about 200/1.45 ≈ 137.
                        if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                            layoutParams.height = (int) (layoutParams.height + ((screenHeight * (double) (1 - scaleY)) * (double) 1.25));
                            layoutParams.topMargin = (int) (layoutParams.topMargin - ((screenHeight * (double) (1 - scaleY)) / 1.45));
                            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - ((screenHeight * (double) (1 - scaleY)) / 1.45));

                        }
                        imageTokens.requestLayout();
                        imageTokens.invalidate();
                        mainLayoutQuranPage.invalidate();
                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                        imageTokens.setPadding(0, 0, 0, 0);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            imageTokens.setPaddingRelative(0, 0, 0, 0);
                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                       activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        imageTokens.invalidate();
                        mainLayoutQuranPage.invalidate();
                        imageTokens.requestLayout();
                        mainLayoutQuranPage.requestLayout();
                        return;
                    }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables every token image view on the UI thread. Only views whose state differs
     * are touched. A null or empty list does nothing.
     */
    private synchronized void setEnableImageViews(final boolean isEnable) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tk : tokenImageViews) {
                            if (tk.getImageView().isEnabled() != isEnable) {
                                tk.getImageView().setEnabled(isEnable);
                            }
                        }
                    }
                    return;
                }
            }
        });
    }

    /**
     * Saves page, surah and juzaa under this activity's mode id and refreshes the three navigation
     * labels. The values are also kept in the tmp fields, which goToFirstPage uses as its restore
     * point.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        android.util.Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex,activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        // Update the UI
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        //update navigation fragment.
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Shows a timeout error and goes back to the saved page, or to the first page
     * if one of (tmpPageIndex, tmpJuzaaIndex, tmpSurahIndex) is 0(zero).
     */
    private void goToFirstPage(){
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));
        // The non-short-circuit & and | here evaluate every operand. A saved position counts only
        // when all three tmp values are non-zero; otherwise page, surah and juzaa all fall back to
        // 1.
        if(activity.tmpPageIndex != 0 & activity.tmpJuzaaIndex != 0 &  activity.tmpSurahIndex != 0){
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        }else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }
        //clear all recitation record.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        // The position is saved before the conditional reload below, which runs only when the
        // fallback page 1 was chosen.
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        if(activity.tmpPageIndex == 0 | activity.tmpJuzaaIndex == 0 |  activity.tmpSurahIndex == 0){
            changePage(activity.cPageIndex);
        }
    }

    //region ///////////////// Touch filter Listeners///////////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        android.util.Log.e("###DEEP","--dispatchTouchEvent");
        // disable the swipe gesture when the navigation view is opend
        if (!drawerLayout.isDrawerOpen(GravityCompat.START) && !mianLayoutNavigationBarTwo.isShown()) {
            this.detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onSwipe(int swipeDirection) {
        android.util.Log.e("###DEEP","onSwipe");
        //disable swipe gesture wenver  diawer opend
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) return;
        //disable the gesture while the service is running
        if (isRunningService() == true) return;
        // Direction 4 moves to the next page and 3 to the previous one. Any other value is
        // ignored.
        switch (swipeDirection) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
                break;
            default:// do nothing
        }
    }

    @Override
    public void onDoubleTap() {
        android.util.Log.e("###DEEP","onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        android.util.Log.e("###DEEP","onSingleTap");
    }

    /**
     * Page numbers stay within 1..604. At the first page this returns without resetting anything.
     */
    private synchronized void previousPage() {
        //check if the current page number greater than the first page
        if (activity.cPageIndex > 1) activity.cPageIndex = activity.cPageIndex - 1;
        else return;
        //reset any recitation history records
        activity.cSurahIndex = 0;
        activity.cJuzaaIndex = 0;
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        changePage(activity.cPageIndex);
    }

    /**
     * This mirrors previousPage, with 604 as the upper bound.
     */
    private synchronized void nextPage() {
        //check if the current page number less than total page numbers
        if (activity.cPageIndex < 604) activity.cPageIndex = activity.cPageIndex + 1;
        else return;
        //reset any recitation history records
        activity.cSurahIndex = 0;
        activity.cJuzaaIndex = 0;
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        changePage(activity.cPageIndex);
    }

    //endregion

    //region ///////////////// OnStopTrackingVersesTouch Listeners///////////////////
    @Override
    public void onStopTrackingVersesTouch(int newSurahIndex, int newAyahFromIndex, int newAyahToIndex) {
        android.util.Log.e("###DEEP","--onStopTrackingVersesTouch, surahIndex: " + newSurahIndex + " ayahFromIndex: " + newAyahFromIndex + " ayahToIndex: " + newAyahToIndex);
        // A new verse selection replaces the ayah range and clears the token range. The selected
        // from-ayah is also recorded as the latest accepted one before the position is saved with
        // the current page and juzaa.
        this.activity.cSurahIndex = newSurahIndex;
        this.activity.cAyahFromIndex = newAyahFromIndex;
        this.activity.cAyahToIndex = newAyahToIndex;
        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;
        this.activity.latestAcceptedAyahFromIndex = newAyahFromIndex;
        updateSharedPreferencesIOSurah(this.activity.cPageIndex,
                newSurahIndex,
                this.activity.cJuzaaIndex);

    }

    private void toPrint(String msg) {
        android.util.Log.e("###DEEP", "******************************:   " + msg
                + "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n  cPageIndex: " + activity.cPageIndex
                + " cSurahIndex: " + activity.cSurahIndex
                + "\n cAyahFromIndex: " + activity.cAyahFromIndex
                + " cAyahToIndex: " + activity.cAyahToIndex
                + " cTokenFromIndex: " + activity.cTokenFromIndex
                + " cTokenToIndex: " + activity.cTokenToIndex
                + "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex
                + " actualAyahIndex: " + activity.actualAyahIndex
                + " currentAyahIndex: " + activity.currentAyahIndex
                + "\n cJuzaaIndex: " + activity.cJuzaaIndex
                + "\n autoSurahIndex: " + activity.autoSurahIndex
                + " autoAyahFromIndex: " + activity.autoAyahFromIndex
                + " autoAyahToIndex: " + activity.autoAyahToIndex
                + "\n ******************************"
                + "\n ******************************"
                + "\n countResult: " + activity.countResult
                + " countStop: " + activity.countStop
                + " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }

    //endregion

    ///////////////////help function section///////////////////

    //region ////////////////////navigation bar down////////////////////

    /**
     * Show BarDownOne with the mic button.
     */
    private void showBarDownOne() {
        // The text updates run before the bars are switched. This bar clears the time text, while
        // showBarDownTwo starts it at 00:00.
        UpdatePartialResultText("");
        UpdateTimeText("");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                // The tag is set to the same resource id as the icon, so the button's current icon
                // can be read back from the tag.
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Show BarDownTwo.
     */
    private void showBarDownTwo() {
        UpdatePartialResultText("");
        UpdateTimeText("00:00");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    //endregion

    //region ///////////// UI buttons visibility meathods////////////////

    public void lightBulbBtnVisibility(final Boolean stat) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) helpBtn.setVisibility(View.VISIBLE);
                else helpBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void resumeBtnVisibility(final Boolean stat) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) resumeBtn.setVisibility(View.VISIBLE);
                else resumeBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void stopBtnVisibility(final Boolean stat) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) stopBtn.setVisibility(View.VISIBLE);
                else stopBtn.setVisibility(View.INVISIBLE);
            }
        });
    }
    //endregion
}
