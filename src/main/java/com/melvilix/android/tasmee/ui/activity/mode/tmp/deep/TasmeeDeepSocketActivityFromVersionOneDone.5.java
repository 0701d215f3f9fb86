package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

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

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage
        , TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch
        , MP3Player.MP3PlayerListener, SensorEventListener,RegisterAskAlert.RegisterAskAlertListener
        ,UpgradeAskAlert.UpgradeAskAlertListener,ShareAskAlert.ShareAskAlertListener
        ,PostAskAlert.PostAskAlertListener {

    private static Context context;
    private static Resources resources;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private DrawerLayout drawerLayout;
    private boolean isVertical;
    private Bitmap quranBackground;
    private RelativeLayout mainLayoutQuranPage;
    private boolean isLoadingPage;
    private AppCompatImageView playBtn;

    private ArrayList<TokenImageView> tokenImageViews;
    private RelativeLayout imageTokens;
    private int cPageIndex;
    private int cTokenFromIndex, cTokenToIndex;

    /**
     * Recolors the page background to match the white-background preference and applies it on the
     * UI thread; each call maps from one color to the other, so the bitmap is rewritten in place
     * of the previous one.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(bitmapDrawable);
                } else {
                    // Before Jelly Bean only setBackgroundDrawable exists.
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    //fix position the bottom token with an empty spacer view
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout relativeLayout, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        // Spacer offset for the page's last token, by page size: "570" gives 175 on pages 1 and 2,
        // else 50; any other size gives 0 here.
        final int fix = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2) ? (175) : SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? (50) : 0;
        // "750" overrides with 230 on pages 1 and 2, else 62 (50 + 12); any size other than "570"
        // or "750" falls through to fix, which is then 0.
        final int fix2 = (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) ? (230) : (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ? (50 + 12) : fix);

        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = tokenBean.getLeft();
        // The spacer sits at the token's left edge, pushed down by the offset, so it reserves
        // space below the last token and the token layout grows toward the page bottom.
        params.topMargin = tokenBean.getTop() + fix2;
        relativeLayout.addView(imageView, params);
    }


    //fix position the top token with an empty spacer view
    private void fixPositionTopToken(Bitmap bitmap, RelativeLayout relativeLayout, int pageIndex) {
        // Spacer offsets for a page whose first token starts low: "570" gives 330 on page 1 and
        // 350 on page 2; "750" gives 430 and 465. Any other page or size leaves 0.
        final int fix1 = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1 ? 330 : 0;
        final int fix2 = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2 ? 350 : fix1;

        final int fix3 = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1 ? (420 + 10) : fix2;
        final int fix4 = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2 ? (450 + 15) : fix3;

        AppCompatImageView imageView = new AppCompatImageView(context);
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // The offset is used as a left margin with top 0, so the spacer takes the token's bitmap
        // size at the top row of the page.
        params.leftMargin = fix4;
        params.topMargin = 0;
        relativeLayout.addView(imageView, params);

    }


    /**
     * Nested posts put the work after both the drawer and the page layout have had a layout pass,
     * so the getHeight and getWidth calls below return measured sizes instead of 0.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // The page stays hidden while it is rebuilt and rescaled so the partly
                            // laid out state is never drawn; it is shown again further down.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            // imageTokens must have no parent here; the removeAllViews above
                            // detaches the previous copy from this layout.
                            mainLayoutQuranPage.addView(imageTokens);

                            final FrameLayout statusBarLayout = findViewById(R.id.statusBarTasmeeActivity);
                            final RelativeLayout navigationBarLayout = findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarLayout.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarLayout.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // The bar heights are taken from the last layout pass; the
                            // requestLayout calls above do not change them until the next pass.
                            final double barsHeight = statusBarLayout.getHeight() + navigationBarLayout.getHeight();

                            double dmWidth = drawerLayout.getWidth(); //screen width
                            double dmHeight = drawerLayout.getHeight(); //screen height

                            // A zero-sized background falls back to the fixed size constants, so
                            // the scale divisions below never divide by zero.
                            double imageWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            final double imageHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            final int paddingHeight;
                            // For landscape the page is fitted to the screen width, so its height
                            // becomes width * imageHeight / imageWidth. For example, 1920 wide
                            // with a 1000 x 1500 image gives 2880, so paddingHeight is (2880 -
                            // 1080) / 2 = 900 on a 1080-high screen.
                            if (dmWidth > dmHeight) {
                                activity.isVertical = true;
                                final double newImageHight = (dmWidth * imageHeight) / imageWidth;
                                paddingHeight = (int) (newImageHight - dmHeight) / 2;
                                dmHeight = newImageHight;
                            } else {
                                activity.isVertical = false;
                                paddingHeight = 0;
                            }

                            // Usable height leaves out the status and navigation bars.
                            double lHeight = dmHeight - barsHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + dmWidth);
                            Log.e("###DEEP", "screenHeight: " + lHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageHeight);

                            // Scale factors map the image to the available area. For example, 1080
                            // / 1000 gives scaleX 1.08, so the displayed width 1000 * 1.08 is
                            // again the screen width.
                            final float scaleX = (float) ((float) dmWidth / (float) imageWidth);
                            final float scaleY = (float) ((float) lHeight / (float) imageHeight);

                            final float newImageDisplayWidth = (float) imageWidth * scaleX;
                            final float newImageDisplayHeight = (float) imageHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            // setScale scales around the view pivot without changing its layout
                            // size; the layout params set below make the layout size match the
                            // scaled size.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            // The chained assignment sets the page size and copies the same value
                            // into mridth and mrheight, so both layouts get identical dimensions.
                            final int mridth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            final int mrheight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = mridth;
                            imageTokens.getLayoutParams().height = mrheight;

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // The "750" page shrunk horizontally gets a tenth of the screen width
                            // added and is pulled left by a quarter of that. For example, width
                            // 1080 adds 108 and moves it left by 27.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                params.width = (int) (params.width + dmWidth / 10.0);
                                params.leftMargin = (int) (params.leftMargin - dmWidth / 10.0 / 4.0);
                            }
                            // The "750" page shrunk vertically gets 1.25 times the lost height
                            // added and both vertical margins pulled in by lost / 1.45. For
                            // example, lHeight 1000 with scaleY 0.8 loses 200, adds 250 and
                            // reduces each margin by about 137.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                final double heightLoss = lHeight * (1.0F - scaleY);
                                params.height = (int) (params.height + 1.25 * heightLoss);
                                params.topMargin = (int) (params.topMargin - heightLoss / 1.45);
                                params.bottomMargin = (int) (params.bottomMargin - heightLoss / 1.45);
                            }
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            // Padding is cleared on both forms; the relative form only exists from
                            // API 17.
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
                            Log.e("###DEEP", "imageTokens params: (" + params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin + ")");
                            // Tokens are enabled and the loading flag cleared only after the page
                            // is visible again, so touches during a rebuild stay off.
                            setEnableImageViews(true);
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }
    /**
     * Runs only when both range indices are non-zero and tokens exist. It colors search hits after
     * 2 s and re-enables play 6 s after that, so play stays off for about 8 s.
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
                        }, 6000);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Rebuilds the token layer from the current token views, then stores the new background, layer
     * and page index before rescaling. The scaling step reads these fields, so they must be set
     * first.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenList, final Bitmap background) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // The null check comes after the first use of imageTokens, so a null layer
                    // fails at removeAllViews rather than being skipped.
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

                    // Sizes go back to wrap_content and the background is dropped, so the old
                    // scaled size and image do not carry over into the next scale pass.
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    final ImageProcessing imageProcessing = new ImageProcessing();
                    final RelativeLayout tokenImageView = new RelativeLayout(activity);
                    // The loop runs over tokenImageViews while the last-token check uses
                    // tokenList's size. The bottom spacer is added only if both lists have the
                    // same length.
                    for (int tIndex = 0; tIndex < tokenImageViews.size(); tIndex++) {
                        final TokenImageView tokenImageView1 = activity.tokenImageViews.get(tIndex);

                        final ImageView imageView = tokenImageView1.getImageView();
                        tokenImageView1.getBitmap();
                        final TokenBean data = tokenImageView1.getTokenBean();
                        final Bitmap bitmap = imageProcessing.toImage(data.getImageData());
                        // A first token lower than 100 px means the page starts partway down, so a
                        // spacer fills the top.
                        if (tIndex == 0 && data.getTop() > 100) {
                            // cPageIndex still holds the previous page here, because pageIndex is
                            // stored only after the loop.
                            fixPositionTopToken(bitmap, tokenImageView, activity.cPageIndex);
                        }

                        final RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.leftMargin = data.getLeft();
                        params.topMargin = data.getTop();
                        tokenImageView.addView(imageView, params);

                        // A last token that ends above the page's bottom threshold (530 for "570",
                        // 710 for "750") gets a spacer below it, keeping the layer at full page
                        // height.
                        if (tokenList.size() - 1 == tIndex && (
                                (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && data.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && data.getTop() < 686 + 24))) {
                            fixPositionButtomToken(bitmap, tokenImageView, activity.cPageIndex, data);
                        }
                    }
                    activity.quranBackground = background;
                    activity.imageTokens = tokenImageView;
                    activity.cPageIndex = pageIndex;
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }
}
