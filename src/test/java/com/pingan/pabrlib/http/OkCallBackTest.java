/*
 * Tests OkCallBack against a JDK HttpServer on a free loopback port, with real OkHttp GETs. Each
 * path returns a fixed code, content type and body, and get waits for the callback's result as a
 * string. A 200 body must decode into Foo using the charset from Content-Type, or UTF-8 when none
 * is given. Other codes, bodies that are not JSON and connection failures must reach onFail.
 */
package com.pingan.pabrlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OkCallBackTest {
    /**
     * Target type of the decoded bodies; its field names match the JSON keys.
     */
    static class Foo {
        String name;
        int n;
    }

    private final OkHttpClient client = new OkHttpClient();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url reads it back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/utf8", 200, "application/json; charset=UTF-8", "{\"name\":\"张三\",\"n\":7}");
        reply("/nocharset", 200, "application/json", "{\"name\":\"é\",\"n\":1}");
        reply("/missing", 404, "text/plain", "no");
        reply("/notjson", 200, "application/json; charset=UTF-8", "not json");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String path, int code, String contentType, String body) {
        server.createContext(path, exchange -> {
            // Every body is sent as UTF-8 bytes, whatever charset its Content-Type names.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The exact length is sent, so the body is fixed-length and ends when the stream
            // closes.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** What the callback received for GET url: "success name n" or "fail msg". */
    private String get(String url) throws Exception {
        // The callback runs on an OkHttp thread; the one-slot queue hands its single result to
        // this thread.
        BlockingQueue<String> outcome = new ArrayBlockingQueue<>(1);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new OkCallBack<Foo>() {
            @Override
            public void onFail(String msg) {
                outcome.add("fail " + msg);
            }

            @Override
            public void onSuccess(Foo o) {
                outcome.add("success " + o.name + " " + o.n);
            }
        });
        // Gives null if neither callback method ran within 10 seconds, which fails the assertion.
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void okBodyDecodesWithCharsetOfContentType() throws Exception {
        assertEquals("success 张三 7", get(url("/utf8")));
        // No charset named: JSON is read as UTF-8.
        assertEquals("success é 1", get(url("/nocharset")));
    }

    @Test
    public void otherCodesParseAndIoErrorsReachOnFail() throws Exception {
        // For a non-200 code the failure message is the status code itself.
        assertEquals("fail 404", get(url("/missing")));
        // Only the fixed prefix is checked, since the parser's message follows it.
        assertTrue(get(url("/notjson")).startsWith("fail json解析异常:"));
        int closedPort;
        // Binding and then closing a socket gives a port with nothing listening, so the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(get("http://127.0.0.1:" + closedPort + "/").startsWith("fail Failed to connect"));
    }
}
