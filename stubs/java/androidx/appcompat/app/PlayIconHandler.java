// Stand-in for the androidx.appcompat class that the voice demo screens use as their Handler: a
// message on it brings the sample button (kind 1, AcattsandroidVoiceDemoNoVaas) or the speak button
// (kind 2, AcattsandroidVoiceDemoVaas) back from its waiting animation.
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;

public final class PlayIconHandler extends Handler {
    public final int kind;
    public final Activity activity;

    public PlayIconHandler(Activity activity, int kind) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        if (kind == 1) {
            ((AcattsandroidVoiceDemoNoVaas) activity).sampleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);
        } else {
            ((AcattsandroidVoiceDemoVaas) activity).speakButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);
        }
    }
}
