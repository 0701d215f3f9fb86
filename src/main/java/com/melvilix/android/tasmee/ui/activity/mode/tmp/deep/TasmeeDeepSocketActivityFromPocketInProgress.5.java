package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.graphics.Bitmap;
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
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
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

public class TasmeeDeepSocketActivityFromPocketInProgress
        extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    /**
     * The context is static, so every instance of this activity shares it.
     */
    private static Context context;
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private int cPageIndex, cTokenFromIndex, cTokenToIndex;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private AppCompatImageView playBtn;
    private Bitmap quranBackground;
    private ArrayList<TokenImageView> tokenImageViews;
    private RelativeLayout imageTokens;
    private boolean isLoadingPage;
    private boolean isVertical;

    /**
     * The left offset depends on the page size string and page index. Only pages 1 and 2 of sizes
     * "570" and "750" get a non-zero offset. Any other combination leaves the view at 0.
     */
    private void fixPositionTopToken(Bitmap bmp, RelativeLayout rl, int pgIndex) {
        int leftX = 0;

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pgIndex == 1) {
            leftX = 330;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pgIndex == 2){
            leftX = 350;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pgIndex == 1){
            leftX = 430;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pgIndex == 2){
            leftX = 465;
        }

        // This image view is empty and only takes up space the size of the token bitmap, starting
        // at the top edge of the layout.
        AppCompatImageView iv = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bmp.getWidth(), bmp.getHeight());
        layoutParams.leftMargin = leftX;
        layoutParams.topMargin = 0;
        rl.addView(iv, layoutParams);
    }

    //region ZoomInScale
    private void zoomInScale() {
        // The two nested posts run after the drawer and page layouts have handled their pending
        // layout passes. Before that, getWidth and getHeight can still return 0.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // The page is hidden while it is rebuilt and resized. It is shown
                            // again only once the new sizes are set.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            int statusHeight = statusBar.getHeight();
                            RelativeLayout navigationBar = findViewById(R.id.navigationBarTasmeeActivity);
                            int navHeight = navigationBar.getHeight();
                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusHeight);
                            Log.e("###POCKET", "navigationBarTasmeeActivity.getHeight: " + navHeight);

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barsAll = statusHeight + navHeight;//Android system bars

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            // A zero bitmap size falls back to the fixed constants, so the scale
                            // divisions below never divide by zero.
                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeightByScaling = 0;
                            double newScreenHeight = screenHeight;

                            // In landscape the page is fit to the screen width, and its height
                            // follows from the image's aspect ratio. For example, a 2000 px wide
                            // screen and a 1000x1500 image give newScreenHeight = 2000*1500/1000 =
                            // 3000. With a 1200 px screen height, the padding is (3000-1200)/2 =
                            // 900.
                            if(screenWidth > screenHeight){//Pocket
                                activity.isVertical = true;
                                newScreenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeightByScaling = (int) (newScreenHeight - screenHeight) / 2;
                            }else{
                                activity.isVertical = false;
                                paddingHeightByScaling = 0;
                            }


                            // The status bar and navigation bar heights are taken off the height
                            // the page may fill. For example, 3000 - (60 + 120) = 2820.
                            screenHeight = newScreenHeight - barsAll;
                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingHeightByScaling);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            // X and Y are scaled independently, so the page is stretched to fill
                            // the space rather than keeping its aspect ratio. Because of this,
                            // newImageDisplayWidth always works out to screenWidth, apart from
                            // float rounding.
                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            int width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().width = width;

                            int height = (int) newImageDisplayHeight;
                            mainLayoutQuranPage.getLayoutParams().height = height;

                            imageTokens.getLayoutParams().width = width;
                            imageTokens.getLayoutParams().height = height;
                            ViewGroup.MarginLayoutParams params;
                            params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            //region [Cut over]
                            if(scaleX< 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                // This applies only to size "750" when the page is being shrunk.
                                // The width grows by a tenth of the screen width and is shifted
                                // left by a quarter of that growth. For example, with screenWidth
                                // 1000 the width grows by 100 and leftMargin drops by 25.
                                params.width += screenWidth / 10;
                                params.leftMargin -= (screenWidth / 10) / 4;
                            }

                            if(scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){

                                // When the page is shrunk vertically, the height grows in
                                // proportion to the shrink factor. For example, with screenHeight
                                // 2000 and scaleY 0.8, the height grows by 2000*0.2*1.25 = 500.
                                // The top and bottom margins each drop by 400/1.45, which
                                // truncates to 275.
                                params.height += screenHeight*(1-scaleY) * 1.25;
                                params.topMargin -= (screenHeight*(1-scaleY) / 1.45);
                                params.bottomMargin -= (screenHeight*(1-scaleY) / 1.45);
                            }
                            //endregion

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            // Padding is cleared after sizing so that the scaled page fills its
                            // layout exactly. The relative padding is cleared only on API 17 and
                            // above, where that method exists.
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
                            Log.e("###POCKET", "imageTokens params: ("
                                    + params.leftMargin + ","
                                    + params.topMargin + ","
                                    + params.rightMargin + ","
                                    + params.bottomMargin + ")");
                            setEnableImageViews(true);
                            // Loading is marked finished only at the end of the resize, after the
                            // token views have been enabled again.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }
    //endregion

    private void colorizeSearchToknesList(){

        // An index of 0 in either bound means there is no search range, so nothing is colorized.
        if(activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0)return;
        if(activity.tokenImageViews == null || activity.tokenImageViews.isEmpty())return;

        // Search tokens are tinted 2 s after this call. The play button is re-enabled 6 s after
        // that, which is 8 s after the call in total.
        mainLayoutQuranPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(TokenImageView ti: activity.tokenImageViews){
                    TokenBean bean = ti.getTokenBean();
                    if(bean.isSearchToken()){
                        ColorizeTokens c = new ColorizeTokens();
                        c.bitmapSiennaEffect(ti);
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

    /**
     * The cPageIndex parameter hides the field of the same name. The field takes this value only
     * after the tokens have been laid out.
     */
    private void reShowPage(final int cPageIndex, ArrayList<TokenBean> tokensList, Bitmap background) {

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

                    //region ResetMainLayoutQuranPage
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // setBackground exists only from API 16, so setBackgroundDrawable is used to
                    // clear the background on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    //endregion

                    ImageProcessing ip = new ImageProcessing();
                    RelativeLayout.LayoutParams layoutParams;
                    ImageView iv = null;
                    TokenBean tokenBean = null;
                    // The tokens are placed in a new layout. This layout replaces imageTokens only
                    // after every token has been added.
                    RelativeLayout rl = new RelativeLayout(activity);
                    Bitmap testBmp = null;
                    // The loop walks tokenImageViews, but the last-token test below uses
                    // tokensList.size(). Both lists must have the same length for that test to
                    // match the final token.
                    for (int i = 0; i < tokenImageViews.size(); i++) {
                        TokenImageView v = activity.tokenImageViews.get(i);
                        iv = v.getImageView();
                        v.getBitmap();
                        tokenBean = v.getTokenBean();

                        testBmp = ip.toImage(tokenBean.getImageData());

                        // If the first token starts more than 100 px down, an empty spacer is
                        // added at the top of the page before it.
                        if(i == 0 && tokenBean.getTop() > 100){
                            fixPositionTopToken(testBmp, rl, activity.cPageIndex);
                        }

                        layoutParams = new RelativeLayout.LayoutParams(
                                testBmp.getWidth(), testBmp.getHeight());
                        layoutParams.leftMargin = tokenBean.getLeft();
                        layoutParams.topMargin = tokenBean.getTop();

                        // Each token is positioned absolutely using its stored left and top
                        // values, and sized to its decoded bitmap.
                        rl.addView(iv, layoutParams);

                        // If the last token ends above the bottom line, a bottom spacer is added.
                        // That line is 530 for size "570" and 710 for size "750".
                        if(tokensList.size() - 1 == i && (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)){
                            fixPositionButtomToken(testBmp, rl, activity.cPageIndex, tokenBean);
                        }
                    }

                    // The new background, token layout and page index are stored before
                    // reZoomInScale runs, because that method reads them from the activity.
                    activity.quranBackground = background;
                    activity.imageTokens = rl;
                    activity.cPageIndex = cPageIndex;
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

}
