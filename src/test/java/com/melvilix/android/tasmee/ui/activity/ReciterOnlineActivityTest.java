package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.*;

import com.android.eqra.fobeid.io.tmp.*;
import com.melvilix.android.tasmee.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;

/** The reciter list from a stand-in of the Quran cloud REST service (alquran.cloud.url); a tap stores the choice. */
@RunWith(RobolectricTestRunner.class)
public class ReciterOnlineActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer cloud;
    private String asked;

    @After
    public void stop() {
        System.clearProperty("alquran.cloud.url");
        cloud.stop(0);
    }

    private ReciterOnlineActivity openAgainst(int status, String editions) throws Exception {
        TempDataBase.setReciter2Models(new ArrayList<>());
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            byte[] body = ("{\"code\":200,\"status\":\"OK\",\"data\":[" + editions + "]}").getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cloud.start();
        System.setProperty("alquran.cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/");
        return Robolectric.buildActivity(ReciterOnlineActivity.class).setup().get();
    }

    @Test
    public void theAudioEditionsAreListedWithTheChosenOneMarkedAndATapStoresTheNewChoice() throws Exception {
        new SharedPreferencesIO(app).setReciterIdentifier("ar.husary");
        ReciterOnlineActivity reciters = openAgainst(200, "{\"identifier\":\"ar.alafasy\",\"format\":\"audio\"},{\"identifier\":\"ar.husary\"}");
        ListView list = reciters.findViewById(R.id.listViewReciterActivity);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("/v1/edition?format=audio&language=ar", asked);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.Alafasy), ((TextView) first.findViewById(R.id.btnReciterAdapter)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.iconReciterAdapter).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iconReciterAdapter).getVisibility());

        list.performItemClick(first, 0, 0);
        assertEquals("ar.alafasy", new SharedPreferencesIO(app).getReciterIdentifier());
        assertTrue(reciters.isFinishing());
    }

    @Test
    public void aServerErrorShowsTheServerErrorAndNoList() throws Exception {
        ReciterOnlineActivity reciters = openAgainst(500, "");
        assertEquals(app.getString(R.string.server_error), Wait.message(Wait.dialog()));
        assertNull(((ListView) reciters.findViewById(R.id.listViewReciterActivity)).getAdapter());
    }
}
