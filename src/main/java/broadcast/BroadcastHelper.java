/*
 * Keeps a registry from each receiver to its filters, guarded by a lock on that map. sendBroadcast
 * matches an intent against the registry under the lock, then posts one task to the main looper
 * that delivers a copy to every match. Delivery is asynchronous, so sendBroadcast returns before
 * any onReceive runs.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process broadcasts (stands for androidx LocalBroadcastManager): receivers registered here get
 * the intents sent here whose action, type, data and categories their filter matches, on the main
 * thread. One instance serves the whole app.
 */
public final class BroadcastHelper {

    private static final Object lock = new Object();
    private static BroadcastHelper instance;

    private final Context appContext;
    private final Handler mainHandler;
    /**
     * Insertion-ordered, so matched receivers are served in the order they were first registered;
     * registering a receiver again adds a filter to its existing entry.
     */
    private final Map<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new LinkedHashMap<>();

    private BroadcastHelper(Context context) {
        this.appContext = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BroadcastHelper getInstance(Context context) {
        synchronized (lock) {
            // A new application (a new process, or a new test) gets a fresh registry.
            if (instance == null || instance.appContext != context.getApplicationContext()) {
                instance = new BroadcastHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            ArrayList<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            // Drops all of the receiver's filters at once; an unknown receiver leaves the map
            // unchanged.
            receivers.remove(receiver);
        }
    }

    /** Queues the intent for every matching receiver; false when none matches. */
    public boolean sendBroadcast(Intent intent) {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        // The MIME type is resolved once, outside the lock, because it can query the content
        // resolver.
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "BroadcastHelper") >= 0) {
                        targets.add(entry.getKey());
                        // Stops at the first matching filter so each receiver is queued at most
                        // once per send, however many of its filters match.
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) return false;
        // Receivers get this copy, so changes the caller makes to its intent after sendBroadcast
        // returns do not reach them.
        final Intent delivered = new Intent(intent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    boolean registered;
                    synchronized (receivers) {
                        // Checked again when the task runs, so a receiver unregistered between the
                        // send and the delivery gets nothing.
                        registered = receivers.containsKey(receiver);
                    }
                    if (registered) receiver.onReceive(appContext, delivered);
                }
            }
        });
        return true;
    }

    /** Same as sendBroadcast. */
    public boolean c(Intent intent) {
        return sendBroadcast(intent);
    }
}
