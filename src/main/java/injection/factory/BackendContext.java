package injection.factory;

import android.content.Context;

import com.android.billingclient.api.f_2;

/**
 * What a backend is created with: the context, the wall and uptime clocks, and its name.
 */
public final class BackendContext {
    public final Context context;
    public final f_2 wallClock;
    public final f_2 monotonicClock;
    public final String name;

    public BackendContext(Context context, f_2 wallClock, f_2 monotonicClock, String name) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.name = name;
    }
}
