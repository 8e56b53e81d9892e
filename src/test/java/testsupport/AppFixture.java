package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.StoreServer;

/** Set-up shared by the app's tests: the stand-in store, the signed-in account and device, main-looper waits. */
public final class AppFixture {
    /** The voice format the stand-in store serves. */
    public static final String FORMAT = "hqm-ref-22khz";

    /** The app's preferences (ACA_UNIQUE_ID). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ACA_UNIQUE_ID", 0);
    }

    /** The app's voices folder. */
    public static File voicesFolder() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "acapelavoices");
    }

    /** A voice folder with its installed version. */
    public static void installVoice(File voices, String id, String version) throws IOException {
        new File(voices, id).mkdirs();
        Files.write(new File(voices, id + "/version").toPath(), version.getBytes());
    }

    /** The device id (Settings.Secure.ANDROID_ID) is "dev-1". */
    public static void onDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    /** The app has recorded the account (ACA_ACCOUNT_ID) and runs on device "dev-1". */
    public static void signIn(String account) {
        prefs().edit().putString("ACA_ACCOUNT_ID", account).commit();
        onDevice();
    }

    /** Starts the stand-in store knowing the user and points the app at it ("lorrirex.store"). */
    public static StoreServer startStore(String user) throws IOException {
        StoreServer store = new StoreServer().start().addUser(user);
        System.setProperty("lorrirex.store", store.url());
        return store;
    }

    public static void stopStore(StoreServer store) {
        store.stop();
        System.clearProperty("lorrirex.store");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private AppFixture() {
    }
}
