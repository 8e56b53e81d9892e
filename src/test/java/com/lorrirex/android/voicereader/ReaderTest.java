/*
 * Tests the reader screen on Robolectric's text-to-speech shadow, partly replaced by
 * EngineLanguage so the engine knows one voice, eng-USA-Heather. open() builds the screen from an
 * intent and then calls onInit with success itself, so the voice is chosen before any check. The
 * tests cover a shown voice with a speed change, speaking, stopping and clearing. They also cover
 * the fallback to the first voicelist line when no voice is given, and a shared web address whose
 * page text fills the box and survives pause and resume.
 */
package com.lorrirex.android.voicereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.await;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTest.EngineLanguage.class)
public class ReaderTest {

    /**
     * The app's engine with one voice installed, eng-USA-Heather: it reports the language last set
     * and knows its voices by their 3-letter codes (which the JVM's Locale.getISO3Country rejects).
     */
    @Implements(TextToSpeech.class)
    public static class EngineLanguage extends ShadowTextToSpeech {
        @Implementation
        protected Locale getLanguage() {
            // Returns the locale the screen last set, as the base shadow records it.
            return getCurrentLanguage();
        }

        @Implementation
        protected int isLanguageAvailable(Locale locale) {
            // Only this exact locale, variant included, counts as available; any other locale is
            // unsupported.
            return new Locale("eng", "USA", "Heather").equals(locale)
                    ? TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    private static Intent voiceRow() {
        return new Intent().putExtra("id", "heather").putExtra("name", "Heather").putExtra("lang", "en_us");
    }

    private static AcattsandroidVoiceReader open(Intent intent) {
        AcattsandroidVoiceReader reader = Robolectric.buildActivity(AcattsandroidVoiceReader.class, intent).setup().get();
        reader.onInit(TextToSpeech.SUCCESS);
        return reader;
    }

    @Test
    public void readerShowsTheVoiceAndSpeaksTwoTexts() {
        AcattsandroidVoiceReader reader = open(voiceRow());
        ShadowTextToSpeech engine = Shadow.extract(reader.tts);

        // From the en_us lang extra, the reader ends up setting the three-letter locale with the
        // voice name as its variant.
        assertEquals(new Locale("eng", "USA", "Heather"), engine.getCurrentLanguage());
        assertTrue(reader.voiceNameView.getText().toString().startsWith("Heather - "));
        String sample = reader.textBox.getText().toString();
        // The box starts with a non-empty sample text, which the first speak reads.
        assertTrue(sample.length() > 0);

        // speed from the options menu: "very fast" is 2.0
        RoboMenuItem speedItem = new RoboMenuItem(0);
        // Item id 0 in group 0 selects the speed entry, which opens a list dialog; picking index 4
        // sets the value 2.0 and the index 4.
        speedItem.setGroupId(0);
        reader.onOptionsItemSelected(speedItem);
        AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(speed).clickOnItem(4);
        assertEquals(2.0f, reader.speedValue, 0f);
        assertEquals(4, reader.speedIndex);

        reader.speakButton.performClick();
        reader.textBox.setText("A second text to read.");
        reader.speakButton.performClick();
        // The shadow records each spoken text in order: the sample first, then the new text.
        assertEquals(Arrays.asList(sample, "A second text to read."), engine.getSpokenTextList());

        reader.stopButton.performClick();
        assertTrue(engine.isStopped());
        reader.clearTextButton.performClick();
        assertEquals("", reader.textBox.getText().toString());
    }

    @Test
    public void readerWithoutVoiceTakesVoicelistElseWarnsAndCloses() throws Exception {
        AcattsandroidVoiceReader reader = open(new Intent());

        // With no id extra and no voicelist file, the reader starts the no-voice warning and
        // finishes.
        Intent alert = shadowOf(reader).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), alert.getComponent().getClassName());
        assertEquals(reader.getString(R.string.no_voice_selected_warning), alert.getStringExtra("message"));
        assertTrue(reader.isFinishing());

        // the first voicelist line, when that voice is installed
        File voices = new File(reader.getExternalFilesDir(null), "acapelavoices");
        // A voice folder plus a voicelist naming that voice lets a second open pick
        // eng-USA-Heather with no alert.
        new File(voices, "heather").mkdirs();
        Files.write(new File(voices, "voicelist").toPath(), "eng-USA-Heather\n".getBytes(StandardCharsets.UTF_8));
        reader = open(new Intent());
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
        assertTrue(reader.voiceNameView.getText().toString().startsWith("Heather - "));
    }

    @Test
    public void sharedPageTextLandsInTextBox() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/article", exchange -> {
            // The page has a title, a heading and a paragraph; only the heading and paragraph text
            // reach the box, joined by a space.
            byte[] page = "<html><head><title>Title</title></head><body><h1>News</h1><p>Words of the page.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/article";
            Intent share = voiceRow().setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            ActivityController<AcattsandroidVoiceReader> screen = Robolectric.buildActivity(AcattsandroidVoiceReader.class, share).setup();
            AcattsandroidVoiceReader reader = screen.get();
            reader.onInit(TextToSpeech.SUCCESS);

            // The box holds the URL first and the page is fetched in the background, so the test
            // waits until the text changes.
            await(() -> !reader.textBox.getText().toString().equals(url));
            assertEquals("News Words of the page.", reader.textBox.getText().toString());

            // the user's edit outlives leaving and coming back
            reader.textBox.setText("Edited words.");
            screen.pause().resume();
            // onInit runs again after resume, and the user's edit still stands instead of the page
            // text.
            reader.onInit(TextToSpeech.SUCCESS);
            assertEquals("Edited words.", reader.textBox.getText().toString());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server holding its port.
            server.stop(0);
        }
    }
}
