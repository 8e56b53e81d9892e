/*
 * Supplies rows for the two language spinners on the voice switch screen. Each row shows a flag
 * and a voice name, read from the screen's latin or arabic language list according to layoutKind.
 * getView and getDropDownView both delegate to createView, so the closed spinner and its drop-down
 * use the same layout. Building a row also rewrites the matching spinner's own content
 * description.
 */
package app.voiceswitch;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.tts.util.VoiceUtils;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;

public final class LanguageAdapter extends ArrayAdapter {
    public final VoiceSwitchView voiceSwitch;
    /**
     * 0 selects latinLanguages and latinSpinner. Any other value selects arabicLanguages and
     * arabicSpinner.
     */
    public final int layoutKind;

    public LanguageAdapter(VoiceSwitchView voiceSwitchView, VoiceSwitchView context, String[] voices, int layoutKind) {
        // ArrayAdapter takes its item count from voices. Row content, however, comes from the
        // screen's latin or arabic list at the same position, so the two arrays must line up.
        super(context, R.layout.spinnerlangrow, voices);
        this.layoutKind = layoutKind;
        this.voiceSwitch = voiceSwitchView;
    }

    /**
     * A fresh row is inflated on every call; no passed-in view is used. Index position must be below
     * the list length, or the array access throws.
     */
    public final View createView(int position, ViewGroup parent) {
        switch (layoutKind) {
            case 0:
                {
                    VoiceSwitchView voiceSwitchView = this.voiceSwitch;
                    View view = voiceSwitchView.getLayoutInflater().inflate(R.layout.spinnerlangrow, parent, false);
                    String[] voices = voiceSwitchView.latinLanguages;
                    // With a null or empty list, the freshly inflated row is returned as the
                    // layout defines it.
                    if (voices != null && voices.length != 0) {
                        // Entries have the form language-country-voice
                        String[] parts = voices[position].split("-");
                        // Any other number of parts, such as "en-GB" or "en-GB-a-b", falls through
                        // to the "none" row with the empty flag.
                        if (parts.length == 3) {
                            String language = parts[0];
                            String country = parts[1];
                            String voiceName = parts[2];
                            ImageView flag = (ImageView) view.findViewById(R.id.flag);
                            // The flag is padded by 15 pixels on every side, in both branches.
                            flag.setPadding(15, 15, 15, 15);
                            flag.setImageDrawable(VoiceUtils.getLanguageDrawable(voiceSwitchView, language + "-" + country));
                            String languageName = VoiceUtils.getLocalizedLanguageName(voiceSwitchView, language + "-" + country);
                            // Because each row built overwrites this, the spinner's description
                            // ends up matching the row created most recently.
                            voiceSwitchView.latinSpinner.setContentDescription(languageName + ", " + voiceName + ".");
                            TextView label = (TextView) view.findViewById(R.id.language);
                            label.setText(voiceName);
                            // The label and the flag get the same "language name, voice."
                            // description, so either one reads the full choice.
                            label.setContentDescription(languageName + ", " + voiceName + ".");
                            flag.setContentDescription(languageName + ", " + voiceName + ".");
                        } else {
                            ImageView flag = (ImageView) view.findViewById(R.id.flag);
                            flag.setPadding(15, 15, 15, 15);
                            flag.setImageDrawable(voiceSwitchView.getApplicationContext().getResources()
                                    .getDrawable(R.drawable.emptyflag));
                            // The "none" string replaces the spinner's description, the label
                            // text, and both descriptions.
                            voiceSwitchView.latinSpinner.setContentDescription(voiceSwitchView.getString(R.string.none));
                            TextView label = (TextView) view.findViewById(R.id.language);
                            label.setText(voiceSwitchView.getString(R.string.none));
                            label.setContentDescription(voiceSwitchView.getString(R.string.none));
                            flag.setContentDescription(voiceSwitchView.getString(R.string.none));
                        }
                    }
                    return view;
                }

            default:
                {
                    VoiceSwitchView voiceSwitchView = this.voiceSwitch;
                    View view = voiceSwitchView.getLayoutInflater().inflate(R.layout.spinnerlangrow, parent, false);
                    String[] voices = voiceSwitchView.arabicLanguages;
                    // Same rules as the first list, but reading arabicLanguages and describing
                    // arabicSpinner.
                    if (voices != null && voices.length != 0) {
                        // Entries have the form language-country-voice
                        String[] parts = voices[position].split("-");
                        if (parts.length == 3) {
                            String language = parts[0];
                            String country = parts[1];
                            String voiceName = parts[2];
                            ImageView flag = (ImageView) view.findViewById(R.id.flag);
                            flag.setPadding(15, 15, 15, 15);
                            flag.setImageDrawable(VoiceUtils.getLanguageDrawable(voiceSwitchView, language + "-" + country));
                            String languageName = VoiceUtils.getLocalizedLanguageName(voiceSwitchView, language + "-" + country);
                            voiceSwitchView.arabicSpinner.setContentDescription(languageName + ", " + voiceName + ".");
                            TextView label = (TextView) view.findViewById(R.id.language);
                            label.setText(voiceName);
                            label.setContentDescription(languageName + ", " + voiceName + ".");
                            flag.setContentDescription(languageName + ", " + voiceName + ".");
                        } else {
                            ImageView flag = (ImageView) view.findViewById(R.id.flag);
                            Drawable drawable = voiceSwitchView.getApplicationContext().getResources()
                                    .getDrawable(R.drawable.emptyflag);
                            flag.setPadding(15, 15, 15, 15);
                            flag.setImageDrawable(drawable);
                            voiceSwitchView.arabicSpinner.setContentDescription(voiceSwitchView.getString(R.string.none));
                            TextView label = (TextView) view.findViewById(R.id.language);
                            label.setText(voiceSwitchView.getString(R.string.none));
                            label.setContentDescription(voiceSwitchView.getString(R.string.none));
                            flag.setContentDescription(voiceSwitchView.getString(R.string.none));
                        }
                    }
                    return view;
                }
        }
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (layoutKind) {
            case 0:
                return createView(position, parent);

            default:
                return createView(position, parent);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (layoutKind) {
            case 0:
                return createView(position, parent);

            default:
                return createView(position, parent);
        }
    }
}
