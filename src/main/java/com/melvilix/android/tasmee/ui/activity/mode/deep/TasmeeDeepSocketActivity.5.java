package com.melvilix.android.tasmee.ui.activity.mode.deep;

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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
                                                                          TouchScreenFilter.TouchScreenFilterListener,
                                                                          TouchTokenFilter.OnStopTrackingVersesTouch,
                                                                          MP3Player.MP3PlayerListener,
                                                                          SensorEventListener,
                                                                          RegisterAskAlert.RegisterAskAlertListener,
                                                                          UpgradeAskAlert.UpgradeAskAlertListener,
                                                                          ShareAskAlert.ShareAskAlertListener,
                                                                          PostAskAlert.PostAskAlertListener,
                                                                          Recognizer.RecognizerListener{

    private TasmeeDeepSocketActivity activity;
    private static Resources resources;
    private DrawerLayout drawerLayout;

    private int activityMoedId = 16;

    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mianLayoutNavigationBarThree;

    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView helpBtn;
    private AppCompatImageView resumeBtn;

    private RelativeLayout mainLayoutQuranPage;

    private TouchScreenFilter detector;

    private int cPageIndex = 0;
    private int cSurahIndex = 0;
    private int cJuzaaIndex = 0;
    private int cAyahFromIndex = 0;
    private int cAyahToIndex = 0;
    private int cTokenFromIndex = 0;
    private int cTokenToIndex = 0;

    private int latestAcceptedAyahFromIndex = 0;

    private int autoSurahIndex = 0;
    private int autoAyahFromIndex = 0;
    private int autoAyahToIndex = 0;

    private int tmpPageIndex = 0;
    private int tmpSurahIndex = 0;
    private int tmpJuzaaIndex = 0;

    private static Context context;

    private ArrayList<TokenImageView> tokenImageViews;

    private Bitmap quranBackground;
    private RelativeLayout imageTokens;

    private boolean isVertical;

    /**
     * Rebuilds and rescales the Quran page layer so the token image fits the drawer area below the
     * bars. The work is posted twice, through the drawer and then the page layout. It therefore
     * runs on the UI thread after pending layout passes, when getWidth and getHeight return
     * measured values rather than 0.
     */
    private void reZoomInScale(){
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // The page is hidden while its children are swapped and resized, and
                            // shown again near the end. This avoids drawing a half-updated layout.
                            TasmeeDeepSocketActivity.this.activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (TasmeeDeepSocketActivity.this.mainLayoutQuranPage != null) {
                                if (TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getChildCount() > 0) {
                                    TasmeeDeepSocketActivity.this.mainLayoutQuranPage.removeAllViews();
                                }
                            }
                            // The background must be changed before imageTokens is re-added and
                            // before quranBackground is read for its size below.
                            TasmeeDeepSocketActivity.this.changeQuranBackground();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.addView(TasmeeDeepSocketActivity.this.imageTokens);

                            FrameLayout statusBarTasmeeActivity = (FrameLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = (RelativeLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            TasmeeDeepSocketActivity.this.drawerLayout.requestLayout();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();

                            double barHeight = (statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight());
                            double screenWidth = TasmeeDeepSocketActivity.this.drawerLayout.getWidth();
                            double screenHeight = TasmeeDeepSocketActivity.this.drawerLayout.getHeight();

                            // A bitmap reporting zero width or height falls back to the fixed
                            // constants. Without this the scale division below would divide by
                            // zero.
                            double imageDisplayWidth = (TasmeeDeepSocketActivity.this.activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : TasmeeDeepSocketActivity.this.activity.quranBackground.getWidth();
                            double imageDisplayHeight = (TasmeeDeepSocketActivity.this.activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : TasmeeDeepSocketActivity.this.activity.quranBackground.getHeight();

                            /** To Maintain Screen Ratio*/
                            int paddingHeight = 0;

                            // Landscape branch, taken when the drawer is wider than tall. The page
                            // height is recomputed from the width so the page keeps its aspect
                            // ratio and can be taller than the screen. Example: drawer 1920x1080
                            // and image 1000x1500 give tmp = 1920*1500/1000 = 2880, paddingHeight
                            // = (2880-1080)/2 = 900, and screenHeight becomes 2880. isVertical is
                            // set true on this branch and false otherwise.
                            if (screenWidth > screenHeight) {
                                TasmeeDeepSocketActivity.this.activity.isVertical = true;
                                double tmp = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (tmp - screenHeight) / 2;
                                screenHeight = tmp;
                            } else {
                                TasmeeDeepSocketActivity.this.activity.isVertical = false;
                            }

                            // The status and navigation bar heights are subtracted after any
                            // landscape adjustment, so both branches lose the bars. With 200 px of
                            // bars, the 2880 from the landscape example becomes 2680.
                            screenHeight = screenHeight - barHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);

                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // The two scales are independent, so the page stretches to fill the
                            // area rather than keeping one uniform ratio. Continuing the example:
                            // scaleX = 1920/1000 = 1.92 and scaleY = 2680/1500 ≈ 1.787.
                            float newImageDisplayWidth = 0F,
                                  newImageDisplayHeight = 0F,
                                  scaleX = (float) screenWidth / (float) imageDisplayWidth,
                                  scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            // Each new size is the original times its scale, which gives back
                            // screenWidth and the bar-reduced screenHeight (1920 and 2680 in the
                            // example).
                            newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            TasmeeDeepSocketActivity.this.imageTokens.setScaleX(scaleX);
                            TasmeeDeepSocketActivity.this.imageTokens.setScaleY(scaleY);

                            // The page container and imageTokens get the same pixel size, and the
                            // margin tweaks below apply on top of it.
                            int TABLE_WIDTH = TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int TABLE_HEIGHT = TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams().width = TABLE_WIDTH;
                            TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams().height = TABLE_HEIGHT;

                            ViewGroup.MarginLayoutParams marParam = (ViewGroup.MarginLayoutParams) TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams();

                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();

                            TasmeeDeepSocketActivity.this.imageTokens.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();

                            // Extra width and margin corrections are made only when shrinking
                            // (scale below 1) and only for the "750" Quran size. A shrink of
                            // scaleY = 0.8 on a 1000 px height adds 1000*0.2*1.25 = 250 px of
                            // height and pulls top and bottom margins in by 200/1.45 ≈ 138 px
                            // each.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marParam.width += screenWidth / 10;
                                marParam.leftMargin -= (screenWidth / 10) / 4;
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marParam.height += (screenHeight * (1 - scaleY)) * 1.25;
                                marParam.topMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                                marParam.bottomMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                            }

                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();
                            TasmeeDeepSocketActivity.this.imageTokens.invalidate();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.invalidate();

                            // Padding is cleared in both the absolute and the relative form. On
                            // API 17 and up the relative padding is set too, so start and end
                            // padding cannot push the scaled image off center.
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            TasmeeDeepSocketActivity.this.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                TasmeeDeepSocketActivity.this.imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }

                            TasmeeDeepSocketActivity.this.activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            TasmeeDeepSocketActivity.this.imageTokens.invalidate();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.invalidate();
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables every token image on the UI thread. Each view's state is changed only
     * when it differs from the requested one. A null or empty list is a no-op.
     */
    private synchronized void setEnableImageViews(boolean decision) {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Locks on the activity instance, which lets the loop coordinate with other code
                // synchronized on the activity while it walks tokenImageViews.
                synchronized (TasmeeDeepSocketActivity.this.activity) {
                    if (TasmeeDeepSocketActivity.this.activity.tokenImageViews != null) {
                        if (TasmeeDeepSocketActivity.this.activity.tokenImageViews.size() > 0) {
                            for (TokenImageView view : TasmeeDeepSocketActivity.this.tokenImageViews) {
                                if (view.getImageView().isEnabled() != decision) {
                                    view.getImageView().setEnabled(decision);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Persists the page, surah and juzaa under this mode's id (activityMoedId), refreshes the
     * three navigation labels, and mirrors the values into the tmp fields. Those tmp fields are
     * what goToFirstPage later falls back to. Label updates touch views, so this must run on the
     * UI thread.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        this.updateNavigateFragmentIndex(activity.tmpPageIndex,
                                         activity.tmpSurahIndex,
                                         activity.tmpJuzaaIndex);
    }

    /**
     * Called after a connection timeout. It shows the error, then restores the last saved position
     * if all three saved indexes are non-zero, otherwise page, surah and juzaa 1. Ayah, token and
     * auto selections are always reset to 0.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(this.activity, TasmeeDeepSocketActivity.resources, resources.getString(R.string.connection_timed_out));
        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        } else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }

        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

        // The page is reloaded only when the fallback to 1 was used. When the saved position was
        // restored, the page is assumed to already be showing.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        }
    }

    /**
     * Gestures reach the swipe detector only while the drawer is closed and the recording bar (bar
     * two) is hidden. The event is always passed on to super, so normal view touch handling
     * continues either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("###DEEP", "--dispatchTouchEvent");
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (!mianLayoutNavigationBarTwo.isShown()) {
                detector.onTouchEvent(event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Swipes are ignored while the drawer is open or while the recognition service runs. Direction
     * 4 turns to the next page and 3 to the previous one; any other value does nothing.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return;
        }
        if (isRunningService())
            return;
        switch (direction) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
                break;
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

    /**
     * Page 1 is the lower bound, so a swipe on page 1 does nothing. Moving to another page clears
     * surah, juzaa, ayah, token and auto indexes. changePage is then left to work out the new
     * position from the page alone.
     */
    private synchronized void previousPage() {
        if (activity.cPageIndex > 1) {
            activity.cPageIndex = activity.cPageIndex - 1;
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            this.changePage(activity.cPageIndex);
        }
    }

    /**
     * Page 604 is the upper bound, so a swipe there does nothing. As with previousPage, every
     * selection index is reset to 0 before the page changes.
     */
    private synchronized void nextPage() {
        if (activity.cPageIndex < 604) {
            activity.cPageIndex = activity.cPageIndex + 1;
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            this.changePage(activity.cPageIndex);
        }
    }

    //When user touch screen to select a surah
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);

        // A touch selection replaces the ayah range and clears the token range. It also records
        // ayahFromIndex as the latest accepted start point.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.latestAcceptedAyahFromIndex = ayahFromIndex;

        // The stored surah comes from the touch, while the page and juzaa stay at their current
        // values.
        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }

    //to print
    private void toPrint(String title) {
        Log.e("###DEEP", "******************************:   " + title + "\n ******************************\n " +
                "******************************\n ******************************\n ******************************\n " +
                " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n cJuzaaIndex: " + activity.cJuzaaIndex +
                "\n autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex +
                "\n ******************************\n ******************************\n " +
                "countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * Idle bar state: text is cleared, tokens can be touched again, and bar two is hidden. Because
     * bar two is hidden, dispatchTouchEvent feeds swipes to the detector again. The play icon id
     * is also stored as the tag so its current state can be read back.
     */
    private void showBarDownOne() {
        this.UpdatePartialResultText("");
        this.UpdateTimeText("");
        this.setEnableImageViews(true);
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                TasmeeDeepSocketActivity.this.playBtn.setImageResource(R.mipmap.ic_mic_green);
                TasmeeDeepSocketActivity.this.playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Recording bar state: the timer is reset to "00:00", tokens are disabled, and bar two is
     * shown. Showing bar two stops swipe detection in dispatchTouchEvent.
     */
    private void showBarDownTwo() {
        this.UpdatePartialResultText("");
        this.UpdateTimeText("00:00");
        this.setEnableImageViews(false);
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarOne.setVisibility(View.GONE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.stopBtn.setImageResource(R.mipmap.ic_stop_green);
                TasmeeDeepSocketActivity.this.stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * The following visibility setters post to the UI thread, so they may be called from
     * recognizer callbacks off the main thread. Hidden buttons use INVISIBLE rather than GONE so
     * the bar keeps its layout.
     */
    public void lightBulbBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.helpBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.stopBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
