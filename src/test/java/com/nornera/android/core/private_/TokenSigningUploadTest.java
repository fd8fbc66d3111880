/*
 * Runs the request stack against a LocalServer that is created per test. It checks access-token
 * fetching and renewal, HMAC signing over the body and a date header, and that a failing signer is
 * disabled with one report to the listener. It also checks server-time correction and how it
 * persists, and a full upload that is gzipped, signed and reported to the initializer. Each test
 * registers path handlers, then asserts on what the server recorded (request lines, exchanges and
 * bodies) as well as on the delivered results.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.CoreContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TokenSigningUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown, so handlers and recorded requests never carry over
     * between tests.
     */
    private LocalServer server;

    /** A token whose token URL is the given test server URL. */
    private static final class TestToken extends AccessToken {
        private final String url;

        TestToken(Context context, String url) {
            // "id" and "secret" are the client credentials the /token handler expects as Basic
            // authorization.
            super(context, 1, "id", "secret");
            this.url = url;
        }

        @Override
        public String getTokenUrl() {
            return url;
        }

        @Override
        public String getUniqueName() {
            return "test_token";
        }

        @Override
        protected void onUpgrade(int oldVersion, String jsonObject) {
        }

        @Override
        protected void onDowngrade(int oldVersion, String jsonObject) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Makes the Robolectric application the shared context for code that reads it through
        // CoreContext.
        CoreContext.setContext(context);
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps a JSON request whose config targets the given server path and whose token step is the
     * supplied task, then runs it so the outcome lands in result.
     */
    private void callApi(final String path, final AbstractTask<JSONObject> tokenTask, LocalServer.Result<Object> result) {
        Requests.execute(new JsonRequest(null) {
            @Override
            public RequestConfig createRequest() {
                return new DefaultRequestConfig(context, server.url(path));
            }

            @Override
            public AbstractTask<?> getTokenTask() {
                return tokenTask;
            }
        }, result);
    }

    @Test
    public void fetchesRenewsOnceAndKeepsTheAccessToken() throws Exception {
        final AtomicInteger issued = new AtomicInteger();
        // Answers 200 only for Basic "id:secret" with a client_credentials body. Every call issues
        // the next token (T1, T2, …), each valid for 60.
        server.on("/token", (exchange, body) -> {
            boolean valid = ("Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes()))
                    .equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && "grant_type=client_credentials".equals(new String(body));
            LocalServer.reply(exchange, valid ? 200 : 400, "application/json",
                    "{\"access_token\":\"T" + issued.incrementAndGet() + "\",\"expires_in\":60}");
        });
        server.on("/api", (exchange, body) -> {
            // Accepts only the most recently issued token, sent as the access_token query
            // parameter. Any older token gets a 401.
            boolean current = exchange.getRequestURI().getQuery().equals("access_token=T" + issued.get());
            LocalServer.reply(exchange, current ? 200 : 401, "application/json", "{\"ok\":true}");
        });
        server.on("/deny", (exchange, body) -> LocalServer.reply(exchange, 401, "application/json", "{}"));
        TestToken token = new TestToken(context, server.url("/token"));
        AbstractTask<JSONObject> tokenTask = Requests.newJsonRequest(context, token);

        LocalServer.Result<Object> first = new LocalServer.Result<>();
        callApi("/api", tokenTask, first);
        assertTrue(((JSONObject) first.value()).getBoolean("ok"));
        // expires_in 60 is kept as 60000, that is, in milliseconds.
        assertEquals("T1", token.getAccessToken());
        assertEquals(60000, token.getExpiresIn());
        // The order shows the token was fetched before the API call, and that the token travels in
        // the query string.
        assertEquals("[POST /token, GET /api?access_token=T1]", server.requests.toString());

        // The stale token draws a 401 from /api. The request then fetches T2 and retries, so the
        // second call still succeeds.
        token.setAccessToken("stale");
        LocalServer.Result<Object> renewed = new LocalServer.Result<>();
        callApi("/api", tokenTask, renewed);
        assertTrue(((JSONObject) renewed.value()).getBoolean("ok"));
        assertEquals("T2", token.getAccessToken());
        assertEquals(2, server.count("POST /token"));

        LocalServer.Result<Object> denied = new LocalServer.Result<>();
        // /deny refuses every call. The request renews once (the third POST) and retries once (the
        // second GET). It then fails with exactly UnauthorizedException, since the class is
        // compared by identity and a subclass would not match.
        callApi("/deny", tokenTask, denied);
        assertSame(UnauthorizedException.class, denied.error().getClass());
        assertEquals(2, server.count("GET /deny"));
        assertEquals(3, server.count("POST /token"));

        // a task that finds no stored token fetches one before the call, as for an empty token
        LocalServer.Result<Object> unstored = new LocalServer.Result<>();
        callApi("/api", new TokenRequest(context, token) {
            @Override
            public AccessToken createAccessToken() {
                return null;
            }
        }, unstored);
        assertTrue(((JSONObject) unstored.value()).getBoolean("ok"));
        // The /api check passes with T4 only because this fetch happened before the call.
        assertEquals(4, server.count("POST /token"));
    }

    @Test
    public void signsBodiesWithHmacOverBodyAndDate() throws Exception {
        RequestConfig config = new RequestConfig(context, HttpRequest.post("http://127.0.0.1/x")).setBody("payload");
        new HmacRequestSigner(new ServerTimeTracker(context)).sign(config);

        String date = config.getHeaders().get(EncodedConstants.dateHeaderName());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KeyProvider.provideSecretKey().getData(), "HmacSHA256"));
        mac.update("payload".getBytes("UTF-8"));
        // The expected signature is HMAC-SHA256, keyed by the provided secret, over the body bytes
        // followed by the date header's bytes, Base64-encoded without padding.
        String expected = Base64.getEncoder().withoutPadding().encodeToString(mac.doFinal(date.getBytes("UTF-8")));
        assertEquals(EncodedConstants.versionFieldName() + "=1, " + EncodedConstants.signatureFieldName() + "=" + expected,
                config.getHeaders().get(EncodedConstants.authHeaderName()));

        RequestConfig empty = new RequestConfig(context, HttpRequest.get("http://127.0.0.1/x"));
        new HmacRequestSigner(new ServerTimeTracker(context)).sign(empty);
        // A GET with no body gets no headers at all, not even the date.
        assertTrue(empty.getHeaders().isEmpty());
    }

    @Test
    public void signingErrorDisablesTheSignerAndReachesTheListener() throws Exception {
        server.on("/collect", (exchange, body) -> LocalServer.reply(exchange, 200, "text/plain", "ok"));
        // A clock that throws makes signing fail on the first request.
        HmacRequestSigner signer = new HmacRequestSigner(new ServerTimeTracker(context) {
            @Override
            public long getCurrentTime() {
                throw new IllegalStateException("clock");
            }
        });
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        HttpDataRequestor requestor = new HttpDataRequestor.Builder().setContext(context).setSigner(signer)
                .setErrorListener(errors::add).build();
        for (int i = 0; i < 2; i++) {
            LocalServer.Result<byte[]> result = new LocalServer.Result<>();
            requestor.send(new RequestBody(new byte[] {1}, RequestBody.TYPE_0), HttpRequest.post(server.url("/collect")), result);
            result.value();
        }

        // Across two sends the listener hears once and the signer ends disabled. The second
        // request still reaches the server, just without the authorization header.
        assertFalse(signer.isEnabled());
        assertEquals(1, errors.size());
        assertEquals("clock", errors.get(0).getMessage());
        assertNull(server.exchanges.get(1).getRequestHeaders().getFirst(EncodedConstants.authHeaderName()));
    }

    @Test
    public void serverTimeCorrectsTheClockAndPersists() {
        long offset = TimeUnit.HOURS.toMillis(1);
        ServerTimeTracker tracker = new ServerTimeTracker(context);
        tracker.syncServerTime(System.currentTimeMillis() + offset);
        // After a sync with a server one hour ahead, current time reads that offset within a
        // minute's tolerance.
        assertTrue(Math.abs(tracker.getCurrentTime() - System.currentTimeMillis() - offset) < 60000);

        // A new tracker built on the same context still applies the offset, so the correction is
        // stored.
        ServerTimeTracker restored = new ServerTimeTracker(context);
        assertTrue(Math.abs(restored.getCurrentTime() - System.currentTimeMillis() - offset) < 60000);

        long start = SystemClock.elapsedRealtime();
        // Moving the clock 2 seconds past start exceeds the 1000 ms window, so isExpired turns
        // true.
        assertFalse(restored.isExpired(start, 1000));
        SystemClock.setCurrentTimeMillis(start + 2000);
        assertTrue(restored.isExpired(start, 1000));

        // After reset, a fresh tracker reads device time again, so the stored offset is cleared.
        restored.reset();
        assertTrue(Math.abs(new ServerTimeTracker(context).getCurrentTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void uploadsPayloadGzippedSignedAndReportsEachResponse() throws Exception {
        server.on("/collect", (exchange, body) -> LocalServer.reply(exchange, 200, "application/octet-stream", "stored"));
        List<RequestInfo> infos = new CopyOnWriteArrayList<>();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        HttpDataRequestor requestor = new HttpDataRequestor.Builder()
                .setContext(context)
                .setErrorParser(new ErrorParser())
                .setSigner(new HmacRequestSigner(new ServerTimeTracker(context)))
                .setInitializer((initContext, info) -> infos.add(info))
                .setErrorListener(errors::add)
                .build();

        LocalServer.Result<byte[]> result = new LocalServer.Result<>();
        requestor.send(new RequestBody("{\"e\":1}".getBytes("UTF-8"), RequestBody.TYPE_1, RequestBody.VERSION_101),
                HttpRequest.post(server.url("/collect")), result);

        assertArrayEquals("stored".getBytes("UTF-8"), result.value());
        com.sun.net.httpserver.Headers sent = server.exchanges.get(0).getRequestHeaders();
        assertEquals("application/json", sent.getFirst("Content-Type"));
        assertEquals("gzip", sent.getFirst("Content-Encoding"));
        // The wire format is checked: this body kind goes out as JSON, gzip-encoded and signed,
        // and the recorded body unzips to the original JSON.
        assertTrue(sent.getFirst(EncodedConstants.authHeaderName()) != null);
        assertEquals("{\"e\":1}", new String(new GZIPInputStream(new ByteArrayInputStream(server.bodies.get(0))).readAllBytes(), "UTF-8"));
        // The initializer ran once for the one request, and no error was reported.
        assertEquals(1, infos.size());
        assertTrue(errors.isEmpty());
    }
}
