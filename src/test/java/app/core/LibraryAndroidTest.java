/*
 * Checks small Android library pieces under Robolectric: the shared disk-IO executor and
 * main-thread handler, the order in which the loader view model tears down its loaders, the
 * saved-state start/stop observer, drawable loading, and conversion between CryptoWrapper and
 * FingerprintManager.CryptoObject.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import androidx.lifecycle.*;
import androidx.loader.app.LoaderManagerImpl;
import app.content.Loader;
import app.loader.*;
import app.resources.DrawableLoader;
import app.savedstate.*;
import fingerprint.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidTest {
    @Test
    public void executorSingletonPoolAndMainHandler() throws Exception {
        // getInstance returns one shared holder, and its pool threads are named with the
        // arch_disk_io_ prefix.
        TaskExecutorHolder holder = TaskExecutorHolder.getInstance();
        assertSame(holder, TaskExecutorHolder.getInstance());
        String name = holder.executor.threadPool.submit(() -> Thread.currentThread().getName()).get();
        assertTrue(name, name.startsWith("arch_disk_io_"));
        AtomicBoolean ran = new AtomicBoolean();
        // The posted runnable runs only once the main looper is idled, since Robolectric queues it
        // instead of running it at post time.
        TaskExecutor.createHandler(Looper.getMainLooper()).post(() -> ran.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    /**
     * Minimal owner that gives LoaderHelper a ViewModelStore, so a second create finds the same
     * view model.
     */
    static class Owner implements LifecycleOwner, ViewModelStoreOwner {
        final ViewModelStore store = new ViewModelStore();
        public ViewModelStore getViewModelStore() { return store; }
        public Lifecycle getLifecycle() { return null; }
    }

    @Test
    public void loaderViewModelTearsDownLoadersInOrder() {
        List<String> log = new ArrayList<>();
        // Logs each teardown call before delegating, so the call order can be checked.
        Loader loader = new Loader() {
            public boolean cancelLoad() { log.add("cancel"); return super.cancelLoad(); }
            public void abandon() { log.add("abandon"); super.abandon(); }
            public void unregisterListener(Object l) { log.add("unregister"); super.unregisterListener(l); }
            public void reset() { log.add("reset"); super.reset(); }
        };
        LoaderObserver observer = new LoaderObserver(loader, new LoaderCallbacks() {
            public void onLoadFinished(Loader l, Object data) { log.add("finished:" + data); }
            public void onLoaderReset(Loader l) { log.add("loaderReset"); }
        });
        LoaderManagerImpl.LoaderInfo info = new LoaderManagerImpl.LoaderInfo(loader, observer);
        // deliverResult goes through the observer, which sets loadFinished and calls
        // onLoadFinished with the data.
        loader.deliverResult("data");
        assertTrue(observer.loadFinished);

        Owner owner = new Owner();
        LoaderHolder holder = LoaderHelper.create(owner);
        assertSame(holder.viewModel, LoaderHelper.create(owner).viewModel);
        // Puts the info straight into the view model's loader array so onCleared has one loader to
        // tear down.
        holder.viewModel.loaders.values[0] = info;
        holder.viewModel.loaders.size = 1;
        holder.viewModel.onCleared();
        // Teardown runs cancel, abandon, the observer's onLoaderReset, unregister and then reset,
        // in that order.
        assertEquals(List.of("finished:data", "cancel", "abandon", "loaderReset", "unregister", "reset"), log);
        // After teardown the info has dropped its observer, the loader its listener, and the array
        // slot and size are cleared.
        assertTrue(info.mObserver == null && loader.listener == null);
        assertEquals(0, holder.viewModel.loaders.size);
        assertNull(holder.viewModel.loaders.values[0]);
    }

    @Test
    public void startStopObserverDrawableAndFingerprintBridge() throws Exception {
        // ON_START turns saving on, ON_RESUME leaves it on and ON_STOP turns it off.
        SavedStateRegistry registry = new SavedStateRegistry();
        StartStopObserver observer = new StartStopObserver(registry);
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        observer.onStateChanged(null, Lifecycle.Event.ON_RESUME);
        assertTrue(registry.savingAllowed);
        observer.onStateChanged(null, Lifecycle.Event.ON_STOP);
        assertFalse(registry.savingAllowed);

        Context context = RuntimeEnvironment.getApplication();
        // The two drawables are compared by intrinsic width rather than by identity.
        assertEquals(context.getDrawable(android.R.drawable.ic_delete).getIntrinsicWidth(),
                DrawableLoader.loadDrawable(context, android.R.drawable.ic_delete).getIntrinsicWidth());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The CryptoObject holds the same Cipher, and converting back gives a wrapper with
        // signature and mac null; null converts to null.
        FingerprintManager.CryptoObject crypto = FingerprintHelper.toCryptoObject(new CryptoWrapper(cipher));
        assertSame(cipher, crypto.getCipher());
        CryptoWrapper back = FingerprintHelper.toCryptoWrapper(crypto);
        assertTrue(back.cipher == cipher && back.signature == null && back.mac == null);
        assertNull(FingerprintHelper.toCryptoWrapper(null));
        // getFingerprintManager returns null under this Robolectric setup.
        assertNull(FingerprintHelper.getFingerprintManager(context));
    }
}
