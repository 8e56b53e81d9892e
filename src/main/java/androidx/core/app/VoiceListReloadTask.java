package androidx.core.app;

import android.os.AsyncTask;

import app.voice.VoiceManagerTask;

import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import garmedor.util.AppUtils;

import java.util.ArrayList;

/**
 * Reloads the voice manager's list in the background (from the cache of the current mode when the
 * manager holds none), then rebuilds its list view on the UI thread (VoiceManagerTask 0, which also
 * announces a new default voice).
 */
public final class VoiceListReloadTask extends AsyncTask<String, Void, ArrayList> {
    public final AcattsandroidVoiceManager manager;
    public final int kind;

    public VoiceListReloadTask(AcattsandroidVoiceManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    protected final ArrayList doInBackground(String... params) {
        ArrayList voices = manager.installedVoices;
        if (voices == null) {
            voices = AppUtils.loadList(manager.getApplicationContext(),
                    AcattsandroidVoiceManager.offlineMode ? "VOICE_INSTALLED_LIST_CACHE_NAME" : "FULL_VOICE_LIST_CACHE_NAME");
        }
        return voices;
    }

    @Override
    protected final void onPostExecute(ArrayList voices) {
        if (manager.installedVoices == null) {
            manager.installedVoices = voices;
        }
        new VoiceManagerTask(manager, 0).run();
    }
}
