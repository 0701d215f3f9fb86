package com.melvilix.android.tasmee.ui.activity.mode.deep;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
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

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener,
Recognizer.RecognizerListener {

    private static Context context;

    private static Resources resources;

    private int cPageIndex;

    private int cTokenFromIndex;

    private int cTokenToIndex;

    private boolean isLoadingPage;

    private boolean isVertical;

    private ArrayList<TokenImageView> tokenImageViews;

    private TasmeeDeepSocketActivity activity;

    private DrawerLayout drawerLayout;

    private AppCompatImageView playBtn;

    private RelativeLayout mainLayoutQuranPage;

    private Bitmap quranBackground;

    private RelativeLayout imageTokens;

    /**
     * Recolours the page background bitmap in place of the stored one. The white setting maps the
     * page colour to white, otherwise white maps back to the page colour, so repeated calls toggle
     * and depend on the current bitmap.
     */
    private void changeQuranBackground() {

        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                SharedPreferencesIO sio = new SharedPreferencesIO(context);
                if (sio.isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }

                BitmapDrawable drawable = new BitmapDrawable(getResources(), activity.quranBackground);
                // On API 16 and above setBackground is used; older versions need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(drawable);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });

    }

    /**
     * Adds an empty image view below the last token, shifted down by a fixed amount for each page
     * size. Pages 1 and 2 get a larger shift, and unknown sizes get none.
     */
    private void fixPositionButtomToken(Bitmap mBitmap, RelativeLayout layout, int pageIndex, TokenBean tokenBean) {

        AppCompatImageView imgView = new AppCompatImageView(context);
        int bottomFix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && ( pageIndex == 1 || pageIndex == 2)) {
            bottomFix = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            bottomFix = 50;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && ( pageIndex == 1 || pageIndex == 2)) {
            bottomFix = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            bottomFix = 62;
        }

        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        tokenLayoutParams.leftMargin = tokenBean.getLeft();
        tokenLayoutParams.topMargin = tokenBean.getTop() + bottomFix;

        layout.addView(imgView, tokenLayoutParams);

    }

    /**
     * Adds an empty view at the top of the layout, offset to the left only on pages 1 and 2 for
     * the "570" and "750" sizes. Every other case places it at the left edge.
     */
    private void fixPositionTopToken(Bitmap mBitmap, RelativeLayout layout, int pageIndex) {

        int topFixMargin = 0;

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
            topFixMargin = 330;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
            topFixMargin = 350;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
            topFixMargin = 430;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
            topFixMargin = 465;
        }

        AppCompatImageView imgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        tokenLayoutParams.leftMargin = topFixMargin;

        tokenLayoutParams.topMargin = 0;
        layout.addView(imgView, tokenLayoutParams);

    }

    private void zoomInScale() {

        // Two nested posts delay the scaling until queued layout work on the drawer and page has
        // run, so getWidth and getHeight return measured values.
        drawerLayout.post(new Runnable() {

            @Override
            public void run() {


                mainLayoutQuranPage.post(new Runnable() {

                    @Override
                    public void run() {

                        // This locks the Runnable itself, a new object on every call, so it never
                        // excludes another run; ordering comes only from the UI thread queue.
                        synchronized (this) {

                            // The page stays hidden while it is rebuilt and resized, and is shown
                            // again near the end of this block.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            // This posts its own Runnable, so the recoloured background is set
                            // after this block has finished.
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);

                            // These heights are read in the same pass that added imageTokens, so
                            // they come from the last completed layout; before the first layout
                            // they are zero.
                            FrameLayout statusBarTasmeeActivity = (FrameLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = (RelativeLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.requestLayout();

                            double heightFixOffset = statusBarTasmeeActivity.getHeight() +
                                    navigationBarTasmeeActivity.getHeight();

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            int paddingHeight = 0;
                            double imageDisplayWidth = 0.0d;
                            // A zero width or height would make the scale division infinite or
                            // NaN, so the fixed size from SysConstants stands in until the bitmap
                            // reports real dimensions.
                            if (activity.quranBackground.getWidth() == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }

                            double imageDisplayHeight = 0.0d;
                            if (activity.quranBackground.getHeight() == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }

                            if (screenWidth > screenHeight) {

                                // The flag is set when the screen is wider than tall, so true here
                                // means a landscape screen despite the field name.
                                activity.isVertical = true;

                                // Height of the page image when stretched to the full screen width
                                double scaledHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                // Half of the overflow beyond the screen height, so the page can
                                // sit centred. Example: width 1080, image 570x800 gives
                                // scaledHeight about 1516; on a 1000 high screen this is
                                // (1516-1000)/2 = 258. The int cast applies before the division,
                                // so odd overflows round toward zero.
                                paddingHeight = (int) (scaledHeight - (screenHeight)) / 2;

                                screenHeight = scaledHeight;

                            } else {

                                activity.isVertical = false;

                            }
                            // The status bar and navigation bar heights are subtracted so the page
                            // fits the space between them; in the landscape branch the base is the
                            // scaled image height, not the screen.
                            double heightFix = screenHeight - heightFixOffset;
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + (heightFix));
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // The X and Y scales are computed separately, so the page is stretched
                            // to fill both axes and its aspect ratio is not kept. Example: screen
                            // width 1080 and image width 570 give fixScaleX about 1.89.
                            float fixScaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float fixScaleY = (float) heightFix / (float) imageDisplayHeight;
                            // The displayed size is the image size times its scale, which equals
                            // screenWidth and heightFix up to float rounding.
                            float newImageDisplayWidth = (float) imageDisplayWidth * fixScaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * fixScaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###DEEP", "scaleX " + fixScaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + fixScaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(fixScaleX);
                            imageTokens.setScaleY(fixScaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams tuneImageTokens = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // These tuning offsets apply only to the "750" page size and only when
                            // the page is shrunk; a scale of 1 or more leaves the margins
                            // untouched.
                            if (fixScaleX < 1) {

                                if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                    tuneImageTokens.width = (int) (tuneImageTokens.width + (screenWidth / 10));
                                    tuneImageTokens.leftMargin = (int) (tuneImageTokens.leftMargin - ((screenWidth / 10) / 4));
                                }

                            }

                            if (fixScaleY < 1) {

                                if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                    // The height grows by 1.25 times the lost height, while the
                                    // top and bottom margins shrink by that lost height divided by
                                    // 1.45. Example: heightFix 900 and scale 0.8 give a loss of
                                    // 180, so the height grows by 225 and each margin shrinks by
                                    // about 124.
                                    tuneImageTokens.height = (int) (tuneImageTokens.height + (1.25 * (heightFix * (1.0F - fixScaleY))));
                                    tuneImageTokens.topMargin = (int) (tuneImageTokens.topMargin - ((heightFix * (1.0F - fixScaleY)) / 1.45));
                                    tuneImageTokens.bottomMargin = (int) (tuneImageTokens.bottomMargin - ((heightFix * (1.0F - fixScaleY)) / 1.45));

                                }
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

                            Log.e("###DEEP", "imageTokens params: ("
                                    + tuneImageTokens.leftMargin + ","
                                    + tuneImageTokens.topMargin + ","
                                    + tuneImageTokens.rightMargin + ","
                                    + tuneImageTokens.bottomMargin + ")");

                            setEnableImageViews(true);

                            // The loading flag is cleared only here, after the views are enabled
                            // and the layout is final.
                            activity.isLoadingPage = false;

                        }

                    }
                });

            }
        });

    }

    /**
     * Marks search tokens only when both range indexes are non-zero, so a range starting at index
     * 0 is never coloured. The play button is turned back on about 8 seconds after the call, 2
     * seconds plus 6 seconds.
     */
    private void colorizeSearchToknesList() {

        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0) {

            if (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {

                mainLayoutQuranPage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (TokenImageView tokenImageView : activity.tokenImageViews) {
                            if (tokenImageView.getTokenBean().isSearchToken()) {
                                new ColorizeTokens().bitmapSiennaEffect(tokenImageView);
                            }
                        }

                        playBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playBtn.setEnabled(true);
                                playBtn.setClickable(true);
                            }
                        }, 6000L);


                    }
                }, 2000L);

            }

        }

    }

    /**
     * Rebuilds the page from the current token views into a new layout, then swaps in the
     * background, layout and page index, and rescales. The loop reads the field tokenImageViews,
     * while the tokenBeans argument is used only to find the last index.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap background) {

        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                synchronized (this) {

                    if (imageTokens != null && imageTokens.getChildCount() > 0) {
                        imageTokens.removeAllViews();
                    }

                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();


                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }


                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();

                    // The layout is reset to wrap content before rescaling, so the earlier fixed
                    // size does not limit the new measurement.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing improc = new ImageProcessing();

                    final RelativeLayout layout = new RelativeLayout(activity);


                    // The token views are re-parented into the new layout, so they must be removed
                    // from their old parent first, which the removeAllViews calls above do.
                    for (int i = 0; i < tokenImageViews.size(); i++) {

                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageView.getImageView();
                        tokenImageView.getBitmap();

                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        Bitmap changedBitmap = improc.toImage(tokenBean.getImageData());

                        // The top spacer is added only when the first token starts more than 100
                        // pixels down, and it uses the stored page index, not the pageIndex
                        // argument.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(changedBitmap, layout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(changedBitmap.getWidth(), changedBitmap.getHeight());
                        tokenLayoutParams.leftMargin = tokenBean.getLeft();
                        tokenLayoutParams.topMargin = tokenBean.getTop();
                        layout.addView(imageView, tokenLayoutParams);

                        // The bottom spacer is added only when the last token ends above the
                        // page-size threshold, 530 for "570" and 710 for "750".
                        if (tokenBeans.size() - 1 == i) {
                            if ( (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) ) {
                                fixPositionButtomToken(changedBitmap, layout, activity.cPageIndex, tokenBean);
                            }
                        }

                    }

                    activity.quranBackground = background;
                    activity.imageTokens = layout;
                    activity.cPageIndex = pageIndex;

                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");

                }

            }
        });

    }

}
