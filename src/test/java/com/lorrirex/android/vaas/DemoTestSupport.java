package com.lorrirex.android.vaas;

import static testsupport.AppFixture.FORMAT;
import static testsupport.AppFixture.idle;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StoreServer;
import testsupport.AppFixture;

/** Shared set-up of the voice demo screen tests: account, device, free space, stand-in store. */
final class DemoTestSupport {
    static final String ACCOUNT = "ann@example.org";

    static StoreServer store() throws Exception {
        AppFixture.signIn(ACCOUNT);
        return AppFixture.startStore(ACCOUNT).addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT);
    }

    static void freeBlocks(int blocks) {
        // The total is fixed at 100000 blocks and both free and available take the argument, so
        // 100000 means every block is free and 0 means none is.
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

    private DemoTestSupport() {
    }
}
