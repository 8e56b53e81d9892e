package coroutines;

import java.util.concurrent.ConcurrentLinkedQueue;

import dispatchers.Dispatcher;

/**
 * Tasks waiting to run on a dispatcher, taken in the order they were queued.
 */
public final class TaskQueue {
    public final Dispatcher dispatcher;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public TaskQueue(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The next task, or null when the queue is empty. */
    public Runnable takeTask() {
        return queue.poll();
    }
}
