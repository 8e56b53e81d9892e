/*
 * Tests the dictionary editor QuariVoView and VoiceSwitchView, which get their voice lists by the
 * same exchange. answerVoiceCheck plays that exchange: onInit with SUCCESS, then the screen's
 * request for result with code 977 is answered with an "availableVoices" list. The editor test
 * writes a header into eng-usa.userdico under acapelavoices/userdicos and compares the exact file
 * bytes after an add, a replace, a delete and a refused entry. The switch test checks the voice
 * lists per script, the stored preferences and the single broadcast sent on Done.
 */
package com.lorrirex.android.quarivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;

import broadcast.BroadcastHelper;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorAndSwitchTest {

    /**
     * Three CRLF-ended lines that the editor must keep; the expected content shows entries being
     * appended after them.
     */
    static final String HEADER = "UTF-8:eng-USA\r\nP#DIC#IGNORE\t13\t#_-\r\nP#DIC#PUNCT\t13\t#?./+=:;,~\\$()[]{}!*@&'\r\n";

    /** The engine's CHECK_TTS_DATA answer, as tts.CheckVoiceData gives it. */
    public static void answerVoiceCheck(Activity screen, String... voices) {
        ((TextToSpeech.OnInitListener) screen).onInit(TextToSpeech.SUCCESS);
        // The screen must implement TextToSpeech.OnInitListener, or the cast above throws. onInit
        // is what makes the screen send the 977 request.
        ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(977, check.requestCode);
        // Voices are passed in the order given; the screens sort them, so ("fra-FRA-Alice",
        // "eng-USA-Heather") comes back with the English voice first.
        Intent answer = new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList(voices)));
        shadowOf(screen).receiveResult(check.intent, Activity.RESULT_OK, answer);
    }

    private static File dicoFile(Context context) {
        // The same path that the voices folder and its userdicos subfolder give in the other
        // tests.
        return new File(context.getExternalFilesDir(null), "acapelavoices/userdicos/eng-usa.userdico");
    }

    private static void click(QuariVoView editor, int button, String word, String transcription, int nature) {
        editor.entry.setText(word);
        editor.editTextTranscription.setText(transcription);
        // The nature is a spinner position; position 1 gives the "11" field in the expected entry
        // line.
        editor.mLangNature.setSelection(nature);
        editor.findViewById(button).performClick();
    }

    @Test
    public void editorAddsDeletesAndRefusesEmptyWord() throws Exception {
        QuariVoView editor = Robolectric.buildActivity(QuariVoView.class).setup().get();
        File dico = dicoFile(editor);
        dico.getParentFile().mkdirs();
        Files.write(dico.toPath(), HEADER.getBytes(StandardCharsets.UTF_8));
        answerVoiceCheck(editor, "fra-FRA-Alice", "eng-USA-Heather");
        assertArrayEquals(new String[] {"eng-USA-Heather", "fra-FRA-Alice"}, editor.voices);

        Spinner spinner = editor.languageSpinner;
        View row = spinner.getAdapter().getView(0, null, spinner);
        // The listener is called directly with row 0. This sets dictionaryName to "eng-USA", the
        // language part of "eng-USA-Heather", and shows the entry count, which is 0 for a file
        // that holds only the header.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, row, 0, 0);
        assertEquals("eng-USA", QuariVoView.dictionaryName);
        assertEquals(View.VISIBLE, editor.entries.getVisibility());
        assertEquals("0 " + QuariVoView.entriesLabel, editor.entries.getText().toString());

        click(editor, R.id.setEntryButton, "hello", "h@lo", 0);
        assertEquals("Entry saved", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.setEntryButton, "world", "wxrld", 0);
        // Setting a word that is already present replaces its line, so "world" appears only once.
        click(editor, R.id.setEntryButton, "world", "w3rld", 1);   // replaces the entry
        click(editor, R.id.deleteEntryButton, "hello", "", 0);
        assertEquals("Entry removed", ShadowToast.getTextOfLatestToast());

        String only = HEADER + "world\t11\t#w3rld\r\n";
        // The file holds the header unchanged, then one line: word, tab, nature field, tab, "#"
        // and transcription, then CRLF.
        assertEquals(only, new String(Files.readAllBytes(dico.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, editor.mLvDicoContent.getAdapter().getCount());

        click(editor, R.id.setEntryButton, "", "x", 0);
        // An empty word is refused with "Failure", and the file stays byte for byte as before.
        assertEquals("Failure", ShadowToast.getTextOfLatestToast());
        assertEquals(only, new String(Files.readAllBytes(dico.toPath()), StandardCharsets.UTF_8));

        // the words dialog fills the fields, and the word is spoken
        editor.findViewById(R.id.dicoContentButton).performClick();
        // Item 0 of the latest dialog is the only word left, "world".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("world", editor.entry.getText().toString());
        assertEquals("w3rld", editor.editTextTranscription.getText().toString());
        editor.findViewById(R.id.speakEntryButton).performClick();
        // The speak button passes the entry's word to the editor's TextToSpeech.
        assertEquals("world", shadowOf(editor.tts).getLastSpokenText());
    }

    @Test
    public void voiceSwitchStoresAndBroadcastsChoice() {
        VoiceSwitchView view = Robolectric.buildActivity(VoiceSwitchView.class).setup().get();
        // menubutton4 opens the dictionary editor.
        view.findViewById(R.id.menubutton4).performClick();
        assertEquals(QuariVoView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        final List<Intent> received = new ArrayList<>();
        // The receiver is registered through BroadcastHelper before Done, so the notification sent
        // on Done reaches it.
        BroadcastHelper.getInstance(view).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.lorrirex.android.SET_SWITCH_VOICES_NOTIFICATION"));

        answerVoiceCheck(view, "ara-SAU-Leila", "eng-USA-Heather", "jpn-JPN-Sakura");
        // Voices are split by script, with "None" at position 0 of each list. The Japanese voice
        // is in neither list, and position 0 is selected at first.
        assertArrayEquals(new String[] {"None", "eng-USA-Heather"}, view.latinLanguages);
        assertArrayEquals(new String[] {"None", "ara-SAU-Leila"}, view.arabicLanguages);
        assertEquals(0, view.latinSpinner.getSelectedItemPosition());

        view.latinSpinner.setSelection(1);
        view.arabicSpinner.setSelection(1);
        view.doneButton.performClick();
        // Idling the looper delivers the broadcast before received is counted.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = view.getSharedPreferences("ACA_UNIQUE_ID", 0);
        // Only the name part of each voice id is stored. The Russian choice, left unset, is stored
        // as an empty string.
        assertEquals("Heather", prefs.getString("ACA_LATIN_VOICE", null));
        assertEquals("Leila", prefs.getString("ACA_ARABIC_VOICE", null));
        assertEquals("", prefs.getString("ACA_RUSSIAN_VOICE", null));
        // Exactly one broadcast is sent, and it carries the same values that were stored.
        assertEquals(1, received.size());
        assertEquals("Heather", received.get(0).getStringExtra("ACA_LATIN_VOICE"));
        assertEquals("Leila", received.get(0).getStringExtra("ACA_ARABIC_VOICE"));
        assertTrue(view.isFinishing());
    }
}
