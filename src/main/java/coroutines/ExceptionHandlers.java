package coroutines;

import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import handlers.ExceptionHandler;

/**
 * The handlers told about a task's uncaught exception: those registered as services, plus any added.
 */
public final class ExceptionHandlers {
    public static final List handlers = new CopyOnWriteArrayList();

    static {
        for (ExceptionHandler handler : ServiceLoader.load(ExceptionHandler.class, ExceptionHandler.class.getClassLoader())) {
            handlers.add(handler);
        }
    }

    private ExceptionHandlers() {
    }
}
