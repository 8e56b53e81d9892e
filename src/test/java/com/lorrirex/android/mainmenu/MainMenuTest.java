/*
 * Robolectric tests of MainMenu's start-up checks against a local StoreServer offering three
 * voices. Each test constructs a MainMenu without starting it, runs StartupTask 15 on the test
 * thread through runChecks and reads the next started activity. The checks choose the account,
 * handle offline and licence state, turn store refusals into an AlertMessage screen and reconcile
 * the store's answer with the voice folders. assertRedirect also requires MainMenu to be
 * finishing. setUp calls onDevice and sets up fresh prefs, voices folder and store for every test,
 * and tearDown stops the store.
 */
package com.lorrirex.android.mainmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.startup.StartupTask;
import broadcast.BroadcastHelper;
import app.voice.VoiceDownloader;
import com.lorrirex.android.popupwindows.AccountSelection;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.popupwindows.NetworkCheck;
import com.lorrirex.android.popupwindows.NewsSettings;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import stubs.StoreServer;
import x0.MainMenuHolder;

/** MainMenu and the start-up checks (StartupTask 15) it runs, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The stored account id expected after the mixed-case account name reported by the device has
     * been lower-cased.
     */
    public static final String USER = "anna.smith@mail.example";

    private Context ctx;
    private SharedPreferences prefs;
    private File voices;
    private StoreServer store;

    @Before
    public void setUp() throws IOException {
        ctx = RuntimeEnvironment.getApplication();
        prefs = prefs();
        voices = voicesFolder();
        onDevice();
        store = startStore(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT)
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", FORMAT)
                .addVoice("bruno", "Bruno", "ita-ITA", "2.0", "4.99", "0", FORMAT);
    }

    @After
    public void tearDown() {
        stopStore(store);
    }

    private void account(String name) {
        shadowOf(AccountManager.get(ctx)).addAccount(new Account(name, "com.google"));
    }

    /** Wi-Fi and mobile networks, both connected or both not. */
    public static void network(Context ctx, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"WIFI", "MOBILE"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        for (int i = 0; i < 2; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true, connected);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(cm).setNetworkInfo(types[i], info);
        }
    }

    private void acceptedWithNews() {
        prefs.edit().putBoolean("ACA_PRIVACY_DISCLAIMER", true).putString("ACA_NEWS_PERMISSION", "1").commit();
    }

    private void voice(String id, String version) throws IOException {
        installVoice(voices, id, version);
    }

    /** Runs the checks as MainMenuHolder 0's thread does, on the test thread. */
    private Intent runChecks(MainMenu menu) {
        new StartupTask(new MainMenuHolder(menu, 0), 15).run();
        return shadowOf(menu).getNextStartedActivity();
    }

    private MainMenu menu() {
        // The activity is only constructed, never created, so its lifecycle callbacks do not run
        // and the only checks performed are the ones runChecks starts.
        return Robolectric.buildActivity(MainMenu.class).get();
    }

    public static void assertScreen(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The default voice: the first line of voicelist. */
    public static String firstLine(File voices) throws IOException {
        return Files.readAllLines(new File(voices, "voicelist").toPath()).get(0);
    }

    private void assertRedirect(Intent next, MainMenu menu, Class<?> screen) {
        assertScreen(screen, next);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void accountRules() throws IOException {
        // The privacy disclaimer is accepted but no news permission is stored, and with no account
        // on the device the checks go to AccountSelection and wipe the voices.
        prefs.edit().putBoolean("ACA_PRIVACY_DISCLAIMER", true).commit();
        voice("heather", "1.2");
        MainMenu menu = menu();
        assertRedirect(runChecks(menu), menu, AccountSelection.class);   // no account
        assertFalse("voices without a known owner are wiped", voices.exists());

        // A single account is taken even though its case differs from USER; the id is stored
        // lower-cased, and here the next screen is NewsSettings.
        account("Anna.Smith@Mail.example");
        menu = menu();
        assertRedirect(runChecks(menu), menu, NewsSettings.class);       // the one account is taken
        assertEquals(USER, prefs.getString("ACA_ACCOUNT_ID", null));
        // next start: the stored (lower-cased) id still matches the account, the voices stay
        voice("heather", "1.2");
        menu = menu();
        assertRedirect(runChecks(menu), menu, NewsSettings.class);
        assertTrue(new File(voices, "heather").isDirectory());
        assertTrue(new File(voices, ".temporary").isFile());               // setupAccount

        // With the stored id removed and two accounts on the device, no account is chosen and none
        // is stored.
        prefs.edit().remove("ACA_ACCOUNT_ID").commit();
        account("other@mail.example");
        menu = menu();
        assertRedirect(runChecks(menu), menu, AccountSelection.class);   // two accounts
        assertFalse(prefs.contains("ACA_ACCOUNT_ID"));
    }

    @Test
    public void offlineGoesToNetworkCheckAndKeepsTheRecordedLicenceAnswer() {
        acceptedWithNews();
        account(USER);
        MainMenu menu = menu();
        runChecks(menu);
        // online: the licence check ran (MainMenuHolder 1) and the refusal was recorded
        assertEquals(561, menu.licenseChecker.policy.f);
        String stored = ctx.getSharedPreferences("com.google.android.vending.licensing.ServerManagedPolicy", 0)
                .getString("lastResponse", null);
        assertNotNull(stored);
        assertNotEquals("561", stored);

        // Both networks disconnected send the checks to NetworkCheck.
        network(ctx, false);
        menu = menu();
        assertRedirect(runChecks(menu), menu, NetworkCheck.class);
        // the policy read the recorded answer back; no check ran offline
        assertEquals(561, menu.licenseChecker.policy.f);
    }

    /**
     * Runs the checks once and requires an AlertMessage with "mainmenu" set to true, so the alert
     * leads back to MainMenu; returns the alert's text.
     */
    private String alertMessage() {
        MainMenu menu = menu();
        Intent next = runChecks(menu);
        assertRedirect(next, menu, AlertMessage.class);
        assertTrue(next.getBooleanExtra("mainmenu", false));
        return next.getStringExtra("message");
    }

    @Test
    public void storeRefusalsShowAnAlertThatLeadsBackToMainMenu() throws IOException {
        acceptedWithNews();
        account("stranger@mail.example");
        voice("heather", "1.2");
        // An account the store does not know gives the erase-all warning and wipes the voices.
        assertEquals(ctx.getString(R.string.erase_all_warning), alertMessage());
        assertFalse(voices.exists());

        // A known user whose device "dev-1" is disabled gives the deactivated warning and also
        // wipes the voices.
        store.addUser("stranger@mail.example").disableDevice("dev-1");
        voice("heather", "1.2");
        assertEquals(ctx.getString(R.string.device_deactivated_warning), alertMessage());
        assertFalse(voices.exists());

        stopStore(store);
        // A new store requiring app version 2 gives the version error, and in this case the voices
        // are kept.
        store = startStore("stranger@mail.example").setMinAppVersion(2);
        voice("heather", "1.2");
        assertEquals(ctx.getString(R.string.app_version_error), alertMessage());
        assertTrue("an old app version keeps the voices", voices.exists());

        // An installed package with this name makes the alert name it, and the voices are wiped.
        PackageInfo pirate = new PackageInfo();
        pirate.packageName = "org.nobody.multitts.free";
        shadowOf(ctx.getPackageManager()).installPackage(pirate);
        assertTrue(alertMessage().contains("Multitts"));
        assertFalse(voices.exists());
    }

    @Test
    public void storeAnswerIsReconciledWithTheVoiceFolders() throws IOException {
        acceptedWithNews();
        account(USER);
        store.grant(USER, "heather").grant(USER, "alice");
        voice("heather", "1.2");                   // owned ("1") and installed -> registered "2"
        // ... left by an older version in shared storage: moved into the app's files
        File legacy = new File(Environment.getExternalStorageDirectory(), "acapelavoices");
        legacy.mkdirs();
        // heather is moved into the shared-storage folder, and the checks must move it back into
        // the app's files and remove that folder.
        new File(voices, "heather").renameTo(new File(legacy, "heather"));
        // alice is registered as installed ("2") although it has no folder, so the checks must
        // reset it to "1".
        new VoiceDownloader(ctx, null, USER, "dev-1", voices.getPath()).startRequest("alice", "2");
        voice("bruno", "2.0");                     // not owned but installed -> deleted
        voice("stray", "1.0");                     // not in the store's list -> deleted
        // A one-element array serves as the counter because the anonymous receiver can only
        // capture effectively final locals.
        int[] heard = {0};
        BroadcastHelper.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION"));
        MainMenu menu = menu();
        Intent next = runChecks(menu);
        // idle() delivers the local broadcast, and exactly one change notification must arrive.
        idle();
        assertEquals(1, heard[0]);
        assertTrue(new String(Files.readAllBytes(new File(voices, "logfile.txt").toPath()))
                .contains("acapelavoices-mainmenu: Voice owned and installed : heather"));

        assertEquals("2", store.rights(USER, "heather"));
        assertEquals("1", store.rights(USER, "alice")); // declared installed but missing
        assertTrue(new File(voices, "heather/version").isFile());
        assertFalse(legacy.exists());
        assertFalse(new File(voices, "bruno").exists());
        assertFalse(new File(voices, "stray").exists());
        // heather, the only voice kept, becomes the first line of voicelist and so the default
        // voice.
        assertEquals("eng-USA-Heather", firstLine(voices));
        assertTrue(prefs.getBoolean("ACA_VOICELIST_REFRESH", false));
        assertFalse(prefs.getBoolean("ACA_FIRST_START", true));
        // The checks also clear the first-start flag, request a voice-list refresh and schedule
        // the job with id 1.
        assertNotNull(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        // first start with an owned voice missing: offer to install it
        assertRedirect(next, menu, VoiceAutoInstall.class);
        // Because this is the first start and an owned voice is missing, VoiceAutoInstall opens
        // with "message" set to true.
        assertTrue(next.getBooleanExtra("message", false));

        // next start: straight to the voice manager, MainMenu stays
        menu = menu();
        // On the second run first start is over, so the voice manager is brought to the front with
        // only REORDER_TO_FRONT set, MainMenu is not finishing, and its voiceList holds all three
        // store voices.
        next = runChecks(menu);
        assertScreen(AcattsandroidVoiceManager.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertFalse(menu.isFinishing());
        assertEquals(3, menu.voiceList.size());
    }
}
