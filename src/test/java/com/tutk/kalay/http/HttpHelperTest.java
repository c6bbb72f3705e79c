/*
 * Checks HttpHelper's GET path against a local server that answers /ok with 200 and body "code
 * 200", and any other path with 404 and "code 404". Each request's callback and the helper's
 * listener add to one queue, so the test can check both their order and their values: the callback
 * gets the body first, then the listener gets the success flag and the request id.
 */
package com.tutk.kalay.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    /**
     * Results arrive off the test thread, so they pass through a blocking queue that the test
     * polls with a timeout.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404;
            byte[] body = ("code " + code).getBytes();
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void get(HttpHelper helper, String path, int requestId) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        helper.sendGetRequest(url, requestId, new HttpHelper.ResultCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                seen.add("callback " + response.body().string());
            }

            @Override
            public void onFailure(IOException e) {
                seen.add("failure");
            }
        });
    }

    @Test
    public void getRequestReachesCallbackThenListener() throws Exception {
        HttpHelper helper = HttpHelper.getInstance(RuntimeEnvironment.getApplication());
        // Set before either request so it sees both; the request id passes through unchanged, e.g.
        // 8 for the 404.
        helper.listener = (success, requestId) -> seen.add("listener " + success + " " + requestId);

        get(helper, "/ok", 7);
        assertEquals("callback code 200", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("listener true 7", seen.poll(10, TimeUnit.SECONDS));

        get(helper, "/missing", 8);
        assertEquals("callback code 404", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("listener false 8", seen.poll(10, TimeUnit.SECONDS));
        // An empty queue shows each request gave exactly one callback and one listener call.
        assertTrue(seen.isEmpty());
    }
}
