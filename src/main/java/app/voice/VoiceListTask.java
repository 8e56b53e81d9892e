/*
 * Runs one of three UI updates on the voice manager screen, chosen by type, reaching the activity
 * through the StartupTask holder whose target is a VoiceManagerTask. type 0 shows the reload bar
 * with a message built from the downloading and installing flags, type 1 hides it, and any other
 * type rebuilds the voice list adapter and wires its tap and long-press listeners. It touches
 * views, so it must run on the UI thread.
 */
package app.voice;

import android.view.View;
import android.widget.ListView;

import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import app.startup.StartupTask;

public final class VoiceListTask implements Runnable {

    public final int type;
    public final StartupTask holder;

    public VoiceListTask(StartupTask holder, int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                String description = "";
                // Both flags, or installing alone, give the update-available text plus the
                // install-all hint; downloading alone gives just the hint; neither leaves the text
                // empty, yet the bar is still made visible.
                if (((VoiceManagerTask) holder.target).manager.downloading
                        && ((VoiceManagerTask) holder.target).manager.installing)
                    description =
                            ((VoiceManagerTask) holder.target)
                                    .manager.getString(R.string.voice_update_available_status)
                                    + ". "
                                    + ((VoiceManagerTask) holder.target)
                                    .manager.getString(R.string.install_update_all_voice__click_message);
                else if (((VoiceManagerTask) holder.target).manager.downloading)
                    description =
                            ((VoiceManagerTask) holder.target)
                                    .manager.getString(R.string.install_update_all_voice__click_message);
                else if (((VoiceManagerTask) holder.target).manager.installing)
                    description =
                            ((VoiceManagerTask) holder.target)
                                    .manager.getString(R.string.voice_update_available_status)
                                    + ". "
                                    + ((VoiceManagerTask) holder.target)
                                    .manager.getString(R.string.install_update_all_voice__click_message);

                ((VoiceManagerTask) holder.target).manager.reloadButton.setContentDescription(description);
                ((VoiceManagerTask) holder.target).manager.reloadTextView.setText(description);
                ((VoiceManagerTask) holder.target).manager.reloadTextView.setContentDescription(description);
                ((VoiceManagerTask) holder.target).manager.reloadLayout.setContentDescription(description);
                ((VoiceManagerTask) holder.target).manager.reloadLayout.setVisibility(View.VISIBLE);

                return;
            }

            case 1: {
                ((VoiceManagerTask) holder.target).manager.reloadLayout.setVisibility(View.GONE);
                return;
            }

            default: {
                // The adapter and list are kept in static fields of the activity, so each rebuild
                // replaces the previous ones.
                AcattsandroidVoiceManager activity = ((VoiceManagerTask) holder.target).manager;
                AcattsandroidVoiceManager.voiceStore =
                        new VoiceListAdapter(activity.activity, activity.installedVoices);
                AcattsandroidVoiceManager.voiceList = (ListView) ((VoiceManagerTask) holder.target).manager.findViewById(R.id.list);
                AcattsandroidVoiceManager.voiceList.setAdapter(AcattsandroidVoiceManager.voiceStore);
                // Passing this lets the listeners use holder.target to reach the same activity;
                // type 0 selects their voice manager branch.
                AcattsandroidVoiceManager.voiceList.setOnItemClickListener(new VoiceItemClickListener(this, 0));
                AcattsandroidVoiceManager.voiceList.setOnItemLongClickListener(new VoiceItemLongClickListener(this, 0));
            }
        }
    }
}
