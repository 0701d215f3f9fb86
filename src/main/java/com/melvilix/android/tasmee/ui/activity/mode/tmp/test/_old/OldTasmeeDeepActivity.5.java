package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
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
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class OldTasmeeDeepActivity extends AppCompatActivity implements
    IndexFragment.OnStopTrackingNavigatePage,
    TouchScreenFilter.TouchScreenFilterListener,
    TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener
{

    private OldTasmeeDeepActivity activity;
    private int activityMoedId = 14;

    // *********** SOCKET **************************
    private boolean isForceStop;
    private boolean isMp3Plying;
    private boolean isPauseRecognizing = false;

    // *********** ACTION **************************
    private boolean isVertical;
    private boolean isLoadingPage;


    private DrawerLayout drawerLayout;


    private RelativeLayout mainLayoutQuranPage;



    private static Context context;
    private static Resources resources;

    private RelativeLayout mianLayoutNavigationBarOne, mianLayoutNavigationBarTwo, imageTokens;

    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;

    private AppCompatImageView playBtn, stopBtn, helpBtn, resumeBtn;


    private ArrayList<TokenImageView> tokenImageViews;

    private int cAyahFromIndex, cAyahToIndex,
            cJuzaaIndex, cPageIndex, cSurahIndex,
            tmpPageIndex, tmpJuzaaIndex, tmpSurahIndex,
            cTokenFromIndex, cTokenToIndex,
            autoSurahIndex, autoAyahFromIndex, autoAyahToIndex,
            latestAcceptedAyahFromIndex;

    private WaitingDialog wDialog;

    private Bitmap quranBackground;

    private TouchScreenFilter detector;




    /**
     * Rebuilds the page layout so the page image fills the available area. The work is posted to
     * drawerLayout and then to mainLayoutQuranPage, so it runs after both have been laid out and
     * getWidth/getHeight return real sizes rather than zero.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {

                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage.getChildCount() > 0) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                            }
                            changeQuranBackground();          // change quran background image to the desired size

                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double menuBarHeight = statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            double viewsToScrenRatio;


                            // A bitmap width or height of zero falls back to the fixed background
                            // size from SysConstants, so the scale ratios below never divide by
                            // zero.
                            double imageDisplayWidth = activity.quranBackground.getWidth();
                            if (imageDisplayWidth == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }
                            double imageDisplayHeight = activity.quranBackground.getHeight();
                            if (imageDisplayHeight == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }

                            int paddingHeight = 0;
                            // When the width is greater than the height, the height is recomputed
                            // from the width using the image aspect ratio. paddingHeight is half
                            // of the overflow past the real drawer height. For example, a width of
                            // 1920 with a 1000x1500 image gives a height of 2880; with a drawer
                            // height of 1080, paddingHeight is (2880-1080)/2 = 900.
                            if (screenWidth > screenHeight) {
                                activity.isVertical = true;
                                screenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                viewsToScrenRatio = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                                paddingHeight = (int) viewsToScrenRatio;
                            } else {
                                activity.isVertical = false;
                            }
                            // The status bar and navigation bar heights are subtracted after the
                            // landscape adjustment, so the same subtraction applies to both
                            // orientations.
                            screenHeight = screenHeight - menuBarHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // The X and Y scales are computed separately, so the image is
                            // stretched to fill the area and its aspect ratio is not kept.
                            // Multiplying back gives newImageDisplayWidth equal to screenWidth and
                            // newImageDisplayHeight equal to screenHeight, apart from float
                            // rounding.
                            float scaleRatioWidth = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            float scaleRatioHeight = (float) ((float) screenHeight / (float) imageDisplayHeight);


                            float newImageDisplayWidth = scaleRatioWidth * (float) imageDisplayWidth;
                            float newImageDisplayHeight = scaleRatioHeight * (float) imageDisplayHeight;
                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleRatioWidth + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleRatioHeight + "=== " + newImageDisplayHeight);


                            // --------------------------------------------------------------------    scaleX/scaleY
                            imageTokens.setScaleX(scaleRatioWidth);
                            imageTokens.setScaleY(scaleRatioHeight);


                            // The container and imageTokens take the same truncated int size, so
                            // the token overlay and the page stay aligned.
                            int finalImageDisplayWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int finalImageDisplayHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = finalImageDisplayWidth;
                            imageTokens.getLayoutParams().height = finalImageDisplayHeight;

                            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();


                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // -------------------------------------------------------------------------------------------
                            if (scaleRatioWidth < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                p.width = (int) (p.width + (screenWidth / 10.0));
                                p.leftMargin = (int) (p.leftMargin - ((screenWidth / 10.0) / 4.0));
                            }

                            // Also for the "750" page size only, when scaled down vertically. With
                            // scaleRatioHeight at 0.8 and screenHeight at 1500, the shortfall is
                            // 300. The height then grows by 375, and the top and bottom margins
                            // each shrink by about 206.
                            if (scaleRatioHeight < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                p.height = (int) (p.height + (1.25 * ((1 - scaleRatioHeight) * screenHeight)));
                                p.topMargin = (int) (p.topMargin - ((1 - scaleRatioHeight) * screenHeight) / 1.45);
                                p.bottomMargin = (int) (p.bottomMargin - ((1 - scaleRatioHeight) * screenHeight) / 1.45);
                            }

                            // -------------------------------------------------------------------------------------------
                            imageTokens.requestLayout();


                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            // Padding is cleared in both the absolute and the relative form, so a
                            // layout-direction padding cannot offset the scaled image. The
                            // relative setter only exists from API 17.
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            // Setting isLoadingPage back to false marks the end of the page
                            // rebuild.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }


    /**
     * Enabling or disabling is applied on the UI thread, and only to views whose state differs. A
     * null or empty token list does nothing.
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tokenImageViewTMP : tokenImageViews) {
                            if (tokenImageViewTMP.getImageView().isEnabled() != isEnabled) {
                                tokenImageViewTMP.getImageView().setEnabled(isEnabled);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Saves the page, surah and juzaa under this activity's mode id, updates the three labels, and
     * keeps a copy in the tmp fields. goToFirstPage uses that copy as the last known position.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        String juzaaLabel = new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources);
        juzaaLabelTasmeeNav.setText("" + juzaaLabel);
        String surahLable = new SurahTranslate().getSurahName(surahIndex, "", resources);
        surahLableTasmeeNav.setText("" + surahLable);

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;

        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }


    /**
     * Handles a connection timeout. The last saved position is restored only if all three tmp
     * indexes are non-zero; otherwise the position resets to page 1, surah 1, juzaa 1.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));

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

        // changePage runs only on the reset path. Restoring a tmp position keeps the page that is
        // already shown.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures reach the swipe detector only while the drawer is closed and the second bottom
        // bar is hidden. The event is always passed on to the normal dispatch as well.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START) && !mianLayoutNavigationBarTwo.isShown())
            this.detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            return;

        // Page swipes are ignored while the service is running, so the page cannot change in the
        // middle of a session.
        if (isRunningService()) {
            return;
        }


        // A direction of 4 moves to the next page and 3 to the previous page. Any other direction
        // is ignored.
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
     * Page 1 is the lower bound. Surah, juzaa, ayah, token and auto indexes are all reset to 0,
     * and changePage works them out again for the new page.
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
            changePage(activity.cPageIndex);
        }
    }

    private synchronized void nextPage() {
        // Page 604 is the upper bound. The same reset happens as in previousPage.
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
            changePage(activity.cPageIndex);
        }
    }

    @Override
    public void onStopTrackingVersesTouch(int selectedSurahIndex, int selectedAyahFromIndex, int selectedAyahToIndex) {

        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + selectedSurahIndex + " ayahFromIndex: " + selectedAyahFromIndex + " ayahToIndex: " + selectedAyahToIndex);
        activity.cSurahIndex = selectedSurahIndex;
        activity.cAyahFromIndex = selectedAyahFromIndex;
        activity.cAyahToIndex = selectedAyahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = selectedAyahFromIndex;

        updateSharedPreferencesIOSurah(activity.cPageIndex, selectedSurahIndex, activity.cJuzaaIndex);
    }









    // -----------------------------------------------------------------------------------------------------------------------------
    private void toPrint(String tag) {
        Log.e("###DEEP", "******************************: " +
                "  " + tag + "\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                "" +
                "  cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n" +
                " cAyahFromIndex: " + activity.cAyahFromIndex + "" +
                " cAyahToIndex: " + activity.cAyahToIndex + "" +
                " cTokenFromIndex: " + activity.cTokenFromIndex + "" +
                " cTokenToIndex: " + activity.cTokenToIndex + "\n" +
                " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + "" +
                " actualAyahIndex: " + activity.actualAyahIndex + "" +
                " currentAyahIndex: " + activity.currentAyahIndex + "\n"
                + " cJuzaaIndex: " + activity.cJuzaaIndex + "\n"
                + " autoSurahIndex: " + activity.autoSurahIndex + "" +
                " autoAyahFromIndex: " + activity.autoAyahFromIndex + "" +
                " autoAyahToIndex: " + activity.autoAyahToIndex + "\n" +
                " ******************************\n" +
                " ******************************\n" +
                " countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * The first bottom bar shows the mic button. The green mic id is also stored as the tag, so
     * the current icon can be read back later.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * The second bottom bar shows the stop button, with its icon id stored in the tag as well.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);

                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * The button is hidden with INVISIBLE rather than GONE, so the other buttons in the bar do not
     * move.
     */
    public void lightBulbBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    helpBtn.setVisibility(View.VISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    public void stopBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * A true value shows the pause icon and false shows the resume icon. The tag mirrors whichever
     * icon is set.
     */
    public void resumeBtnSetIcon(final Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                if (isResume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });

    }


    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        // Once a forced stop is requested, the player start is ignored, so recognition is not
        // paused and the dialog stays open.
        if (activity.isForceStop)
            return;

        // Recognition is paused while the audio plays, unless it is already paused.
        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        activity.isMp3Plying = true;
    }

    @Override
    public void onMp3PausePlayer() {
        activity.isMp3Pause = true;
    }

    @Override
    public void onMp3ResumePlayer() {
        activity.isMp3Pause = false;
    }

    @Override
    public void onMp3Duration(int duration) {
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

}
