/*
 * Reacts to a choice in the voice spinner. It splits the chosen "lang-country-name" entry, loads
 * that language's user dictionary into the editor, updates labels, accessibility text and the
 * flag, and sets the TTS language. The shared static QuariVoView.dictionaryName takes the new
 * dictionary name.
 */
package app.quarivo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.tts.util.VoiceUtils;

import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.tts.R;

import java.util.Locale;

public final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    public final QuariVoView editor;

    public LanguageSelectedListener(QuariVoView editor) {
        this.editor = editor;
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] voices = editor.voices;
        if (voices == null) {
            return;
        }
        // Only entries with exactly three hyphen-separated fields are handled; any other shape
        // leaves the editor unchanged.
        String[] fields = voices[position].split("-");
        if (fields.length == 3) {
            String lang = fields[0];
            String country = fields[1];
            String langName = fields[2];
            ((TextView) view.findViewById(R.id.language)).setText(langName);
            // Example: "en-US-English" makes the dictionary "en-US", which listDicoEntries turns
            // into the file "en-us.userdico".
            QuariVoView.dictionaryName = lang + "-" + country;
            editor.wordEntries = DicoFiles.listDicoEntries(QuariVoView.dictionaryName);
            editor.refreshWordList();
            editor.language_titre.setText(editor.getString(R.string.language) + "-" + editor.getString(R.string.voice));
            editor.language_titre.setContentDescription(editor.getString(R.string.language) + "-" + editor.getString(R.string.voice));
            String languageNameForTTS = VoiceUtils.getLocalizedLanguageName(editor, lang + "-" + country);
            editor.languageSpinner.setContentDescription(languageNameForTTS + ", " + langName + ".");
            // wordEntries is not null here: listDicoEntries returns null only for an empty name,
            // and this name always holds a hyphen.
            editor.entries.setText(editor.wordEntries.length + " " + QuariVoView.entriesLabel);
            editor.entries.setContentDescription(editor.wordEntries.length + " " + QuariVoView.entriesLabel);
            // The count and the words button, hidden until a dictionary is selected, are shown.
            editor.entries.setVisibility(View.VISIBLE);
            editor.mLblDicoContentButton.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.flag)).setImageDrawable(VoiceUtils.getLanguageDrawable(editor, lang + "-" + country));
            // The third field (the language's display name) becomes the locale variant passed to
            // the TTS engine.
            Locale locale = new Locale(lang, country, langName);
            editor.tts.setLanguage(locale);
            // The position is stored last, after every step above has run.
            editor.selectedVoiceIndex = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
