/*
 * Groups several separate jobs in one class. The kind given at construction picks the job, and
 * what is the object it acts on, cast inside each method to the type that method needs. As a
 * ResultCallback, execute reads the dropped-event counters into a report (4), or counts and then
 * deletes events older than the allowed age (5). It can also clear those counters and store the
 * upload time (6), or pass every stored event to a scheduler (any other kind). The purchase
 * acknowledgement callback registers the bought voice and starts its download on one of two demo
 * activities. postRequest sends a gzip-compressed JSON batch by HTTP POST and turns the reply into
 * a status, an optional redirect URL and a next-request time, and onQueryPurchases collects
 * product IDs from queried purchases.
 */
package app.billing;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.core.app.h_2;

import app.clientlog.BatchedLogRequest;
import app.clientlog.JsonReader;
import encoders.EncodingException;
import encoding.EncoderConfig;
import encoding.JsonValueWriter;
import garmedor.util.AppUtils;
import app.util.Utils;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.o_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import events.LogEvent;
import events.LogEventList;

import mapping.EventRowMapper;
import metrics.DropReason;
import metrics.StoreSchema;
import persistence.EventStore;
import persistence.StoreEventsSource;
import persistence.StoreMetricsSource;
import report.MetricsBuilder;
import scheduling.StoreTask;
import scheduling.UploadTask;

import synchronization.ResultCallback;

import transport.TransportConfig;
import transport.TransportRequest;
import transport.TransportResponse;

import app.voice.VoiceDownloader;

// Runs one of several actions on the given target, chosen by kind.
public final class DispatchTask implements AcknowledgePurchaseResponseListener, ResultCallback {

    /**
     * Picks the branch in execute and onAcknowledgePurchaseResponse. A value with no case of its
     * own takes the default branch.
     */
    public final int kind;
    /**
     * Each method casts this to the type it needs, so pairing a kind or method with the wrong
     * object fails with ClassCastException.
     */
    public final Object what;

    public DispatchTask(Object what, int kind) {
        this.kind = kind;
        this.what = what;
    }

    @Override
    public Object execute() {

        switch (kind) {
            case 4: {
                // Reads the dropped-event counters into a metrics report
                EventStore eventsource = (EventStore) (StoreEventsSource) what;

                // Throws NullPointerException here if what was null, before any transaction is
                // opened.
                eventsource.getClass();

                int defaultValue = StoreSchema.defaultValue;

                MetricsBuilder result = new MetricsBuilder();
                result.window = null;
                result.entries = new ArrayList();
                result.globalMetrics = null;
                result.namespace = "";

                HashMap emptyMap = new HashMap();

                SQLiteDatabase db = eventsource.getDatabase();
                // endTransaction in the finally block runs on every path and commits only if
                // setTransactionSuccessful was reached. So an exception from the query or the
                // mapper propagates without leaving the transaction open.
                db.beginTransaction();
                StoreSchema tr;
                try {

                    final String str = "SELECT log_source, reason, events_dropped_count FROM log_event_dropped";
                    String[] arr = new String[0];
                    Cursor cursor = db.rawQuery(str, arr);

                    // withCursor hands the cursor to this mapper. Its result, cast to StoreSchema,
                    // is what this case returns.
                    EventRowMapper rowMapper = new EventRowMapper(eventsource, emptyMap, result, 3);

                    tr = (StoreSchema) EventStore.withCursor(cursor, rowMapper);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return tr;
            }
            case 5: {
                // Records and deletes the events that are older than the allowed age
                EventStore eventstore = (EventStore) (StoreMetricsSource) what;

                // Cutoff time: a clock at 1,000,000 ms and a maxAgeMs of 600,000 give 400,000, so
                // only events stamped before 400,000 count as too old.
                long maxTime = eventstore.clock.getTime() - eventstore.config.maxAgeMs;

                SQLiteDatabase db = eventstore.getDatabase();
                db.beginTransaction();
                int unchangedEventsCount;
                try {
                    String maxTimeStr = String.valueOf(maxTime);
                    final String[] strArr = new String[]{maxTimeStr};

                    final String rawQuery =
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name";
                    // Stale events are counted per transport before they are deleted. Because both
                    // steps share one transaction, each transport's drop count matches the rows
                    // the delete below removes.
                    final Cursor cursor = db.rawQuery(rawQuery, strArr);
                    try {
                        while (cursor.moveToNext()) {
                            int eventCount = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            eventstore.recordDroppedEvents(eventCount, DropReason.MESSAGE_TOO_OLD, transportName);
                        }

                    } finally {
                        // Closed in its own finally, so the cursor is released even if recording a
                        // drop throws.
                        cursor.close();
                    }

                    String table = "events";
                    // Uses the same cutoff and argument array as the count query. delete returns
                    // the number of rows removed, and that number is what this case returns.
                    unchangedEventsCount = db.delete(table, "timestamp_ms < ?", strArr);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return unchangedEventsCount;
            }
            case 6: {
                EventStore eventstoreTask = (EventStore) ((StoreTask) what).eventStore;

                SQLiteDatabase db = eventstoreTask.getDatabase();
                db.beginTransaction();
                try {
                    // Clear the dropped-event counters
                    String sql = "DELETE FROM log_event_dropped";
                    // Both statements run in one transaction, so the counters are never cleared
                    // without the upload time being stored, or the reverse.
                    final SQLiteStatement stmt = db.compileStatement(sql);
                    stmt.execute();

                    // Store the time of this upload
                    sql = "UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventstoreTask.clock.getTime();
                    db.compileStatement(sql).execute();

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
            default: {
                UploadTask obj = (UploadTask) what;

                // Each loaded event goes to the scheduler with the arguments 1 and false, one call
                // per event.
                for (LogEvent event : (Iterable<LogEvent>) ((EventStore) obj.store).loadEvents(new LogEventList())) {
                    obj.scheduler.schedule(event, 1, false);
                }

                return null;
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int code;
        // The default branch serves the Vaas demo activity and changes its views in place. Kind 0
        // serves the NoVaas demo and posts its view changes to the UI thread through
        // VoiceActivationTask.
        switch (kind) {
            default:
                String s = AcattsandroidVoiceDemoVaas.accountId;
                AcattsandroidVoiceDemoVaas demovaas = (AcattsandroidVoiceDemoVaas) what;
                // Response code 0 means the acknowledgement succeeded. Only then is the voice
                // registered, with the rights value "1".
                if (billingResult.a == 0) {
                    final String rights = "1";
                    int success = demovaas.downloader.request.registerVoice(demovaas.voiceId, rights);
                    final String prefsFileName = "ACA_UNIQUE_ID";
                    final String TAG = "acapelavoices-demo-vaas";
                    // A return value of 0 from registerVoice counts as success. Any other value
                    // only logs and shows the purchase error toast, changing nothing on the
                    // activity.
                    if (success == 0) {
                        demovaas.voiceRights = "1";
                        demovaas.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.downloadwhite, 0, 0, 0);
                        demovaas.voiceInfoText.setText(demovaas.getString(R.string.voice_download_install_click_message));
                        PathHelpers.logDebug(new StringBuilder("Voice activated: "), demovaas.voiceId, TAG);
                        // Sets ACA_VOICELIST_REFRESH in the ACA_UNIQUE_ID preferences. commit
                        // writes synchronously, so the flag is saved before startDownload is
                        // called.
                        SharedPreferences.Editor edit = demovaas.getSharedPreferences(prefsFileName, 0).edit();
                        edit.putBoolean("ACA_VOICELIST_REFRESH", true);
                        edit.commit();
                        demovaas.startDownload();
                    } else {
                        AppUtils.writeLog(TAG, "Register Voice failed");
                        final Toast toast = Toast.makeText(demovaas.getBaseContext(), demovaas.getString(R.string.purchase_error), 1);
                        toast.setGravity(16, 0, 0);
                        toast.show();
                    }
                } else {
                    AppUtils.writeLog("acapelavoices-demo-vaas", "Acknowledge purchase failed");
                    final Toast toast = Toast.makeText(demovaas.getBaseContext(), demovaas.getString(R.string.purchase_error), 1);
                    toast.setGravity(16, 0, 0);
                    toast.show();
                }
                return;
            case 0:
                String s2 = AcattsandroidVoiceDemoNoVaas.accountId;
                AcattsandroidVoiceDemoNoVaas demononvaas = (AcattsandroidVoiceDemoNoVaas) what;
                // Throws NullPointerException at once if what was null.
                demononvaas.getClass();
                if (billingResult.a == 0) {
                    AppUtils.writeLog("acapelavoices-demo-novaas", "Purchase acknowledged");
                    VoiceDownloader downloader = demononvaas.installer;
                    final String rights = "1";
                    code = downloader.request.registerVoice(demononvaas.voiceId, rights);
                    final String TAG1 = "acapelavoices-demo-novaas";
                    final int maxResult = 16;
                    final CharSequence message;
                    if (code == 0) {
                        AppUtils.writeLog(TAG1, "Register Voice success");
                        // Kind 1 makes VoiceActivationTask set the rights, update the button and
                        // text, flag the list refresh and start the download. Posting it keeps
                        // those view changes on the UI thread.
                        demononvaas.runOnUiThread(new VoiceActivationTask(demononvaas, 1));
                    } else {
                        AppUtils.writeLog(TAG1, "Register Voice failed");
                        message = demononvaas.getString(R.string.purchase_error);
                        final Toast toast = Toast.makeText(demononvaas.getBaseContext(), message, 1);
                        toast.setGravity(maxResult, 0, 0);
                        toast.show();
                    }
                } else {
                    // Only this failure branch puts the response code into the log line.
                    final int errorCode = billingResult.a;
                    AppUtils.writeLog("acapelavoices-demo-novaas", "Acknowledge purchase failed " + errorCode);
                    final CharSequence errorText = demononvaas.getString(R.string.purchase_error);
                    final Toast errorToast = Toast.makeText(demononvaas.getBaseContext(), errorText, Toast.LENGTH_LONG);
                    final int gravity = 16;
                    errorToast.setGravity(gravity, 0, 0);
                    errorToast.show();
                }
                return;
        }
    }

    public TransportResponse postRequest(Object obj) throws IOException {
        URL endpoint = ((TransportRequest) obj).url;
        TransportConfig config = (TransportConfig) this.what;

        String tag = "TRuntime.".concat("CctTransportBackend");

        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", endpoint));
        }

        // The connection comes from the request's own URL. Because automatic redirects are turned
        // off, a 301, 302 or 307 reaches the Location handling at the end of this method.
        HttpURLConnection openConnection = (HttpURLConnection) ((TransportRequest) obj).url.openConnection();
        // The connect timeout is fixed at 30,000 ms (30 s), while the read timeout comes from the
        // config.
        openConnection.setConnectTimeout(30000);
        openConnection.setReadTimeout(config.readTimeout);
        openConnection.setDoOutput(true);
        openConnection.setInstanceFollowRedirects(false);
        openConnection.setRequestMethod("POST");

        openConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");

        // The body is sent gzip-compressed. A gzip reply is accepted and unpacked below only when
        // the server marks it that way.
        openConnection.setRequestProperty("Content-Encoding", "gzip");

        openConnection.setRequestProperty("Content-Type", "application/json");
        openConnection.setRequestProperty("Accept-Encoding", "gzip");

        // The key header is added only when the request carries a key.
        String apiKey = ((TransportRequest) obj).apiKey;
        if (apiKey != null) {
            openConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Write the gzip-compressed JSON body
        try (OutputStream connection = openConnection.getOutputStream();
             GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(connection)) {

            // The JSON writer is built from the EncoderConfig held in the config's encoder, using
            // its object and value encoders, fallback encoder and null-handling flag.
            o_2 transportConfig = config.encoder;
            BatchedLogRequest body = ((TransportRequest) obj).body;

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            EncoderConfig encoderConfig = (EncoderConfig) transportConfig.c;

            JsonValueWriter valueWriter = new JsonValueWriter(bufferedWriter, encoderConfig.objectEncoders,
                    encoderConfig.valueEncoders, encoderConfig.fallbackEncoder, encoderConfig.ignoreNullValues);
            valueWriter.add(body);
            valueWriter.finish();
            // The writer's buffered text is flushed into the gzip stream first. The
            // try-with-resources then closes the gzip stream, which writes its trailer, before
            // closing the connection stream.
            valueWriter.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            Utils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(500, null, 0L);
        } catch (EncodingException | IOException e2) {
            Utils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
            return new TransportResponse(400, null, 0L);
        }

        // Reading the status code completes the request and waits for the reply.
        int code = openConnection.getResponseCode();

        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", code));
        }

        String contentType = openConnection.getHeaderField("Content-Type");
        Utils.logDebug(contentType, "CctTransportBackend", "Content-Type: %s");

        String contentEncoding = openConnection.getHeaderField("Content-Encoding");
        Utils.logDebug(contentEncoding, "CctTransportBackend", "Content-Encoding: %s");

        // The status takes one of three paths. 301, 302 or 307 is a redirect, 200 parses the body,
        // and any other code, such as 404, is returned as is with a next-request time of 0.
        if (code != 302 && code != 301 && code != 307) {
            if (code == 200) {

                try (InputStream inputStream = openConnection.getInputStream();
                     InputStream maybeWrappedStream = "gzip".equals(openConnection.getHeaderField("Content-Encoding"))
                             ? new GZIPInputStream(inputStream)
                             : inputStream) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(maybeWrappedStream));
                    // Only nextRequestMillis is taken from the parsed reply. The response carries
                    // no redirect URL.
                    long nextCallTime = JsonReader.parse(bufferedReader).nextRequestMillis;

                    return new TransportResponse(code, null, nextCallTime);
                }
            } else {
                return new TransportResponse(code, null, 0L);
            }
        }

        // Redirect: hand back the new location
        String nextCallUrlStr = openConnection.getHeaderField("Location");
        // The target comes from the Location header and is returned with the redirect status and a
        // next-request time of 0.
        endpoint = new URL(nextCallUrlStr);
        return new TransportResponse(code, endpoint, 0L);
    }

    public void onQueryPurchases(BillingResult billingResult, List list) {

        // Product IDs from the queried purchases are added to the list held in this object's e
        // field.
        h_2 setup = (h_2) what;

        // A non-zero response code or a null list only logs an error, and nothing is added.
        if (billingResult.a != 0 || list == null) {
            android.util.Log.e("BillingManager", "Error querying purchases: " + billingResult.a);
            return;
        }

        for (Purchase purchase : (List<Purchase>) list) {

            // A purchaseState of 4 maps to state 2. Any other value, including a missing key read
            // as 1, maps to state 1.
            int state = purchase.c.optInt("purchaseState", 1) != 4
                    ? 1
                    : 2;

            // Every product ID is added whatever the purchase state, so pending purchases are
            // collected too.
            for (String productId : (ArrayList<String>) purchase.a()) {
                android.util.Log.d("BillingManager", "Product ID: " + productId);
                ((ArrayList) setup.e).add(productId);
            }

            if (state == 1) {
                // A purchase with no acknowledged key counts as acknowledged, because true is the
                // default passed to optBoolean.
                if (purchase.c.optBoolean("acknowledged", true)) {
                    Iterator<String> it = purchase.a().iterator();
                    while (it.hasNext()) {
                        android.util.Log.d("BillingManager", "Item purchased: " + it.next());
                    }
                } else {
                    Iterator<String> it2 = purchase.a().iterator();
                    while (it2.hasNext()) {
                        android.util.Log.d("BillingManager", "Purchased but not acknowledged: " + it2.next());
                    }
                }
            } else {

                if (state == 2) {
                    Iterator<String> it3 = purchase.a().iterator();
                    while (it3.hasNext()) {
                        android.util.Log.d("BillingManager", "Purchase pending for item: " + it3.next());
                    }
                } else {

                    if (state == 0) {
                        Iterator<String> it4 = purchase.a().iterator();
                        while (it4.hasNext()) {
                            android.util.Log.d("BillingManager", "Purchase refunded or canceled: " + it4.next());
                        }
                    }
                }
            }
        }
    }

}
