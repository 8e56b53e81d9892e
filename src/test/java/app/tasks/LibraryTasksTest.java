/*
 * Runs StartupTask and DispatchRunnable for many of their numbered kinds, each kind picking a
 * different target and action, and checks the visible effect on that target: futures, state,
 * activity, LiveData, drawer, billing client, pager, task queue, loader, text helper and acceptor.
 * A shared log list records callback calls in the order they happen.
 */
package app.tasks;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import app.startup.*;
import app.tts.util.StateController;
import b0.*;
import com.android.billingclient.api.*;
import coroutines.*;
import dispatchers.Dispatcher;
import handlers.ExceptionHandler;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import loaders.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> log = new ArrayList<>();

    /**
     * Builds a billing client through its builder, with a purchases listener that appends to log.
     */
    private d_2 client() {
        c_2 builder = new c_2(context);
        builder.c = (result, purchases) -> log.add("purchases:" + result.a);
        return builder.a();
    }

    @Test
    public void startupLibraryCases() {
        TrackedFuture<String> future = new TrackedFuture<>();
        future.complete("done");
        assertThrows(NullPointerException.class, new StartupTask(future, 0)::run); // the first commit's throw null
        assertEquals("StartupTask{null}", new StartupTask(future, 0).toString());

        StateController state = new StateController();
        // Kind 1 resets the controller's state from 5 to 0.
        state.setState(5);
        new StartupTask(state, 1).run();
        assertEquals(0, state.state);

        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // Kind 2 finishes the activity.
        new StartupTask(activity, 2).run();
        assertTrue(activity.isFinishing());

        LiveData liveData = new LiveData();
        liveData.mPendingData = "posted";
        // Kind 4 moves the pending LiveData value into mData and marks pending as NOT_SET.
        new StartupTask(liveData, 4).run();
        assertTrue(liveData.mPendingData == LiveData.NOT_SET && liveData.mData == "posted");

        DrawerLayout drawers = new DrawerLayout(context);
        View drawer = new View(context);
        drawers.addView(drawer, new DrawerLayout.LayoutParams(300, 100, Gravity.LEFT));
        drawers.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        drawers.layout(0, 0, 1000, 500);
        // Kind 5 peeks the closed 300-wide left drawer: with an edge size of 20 its left moves
        // from -300 to -280, and child touches are cancelled.
        new StartupTask(new DrawerDragCallback(new DragHelper(20), drawers, 3), 5).run();
        assertEquals(-280, drawer.getLeft()); // peeks in by the edge size
        assertTrue(((DrawerLayout.LayoutParams) drawer.getLayoutParams()).isPeeking && drawers.mChildrenCanceledTouch);

        u_2 purchaseTask = new u_2();
        purchaseTask.b = client();
        new StartupTask(purchaseTask, 6).run();
        ViewPager pager = new ViewPager(context);
        pager.setScrollState(2);
        // Kind 8 sets the pager's scroll state from 2 back to 0.
        new StartupTask(pager, 8).run();
        assertEquals(0, pager.scrollState);
        new StartupTask((Runnable) () -> { throw new IllegalStateException("boom"); }, 9).run(); // logged, not thrown
        new StartupTask(new o_2(), 3).run(); // always id 10: reads o_2.c
    }

    @Test
    public void dispatchBillingKinds() {
        d_2 client = client();
        // Kinds 1 and 5 report code -3 to their listeners, with details null; kind 4 passes the
        // given BillingResult, code 7, to the purchases listener.
        new DispatchRunnable(client, (p_2) (result, details) -> log.add("details:" + result.a + details), 1).run();
        new DispatchRunnable(client, (b_2) result -> log.add("ack:" + result.a), 5).run();
        new DispatchRunnable(client, new BillingResult(7, ""), 4).run();
        androidx.core.app.h_2 holder = new androidx.core.app.h_2();
        // Kind 2 runs a DispatchTask of kind 3 built on a fresh holder.
        new DispatchRunnable(client, new app.billing.DispatchTask(holder, 3), 2).run();
        CompletableFuture<String> slow = new CompletableFuture<>();
        // Kind 3 cancels the unfinished future and runs the fallback, which logs timeout.
        new DispatchRunnable(slow, (Runnable) () -> log.add("timeout"), 3).run();
        assertEquals(List.of("details:-3null", "ack:-3", "purchases:7", "timeout"), log);
        assertTrue(slow.isCancelled() && ((List) holder.e).isEmpty());
    }

    @Test
    public void dispatchCoroutineLoaderTypefaceAndAcceptorKinds() {
        List<Runnable> dispatched = new ArrayList<>();
        // Twenty queued tasks behind a dispatcher that only records what it is handed.
        TaskQueue queue = new TaskQueue(new Dispatcher(dispatched::add));
        for (int n = 1; n <= 20; n++) {
            queue.queue.add(() -> log.add("task"));
        }
        List<Throwable> uncaught = new ArrayList<>();
        ExceptionHandler handler = (ctx, e) -> log.add("handled");
        ExceptionHandlers.handlers.add(handler);
        // The thread handler is swapped and restored in finally so later tests keep the original.
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        DispatchRunnable runnable = new DispatchRunnable((Runnable) () -> { throw new IllegalStateException("x"); }, queue, 8);
        try {
            runnable.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(old);
            ExceptionHandlers.handlers.remove(handler);
        }
        // the failing task and 15 queued ones ran; the 17th is handed back to the dispatcher
        assertEquals(List.of(runnable), dispatched);
        // log holds handled first, then 15 task entries, 16 items in all, with 4 of the 20 tasks
        // still queued.
        assertTrue(log.size() == 16 && log.get(0) == "handled" && queue.queue.size() == 4);
        // The exception went to the registered ExceptionHandler and then to the thread handler,
        // carrying a SuppressionMarker as its first suppressed exception.
        assertTrue(uncaught.get(0).getSuppressed()[0] instanceof SuppressionMarker);

        AsyncLoader loader = new AsyncLoader();
        loader.registerListener((l, data) -> log.add("loaded:" + data));
        LoadRequest request = new LoadRequest(loader);
        loader.task = request;
        // Kind 9 delivers result to the loader's listener and sets the request state to 3.
        new DispatchRunnable("result", request, 9).run();
        assertTrue(request.state == 3 && log.get(16).equals("loaded:result"));

        TextView text = new TextView(context);
        AppCompatTextHelper helper = new AppCompatTextHelper();
        helper.mAsyncFontPending = true;
        helper.mStyle = Typeface.BOLD;
        // Kind 10 stores the typeface on the helper and applies it to the TextView with the
        // helper's bold style.
        new DispatchRunnable(new o_2(new TextHelperFontCallback(text, helper)), Typeface.MONOSPACE, 10).run();
        assertSame(Typeface.MONOSPACE, helper.mFontTypeface);
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

        // Kind 11 passes the value to the Acceptor, here log::add, so it lands at index 17.
        new DispatchRunnable((functions.Acceptor) log::add, "accepted", 11).run();
        assertEquals("accepted", log.get(17));
    }
}
