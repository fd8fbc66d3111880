/*
 * Runs the request stack end to end against a LocalServer on the loopback address. Each test
 * registers handlers, builds a SessionRequest or JsonRequest whose createRequest fills a
 * RequestConfig, runs it through one of the Requests entry points and waits on a
 * LocalServer.Result callback. Results are checked on the server side, through recorded request
 * lines and counts. They are checked on the client side through parsed values, mapped
 * DataException types and the RequestInfo recorded by onResponse. CoreContext gets the application
 * context before each test so the request code can reach it.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.CoreContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onResponse of requests built with request(...), in arrival order. JsonRequest in
     * the first test records nothing here, so index 0 there is the first POST.
     */
    private final List<RequestInfo> infos = new CopyOnWriteArrayList<>();
    /**
     * Keeps the /slow handler blocked so no response arrives before the client timeout; tearDown
     * opens it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        CoreContext.setContext(context);
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        // Opened before stopping so a /slow handler still waiting here returns instead of holding
        // its thread for up to 20 seconds.
        release.countDown();
        server.stop();
    }

    /** A text request as a caller writes it: header, query parameter, optional body and cache. */
    private SessionRequest<String> request(final HttpRequest http, final String body, final CacheConfig cache,
                                           final boolean toFile) {
        // Starts with a plain ErrorParser; error(...) swaps in one with handlers through
        // setErrorParser.
        return new SessionRequest<String>(new ErrorParser()) {
            @Override
            public RequestConfig createRequest() throws Throwable {
                RequestConfig config = new DefaultRequestConfig(context, http);
                config.addHeader("X-Test", "yes");
                config.addParam("q", "a b");
                config.setBody(body);
                // A null cache argument becomes an explicit disabled config, so every call that
                // passes null runs uncached, as the /ns and final /f checks need.
                config.setCacheConfig(cache != null ? cache : CacheConfig.createDisabled());
                config.setStoreToFile(toFile);
                return config;
            }

            @Override
            public String parseResponse(byte[] data) throws Throwable {
                // The data is decoded as UTF-8. With storeToFile and a cache,
                // cachesResponsesOnDisk expects this to be the stored file's path rather than the
                // body.
                return new String(data, "UTF-8");
            }

            @Override
            public void onResponse(RequestInfo info) {
                infos.add(info);
            }
        };
    }

    /**
     * Runs a GET through Requests.execute and blocks in value() for up to 20 seconds; an error
     * callback fails the test with AssertionError.
     */
    private String get(String path, CacheConfig cache, boolean toFile) throws Exception {
        LocalServer.Result<String> result = new LocalServer.Result<>();
        Requests.execute(request(HttpRequest.get(server.url(path)), null, cache, toFile), result);
        return result.value();
    }

    @Test
    public void sendsGetAndPostAndParsesTheResult() throws Exception {
        // Echoes the Accept and X-Test headers the client sent. Accept is expected to be
        // application/json even though this config sets only X-Test, so JsonRequest must add it.
        server.on("/json", (exchange, body) -> LocalServer.reply(exchange, 200, "application/json",
                "{\"accept\":\"" + exchange.getRequestHeaders().getFirst("Accept") + "\",\"test\":\""
                        + exchange.getRequestHeaders().getFirst("X-Test") + "\"}"));
        // Replies 201 with the received body after "got ", proving the POST body arrived intact.
        server.on("/post", (exchange, body) -> LocalServer.reply(exchange, 201, "text/plain", "got " + new String(body)));

        LocalServer.Result<Object> json = new LocalServer.Result<>();
        Requests.execute(new JsonRequest(null) {
            @Override
            public RequestConfig createRequest() {
                RequestConfig config = new DefaultRequestConfig(context, server.url("/json"));
                config.addHeader("X-Test", "yes");
                return config.addParam("q", "a b");
            }
        }, json);
        JSONObject parsed = (JSONObject) json.value();
        assertEquals("application/json", parsed.getString("accept"));
        assertEquals("yes", parsed.getString("test"));
        // The space in the parameter "a b" reaches the server form-encoded as "+".
        assertEquals("GET /json?q=a+b", server.requests.get(0));

        LocalServer.Result<String> posted = new LocalServer.Result<>();
        // The callback may arrive on another thread; value() waits on the latch.
        Requests.executeInBackground(request(HttpRequest.post(server.url("/post")), "hello", null, false), posted);
        assertEquals("got hello", posted.value());
        assertEquals("POST /post?q=a+b", server.requests.get(1));

        LocalServer.Result<String> timed = new LocalServer.Result<>();
        Requests.executeWithTimeout(request(HttpRequest.post(server.url("/post")), "again", null, false), timed,
                10, TimeUnit.SECONDS);
        assertEquals("got again", timed.value());
        // Checked only after a later request has completed, so a second delivery to the first
        // callback would have had time to show.
        assertEquals(1, posted.calls.get());

        // The body "hello" is 5 bytes, which gives request_body_size 5; status 201 comes from the
        // /post handler.
        Map<String, ?> logged = RequestLogMapper.toMap(infos.get(0));
        assertTrue(((String) logged.get("service_url")).endsWith("/post"));
        assertEquals(201, logged.get("status_code"));
        assertEquals(5, logged.get("request_body_size"));
        assertEquals(false, logged.get("request_error"));
    }

    @Test
    public void errorsReachTheCallbackOnceAsMapped() throws Exception {
        // Each path produces one failure kind: plain 401, plain 404, a 400 whose error group has a
        // handler, and a 400 with none.
        server.on("/401", (exchange, body) -> LocalServer.reply(exchange, 401, "text/plain", "no"));
        server.on("/404", (exchange, body) -> LocalServer.reply(exchange, 404, "text/plain", "no"));
        server.on("/auth", (exchange, body) -> LocalServer.reply(exchange, 400, "application/json",
                "{\"errors\":[\"auth.expired#gone\"]}"));
        server.on("/other", (exchange, body) -> LocalServer.reply(exchange, 400, "application/json",
                "{\"errors\":[\"quota.full#later\"]}"));
        // Sends nothing until tearDown opens the latch, so only the client-side timeout can end
        // this request.
        server.on("/slow", (exchange, body) -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        final ErrorParser parser = new ErrorParser();
        // The handler claims group "auth". The entry "auth.expired#gone" must yield group auth and
        // code auth.expired, which handle turns into a ClientException.
        parser.addHandler(new ErrorHandler() {
            @Override
            public boolean matches(String errorGroup) {
                return errorGroup.equals("auth");
            }

            @Override
            public void handle(String errorCode) throws DataException {
                throw new ClientException("handled " + errorCode);
            }
        });

        assertSame(UnauthorizedException.class, error("/401", parser).getClass());
        DataException handled = error("/auth", parser);
        assertSame(ClientException.class, handled.getClass());
        assertEquals("handled auth.expired", handled.getMessage());
        // No handler matches "quota", so the error keeps the raw entry in its message.
        assertTrue(error("/other", parser).getMessage().contains("quota.full#later"));
        DataException notFound = error("/404", parser);
        assertSame(UrlException.class, notFound.getClass());
        // The UrlException message starts with the HTTP status, here 404.
        assertTrue(notFound.getMessage().startsWith("404"));

        int closedPort;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so the connection is refused and expected as UrlException.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        LocalServer.Result<String> absent = new LocalServer.Result<>();
        Requests.execute(request(HttpRequest.get("http://127.0.0.1:" + closedPort + "/x"), null, null, false), absent);
        assertSame(UrlException.class, absent.error().getClass());

        LocalServer.Result<String> slow = new LocalServer.Result<>();
        // A 300 ms timeout against a handler that waits up to 20 s must produce exactly one
        // RequestTimeoutException callback.
        Requests.executeWithTimeoutMs(request(HttpRequest.get(server.url("/slow")), null, null, false), slow, 300);
        assertTrue(slow.error() instanceof RequestTimeoutException);
        assertEquals(1, slow.calls.get());
    }

    /**
     * Runs the request with the given parser, waits for the error and also checks that the
     * callback fired exactly once.
     */
    private DataException error(String path, ErrorParser parser) throws Exception {
        SessionRequest<String> request = request(HttpRequest.get(server.url(path)), null, null, false);
        request.setErrorParser(parser);
        LocalServer.Result<String> result = new LocalServer.Result<>();
        Requests.execute(request, result);
        DataException error = result.error();
        assertEquals(1, result.calls.get());
        return error;
    }

    @Test
    public void cachesResponsesOnDisk() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Every server hit returns a new body (v1, v2, ...), so a body served from cache shows up
        // as an unchanged number.
        server.on("/c", (exchange, body) -> LocalServer.reply(exchange, 200, "text/plain", "v" + hits.incrementAndGet()));
        // no-store must keep this response out of the cache, so both GETs below reach the server.
        server.on("/ns", (exchange, body) -> LocalServer.reply(exchange, 200, "text/plain", "ns", "Cache-Control", "no-store"));
        server.on("/f", (exchange, body) -> LocalServer.reply(exchange, 200, "text/plain", "file body"));
        CacheManager cache = new CacheManager(context, "http");

        // The second DEFAULT get is answered from disk: one server hit, and the second RequestInfo
        // is marked cached.
        assertEquals("v1", get("/c", new CacheConfig("c", CacheConfig.CacheMode.DEFAULT, cache), false));
        assertEquals("v1", get("/c", new CacheConfig("c", CacheConfig.CacheMode.DEFAULT, cache), false));
        assertEquals(1, server.count("GET /c"));
        assertEquals(Boolean.TRUE, infos.get(1).isCached());
        // FORCE_UPDATE goes to the server (hit 2, body "v2") and rewrites the entry, which the
        // next DEFAULT get returns.
        assertEquals("v2", get("/c", new CacheConfig("c", CacheConfig.CacheMode.FORCE_UPDATE, cache), false));
        assertEquals("v2", get("/c", new CacheConfig("c", CacheConfig.CacheMode.DEFAULT, cache), false));

        get("/ns", new CacheConfig("ns", CacheConfig.CacheMode.DEFAULT, cache), false);
        get("/ns", new CacheConfig("ns", CacheConfig.CacheMode.DEFAULT, cache), false);
        assertEquals(2, server.count("GET /ns"));

        // With storeToFile and a cache, the result is the path of the cached file, whose contents
        // are the body.
        String path = get("/f", new CacheConfig("f", CacheConfig.CacheMode.DEFAULT, cache), true);
        assertEquals("file body", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // The repeat returns the same path without a second server hit.
        assertEquals(path, get("/f", new CacheConfig("f", CacheConfig.CacheMode.DEFAULT, cache), true));
        assertEquals(1, server.count("GET /f"));
        // without a cache there is no file to store into, so the body comes back as is
        assertEquals("file body", get("/f", null, true));
    }

    @Test
    public void cacheEntriesExpireAreLimitedAndKeptApartByName() throws Exception {
        File dir = context.getCacheDir();
        // Entries under "img" expire after 60000 ms; "other" uses the same directory under its own
        // name.
        CacheManager images = new CacheManager(dir, "img", 60000);
        CacheManager other = new CacheManager(dir, "other");
        images.put("a", new byte[] {1});
        other.put("a", new byte[] {2});
        assertArrayEquals(new byte[] {1}, images.getBytes("a"));

        // Backdating the file by 120 s puts it 60 s past its lifetime, so it counts as absent and
        // reads back as null.
        images.getFile("a").setLastModified(System.currentTimeMillis() - 120000);
        assertFalse(images.exists("a"));
        assertNull(images.getBytes("a"));

        // With a limit of two entries, three puts leave exactly two; the test does not fix which
        // one is evicted.
        images.setMaxSize(2);
        images.put("x", new byte[] {1});
        images.put("y", new byte[] {2});
        images.put("z", new byte[] {3});
        int kept = (images.exists("x") ? 1 : 0) + (images.exists("y") ? 1 : 0) + (images.exists("z") ? 1 : 0);
        assertEquals(2, kept);

        // clear empties only this manager; the other one still returns its own "a".
        images.clear();
        assertFalse(images.exists("z"));
        assertArrayEquals(new byte[] {2}, other.getBytes("a"));
    }

    @Test
    public void httpHelpers() throws Exception {
        // The header value is "Basic " followed by the Base64 of "id:secret".
        String auth = HttpHeaders.basicAuthHeaders("id", "secret").get("Authorization");
        assertEquals("id:secret", new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), "UTF-8"));

        // The compressed output must decompress with the standard GZIP stream back to the input.
        byte[] zipped = HttpHeaders.gzipCompress("payload".getBytes("UTF-8"));
        assertEquals("payload", new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), "UTF-8"));
        assertEquals("gzip", HttpHeaders.gzipEncodingHeaders().get("Content-Encoding"));

        // A wildcard subtype matches any subtype of the same type. Without a wildcard the match is
        // exact, so "application/jsonx" is rejected.
        assertTrue(HttpHeaders.acceptsMimeType("text/*", "text/plain"));
        assertFalse(HttpHeaders.acceptsMimeType("text/*", "image/png"));
        assertTrue(HttpHeaders.acceptsMimeType("application/json", "application/json"));
        assertFalse(HttpHeaders.acceptsMimeType("application/json", "application/jsonx"));

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", "b c");
        params.put("t", new String[] {"1", "2"});
        // New parameters follow the existing query in the map's insertion order. "b c" becomes
        // "b+c", and an array value is joined with commas.
        assertEquals("http://h/p?x=1&a=b+c&t=1,2", UrlBuilder.appendParams("http://h/p?x=1", params));

        String agent = UserAgentProvider.getUserAgent(context);
        assertFalse(agent.isEmpty());
    }
}
