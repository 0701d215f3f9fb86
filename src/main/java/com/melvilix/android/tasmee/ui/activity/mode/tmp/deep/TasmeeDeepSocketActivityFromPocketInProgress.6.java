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

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private TouchScreenFilter detector;

    private Bitmap quranBackground;
    private DrawerLayout drawerLayout;

    private static Context context;
    private static Resources resources;

    private AppCompatTextView surahLableTasmeeNav, juzaaLabelTasmeeNav, pageLabelTasmeeNav;

    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;

    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;

    private int cAyahFromIndex;
    private int cAyahToIndex;

    private int cTokenFromIndex;
    private int cTokenToIndex;

    private int latestAcceptedAyahFromIndex;

    private RelativeLayout mainLayoutQuranPage;

    private ArrayList<TokenImageView> tokenImageViews;
    private RelativeLayout imageTokens;

    private boolean isLoadingPage;

    private boolean isVertical;

    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private AppCompatImageView playBtn, stopBtn;
    private RelativeLayout mianLayoutNavigationBarOne, mianLayoutNavigationBarTwo;

    private int activityMoedId = 17;

    private void reZoomInScale() {
        // The work is posted twice, first on drawerLayout and then on mainLayoutQuranPage, so the
        // sizes below are read after layout has run. Before layout, getWidth and getHeight return
        // 0.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This locks the inner Runnable, not the activity, so it does not exclude
                        // the other synchronized methods of this class.
                        synchronized (this) {
                            // The page is hidden while it is rebuilt and its children are swapped,
                            // and shown again at the end.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            changeQuranBackground();

                            // imageTokens is re-added after removeAllViews, so it always ends up
                            // as the only child of the page layout.
                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarTasmeeActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###POCKET", "downBarRecitationActivity.getHeight: " + downBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barHeights = (statusBarTasmeeActivity.getHeight() + downBarTasmeeActivity.getHeight());

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            // A zero-width background bitmap falls back to the fixed page width so
                            // the scale division never divides by zero.
                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeight = 0;

                            // A view wider than tall counts as landscape here and sets isVertical
                            // to true. The page is then fitted to the full width, so its height
                            // can exceed the screen. Example: width 1920, image 1000x1600 gives a
                            // scaled height of 3072; on a 1080-tall screen the padding is
                            // (3072-1080)/2 = 996.
                            if (screenWidth > screenHeight) {
                                activity.isVertical = true;
                                double scaledScreenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (scaledScreenHeight - screenHeight) / 2;
                                screenHeight = scaledScreenHeight;
                            } else {
                                activity.isVertical = false;
                            }

                            /**
                             * screenHeight = screenHeight - bar heights
                             */
                            screenHeight = screenHeight - barHeights;

                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingHeight);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            // The two scales are computed independently, so the page is stretched
                            // to fill the area rather than kept at its aspect ratio. Example:
                            // 1080/1000 = 1.08 wide and 1700/1600 = 1.0625 tall.
                            float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);

                            // Multiplying back by the scale yields the target box size, which is
                            // simply screenWidth by screenHeight up to float rounding.
                            float newImageDisplayWidth = ((float) imageDisplayWidth * scaleX);
                            float newImageDisplayHeight = ((float) imageDisplayHeight * scaleY);

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;


                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;

                            // The cast assumes imageTokens sits in a parent whose layout params
                            // extend MarginLayoutParams. Otherwise this throws ClassCastException.
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // This applies only when the page is shrinking and the current size
                            // setting is "750". The width grows by a tenth of the screen width and
                            // the left margin moves by a quarter of that extra amount. Example:
                            // width 1000 adds 100 and shifts the margin by -25.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // increase width by increasing both (width, left margin)
                                mlp.width = (int) (mlp.width + (screenWidth / 10.0));
                                mlp.leftMargin = (int) (mlp.leftMargin - ((screenWidth / 10.0) / 4.0));
                            }

                            // This grows the height by 5/4 of the shrunk amount and pulls both
                            // vertical margins in by that amount divided by 1.45. Example: height
                            // 1600 at scaleY 0.9 gives 160 shrunk, so +200 height and -110 on each
                            // margin.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // increase height by increasing both (height, top margin, bottom margin)
                                mlp.height = (int) (mlp.height + ((screenHeight * (1 - scaleY)) * (5.0 / 4.0)));
                                mlp.topMargin = (int) (mlp.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                mlp.bottomMargin = (int) (mlp.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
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
                            // The loading flag is cleared only here, after the page has been
                            // rebuilt and shown again.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * The change is posted to the UI thread, so it takes effect after this method returns. Views
     * whose state already matches are left untouched.
     */
    private synchronized void setEnableImageViews(final boolean enable) {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView imageView : tokenImageViews) {
                            if (imageView.getImageView().isEnabled() != enable) {
                                imageView.getImageView().setEnabled(enable);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The same indices are saved for this mode id, the labels are refreshed, and the tmp indices
     * are updated. This keeps the stored, displayed and tmp positions in step.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        this.activity.tmpPageIndex = pageIndex;
        this.activity.tmpJuzaaIndex = juzaaIndex;
        this.activity.tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    private void goToFirstPage() {
        new ErrorAlert().show(activity, TasmeeDeepSocketActivityFromPocketInProgress.resources, TasmeeDeepSocketActivityFromPocketInProgress.resources.getString(R.string.interent_error_body_value));

        // The last saved position is restored only when all three indices are non-zero. Otherwise
        // the view falls back to page, surah and juzaa 1.
        if (this.activity.tmpPageIndex != 0 && this.activity.tmpJuzaaIndex != 0 && this.activity.tmpSurahIndex != 0) {
            this.activity.cPageIndex = this.activity.tmpPageIndex;
            this.activity.cSurahIndex = this.activity.tmpSurahIndex;
            this.activity.cJuzaaIndex = this.activity.tmpJuzaaIndex;
        } else {
            this.activity.cPageIndex = 1;
            this.activity.cSurahIndex = 1;
            this.activity.cJuzaaIndex = 1;
        }

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(this.activity.cPageIndex, this.activity.cSurahIndex, this.activity.cJuzaaIndex);

        // changePage runs only on the fallback path. When a saved position is restored, the page
        // is not reloaded here.
        if (this.activity.tmpPageIndex == 0 || this.activity.tmpJuzaaIndex == 0 || this.activity.tmpSurahIndex == 0) {
            changePage(this.activity.cPageIndex);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the drawer is open or the second bar is visible, the gesture detector is skipped.
        // The event still reaches the normal views.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || mianLayoutNavigationBarTwo.isShown())
            return super.dispatchTouchEvent(event);
        detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction) {
        Log.e("###POCKET", "onSwipe");
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            return;
        // Page swipes are ignored while the service is running, so the page cannot change during a
        // session.
        if (this.isRunningService())
            return;
        // Direction 4 moves to the next page and direction 3 to the previous one. Any other
        // direction is ignored.
        switch (direction) {
            case 4:
                this.nextPage();
                break;
            case 3:
                this.previousPage();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDoubleTap() {
        Log.e("###POCKET", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###POCKET", "onSingleTap");
    }

    private synchronized void previousPage() {
        // Page 1 is the lower bound, so a swipe on the first page does nothing.
        if (this.activity.cPageIndex <= 1)
            return;
        this.activity.cPageIndex -= 1;
        // Surah and juzaa are set to 0 as unknown for the new page. Together with the range and
        // auto fields, this clears any selection from the old page before changePage.
        this.activity.cSurahIndex = 0;
        this.activity.cJuzaaIndex = 0;

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        changePage(this.activity.cPageIndex);
    }

    private synchronized void nextPage() {
        // 604 is the last page of the mushaf
        if (this.activity.cPageIndex >= 604)
            return;
        this.activity.cPageIndex += 1;
        this.activity.cSurahIndex = 0;
        this.activity.cJuzaaIndex = 0;

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        changePage(this.activity.cPageIndex);
    }

    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###POCKET", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        this.activity.cSurahIndex = surahIndex;
        this.activity.cAyahFromIndex = ayahFromIndex;
        this.activity.cAyahToIndex = ayahToIndex;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        // The touched start ayah also becomes the latest accepted start.
        this.activity.latestAcceptedAyahFromIndex = ayahFromIndex;

        // Only the surah comes from the touch. The page and juzaa keep their current values.
        updateSharedPreferencesIOSurah(this.activity.cPageIndex, surahIndex, this.activity.cJuzaaIndex);
    }

    private void toPrint(String type) {
        Log.e("###POCKET", "******************************:   " + type
                + "\n ******************************\n ******************************\n ******************************\n ******************************\n "
                + " cPageIndex: " + this.activity.cPageIndex
                + " cSurahIndex: " + this.activity.cSurahIndex
                + "\n cAyahFromIndex: " + this.activity.cAyahFromIndex
                + " cAyahToIndex: " + this.activity.cAyahToIndex
                + " cTokenFromIndex: " + this.activity.cTokenFromIndex
                + " cTokenToIndex: " + this.activity.cTokenToIndex
                + "\n latestAcceptedAyahFromIndex: " + this.activity.latestAcceptedAyahFromIndex
                + " actualAyahIndex: " + this.activity.actualAyahIndex
                + " currentAyahIndex: " + this.activity.currentAyahIndex
                + "\n cJuzaaIndex: " + this.activity.cJuzaaIndex
                + "\n autoSurahIndex: " + this.activity.autoSurahIndex + " autoAyahFromIndex: " + this.activity.autoAyahFromIndex + " autoAyahToIndex: " + this.activity.autoAyahToIndex
                + "\n ******************************" +
                "\n ******************************" +
                "\n countResult: " + this.activity.countResult +
                " countStop: " + this.activity.countStop +
                " cAyahFromIndex: " + this.activity.cAyahFromIndex);
    }

    /**
     * The bar switch is posted on the page view, so it runs on the UI thread even when called from
     * another thread.
     */
    private void showBarDownOne() {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                // The icon id is also stored as the tag, so other code can read which icon is
                // showing.
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });

    }

    private void showBarDownTwo() {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }
}
