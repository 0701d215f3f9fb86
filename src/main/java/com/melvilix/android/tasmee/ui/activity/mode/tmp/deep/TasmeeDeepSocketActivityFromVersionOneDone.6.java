package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {
    private static Resources resources;
    private static Context context;

    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private int activityMoedId = 16;

    private boolean isVertical;
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;

    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;

    private int cTokenFromIndex;
    private int cTokenToIndex;
    private int autoSurahIndex;
    private int autoAyahFromIndex;

    private int autoAyahToIndex;
    private int latestAcceptedAyahFromIndex;//latest tested ayah(from) means ayah start

    private RelativeLayout mainLayoutQuranPage;
    private DrawerLayout drawerLayout;
    private AppCompatImageView playBtn;
    private TouchScreenFilter detector;
    private RelativeLayout imageTokens;
    private Bitmap quranBackground;
    private ArrayList<TokenImageView> tokenImageViews;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mianLayoutNavigationBarThree;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

    private void reZoomInScale() {
        // The work runs in nested post() calls so that it executes after the drawer and the page
        // container have been laid out. Without this, getWidth() and getHeight() can still return
        // 0.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This locks the inner Runnable itself, not the activity, so it does not
                        // exclude setEnableImageViews, which locks the activity.
                        synchronized (this) {
                            // The page is hidden while its children are replaced and rescaled, and
                            // it is shown again only after the new scale and size are applied.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            // changeQuranBackground must run before quranBackground's size is read
                            // below, because the scale is derived from that bitmap.
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBar = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBar.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double topPadding = (statusBar.getHeight() + downBar.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            int paddingHeight = 0;

                            // Fall back to the fixed background size when the bitmap reports no size
                            double imageDisplayWidth;
                            // A zero width from the bitmap would make scaleX divide by zero. The
                            // fixed constant keeps the scale finite.
                            if (activity.quranBackground.getWidth() == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }

                            double imageDisplayHeight;
                            if (activity.quranBackground.getHeight() == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }


                            // Landscape case: the page is scaled to fill the screen width and
                            // keeps its aspect ratio, so the height it needs (ratio) is taller
                            // than the screen. For example, a 1920 wide screen with a 1000x1600
                            // image gives ratio = 1920*1600/1000 = 3072. With a screen height of
                            // 1080, paddingHeight is (3072-1080)/2 = 996, and screenHeight becomes
                            // 3072 before the bars are subtracted.
                            if (screenWidth > screenHeight) {
                                activity.isVertical = true;
                                //INFO: Image increase its width by the same percentage of screen width increase percentage
                                double ratio = ((double) screenWidth * (double) imageDisplayHeight / (double) imageDisplayWidth);
                                // The int cast truncates before halving, so an odd overflow loses
                                // one pixel. paddingHeight is only computed and logged here; this
                                // method never applies it to a view.
                                paddingHeight = (int) (ratio - (double) screenHeight);
                                paddingHeight = paddingHeight / 2;
                                screenHeight = ratio;
                            } else {
                                activity.isVertical = false;
                                paddingHeight = 0;
                            }

                            // The status bar and bottom navigation heights come off the usable
                            // height in both orientations. If those bars have not been measured
                            // yet, their height reads 0 and the page gets the full height.
                            screenHeight = screenHeight - (topPadding);
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // scaleX times the image width equals screenWidth, so ratioX is the
                            // screen width and ratioY is the reduced height, apart from float
                            // rounding. These become the pixel size of the page container.
                            float scaleX = (((float) screenWidth / (float) imageDisplayWidth));
                            float scaleY = (((float) screenHeight / (float) imageDisplayHeight));

                            float ratioX = (float) imageDisplayWidth * scaleX;
                            float ratioY = (float) imageDisplayHeight * scaleY;
                            Log.e("###DEEP", "newImageDisplayWidth: " + ratioX);
                            Log.e("###DEEP", "newImageDisplayHeight: " + ratioY);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + ratioX);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + ratioY);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) ratioX;
                            mainLayoutQuranPage.getLayoutParams().height = (int) ratioY;
                            // imageTokens is given the same size as its container before the 750
                            // adjustments below. Those adjustments then change only imageTokens,
                            // through the same MarginLayoutParams object.
                            imageTokens.getLayoutParams().width = mainLayoutQuranPage.getLayoutParams().width;
                            imageTokens.getLayoutParams().height = mainLayoutQuranPage.getLayoutParams().height;
                            ViewGroup.MarginLayoutParams imageTokensLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            //INFO: try to fix quran 750px
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // For example, a 1080 wide screen adds 108 px of width and shifts
                                // the view left by 27 px.
                                imageTokensLayoutParams.width += (screenWidth / 10);
                                imageTokensLayoutParams.leftMargin -= ((screenWidth / 10) / 4);
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // The extra height is 1.25 times the height lost to scaling. The
                                // top and bottom margins shrink by that lost height divided by
                                // 1.45. The cast back to int truncates each result.
                                imageTokensLayoutParams.height += (1.25 * (screenHeight * (1 - scaleY)));
                                imageTokensLayoutParams.topMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                                imageTokensLayoutParams.bottomMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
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
     * This only posts a Runnable, so the enabled state changes later on the UI thread, not when
     * the method returns. A null or empty token list leaves everything unchanged.
     */
    private synchronized void setEnableImageViews(final boolean enabled) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews == null || activity.tokenImageViews.size() <= 0)
                        return;
                    for (TokenImageView im : tokenImageViews) {
                        if (im.getImageView().isEnabled() != enabled) {
                            im.getImageView().setEnabled(enabled);
                        }
                    }
                }
            }
        });
    }
    /**
     * This stores page, surah and juz in preferences under this mode's id (16). It then refreshes
     * the labels and records the values as the tmp fallback used by goToFirstPage. It must run on
     * the UI thread because it sets TextView text.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        SharedPreferencesIO io;
        io = new SharedPreferencesIO(context);
        io.setPageIndex(pageIndex, activity.activityMoedId);

        io = new SharedPreferencesIO(context);
        io.setSurahIndex(surahIndex, activity.activityMoedId);

        io = new SharedPreferencesIO(context);
        io.setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        this.pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        JuzaaTranslate juzaaTranslate = new JuzaaTranslate();
        String juzaaCurrent = juzaaTranslate.getJuzaaName(juzaaIndex, "", resources);
        this.juzaaLabelTasmeeNav.setText("" + juzaaCurrent);
        SurahTranslate surahTranslate = new SurahTranslate();
        String surahCurrent = surahTranslate.getSurahName(surahIndex, "", resources);
        this.surahLableTasmeeNav.setText("" + surahCurrent);

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        this.updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    private void goToFirstPage() {
        ErrorAlert errorAlert = new ErrorAlert();
        errorAlert.show(activity, resources, resources.getString(R.string.connection_timed_out));

        // A zero in any tmp index means no position was saved yet, and then everything resets to
        // page, surah and juz 1. Only in that case is the page redrawn below; otherwise the
        // current page stays and just the saved position is restored.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        } else {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        }

        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        // This also overwrites the tmp fields with the c values, so after this call the condition
        // below is always false; tmpPageIndex can no longer be 0.
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {

            changePage(activity.cPageIndex);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("###DEEP", "--dispatchTouchEvent");
        // Swipes go to the detector only while the drawer is closed and the second navigation bar
        // is hidden. The event is still passed to super in every case, so child views keep
        // receiving it.
        if (!drawerLayout.isDrawerOpen(Gravity.START) && !mianLayoutNavigationBarTwo.isShown()) {
            this.detector.onTouchEvent(event);
        }
        // Be sure to call the superclass implementation
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        }
        // Page turns are blocked while recitation is running.
        if (isRunningService()) {
            return;
        }
        // 3 and 4 are the direction codes that TouchScreenFilter passes in. Other values are
        // ignored.
        switch (direction) {
            case 3: {
                previousPage();
                break;
            }
            case 4: {
                nextPage();
                break;
            }
        }
    }

    @Override
    public void onDoubleTap() {
        Log.e("###DEEP", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###DEEP", "onSingleTap");
    }

    private synchronized void previousPage() {
        // Page 1 is the lower bound and 604 the upper bound in nextPage. At either end the swipe
        // does nothing.
        if (activity.cPageIndex > 1) {
            activity.cPageIndex -= 1;
            // Surah and juz are zeroed because they are not yet known for the new page. The ayah
            // and token selection is cleared so that the old highlight is not carried over to the
            // new page.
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
    }

    private synchronized void nextPage() {
        if (activity.cPageIndex < 604) {
            activity.cPageIndex += 1;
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
    }

    @Override
    public void onStopTrackingVersesTouch(int touchedSurahIndex, int touchedAyahFromIndex, int touchedAyahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, " +
                "surahIndex: " + touchedSurahIndex + " ayahFromIndex: " + touchedAyahFromIndex +
                " ayahToIndex: " + touchedAyahToIndex);
        activity.cSurahIndex = touchedSurahIndex;
        activity.cAyahFromIndex = touchedAyahFromIndex;
        activity.cAyahToIndex = touchedAyahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        // The touched starting ayah becomes the latest accepted ayah start, so later checks
        // continue from the verse the user picked.
        activity.latestAcceptedAyahFromIndex = touchedAyahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
    }

    private void toPrint(String label) {
        Log.e("###DEEP", "******************************:   " + label + "\n " +
                "******************************\n " +
                "******************************\n " +
                "******************************\n " +
                "******************************\n " +
                " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n " +
                "cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n " +
                "latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n " +
                "cJuzaaIndex: " + activity.cJuzaaIndex + "\n " +
                "autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex + "\n " +
                "******************************\n " +
                "******************************\n " +
                "countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }




    /**
     * The texts are cleared right away, but the bar switch happens in a posted Runnable. Bars one
     * and three are shown and bar two is hidden; hiding bar two re-enables swipe detection in
     * dispatchTouchEvent.
     */
    private void showBarDownOne() {
        UpdatePartialResultText("");
        UpdateTimeText("");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                playBtn.setImageResource(R.mipmap.ic_mic_green);
                // The tag stores which icon is currently shown, so code elsewhere can read the
                // button's state from it.
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }
}
