/*
 * Checks Version.isLatestUpdate against a local HTTP server that answers a JSON object with a
 * version field. publish starts that server and points store.version.url at it; closeStore clears
 * the property and stops it, and runs after every test as well as between the two publishes of the
 * first one.
 */
package com.android.eqra.fobeid.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The update check LogoActivity makes at start, against the store's published version (installed: 1.0.15). */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer store;

    @After
    public void closeStore() {
        System.clearProperty("store.version.url");
        if (store != null) store.stop(0);
    }

    private void publish(String version) throws Exception {
        // Port 0 lets the system choose a free port, read back below for the property.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/apps/", exchange -> {
            byte[] body = ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
            // Only a path ending in the app's package name gets 200, so the check must ask for its
            // own package under the base address; other paths get 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(context.getPackageName()) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        store.start();
        System.setProperty("store.version.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/apps/");
    }

    @Test
    public void aNewerMinorVersionAsksForTheUpdateAndAPatchDoesNot() throws Exception {
        publish("1.1.0");
        // 1.1.0 raises the minor number over the installed 1.0.15, so an update is due; 1.0.16
        // raises only the patch and still counts as latest.
        assertFalse(new Version().isLatestUpdate(context));
        closeStore();
        publish("1.0.16");
        assertTrue(new Version().isLatestUpdate(context));
    }

    @Test
    public void anUnreachableStoreCountsAsLatest() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // request is refused and the check answers true.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("store.version.url", "http://127.0.0.1:" + port + "/apps/");
        assertTrue(new Version().isLatestUpdate(context));
    }
}
