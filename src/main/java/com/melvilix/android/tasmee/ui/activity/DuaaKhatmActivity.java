/*
 * Shows one full-screen page under a status bar with a localized title, with the ic_duaa_khatm
 * drawable recolored and stretched to fill the main layout as its background. onCreate inflates
 * the layout, sets up analytics and binds the views through initialComponents. onResume reapplies
 * the stored locale and runs reLoadPage, which sets the title font and text and then calls
 * showPage. showPage and zoomInScale post their work to the view queues so sizes are read after
 * layout, and both write the shared background bitmap field, which each pass decodes again and
 * replaces. A configuration change reruns only the background pass.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class DuaaKhatmActivity extends AppCompatActivity
{
    //**************************************************
    //*           "DuaaKhatmActivity" VAR              *
    //**************************************************
    private DuaaKhatmActivity activity;
    /**
     * Holds the application context, not the activity, taken in onCreate; locale, preference and
     * color lookups all go through it.
     */
    private Context context;
    /**
     * Static, so it keeps the Resources of the most recently created instance; the Runnables
     * posted by showPage and zoomInScale read it.
     */
    private static Resources resources;
    private Typeface mFont;
    private Bundle bundle;
    //**************************************************
    //*           "XML_UI" VAR                         *
    //**************************************************
    private RelativeLayout mainLayout;
    private RelativeLayout mainLayoutQuranPage;
    private AppCompatTextView mainTitle;
    //**************************************************
    //*               "Others" VAR                    *
    //**************************************************
    private Bitmap background;
    //**************************************************
    //*            "Basic Function" FUN               *
    //**************************************************
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance(){
        Log.e("###DUAA_KHATM", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###DUAA_KHATM", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.e("###DUAA_KHATM", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The layout size can change with the new configuration, so the background is decoded,
        // recolored and rescaled again; the title font and text are not reloaded here.
        reLoadUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Takes every field from the base context's current configuration and keeps only the
        // incoming uiMode, so the locale set in attachBaseContext is not replaced by the
        // override's.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the new base context in one whose resources use the locale saved in preferences,
        // before anything is inflated, so strings fetched later follow that choice.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }
    @Override
    protected void onResume()
    {
        Log.e("###DUAA_KHATM", "-onResume");
        // The application context is updated too, since the locale may have changed while this
        // screen was paused and context here is the application context.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }
    /**
     * Order matters: the font is set before the text, and the background pass comes last; all
     * three need the views bound in onCreate.
     */
    private void reLoadPage()
    {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    /**
     * Right-to-left locales, as judged by SysConstants.isRTLLocat, get the Arabic font asset and
     * all others the English one; mainTitle must already be bound.
     */
    private void reLoadFont()
    {
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
        {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        }
        else
        {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
    }
    private void reLoadValues()
    {
        if(mainTitle != null)
        {
            mainTitle.setText(resources.getString(R.string.duaa_khatm_alquran_2));
        }
    }
    private void reLoadUI()
    {
        showPage();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DUAA_KHATM", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_duaa_khatm);
//***************  BEGIN FACEBOOK **********************
        try
        {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        catch (Exception e){ }
//***************  END FACEBOOK **********************
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        // Arabic font as a starting value; reLoadFont in onResume replaces it according to the
        // stored locale.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
//*************** BEGIN ANALYTICS **************
        new AppAnalytics().sendCurrentScreen(activity , context, "DuaaKhatm.SCREEN");
//*************** END ANALYTICS ****************
        initialComponents();
    }
    private void initialComponents()
    {
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarDuaaKhatemActivity);
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable with
        // the same gradient.
        if (Build.VERSION.SDK_INT < 16) { statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown)); }
        else { statusBar.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));}
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutDuaaKhatemActivity);
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.duaa_khatm_alquran_2));
    }
    private void showPage(){
        // Posting defers the work until the view is attached and laid out, so the sizes read later
        // in zoomInScale are not zero.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Each pass decodes the drawable again and takes a mutable ARGB_8888 copy, so
                // recoloring starts from the original pixels rather than from an earlier recolored
                // or scaled bitmap.
                activity.background = BitmapFactory.decodeResource(resources, R.drawable.ic_duaa_khatm).copy(Bitmap.Config.ARGB_8888, true);
                synchronized (this)
                {
                    // Clears child views and resets size and background so the layout can be
                    // measured afresh before the new background is applied.
                    if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                    {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    if(Build.VERSION.SDK_INT >= 16) {mainLayoutQuranPage.invalidate();
                        mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mainLayoutQuranPage.setBackground(null);
                        mainLayoutQuranPage.invalidate();}
                    else {mainLayoutQuranPage.invalidate();
                        mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                        mainLayoutQuranPage.invalidate();}
                    // Called inside the posted Runnable after the reset above, so the next
                    // measurement sees the cleared layout.
                    zoomInScale();
                }
            }
        });
    }
    private void zoomInScale() {
        // Two nested posts: the outer waits on the main layout and the inner on the page layout,
        // so both have been through a layout pass after the reset before their sizes are read.
        mainLayout.post(new Runnable() {
           @Override
           public void run() {
               mainLayoutQuranPage.post(new Runnable() {
                  @Override
                  public void run() {
                      synchronized (this)
                      {
                          // The page stays hidden while its background is swapped and rescaled,
                          // and is shown again at the end.
                          activity.mainLayoutQuranPage.setVisibility(View.GONE);
                          // The same changeColor call receives quran_background and white in
                          // opposite order, depending on the stored background preference.
                          if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp())
                          {  activity.background = new ImageProcessing().changeColor(activity.background ,
                                  ContextCompat.getColor(context ,R.color.quran_background) ,
                                  ContextCompat.getColor(context ,R.color.white) );}
                          else{ activity.background = new ImageProcessing().changeColor(activity.background ,
                                  ContextCompat.getColor(context ,R.color.white) ,
                                  ContextCompat.getColor(context ,R.color.quran_background) );}
                          // This first, unscaled background is set before measuring; further down
                          // it is cleared and replaced by the scaled bitmap.
                          BitmapDrawable drawable = new BitmapDrawable(getResources(), activity.background);
                          if(Build.VERSION.SDK_INT >= 16)        { mainLayoutQuranPage.setBackground(drawable); }
                          else                                    { mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources , activity.background)); }
 //---------------- BEGIN CALCULATE HEIGHT & MARGIN AND SCALING BACKGROUND -----------------------------
                          FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarDuaaKhatemActivity);
                          Log.e("###DUAA_KHATM", "statusBarDuaaKhatemActivity.getHeight: " + statusBar.getHeight());
                          mainLayout.requestLayout();
                          mainLayoutQuranPage.requestLayout();
                          // Sizes are in pixels as measured at this point; the requestLayout calls
                          // above do not change them within this Runnable.
                          double statusBarHeight = statusBar.getHeight();
                          double screenWidth  = mainLayout.getWidth();
                          double screenHeight = mainLayout.getHeight();
                          // A bitmap reporting zero width or height falls back to 379 by 608,
                          // which keeps the divisions below from dividing by zero.
                          double imageDisplayWidth = (activity.background.getWidth() == 0)        ? 379:activity.background.getWidth();
                          double imageDisplayHeight = (activity.background.getHeight() == 0)      ? 608 : activity.background.getHeight();
                          int paddingTop = 0;
                          // In landscape the target height is stretched to keep the image's aspect
                          // ratio at full width. Example: a 1000 by 500 screen and a 400 by 600
                          // image give a new height of 1000 × 600 / 400 = 1500 and paddingTop
                          // (1500 − 500) / 2 = 500.
                          if (screenWidth > screenHeight)
                          {
                              double newScreenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                              paddingTop = (int) (newScreenHeight - screenHeight) / 2;
                              screenHeight = newScreenHeight;
                          } else {paddingTop = 0;}
                          // The status bar height comes off in both orientations: continuing the
                          // example with a 50 px bar, 1500 becomes 1450; in portrait, a 1080 by
                          // 1920 layout with a 60 px bar gives 1860.
                          screenHeight = screenHeight - statusBarHeight;
                          Log.e("###DUAA_KHATM","**********************************************************");
                          Log.e("###DUAA_KHATM","screenWidth: " +screenWidth);
                          Log.e("###DUAA_KHATM","screenHeight: " +screenHeight);
                          Log.e("###DUAA_KHATM","paddingHeight: " +paddingTop);
                          Log.e("###DUAA_KHATM","imageDisplayWidth: " +imageDisplayWidth);
                          Log.e("###DUAA_KHATM","imageDisplayHeight: " +imageDisplayHeight);
                          // Each axis gets its own factor, so the image is stretched rather than
                          // fitted; in the landscape example scaleX = 1000 / 400 = 2.5 and scaleY
                          // = 1450 / 600 ≈ 2.417.
                          float scaleX = (float) ((float)screenWidth  / (float)imageDisplayWidth );
                          float scaleY = (float) ((float)screenHeight / (float)imageDisplayHeight);
                          // Multiplying back gives the target size itself, here 1000 by 1450 apart
                          // from float rounding, and the casts below truncate it to whole pixels.
                          float newImageDisplayWidth = ((float) imageDisplayWidth) * scaleX;
                          float newImageDisplayHeight = ((float) imageDisplayHeight) * scaleY;
                          Log.e("###DUAA_KHATM","newImageDisplayWidth: " + newImageDisplayWidth);
                          Log.e("###DUAA_KHATM","newImageDisplayHeight: " + newImageDisplayHeight);
                          Log.e("###DUAA_KHATM","scaleX " + scaleX+ "=== " + newImageDisplayWidth);
                          Log.e("###DUAA_KHATM","scaleY " + scaleY+ "=== " + newImageDisplayHeight);
                          // The unscaled background is removed before the scaled bitmap replaces
                          // the field.
                          if(Build.VERSION.SDK_INT >= 16) {mainLayoutQuranPage.setBackground(null); }
                          else                      { mainLayoutQuranPage.setBackgroundDrawable(null); }
                          mainLayoutQuranPage.invalidate();
                          // The field now holds the scaled bitmap; the next pass does not reuse
                          // it, since showPage decodes the drawable anew.
                          activity.background = new ImageProcessing().scaleBitmap(activity.background , (int) newImageDisplayWidth  , (int) newImageDisplayHeight);
                          BitmapDrawable drawable2 = new BitmapDrawable(getResources(), activity.background);
                          if(Build.VERSION.SDK_INT >= 16) { mainLayoutQuranPage.setBackground(drawable2); }
                          else                      { mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources , activity.background)); }
                          // The page is shown again only after the scaled background is in place.
                          activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                          mainLayoutQuranPage.invalidate();
//---------------- END CALCULATE HEIGHT & MARGIN AND SCALING BACKGROUND -----------------------------
                      }
                  }
              });
           }
        });
    }
}
