package app.tts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.AcattsandroidService;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.startup.StartupTask;
import broadcast.BroadcastHelper;
import stubs.StoreServer;
import x0.MainMenuHolder;

/** The shared helpers through the jobs that use them: settings to the engine, start-up's reconciliation, the log. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private Application app;
    private File voices;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        voices = new File(app.getExternalFilesDir(null), "acapelavoices");
        voices.mkdirs();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void settingsClicksReachTheEngineReceiver() throws Exception {
        write(new File(voices, "voicelist"), "eng-USA-Heather\n");
        File bnx = new File(voices, "heather/heather.bnx");
        write(bnx, "MODE=prep_full\r\nRATE=100\r\n");
        AcattsandroidService service = Robolectric.buildService(AcattsandroidService.class).create().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        SettingsView settings = Robolectric.buildActivity(SettingsView.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("ACA_UNIQUE_ID", 0);

        boolean slash = !settings.slashCheckBox.isChecked();
        settings.slashCheckBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(slash, ReflectionHelpers.getField(service, "g_removeslash"));

        // Turning full preprocessing off comments its lines and makes the engine reload once.
        settings.preproCheckBox.setChecked(true);
        settings.preproCheckBox.performClick();
        assertEquals("#MODE=prep_full\r\nRATE=100\r\n", read(bnx));
        assertTrue(prefs.getBoolean("ACA_VOICE_RELOAD", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("ACA_VOICE_RELOAD", false));

        settings.preproCheckBox.performClick();
        assertEquals("MODE=prep_full\r\nRATE=100\r\n", read(bnx));
    }

    @Test
    public void startupReconcilesFoldersWithTheStoreAndLogsIt() throws Exception {
        String user = "ann@example.org";
        StoreServer store = new StoreServer().start().addUser(user)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", "hqm-ref-22khz")
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", "hqm-ref-22khz")
                .grant(user, "heather");
        System.setProperty("lorrirex.store", store.url());
        try {
            app.getSharedPreferences("ACA_UNIQUE_ID", 0).edit().putBoolean("ACA_PRIVACY_DISCLAIMER", true)
                    .putString("ACA_ACCOUNT_ID", user).putString("ACA_NEWS_PERMISSION", "0")
                    .putBoolean("ACA_FIRST_START", false).commit();
            shadowOf(AccountManager.get(app)).addAccount(new Account(user, "com.google"));
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
            write(new File(voices, "heather/version"), "1.2");   // owned, installed, current
            write(new File(voices, "alice/version"), "1.0");     // installed but not owned
            write(new File(voices, "stray/stray.bvcu"), "x");    // not in the store's list
            new File(voices, "userdicos").mkdirs();
            final List<String> heard = new ArrayList<>();
            BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    heard.add(intent.getAction());
                }
            }, new IntentFilter("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION"));

            MainMenu menu = Robolectric.buildActivity(MainMenu.class).get();
            new StartupTask(new MainMenuHolder(menu, 0), 15).run();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(new File(voices, "heather").isDirectory());
            assertFalse(new File(voices, "alice").exists());
            assertFalse(new File(voices, "stray").exists());
            assertTrue(new File(voices, "userdicos").isDirectory());
            assertEquals("2", store.rights(user, "heather"));
            assertEquals("eng-USA-Heather", VoiceUtils.readLines(voices + "/voicelist")[0]);
            assertEquals(1, heard.size());
            assertTrue(read(new File(voices, "logfile.txt")).contains("acapelavoices-mainmenu: Voice owned and installed : heather"));
            assertEquals(AcattsandroidVoiceManager.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        } finally {
            store.stop();
            System.clearProperty("lorrirex.store");
        }
    }

    @Test
    public void versionFlagsLanguageTagsInfAndZipRules() throws Exception {
        write(new File(voices, "heather/version"), "1.2\n");
        new File(voices, "bare").mkdirs();
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "1.2"));
        assertTrue(VoiceUtils.voiceVersionOk && !VoiceUtils.voiceVersionMismatch);
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "1.3"));      // update available
        assertFalse(VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch);
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "2.0"));      // update mandatory
        assertTrue(!VoiceUtils.voiceVersionOk && VoiceUtils.voiceVersionMismatch);
        assertTrue(VoiceUtils.checkVoiceVersion("bare", "1.0"));         // no marker
        assertFalse(VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch);
        assertFalse(VoiceUtils.checkVoiceVersion("nobody", "0"));

        assertEquals("eng-USA", VoiceUtils.toIsoLanguageTag("en_us"));
        assertEquals("fra-FRA", VoiceUtils.toIsoLanguageTag("fra-FRA"));
        assertEquals("", VoiceUtils.toIsoLanguageTag(null));
        assertEquals("", VoiceUtils.toIsoLanguageTag("en"));

        write(new File(voices, "heather/heather.inf"), "ISO=eng-USA\r\nCODEPAGE=Cp1252\r\n");
        assertEquals("eng-USA", VoiceUtils.readIsoCode(voices + "/heather/heather.inf"));
        assertEquals("Cp1252", VoiceUtils.readCodepage(voices + "/heather/heather.inf"));
        assertEquals("", VoiceUtils.readIsoCode(voices + "/heather/missing.inf"));

        File zip = new File(voices, "userdicos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            VoiceUtils.addFolderToZip(new File(voices, "heather"), new File(voices, "heather"), out);
            out.putNextEntry(new ZipEntry("../escape.txt"));
            out.write(1);
        }
        VoiceUtils.unzip(zip.getPath(), voices + "/copy");
        assertEquals("1.2\n", read(new File(voices, "copy/version")));
        assertTrue(new File(voices, "copy/heather.inf").isFile());
        assertFalse(new File(voices, "escape.txt").exists());

        // No licence key in the app: every purchase signature is refused.
        assertFalse(VoiceUtils.verifyPurchase("{\"productId\":\"heather\"}", "c2lnbmF0dXJl"));
        assertNull(VoiceUtils.readVoiceNameParts(voices + "/novoicelist"));
        // The chosen voice goes first, each line stays once.
        write(new File(voices, "voicelist"), "eng-USA-Heather\nfra-FRA-Alice\n");
        VoiceUtils.addLineUnique(voices + "/voicelist", "fra-FRA-Alice");
        assertEquals("fra-FRA-Alice\neng-USA-Heather\n", read(new File(voices, "voicelist")));
    }
}
