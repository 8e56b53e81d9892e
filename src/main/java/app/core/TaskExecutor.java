/*
 * Holds a four-thread pool, a lock and a handler slot for work shared through one holder, and
 * builds handlers whose messages are asynchronous. createHandler uses the public factory on newer
 * releases, reflection on older ones, and falls back to an ordinary handler on the same looper
 * when reflection fails.
 */
package app.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tts.util.VoiceUtils;

public final class TaskExecutor extends VoiceUtils {

    public final Object lock = new Object();
    public volatile Handler mainHandler;
    public final ExecutorService threadPool = Executors.newFixedThreadPool(4, new TaskThreadFactory());

    public TaskExecutor() {
        super(0);
    }

    // Creates an asynchronous handler, falling back to a plain one when the hidden constructor is unavailable.
    public static Handler createHandler(Looper looper) {
        // Handler.createAsync exists from API 28, so reflection is only needed below that.
        if (Build.VERSION.SDK_INT >= 28) return Handler.createAsync(looper);

        try {
            Constructor<Handler> handlerConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
            // A null callback with async set to true gives asynchronous messages; every reflective
            // failure below yields a synchronous handler instead of an exception.
            return handlerConstructor.newInstance(looper, null, Boolean.TRUE);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
