/*
 * Exercises DispatchTask against a Robolectric SQLite event store and a local HttpServer. The
 * numbered store kinds are checked for counting old events, building the metrics report,
 * rescheduling stored events and clearing dropped counters. postRequest is checked for its gzip
 * JSON body, its API key header and the response it builds for each server reply. A last test
 * covers the provider factory and the backend registry lookup from service metadata. The server
 * field is shared across calls and stopped after each test.
 */
package app.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import app.clientlog.*;
import b.ContextModule;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.sun.net.httpserver.HttpServer;
import encoding.*;
import events.LogEvent;
import injection.factory.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.*;
import metrics.StoreSchema;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import persistence.EventStore;
import scheduling.*;
import transport.*;
import x1.EventBackend;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskLibraryTest {
    /**
     * Expected upload body for request(): the client-info holder and the network info each become
     * one logRequest element, and only sdkVersion and model appear because the AndroidClientInfo
     * encoder in config adds just those two fields.
     */
    private static final String JSON = "{\"logRequest\":[{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":"
            + "{\"sdkVersion\":35,\"model\":\"m\"}},{\"networkType\":1,\"mobileSubtype\":0}]}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder received = new StringBuilder();
    private HttpServer server;

    /**
     * Runs after each test and also at the start of every serve, so at most one server is bound at
     * a time; a delay of zero stops it at once.
     */
    @After
    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static EncoderConfig config() {
        EncoderConfig config = new EncoderConfig();
        // Null fields are left out of the JSON; the lambda registered last writes
        // AndroidClientInfo with only two fields.
        config.ignoreNullValues = true;
        config.objectEncoders.put(AndroidClientInfoHolder.class, AndroidClientInfoEncoder.INSTANCE);
        config.objectEncoders.put(BatchedLogRequest.class, LogRequestEncoder.INSTANCE);
        config.objectEncoders.put(AndroidNetworkInfo.class, NetworkInfoEncoder.INSTANCE);
        config.objectEncoders.put(AndroidClientInfo.class, (ValueEncoder) (value, ctx) -> ((EncoderContext) ctx)
                .add(FieldKey.of("sdkVersion"), ((AndroidClientInfo) value).sdkVersion)
                .add(FieldKey.of("model"), ((AndroidClientInfo) value).model));
        return config;
    }

    /**
     * The first two items always produce JSON; extra items go after them, letting a test add a
     * value that no encoder handles.
     */
    private static BatchedLogRequest request(Object... extra) {
        ArrayList list = new ArrayList(List.of(new AndroidClientInfoHolder(
                new AndroidClientInfo(35, "m", null, null, null, null, null, null, null, null, null, "7")), new AndroidNetworkInfo(1, 0)));
        list.addAll(List.of(extra));
        return new BatchedLogRequest(list);
    }

    @Test
    public void eventStoreKindsCountDeleteClearAndReschedule() {
        // The one-day age in Config splits the inserted events: two are older than it and one is
        // current.
        EventStore store = new EventStore(new EventBackend(context, EventBackend.VERSION, "events.db"), new f_2(10),
                new EventStore.Config(86400000L));
        SQLiteDatabase db = store.getDatabase();
        long now = System.currentTimeMillis();
        // Multi-row insert of three events aged three days, two days and zero, with payload left
        // null.
        db.execSQL("INSERT INTO events (transport_name, timestamp_ms) VALUES (?, ?), (?, ?), (?, ?)",
                new Object[]{"cct", now - 3 * 86400000L, "cct", now - 2 * 86400000L, "cct", now});
        // One dropped-counter row, source src, reason 2, count 4, for the metrics and clearing
        // kinds to read.
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", new Object[]{"src", 2, 4});

        // Kind 5 yields 2, the two events past the one-day limit; kind 4 returns a StoreSchema
        // whose entries list has two items.
        assertEquals(2, new DispatchTask(store, 5).execute());
        assertEquals(2, ((StoreSchema) new DispatchTask(store, 4).execute()).entries.size());
        List<LogEvent> scheduled = new ArrayList<>();
        // Kind 7 takes an UploadTask whose lambda scheduler records each event; only the event
        // stamped now reaches it.
        new DispatchTask(new UploadTask(store, (event, attempt, force) -> scheduled.add(event)), 7).execute();
        assertEquals(1, scheduled.size());
        assertEquals(now, scheduled.get(0).timestampMs);

        // Kind 6 returns null; afterwards the dropped table is empty and the last-upload time has
        // moved to at least now.
        assertNull(new DispatchTask(new StoreTask(store), 6).execute());
        try (Cursor c = db.rawQuery("SELECT COUNT(*), (SELECT last_metrics_upload_ms FROM global_log_event_state) FROM log_event_dropped", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            assertTrue(c.getLong(1) >= now);
        }
    }

    /**
     * Starts a server on a free loopback port that appends the gunzipped request body and the API
     * key header to received, replies with the given code, optional Location and body, gzipped
     * when asked, and returns its /log address.
     */
    private String serve(int code, String location, String body, boolean gzip) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.append(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), "UTF-8"))
                    .append('|').append(exchange.getRequestHeaders().getFirst("X-Goog-Api-Key"));
            if (location != null) exchange.getResponseHeaders().add("Location", location);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream os = gzip ? new GZIPOutputStream(bytes) : bytes) {
                os.write(body.getBytes("UTF-8"));
            }
            if (gzip) exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // A length of -1 tells HttpServer no body follows, used for the empty redirect reply;
            // otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(code, bytes.size() == 0 ? -1 : bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    private static TransportResponse post(String url, BatchedLogRequest body) throws IOException {
        // Read timeout 5000 ms with the EncoderConfig from config wrapped as TransportConfig takes
        // it; key1 must come back as the X-Goog-Api-Key header.
        return new DispatchTask(new TransportConfig(5000, new o_2(config())), 0).postRequest(new TransportRequest(new URL(url), body, "key1"));
    }

    @Test
    public void uploadSendsGzipJsonAndHandlesEachResponseCode() throws IOException {
        // the body is the batch encoded as JSON through the client-log encoders, gzipped
        TransportResponse ok = post(serve(200, null, "{\"nextRequestWaitMillis\":1234}", true), request());
        // received joins body and header with a bar, so this checks the decoded JSON and the key
        // together.
        assertEquals(JSON + "|key1", received.toString());
        assertTrue(ok.code == 200 && ok.nextRequestMillis == 1234 && ok.redirectUrl == null);
        // An ungzipped reply is read as well, and its wait value is taken as given.
        assertEquals(5, post(serve(200, null, "{\"nextRequestWaitMillis\":5}", false), request()).nextRequestMillis);
        // A 302 with a Location header fills redirectUrl; the empty body makes the handler send no
        // content.
        TransportResponse moved = post(serve(302, "http://127.0.0.1:1/next", "", false), request());
        assertEquals(302, moved.code);
        assertEquals(new URL("http://127.0.0.1:1/next"), moved.redirectUrl);
        // A 503 with a non-JSON body leaves nextRequestMillis at 0.
        TransportResponse busy = post(serve(503, null, "busy", false), request());
        assertTrue(busy.code == 503 && busy.nextRequestMillis == 0);
        // A batch item with no registered encoder yields code 400 instead of the server's 200, and
        // no exception.
        assertEquals(400, post(serve(200, null, "{}", false), request(new Object())).code);
        // The address of a stopped server refuses the connection, which postRequest reports as
        // code 500.
        String closed = serve(200, null, "{}", false);
        stop();
        assertEquals(500, post(closed, request()).code);
    }

    @Test
    public void providersAndBackendRegistry() {
        // Kind 1 supplies the package name, kind 2 an EventBackend and kind 0 an Injectables built
        // around the given context.
        assertEquals(context.getPackageName(), new ProviderFactory(new ContextModule(context), 1).get());
        assertTrue(new ProviderFactory(new ContextModule(context), 2).get() instanceof EventBackend);
        Injectables injectables = (Injectables) new ProviderFactory(new ContextModule(context), 0).get();
        assertSame(context, injectables.context);

        // Registers a discovery service whose metadata maps a backend: key to the name cct, which
        // BackendRegistry reads through the package manager.
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = "com.google.android.datatransport.runtime.backends.TransportBackendDiscovery";
        service.metaData = new Bundle();
        service.metaData.putString("backend:com.google.android.datatransport.cct.CctBackendFactory", "cct");
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
        BackendRegistry registry = new BackendRegistry(context, injectables);
        Backend backend = registry.getBackend("cct");
        assertEquals("cct", backend.context.name);
        // A second lookup returns the same Backend instance, and an unlisted name gives null.
        assertSame(backend, registry.getBackend("cct"));
        assertNull(registry.getBackend("other"));
    }
}
