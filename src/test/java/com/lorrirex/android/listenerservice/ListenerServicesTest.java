/*
 * Robolectric tests of the daily job service, the boot receiver and the listener service, each run
 * against a local StoreServer started per test. setUp installs heather and alice but grants the
 * user only heather, so a correct check keeps heather, deletes alice and re-registers heather with
 * rights "2". The work finishes asynchronously, so tests call idle and await before asserting.
 * widgetNotified scans the sent broadcasts for the widget's change action addressed to this
 * package.
 */
package com.lorrirex.android.listenerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorrirex.android.mainmenu.MainMenu;

import java.io.File;
import java.time.Duration;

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
        store = startStore(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT)
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", FORMAT)
                .grant(USER, "heather");
        voices = voicesFolder();
        installVoice(voices, "heather", "1.2");
        installVoice(voices, "alice", "1.0");
        prefs = prefs();
        signIn(USER);
    }

    @After
    public void tearDown() {
        stopStore(store);
    }

    private void addAccount() {
        // The account is added with the "com.google" type, which is the type the services look up
        // the user under.
        shadowOf(AccountManager.get(app)).addAccount(new Account(USER, "com.google"));
    }

    private boolean widgetNotified() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Both the action and the target package must match; the same action sent to another
            // package does not count.
            if (WIDGET_CHANGE.equals(i.getAction()) && app.getPackageName().equals(i.getPackage())) return true;
        }
        return false;
    }

    @Test
    public void dailyJobReRegistersOwnedAndDeletesUnownedVoices() throws Exception {
        addAccount();
        AcaListenerJobService job = Robolectric.buildService(AcaListenerJobService.class).create().get();
        // Returning true from onStartJob means the job keeps running after the call returns, so
        // the test then waits for the job to report itself finished.
        assertTrue(job.onStartJob(null));
        // the check runs at once, within the scheduler's time for a job, and ends the job
        idle();
        await(() -> !new File(voices, "alice").exists() && prefs.getBoolean("ACA_VOICELIST_REFRESH", false));
        await(() -> shadowOf(job).getIsJobFinished());
        assertTrue(new File(voices, "heather").isDirectory());
        // Rights "2" mark an owned voice that is registered as installed on this device.
        await(() -> "2".equals(store.rights(USER, "heather")));
        assertEquals(USER, job.userId);
        assertEquals("dev-1", job.androidId);
        await(this::widgetNotified);
    }

    @Test
    public void dailyJobWipesVoicesOfMissingOrUnverifiedAccount() throws Exception {
        AcaListenerJobService job = Robolectric.buildService(AcaListenerJobService.class).create().get();
        // onStartJob sets up job.startCheck, which the StartupTask then runs directly on the test
        // thread so each outcome can be checked right away.
        job.onStartJob(null);
        // No account on the device.
        new StartupTask(job.startCheck, 11).run();
        assertFalse(voices.exists());
        assertTrue(prefs.getBoolean("ACA_VOICELIST_REFRESH", false));

        // The account is on the device but the store does not know it.
        installVoice(voices, "heather", "1.2");
        prefs.edit().putString("ACA_ACCOUNT_ID", "bob@example.org").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.org", "com.google"));
        // The account now exists on the device but the store rejects it, and the voices are wiped
        // again.
        new StartupTask(job.startCheck, 11).run();
        assertFalse(voices.exists());
    }

    @Test
    public void bootStartsListenerWhichChecksRightsAndPostsNews() throws Exception {
        addAccount();
        // The news item has index 7, and permission "1" allows showing it.
        store.addNews(7, "New voices are out");
        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").commit();

        new AcaListenerServiceManager().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        // The receiver only starts the service, so the test builds the service from the intent it
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AcaListenerService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(AcaListenerService.class, started).create().startCommand(0, 1);
        // The main looper's clock is advanced so that delayed work posted by the service runs
        // within the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55));
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        await(() -> !new File(voices, "alice").exists());
        // The news must appear as notification 1 on the "acapelanewsid" channel and open MainMenu,
        // and its message and index must be saved in the prefs.
        Notification news = shadowOf(nm).getNotification(1);
        assertNotNull(news);
        assertEquals("acapelanewsid", news.getChannelId());
        assertEquals(MainMenu.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("New voices are out", prefs.getString("ACA_NEWS_MESSAGE", null));
        assertEquals(7, prefs.getInt("ACA_NEWS_INDEX", 0));
        // A .temporary file in the voices folder and a scheduled alarm for the next run are also
        // expected.
        assertTrue(new File(voices, ".temporary").exists());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        await(this::widgetNotified);
    }

    @Test
    public void newsRules() {
        addAccount();
        AcaListenerService service = Robolectric.buildService(AcaListenerService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // A news item whose index equals the stored index (3) is not shown again.
        store.addNews(3, "old");
        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").putInt("ACA_NEWS_INDEX", 3).commit();
        service.scheduleNextUpdate();
        assertNull("already shown", shadowOf(nm).getNotification(1));

        store.addNews(4, "newer");
        // With permission "0", newer news (index 4) is not shown either.
        prefs.edit().putString("ACA_NEWS_PERMISSION", "0").commit();
        service.scheduleNextUpdate();
        assertNull("news not allowed", shadowOf(nm).getNotification(1));

        // Once permission is back to "1" the newer item is shown, and its text and index 4 are
        // stored.
        prefs.edit().putString("ACA_NEWS_PERMISSION", "1").commit();
        service.scheduleNextUpdate();
        assertNotNull(shadowOf(nm).getNotification(1));
        assertEquals("newer", prefs.getString("ACA_NEWS_MESSAGE", null));
        assertEquals(4, prefs.getInt("ACA_NEWS_INDEX", 0));
    }
}
