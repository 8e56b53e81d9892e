package app.tasks;

import android.content.Intent;

import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import app.tts.util.VoiceUtils;

import java.util.HashMap;

/**
 * Walks the voice list on a background thread and installs each entitled voice one at a time,
 * waiting for each download before the next.
 */
public final class VoiceInstallThread extends Thread {
    public final VoiceAutoInstall installer;
    public final int voiceCount;

    public VoiceInstallThread(VoiceAutoInstall voiceAutoInstall, int i) {
        this.installer = voiceAutoInstall;
        this.voiceCount = i;
    }

    @Override
    public final void run() {
        if (!(this.installer.voiceList == null || this.installer.voiceList.size() == 0)) {
            // Reads the first voiceCount entries, so voiceCount must not exceed the list size.
            for (int i = 0; i < this.voiceCount; i++) {
                String str2 = (String) ((HashMap) this.installer.voiceList.get(i)).get("id");
                String str3 = (String) ((HashMap) this.installer.voiceList.get(i)).get("rights");
                String str4 = (String) ((HashMap) this.installer.voiceList.get(i)).get("ms");
                String str5 = (String) ((HashMap) this.installer.voiceList.get(i)).get("name");
                String str6 = (String) ((HashMap) this.installer.voiceList.get(i)).get("format");
                // Only rights "1" or "2" are considered. A voice is installed when its version
                // check fails or voiceVersionOk is false.
                if (str3.contentEquals("1") || str3.contentEquals("2")) {
                    if (!VoiceUtils.checkVoiceVersion(str2, str4) || !VoiceUtils.voiceVersionOk) {
                        // These fields must be set before posting, since the UI runnable reads
                        // them to label and start the download.
                        this.installer.voiceName = str5;
                        this.installer.voiceLanguage = str6;
                        this.installer.voicesInstalled++;
                        this.installer.voiceId = str2;
                        this.installer.runOnUiThread(new VoiceInstallUiRunnable(this.installer, 0));
                        // Wait until the UI side has finished this download.
                        try {
                            synchronized (this.installer.downloadLock) {
                                // Blocks until the download has ended, even when it ended before
                                // this wait began. An interrupt just moves on.
                                while (!this.installer.downloadEnded) {
                                    this.installer.downloadLock.wait();
                                }
                                this.installer.downloadEnded = false;
                            }
                        } catch (InterruptedException unused) {
                        }
                    }
                }
                // Once downloading is set, the remaining voices are skipped.
                if (this.installer.downloading) {
                    break;
                }
            }
        }
        // Reached even with an empty or null list, so the voice manager always opens and this
        // activity always finishes.
        Intent intent = new Intent();
        intent.setClass(this.installer, AcattsandroidVoiceManager.class);
        intent.setFlags(131072);
        this.installer.startActivity(intent);
        this.installer.finish();
    }
}
