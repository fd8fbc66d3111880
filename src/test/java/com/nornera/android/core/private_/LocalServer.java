/*
 * Provides the server and callback used by the HTTP tests. on wraps each handler so the body is
 * read, the request line, body and exchange are recorded, the handler runs, and the exchange is
 * then closed. Handlers therefore only set the status, headers and body, usually through reply.
 * Result is the client side: each callback counts itself and opens a one-shot latch, and value()
 * or error() waits up to 20 seconds and fails with AssertionError if the other outcome arrived.
 */
package com.nornera.android.core.private_;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helpers: an HttpServer on 127.0.0.1 (port 0) that records each exchange, and a Callback
 * that waits for its result.
 */
final class LocalServer {

    interface Handler {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    /** One line per request: "METHOD path?query". */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    final List<HttpExchange> exchanges = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets one handler block (as /slow does) without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void on(String path, final Handler handler) {
        server.createContext(path, exchange -> {
            // The body is read before recording and before the handler, so handlers receive it as
            // bytes and need not touch the stream.
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            bodies.add(body);
            exchanges.add(exchange);
            handler.handle(exchange, body);
            // The exchange is closed here after every handler, so handlers must not close it
            // themselves.
            exchange.close();
        });
    }

    /**
     * Prefix match, so "GET /c" would also count any path that begins with "/c".
     */
    int count(String prefix) {
        int n = 0;
        for (String request : requests) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    static void reply(HttpExchange exchange, int code, String contentType, String body, String... headers)
            throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", contentType);
        // Extra headers come as name/value pairs; an odd count runs past the array end.
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        // The exact byte length is declared before the body is written.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    void stop() {
        server.stop(0);
    }

    /**
     * calls counts both outcomes together, so tests can assert exactly one delivery; the latch
     * opens on the first of them.
     */
    static final class Result<T> implements Callback<T> {
        final AtomicInteger calls = new AtomicInteger();
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile T value;
        private volatile DataException error;

        @Override
        public void onSuccess(T result) {
            value = result;
            calls.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onError(DataException exception) {
            error = exception;
            calls.incrementAndGet();
            done.countDown();
        }

        T value() throws Exception {
            // Fails if nothing arrives within 20 seconds or an error arrived instead; that error
            // is attached as the cause.
            if (!done.await(20, TimeUnit.SECONDS) || error != null) {
                throw new AssertionError("no result", error);
            }
            return value;
        }

        DataException error() throws Exception {
            // Fails on timeout or when a value arrived instead, and names that value in the
            // message.
            if (!done.await(20, TimeUnit.SECONDS) || error == null) {
                throw new AssertionError("no error, result " + value);
            }
            return error;
        }
    }
}
