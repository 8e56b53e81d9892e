package com.lorrirex.android.vaas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StoreServer;

/** Shared set-up of the voice demo screen tests: account, device, free space, stand-in store. */
final class DemoTestSupport {
    static final String ACCOUNT = "ann@example.org";
    static final String FORMAT = "hqm-ref-22khz";

    static StoreServer store() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ACA_UNIQUE_ID", 0).edit().putString("ACA_ACCOUNT_ID", ACCOUNT).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        StoreServer store = new StoreServer().start().addUser(ACCOUNT)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT);
        System.setProperty("lorrirex.store", store.url());
        return store;
    }

    static void freeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
    }

    static Intent intent(Class<? extends Activity> screen, String rights, String status) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", "Heather")
                .putExtra("id", "heather").putExtra("lang", "eng-USA").putExtra("price", "4.99")
                .putExtra("rights", rights).putExtra("status", status).putExtra("format", FORMAT);
    }

    static <T extends Activity> T open(Class<T> screen, String rights, String status) {
        T activity = Robolectric.buildActivity(screen, intent(screen, rights, status)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private DemoTestSupport() {
    }
}
