/*
 * Exercises the text-to-speech engine service and its helper activities against a voices folder
 * that the @Before step fills with two installed voices, checking synthesis output, framework
 * language queries, broadcast-driven setting changes and dictionary conversion. Each test that
 * needs the service calls start(), which keeps the controller so the @After step can destroy it
 * and run pending work. speak() wraps text in a SynthesisRequest and records the callback traffic
 * in an Audio, while broadcast() sends through BroadcastHelper and idles so receivers have run
 * before the next assertion. Preferences in the ACA_UNIQUE_ID file switch the forced default voice
 * mode before the service starts.
 */
package com.lorrirex.android.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.idle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import app.tts.util.VoiceUtils;
import broadcast.BroadcastHelper;

import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The TTS engine service and its activities on the stand-in native engine (stubs/native/engine.c). */
@RunWith(RobolectricTestRunner.class)
public class AcattsandroidServiceTest {

    /**
     * The voices folder under the app's external files directory, rebuilt for each test.
     */
    private File root;
    /**
     * Null until start() runs, which is how destroyService() skips tests that never start the
     * service.
     */
    private ServiceController<AcattsandroidService> controller;
    /**
     * The default handler the service set during create, kept only so a test can check its type
     * after start() clears it.
     */
    private Thread.UncaughtExceptionHandler installedHandler;

    /** Records what the engine hands to the framework's callback. */
    static class Audio implements SynthesisCallback {
        /**
         * sampleRate and rangeEnd stay -1 until the engine calls start and rangeStart, so a
         * refused request is seen by their untouched values.
         */
        int sampleRate = -1, rangeEnd = -1, chunks;
        boolean started, done;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Run after every audio chunk, letting a test act in the middle of a synthesis.
         */
        Runnable onChunk;

        public int getMaxBufferSize() { return 8192; }
        public int start(int rate, int format, int channels) { sampleRate = rate; started = true; return 0; }
        public int audioAvailable(byte[] b, int offset, int length) {
            // Each chunk must fit in the 8192-byte buffer size this callback reports.
            assertTrue(length <= getMaxBufferSize());
            bytes.write(b, offset, length);
            chunks++;
            if (onChunk != null) onChunk.run();
            return 0;
        }
        public int done() { done = true; return 0; }
        public void error() { }
        public void error(int code) { }
        public boolean hasStarted() { return started; }
        public boolean hasFinished() { return done; }
        public void rangeStart(int start, int end, int frame) { rangeEnd = end; }
    }

    @Before
    public void installTwoVoices() throws IOException {
        root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "acapelavoices");
        // Two voices in the voice list: Heather for eng-USA and Alice for fra-FRA.
        write(new File(root, "voicelist"), "eng-USA-Heather\nfra-FRA-Alice\n");
        write(new File(root, "heather/eng-USA-Heather.ini"), "NLP/user.userdico\n");
        // The .ini file names carry the case that CheckVoiceData later reports, so Alice appears
        // as fra-FRA-ALICE there.
        write(new File(root, "alice/fra-FRA-ALICE.ini"), "NLP/user.userdico\n");
    }

    @After
    public void destroyService() {
        if (controller != null) controller.destroy();
        // Runs work queued by the destroy step so it does not leak into the next test.
        idle();
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private AcattsandroidService start() {
        controller = Robolectric.buildService(AcattsandroidService.class);
        // create() installs the service's handler, so it must be read right after.
        AcattsandroidService service = controller.create().get();
        installedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // the service's handler ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(null);
        return service;
    }

    private static Audio speak(AcattsandroidService s, String text, String lang, String country, Bundle params) {
        SynthesisRequest request = new SynthesisRequest(text, params);
        // setLanguage and setSpeechRate are not public API on SynthesisRequest, so they are called
        // by reflection; rate 100 is the speed every test compares against.
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, lang),
                ClassParameter.from(String.class, country), ClassParameter.from(String.class, ""));
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, 100));
        Audio audio = new Audio();
        // Synthesis runs on the calling thread, so the returned Audio is complete when this
        // returns.
        s.onSynthesizeText(request, audio);
        return audio;
    }

    private static void broadcast(Intent intent) {
        BroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // Broadcast receivers run on the main looper; idling here makes their effects visible to
        // the next assertion.
        idle();
    }

    private void forceDefaultVoice() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ACA_UNIQUE_ID", 0).edit()
                .putBoolean("ACA_FORCE_DEFAULTVOICE_USE", true).commit();
    }

    @Test
    public void synthesisGivesAudioAndDoneForAnInstalledLanguageAndRefusesAnother() {
        AcattsandroidService s = start();
        assertTrue(installedHandler instanceof ServiceExceptionHandler);

        // a client may speak before any language load has set the current voice
        AcattsandroidService.mLanguage = AcattsandroidService.mCountry = AcattsandroidService.mVariant = null;
        Audio hello = speak(s, "hello", "eng", "USA", new Bundle());
        // Heather speaks at 22050 Hz, and rangeEnd 5 is the length of hello, so the spoken range
        // covers the whole text.
        assertEquals(22050, hello.sampleRate);
        assertTrue(hello.bytes.size() > 0);
        assertEquals(5, hello.rangeEnd);
        assertTrue(hello.done);
        Audio longer = speak(s, "hello there", "eng", "USA", new Bundle());
        // More text gives more audio: two words give over twice the bytes of one.
        assertTrue(longer.bytes.size() > 2 * hello.bytes.size());
        assertTrue(speak(s, "bonjour", "fra", "FRA", new Bundle()).done);

        Audio german = speak(s, "hallo", "deu", "DEU", new Bundle());
        assertEquals(0, german.bytes.size());
        // An uninstalled language gives no audio and never reaches done, and both the availability
        // query and the load report it unsupported.
        assertFalse(german.done);
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onIsLanguageAvailable("deu", "DEU", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onLoadLanguage("deu", "DEU", ""));

        // a prn parameter speaks the phonetic form of its value instead of the text
        Bundle prn = new Bundle();
        prn.putString("com.lorrirex.android.tts:prn", "Hello");
        Audio phonetic = speak(s, "ignored text", "eng", "USA", prn);
        // The prn value is lowercased and wrapped into a phonetic tag, so the range ends at that
        // tag's length, 12, not at the length of the ignored text.
        assertEquals("\\prn=hello_\\".length(), phonetic.rangeEnd);

        // onStop (from the binder thread on a device) ends a running synthesis early
        SynthesisRequest request = new SynthesisRequest("a long sentence to stop early", new Bundle());
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, "eng"),
                ClassParameter.from(String.class, "USA"), ClassParameter.from(String.class, ""));
        Audio stopped = new Audio();
        // Calling onStop from the first chunk must leave exactly one chunk and no done call.
        stopped.onChunk = s::onStop;
        s.onSynthesizeText(request, stopped);
        assertEquals(1, stopped.chunks);
        assertFalse(stopped.done);
    }

    @Test
    public void frameworkQueriesAnswerFromTheVoicesFolder() {
        AcattsandroidService s = start();
        List<String> names = new ArrayList<>();
        // Voices come back in voice-list order.
        for (Object v : s.onGetVoices()) names.add(((Voice) v).getName());
        assertEquals(Arrays.asList("eng-USA-Heather", "fra-FRA-Alice"), names);

        // Availability narrows with the match: a full voice gives country and variant, language
        // and country without a variant gives country, an installed language with another country
        // gives language only, and null gives not supported.
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, s.onIsLanguageAvailable("eng", "USA", "Heather"));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, s.onIsLanguageAvailable("fra", "FRA", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE, s.onIsLanguageAvailable("eng", "GBR", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onIsLanguageAvailable(null, null, null));

        assertEquals("fra-FRA-Alice", s.onGetDefaultVoiceNameFor("fra", "FRA", ""));
        // No voice for the language yields an empty name rather than null.
        assertEquals("", s.onGetDefaultVoiceNameFor("deu", "DEU", ""));
        // A language-country pair without a variant already counts as a valid name.
        assertEquals(TextToSpeech.SUCCESS, s.onIsValidVoiceName("eng-USA"));
        assertEquals(TextToSpeech.ERROR, s.onIsValidVoiceName("deu-DEU-Hans"));

        assertEquals(TextToSpeech.SUCCESS, s.onLoadVoice("fra-FRA-Alice"));
        // Loading a voice by name makes it the current language, country and variant.
        assertArrayEquals(new String[]{"fra", "FRA", "Alice"}, s.onGetLanguage());
    }

    @Test
    public void settingsAndVoiceListBroadcastsReachTheEngine() throws IOException {
        AcattsandroidService s = start();
        // The byte count at normal speed is the baseline for the speed check below.
        int normal = speak(s, "a/b", "eng", "USA", new Bundle()).bytes.size();

        broadcast(new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION").putExtra("ACA_VOICES_SPEED", 200));
        assertEquals(200, s.g_speed);
        // Speed 200 halves the audio length, allowing a difference of up to 8 bytes.
        assertEquals(normal / 2.0, speak(s, "a/b", "eng", "USA", new Bundle()).bytes.size(), 8);

        // the slash is read as a pause: "a/b" is spoken as "a, b"
        broadcast(new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION").putExtra("ACA_DEACTIVATE_SLASH_PONUNCIATION", true));
        // With slash pronunciation turned off, the range ends at 4, the length of a, b.
        assertEquals(4, speak(s, "a/b", "eng", "USA", new Bundle()).rangeEnd);

        write(new File(root, "hans/deu-DEU-Hans.ini"), "NLP/user.userdico\n");
        // The refresh broadcast rescans the folder, so the voice written just above becomes
        // available without restarting the service.
        broadcast(new Intent("com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION"));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, s.onIsLanguageAvailable("deu", "DEU", ""));

        // a forced reload restarts the engine on the voices folder as it now is, once
        VoiceUtils.deleteFileOrFolder(new File(root, "hans"));
        VoiceUtils.sendForceReloadBroadcast(s);
        idle();
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onIsLanguageAvailable("deu", "DEU", ""));
        // The reload runs once and then clears its ACA_VOICE_RELOAD flag.
        assertFalse(s.getSharedPreferences("ACA_UNIQUE_ID", 0).getBoolean("ACA_VOICE_RELOAD", true));
    }

    @Test
    public void forcedDefaultVoiceAnswersEveryLanguageAndFollowsVoiceChanges() {
        forceDefaultVoice();
        AcattsandroidService s = start();
        // With the default voice forced, even a language that has no voice reports full
        // availability, names Heather and gives audio.
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, s.onIsLanguageAvailable("deu", "DEU", ""));
        assertEquals("eng-USA-Heather", s.onGetDefaultVoiceNameFor("deu", "DEU", ""));
        assertTrue(speak(s, "hallo", "deu", "DEU", new Bundle()).bytes.size() > 0);

        // a new current voice (first voicelist line) is loaded on VOICE_CHANGE
        VoiceUtils.addLineUnique(new File(root, "voicelist").getPath(), "fra-FRA-Alice");
        broadcast(new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION"));
        assertArrayEquals(new String[]{"fra", "FRA", "Alice"}, s.onGetLanguage());

        broadcast(new Intent("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION").putExtra("ACA_FORCE_DEFAULTVOICE_USE", false));
        // Turning the forced mode off by broadcast brings back the normal answer for a language
        // without a voice.
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onIsLanguageAvailable("deu", "DEU", ""));

        Activity check = Robolectric.buildActivity(CheckVoiceData.class).create().get();
        Intent result = shadowOf(check).getResultIntent();
        assertEquals(Arrays.asList("eng-USA"), result.getStringArrayListExtra("availableVoices"));
        // In the state left by the broadcasts above, CheckVoiceData reports differently from
        // checkVoiceDataListsBothVoicesAndNoneWithoutVoices, which runs on a freshly prepared
        // folder.
        assertEquals(Arrays.asList("eng-USA-Heather", "fra-FRA-ALICE"), result.getStringArrayListExtra("unavailableVoices"));

        Activity sample = Robolectric.buildActivity(GetSampleText.class,
                new Intent().putExtra("language", "eng").putExtra("country", "USA")).create().get();
        // Asking for eng-USA yields the fra-FRA sample sentence, matching the fra-FRA voice loaded
        // above.
        assertEquals(VoiceUtils.getVoiceSampleText("fra-FRA"), shadowOf(sample).getResultIntent().getStringExtra("sampleText"));
    }

    @Test
    public void legacyCharsetUserDictionaryIsConvertedToUtf8AtStart() throws IOException {
        File dicos = new File(root, "userdicos");
        dicos.mkdirs();
        File eng = new File(dicos, "eng-usa.userdico");
        try (FileOutputStream out = new FileOutputStream(eng)) {
            // Both dictionaries start in Cp1252 with a charset prefix on their first line; only
            // eng-usa matches an installed voice.
            out.write("Cp1252:eng-USA\r\ncaf\u00e9\t13\t#kafe\r\n".getBytes("Cp1252"));
        }
        File deu = new File(dicos, "deu-deu.userdico");
        byte[] deuBytes = "Cp1252:deu-DEU\r\nstra\u00dfe\t13\t#strase\r\n".getBytes("Cp1252");
        Files.write(deu.toPath(), deuBytes);

        start();
        byte[] converted = Files.readAllBytes(eng.toPath());
        // The converted file starts with the UTF-8 byte order mark.
        assertArrayEquals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(converted, 3));
        // Conversion rewrites the header as UTF-8 with the lowercased name, turns CRLF line ends
        // into LF and keeps the accented entry.
        assertEquals("UTF-8:eng-usa\ncaf\u00e9\t13\t#kafe\n", new String(converted, 3, converted.length - 3, "UTF-8"));
        // no installed voice reads deu-deu: the engine leaves it as it is
        assertArrayEquals(deuBytes, Files.readAllBytes(deu.toPath()));
    }

    @Test
    public void checkVoiceDataListsBothVoicesAndNoneWithoutVoices() throws IOException {
        Activity check = Robolectric.buildActivity(CheckVoiceData.class).create().get();
        // Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS; with both voices installed,
        // nothing is listed as unavailable.
        assertEquals(1, shadowOf(check).getResultCode());
        Intent result = shadowOf(check).getResultIntent();
        assertEquals(Arrays.asList("eng-USA-Heather", "fra-FRA-ALICE"), result.getStringArrayListExtra("availableVoices"));
        assertTrue(result.getStringArrayListExtra("unavailableVoices").isEmpty());

        VoiceUtils.deleteFileOrFolder(root);
        root.mkdirs();
        check = Robolectric.buildActivity(CheckVoiceData.class).create().get();
        // An empty voices folder gives 0, CHECK_VOICE_DATA_FAIL, and no voice lists at all.
        assertEquals(0, shadowOf(check).getResultCode());
        assertFalse(shadowOf(check).getResultIntent().hasExtra("availableVoices"));
    }

    @Test
    public void getSampleTextReturnsTheSentenceOfEachLanguage() {
        Activity eng = Robolectric.buildActivity(GetSampleText.class,
                new Intent().putExtra("language", "eng").putExtra("country", "USA").putExtra("variant", "")).create().get();
        String english = shadowOf(eng).getResultIntent().getStringExtra("sampleText");
        assertEquals(VoiceUtils.getVoiceSampleText("eng-USA"), english);
        // The latest voice is stored as language, country and variant joined by dashes, so an
        // empty variant leaves a trailing dash.
        assertEquals("eng-USA-", eng.getSharedPreferences("ACA_UNIQUE_ID", 0).getString("ACA_LATEST_VOICE_USED", null));

        Activity fra = Robolectric.buildActivity(GetSampleText.class,
                new Intent().putExtra("language", "fr").putExtra("country", "FR")).create().get();
        String french = shadowOf(fra).getResultIntent().getStringExtra("sampleText");
        // Two-letter codes are accepted too: fr and FR fetch the same text as the fr_fr key, and
        // the activity finishes once it has answered.
        assertEquals(VoiceUtils.getVoiceSampleText("fr_fr"), french);
        assertNotEquals(english, french);
        assertTrue(fra.isFinishing());
    }

    @Test
    public void smallEngineActivitiesOpenTheirScreens() {
        Activity download = Robolectric.buildActivity(DownloadVoiceData.class).create().get();
        assertEquals(AcattsandroidVoiceManager.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
        // The download activity hands off to the voice manager and stays open.
        assertFalse(download.isFinishing());

        Activity settings = Robolectric.buildActivity(EngineSettings.class).create().get();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsView.class.getName(), started.getComponent().getClassName());
        // The settings screen is started with REORDER_TO_FRONT as its only flag, and the engine
        // activity finishes right after.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        assertTrue(settings.isFinishing());

        // The extended activity finishes at once on create.
        assertTrue(Robolectric.buildActivity(AcattsandroidExtended.class).create().get().isFinishing());
    }
}
