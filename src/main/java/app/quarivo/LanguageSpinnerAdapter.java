/*
 * Builds a spinner row with a flag and a language name for two screens, chosen by viewType. Each
 * entry is read as "lang-country-name": the first two fields choose the flag and the localized
 * spoken name, and the third is the text shown. Rows whose data is missing or in another shape
 * come back as an empty inflated row.
 */
package app.quarivo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.tts.util.VoiceUtils;

import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.tts.R;

import jalvarel.JalvaRelTask;

/**
 * One adapter serves two screens: host is cast to QuariVoView when viewType is 0, else to
 * JalvaRelTask, so the pair must match.
 */
public final class LanguageSpinnerAdapter extends ArrayAdapter {
    public final int viewType;
    public final Object host;

    public LanguageSpinnerAdapter(Object host, Context context, String[] entries, int viewType) {
        super(context, R.layout.spinnerlangrow, entries);
        this.viewType = viewType;
        this.host = host;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Both the closed view and the dropdown are built by createItemView; convertView is not
        // reused, so every call inflates a new row.
        return createItemView(position, parent);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    // Builds a flag + language row; viewType 0 serves the dictionary editor, any other the voice view.
    public final View createItemView(int position, ViewGroup parent) {
        switch (viewType) {
            case 0: {
                final QuariVoView editor = (QuariVoView) host;
                View row = editor.getLayoutInflater().inflate(R.layout.spinnerlangrow, parent, false);

                // An empty voice list gives a blank row rather than an index error.
                if (editor.voices == null || editor.voices.length == 0) {
                    return row;
                }

                String voice = editor.voices[position];
                String[] fields = voice.split("-");

                if (fields.length != 3) {
                    return row;
                }

                String lang = fields[0];
                String country = fields[1];
                String langName = fields[2];

                ImageView flag = (ImageView) row.findViewById(R.id.flag);
                flag.setImageDrawable(VoiceUtils.getLanguageDrawable(editor, lang + "-" + country));

                String languageNameForTTS = VoiceUtils.getLocalizedLanguageName(editor, lang + "-" + country);
                // The spinner's own content description follows the selected row.
                if (position == editor.languageSpinner.getSelectedItemPosition())
                    editor.languageSpinner.setContentDescription(languageNameForTTS + ", " + langName + ".");

                TextView nameText = (TextView) row.findViewById(R.id.language);
                nameText.setText(langName);
                nameText.setContentDescription(languageNameForTTS + ", " + langName + ".");
                flag.setContentDescription(languageNameForTTS + ", " + langName + ".");

                return row;
            }
            default: {
                final JalvaRelTask task = (JalvaRelTask) host;
                View row = task.view.getLayoutInflater().inflate(R.layout.spinnerlangrow, parent, false);
                MovView movView = task.view;

                // The voice spinner must exist before a row is filled; until then, blank rows are
                // returned.
                if (movView.voiceSpinner == null) {
                    return row;
                }
                if (movView.voiceNames.length == 0) {
                    return row;
                }

                String voice = movView.voiceNames[position];
                String[] fields = voice.split("-");

                if (fields.length != 3) {
                    return row;
                }

                String lang = fields[0];
                String country = fields[1];
                String langName = fields[2];

                ImageView flag = (ImageView) row.findViewById(R.id.flag);
                flag.setImageDrawable(VoiceUtils.getLanguageDrawable(movView, lang + "-" + country));

                String languageNameForTTS = VoiceUtils.getLocalizedLanguageName(movView, lang + "-" + country);
                // Here the spinner's description is set from whichever row is being built, not
                // only the selected one.
                movView.voiceSpinner.setContentDescription(languageNameForTTS + ", " + langName + ".");

                TextView nameText = (TextView) row.findViewById(R.id.language);
                nameText.setText(langName);
                nameText.setContentDescription(languageNameForTTS + ", " + langName + ".");
                flag.setContentDescription(languageNameForTTS + ", " + langName + ".");

                return row;
            }
        }
    }
}
