/*
 * Robolectric tests of the reciter-choosing screen, run against a local QuranAudioServer whose
 * address reaches the app through the "alquran.cloud.url" system property. Each test starts a
 * fresh server and sets the property before any screen opens, and teardown clears the property
 * before stopping the server. Every screen is opened through open(), which first empties the
 * cached reciter list. The tests then check the request paths the server recorded, the rows the
 * list shows, or the error dialog that appears.
 */
package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.*;

import com.android.eqra.fobeid.io.tmp.*;
import com.android.eqra.fobeid.server.QuranAudioServer;
import com.melvilix.android.tasmee.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** The reciter list from the Quran cloud service's stand-in (alquran.cloud.url); a tap stores the choice, which the settings row names. */
@RunWith(RobolectricTestRunner.class)
public class ReciterOnlineActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QuranAudioServer cloud;

    @Before
    public void start() throws Exception {
        cloud = new QuranAudioServer();
        System.setProperty("alquran.cloud.url", cloud.url());
    }

    @After
    public void stop() {
        System.clearProperty("alquran.cloud.url");
        cloud.stop();
    }

    private ReciterOnlineActivity open() {
        // An empty cached list leaves the screen nothing to show until it asks the server, so each
        // test sees its own request.
        TempDataBase.setReciter2Models(new ArrayList<>());
        return Robolectric.buildActivity(ReciterOnlineActivity.class).setup().get();
    }

    @Test
    public void theAudioEditionsAreListedWithTheChosenOneMarkedAndATapStoresTheNewChoice() throws Exception {
        new SharedPreferencesIO(app).setReciterIdentifier("ar.husary");
        ReciterOnlineActivity reciters = open();
        ListView list = reciters.findViewById(R.id.listViewReciterActivity);
        // The adapter is only set after the HTTP answer is handled, so the test polls for it
        // rather than asserting right after setup.
        Wait.until(() -> list.getAdapter() != null);
        // Exactly one request was made, and it carried both the audio format and the Arabic
        // language query.
        assertEquals("[/v1/edition?format=audio&language=ar]", cloud.asked().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.Alafasy), ((TextView) first.findViewById(R.id.btnReciterAdapter)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.iconReciterAdapter).getVisibility());
        // Row 0 has its check icon hidden and row 1 has it shown, so the mark follows the stored
        // "ar.husary" identifier rather than list position.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iconReciterAdapter).getVisibility());

        // The click stores the row's identifier and closes the screen. A freshly built settings
        // screen then reads that preference back, so the choice travels through shared preferences
        // and not through an activity result.
        list.performItemClick(first, 0, 0);
        assertEquals("ar.alafasy", new SharedPreferencesIO(app).getReciterIdentifier());
        assertTrue(reciters.isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.Alafasy), ((TextView) settings.findViewById(R.id.reciterLabelSettingsActivity)).getText().toString());
    }

    @Test
    public void aServiceThatCannotBeReachedShowsTheInternetErrorAndNoList() throws Exception {
        // Stopping the server first makes the connection fail, so the internet error dialog
        // appears and no adapter is ever set.
        cloud.stop();
        ReciterOnlineActivity reciters = open();
        assertEquals(app.getString(R.string.interent_error_body_value), Wait.message(Wait.dialog()));
        assertNull(((ListView) reciters.findViewById(R.id.listViewReciterActivity)).getAdapter());
    }

    @Test
    public void anEmptyEditionListShowsTheServerErrorAfterOneRequest() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which getAddress().getPort() reports
        // afterwards. The handler records each path and answers 200 with an empty data array.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"code\":200,\"status\":\"OK\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        empty.start();
        try {
            System.setProperty("alquran.cloud.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            open();
            assertEquals(app.getString(R.string.server_error), Wait.message(Wait.dialog()));
            // getPath drops the query string, which is why only "/v1/edition" appears. One entry
            // shows that the empty answer ends in the server error without a second request.
            assertEquals(List.of("/v1/edition"), asked);
        } finally {
            // The server is stopped in finally with no delay, so a failed assertion does not leave
            // its port bound.
            empty.stop(0);
        }
    }
}
