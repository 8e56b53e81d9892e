package com.lorrirex.android.vaas;

import static com.lorrirex.android.vaas.DemoTestSupport.freeBlocks;
import static com.lorrirex.android.vaas.DemoTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.await;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StoreServer;
import stubs.VaasServer;
import testsupport.AppFixture;

/** The online speech demo: speak through the stand-in speech service, denied login, text kept, low space. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDemoVaasTest {
    private StoreServer store;
    private VaasServer vaas;

    @Before
    public void setUp() throws Exception {
        store = DemoTestSupport.store();
        vaas = new VaasServer().start();
        System.setProperty("lorrirex.vaas", vaas.url());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        vaas.stop();
        System.clearProperty("lorrirex.vaas");
        AppFixture.stopStore(store);
    }

    /**
     * Asserts that the busy animation starts on the click itself, then blocks until request and
     * playback are over, so each call leaves the player in its final state.
     */
    private static void speak(AcattsandroidVoiceDemoVaas demo, String text) throws InterruptedException {
        demo.textBox.setText(text);
        demo.speakButton.performClick();
        assertTrue(demo.speakButton.getCompoundDrawables()[0] instanceof AnimationDrawable);
        await(() -> !(demo.speakButton.getCompoundDrawables()[0] instanceof AnimationDrawable));
    }

    /** Audio bytes of the stand-in's sound file (8 kHz, 8-bit mono). */
    private int soundBytes(int n) throws Exception {
        try (InputStream in = new URL(vaas.url() + "/snd/" + n + ".wav").openStream()) {
            // Drops the 44-byte canonical WAV header and counts only audio bytes; at 8 kHz 8-bit
            // mono that is 8 bytes per millisecond.
            return in.readAllBytes().length - 44;
        }
    }

    @Test
    public void speaksTheTypedTextsWithTheServiceSound() throws Exception {
        vaas.addLogin("VendorCo");
        AcattsandroidVoiceDemoVaas demo = open(AcattsandroidVoiceDemoVaas.class, "0", null);
        // Rights "0" gives the buy prompt joined to the price with a dash, where the other demo
        // screen uses brackets.
        assertEquals(demo.getString(R.string.voice_buy_click_message) + " - 4.99 €", demo.voiceInfoText.getText().toString());
        MediaPlayer player = (MediaPlayer) demo.player.f;

        speak(demo, "Hello");
        assertEquals(DataSource.toDataSource(vaas.url() + "/snd/1.wav"), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        speak(demo, "Hello, this is a longer sentence.");
        assertEquals(DataSource.toDataSource(vaas.url() + "/snd/2.wav"), shadowOf(player).getDataSource());
        // Sound length follows text length. "Hello" has 5 characters, so it is 5 × 8 bytes per ms
        // × MS_PER_CHAR; the longer sentence has 33 characters.
        assertEquals(5 * 8 * VaasServer.MS_PER_CHAR, soundBytes(1));
        assertEquals(33 * 8 * VaasServer.MS_PER_CHAR, soundBytes(2));
        demo.stopButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        // an empty text gets an error answer: nothing new plays, the screen stays
        demo.clearTextButton.performClick();
        assertEquals("", demo.textBox.getText().toString());
        speak(demo, "");
        // IDLE rather than STOPPED means the same player was reset but given nothing new to start.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertFalse(demo.isFinishing());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void unknownLoginShowsAccessDeniedAndCloses() throws Exception {
        vaas.addLogin("OtherCo");
        AcattsandroidVoiceDemoVaas demo = open(AcattsandroidVoiceDemoVaas.class, "0", null);
        speak(demo, "Hello");
        await(demo::isFinishing);
        Intent alert = shadowOf(demo).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), alert.getComponent().getClassName());
        assertEquals(demo.getString(R.string.vaas_access_denied), alert.getStringExtra("message"));
    }

    @Test
    public void editedTextSurvivesPauseAndResume() {
        // Built through a controller rather than open() so the test can pause and resume the same
        // instance.
        ActivityController<AcattsandroidVoiceDemoVaas> screen = Robolectric.buildActivity(AcattsandroidVoiceDemoVaas.class,
                DemoTestSupport.intent(AcattsandroidVoiceDemoVaas.class, "0", null)).setup();
        AcattsandroidVoiceDemoVaas demo = screen.get();
        String demoText = demo.textBox.getText().toString();
        demo.textBox.setText("My own words");
        screen.pause().resume();
        assertEquals("My own words", demo.textBox.getText().toString());
        // Putting the original demo text back must survive too, so both an edited box and an
        // unedited one are kept.
        demo.textBox.setText(demoText);
        screen.pause().resume();
        assertEquals(demoText, demo.textBox.getText().toString());
    }

    @Test
    public void lowFreeSpaceShowsAlertAndDoesNotDownload() {
        freeBlocks(0);
        AcattsandroidVoiceDemoVaas demo = open(AcattsandroidVoiceDemoVaas.class, "1", null);
        // Rights "1" shows the download-and-install prompt. With no free blocks the click opens
        // the low-space alert and no dialog appears.
        assertEquals(demo.getString(R.string.voice_download_install_click_message), demo.voiceInfoText.getText().toString());
        demo.voiceButton.performClick();
        Intent alert = shadowOf(demo).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), alert.getComponent().getClassName());
        assertEquals(demo.getString(R.string.low_free_space), alert.getStringExtra("message"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
