/*
 * Serves a fixed body at /voice/1.amr from a JDK HttpServer on a free loopback port and counts the
 * requests it gets. fetch runs AsyncTaskForDown and waits for the listener's path while driving
 * Robolectric's main looper. The test fetches one URL twice and expects the same file path both
 * times, a file holding the served bytes, and a single request to the server.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskForDownTest {
    private HttpServer server;
    /**
     * Requests the handler has served; it is raised on the server's own thread and read by the
     * test only after both fetches return.
     */
    private int downloads;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voice/1.amr", exchange -> {
            downloads++;
            byte[] body = "voice of the car".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String fetch(String url) throws Exception {
        // A one-element array, since the anonymous listener may only capture effectively final
        // locals but can still write into one.
        final String[] path = new String[1];
        new AsyncTaskForDown(new AsyncTaskForDown.Listener() {
            @Override
            public void finish(String p) {
                path[0] = p;
            }
        }).execute(url);
        // Polls at most 200 times 20 ms, about 4 s, idling the main looper on each pass so work
        // posted to it, such as the listener call, can run; if no path arrives, fetch returns
        // null.
        for (int i = 0; i < 200 && path[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return path[0];
    }

    @Test
    public void aRecordingIsDownloadedOnceAndThenServedFromTheCache() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/1.amr";
        String first = fetch(url);
        String second = fetch(url);
        assertEquals(first, second);
        assertTrue(new File(first).exists());
        assertEquals("voice of the car", new String(Files.readAllBytes(new File(first).toPath())));
        // One request for two fetches: the second path must have come from the cache, not from the
        // server.
        assertEquals(1, downloads);
    }
}
