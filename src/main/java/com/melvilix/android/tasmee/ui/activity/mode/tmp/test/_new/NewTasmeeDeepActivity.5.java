package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;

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
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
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

public class NewTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage
        , TouchScreenFilter.TouchScreenFilterListener
        , TouchTokenFilter.OnStopTrackingVersesTouch
        , MP3Player.MP3PlayerListener
        , SensorEventListener
        , RegisterAskAlert.RegisterAskAlertListener
        , UpgradeAskAlert.UpgradeAskAlertListener
        , ShareAskAlert.ShareAskAlertListener
        , PostAskAlert.PostAskAlertListener
        , Recognizer.RecognizerListener {

    //Main layout
    private RelativeLayout mainLayoutQuranPage;

    private ArrayList<TokenImageView> tokenImageViews;

    private RelativeLayout imageTokens;

    private DrawerLayout drawerLayout;

    //menu header
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;

    //menu bar one
    private RelativeLayout mianLayoutNavigationBarOne;

    //menu bar two
    private RelativeLayout mianLayoutNavigationBarTwo;

    //Running Recitation Controls
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView playBtn;
    private AppCompatImageView helpBtn;


    private boolean isVertical;
    private Bitmap quranBackground;
    private boolean isLoadingPage;

    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;
    private int tmpPageIndex;
    private int autoAyahToIndex;
    private int autoAyahFromIndex;
    private int autoSurahIndex;
    private int cJuzaaIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private int latestAcceptedAyahFromIndex;
    private int cPageIndex;
    private int cSurahIndex;



    private static Context context;
    /**
     * This id selects where this screen's page, surah and juz are stored in SharedPreferencesIO.
     */
    private int activityMoedId = 14;
    private NewTasmeeDeepActivity activity;
    private static Resources resources;
    //touch and swipe event
    private TouchScreenFilter detector;

    private void reZoomInScale() {
        // The nested posts delay the work until both drawerLayout and mainLayoutQuranPage have
        // gone through a layout pass. Their sizes are needed for the scale.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // The page is hidden while its children are replaced and rescaled, and
                            // shown again only at the end.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                mainLayoutQuranPage.removeAllViews();
                            changeQuranBackground();
                            // imageTokens must be added back after removeAllViews, or the rescaled
                            // token layer would not be in the page at all.
                            mainLayoutQuranPage.addView(imageTokens);


                            // Bar heights are read inside the posted runnables, which run after
                            // layout, so getHeight() returns measured values rather than 0.
                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarRecitationActivity = findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());


                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();


                            double barsHeight = statusBarTasmeeActivity.getHeight()
                                    + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            // A bitmap reporting zero width or height falls back to the fixed
                            // constants, which keeps the scale division from going to infinity.
                            double imageDisplayWidth
                                    = activity.quranBackground.getWidth()
                                    == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight
                                    = activity.quranBackground.getHeight()
                                    == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int padding = 0;
                            if (screenWidth > screenHeight) {
                                activity.isVertical = true;
                                // In landscape the page keeps its aspect ratio at full screen
                                // width, so its height becomes image height times width over image
                                // width. For example, a 2000x1000 screen and a 1000x1500 image
                                // give d2 = 1500 * 2000 / 1000 = 3000, which is taller than the
                                // screen.
                                double d1 = imageDisplayHeight * screenWidth;
                                double d2 = d1 / imageDisplayWidth;
                                double dPadding = d2 - screenHeight;
                                // The double is cast to int before the division, so any fraction
                                // of dPadding is dropped first. In the example, (3000 - 1000) / 2
                                // gives padding 1000. Here padding is only logged.
                                padding = (int) dPadding / 2;
                                // From here on the page height used is the aspect-preserving
                                // height, not the real screen height, so the page scrolls or
                                // overflows vertically instead of being squashed.
                                screenHeight = d2;

                            } else
                                activity.isVertical = false;

                            // The status and navigation bar heights are taken off the usable
                            // height in both orientations. With 200 px of bars, the 3000 from the
                            // example becomes 2800.
                            screenHeight -= barsHeight;
                            float scaleX = 0.0f;
                            float scaleY = 0.0f;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + padding);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // The X and Y scales are computed separately, so in portrait the page
                            // is stretched to fill the area and need not keep its aspect ratio. In
                            // the example scaleX = 2000 / 1000 = 2.0 and scaleY = 2800 / 1500 ≈
                            // 1.87.
                            scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            /***************** Calculate the Scale Ratio ********************/
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);


                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            int withWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int withHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = withWidth;
                            imageTokens.getLayoutParams().height = withHeight;
                            /***************** Calculate the Scale Ratio ********************/


                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();


                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // This width and margin adjustment applies only when the page is
                            // shrunk horizontally and the current size setting equals "750". Both
                            // conditions must hold.
                            if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                layoutParams.width += screenWidth / 10;

                                layoutParams.leftMargin -= (screenWidth / 10) / 4;
                            }


                            if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // d is the height lost by shrinking. The layout height grows by
                                // 1.25 d, and the top and bottom margins each move out by d /
                                // 1.45.
                                double d = (screenHeight * (1.0f - scaleY));
                                layoutParams.height += d * 1.25f;
                                layoutParams.topMargin -= d / 1.45;

                                layoutParams.bottomMargin -= d / 1.45;
                            }


                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();


                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);


                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                imageTokens.setPaddingRelative(0, 0, 0, 0);


                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            // isLoadingPage is cleared only at the end of the posted work, so it
                            // stays true until the rescale has actually run on the UI thread.
                            activity.isLoadingPage = false;

                        }
                    }
                });

            }
        });

    }

    private synchronized void setEnableImageViews(boolean enable) {
        // The loop runs on the UI thread through post(). The synchronized method returns before
        // any view is touched.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0)
                        for (TokenImageView tokenImageView : tokenImageViews) {
                            // setEnabled is called only on views whose state differs, so repeated
                            // calls with the same value change nothing.
                            if (tokenImageView.getImageView().isEnabled() != enable) {
                                tokenImageView.getImageView().setEnabled(enable);
                            }
                        }
                }
            }
        });
    }

    /**
     * This stores page, surah and juz under activityMoedId. It then updates the drawer labels, the
     * tmp copies and the index fragment, in that order, so all of them agree with the stored
     * values.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {

        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex
                + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;



        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);

    }

    /**
     * This shows the timeout alert. If a full tmp position exists (all three nonzero), it restores
     * that position without reloading the page. Otherwise it resets to page, surah and juz 1 and
     * loads page 1. Ayah, token and auto ranges are cleared in both cases.
     */
    private void goToFirstPage() {
        ErrorAlert e = new ErrorAlert();
        e.show(activity, resources, resources.getString(R.string.connection_timed_out));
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
        // The same nonzero test as above decides whether a page reload is needed. The stored
        // position is written either way.
        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0)
            return;
        else
            changePage(activity.cPageIndex);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Gestures are passed to the detector only when the drawer is closed and the second bar is
        // hidden. The event still goes to the normal dispatch in every case.
        if (!drawerLayout.isDrawerOpen(Gravity.START)
                && !(mianLayoutNavigationBarTwo.isShown()))
            this.detector.onTouchEvent(e);

        return super.dispatchTouchEvent(e);
    }

    /**************************  Touch and swip event listener ***************************************/
    @Override
    public void onSwipe(int direction) {

        Log.e("###DEEP", "onSwipe");
        // Swipes are ignored while the drawer is open or while a service is running, so the page
        // cannot change in the middle of a recitation.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            return;
        if (isRunningService())
            return;

        // 3: swipe right, 4: swipe left
        switch (direction) {
            // Direction 3 turns back a page and direction 4 turns forward. Any other value is
            // ignored.
            case 3:
                previousPage();
                break;
            case 4:
                nextPage();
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

    private synchronized void previousPage() {
        // Page 1 is the lower bound, so a swipe back on the first page does nothing.
        if (activity.cPageIndex > 1) {
            activity.cPageIndex -= 1;
            // Surah and juz are set to 0 when turning pages, together with the ayah, token and
            // auto ranges, so none of the old selection carries onto the new page.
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
        // 604 is the upper bound, so a swipe forward on that page does nothing.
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

    /**************************  Touch and swip event listener ***************************************/


    /************************** onStopTracking Touch event listener **********************************/
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex
                + " ayahToIndex: " + ayahToIndex);

        // A touched verse range replaces the current selection. The token range is cleared, and
        // the start ayah is recorded as the latest accepted one.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;


        // The page and juz stay unchanged here. Only the surah comes from the touch.
        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }
    /************************ END - onStopTracking Touch event listener ******************************/


    /****************************************************************************************************/
    private void toPrint(String title) {
        Log.e("###DEEP", "******************************: " + "  " + title + "\n"


                + " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +

                "  cPageIndex: " + activity.cPageIndex +
                " cSurahIndex: " + activity.cSurahIndex + "\n" +
                " cAyahFromIndex: " + activity.cAyahFromIndex +
                " cAyahToIndex: " + activity.cAyahToIndex +
                " cTokenFromIndex: " + activity.cTokenFromIndex +
                " cTokenToIndex: " + activity.cTokenToIndex + "\n" +

                " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +
                " actualAyahIndex: " + activity.actualAyahIndex +
                " currentAyahIndex: " + activity.currentAyahIndex + '\n' +



                " cJuzaaIndex: " + activity.cJuzaaIndex + "\n" +
                " autoSurahIndex: " + activity.autoSurahIndex +
                " autoAyahFromIndex: " + activity.autoAyahFromIndex +
                " autoAyahToIndex: " + activity.autoAyahToIndex + "\n" +



                " ******************************\n" +
                " ******************************\n" +
                " countResult: " + activity.countResult
                + " countStop: " + activity.countStop
                + " cAyahFromIndex: " + activity.cAyahFromIndex

        );
    }


    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                /***************** update the play button state *****************/
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                // The tag holds the icon resource id, so other code can read the button's current
                // icon from the view.
                playBtn.setTag(R.mipmap.ic_mic_green);
                /***************** end update the play button state *****************/
            }
        });
    }

    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
            /***************** update the state *****************/
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                // As with the play button, the tag mirrors the stop icon so its state can be read
                // later.
                stopBtn.setTag(R.mipmap.ic_stop_green);
            /***************** End update the state ****************/
            }
        });
    }

    // Running Recitation Controls State
    public void lightBulbBtnVisibility(Boolean visibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                // Hidden buttons use INVISIBLE rather than GONE, so they keep their space and the
                // bar layout does not shift.
                if (visibility)
                    helpBtn.setVisibility(View.VISIBLE);
                else
                    helpBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void resumeBtnVisibility(Boolean visibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                    resumeBtn.setVisibility(View.VISIBLE);
                else
                    resumeBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void stopBtnVisibility(Boolean visibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                    stopBtn.setVisibility(View.VISIBLE);
                else
                    stopBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void resumeBtnSetIcon(Boolean resume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // true shows the pause icon and false shows the resume icon. The tag is kept in
                // step with the icon.
                if (resume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

}
