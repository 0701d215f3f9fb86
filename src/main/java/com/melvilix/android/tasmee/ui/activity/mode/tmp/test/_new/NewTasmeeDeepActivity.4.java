package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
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
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class NewTasmeeDeepActivity extends AppCompatActivity implements MP3Player.MP3PlayerListener, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, IndexFragment.OnStopTrackingNavigatePage, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, Recognizer.RecognizerListener, SensorEventListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {


    private static Context context;
    private static Resources resources;
    private NewTasmeeDeepActivity activity;

    private boolean isVertical;
    private boolean isLoadingPage;

    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout imageTokens; 
    private Bitmap quranBackground;
    private ArrayList<TokenImageView> tokenImageViews;
    private int cPageIndex;

    private DrawerLayout drawerLayout;
    private AppCompatImageView playBtn;

    private int cTokenFromIndex;
    private int cTokenToIndex;


    /**
     * The current quranBackground is swapped between the page color and white, depending on the
     * stored preference, and then applied as the page layout's background. This happens on the UI
     * thread through post.
     */
    private void changeQuranBackground () {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                     activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }

                BitmapDrawable d = new BitmapDrawable(getResources(), activity.quranBackground);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(d);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }

            }
        });

    }

    /**
     * This adds an empty image view sized like the last token and placed below it, so the token
     * layer extends toward the page bottom. The extra top offset depends on the page size and is
     * larger on pages 1 and 2.
     */
    private void fixPositionButtomToken (Bitmap bitmap, RelativeLayout linearLayout, int cPageIndex, TokenBean tokenBean) {

            AppCompatImageView tokenImageView =  new AppCompatImageView(context);

            int c000 = 0;
            // The checks run in order and later matches overwrite earlier ones. A 570 page 1
            // therefore gets 175, not 50, and any other page size gets 0.
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
                c000 = 50;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (cPageIndex == 1 || cPageIndex == 2)) {
                c000 = 175;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                c000 = 62;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (cPageIndex == 1 || cPageIndex == 2)) {
                c000 = 230;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            layoutParams.leftMargin = tokenBean.getLeft();
            layoutParams.topMargin = tokenBean.getTop() + c000;

            linearLayout.addView(tokenImageView, layoutParams);

    }

    /**
     * This adds an empty image view along the top edge. It is placed horizontally only by page
     * size and page index, and only pages 1 and 2 of sizes 570 and 750 get a nonzero left margin.
     */
    private void fixPositionTopToken (Bitmap bitmap, RelativeLayout linearLayout, int cPageIndex) {

        AppCompatImageView tokenImageView =  new AppCompatImageView(context);

        int c000 = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 1) {
            c000 = 330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 2) {
            c000 = 350;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 1) {
            c000 = 430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 2) {
            c000 = 465;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.leftMargin = c000;
        layoutParams.topMargin = 0;

        linearLayout.addView(tokenImageView, layoutParams);

    }



    private void zoomInScale () {

        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {

                // This locks on the inner Runnable itself, so it does not serialize against other
                // posted runnables. Ordering relies on the UI thread running posts one at a time.
                synchronized (this) {

                    // The page is hidden while it is rebuilt and rescaled, and it is shown again
                    // only after the new layout parameters and padding are set.
                    activity.mainLayoutQuranPage.setVisibility(View.GONE);

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    // This only posts a background change, so the recolored bitmap is applied on a
                    // later UI pass after this block has already read quranBackground's size.
                    changeQuranBackground();
                    mainLayoutQuranPage.addView(imageTokens);

                    final FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                    final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                    
                    Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: "+statusBarTasmeeActivity.getHeight());
                    Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: "+navigationBar.getHeight());

                    drawerLayout.requestLayout();
                    mainLayoutQuranPage.requestLayout();
                    imageTokens.requestLayout();

                    double barsHeight = (statusBarTasmeeActivity.getHeight() +  navigationBar.getHeight());

                    double screenWidth = drawerLayout.getWidth();
                    double screenHeight = drawerLayout.getHeight();

                    // A zero bitmap dimension falls back to the fixed size from SysConstants, so
                    // the scale division never divides by zero.
                    double imageDisplayWidth  = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                    double imageDisplayHeight  = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                    int paddingHeight = 0;

                    // Width greater than height is treated as landscape, but the flag stored is
                    // isVertical = true.
                    if (screenWidth > screenHeight) {
                        // When the drawer is wider than tall, the page height is recomputed from
                        // the width so the page keeps its aspect ratio, and the overflow is split
                        // evenly above and below. Example: 1200x700 screen with a 570x900 page
                        // gives 1200*900/570 ≈ 1894, so paddingHeight = (1894-700)/2 = 597.
                        activity.isVertical = true;
                        // landscape: stretch the height to keep the page's aspect ratio
                        double newScreenHeight = screenWidth * (double)imageDisplayHeight / (double)imageDisplayWidth;
                        paddingHeight = (int) (newScreenHeight - screenHeight) / 2;
                        screenHeight = newScreenHeight;
                    } else {
                        activity.isVertical = false;
                    }

                    // The status and navigation bar heights come off in both orientations, so in
                    // landscape they are taken from the stretched height rather than from the real
                    // drawer height.
                    screenHeight = screenHeight - barsHeight;

                    Log.e("###DEEP", "**********************************************************");
                    Log.e("###DEEP", "screenWidth: " + screenWidth);
                    Log.e("###DEEP", "screenHeight: " + screenHeight);
                    Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                    Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                    Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);


                    // The X and Y scales are computed independently, so the page fills the drawer
                    // exactly but can be distorted. Each new display size works back to the target
                    // width or height, such as 570 * (1080/570) = 1080.
                    float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                    float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);

                    float newImageDisplayWidth = (float) ((float) imageDisplayWidth * scaleX);
                    float newImageDisplayHeight = (float) ((float) imageDisplayHeight * scaleY);

                    Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                    Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                    Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                    Log.e("###DEEP", "scaleY " + scaleY +  "=== " + newImageDisplayHeight);

                    imageTokens.setScaleX(scaleX);
                    imageTokens.setScaleY(scaleY);

                    mainLayoutQuranPage.getLayoutParams().width = (int) (newImageDisplayWidth);
                    mainLayoutQuranPage.getLayoutParams().height = (int) (newImageDisplayHeight);

                    imageTokens.getLayoutParams().width = (int) (newImageDisplayWidth);
                    imageTokens.getLayoutParams().height = (int) (newImageDisplayHeight);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                    mainLayoutQuranPage.setGravity(Gravity.CENTER);
                    mainLayoutQuranPage.requestLayout();

                    imageTokens.setGravity(Gravity.CENTER);
                    imageTokens.requestLayout();
                    


                    // When a 750 page is shrunk horizontally, the token layer widens by a tenth of
                    // the screen and shifts left by a quarter of that widening. For example, at
                    // 1080 wide it grows by 108 and moves 27 to the left.
                    if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                        params.width = (int) (params.width + (screenWidth / 10));
                        params.leftMargin = (int) (params.leftMargin - ((screenWidth / 10) / 4));
                    }

                    // When a 750 page is shrunk vertically, the token layer grows by 1.25 times
                    // the height lost to scaling and is pulled up and down by that loss divided by
                    // 1.45. For example, at 1800 height with scaleY 0.9 the loss is 180, giving
                    // +225 height and about -124 on the top and bottom margins.
                    if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                        params.height = (int) (params.height + ((screenHeight * (1-scaleY)) * 1.25));
                        params.topMargin = (int) (params.topMargin - ((screenHeight * (1-scaleY)) / 1.45));
                        params.bottomMargin = (int) (params.bottomMargin - ((screenHeight * (1-scaleY)) / 1.45));
                    }

                    imageTokens.requestLayout();
                    imageTokens.invalidate();
                    mainLayoutQuranPage.invalidate();

                    mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                    }

                    imageTokens.setPadding(0, 0, 0, 0);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        imageTokens.setPaddingRelative(0, 0, 0, 0);
                    }

                    activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                    imageTokens.invalidate();
                    mainLayoutQuranPage.invalidate();

                    imageTokens.requestLayout();
                    mainLayoutQuranPage.requestLayout();

                    Log.e("###DEEP", "imageTokens params: (" + params.leftMargin+","+params.topMargin+","+params.rightMargin+","+params.bottomMargin+")");

                    // Token views are re-enabled and the loading flag is cleared only at the end,
                    // once scaling is finished.
                    setEnableImageViews(true);

                    activity.isLoadingPage = false;

                }
            }
        });

            }
        });

    }


    /**
     * Search tokens are highlighted only when both range indices are nonzero, so a 0 on either
     * side disables highlighting. The tokens are colored after 2 seconds, and the play button is
     * enabled 6 seconds after that.
     */
    private void colorizeSearchToknesList () {

        if (!(activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0)) {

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
                        }, 6000);

                    }
                }, 2000);
            }

        }

    }


    /**
     * The token layer for the current page is rebuilt from tokenImageViews, then the new
     * background, layer and page index are stored and rescaling is started.
     */
    private void reShowPage (int pageIndex, ArrayList<TokenBean> tokenBeanArrayList, Bitmap backgroundImage) {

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

                    // The page is reset to wrap_content with no background, so the earlier scaled
                    // size and bitmap do not carry over into the new measurement.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing imageProcessing = new ImageProcessing();

                    RelativeLayout imageRelativeLayout = new RelativeLayout(activity);
                    // The loop goes over tokenImageViews, but the last-token check compares
                    // against tokenBeanArrayList. The bottom filler is only added when both lists
                    // have the same size.
                    for (int i = 0; i < tokenImageViews.size(); i++) {

                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageView.getImageView();
                        tokenImageView.getBitmap();

                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        Bitmap tokenImage = imageProcessing.toImage(tokenBean.getImageData());

                        // The top filler is added only when the first token starts more than 100
                        // pixels down.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(tokenImage, imageRelativeLayout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenImage.getWidth(), tokenImage.getHeight());
                        layoutParams.leftMargin = tokenBean.getLeft();
                        layoutParams.topMargin = tokenBean.getTop();

                        // The token's existing ImageView is placed into the new layout at the
                        // token's own left and top coordinates, sized to its decoded image.
                        imageRelativeLayout.addView(imageView, layoutParams);

                        if (tokenBeanArrayList.size()-1 == i) {
                            // The bottom filler is added only when the last token ends above a
                            // size-specific threshold, which is 530 for size 570 and 710 for size
                            // 750.
                            if ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)) {
                                    fixPositionButtomToken(tokenImage, imageRelativeLayout, activity.cPageIndex, tokenBean);
                            }

                        }

                    }

                    // These fields are assigned only after the new layout is fully built, so
                    // reZoomInScale sees the new page's background and token layer.
                    activity.quranBackground = backgroundImage;
                    activity.imageTokens = imageRelativeLayout;
                    activity.cPageIndex = pageIndex;

                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");

                }

            }
        });

    }


}
