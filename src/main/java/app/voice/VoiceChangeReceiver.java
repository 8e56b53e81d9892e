/*
 * Reacts to broadcasts for one of two screens chosen by type: type 0 handles the voice-change
 * action for the voice manager, and any other type refreshes MovView. The activity given to the
 * constructor must match the type, since each branch casts it.
 */
package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

public final class VoiceChangeReceiver extends BroadcastReceiver {
    public final int type;

    public final Activity activity;

    public VoiceChangeReceiver(Activity owner, int type) {
        this.type = type;
        this.activity = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0: {
                // For type 0, broadcasts with any other action are ignored.
                if ("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION".equals(intent.getAction())) {
                    AcattsandroidVoiceManager activity = (AcattsandroidVoiceManager) this.activity;
                    SharedPreferences.Editor editor =
                            activity.activity
                                    .getSharedPreferences("ACA_UNIQUE_ID", Activity.MODE_PRIVATE)
                                    .edit();
                    editor.putBoolean("ACA_VOICELIST_REFRESH", true);
                    // commit writes synchronously, so the refresh flag is stored before the
                    // runnable runs 200 ms later on the looper of the thread running onReceive.
                    editor.commit();
                    new Handler().postDelayed(activity.refreshRunnable, 200);
                }
            }

            break;
            // Any other type refreshes MovView for every broadcast, whatever its action.
            default: {
                MovView MOVActivity = (MovView) this.activity;
                MOVActivity.refreshView();
            }

            break;
        }
    }
}
