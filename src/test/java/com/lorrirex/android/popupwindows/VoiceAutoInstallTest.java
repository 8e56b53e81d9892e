/*
 * Runs VoiceAutoInstall against a local store with three voices, where the signed-in user holds
 * rights to two of them. setUp also caches the store's full voice list under
 * "FULL_VOICE_LIST_CACHE_NAME". startStore, voicesFolder, signIn, idle, prefs, stopStore and
 * FORMAT come from AppFixture. runUntilFinished pumps the main looper, records each distinct
 * status text and can press the dialog's cancel button once. The tests then check installed files,
 * the rights the store reports, toasts and the activities started.
 */
package com.lorrirex.android.popupwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.*;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.voice.VoiceDownloader;
import garmedor.util.AppUtils;
import stubs.StoreServer;

/** Automatic install of the owned voices (VoiceAutoInstall + app.tasks) against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAutoInstallTest {
    /**
     * The one user id used for the store grants, the sign-in and the rights checks.
     */
    static final String USER = "ann@example.org";

    private StoreServer store;
    private Application app;
    private File voices;

    @Before
    public void setUp() throws Exception {
        store = startStore(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT)
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", FORMAT)
                .addVoice("sakura", "Sakura", "jpn-JPN", "1.0", "4.99", "1", FORMAT)
                .grant(USER, "heather").grant(USER, "alice");
        app = RuntimeEnvironment.getApplication();
        voices = voicesFolder();
        signIn(USER);
        // the full list is cached from the store, as the start-up task does
        AppUtils.saveList(app, new VoiceDownloader(app, null, USER, "dev-1", voices.getPath()).request.getVoiceList(),
                "FULL_VOICE_LIST_CACHE_NAME");
    }

    @After
    public void tearDown() {
        stopStore(store);
    }

    private VoiceAutoInstall ask() {
        // "message" set to true makes the screen ask first with yes and no buttons; the low-space
        // test passes false to skip the prompt.
        Intent intent = new Intent(app, VoiceAutoInstall.class).putExtra("message", true);
        return Robolectric.buildActivity(VoiceAutoInstall.class, intent).setup().get();
    }

    /** Runs the main looper until the screen finishes; returns the status texts seen. */
    private Set<String> runUntilFinished(VoiceAutoInstall a, String cancelOn) throws InterruptedException {
        Set<String> seen = new LinkedHashSet<>();
        // At most 1000 rounds of a 20 ms sleep plus idling. The LinkedHashSet keeps first-seen
        // order and drops repeated texts, which the index comparison in the yes test relies on.
        for (int i = 0; i < 1000 && !a.isFinishing(); i++) {
            idle();
            // statusText stays null until the progress dialog is built.
            if (a.statusText != null) {
                String text = a.statusText.getText().toString();
                seen.add(text);
                if (cancelOn != null && text.contains(cancelOn)) {
                    ((Button) a.dialog.findViewById(R.id.nokButton)).performClick();
                    // Cleared so the cancel button is pressed only once.
                    cancelOn = null;
                }
            }
            Thread.sleep(20);
        }
        // One more idle runs what was posted as the screen finished, such as starting the voice
        // manager.
        idle();
        assertTrue(a.isFinishing());
        return seen;
    }

    private void assertVoiceManagerOpened(VoiceAutoInstall a) {
        assertEquals(AcattsandroidVoiceManager.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesInstallsEachOwnedVoiceInTurn() throws Exception {
        // Each chunk the store sends is delayed by 40 ms.
        store.chunkDelayMs = 40; // slow enough for the percentage to be seen
        VoiceAutoInstall a = ask();
        a.yesButton.performClick();
        String seen = String.join("|", runUntilFinished(a, null));

        assertTrue(seen, seen.contains("Heather (1/2)"));
        assertTrue(seen, seen.indexOf("Alice (2/2)") > seen.indexOf("Heather (1/2)"));
        // "(?s)" lets "." match newlines. The pattern needs the "Heather (1/2)" line followed,
        // further on, by " : " and a percentage.
        assertTrue(seen, seen.matches("(?s).*Heather \\(1/2\\)\n.* : [0-9]+%.*"));
        // A finished install moves the rights the store reports for a voice from "1" to "2"; the
        // no and cancel tests expect "1" to remain.
        assertEquals("2", store.rights(USER, "heather"));
        assertEquals("2", store.rights(USER, "alice"));
        assertTrue(new File(voices, "heather/eng-USA-Heather.ini").isFile());
        assertTrue(new File(voices, "alice/fra-FRA-Alice.ini").isFile());
        // The voice without rights is not installed, while the eng-usa user dictionary exists
        // after the English voice.
        assertFalse(new File(voices, "sakura").exists());
        assertTrue(new File(voices, "userdicos/eng-usa.userdico").isFile());
        // The install sets ACA_VOICELIST_REFRESH, so the voice list is reloaded, and toasts
        // voice_installed_message.
        assertTrue(prefs().getBoolean("ACA_VOICELIST_REFRESH", false));
        assertEquals(app.getString(R.string.voice_installed_message), ShadowToast.getTextOfLatestToast());
        assertVoiceManagerOpened(a);
    }

    @Test
    public void noOpensTheVoiceManagerAtOnce() {
        VoiceAutoInstall a = ask();
        a.noButton.performClick();
        assertVoiceManagerOpened(a);
        // Choosing no installs nothing, so the rights stay "1".
        assertEquals("1", store.rights(USER, "heather"));
    }

    @Test
    public void withoutPromptLowFreeSpaceIsWarnedOfBeforeInstalling() throws Exception {
        // a 3.8 GiB volume with 4 MiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000000, 1000, 1000);
        // Without the prompt, the screen checks the free space at once; the registered figures
        // make it too low.
        Intent intent = new Intent(app, VoiceAutoInstall.class).putExtra("message", false);
        VoiceAutoInstall a = Robolectric.buildActivity(VoiceAutoInstall.class, intent).setup().get();
        runUntilFinished(a, null);
        assertVoiceManagerOpened(a);
        // The voice manager is started first, then an AlertMessage carrying low_free_space, so the
        // two getNextStartedActivity calls must come in this order.
        Intent alert = shadowOf(a).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), alert.getComponent().getClassName());
        assertEquals(app.getString(R.string.low_free_space), alert.getStringExtra("message"));
    }

    @Test
    public void cancelStopsTheDownloadAndInstallsNothing() throws Exception {
        store.chunkDelayMs = 150;
        VoiceAutoInstall a = ask();
        a.yesButton.performClick();
        // The cancel button is pressed as soon as a percentage appears, while the first download
        // is running.
        runUntilFinished(a, "%");

        assertFalse(a.dialog.isShowing());
        assertVoiceManagerOpened(a);
        Thread.sleep(400); // the worker notices the cancel at its next chunk
        assertFalse(new File(voices, "heather").exists());
        assertFalse(new File(voices, "alice").exists());
        // No zip is left behind, and neither voice folder was created.
        assertEquals(0, voices.list((d, n) -> n.endsWith(".zip")).length);
        assertEquals("1", store.rights(USER, "heather"));
    }
}
