/*
 * Tests LogoActivity as the launcher starts it. With no stored locale, it goes to
 * LanguageActivity. With a locale and permissions, it prepares the data folders, starts
 * ExpansionFileDownloaderService, shows the internet error, and opens ModesActivity on that
 * dialog's positive button. Before each test, store.version.url points at a port with nothing
 * listening, so the version check fails unless a test starts its own HttpServer. The downloader is
 * built by hand and registered for bindService, and its onStartCommand is called when the start
 * asks for it.
 */
package com.melvilix.android.tasmee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.ListView;

import com.android.eqra.fobeid.expansion.ExpansionFileDownloaderService;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.ui.activity.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.net.*;

/** The start as the launcher opens it (LogoActivity), and the language screen of the first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's data folder; the start creates its subfolders and databases here.
     */
    private final String data = IO_Environment.getAppDirectory(app) + SysConstants.APP_DIR;
    private ExpansionFileDownloaderService downloader;
    private HttpServer store;

    @Before
    public void unreachableStoreAndBindableDownloader() throws Exception {
        // Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
        // listening on it.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("store.version.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        downloader = Robolectric.buildService(ExpansionFileDownloaderService.class).create().get();
        // Binding to the downloader returns the binder of this instance, so the start talks to the
        // service built by hand.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExpansionFileDownloaderService.class), downloader.onBind(null));
    }

    @After
    public void clear() {
        System.clearProperty("store.version.url");
        // Only the update test sets store, so the other tests skip this.
        if (store != null) store.stop(0);
    }

    private ActivityController<LogoActivity> start(boolean languageAndStorage) {
        if (languageAndStorage) {
            // Without a stored locale and granted permissions, the start goes to the language
            // screen instead of preparing data.
            new SharedPreferencesIO(app).setLatestLocale("en", "English");
            shadowOf(app).grantPermissions(SysConstants.APP_SOME_PERMISSIONS);
        }
        return Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The expansion download the start asks for, run until the licence stand-in refuses it. */
    private void runDownloadService() {
        Wait.until(() -> {
            Intent s = shadowOf(app).getNextStartedService();
            // Queued services that are something else, or have no component, are taken off the
            // queue and skipped; the component check keeps Wait.screen from throwing on them.
            boolean found = s != null && s.getComponent() != null && Wait.screen(s).equals(ExpansionFileDownloaderService.class.getName());
            if (found) downloader.onStartCommand(s, 0, 1);
            return found;
        });
    }

    /** The first question or error shown (the downloader stand-in answers "pause" with "paused", the start that with "continue"...). */
    private static Dialog alert() {
        // Stepping task by task stops at the first dialog shown. Progress dialogs are passed over,
        // because the question or error comes after them.
        Wait.stepUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(LanguageActivity languages, int row) {
        ListView list = languages.findViewById(R.id.listViewLanguageActivity);
        Wait.until(() -> list.getAdapter() != null);
        // The row's view comes from the list's own adapter, and both position and id are the row
        // index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void firstStartOpensTheLanguagesAndAPickedOneIsStoredAndLeadsBackToTheStart() {
        LogoActivity logo = start(false).get();
        Intent next = Wait.started(logo);
        // Class name and extra are joined into one string, such as "...LanguageActivity1", so a
        // single assert checks both.
        assertEquals(LanguageActivity.class.getName() + 1, Wait.screen(next) + next.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertTrue(logo.isFinishing());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        pick(languages, 1);
        assertEquals(LogoActivity.class.getName(), Wait.screen(Wait.started(languages)));
        assertEquals("en", new SharedPreferencesIO(app).getLatestLocale());
        assertEquals("English", new SharedPreferencesIO(app).getLocaleLanguage());
    }

    @Test
    public void theStartPreparesTheDataAndSkipOnTheRefusedExpansionDownloadOpensTheModes() throws Exception {
        // A file left under jpg before the start; the start must delete it.
        File stale = new File(data + "/jpg/1.jpg");
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());

        LogoActivity logo = start(true).get();
        runDownloadService();
        Dialog error = alert();
        assertEquals(app.getString(R.string.interent_error_body_value), Wait.message(error));
        for (String dir : new String[]{"/db", "/audio/me", "/audio/reciters", "/helpMe", "/SCREENSHOTS"}) {
            // The folder name is the assert message, so a failure shows which folder is missing.
            assertTrue(dir, new File(data + dir).isDirectory());
        }
        // Both databases must be non-empty files after the start.
        assertTrue(new File(data + "/db/QuranSearch.db").length() > 0);
        assertTrue(new File(data + "/db/an4_v0_02.db").length() > 0);
        assertFalse(stale.exists());

        error.findViewById(android.R.id.button1).performClick();
        // Stepping stops as soon as the next screen is queued after the button is clicked.
        Wait.stepUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent modes = shadowOf(logo).getNextStartedActivity();
        assertEquals(ModesActivity.class.getName() + 1, Wait.screen(modes) + modes.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void aNewerVersionInTheStoreAsksToUpdateYesOpensTheStoreSkipGoesOn() throws Exception {
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            // Any path on this server answers with version 2.0.0, so the start offers an update.
            byte[] body = "{\"version\":\"2.0.0\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        store.start();
        System.setProperty("store.version.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/");

        ActivityController<LogoActivity> logo = start(true);
        Dialog ask = alert();
        assertEquals(app.getString(R.string.update_msg_tasmee), Wait.message(ask));
        ask.findViewById(android.R.id.button1).performClick();
        // Yes opens the app's store page through a market URI.
        assertEquals("market://details?id=com.melvilix.android.tasmee", Wait.started(logo.get()).getDataString());
        // Pause and resume play the return from the store. The update question is then asked again
        // as a new dialog, and its second button skips on to the download.
        logo.pause().resume();
        Wait.until(() -> ShadowDialog.getLatestDialog() != ask);
        alert().findViewById(android.R.id.button2).performClick();
        runDownloadService();
        assertEquals(app.getString(R.string.interent_error_body_value), Wait.message(alert()));
    }
}
