/*
 * Shows a sign-up form that takes an e-mail address, checks its shape, registers it through
 * RegisterService_Deprecated on a worker thread and stores the user the service answers with.
 * onCreate finds the views, styles them by the saved locale through reLoadPage (run again on every
 * onResume), then wires the button in setActions. A click runs the service call and keepUser off
 * the UI thread, then returns to the UI thread to close the screen or show an error.
 * attachBaseContext and applyOverrideConfiguration together keep the saved locale on the
 * activity's resources.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.pocket.util.RegisterService_Deprecated;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen of the app, opened through GOTO.registerActivity wherever the stored user is missing (the eqrabook
 * sign-up, the recitation checks): the e-mail typed is registered with the registry service, the user it answers with
 * is kept in SharedPreferencesIO, and the screen closes so that the one that opened it carries on.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * The activity itself, kept so the anonymous listeners can pass it to ErrorAlert and
     * AppAnalytics; context below holds the application context instead.
     */
    private RegisterActivity activity;
    private Context context;
    private Resources resources;
    private Typeface mFont;
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle;
    private AppCompatEditText email;
    private AppCompatButton registerBtn;

    @Override
    public void onBackPressed() {
        // Before the default back handling finishes this screen, GOTO.mainActivity is called with
        // this screen's id.
        new GOTO().mainActivity(activity, context, SysConstants.ACTIVITY_REGISTER_ID);
        super.onBackPressed();
    }

    @Override
    public void applyOverrideConfiguration(Configuration newConfig) {
        // Keep the locale applied in attachBaseContext, and the night mode AppCompat hands in.
        if (newConfig != null) {
            int uiMode = newConfig.uiMode;
            // setTo overwrites every field, uiMode included, so uiMode has to be read first and
            // put back after.
            newConfig.setTo(getBaseContext().getResources().getConfiguration());
            newConfig.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied to the base context before super attaches it, or the
        // activity's resources would ignore the saved locale.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_register);

        // These must be set before initialComponents, whose reLoadPage reads context and
        // resources.
        activity = RegisterActivity.this;
        context = getApplicationContext();
        resources = getResources();
        new AppAnalytics().sendCurrentScreen(activity, context, SysConstants.GA_REGISTER_SCREEN);

        // setActions needs registerBtn and email, which initialComponents looks up, so the order
        // cannot be swapped.
        initialComponents();
        setActions();
    }

    @Override
    protected void onResume() {
        // The saved locale is applied again and the texts reloaded, so a locale changed on another
        // screen shows on return; on first start reLoadPage therefore runs twice.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    private void initialComponents() {
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarRegisterActivity);
        // setBackground only exists from API 16, so older devices take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutRegisterActivity);
        email = (AppCompatEditText) findViewById(R.id.emailRegisterActivity);
        registerBtn = (AppCompatButton) findViewById(R.id.registerBtnRegisterActivity);
        reLoadPage();
    }

    /** Font, texts and direction follow the saved locale; the e-mail is always written in the English font. */
    private void reLoadPage() {
        // If isRTLLocat accepts the saved locale, the title and button get FONT_ARABIC and the
        // layout runs right to left; otherwise FONT_ENGLISH and left to right.
        boolean rtl = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
        mFont = Typeface.createFromAsset(getAssets(), rtl ? SysConstants.FONT_ARABIC : SysConstants.FONT_ENGLISH);
        mainTitle.setTypeface(mFont);
        registerBtn.setTypeface(mFont);
        email.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));

        mainTitle.setText(resources.getString(R.string.registration_value));
        email.setHint(resources.getString(R.string.email_value));
        registerBtn.setText(resources.getString(R.string.register_value));

        // setLayoutDirection exists from API 17 only; older devices keep the layout's own
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mainLayout.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    private void setActions() {
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming keeps spaces around a pasted address from failing isEmail or reaching
                // the service.
                final String cEmail = email.getText().toString().trim();
                // A malformed address shows an alert and returns before anything is sent; the
                // button stays enabled.
                if (!SysConstants_TMP.isEmail(cEmail)) {
                    new ErrorAlert().show(activity, resources, resources.getString(R.string.ERR_MSG_INVALID_EMAIL));
                    return;
                }
                // Disabled until the answer comes back, so a second tap cannot start a second
                // registration; it is enabled again on either outcome.
                registerBtn.setEnabled(false);
                new AppAnalytics().sendCurrentAction(activity, context, "Register", "Btn 'Register'");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the service call and keepUser, including its preference write, run
                        // on this worker thread.
                        final boolean registered = keepUser(new RegisterService_Deprecated().register(cEmail, false));
                        // Views may only be touched on the UI thread, so the outcome is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerBtn.setEnabled(true);
                                // Success closes this screen, returning to whichever screen opened
                                // it; failure keeps the form open with a service-unavailable
                                // alert.
                                if (registered) finish();
                                else new ErrorAlert().show(activity, resources, resources.getString(R.string.ERR_MSG_THIS_SERVICE_IS_NOT_AVAILABLE));
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** Stores the user of the service's answer; an answer that is missing or names no e-mail stores nothing. */
    private boolean keepUser(String body) {
        try {
            // A null body, JSON with no "email" key or with "email": null gives false; text that
            // is not JSON throws and also gives false, so TempDataBase is set only from an answer
            // that names an e-mail.
            if (body == null || new JSONObject(body).isNull("email")) return false;
            TempDataBase.setUserBean(body);
        } catch (JSONException e) {
            return false;
        }
        // Runs only after setUserBean succeeded, writing the bean TempDataBase built from this
        // body into preferences.
        new SharedPreferencesIO(context).setUserInfo(TempDataBase.getUserBean());
        return true;
    }
}
