/*
 * Shows the screen where a signed-up user waits for account verification, and lets them resend the
 * verification email, re-check their status by logging in again, or log out. onCreate finds the
 * views and wires the three click handlers. onResume reapplies the stored locale and calls
 * reLoadPage, which refreshes fonts, texts, layout direction and the inbox message, and navigates
 * away when no usable user is held. Both network actions read the user from the static
 * TempDataBase_TMP holder and run asynchronously through Retrofit; each disables its button until
 * a reply arrives and reports through a toast or an ErrorAlert.
 */
package com.melvilix.android.eqrabook.view.activity;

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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.alert.AppToast;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.APITranslateError;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.api.response.UserResponse;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.SharedPreferencesIO_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.tasmee.GOTO;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationActivity extends AppCompatActivity {
    private VerificationActivity activity;
    private Context context;
    /**
     * Static, so every instance of this activity shares it. It is set in onCreate and read by the
     * reload methods and network callbacks, so onCreate must have run before any of them.
     */
    private static Resources resources;
    private Bundle bundle;
    private Typeface mFont;
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle, checkingAccountLable, gotoInboxLable, log_outLable;
    private AppCompatButton resendActivationBtn, checkSubscription_againBtn;

    /**
     * Built once in onCreate from APIClient and used by both CallLoginService and
     * CallRequestVerifyEmail.
     */
    APIInterface apiInterface;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.e("###V", "-onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the incoming uiMode (night mode) and copies everything else from the base
        // context, whose locale attachBaseContext set, so the override cannot replace that locale.
        // A null override is passed on unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleUI localeContext = new LocaleUI(base);
        // The base context is wrapped with resources set to the last locale saved in
        // SharedPreferencesIO before super receives it, so every resource this activity loads uses
        // that language. MultiDex.install runs only after the base context is attached.
        super.attachBaseContext(localeContext.UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###V", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###V", "-onResume");
        // Reapplies the saved locale on every resume so a language change made on another screen
        // shows here. It uses the application context stored in onCreate.
        LocaleUI context = new LocaleUI(this.context);
        context.UpdateConfigurationResources(this.context, new SharedPreferencesIO(this.context).getLatestLocale());
        // reLoadPage runs before super.onResume, so the views are refreshed before the screen
        // becomes active.
        reLoadPage();
        super.onResume();
    }

    private void reLoadPage() {
        // Order matters: reLoadValues writes the raw go_to_inbox_email text, and findLocalUser,
        // reached from reLoadUI, may then overwrite it with the formatted email message.
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        String currentLanLo = new SharedPreferencesIO(context).getLatestLocale();
        // An RTL locale selects the Arabic font and any other locale selects the English one. This
        // replaces the Arabic font that initialComponents always applies first.
        if (SysConstants.isRTLLocat(currentLanLo)) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        checkingAccountLable.setTypeface(mFont);
        gotoInboxLable.setTypeface(mFont);
        log_outLable.setTypeface(mFont);
        resendActivationBtn.setTypeface(mFont);
        checkSubscription_againBtn.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Only mainTitle is null-checked; the other views are used as initialComponents found
        // them.
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.activate_subscription));
        }
        checkingAccountLable.setText(resources.getString(R.string.checking_account_activation));
        gotoInboxLable.setText(resources.getString(R.string.go_to_inbox_email));
        resendActivationBtn.setText(resources.getString(R.string.resend_activation_request));
        checkSubscription_againBtn.setText(resources.getString(R.string.check_my_subscription_again));
        log_outLable.setText(resources.getString(R.string.logout));
    }

    private void reLoadUI() {
        String currentLanLo = new SharedPreferencesIO(context).getLatestLocale();
        if (SysConstants.isRTLLocat(currentLanLo)) {
            // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep
            // the layout's XML direction. The gravity is still set on every version so the inbox
            // label aligns to the reading side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            gotoInboxLable.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            gotoInboxLable.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        findLocalUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy is set before super.onCreate, so it covers all later work in this
        // method.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###V", "-onCreate");
        super.onCreate(savedInstanceState);
        // Full-screen mode is requested before setContentView inflates the layout.
        new AppScreen().fullScreen(this);
        setContentView(com.melvilix.android.tasmee.R.layout.activity_eqrabook_verification);
        // Facebook SDK setup is wrapped so that any exception it throws is caught and the screen
        // still opens.
        try {
            FacebookSdk.setApplicationId(getString(com.melvilix.android.tasmee.R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ex) {

        }

        activity = VerificationActivity.this;
        // The application context is stored for preferences, toasts and navigation. The activity
        // instance is kept separately for dialogs.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();

        // The first font is always Arabic; reLoadFont in onResume swaps it to match the locale.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        FrameLayout mStatusBar = findViewById(com.melvilix.android.tasmee.R.id.statusBarVerificationActivity);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            mStatusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            mStatusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));

        // The title view is looked up through the com.android.eqra.fobeid R class, while the other
        // views use com.melvilix.android.tasmee R.
        mainTitle = findViewById(R.id.titleStatusBar1);

        mainLayout = findViewById(com.melvilix.android.tasmee.R.id.mainLayoutVerificationActivity);
        checkingAccountLable = findViewById(com.melvilix.android.tasmee.R.id.checkingAccountLableVerificationActivity);
        gotoInboxLable = findViewById(com.melvilix.android.tasmee.R.id.gotoInboxLableVerificationActivity);
        log_outLable = findViewById(com.melvilix.android.tasmee.R.id.log_outLableRegistrationActivity);
        resendActivationBtn = findViewById(com.melvilix.android.tasmee.R.id.resendActivationBtnVerificationActivity);
        checkSubscription_againBtn = findViewById(com.melvilix.android.tasmee.R.id.checkSubscription_againBtnVerificationActivity);

        mainTitle.setTypeface(mFont);
        checkingAccountLable.setTypeface(mFont);
        gotoInboxLable.setTypeface(mFont);
        log_outLable.setTypeface(mFont);
        resendActivationBtn.setTypeface(mFont);
        checkSubscription_againBtn.setTypeface(mFont);

        mainTitle.setText(resources.getString(R.string.activate_subscription));
    }

    private void setActions() {
        resendActivationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled on tap so repeated taps cannot queue duplicate requests.
                // Both callbacks of the request re-enable it.
                resendActivationBtn.setEnabled(false);
                CallRequestVerifyEmail();
            }
        });
        checkSubscription_againBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSubscription_againBtn.setEnabled(false);
                CallLoginService();
            }
        });
        log_outLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    private void logout() {
        // The user is cleared from memory and from both preference stores before navigating, so
        // the next screen finds no stored user.
        TempDataBase_TMP.setUserBean(null);
        new SharedPreferencesIO_TMP(context).deleteUserInfo();
        new SharedPreferencesIO(context).deleteUserInfo();
        new GOTO().mainActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_VERIFICATION_ID);
    }

    private void findLocalUser() {
        // With a user whose email passes isEmail, the address is formatted into the
        // go_to_inbox_email string and shown in the inbox label.
        if (TempDataBase_TMP.getUserBean() != null && SysConstants_TMP.isEmail(TempDataBase_TMP.getUserBean().getEmail())) {
            String message = String.format(resources.getString(R.string.go_to_inbox_email), TempDataBase_TMP.getUserBean().getEmail());
            gotoInboxLable.setText(message);
        } else {
            // The screen is left only for a null user, id 0, or an email that isNull accepts. A
            // user with a nonzero id and a non-null email that fails isEmail stays here with the
            // unformatted label text.
            UserBean_TMP cUserBeanTMP = TempDataBase_TMP.getUserBean();
            // No usable local user: return to the main screen
            if (cUserBeanTMP == null || cUserBeanTMP.getId() == 0 || SysConstants_TMP.isNull(cUserBeanTMP.getEmail())) {
                new GOTO().mainActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_VERIFICATION_ID);
            }
        }
    }

    private void CallLoginService() {
        UserBean_TMP cUserBeanTMP = TempDataBase_TMP.getUserBean();
        // The password is saved before the call because the returned user replaces the held one,
        // and it gets this password back before it is stored.
        String tmpPass = cUserBeanTMP.getPassword();
        // LoginOrRegister sends the whole user bean, so the re-check works by logging in again
        // with the stored credentials.
        Call<UserResponse> call1 = apiInterface.LoginOrRegister(cUserBeanTMP);
        call1.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                Log.e("@", "--onResponse");
                // The button is re-enabled first, so it is freed on every response path.
                checkSubscription_againBtn.setEnabled(true);
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // takes the error branch.
                if (response.code() == 200) {
                    UserResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        UserBean_TMP cUserBeanTMP = mResponse.getcUserBeanTMP();
                        // A body with no user is treated as not yet verified and shows the
                        // verify-email message.
                        if (cUserBeanTMP == null) {
                            new AppToast().showNormalMsg(context, mainLayout, resources.getString(R.string.INFO_MSG_SENT_VERIFY_EMAIL), true);
                            return;
                        }
                        Log.e("@", "--mResponse:: " + cUserBeanTMP.getEmail());
                        Log.e("@", "--mResponse:: " + cUserBeanTMP.getUsername());
                        cUserBeanTMP.setPassword(tmpPass);
                        // The returned user goes into memory and into SharedPreferencesIO_TMP
                        // only; SharedPreferencesIO is not updated here.
                        TempDataBase_TMP.setUserBean(cUserBeanTMP);
                        new SharedPreferencesIO_TMP(context).setUserInfo(cUserBeanTMP);
                        // A verified user gets a success toast and moves to the home screen. An
                        // unverified user stays and sees the verify-email message.
                        if (cUserBeanTMP != null && cUserBeanTMP.isVerified()) {
                            new AppToast().showNormalMsg(context, mainLayout, resources.getString(R.string.successfully_account_activated), true);
                            new GOTO().EqrabookHomeActivity(activity, context, 23);
                        } else {
                            new AppToast().showNormalMsg(context, mainLayout, resources.getString(R.string.INFO_MSG_SENT_VERIFY_EMAIL), true);
                        }
                    }
                } else {
                    String msg = null;
                    // msg starts as the translation of null, a default message. If reading or
                    // parsing the error body throws, the finally block still shows this default.
                    msg = APITranslateError.getError(msg, resources);
                    try {
                        // errorBody().string() reads the error body, which is parsed into
                        // ErrorResponse; the server's message is then translated for display.
                        JsonElement jelement = new JsonParser().parse(response.errorBody().string());
                        ErrorResponse eResponse = new Gson().fromJson(jelement, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        msg = APITranslateError.getError(eResponse.getMessage(), resources);

                    } catch (NullPointerException ex) {
                        Log.e("@onResponse", "--NullPointerException:: " + ex.toString());
                    } catch (JsonSyntaxException ex) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + ex.toString());
                    } catch (IOException ex) {
                        Log.e("@onResponse", "--IOException:: " + ex.toString());
                    } catch (Exception ex) {
                        Log.e("@onResponse", "--Exception:: " + ex.toString());
                    } finally {
                        // The alert is shown from finally, so every non-200 response ends with
                        // exactly one ErrorAlert.
                        new ErrorAlert().show(activity, resources, msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // Reached when no HTTP response is available, for example on a network or
                // conversion error. The default translated message is shown and the button is
                // re-enabled.
                Log.e("@", "--onFailure");
                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                call.cancel();
                String msg = APITranslateError.getError(null, resources);
                new ErrorAlert().show(activity, resources, msg);
                checkSubscription_againBtn.setEnabled(true);
            }
        });
    }

    private void CallRequestVerifyEmail() {
        UserBean_TMP cUserBeanTMP = TempDataBase_TMP.getUserBean();
        // The user's authorization value is passed as its own argument alongside the user bean.
        Call<UserResponse> call1 = apiInterface.RequestVerifyEmail(cUserBeanTMP.getAuthorization(), cUserBeanTMP);
        call1.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                Log.e("@", "--onResponse");
                // The button is re-enabled before any branch, so every response path frees it.
                resendActivationBtn.setEnabled(true);
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                if (response.code() == 200) {
                    UserResponse mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        // For a 200 reply, the server's message is translated through
                        // APITranslateError and shown as a toast, whatever status code the body
                        // carries.
                        String cMsg = mResponse.getMessage();
                        Log.e("@", "--cMsg:: " + cMsg);
                        cMsg = APITranslateError.getError(cMsg, resources);
                        new AppToast().showNormalMsg(context, mainLayout, cMsg, true);
                    }
                } else {
                    String msg = null;
                    // Uses the same fallback scheme as CallLoginService: the default message
                    // stands unless the error body yields a translatable message.
                    msg = APITranslateError.getError(msg, resources);
                    try {
                        JsonElement jelement = new JsonParser().parse(response.errorBody().string());
                        ErrorResponse eResponse = new Gson().fromJson(jelement, ErrorResponse.class);
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        msg = APITranslateError.getError(eResponse.getMessage(), resources);

                    } catch (NullPointerException ex) {
                        Log.e("@onResponse", "--NullPointerException:: " + ex.toString());
                    } catch (JsonSyntaxException ex) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + ex.toString());
                    } catch (IOException ex) {
                        Log.e("@onResponse", "--IOException:: " + ex.toString());
                    } catch (Exception ex) {
                        Log.e("@onResponse", "--Exception:: " + ex.toString());
                    } finally {
                        new ErrorAlert().show(activity, resources, msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.e("@", "--onFailure");
                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                // On failure the default message is shown and the resend button becomes usable
                // again.
                call.cancel();
                String msg = APITranslateError.getError(null, resources);
                new ErrorAlert().show(activity, resources, msg);
                resendActivationBtn.setEnabled(true);
            }
        });
    }
}
