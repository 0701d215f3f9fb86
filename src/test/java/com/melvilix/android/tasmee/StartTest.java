package com.melvilix.android.tasmee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.eqra.fobeid.expansion.ExpansionFileDownloaderService;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.ui.activity.LanguageActivity;
import com.melvilix.android.tasmee.ui.activity.ModesActivity;
import com.melvilix.android.tasmee.ui.activity.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start as the launcher opens it (LogoActivity), and the language screen it leads to on the first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String data = IO_Environment.getAppDirectory(app) + SysConstants.APP_DIR;
    private ExpansionFileDownloaderService downloader;
    private HttpServer store;

    @Before
    public void offlineStoreAndDownloader() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("store.version.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        downloader = Robolectric.buildService(ExpansionFileDownloaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExpansionFileDownloaderService.class), downloader.onBind(null));
    }

    @After
    public void clear() {
        System.clearProperty("store.version.url");
        if (store != null) store.stop(0);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private LogoActivity startWithLanguageAndStorage() {
        new SharedPreferencesIO(app).setLatestLocale("en", "English");
        shadowOf(app).grantPermissions(SysConstants.APP_SOME_PERMISSIONS);
        return Robolectric.buildActivity(LogoActivity.class, launcher()).setup().get();
    }

    /** The expansion download the start asks for, run until the licence stand-in answers. */
    private void runDownloadService() {
        Wait.until(() -> {
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null && s.getComponent() != null && Wait.screen(s).equals(ExpansionFileDownloaderService.class.getName())) {
                downloader.onStartCommand(s, 0, 1);
                return true;
            }
            return false;
        });
    }

    /**
     * The next question or error the start shows (not its download progress). Stops at the first one: the
     * downloader stand-in answers the start's pause request with "paused", the start answers that with "continue",
     * and the refused licence then comes round again and again.
     */
    private static Dialog alert() {
        Wait.stepUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartOpensTheLanguageListAndAPickedLanguageIsStoredAndLeadsBackToTheStart() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher()).setup().get();
        Intent next = Wait.started(logo);
        assertEquals(LanguageActivity.class.getName(), Wait.screen(next));
        assertEquals(1, next.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertTrue(logo.isFinishing());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(R.id.listViewLanguageActivity);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("English", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.btnLanguageAdapter)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(LogoActivity.class.getName(), Wait.screen(Wait.started(languages)));
        assertEquals("en", new SharedPreferencesIO(app).getLatestLocale());
        assertEquals("English", new SharedPreferencesIO(app).getLocaleLanguage());
    }

    @Test
    public void withALanguageAndStorageTheStartPreparesTheDataAndTheRefusedExpansionDownloadsSkipOpensTheModes() throws Exception {
        File stale = new File(data + "/jpg/1.jpg");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        LogoActivity logo = startWithLanguageAndStorage();
        runDownloadService();
        Dialog error = alert();
        assertEquals(app.getString(R.string.interent_error_body_value), message(error));

        for (String dir : new String[]{"/db", "/audio/me", "/audio/reciters", "/helpMe", "/SCREENSHOTS"}) {
            assertTrue(dir, new File(data + dir).isDirectory());
        }
        assertTrue(new File(data + "/db/QuranSearch.db").length() > 0);
        assertTrue(new File(data + "/db/an4_v0_02.db").length() > 0);
        assertFalse(stale.exists());

        error.findViewById(android.R.id.button1).performClick();
        Wait.stepUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent modes = shadowOf(logo).getNextStartedActivity();
        assertEquals(ModesActivity.class.getName(), Wait.screen(modes));
        assertEquals(1, modes.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void anExpansionFileOfAnotherSizeIsNotUnpackedAndTheStartGoesOnToTheModes() throws Exception {
        File obb = new File(IO_Environment.getAppDirectory(app) + "/Android/obb/" + app.getPackageName()
                + "/main.1015." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("json750/1.json"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
        }

        LogoActivity logo = startWithLanguageAndStorage();
        assertEquals(ModesActivity.class.getName(), Wait.screen(Wait.started(logo)));
        assertFalse(new File(data + "/json750/1.json").exists());
        assertTrue(obb.exists());
    }

    @Test
    public void aNewerVersionInTheStoreAsksToUpdateYesOpensTheStoreSkipGoesOnWithTheStart() throws Exception {
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            byte[] body = "{\"version\":\"2.0.0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        store.start();
        System.setProperty("store.version.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/");

        LogoActivity logo = startWithLanguageAndStorage();
        Dialog ask = alert();
        assertEquals(app.getString(R.string.update_msg_tasmee), message(ask));
        ask.findViewById(android.R.id.button1).performClick();
        Intent market = Wait.started(logo);
        assertEquals("market://details?id=com.melvilix.android.tasmee", market.getDataString());

        ask.findViewById(android.R.id.button2).performClick();
        runDownloadService();
        assertEquals(app.getString(R.string.interent_error_body_value), message(alert()));
    }

    @Test
    public void withoutStoragePermissionTheStartAsksForItAndPreparesNothing() {
        new SharedPreferencesIO(app).setLatestLocale("en", "English");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher()).setup().get();
        Wait.until(() -> shadowOf(logo).getLastRequestedPermission() != null);
        assertEquals(123, shadowOf(logo).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(logo).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(new File(data + "/db").exists());
        Intent asked = shadowOf(logo).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertEquals(null, shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void aLanguagePickedFromTheSettingsLeadsBackToTheSettings() {
        Intent fromSettings = new Intent(app, LanguageActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 5);
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, fromSettings).setup().get();
        ListView list = languages.findViewById(R.id.listViewLanguageActivity);
        Wait.until(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Intent back = Wait.started(languages);
        assertEquals(SettingsActivity.class.getName(), Wait.screen(back));
        assertEquals(2, back.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertEquals("fr", new SharedPreferencesIO(app).getLatestLocale());
    }
}
