package app.dialogs;

import android.content.DialogInterface;

import com.lorrirex.android.quarivo.QuariVoView;

/**
 * Click listener of the editor's words dialog. The dialog lists editor.transcriptionEntries, the
 * words of the selected dictionary; the clicked word goes to the entry field and its
 * transcription, looked up in editor.wordEntries ("word\tPOS\ttranscription" lines), to the
 * transcription field, shown without its "#" marks as in the word list.
 */
public final class DicoItemClickListener implements DialogInterface.OnClickListener {
    public final QuariVoView editor;
    public final int kind;

    public DicoItemClickListener(QuariVoView editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String word = editor.transcriptionEntries[which];
        editor.entry.setText(word);
        String transcription = "";
        if (editor.wordEntries != null) {
            for (String line : editor.wordEntries) {
                String[] fields = line.split("\t");
                if (fields.length == 3 && fields[0].contentEquals(word)) {
                    transcription = fields[2].trim();
                    break;
                }
            }
        }
        editor.editTextTranscription.setText(transcription.startsWith("#") ? transcription.replace("#", "") : transcription);
    }
}
