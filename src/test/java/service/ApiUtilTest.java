package service;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.wq.cycling.DemoApplication;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {
    private HttpServer server;
    private String sentToken;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("app/user/login")) {
                exchange.getResponseHeaders().add("X-Auth-Token", "token-of-13800000000");
            } else {
                sentToken = exchange.getRequestHeaders().getFirst("X-Auth-Token");
            }
            byte[] body = "{\"code\":\"10005\",\"msg\":\"\",\"data\":null}".getBytes();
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

    @Test
    public void theTokenALoginReplyCarriesIsSentOnTheNextCall() throws Exception {
        ApiUtil.getApiService().login("13800000000", "secret").execute();
        ApiUtil.getApiService().getDevices(DemoApplication.getToken()).execute();
        assertEquals("token-of-13800000000", sentToken);
    }
}
