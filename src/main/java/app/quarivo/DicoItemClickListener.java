/*
 * Fills the editor's word and transcription fields from a tapped dictionary list row, which must
 * be a Map with "word" and "transcription" keys.
 */
package app.quarivo;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lorrirex.android.quarivo.QuariVoView;

import java.util.Map;

public final class DicoItemClickListener implements AdapterView.OnItemClickListener {
    public final QuariVoView editor;

    public DicoItemClickListener(QuariVoView editor) {
        this.editor = editor;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map item = (Map) parent.getItemAtPosition(position);
        String word = (String) item.get("word");
        String transcription = (String) item.get("transcription");
        Log.d("DICO", "Word: " + word + " | Transcription: " + transcription);
        editor.entry.setText(word);
        // A transcription that starts with "#" loses every "#", not only the first; for example,
        // "#ab#c" shows as "abc".
        String shownTranscription = transcription.startsWith("#") ? transcription.replace("#", "") : transcription;
        editor.editTextTranscription.setText(shownTranscription);
    }
}
