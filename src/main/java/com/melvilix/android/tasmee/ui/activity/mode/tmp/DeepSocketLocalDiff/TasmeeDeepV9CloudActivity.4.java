package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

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

public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener {

    private TasmeeDeepV9CloudActivity activity;
    private static Context context;
    private static Resources resources;
    private AppCompatImageView playBtn;

    private boolean isVertical;

    private ArrayList<TokenImageView> tokenImageViews;

    private int cTokenFromIndex;
    private int cTokenToIndex;

    private boolean isLoadingPage;

    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout imageTokens;
    private Bitmap quranBackground;

    private DrawerLayout drawerLayout;
    private int cPageIndex;

    /**
     * This recolours the stored page bitmap in place between white and the Quran background
     * colour, based on the saved preference, and then sets it as the layout background.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesIO io = new SharedPreferencesIO(context);
                if (io.isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.quran_background),
                            ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.white),
                            ContextCompat.getColor(context, R.color.quran_background));
                }

                BitmapDrawable ob =
                        new BitmapDrawable(getResources(), activity.quranBackground);
                // API 16 added setBackground; older versions fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(ob);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    /**
     * This adds an empty spacer view sized to the last token's bitmap below it, so the token
     * layout reaches the full page height.
     */
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout layout, int i, TokenBean tokenBean) {
        AppCompatImageView itemImgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams imageParams = null;
        int marginUpperFix = 0;
        // The offsets depend on the page size setting and page index: pages 1 and 2 get a larger
        // gap than the rest. Any other size leaves the offset at 0.
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 1 || i == 2){
                marginUpperFix = 175;
            }else{
                marginUpperFix = 50;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 1 || i == 2){
                marginUpperFix = 230;
            }else{
                marginUpperFix = 62;
            }
        }

        imageParams = new
                RelativeLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        imageParams.leftMargin = tokenBean.getLeft();
        imageParams.topMargin = tokenBean.getTop()+marginUpperFix;
        layout.addView(itemImgView, imageParams);
    }

    /**
     * This adds an empty spacer view at the top of the layout, moved right by a fixed offset. Only
     * pages 1 and 2 at size "570" or "750" get an offset; all other cases stay at left 0.
     */
    private void fixPositionTopToken(Bitmap bitmap, RelativeLayout layout, int i) {
        int marginLeft = 0;
        int marginEndFix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 1){
                marginEndFix = 330;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 2){
                marginEndFix = 350;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 1){
                marginEndFix = 430;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 2){
                marginEndFix = 465;
            }
        }
        marginLeft = marginEndFix;

        AppCompatImageView itemImgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams imageParams = new
                RelativeLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        imageParams.leftMargin = marginLeft;
        imageParams.topMargin = 0;
        layout.addView(itemImgView, imageParams);
    }

    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // The nested posts run this after work already queued on drawerLayout and then on
                // mainLayoutQuranPage, so earlier view changes are applied first.
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This locks the inner Runnable itself, so it only guards against reentry
                        // into this same Runnable object.
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            // changeQuranBackground posts its own Runnable, so the new background
                            // is set after this block ends, not before the sizes are computed.
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);

                            // Heights read here come from the last layout pass; the requestLayout
                            // calls below do not update them within this run.
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double statusBarNavigationBarHeight = statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            // A zero bitmap width would make the scale and fit divisions produce
                            // infinity, so the fixed background size from SysConstants is used
                            // instead.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeight = 0;

                            // In landscape the page height is fitted to the width, e.g. width 1920
                            // with a 570x900 image gives a fitted height of about 3031; with a
                            // screen height of 1080 the padding is (3031-1080)/2, about 975.
                            if(screenWidth > screenHeight){
                                activity.isVertical = true;
                                double fittedScreenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (fittedScreenHeight - screenHeight) / 2;
                                screenHeight = fittedScreenHeight;

                            }else{
                                activity.isVertical = false;
                                paddingHeight = 0;
                            }

                            // The status bar and navigation bar heights are removed after the
                            // landscape fit, so the fitted height also loses them.
                            screenHeight = screenHeight - statusBarNavigationBarHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            // Both dimensions are rescaled to the screen, so the new size always
                            // equals screenWidth by the adjusted screenHeight, and the page aspect
                            // ratio is not kept here.
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX "+scaleX + "=== "+ newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY "+scaleY + "=== "+ newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // Only the "750" size gets this widening, by a tenth of the screen
                            // width, with the left margin moved back by a quarter of that extra
                            // width.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));
                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4.0));
                            }
                            // For the "750" size, a vertical scale below 1 makes the height grow
                            // by 1.25 times the shrunk amount, and the top and bottom margins move
                            // back by that amount divided by 1.45.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.height = (int) (imageTokensParams.height + ((screenHeight * (1 - scaleY) * (1.25)) / 1));
                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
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

                            Log.e("###DEEP", "imageTokens params: (" + imageTokensParams.leftMargin + "," + imageTokensParams.topMargin + "," + imageTokensParams.rightMargin + "," + imageTokensParams.bottomMargin + ")");

                            setEnableImageViews(true);

                            // The page counts as loaded only after the scale and layout params are
                            // set and token views are enabled again.
                            activity.isLoadingPage = false;

                            return;
                        }
                    }
                });
            }
        });
    }

    private void colorizeSearchToknesList() {
        // Nothing runs unless both indexes are non-zero and there are tokens to colour.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
            // Search tokens are coloured 2 s after the call, and the play button is re-enabled 6 s
            // after that, 8 s in total.
            mainLayoutQuranPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (TokenImageView timg : activity.tokenImageViews) {
                        if (timg.getTokenBean().isSearchToken()) {
                            new ColorizeTokens().bitmapSiennaEffect(timg);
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

    /**
     * This rebuilds the token layer from tokenImageViews, not from tks; tks is used only to find
     * the last index. The two lists must be the same length, or the bottom spacer is skipped.
     */
    private void reShowPage(int i, final ArrayList<TokenBean> tks, Bitmap qb) {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                synchronized (this) {

                    // Old children are removed from both layouts before reuse, so the same
                    // ImageViews can be re-added without the error a view raises when it already
                    // has a parent.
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

                    // The size is reset to wrap content so the previous page's scaled size does
                    // not limit the new layout before reZoomInScale sizes it again.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing ip = new ImageProcessing();
                    TokenImageView timg;
                    RelativeLayout tImageRelativeLayout = new RelativeLayout(activity);

                    for (int ti = 0; ti < tokenImageViews.size(); ti++) {
                        timg = activity.tokenImageViews.get(ti);
                        ImageView iv = timg.getImageView();
                        timg.getBitmap();
                        TokenBean tkb = timg.getTokenBean();
                        Bitmap bmp = ip.toImage(tkb.getImageData());

                        // A top spacer is added only when the first token starts more than 100 px
                        // down.
                        if(ti == 0 && tkb.getTop() > 100){
                            fixPositionTopToken(bmp, tImageRelativeLayout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams imageParams = new
                                RelativeLayout.LayoutParams(
                                bmp.getWidth(),
                                bmp.getHeight());
                        imageParams.leftMargin = tkb.getLeft();
                        imageParams.topMargin = tkb.getTop();
                        tImageRelativeLayout.addView(iv, imageParams);

                        if(tks.size()-1 == ti) {
                            // A bottom spacer is added only when the last token ends above 530 for
                            // size "570" or above 710 for size "750".
                            if((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tkb.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tkb.getTop() < 710)) {
                                fixPositionButtomToken(bmp, tImageRelativeLayout, activity.cPageIndex, tkb);
                            }
                        }
                    }

                    // The background, token layer and page index are replaced only after the new
                    // layout is fully built, so the zoom step reads one consistent page.
                    activity.quranBackground = qb;
                    activity.imageTokens = tImageRelativeLayout;
                    activity.cPageIndex = i;

                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

}
