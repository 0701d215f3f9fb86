/*
 * Runs the sign-in/registration screen and tries to log in from stored data before the user acts.
 * On every resume it reapplies the saved locale to fonts, texts and layout direction, then
 * findLocalUser picks a path from two preference stores. A complete user or admin record goes
 * straight to the login call. A stored email alone goes first to the admin-check call, whose
 * result feeds autoLogin, and no stored email sends the app to the register screen. The button
 * handler checks the fields and calls the same login routine with error alerts on; a successful
 * login is kept in TempDataBase_TMP and SharedPreferencesIO_TMP, which later resumes read back.
 */
package com.melvilix.android.eqrabook.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.UserBean;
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

public class RegistrationActivity extends AppCompatActivity {

    private Typeface mFont;
    /**
     * Application context, not the activity; used for preferences, drawables, the input manager
     * and toasts, and null until onCreate assigns it.
     */
    private Context context;
    /**
     * Same object as this, set in onCreate so the anonymous listeners and callbacks can pass it to
     * GOTO and ErrorAlert.
     */
    private RegistrationActivity activity;
    private Bundle bundle;
    /**
     * Static so the inner classes reach it as RegistrationActivity.resources; it is reassigned in
     * each onCreate, so it holds the Resources of the most recently created instance.
     */
    private static Resources resources;

    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle, forgotLable;
    /**
     * The email field is read-only and filled from stored data; the password field starts hidden
     * and is shown only when the admin check reports an admin.
     */
    private AppCompatEditText email, username, pass;
    private AppCompatButton loginBtn;

    /**
     * Retrofit proxy built once in onCreate from APIClient; both network calls go through it.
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
        Log.e("###REGISTER", "-onBackPressed");
        // Navigation to the main screen starts before super.onBackPressed() finishes this
        // activity, passing the registration screen id as the caller.
        new GOTO().mainActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_REGISTRATION_ID);
        super.onBackPressed();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Replaces the override with the base context's current configuration, which carries the
        // locale set in attachBaseContext, and keeps only the requested uiMode, so night-mode
        // requests still apply without losing the chosen language.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for one whose resources use the last saved locale, so every
        // resource lookup in this activity returns that language from the start.
        SharedPreferencesIO preferencesIO = new SharedPreferencesIO(base);
        String lang = preferencesIO.getLatestLocale();
        super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, lang));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###REGISTER", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###REGISTER", "-onResume");
        // Reapplies the saved locale on each resume so a language change made elsewhere is picked
        // up; reLoadPage then refreshes fonts, texts and layout direction and ends with the
        // auto-login attempt.
        LocaleUI localeOBJ = new LocaleUI(context);
        localeOBJ.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // Arabic font for right-to-left locales, English otherwise; the three input fields get the
        // English font in either case.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        mainTitle.setTypeface(mFont);
        email.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        pass.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        username.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        loginBtn.setTypeface(mFont);
        forgotLable.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Texts come from the static resources, whose language follows the locale applied when the
        // context was attached.
        if (mainTitle != null) mainTitle.setText(resources.getString(R.string.eqrabook_register));
        if (email != null) email.setHint(resources.getString(R.string.email_value));
        if (pass != null) pass.setHint(resources.getString(R.string.password_value));
        if (username != null) username.setHint(resources.getString(R.string.username_value));
        if (loginBtn != null) loginBtn.setText(resources.getString(R.string.eqrabook_register));
        if (forgotLable != null)
            forgotLable.setText(resources.getString(R.string.forgot_username));
    }

    private void reLoadUI() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            // setLayoutDirection exists only from API 17, so older devices keep the layout's
            // default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Auto-login runs at the end of every resume, after the screen reflects the current
        // locale.
        findLocalUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###REGISTER", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(com.melvilix.android.tasmee.R.layout.activity_eqrabook_register);

        // Facebook SDK setup and app-activation logging; any Exception thrown here is swallowed so
        // it does not stop the screen from loading.
        try {
            FacebookSdk.setApplicationId(getString(com.melvilix.android.tasmee.R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(RegistrationActivity.this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) {

        }

        activity = RegistrationActivity.this;
        context = getApplicationContext();
        // Stored in the static field that the click and Retrofit callbacks read.
        resources = getResources();
        bundle = getIntent().getExtras();
        // Default font until reLoadFont in onResume picks one for the current locale.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        apiInterface = APIClient.getClient().create(APIInterface.class);

        // Views must be bound before setActions attaches listeners, and onResume, which runs after
        // onCreate, relies on the same views.
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        FrameLayout statusBar = (FrameLayout) findViewById(com.melvilix.android.tasmee.R.id.statusBarRegistrationActivity);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));

        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        mainLayout = (RelativeLayout) findViewById(com.melvilix.android.tasmee.R.id.mainLayoutRegistrationActivity);
        email = (AppCompatEditText) findViewById(com.melvilix.android.tasmee.R.id.emailRegistrationActivity);
        username = (AppCompatEditText) findViewById(com.melvilix.android.tasmee.R.id.usernameRegistrationActivity);
        pass = (AppCompatEditText) findViewById(com.melvilix.android.tasmee.R.id.passRegistrationActivity);
        loginBtn = (AppCompatButton) findViewById(com.melvilix.android.tasmee.R.id.loginBtnRegistrationActivity);
        forgotLable = (AppCompatTextView) findViewById(com.melvilix.android.tasmee.R.id.forgotLableRegistrationActivity);

        mainTitle.setTypeface(mFont);
        email.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        pass.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        username.setTypeface(Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH));
        loginBtn.setTypeface(mFont);
        forgotLable.setTypeface(mFont);


        mainTitle.setText(resources.getString(R.string.eqrabook_register));
        // Turns the email field into display-only text, filled by findLocalUser; the password
        // field stays gone until the admin check reveals it.
        email.setEnabled(false);
        email.setInputType(InputType.TYPE_NULL);
        pass.setVisibility(View.GONE);

    }

    private void setActions() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                UserBean_TMP cUserBeanTMP = new UserBean_TMP();
                String emailData, usernameData, passData;
                // Values are trimmed, so leading or trailing spaces neither fail the checks nor
                // reach the server.
                emailData = email.getText().toString().trim();
                usernameData = username.getText().toString().trim();
                passData = pass.getText().toString().trim();

                Log.e("@", "emailData:: " + emailData);
                Log.e("@", "usernameData:: " + usernameData);

                // Checks run as email, then username, then password, stopping at the first failure
                // with an alert; the password is checked only when the cached user is an admin and
                // the password field is visible.
                if (!SysConstants_TMP.isEmail(emailData)) {
                    new ErrorAlert().show(RegistrationActivity.this.activity, RegistrationActivity.resources,
                            RegistrationActivity.resources.getString(R.string.ERR_MSG_INVALID_EMAIL));
                    return;
                } else if (!SysConstants_TMP.isUsername(usernameData)) {
                    new ErrorAlert().show(RegistrationActivity.this.activity, RegistrationActivity.resources,
                            RegistrationActivity.resources.getString(R.string.ERR_MSG_INVALID_USERNAME));
                    return;
                } else if (SysConstants_TMP.isAdmin(TempDataBase_TMP.getUserBean().getType()) && (pass.isShown() && (!SysConstants_TMP.isPassword(passData)))) {
                    new ErrorAlert().show(RegistrationActivity.this.activity, RegistrationActivity.resources,
                            RegistrationActivity.resources.getString(R.string.ERR_MSG_INVALID_PASSWORD));
                    return;
                }

                cUserBeanTMP.setEmail(emailData);
                cUserBeanTMP.setUsername(usernameData);
                cUserBeanTMP.setPassword(passData);

                // An admin type is sent only when the cached user already has it; every other
                // request goes out as USER.
                if (SysConstants_TMP.isAdmin(TempDataBase_TMP.getUserBean().getType()))
                    cUserBeanTMP.setType(TempDataBase_TMP.getUserBean().getType());
                else
                    cUserBeanTMP.setType(SysConstants_TMP.USER_TYPEs.USER.toString());

                // true makes failures of this user-started call show an alert, unlike the
                // automatic calls from autoLogin.
                CallLoginService(cUserBeanTMP, true);
            }
        });
        forgotLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every stored identity and moves to the register screen.
                logout();
            }
        });
    }

    private void logout() {
        // In-memory user and both preference stores are cleared before navigating, so no stored
        // identity is left for findLocalUser to reuse.
        TempDataBase_TMP.setUserBean(null);
        new SharedPreferencesIO_TMP(context).deleteUserInfo();
        new SharedPreferencesIO(context).deleteUserInfo();
        new GOTO().registerActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_REGISTRATION_ID);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the email field's window token to close the soft keyboard for this window before
        // the network call starts.
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    private void findLocalUser() {
        // Skips the lookup when the cached user already has a valid email and the email field is
        // filled, so a later resume does not repeat the network calls.
        if (SysConstants_TMP.isEmail(TempDataBase_TMP.getUserBean().getEmail()) && !TextUtils.isEmpty(email.getText()))
            return;
        else {
            // Two stores are read: SharedPreferencesIO supplies the email, SharedPreferencesIO_TMP
            // the username, password and type saved after a successful login.
            UserBean_TMP cUserBean = new SharedPreferencesIO_TMP(context).getUserInfo();
            UserBean cUserBeanNew = new SharedPreferencesIO(context).getUserInfo();
            // Without a stored email there is nothing to log in with, so the app moves to the
            // register screen instead.
            if (!SysConstants_TMP.isNull(cUserBeanNew.getEmail())) {

                email.setText(cUserBeanNew.getEmail());

                if (!SysConstants_TMP.isNull(cUserBean.getUsername()))
                    username.setText(cUserBean.getUsername());

                // The email from the other store fills a missing one so the checks below and the
                // admin check can use it.
                if (SysConstants_TMP.isNull(cUserBean.getEmail()))
                    cUserBean.setEmail(cUserBeanNew.getEmail());

                Log.e("@", "findLocalUser@USER:: " + cUserBean.toString());
                // Example: a stored USER with email and username goes straight to login; an admin
                // also needs a saved password; anything else, such as an email with no username,
                // asks the server whether that email is an admin.
                if (!SysConstants_TMP.isNull(cUserBean.getEmail()) && !SysConstants_TMP.isNull(cUserBean.getUsername()) &&
                        SysConstants_TMP.isUser(cUserBean.getType()))
                    autoLogin(cUserBean);
                else if (!SysConstants_TMP.isNull(cUserBean.getEmail()) && !SysConstants_TMP.isNull(cUserBean.getUsername()) &&
                        !SysConstants_TMP.isNull(cUserBean.getPassword()) && SysConstants_TMP.isAdmin(cUserBean.getType()))
                    autoLogin(cUserBean);
                else
                    CallIsAdminService(cUserBean);
            } else
                new GOTO().registerActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_REGISTRATION_ID);
        }
    }

    /**
     * Returns without any message on missing or invalid data; the calls below pass false, so
     * automatic attempts show no error alert.
     */
    private void autoLogin(UserBean_TMP cUserBeanTMP) {
        if (cUserBeanTMP == null) return;
        else if (!SysConstants_TMP.isEmail(cUserBeanTMP.getEmail()))
            return;
        else if (!SysConstants_TMP.isUsername(cUserBeanTMP.getUsername()))
            return;

        Log.e("@", "autoLogin@USER:: " + cUserBeanTMP.toString());
        // Admins also need a password that passes isPassword; any other type is ignored.
        if (SysConstants_TMP.isUser(cUserBeanTMP.getType()))
            CallLoginService(cUserBeanTMP, false);
        else if (SysConstants_TMP.isAdmin(cUserBeanTMP.getType()) && SysConstants_TMP.isPassword(cUserBeanTMP.getPassword()))
            CallLoginService(cUserBeanTMP, false);
    }

    private void CallIsAdminService(UserBean_TMP cUserBeanTMP) {
        if (cUserBeanTMP == null) return;
        else if (!SysConstants_TMP.isEmail(cUserBeanTMP.getEmail()))
            return;

        // Read before the call so the locally known password can be put back into the server's
        // user object if it turns out to be an admin.
        String cPass = cUserBeanTMP.getPassword();

        Call<UserResponse> call;

        call = apiInterface.CheckIsAdmin(cUserBeanTMP.getEmail());

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                Log.e("@", "--onResponse");
                UserResponse mResponse;
                ErrorResponse eResponse;

                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                // Only status 200 counts as success; any other code, 201 included, goes to the
                // error branch, which only logs.
                if (response.code() == 200) {

                    mResponse = response.body();
                    if (mResponse != null) {
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        UserBean_TMP cUserBeanTMP = mResponse.getcUserBeanTMP();

                        if (cUserBeanTMP != null) {
                            // The server's user becomes the cached one, so later button presses
                            // use its type for the password check and the type sent.
                            TempDataBase_TMP.setUserBean(cUserBeanTMP);

                            Log.e("@", "--mResponse:: " + cUserBeanTMP.getEmail());
                            Log.e("@", "--mResponse:: " + cUserBeanTMP.getUsername());

                            username.setText(cUserBeanTMP.getUsername());

                            // An admin result reveals the password field and restores the local
                            // password, so autoLogin proceeds only if that password passes
                            // isPassword; otherwise the admin has to type it and press the button.
                            if (SysConstants_TMP.isAdmin(cUserBeanTMP.getType())) {
                                pass.setVisibility(View.VISIBLE);
                                cUserBeanTMP.setPassword(cPass);
                            }

                            autoLogin(cUserBeanTMP);

                        }
                    }

                } else {
                    // The error body is parsed only for logging; nothing is shown to the user on
                    // this path.
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement json_element = jsonParser.parse((response.errorBody().string()));
                        ErrorResponse eResponse1 = new Gson().fromJson(json_element, ErrorResponse.class);
                        eResponse = eResponse1;
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                    } catch (NullPointerException e) {
                        Log.e("@onResponse", "--NullPointerException:: " + e.toString());
                    } catch (JsonSyntaxException e) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + e.toString());
                    } catch (IOException e) {
                        Log.e("@onResponse", "--IOException:: " + e.toString());
                    } catch (Exception e) {
                        Log.e("@onResponse", "--Exception:: " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.e("@", "--onFailure");
                if (call != null) Log.e("@", "--call:: " + call.toString());
                if (t != null) Log.e("@", "--Throwable:: " + t.toString());
                // On a network failure the password field is hidden again, so the button handler
                // skips the password check.
                pass.setVisibility(View.GONE);
                call.cancel();
            }
        });
    }

    private void CallLoginService(UserBean_TMP cUserBeanTMP, boolean ShowError) {

        // Marks the request as coming from Android before it is sent.
        cUserBeanTMP.setResource(SysConstants_TMP.USER_RESOURCEs.ANDROID.toString());

        // Kept so the typed or stored password can be copied into the user object the server
        // returns.
        String cPass = cUserBeanTMP.getPassword();

        // Disabled to block duplicate submissions until onResponse or onFailure re-enables it.
        loginBtn.setEnabled(false);

        Call<UserResponse> call;

        call = apiInterface.LoginOrRegister(cUserBeanTMP);

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                Log.e("@", "--onResponse");
                loginBtn.setEnabled(true);

                UserResponse mResponse;
                ErrorResponse eResponse;

                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                if (response.code() == 200) {

                    mResponse = response.body();
                    if (mResponse != null) {
                        UserBean_TMP cUserBeanTMP;
                        Log.e("@", "--mResponse:: " + mResponse.getStatusCode());
                        cUserBeanTMP = mResponse.getcUserBeanTMP();

                        if (cUserBeanTMP != null) {
                            Log.e("@", "--mResponse:: " + cUserBeanTMP.getEmail());
                            Log.e("@", "--mResponse:: " + cUserBeanTMP.getUsername());
                            cUserBeanTMP.setPassword(cPass);//Adding password which came from inputs data

                            // Saved in memory and in SharedPreferencesIO_TMP, which findLocalUser
                            // reads on the next resume to log in automatically.
                            TempDataBase_TMP.setUserBean(cUserBeanTMP);

                            new SharedPreferencesIO_TMP(context).setUserInfo(cUserBeanTMP);
                        }

                        // The success toast appears for any 200 reply with a body, including
                        // automatic logins and replies without a user.
                        new AppToast().showNormalMsg(context, mainLayout, resources.getString(R.string.successfully_registered), true);

                        // Verified users go to the home screen, unverified ones to verification,
                        // and a 200 reply with no user clears stored data through logout.
                        if (cUserBeanTMP != null && cUserBeanTMP.isVerified())
                            new GOTO().EqrabookHomeActivity(activity, context, 23);
                        else if (cUserBeanTMP != null && !cUserBeanTMP.isVerified())
                            new GOTO().VerificationActivity(activity, context, SysConstants_TMP.ACTIVITY_EQRABOOK_REGISTRATION_ID);
                        else
                            logout();
                    }


                } else {
                    // Falls back to the generic error when the error body can't be read or parsed
                    String Error = APITranslateError.getError(null, resources);
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement json_element = jsonParser.parse((response.errorBody().string()));
                        ErrorResponse eResponse1 = new Gson().fromJson(json_element, ErrorResponse.class);
                        eResponse = eResponse1;
                        Log.e("@", "--eResponse:: " + eResponse.getStatusCode());
                        Log.e("@", "--eResponse:: " + eResponse.getMessage());
                        // The parsed message is translated for display; if reading or parsing
                        // throws, the catches only log and the generic text stays.
                        Error = APITranslateError.getError(eResponse.getMessage(), resources);
                    } catch (NullPointerException e) {
                        Log.e("@onResponse", "--NullPointerException:: " + e.toString());
                    } catch (JsonSyntaxException e) {
                        Log.e("@onResponse", "--JsonSyntaxException:: " + e.toString());
                    } catch (IOException e) {
                        Log.e("@onResponse", "--IOException:: " + e.toString());
                    } catch (Exception e) {
                        Log.e("@onResponse", "--Exception:: " + e.toString());
                    } finally {
                        // finally runs whether parsing worked or not, so a user-started call gets
                        // exactly one alert either way.
                        if (ShowError)
                            new ErrorAlert().show(RegistrationActivity.this.activity, resources, Error);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.e("@", "--onFailure");
                loginBtn.setEnabled(true);
                if (call != null) Log.e("@", "--call:: " + call.toString());
                if (t != null) Log.e("@", "--Throwable:: " + t.toString());
                call.cancel();
                // Network failures get the generic message; automatic calls pass false and stay
                // silent.
                String Error = APITranslateError.getError(null, resources);
                if (ShowError)
                    new ErrorAlert().show(RegistrationActivity.this.activity, resources, Error);
            }
        });
    }

}
