/*
 * Robolectric tests that first drive the settings screen against a created engine service and
 * check what reaches the service, the voice's bnx file and the reload flag, then call VoiceUtils'
 * static helpers on files written under the app's external files folder. setUp creates that folder
 * before each test, and write and read move UTF-8 text in and out of it. checkVoiceVersion leaves
 * its outcome in two static flags of VoiceUtils, so each assertion on those flags must come
 * straight after the call it describes.
 */
package app.tts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppFixture.idle;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.AcattsandroidService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The shared helpers through the jobs that use them (settings to the engine), then their rules on made-up folders and names. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private Application app;
    private File voices;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Lookups by voice name, such as checkVoiceVersion("heather", ...), find the files written
        // under this folder, so every test places its voice files here.
        voices = new File(app.getExternalFilesDir(null), "acapelavoices");
        voices.mkdirs();
    }

    private static void write(File file, String text) throws Exception {
        // The parent folders are created first, so nested paths such as heather/heather.bnx can be
        // written without any other setup.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void settingsClicksReachTheEngineReceiver() throws Exception {
        // The voicelist and a bnx with CRLF line ends are written before the service and the
        // screen are built, so both see an installed voice when they start.
        write(new File(voices, "voicelist"), "eng-USA-Heather\n");
        File bnx = new File(voices, "heather/heather.bnx");
        write(bnx, "MODE=prep_full\r\nRATE=100\r\n");
        AcattsandroidService service = Robolectric.buildService(AcattsandroidService.class).create().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        SettingsView settings = Robolectric.buildActivity(SettingsView.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("ACA_UNIQUE_ID", 0);

        // The expected value is the inverse of the box's current state, so the check holds
        // whatever the default is.
        boolean slash = !settings.slashCheckBox.isChecked();
        settings.slashCheckBox.performClick();
        // idle() runs between the click and the reflective read of the service field, so the work
        // queued by the click has finished before the value is compared.
        idle();
        assertEquals(slash, ReflectionHelpers.getField(service, "g_removeslash"));

        // Turning full preprocessing off comments its lines and makes the engine reload once.
        settings.preproCheckBox.setChecked(true);
        settings.preproCheckBox.performClick();
        // Only the MODE line gains a leading "#"; the RATE line and the CRLF endings are kept byte
        // for byte.
        assertEquals("#MODE=prep_full\r\nRATE=100\r\n", read(bnx));
        // The reload flag is set at once by the click and is cleared only after queued work runs,
        // which shows the engine took the reload exactly once.
        assertTrue(prefs.getBoolean("ACA_VOICE_RELOAD", false));
        idle();
        assertFalse(prefs.getBoolean("ACA_VOICE_RELOAD", false));

        // A second click restores the file to its exact original text.
        settings.preproCheckBox.performClick();
        assertEquals("MODE=prep_full\r\nRATE=100\r\n", read(bnx));
    }

    @Test
    public void versionFlagsLanguageTagsInfAndZipRules() throws Exception {
        write(new File(voices, "heather/version"), "1.2\n");
        new File(voices, "bare").mkdirs();
        // Equal versions give true with voiceVersionOk set; "1.3" gives true with both flags
        // clear; "2.0" gives true with only voiceVersionMismatch set.
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "1.2"));
        assertTrue(VoiceUtils.voiceVersionOk && !VoiceUtils.voiceVersionMismatch);
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "1.3"));      // update available
        assertFalse(VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch);
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "2.0"));      // update mandatory
        assertTrue(!VoiceUtils.voiceVersionOk && VoiceUtils.voiceVersionMismatch);
        // A folder with no version file also gives true with both flags clear, while a voice with
        // no folder gives false.
        assertTrue(VoiceUtils.checkVoiceVersion("bare", "1.0"));         // no marker
        assertFalse(VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch);
        assertFalse(VoiceUtils.checkVoiceVersion("nobody", "0"));

        // "en_us" becomes "eng-USA", a tag already in that form passes unchanged, and null or a
        // bare "en" give an empty string.
        assertEquals("eng-USA", VoiceUtils.toIsoLanguageTag("en_us"));
        assertEquals("fra-FRA", VoiceUtils.toIsoLanguageTag("fra-FRA"));
        assertEquals("", VoiceUtils.toIsoLanguageTag(null));
        assertEquals("", VoiceUtils.toIsoLanguageTag("en"));

        // The inf file is read as KEY=VALUE lines with CRLF ends; a missing file gives an empty
        // string instead of an error.
        write(new File(voices, "heather/heather.inf"), "ISO=eng-USA\r\nCODEPAGE=Cp1252\r\n");
        assertEquals("eng-USA", VoiceUtils.readIsoCode(voices + "/heather/heather.inf"));
        assertEquals("Cp1252", VoiceUtils.readCodepage(voices + "/heather/heather.inf"));
        assertEquals("", VoiceUtils.readIsoCode(voices + "/heather/missing.inf"));

        File zip = new File(voices, "userdicos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The heather folder is both the source and the base, so entry names are relative to
            // it: unzipping into copy yields copy/version, not copy/heather/version.
            VoiceUtils.addFolderToZip(new File(voices, "heather"), new File(voices, "heather"), out);
        }
        VoiceUtils.unzip(zip.getPath(), voices + "/copy");
        assertEquals("1.2\n", read(new File(voices, "copy/version")));
        assertTrue(new File(voices, "copy/heather.inf").isFile());

        // No licence key in the app: every purchase signature is refused.
        assertFalse(VoiceUtils.verifyPurchase("{\"productId\":\"heather\"}", "c2lnbmF0dXJl"));
        // readVoiceNameParts returns null when the file does not exist.
        assertNull(VoiceUtils.readVoiceNameParts(voices + "/novoicelist"));
        // The chosen voice goes first, each line stays once.
        write(new File(voices, "voicelist"), "eng-USA-Heather\nfra-FRA-Alice\n");
        VoiceUtils.addLineUnique(voices + "/voicelist", "fra-FRA-Alice");
        assertEquals("fra-FRA-Alice\neng-USA-Heather\n", read(new File(voices, "voicelist")));
    }
}
