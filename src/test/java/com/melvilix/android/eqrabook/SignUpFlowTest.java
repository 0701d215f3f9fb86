/*
 * Drives the community screens through Robolectric against the fixture's server. From the main
 * screen's tile, RegistrationActivity either sends someone with no main-app account to
 * RegisterActivity, signs in a known member with the main app's stored email, or asks an admin for
 * a password. Each intent a screen starts is fed to Robolectric.buildActivity to play the next
 * screen. Wait runs the main looper while the screens' background calls finish. Before each test,
 * the fixture is made new and TempDataBase_TMP's user is cleared.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.server.RegistryServer;
import com.android.eqra.fobeid.utility.SysConstants;
import com.google.android.material.tabs.TabLayout;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.activity.*;
import com.melvilix.android.tasmee.*;
import com.melvilix.android.tasmee.ui.activity.ModesActivity;
import com.melvilix.android.tasmee.ui.activity.RegisterActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.*;

/** The community from the main screen's tile, against BookServer: the app's sign-up, signing in, activation by mail, the home (J1-J3). */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BookFixture book;

    @Before
    public void startServer() throws Exception {
        book = new BookFixture();
        // Clearing this keeps a member signed in by an earlier test from being seen by the next
        // one.
        TempDataBase_TMP.setUserBean(null);
    }

    @After
    public void stopServer() {
        book.server.stop();
    }

    /** Opened from the tile, with the main app signed in under this mail. */
    private RegistrationActivity openAs(String email) {
        UserBean main = new UserBean();
        main.setEmail(email);
        // Only the email is set on the main app's user; it is stored before the screen is built
        // right after.
        new SharedPreferencesIO(app).setUserInfo(main);
        // The extra 12 is the value the main screen's tile puts on its intent, as
        // ModesActivityTest checks.
        return Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 12)).setup().get();
    }

    /** A member who joined on another device and has not activated the account. */
    private void joinedElsewhere(String email, String username) throws Exception {
        UserBean_TMP u = new UserBean_TMP();
        u.setEmail(email);
        u.setUsername(username);
        u.setType("USER");
        u.setResource("ANDROID");
        // Registers straight through the API with no screen, and the answer is not checked. As
        // ServerErrorTextTest shows, such an account starts unverified.
        book.api.LoginOrRegister(u).execute();
    }

    private static String text(android.app.Activity screen, int id) {
        // EditText extends TextView, so this reads input fields as well as labels.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewUserSignsUpInTheAppFromTheTileAndThenJoins() throws Exception {
        RegistryServer registry = new RegistryServer();
        // The registry's address reaches the app only through this system property; the finally
        // block clears it and stops the registry, even when an assertion fails.
        System.setProperty("registry.url", registry.url());
        try {
            ModesActivity modes = Robolectric.buildActivity(ModesActivity.class).setup().get();
            modes.findViewById(R.id.eqrabookLayoutModeListInclude).performClick();
            Intent book = shadowOf(modes).getNextStartedActivity();
            // Taking the first intent leaves the promotion queued; clearing it keeps later checks
            // on the main screen from seeing it.
            shadowOf(modes).clearNextStartedActivities(); // the main screen's promotion
            assertEquals(RegistrationActivity.class.getName(), Wait.screen(book));
            // The controller is kept so the tile screen can be paused and resumed once sign-up in
            // the main app is done.
            ActivityController<RegistrationActivity> tile = Robolectric.buildActivity(RegistrationActivity.class, book).setup();
            // With no main-app user stored, the tile screen sends the user to RegisterActivity.
            Intent register = Wait.started(tile.get());
            assertEquals(RegisterActivity.class.getName(), Wait.screen(register));
            RegisterActivity leave = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
            // Leaving sign-up goes to the main screen and finishes RegisterActivity. The tile
            // screen starts nothing more.
            leave.onBackPressed();
            assertEquals(ModesActivity.class.getName(), Wait.screen(shadowOf(leave).getNextStartedActivity()));
            assertTrue(leave.isFinishing());
            assertNull(shadowOf(tile.get()).getNextStartedActivity());

            // A second RegisterActivity is built from the same intent, because the first one has
            // finished.
            RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
            EditText email = signUp.findViewById(R.id.emailRegisterActivity);
            // "new.reader@" has no domain, so a dialog shows the invalid-email text and the main
            // app stores no email.
            email.setText("new.reader@");
            signUp.findViewById(R.id.registerBtnRegisterActivity).performClick();
            assertEquals(app.getString(R.string.ERR_MSG_INVALID_EMAIL), Wait.message(Wait.dialog()));
            Wait.dialog().dismiss();
            assertNull(new SharedPreferencesIO(app).getUserInfo().getEmail());

            email.setText("new.reader@eqra.example");
            signUp.findViewById(R.id.registerBtnRegisterActivity).performClick();
            // With a valid email, the screen finishes once the main app's account exists; the
            // stored user key shows that.
            Wait.until(signUp::isFinishing);
            assertNotNull(new SharedPreferencesIO(app).getUserInfo().getUserKey());
            // After pause and resume, the tile screen shows the newly stored email. Sending a new
            // username then leads to VerificationActivity, because the account is not yet active.
            RegistrationActivity join = tile.pause().resume().get();
            assertEquals("new.reader@eqra.example", text(join, R.id.emailRegistrationActivity));
            ((EditText) join.findViewById(R.id.usernameRegistrationActivity)).setText("newreader");
            join.findViewById(R.id.loginBtnRegistrationActivity).performClick();
            assertEquals(VerificationActivity.class.getName(), Wait.screen(Wait.started(join)));
        } finally {
            System.clearProperty("registry.url");
            registry.stop();
        }
    }

    @Test
    public void aKnownMemberIsSignedInWithTheMainAppsMailActivatesByMailAndAfterLogoutReachesTheHome() throws Exception {
        joinedElsewhere("reader@eqra.example", "reader1");
        RegistrationActivity join = openAs("reader@eqra.example");
        // For a known member the email field is disabled. The screen fills in the username from
        // the server, shows the registered toast and moves on to verification without a tap.
        assertFalse(join.findViewById(R.id.emailRegistrationActivity).isEnabled());
        Intent verify = Wait.started(join);
        assertEquals(VerificationActivity.class.getName(), Wait.screen(verify));
        assertEquals("reader1", text(join, R.id.usernameRegistrationActivity));
        Wait.until(() -> app.getString(R.string.successfully_registered).equals(ShadowToast.getTextOfLatestToast()));

        VerificationActivity activation = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        assertEquals(app.getString(R.string.go_to_inbox_email, "reader@eqra.example"), text(activation, R.id.gotoInboxLableVerificationActivity));
        // The mail exists before the resend button is touched, so it was sent at sign-up.
        assertNotNull(book.server.mailTo("reader@eqra.example")); // mailed at sign-up, before any resend
        activation.findViewById(R.id.resendActivationBtnVerificationActivity).performClick();
        Wait.until(() -> app.getString(R.string.INFO_MSG_SENT_VERIFY_EMAIL).equals(ShadowToast.getTextOfLatestToast()));
        // Fetching the mailed link activates the account on the server while the verification
        // screen is still open.
        new OkHttpClient().newCall(new Request.Builder().url(book.server.mailTo("reader@eqra.example")).build()).execute().close();
        // Logging out goes to the main screen and clears the email from both the main app's
        // preferences and TempDataBase_TMP.
        activation.findViewById(R.id.log_outLableRegistrationActivity).performClick();
        assertEquals(ModesActivity.class.getName(), Wait.screen(shadowOf(activation).getNextStartedActivity()));
        assertNull(new SharedPreferencesIO(app).getUserInfo().getEmail());
        assertNull(TempDataBase_TMP.getUserBean().getEmail());

        // back on the tile, the member is signed in again and, now active, goes to the home
        Intent home = Wait.started(openAs("reader@eqra.example"));
        // The member is now verified, so the same openAs leads to HomeActivity instead of
        // verification.
        assertEquals(HomeActivity.class.getName(), Wait.screen(home));
        HomeActivity community = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewPager pages = community.findViewById(R.id.viewPagerBookHome);
        // A member gets two tabs, and the pager moves to page 1 after setup.
        assertEquals(2, ((TabLayout) community.findViewById(R.id.tabLayoutBookHome)).getTabCount());
        Wait.until(() -> pages.getCurrentItem() == 1);
    }

    @Test
    public void anAdminIsAskedForThePasswordAndSeesTheModerationTabs() throws Exception {
        // The password that later signs in, secret1, goes with this admin; "moderator" is the
        // username the screen fills in.
        book.admin("admin@eqra.example", "moderator");
        RegistrationActivity join = openAs("admin@eqra.example");
        EditText password = join.findViewById(R.id.passRegistrationActivity);
        // The password field only shows once the screen has learned the account is an admin, so
        // the test waits for it.
        Wait.until(() -> password.getVisibility() == View.VISIBLE);
        assertEquals("moderator", text(join, R.id.usernameRegistrationActivity));
        password.setText("wrong1");
        join.findViewById(R.id.loginBtnRegistrationActivity).performClick();
        // A wrong password gives the dialog text that names email, username and password.
        assertEquals(app.getString(R.string.ERR_MSG_INVALID_EMAIL_OR_USERNAME_PASSWORD), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();

        password.setText("secret1");
        join.findViewById(R.id.loginBtnRegistrationActivity).performClick();
        HomeActivity community = Robolectric.buildActivity(HomeActivity.class, Wait.started(join)).setup().get();
        // An admin's home has four tabs, against two for a member.
        assertEquals(4, ((TabLayout) community.findViewById(R.id.tabLayoutBookHome)).getTabCount());
    }

    @Test
    public void aResendThatCannotReachTheServerShowsTheErrorAndCanBeTappedAgain() throws Exception {
        joinedElsewhere("reader@eqra.example", "reader1");
        Intent verify = Wait.started(openAs("reader@eqra.example"));
        VerificationActivity activation = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        // The server is stopped after the verification screen is set up, so only the resend fails.
        // Its error dialog shows server_error, and the button stays enabled for another try.
        book.server.stop();
        View resend = activation.findViewById(R.id.resendActivationBtnVerificationActivity);
        resend.performClick();
        assertEquals(app.getString(R.string.server_error), Wait.message(Wait.dialog()));
        assertTrue(resend.isEnabled());
    }
}
