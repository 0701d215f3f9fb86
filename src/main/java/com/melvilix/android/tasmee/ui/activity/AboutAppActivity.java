/*
 * Shows an about screen with tappable rows for sharing, rating, other apps, contact, WhatsApp, a
 * video, a Facebook page and three credit links, each forwarding to a GOTO method and logging an
 * analytics action. The stored locale drives the page: attachBaseContext wraps the base context
 * with it, applyOverrideConfiguration keeps that configuration apart from the ui mode, and every
 * onResume re-reads it to pick a font, reload texts and set left-to-right or right-to-left layout.
 * onCreate must run first, since it inflates the layout, fills the view fields, sets context and
 * the static resources field, and wires the click listeners that onResume and the handlers rely
 * on.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

///////////////////////////////////////////
/**
* Description
 *About Application Activity
*
 *About Application Activity contains the app`s information and links such as :
 *1.	Share Application
 *2.	Rate the application
 *3.	Our applications
 *4.	Contact us (mail, WhatsApp)
 *5.	Our Social (YouTube, Facebook)
 *6.	Development company
 *7.	Designer
 *8.	Sponsor
*/
//////////////////////////////////////////////////
public class AboutAppActivity extends AppCompatActivity {

    /**
     * Title text shown in the status bar area; its text is set once in initialComponents and again
     * on every resume by reLoadValues.
     */
    private AppCompatTextView mainTitle;
    /**
     * Root layout whose layout direction reLoadUI switches between right-to-left and left-to-right
     * on each resume.
     */
    private RelativeLayout mainLayout;


    /**
     * Holds the application context, not the activity, and is set in onCreate; it is used for
     * preferences, icon colors, analytics and the locale update in onResume, so none of those may
     * run before onCreate.
     */
    private Context context;
    private Bundle bundle;
    /**
     * Static, so one value is shared by every instance of this class; each onCreate overwrites it
     * with that activity's resources, and reLoadValues and the share handler read their strings
     * from it.
     */
    private static Resources resources;
    /**
     * Holds this activity for the click handlers, which pass it to GOTO and AppAnalytics as the
     * launching activity.
     */
    private AboutAppActivity activity;
    /**
     * Font for the title, row labels, credit labels and hint lines; onCreate starts it as the
     * Arabic asset font and reLoadFont replaces it according to the stored locale.
     */
    private Typeface mFont;

    /**
     * Each label and icon pair below forms one row; setActions gives both views of a pair the same
     * click handler.
     */
    private AppCompatTextView shareLable;
    private AppCompatImageView shareIcon;

    private AppCompatTextView rateLable;
    private AppCompatImageView rateIcon;

    private AppCompatTextView otherLable;
    private AppCompatImageView otherIcon;

    private AppCompatTextView contactUsLable;
    private AppCompatImageView contactUsIcon;

    private AppCompatTextView whatsAppLable;
    private AppCompatImageView whatsAppIcon;

    private AppCompatTextView youtubeLable;
    private AppCompatImageView youtubeIcon;

    private AppCompatTextView facebookLable;
    private AppCompatImageView facebookIcon;

    private AppCompatImageView developmentIcon;
    private AppCompatTextView developmentLabel;

    private AppCompatImageView designerIcon;
    private AppCompatTextView designerLabel;

    private AppCompatImageView sponsorIcon;
    private AppCompatTextView sponsorLabel;

    /**
     * Always drawn with the English asset font, in initialComponents and in reLoadFont, whatever
     * the stored locale is.
     */
    private AppCompatTextView allRightsReservedLable;

    private AppCompatTextView moallemAboutUsHint1Lable;
    private AppCompatTextView moallemAboutUsHint2Lable;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps only the ui mode from the incoming override and copies everything else from the base
     * context's configuration, which carries the locale applied in attachBaseContext, so the
     * override cannot replace that locale. A null override is passed through to super unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the last saved locale and attaches the context LocaleUI returns for it, so
        // resources resolved later, including in onCreate, use that locale.
        String locale=new SharedPreferencesIO(newBase).getLatestLocale();
        LocaleUI localeUI=new LocaleUI(newBase);
        Context mContext=localeUI.UpdateConfigurationResources(newBase,locale);
        super.attachBaseContext(mContext);
        // Called after super.attachBaseContext, when this activity already has a base context to
        // install from.
        MultiDex.install(this);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###ABOUT_APP","--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###ABOUT_APP","-onResume");

        // onResume always runs after onCreate, so context and the view fields are set here; the
        // stored locale is applied again before the page reloads, so a locale saved while this
        // screen was in the background is used when it returns.
        LocaleUI localeUI=new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context,new SharedPreferencesIO(context).getLatestLocale());

        reLoadPage();
        super.onResume();
    }

    /**
     * Runs font, then texts, then direction and gravity; reLoadFont and reLoadUI use the view
     * fields without null checks, so initialComponents must already have filled them.
     */
    private void reLoadPage()
    {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }


    private void reLoadFont()
    {
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())){
            mFont= Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        }
        else {
            mFont=Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }

        mainTitle.setTypeface(mFont);
        shareLable.setTypeface(mFont);
        rateLable.setTypeface(mFont);
        otherLable.setTypeface(mFont);
        contactUsLable.setTypeface(mFont);
        whatsAppLable.setTypeface(mFont);
        youtubeLable.setTypeface(mFont);
        facebookLable.setTypeface(mFont);
        developmentLabel.setTypeface(mFont);
        designerLabel.setTypeface(mFont);
        sponsorLabel.setTypeface(mFont);

        allRightsReservedLable.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));

        moallemAboutUsHint1Lable.setTypeface(mFont);
        moallemAboutUsHint2Lable.setTypeface(mFont);

    }


    /**
     * Sets each label's text from the static resources field; each assignment is skipped when its
     * view is null, so one id missing from the layout leaves the other labels untouched.
     */
    private void reLoadValues()
    {
        if(mainTitle!=null) {
            mainTitle.setText(resources.getString(R.string.about_app));
        }

        if(shareLable!=null) {
            shareLable.setText(resources.getString(R.string.share));
        }

        if(rateLable!=null) {
            rateLable.setText(resources.getString(R.string.rate_app));
        }

        if(otherLable!=null) {
            otherLable.setText(resources.getString(R.string.our_applications));
        }

        if(contactUsLable!=null) {
            contactUsLable.setText(resources.getString(R.string.contact_us));
        }

        if(whatsAppLable!=null) {
            whatsAppLable.setText(resources.getString(R.string.contact_us_via_whatsapp));
        }

        if(youtubeLable!=null) {  youtubeLable.setText(resources.getString(R.string.watch_video));
        }

        if(facebookLable!=null) {
            facebookLable.setText(resources.getString(R.string.like_us_on_facebook));
        }

        if(developmentLabel!=null) {
            developmentLabel.setText(resources.getString(R.string.development));
        }

        if(designerLabel!=null) {
            designerLabel.setText(resources.getString(R.string.design));
        }

        if(sponsorLabel!=null) {
            sponsorLabel.setText(resources.getString(R.string.sponsor));
        }

        if(allRightsReservedLable!=null) {
            allRightsReservedLable.setText(resources.getString(R.string.moallem_all_rights_reserved));
        }

        if(moallemAboutUsHint1Lable!=null) {
            moallemAboutUsHint1Lable.setText(resources.getString(R.string.tasmee_about_us_hint_2));
        }

        if(moallemAboutUsHint2Lable!=null) {
            moallemAboutUsHint2Lable.setText(resources.getString(R.string.moallem_about_us_hint_3));
        }

    }


    private void reLoadUI()
    {
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
        {//rtl
            // View.setLayoutDirection exists only from API 17, so on older devices the root keeps
            // its layout direction while the label gravity still changes.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            // RIGHT already contains the CENTER_HORIZONTAL bit, so RIGHT | CENTER equals RIGHT |
            // CENTER_VERTICAL: text sits at the right edge, vertically centered. The absolute
            // RIGHT and LEFT sides do not depend on the layout direction set above.
            shareLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            rateLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            otherLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            contactUsLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            whatsAppLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            youtubeLable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            facebookLable.setGravity(Gravity.RIGHT | Gravity.CENTER);

            moallemAboutUsHint1Lable.setGravity(Gravity.RIGHT | Gravity.CENTER);
            moallemAboutUsHint2Lable.setGravity(Gravity.RIGHT | Gravity.CENTER);

        }
        else
        {//ltr
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            // Likewise LEFT | CENTER equals LEFT | CENTER_VERTICAL, putting the text at the left
            // edge, vertically centered.
            shareLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            rateLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            otherLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            contactUsLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            whatsAppLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            youtubeLable.setGravity(Gravity.LEFT | Gravity.CENTER);
            facebookLable.setGravity(Gravity.LEFT | Gravity.CENTER);

            moallemAboutUsHint1Lable.setGravity(Gravity.LEFT | Gravity.CENTER);
            moallemAboutUsHint2Lable.setGravity(Gravity.LEFT | Gravity.CENTER);
        }
    }

    /**
        * Description
     *This a built -in function in Android
     *Called when the Activity is created.
     *1. 	FullScreen App.
     *2.	Initial Basic Components
     *3.	Set actions on the UI elements
    */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
         // Runs before super.onCreate and before any other step of this method.
         new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###ABOUT_APP","-onCreate");
        super.onCreate(savedInstanceState);
        //Make full screen app
        new AppScreen().fullScreen(this);
        //Ui element for current activity page
        setContentView(R.layout.activity_about_app);
        // Any exception from the Facebook setup is caught and dropped, so the screen still builds
        // its views when that initialization throws.
        try{
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(AboutAppActivity.this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }catch (Exception e){}
        //Get Current Activity Instance
        activity = this;
        //Get current context of the Activity
        context = getApplicationContext();
        // The activity's resources come from the base context attached in attachBaseContext, so
        // strings read through this static field follow the saved locale.
        resources = getResources();
        //Get the extras passed with the intent
        bundle = getIntent().getExtras();
        //Instance the real font for main app
        mFont=Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        //send current on page an event to analytcs engine
        new AppAnalytics().sendCurrentScreen(activity,context,"AboutApp.SCREEN");
        //initial basic component for ui such as :ImageView, TextView, LayoutView
        initialComponents();
        //set action on ui action such as click
        setActions();
    }

    /**
        * Description
     *initialComponents
     *For all UI Element within this page
      *Such as (ImageView,TextView,...)
    */
    private void initialComponents() {




        // setBackground only exists from API 16, so older devices use setBackgroundDrawable to
        // give the status bar the same gradient.
        FrameLayout statuBar=(FrameLayout)findViewById(R.id.statusBarAboutAppActivity);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statuBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statuBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainTitle=(AppCompatTextView)findViewById(R.id.titleStatusBar1);

        mainLayout=(RelativeLayout)findViewById(R.id.mainLayoutAboutAppActivity);

        shareLable=(AppCompatTextView)findViewById(R.id.shareLableAboutAppActivity);
        shareIcon=(AppCompatImageView) findViewById(R.id.shareIconAboutAppActivity);

        // Each row icon is tinted with the color resource SysConstants.getAppColor returns for the
        // application context; the credit icons found further down get no tint.
        shareIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        rateLable=(AppCompatTextView)findViewById(R.id.rateLableAboutAppActivity);
        rateIcon=(AppCompatImageView) findViewById(R.id.rateIconAboutAppActivity);

        rateIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        otherLable=(AppCompatTextView)findViewById(R.id.otherLableAboutAppActivity);
        otherIcon=(AppCompatImageView) findViewById(R.id.otherIconAboutAppActivity);

        otherIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        contactUsLable=(AppCompatTextView)findViewById(R.id.contactUsLableAboutAppActivity);
        contactUsIcon=(AppCompatImageView) findViewById(R.id.contactUsIconAboutAppActivity);

        contactUsIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        whatsAppLable=(AppCompatTextView)findViewById(R.id.whatsAppLableAboutAppActivity);
        whatsAppIcon=(AppCompatImageView) findViewById(R.id.whatsAppIconAboutAppActivity);

        whatsAppIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        youtubeLable=(AppCompatTextView)findViewById(R.id.youtubeLableAboutAppActivity);
        youtubeIcon=(AppCompatImageView)findViewById(R.id.youtubeIconAboutAppActivity);
        youtubeIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        facebookLable=(AppCompatTextView)findViewById(R.id.FacebookLableAboutAppActivity);
        facebookIcon=(AppCompatImageView)findViewById(R.id.FacebookIconAboutAppActivity);

        facebookIcon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        // The credit icons and labels get fonts, texts and click handlers only, with no tint or
        // gravity change.
        developmentIcon=(AppCompatImageView)findViewById(R.id.developmentIconAboutAppActivity);
        designerIcon=(AppCompatImageView)findViewById(R.id.designerIconAboutAppActivity);
        sponsorIcon=(AppCompatImageView)findViewById(R.id.sponsorIconAboutAppActivity);


        developmentLabel=(AppCompatTextView)findViewById(R.id.developmentLabelAboutAppActivity);
        designerLabel=(AppCompatTextView)findViewById(R.id.designerLabelAboutAppActivity);
        sponsorLabel=(AppCompatTextView)findViewById(R.id.sponsorLabelAboutAppActivity);

        allRightsReservedLable=(AppCompatTextView)findViewById(R.id.allRightsReservedLableAboutAppActivity);


        moallemAboutUsHint1Lable=(AppCompatTextView)findViewById(R.id.moallemAboutUsHint1LableAboutAppActivity);
        moallemAboutUsHint2Lable=(AppCompatTextView)findViewById(R.id.moallemAboutUsHint2LableAboutAppActivity);

        //Set Shared Instance Font instance
        mainTitle.setTypeface(mFont);

        shareLable.setTypeface(mFont);
        rateLable.setTypeface(mFont);
        otherLable.setTypeface(mFont);
        contactUsLable.setTypeface(mFont);
        whatsAppLable.setTypeface(mFont);
        youtubeLable.setTypeface(mFont);
        facebookLable.setTypeface(mFont);
        developmentLabel.setTypeface(mFont);
        designerLabel.setTypeface(mFont);
        sponsorLabel.setTypeface(mFont);

        allRightsReservedLable.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));

        moallemAboutUsHint1Lable.setTypeface(mFont);
        moallemAboutUsHint2Lable.setTypeface(mFont);

        //Set Text Call from System Resource
        mainTitle.setText(resources.getString(R.string.about_app));


    }



    /**
        * Description
     *Set Actions
     *Set actions on UI Elements such as click on a TextView or click on an ImageView
    */
    private void setActions() {

        // The label and icon of each row share one handler, so a tap on either runs the same
        // navigation and analytics call; the listeners are attached to the fields
        // initialComponents filled just before in onCreate.
        shareLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharApp();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharApp();
            }
        });

        rateLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });


        otherLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherApps();
            }
        });
        otherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherApps();
            }
        });

        contactUsLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs();
            }
        });
        contactUsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs();
            }
        });

        whatsAppLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsApp();
            }
        });
        whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsApp();
            }
        });

        youtubeLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youtube();
            }
        });
        youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youtube();
            }
        });

        facebookLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebook();
            }
        });
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebook();
            }
        });

        developmentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                developmentApp();
            }
        });

        developmentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                developmentApp();
            }
        });

        designerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                designerApp();
            }
        });

        designerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                designerApp();
            }
        });

        sponsorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sponsorApp();
            }
        });

        sponsorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sponsorApp();
            }
        });


    }

    private void sharApp()
    {
        // Hands GOTO.shareApp the localized share message, a fixed block of website and store
        // links, and a second string resource; the analytics call below passes one more value than
        // the other handlers do.
        new GOTO().shareApp(activity,resources.getString( R.string.tasmee_share_msg_ios),
                " \n\n Website: http://app-website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8"
        ,resources.getString(R.string.mosami3));
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Share'","Yes");
    }

    private void rateApp(){
        // The market: scheme addresses the store app on the device by package id, through
        // GOTO.rateApp.
        new GOTO().rateApp(activity,"market://details?id=com.melvilix.android.tasmee");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Rate'");
    }


    private void otherApps(){
        // Only the activity is passed, so which apps are listed is decided inside GOTO.otherApps.
        new GOTO().otherApps(activity);
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Our Applications'");
    }

    private void contactUs(){
        // Passes the app name as the only detail with the contact request.
        new GOTO().contactUs(activity,"Tasmee");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Contact us'");
    }

    private void whatsApp(){
        // The link is a WhatsApp send address with a preset recipient and message text, opened
        // through GOTO.contactUsViaWhatsApp.
        new GOTO().contactUsViaWhatsApp(activity,"https://api.whatsapp.com/send?phone=+10000000000&text=Tasmee");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'WhatsApp'");
    }

    private void youtube(){
        // Passes a fixed video id together with both the activity and the application context; the
        // display flag is written to preferences once the player call returns.
        new GOTO().YouTubePlayer(activity,context,"v94vL6EL8gM");
        new SharedPreferencesIO(context).setDisplayYoutube(true);
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'YouTube' watch video");
    }

    private void facebook(){
        // Both Facebook preference flags are written before GOTO.facebook runs, each through a new
        // SharedPreferencesIO on the application context.
        new SharedPreferencesIO(context).setLikedFacebook(true);
        new SharedPreferencesIO(context).setDoNotShowLikeFacebook(true);
        new GOTO().facebook(activity);
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Facebook Like'");
    }


    private void developmentApp()
    {
        // The three credit handlers differ only in the web address given to GOTO.browseWebPage and
        // the analytics button label.
        new GOTO().browseWebPage(activity,"http://developer.example");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Development'");
    }

    private void designerApp()
    {
        // Same pattern as developmentApp, with the designer address and label.
        new GOTO().browseWebPage(activity,"http://designer.example/");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Designer'");
    }

    private void sponsorApp()
    {
        // Same pattern again, with the sponsor address and label.
        new GOTO().browseWebPage(activity,"https://sponsor.example/");
        //send current action to analtcs engine
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Sponsor'");
    }

}
