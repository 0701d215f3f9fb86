package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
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

/**
 * Screen that lays out one page as absolutely positioned token images over a background bitmap,
 * then scales that layer to fit the drawer area. Many listener interfaces are implemented here;
 * this file holds only the page building and scaling steps.
 */
public class OldTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener{

    private static Context context;
    private static Resources resources;

    private Bitmap quranBackground;
    private int cPageIndex, cTokenFromIndex, cTokenToIndex;
    private ArrayList<TokenImageView> tokenImageViews;

    private OldTasmeeDeepActivity activity;
    private boolean isLoadingPage;

    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout imageTokens;

    private boolean isVertical;

    private AppCompatImageView playBtn;

    /**
     * Swaps one color of the background bitmap for the other, depending on the white-background
     * preference, and sets the result as the page background. It runs in a post, so it sees the
     * bitmap assigned before it executes.
     */
    private void changeQuranBackground(){

        mainLayoutQuranPage.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()){
                            activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                        }else{
                            activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                        }
                        BitmapDrawable newBackground = new BitmapDrawable(getResources(), activity.quranBackground);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mainLayoutQuranPage.setBackground(newBackground);
                        } else {
                            mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                        }
                    }
                }
        );
    }

    /**
     * Adds an empty image view with the token's size just below the given token, pushed down by
     * fixTop. Pages 1 and 2 get a larger offset, and sizes other than "570" and "750" get no
     * offset. It reserves space and shows nothing.
     */
    private void fixPositionButtomToken(Bitmap tokenBitmap, RelativeLayout relativeLayout, int pageIndex, TokenBean tokenBean){
        int fixTop = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2 ) ){
            fixTop = 175;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570")){
            fixTop = 50;
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2 ) ){
            fixTop = 230;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
            fixTop = 62;
        }
        AppCompatImageView child = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());
        int left = tokenBean.getLeft();
        int top = tokenBean.getTop()+fixTop;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        relativeLayout.addView(child, layoutParams);
    }

    /**
     * Adds an empty view with the bitmap's size at the layer's top. Its left margin depends on
     * size and page, and is 0 for pages other than 1 and 2.
     */
    private void fixPositionTopToken(Bitmap tokenBitmap, RelativeLayout relativeLayout, int pageIndex){
        int leftMargin = 0;
        int topMargin = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 )){
            leftMargin = 330;
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 2 )){
            leftMargin = 350;
        }

        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 )){
            leftMargin = 430;
        }

        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 2 )){
            leftMargin = 465;
        }

        AppCompatImageView child = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());

        int left = leftMargin;
        int top = topMargin;

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        relativeLayout.addView(child, layoutParams);
    }

    /**
     * Deferred through two posts so it runs after the current message queue, when getWidth and
     * getHeight of the drawer and bars report laid-out sizes rather than zero.
     */
    private void zoomInScale() {
        drawerLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mainLayoutQuranPage.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this){
                                            // The page stays GONE while its children, sizes and
                                            // margins change, and becomes VISIBLE only after every
                                            // adjustment below is applied.
                                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                                            if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0){
                                                mainLayoutQuranPage.removeAllViews();
                                            }

                                            // This posts its own runnable, so the recolored
                                            // background is set after this block ends, not before
                                            // the sizes below are read.
                                            changeQuranBackground();

                                            // imageTokens is the layer built by reShowPage; it
                                            // must already be assigned when this runs.
                                            mainLayoutQuranPage.addView(imageTokens);

                                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);

                                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: "+statusBarTasmeeActivity.getHeight());
                                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: "+navigationBarTasmeeActivity.getHeight());

                                            drawerLayout.requestLayout();
                                            mainLayoutQuranPage.requestLayout();
                                            imageTokens.requestLayout();

                                            double heightDiff =  statusBarTasmeeActivity.getHeight() +  navigationBarTasmeeActivity.getHeight();
                                            double screenWidth = drawerLayout.getWidth();
                                            double screenHeight = drawerLayout.getHeight();
                                            int paddingHeight = 0;
                                            double imageDisplayWidth = 0;
                                            double imageDisplayHeight = 0;

                                            // A zero-sized background falls back to fixed
                                            // constants so the scale divisions below never divide
                                            // by zero.
                                            if(activity.quranBackground.getWidth() == 0){
                                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                                            }else{
                                                imageDisplayWidth = activity.quranBackground.getWidth();
                                            }

                                            if(activity.quranBackground.getHeight() == 0){
                                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                                            }else{
                                                imageDisplayHeight = activity.quranBackground.getHeight();
                                            }

                                            // Wider-than-tall drawer: the page height is stretched
                                            // to keep the image aspect ratio at full screen width.
                                            // For example, screen 1920x1080 with an image of
                                            // 1000x1500 gives fixHeight = 1920*1500/1000 = 2880
                                            // and paddingHeight = (2880-1080)/2 = 900. isVertical
                                            // is set true in this case.
                                            if(screenWidth > screenHeight){
                                                activity.isVertical = true;
                                                double fixHeight = (screenWidth*imageDisplayHeight)/imageDisplayWidth;
                                                paddingHeight = (int)(fixHeight-screenHeight)/2;
                                                screenHeight = fixHeight;
                                            }else{
                                                activity.isVertical = false;
                                            }

                                            // Status and navigation bar heights are removed after
                                            // the landscape stretch, so they come off the
                                            // stretched height.
                                            screenHeight = (screenHeight-heightDiff);

                                            Log.e("###DEEP", "**********************************************************" );

                                            Log.e("###DEEP", "screenWidth: "+screenWidth);
                                            Log.e("###DEEP", "screenHeight: "+screenHeight);
                                            Log.e("###DEEP", "paddingHeight: "+paddingHeight);
                                            Log.e("###DEEP", "imageDisplayWidth: "+imageDisplayWidth);
                                            Log.e("###DEEP", "imageDisplayHeight: "+imageDisplayHeight);

                                            // dx and dy are chosen so the scaled image exactly
                                            // fills the width and the reduced height. Width and
                                            // height scale separately, so the aspect ratio is not
                                            // kept. For example, screenWidth 1080 over
                                            // imageDisplayWidth 1000 gives dx 1.08 and
                                            // newDispalyWidth 1080.
                                            float dx = (float)screenWidth/(float)imageDisplayWidth;
                                            float dy = (float)screenHeight/(float)imageDisplayHeight;

                                            float newDispalyWidth = ((float)imageDisplayWidth*dx);
                                            float newDispalyHeight = ((float)imageDisplayHeight*dy);

                                            Log.e("###DEEP", "newImageDisplayWidth: "+newDispalyWidth);
                                            Log.e("###DEEP", "newImageDisplayHeight: "+newDispalyHeight);

                                            Log.e("###DEEP", "scaleX "+dx+"=== "+newDispalyWidth);
                                            Log.e("###DEEP", "scaleY "+dy+"=== "+newDispalyHeight);

                                            imageTokens.setScaleX(dx);
                                            imageTokens.setScaleY(dy);

                                            // The container and the token layer get the same
                                            // target size, so the scaled layer is measured against
                                            // matching bounds.
                                            int newWidth = mainLayoutQuranPage.getLayoutParams().width = (int)(newDispalyWidth);
                                            int newHeight = mainLayoutQuranPage.getLayoutParams().height =  (int)(newDispalyHeight);

                                            imageTokens.getLayoutParams().width = newWidth;
                                            imageTokens.getLayoutParams().height = newHeight;

                                            // Set new position
                                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                                            mainLayoutQuranPage.requestLayout();

                                            imageTokens.setGravity(Gravity.CENTER);
                                            imageTokens.requestLayout();

                                            // Only for the "750" size when shrinking: the width
                                            // grows by a tenth of the screen width and the left
                                            // margin moves left by a quarter of that growth. For
                                            // example, screenWidth 1000 gives width +100 and
                                            // leftMargin -25.
                                            if(dx < 1f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ){
                                                marginLayoutParams.width = (int)(marginLayoutParams.width+(screenWidth/10d));
                                                marginLayoutParams.leftMargin = (int)((marginLayoutParams.leftMargin-((screenWidth/10d)/4d)));
                                            }
                                            // Only for the "750" size when shrinking vertically.
                                            // With screenHeight 1000 and dy 0.8, the shrink amount
                                            // is 200, so height grows by 250 and the top and
                                            // bottom margins each drop by about 137.
                                            if(dy < 1f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                                marginLayoutParams.height = (int)((marginLayoutParams.height+(1.25d*(screenHeight*(1f-dy)))));
                                                marginLayoutParams.topMargin = (int)((marginLayoutParams.topMargin-(((screenHeight*(1f-dy))/1.45d))));
                                                marginLayoutParams.bottomMargin = (int)((marginLayoutParams.bottomMargin-(((screenHeight*(1f-dy))/1.45d))));
                                            }

                                            imageTokens.requestLayout();
                                            imageTokens.invalidate();

                                            mainLayoutQuranPage.invalidate();

                                            // Padding is cleared on both views so the margins
                                            // above alone decide the placement.
                                            mainLayoutQuranPage.setPadding(0,0,0,0);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                                            }

                                            imageTokens.setPadding(0,0,0,0);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                                            }

                                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                                            imageTokens.invalidate();
                                            mainLayoutQuranPage.invalidate();

                                            imageTokens.requestLayout();
                                            mainLayoutQuranPage.requestLayout();

                                            Log.e("###DEEP", "imageTokens params: ("+marginLayoutParams.leftMargin+","+marginLayoutParams.topMargin+","+marginLayoutParams.rightMargin+","+marginLayoutParams.bottomMargin+")");

                                            // Touch on the token views is re-enabled and the
                                            // loading flag cleared only at the end of the rebuild.
                                            setEnableImageViews(true);
                                            activity.isLoadingPage = false;

                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Runs only when both token indexes are nonzero and tokens exist, so index 0 at either end
     * skips the highlighting entirely.
     */
    private void colorizeSearchToknesList(){

        if(activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()){
            // The search highlight starts 2 s after the call. The play button is enabled 6 s after
            // that, about 8 s in total.
            mainLayoutQuranPage.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            for(TokenImageView token : activity.tokenImageViews){
                                if(token.getTokenBean().isSearchToken()){
                                    new ColorizeTokens().bitmapSiennaEffect(token);
                                }
                            }
                            playBtn.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            playBtn.setEnabled(true);
                                            playBtn.setClickable(true);
                                        }
                                    }
                                    ,6000
                            );
                        }
                    }
                    ,2000
            );
        }
    }

    /**
     * Builds a fresh RelativeLayout with every token at its absolute left and top, then swaps it
     * in as imageTokens and rescales. The old children are removed first, so one view is never
     * attached to two parents.
     */
    private void reShowPage(int pageIndex, ArrayList<TokenBean> pageTokens, Bitmap bitmap) {
        mainLayoutQuranPage.post(
                new Runnable() {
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

                            // WRAP_CONTENT undoes the fixed size set by the previous zoom, so the
                            // next scale pass starts from the natural size.
                            mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                            // The background is cleared here and replaced after the rebuild,
                            // through quranBackground.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                mainLayoutQuranPage.setBackground(null);
                            } else {
                                mainLayoutQuranPage.setBackgroundDrawable(null);
                            }

                            mainLayoutQuranPage.invalidate();

                            ImageProcessing imageProcessing = new ImageProcessing();
                            RelativeLayout relativeLayout = new RelativeLayout(activity);

                            TokenImageView token;
                            ImageView finalImageView;
                            Bitmap bmp;
                            TokenBean tokenBean;

                            // The loop walks tokenImageViews, while the bottom spacer check below
                            // uses pageTokens.size(). The spacer is added only when the last index
                            // of both lists lines up.
                            for (int i = 0; i < tokenImageViews.size(); i++) {
                                token = activity.tokenImageViews.get(i);
                                finalImageView = token.getImageView();
                                token.getBitmap();
                                tokenBean = token.getTokenBean();
                                bmp = imageProcessing.toImage(tokenBean.getImageData());

                                // When the first token starts more than 100 px down, an empty view
                                // is placed at the top so the layer's content starts at the top
                                // edge.
                                if (i == 0 && tokenBean.getTop() > 100) {
                                    fixPositionTopToken(bmp, relativeLayout, activity.cPageIndex);
                                }

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());

                                int left = tokenBean.getLeft();
                                int top = tokenBean.getTop();

                                layoutParams.leftMargin = left;
                                layoutParams.topMargin = top;
                                relativeLayout.addView(finalImageView, layoutParams);

                                // When the last token ends above the size's bottom line (530 for
                                // "570", 710 for "750"), an empty spacer is added beneath it so
                                // the layer keeps its full page height.
                                if ((pageTokens.size() - 1 == i) && (
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                                ||
                                                (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)
                                )
                                ) {
                                    fixPositionButtomToken(bmp, relativeLayout, activity.cPageIndex, tokenBean);
                                }

                            }

                            // State is assigned only after the new layer is complete, so the zoom
                            // step reads this page's background, layer and index.
                            activity.quranBackground = bitmap;
                            activity.imageTokens = relativeLayout;
                            activity.cPageIndex = pageIndex;

                            reZoomInScale();
                            toPrint("0000.ShowPageDONE");
                        }
                    }
                }
        );
    }
}
