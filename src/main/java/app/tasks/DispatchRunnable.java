/*
 * A single Runnable that performs one of several unrelated actions chosen by kind. These are
 * cancelling an unfinished AsyncTask, billing client callbacks, cancelling a slow Future, toasts
 * on the two voice demo activities, draining a coroutine task queue, delivering a loader result,
 * applying an async font, or feeding owner to an Acceptor. payload and owner are untyped and cast
 * per kind, so the creator must pair each kind with matching object types or run throws
 * ClassCastException. The two constructors take payload and owner in opposite order. Only kind 8
 * changes payload, replacing it with each next task so the same instance can be dispatched again.
 */
package app.tasks;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextHelper;
import androidx.appcompat.widget.TextHelperFontCallback;

import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;

import app.billing.DispatchTask;
import app.tts.util.VoiceUtils;

import handlers.ExceptionHandler;
import coroutines.ExceptionHandlers;
import coroutines.SuppressionMarker;
import coroutines.TaskQueue;
import dispatchers.Dispatcher;
import loaders.LoadRequest;
import contexts.EmptyContext;
import functions.Acceptor;

import java.util.Iterator;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public Object payload;
    public final Object owner;

    public DispatchRunnable(Object payload, Object owner, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    public DispatchRunnable(Object owner, Object payload, int kind, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AsyncTask task = (AsyncTask) this.payload;
                // Only a task not yet FINISHED is touched: the owner dialog is dismissed and
                // cancel(true) interrupts the worker; a finished task leaves the dialog as it is.
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    ((ProgressDialog) this.owner).dismiss();
                    task.cancel(true);
                    return;
                }
                return;
            case 1:
                d_2 billingClient = (d_2) this.payload;
                // Cases 1, 2 and 5 share one shape: the same f0_2.m result is passed to
                // billingClient.t with 24 and a per-case code (8, 9 or 3), then handed to the
                // owner listener.
                BillingResult billingResult = f0_2.m;
                billingClient.t(24, 8, billingResult);
                ((p_2) this.owner).a(billingResult, null);
                return;
            case 2:
                d_2 billingClient2 = (d_2) this.payload;
                billingClient2.getClass();
                BillingResult billingResult2 = f0_2.m;
                billingClient2.t(24, 9, billingResult2);
                zzco zzl = zzco.zzl();
                ((DispatchTask) this.owner).onQueryPurchases(billingResult2, zzl);
                return;
            case 3:
                Future future = (Future) this.payload;
                // Nothing happens when the future has already completed or been cancelled;
                // otherwise it is cancelled with interrupt, logged, and the owner Runnable, when
                // not null, runs as a follow-up.
                if (!(future.isDone() || future.isCancelled())) {
                    future.cancel(true);
                    zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable runnable = (Runnable) this.owner;
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                d_2 billingClient3 = (d_2) this.payload;
                BillingResult billingResult3 = (BillingResult) this.owner;
                // The owner BillingResult is forwarded only when billingClient.e.b is non-null;
                // otherwise only a log line is written.
                if (billingClient3.e.b != null) {
                    billingClient3.e.b.c(billingResult3, null);
                    return;
                } else {
                    zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");
                    return;
                }
            case 5:
                d_2 billingClient4 = (d_2) this.payload;
                BillingResult billingResult4 = f0_2.m;
                billingClient4.t(24, 3, billingResult4);
                ((b_2) this.owner).b(billingResult4);
                return;
            case 6:
                // The 1 passed to makeText is Toast.LENGTH_LONG and gravity 16 is
                // Gravity.CENTER_VERTICAL; payload must be the String message.
                Toast toast = Toast.makeText(((AcattsandroidVoiceDemoNoVaas) this.owner).getBaseContext(), (String) this.payload, 1);
                toast.setGravity(16, 0, 0);
                toast.show();
                return;
            case 7:
                Toast toast2 = Toast.makeText(((AcattsandroidVoiceDemoVaas) this.owner).getBaseContext(), (String) this.payload, 1);
                toast2.setGravity(16, 0, 0);
                toast2.show();
                return;
            case 8:
                // Runs queued tasks; after 16 in a row the queue is handed back to its dispatcher.
                int i = 0;
                TaskQueue taskQueue;
                do {
                    // payload holds the task about to run, and owner is the TaskQueue that
                    // supplies the ones after it.
                    Runnable runnable2 = (Runnable) this.payload;
                    try {
                        runnable2.run();
                    } catch (Throwable th) {
                        EmptyContext emptyContext = EmptyContext.instance;
                        Iterator it = ExceptionHandlers.handlers.iterator();
                        while (it.hasNext()) {
                            ExceptionHandler exceptionHandler = (ExceptionHandler) it.next();
                            try {
                                exceptionHandler.handleException(emptyContext, th);
                            } catch (Throwable th2) {
                                // A handler that rethrows the same throwable reports it unchanged;
                                // any other failure is wrapped in a RuntimeException with the
                                // original added as suppressed, reported to the uncaught handler,
                                // and the next handler is still tried.
                                if (th == th2) {
                                    th2 = th;
                                } else {
                                    RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
                                    VoiceUtils.addSuppressedException(runtimeException, th);
                                    th2 = runtimeException;
                                }
                                Thread currentThread = Thread.currentThread();
                                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th2);
                            }
                        }
                        try {
                            // A SuppressionMarker is attached to the throwable before the final
                            // report; any failure while attaching it is ignored so the report
                            // still happens.
                            SuppressionMarker marker = new SuppressionMarker();
                            VoiceUtils.addSuppressedException(th, marker);
                        } catch (Throwable unused) {
                        }
                        Thread currentThread2 = Thread.currentThread();
                        currentThread2.getUncaughtExceptionHandler().uncaughtException(currentThread2, th);
                    }
                    taskQueue = (TaskQueue) this.owner;
                    runnable2 = taskQueue.takeTask();
                    // An empty queue ends this runnable with no re-dispatch.
                    if (runnable2 == null) {
                        return;
                    }
                    this.payload = runnable2;
                    i++;
                } while (i < 16);
                Dispatcher dispatcher = taskQueue.dispatcher;
                dispatcher.getClass();
                // The queue is handed back together with this same instance, so the saved payload
                // task runs first on the next pass.
                dispatcher.dispatch(taskQueue, this);
                return;
            case 9:
                LoadRequest loadRequest = (LoadRequest) this.owner;
                Object obj = this.payload;
                // The cancelled flag picks which loader callback gets the result; either way state
                // is set to 3 afterwards.
                if (loadRequest.cancelled.get()) {
                    loadRequest.loader.dispatchOnCancelled(loadRequest, obj);
                } else {
                    loadRequest.loader.dispatchOnLoadComplete(loadRequest, obj);
                }
                loadRequest.state = 3;
                return;
            case 10:
                TextHelperFontCallback fontCallback = (TextHelperFontCallback) ((o_2) this.payload).c;
                AppCompatTextHelper textHelper = fontCallback.helper;
                // The typeface is stored and applied only when an async font is pending. The
                // TextView is weakly held and may already be gone, in which case only the
                // typeface is updated.
                if (textHelper.mAsyncFontPending) {
                    // owner must be the loaded Typeface; it is applied together with the helper's
                    // stored mStyle.
                    Typeface typeface = (Typeface) this.owner;
                    textHelper.mFontTypeface = typeface;
                    TextView textView = fontCallback.textView.get();
                    if (textView != null) {
                        textView.setTypeface(typeface, textHelper.mStyle);
                        return;
                    }
                    return;
                }
                return;
            default:
                ((Acceptor) this.payload).accept(this.owner);
                return;
        }
    }
}
