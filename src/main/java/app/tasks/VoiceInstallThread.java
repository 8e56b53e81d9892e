/*
 * Walks the installer's voice list on a background thread. Each entry with rights "1" or "2" that
 * fails the version check is recorded on the installer, and the UI thread is asked to start its
 * download. The thread then blocks until downloadEnded is signalled through downloadLock. After
 * the list, or once the installer's downloading flag is found set, it brings the voice manager to
 * the front and finishes the installer.
 */
package app.tasks;

import android.content.Intent;

import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import app.tts.util.VoiceUtils;

import java.util.HashMap;

public final class VoiceInstallThread extends Thread {
    public final VoiceAutoInstall installer;
    public final int voiceCount;

    public VoiceInstallThread(VoiceAutoInstall voiceAutoInstall, int voiceCount) {
        this.installer = voiceAutoInstall;
        this.voiceCount = voiceCount;
    }

    @Override
    public final void run() {
        if (!(this.installer.voiceList == null || this.installer.voiceList.size() == 0)) {
            // voiceCount, not the list size, bounds the loop, so it must not exceed
            // voiceList.size() or get(i) throws.
            for (int i = 0; i < this.voiceCount; i++) {
                String voiceId = (String) ((HashMap) this.installer.voiceList.get(i)).get("id");
                String rights = (String) ((HashMap) this.installer.voiceList.get(i)).get("rights");
                String version = (String) ((HashMap) this.installer.voiceList.get(i)).get("ms");
                String name = (String) ((HashMap) this.installer.voiceList.get(i)).get("name");
                String language = (String) ((HashMap) this.installer.voiceList.get(i)).get("format");
                if (rights.contentEquals("1") || rights.contentEquals("2")) {
                    // A voice is skipped only when both the version check and the shared
                    // VoiceUtils.voiceVersionOk flag pass.
                    if (!VoiceUtils.checkVoiceVersion(voiceId, version) || !VoiceUtils.voiceVersionOk) {
                        this.installer.voiceName = name;
                        this.installer.voiceLanguage = language;
                        // Counted before the download starts, so it is the 1-based position shown
                        // as "(n/m)"; for example the first voice needing a download shows "(1/3)"
                        // when voicesToInstall is 3.
                        this.installer.voicesInstalled++;
                        this.installer.voiceId = voiceId;
                        this.installer.runOnUiThread(new VoiceInstallUiRunnable(this.installer, 0));
                        // Wait until the UI side has finished this download.
                        try {
                            synchronized (this.installer.downloadLock) {
                                // Blocks until the download has ended, even when it ended before
                                // this wait began. An interrupt just moves on.
                                while (!this.installer.downloadEnded) {
                                    this.installer.downloadLock.wait();
                                }
                                // Reset while still holding the lock so the next voice waits for
                                // its own download end.
                                this.installer.downloadEnded = false;
                            }
                        } catch (InterruptedException unused) {
                        }
                    }
                }
                // Checked after every entry, whether it was downloaded or not.
                if (this.installer.downloading) {
                    break;
                }
            }
        }
        Intent intent = new Intent();
        intent.setClass(this.installer, AcattsandroidVoiceManager.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.installer.startActivity(intent);
        this.installer.finish();
    }
}
