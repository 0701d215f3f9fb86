package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The reciter list from a stand-in of the Quran cloud REST service (alquran.cloud.url); a tap stores the choice. */
@RunWith(RobolectricTestRunner.class)
public class ReciterOnlineActivityTest {
    private static final String EDITIONS = "{\"code\":200,\"status\":\"OK\",\"data\":["
            + "{\"identifier\":\"ar.alafasy\",\"language\":\"ar\",\"name\":\"a\",\"englishName\":\"Alafasy\",\"format\":\"audio\",\"type\":\"versebyverse\"},"
            + "{\"identifier\":\"ar.husary\",\"language\":\"ar\",\"name\":\"h\",\"englishName\":\"Husary\",\"format\":\"audio\",\"type\":\"versebyverse\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> asked = new ArrayList<>();
    private HttpServer cloud;

    @Before
    public void noCachedList() {
        TempDataBase.setReciter2Models(new ArrayList<>());
    }

    @After
    public void stop() {
        System.clearProperty("alquran.cloud.url");
        if (cloud != null) cloud.stop(0);
    }

    private void serve(int status, String body) throws Exception {
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        cloud.start();
        System.setProperty("alquran.cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theAudioEditionsAreListedWithTheChosenOneMarkedAndATapStoresTheNewChoice() throws Exception {
        serve(200, EDITIONS);
        new SharedPreferencesIO(app).setReciterIdentifier("ar.husary");
        ReciterOnlineActivity reciters = Robolectric.buildActivity(ReciterOnlineActivity.class).setup().get();
        ListView list = reciters.findViewById(R.id.listViewReciterActivity);
        Wait.until(() -> list.getAdapter() != null);

        assertEquals("/v1/edition?format=audio&language=ar", asked.get(0));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.Alafasy), ((TextView) row(list, 0).findViewById(R.id.btnReciterAdapter)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iconReciterAdapter).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iconReciterAdapter).getVisibility());

        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("ar.alafasy", new SharedPreferencesIO(app).getReciterIdentifier());
        assertTrue(reciters.isFinishing());
    }

    @Test
    public void aServerErrorOrNoServerShowsAnError() throws Exception {
        serve(500, "{}");
        ReciterOnlineActivity reciters = Robolectric.buildActivity(ReciterOnlineActivity.class).setup().get();
        assertEquals(app.getString(R.string.server_error), message(Wait.dialog()));
        assertTrue(((ListView) reciters.findViewById(R.id.listViewReciterActivity)).getAdapter() == null);
        stop();

        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("alquran.cloud.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        org.robolectric.shadows.ShadowDialog.reset();
        Robolectric.buildActivity(ReciterOnlineActivity.class).setup();
        assertEquals(app.getString(R.string.interent_error_body_value), message(Wait.dialog()));
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
