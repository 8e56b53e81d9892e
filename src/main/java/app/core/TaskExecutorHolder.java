/*
 * Lazily creates one process-wide holder together with its executor, using double-checked locking
 * on the class object.
 */
package app.core;

import app.tts.util.VoiceUtils;

public final class TaskExecutorHolder extends VoiceUtils {

    public static volatile TaskExecutorHolder instance;
    public TaskExecutor executor;

    public static TaskExecutorHolder getInstance() {
        if (instance != null) return instance;

        synchronized (TaskExecutorHolder.class) {
            if (instance == null) {
                // The executor is set on a local before the volatile field is published, so no
                // thread can see an instance whose executor is still null.
                TaskExecutorHolder localInstance = new TaskExecutorHolder();
                localInstance.executor = new TaskExecutor();
                instance = localInstance;
            }
        }

        return instance;
    }

    public TaskExecutorHolder() {
        super(0);
    }
}
