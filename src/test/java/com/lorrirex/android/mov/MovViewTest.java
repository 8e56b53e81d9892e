/*
 * Drives MovView against a local MovServer with three accounts: one valid account with two voices,
 * one created with the true flag, which the tests expect to be refused as expired, and one with no
 * voices. setUp publishes the server URL in the "lorrirex.mov" property before building the
 * activity. tearDown destroys the activity, stops the server and clears the property, so each test
 * starts with a fresh activity and server. login fills both fields, clears the status text and
 * clicks the login button, and status reads that text back. The tests cover the stored
 * credentials, the voice spinner, download and install into the acapelavoices folder, the
 * installed list's clicks, and each kind of refused login.
 */
package com.lorrirex.android.mov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.await;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.tts.util.VoiceUtils;
import stubs.MovServer;

/** My Own Voice: MovView started by its intent, against the stand-in voice server. */
@RunWith(RobolectricTestRunner.class)
public class MovViewTest {
    private MovServer server;
    private ActivityController<MovView> controller;
    private MovView view;
    /**
     * The folder where installed voices, the voicelist file and userdicos live. It is derived from
     * the activity's own external files dir, so it points where the screen writes.
     */
    private File voices;

    @Before
    public void setUp() throws Exception {
        server = new MovServer().start()
                .addAccount("anna", "secret", false).addVoice("anna", "eng-USA-Anna", "2.4").addVoice("anna", "fra-FRA-Marie", "1.7")
                .addAccount("old", "pw", true).addVoice("old", "eng-GBR-Old", "1.1")
                .addAccount("none", "pw", false);
        // Must precede buildActivity so the activity finds the URL when it starts.
        System.setProperty("lorrirex.mov", server.url());
        controller = Robolectric.buildActivity(MovView.class, new Intent()).setup();
        view = controller.get();
        voices = new File(view.getExternalFilesDir(null), "acapelavoices");
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
        System.clearProperty("lorrirex.mov");
    }

    private void login(String login, String password) {
        view.mov_edit_login.setText(login);
        view.mov_edit_password.setText(password);
        // Clearing the status before each click keeps an await from matching the message left by
        // an earlier login. The empty-field checks read the new text right after the click.
        view.statusText.setText("");
        view.findViewById(R.id.LoginButton).performClick();
    }

    private String status() {
        return view.statusText.getText().toString();
    }

    @Test
    public void loginListsOwnVoicesAndDownloadInstallsOne() throws Exception {
        login("anna", "secret");
        // The credentials are stored in the "ACA_UNIQUE_ID" preferences as soon as the button is
        // clicked. The voice list arrives later, hence the await on the spinner adapter.
        SharedPreferences prefs = view.getSharedPreferences("ACA_UNIQUE_ID", 0);
        assertEquals("anna", prefs.getString("ACA_MOV_LOGIN", null));
        assertEquals("secret", prefs.getString("ACA_MOV_PWD", null));
        await(() -> view.voiceSpinner.getAdapter() != null);
        assertArrayEquals(new String[] {"eng-USA-Anna", "fra-FRA-Marie"}, view.voiceNames);
        assertEquals(2, view.voiceSpinner.getAdapter().getCount());
        // A spinner row shows only the name part of the voice id: position 1, "fra-FRA-Marie", is
        // shown as "Marie".
        TextView row = view.voiceSpinner.getAdapter().getView(1, null, view.voiceSpinner).findViewById(R.id.language);
        assertEquals("Marie", row.getText().toString());
        // No own voice is installed yet, so the installed list starts empty.
        assertEquals(0, view.listView.getAdapter().getCount());

        // The voicelist is written with a different voice on its first line, so the long-click
        // checks below can tell whether the default changed.
        voices.mkdirs();
        try (FileWriter w = new FileWriter(new File(voices, "voicelist"))) {
            w.write("deu-DEU-Klaus\n");
        }
        view.voiceSpinner.setSelection(0);
        view.findViewById(R.id.DownloadVoiceButton).performClick();
        String success = view.getString(R.string.installation_success_message);
        // Both conditions are awaited together, because the success message and the refreshed
        // installed list need not appear at the same time.
        await(() -> success.equals(status()) && view.listView.getAdapter().getCount() == 1);

        File anna = new File(voices, "eng-USA-Anna");
        // The version is read from the installed voice's files, not taken from the server's list.
        assertEquals("2.1", VoiceUtils.getVoiceVersion("eng-USA-Anna"));
        // Row 0 is built first, because the row's "status" entry in voices is read right after it.
        view.listView.getAdapter().getView(0, null, view.listView);
        assertEquals("shown as installed, no update", "0", ((HashMap) view.voices.get(0)).get("status"));
        assertTrue(new File(anna, "eng-usa-anna.bvcu").isFile());
        // The downloaded zip is gone after unpacking, and only the selected spinner position 0 was
        // installed, not the second voice.
        assertFalse(new File(voices, "movvoice.zip").exists());
        assertFalse(new File(voices, "fra-FRA-Marie").exists());
        assertTrue(new File(voices, "userdicos").list().length > 0);
        // full pre-processing (on by default) is applied to the new voice
        assertArrayEquals(new String[] {"prep_full = on"}, VoiceUtils.readLines(anna + "/eng-USA-Anna.bnx"));

        // The installed own voice opens the reader.
        shadowOf(view.listView).performItemClick(0);
        // Clicking the installed row starts the reader with the voice id in the "id" extra.
        Intent reader = shadowOf(view).getNextStartedActivity();
        assertEquals(AcattsandroidVoiceReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("eng-USA-Anna", reader.getStringExtra("id"));

        // A long click makes it the default voice when the forced default is on.
        view.listView.getOnItemLongClickListener().onItemLongClick(view.listView, null, 0, 0);
        // With the forced-default preference unset, the long click leaves the first voicelist line
        // as it was. commit() writes the preference synchronously, so the second long click
        // already sees it on.
        assertEquals("deu-DEU-Klaus", VoiceUtils.readLines(voices + "/voicelist")[0]);
        prefs.edit().putBoolean("ACA_FORCE_DEFAULTVOICE_USE", true).commit();
        view.listView.getOnItemLongClickListener().onItemLongClick(view.listView, null, 0, 0);
        assertEquals("eng-USA-Anna", VoiceUtils.readLines(voices + "/voicelist")[0]);
        assertEquals(view.getString(R.string.default_voice_set_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLogins() throws Exception {
        // No voice list exists before a login, and the download click must not throw.
        view.findViewById(R.id.DownloadVoiceButton).performClick(); // before any login: no crash
        String wrong = view.getString(R.string.error_mov_login);
        login("anna", "bad");
        // A wrong password sets error_mov_login. A download click afterwards writes no zip.
        await(() -> wrong.equals(status()));
        view.findViewById(R.id.DownloadVoiceButton).performClick();
        assertFalse(new File(voices, "movvoice.zip").exists());

        login("old", "pw");
        String expired = view.getString(R.string.error_mov_expired);
        // The account created with the true flag gets error_mov_expired instead of the login
        // error.
        await(() -> expired.equals(status()));

        login("none", "pw");
        // An account without voices is refused with the same message as a wrong password.
        await(() -> wrong.equals(status()));

        // An empty field is refused before any request.
        login("", "pw");
        // The empty-field message is set on the click itself, so no await is needed: the field's
        // label, a space, then the "empty" string.
        assertEquals(view.getString(R.string.login) + " " + view.getString(R.string.empty), status());
        login("anna", "");
        assertEquals(view.getString(R.string.password) + " " + view.getString(R.string.empty), status());

        view.findViewById(R.id.FaqButton).performClick();
        Intent faq = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // The FAQ button starts an ACTION_VIEW intent whose URL ends with "/my-own-voice/".
        assertTrue(faq.getDataString().endsWith("/my-own-voice/"));
        view.findViewById(R.id.menubutton5).performClick();
        assertEquals(SettingsView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // menubutton5 opens SettingsView, while menubutton2 is GONE on this screen.
        assertEquals(View.GONE, view.findViewById(R.id.menubutton2).getVisibility());
    }
}
