package com.lorrirex.android.listenerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.lorrirex.android.mainmenu.MainMenu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.startup.StartupTask;
import stubs.StoreServer;

/** The daily job, the boot-started listener service and its news, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServicesTest {
    static final String USER = "ann@example.org";
    static final String WIDGET_CHANGE = "com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION";

    private StoreServer store;
    private Application app;
    private File voices;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new StoreServer().start().addUser(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", "hqm-ref-22khz")
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", "hqm-ref-22khz")
                .grant(USER, "heather");
        System.setProperty("lorrirex.store", store.url());
        voices = new File(app.getExternalFilesDir(null), "acapelavoices");
        install("heather", "1.2");
        install("alice", "1.0");
        prefs = app.getSharedPreferences("ACA_UNIQUE_ID", 0);
        prefs.edit().putString("ACA_ACCOUNT_ID", USER).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() {
        store.stop();
        System.clearProperty("lorrirex.store");
    }

    private void install(String id, String version) throws IOException {
        new File(voices, id).mkdirs();
        try (FileWriter w = new FileWriter(new File(voices, id + "/version"))) {
            w.write(version);
        }
    }

    private void addAccount() {
        shadowOf(AccountManager.get(app)).addAccount(new Account(USER, "com.google"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean widgetNotified() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (WIDGET_CHANGE.equals(i.getAction()) && app.getPackageName().equals(i.getPackage())) return true;
        }
        return false;
    }

    @Test
    public void dailyJobReRegistersOwnedAndDeletesUnownedVoices() throws Exception {
        addAccount();
        AcaListenerJobService job = Robolectric.buildService(AcaListenerJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55));
        await(() -> !new File(voices, "alice").exists() && prefs.getBoolean("ACA_VOICELIST_REFRESH", false));
        assertTrue(new File(voices, "heather").isDirectory());
        await(() -> "2".equals(store.rights(USER, "heather")));
        assertEquals(USER, job.userId);
        assertEquals("dev-1", job.androidId);
        await(this::widgetNotified);
    }

    @Test
    public void dailyJobWipesVoicesOfMissingOrUnverifiedAccount() throws Exception {
        AcaListenerJobService job = Robolectric.buildService(AcaListenerJobService.class).create().get();
        job.onStartJob(null);
        // No account on the device.
        new StartupTask(job.startCheck, 11).run();
        assertFalse(voices.exists());
        assertTrue(prefs.getBoolean("ACA_VOICELIST_REFRESH", false));

        // The account is on the device but the store does not know it.
        install("heather", "1.2");
        prefs.edit().putString("ACA_ACCOUNT_ID", "bob@example.org").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.org", "com.google"));
        new StartupTask(job.startCheck, 11).run();
        assertFalse(voices.exists());
    }

    @Test
    public void bootStartsListenerWhichChecksRightsAndPostsNews() throws Exception {
        addAccount();
        store.addNews(7, "New voices are out");
        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").commit();

        new AcaListenerServiceManager().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AcaListenerService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(AcaListenerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55));
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        await(() -> !new File(voices, "alice").exists());
        Notification news = shadowOf(nm).getNotification(1);
        assertNotNull(news);
        assertEquals("acapelanewsid", news.getChannelId());
        assertEquals(MainMenu.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("New voices are out", prefs.getString("ACA_NEWS_MESSAGE", null));
        assertEquals(7, prefs.getInt("ACA_NEWS_INDEX", 0));
        assertTrue(new File(voices, ".temporary").exists());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        await(this::widgetNotified);
    }

    @Test
    public void newsRules() {
        addAccount();
        AcaListenerService service = Robolectric.buildService(AcaListenerService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        store.addNews(3, "old");
        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").putInt("ACA_NEWS_INDEX", 3).commit();
        service.scheduleNextUpdate();
        assertNull("already shown", shadowOf(nm).getNotification(1));

        store.addNews(4, "newer");
        prefs.edit().putString("ACA_NEWS_PERMISSION", "0").commit();
        service.scheduleNextUpdate();
        assertNull("news not allowed", shadowOf(nm).getNotification(1));

        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").commit();
        service.scheduleNextUpdate();
        assertNotNull(shadowOf(nm).getNotification(1));
        assertEquals("newer", prefs.getString("ACA_NEWS_MESSAGE", null));
        assertEquals(4, prefs.getInt("ACA_NEWS_INDEX", 0));
    }
}
