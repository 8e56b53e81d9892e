package dispatchers;

import java.util.concurrent.Executor;

import coroutines.TaskQueue;

/**
 * Runs the tasks of a queue on an executor.
 */
public class Dispatcher {
    public final Executor executor;

    public Dispatcher(Executor executor) {
        this.executor = executor;
    }

    public void dispatch(TaskQueue queue, Runnable block) {
        executor.execute(block);
    }
}
