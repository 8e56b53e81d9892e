package readerui;

import android.content.DialogInterface;

import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

/**
 * Single-choice listener of the reader's options dialogs. Mode 0 picks the speed and mode 1 the
 * pitch: the clicked row becomes the index, and its value is parsed from the matching value array.
 * The next speak click applies it.
 */
public final class ReaderDialogListener implements DialogInterface.OnClickListener {
    public final AcattsandroidVoiceReader reader;
    public final int mode;

    public ReaderDialogListener(AcattsandroidVoiceReader reader, int mode) {
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                reader.speedIndex = which;
                reader.speedValue = Float.parseFloat(reader.speedValues[which]);
                break;
            default:
                reader.pitchIndex = which;
                reader.pitchValue = Float.parseFloat(reader.pitchValues[which]);
                break;
        }
        dialog.dismiss();
    }
}
