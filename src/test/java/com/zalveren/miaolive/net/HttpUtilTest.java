/*
 * Checks that HttpUtil.postForm sends an ApiRequest's params as a POST form body to the server
 * named by the app.server system property. A local HttpServer records the method, raw query and
 * body of the one request it gets into a queue, and the test waits on that queue.
 */
package com.zalveren.miaolive.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.http.ApiRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer server;

    /**
     * Clears the property and stops the server, so a later test does not send to a closed port.
     */
    @After
    public void stopServer() {
        System.clearProperty("app.server");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postFormPostsTheParamsAsAFormBody() throws Exception {
        BlockingQueue<String> seen = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port; the real one is read back for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            // -1 means no response body, so the exchange ends without content.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The request in the URL names another host, yet it reaches this local server.
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());

        HttpUtil.postForm(new ApiRequest("https://api.streaming.example/Room/GetHotTab").putParam("devicetype", "android"),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closes the response so OkHttp releases the connection.
                        response.close();
                    }
                });

        // Waits up to ten seconds; if no request came, request is null and the startsWith check
        // below fails with an exception.
        String request = seen.poll(10, TimeUnit.SECONDS);
        // "null" is the raw query, so nothing goes in the URL. devicetype comes first in the body,
        // and more fields follow it, bundleid=41 among them.
        assertTrue(request, request.startsWith("POST null devicetype=android&"));
        assertTrue(request, request.contains("&bundleid=41"));
    }
}
