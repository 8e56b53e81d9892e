/*
 * Opens a voice detail screen when a row of a voice list is tapped. type 0 serves the voice
 * manager list and reaches the activity through a VoiceListTask, its StartupTask holder and that
 * holder's VoiceManagerTask target; any other type serves MovView through a StartupTask. Both read
 * the voice map at the tapped position, may lower the rights value after a version check, copy the
 * map fields into intent extras and start the chosen activity.
 */
package app.voice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

import app.startup.StartupTask;

import app.tts.util.VoiceUtils;

import java.util.HashMap;

public final class VoiceItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * A VoiceListTask for type 0 and a StartupTask for other types; the casts in onItemClick
     * depend on the type matching it.
     */
    public final Runnable target;
    public final int type;

    public VoiceItemClickListener(Runnable target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        switch (type) {
            case 0: {
                VoiceListTask task = (VoiceListTask) target;
                ((VoiceManagerTask) task.holder.target).manager.getClass();
                // Without a loaded list the tap does nothing; position indexes installedVoices
                // directly, so the list must be in the same order as the adapter rows.
                if (((VoiceManagerTask) task.holder.target).manager.installedVoices != null) {
                    Intent voiceDetailIntent = new Intent();
                    // Each field is cast to String; rights must be present, since contentEquals is
                    // called on it.
                    String id_ =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("id");
                    String rights =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("rights");
                    String status =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("status");
                    String ms =
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("ms");
                    // A voice whose rights are "2" but whose id and ms fail checkVoiceVersion is
                    // handled as rights "1" for both routing and the rights extra; for example,
                    // rights "2" with a failing check opens the demo screen.
                    if (rights.contentEquals("2") && !VoiceUtils.checkVoiceVersion(id_, ms)) rights = "1";

                    // Routing: rights "1" goes to the demo screen; rights "2" goes to the demo
                    // screen when status is "1" or "2" and to the reader otherwise; any other
                    // rights value goes to the demo screen. For example, rights "2" with status
                    // "0" and a passing check opens the reader.
                    if (rights.contentEquals("1")) {
                        voiceDetailIntent.setClass(
                                ((VoiceManagerTask) task.holder.target).manager, AcattsandroidVoiceDemoNoVaas.class);
                    } else if (rights.contentEquals("2")) {
                        if (status.contentEquals("2") || status.contentEquals("1")) {
                            voiceDetailIntent.setClass(
                                    ((VoiceManagerTask) task.holder.target).manager,
                                    AcattsandroidVoiceDemoNoVaas.class);
                        } else {
                            voiceDetailIntent.setClass(
                                    ((VoiceManagerTask) task.holder.target).manager, AcattsandroidVoiceReader.class);
                        }
                    } else {
                        voiceDetailIntent.setClass(
                                ((VoiceManagerTask) task.holder.target).manager, AcattsandroidVoiceDemoNoVaas.class);
                    }

                    // The extras repeat the map fields under the same keys, except rights, which
                    // carries the possibly lowered value.
                    voiceDetailIntent.putExtra(
                            "name",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("name"));
                    voiceDetailIntent.putExtra(
                            "id",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("id"));
                    voiceDetailIntent.putExtra(
                            "lang",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("lang"));
                    voiceDetailIntent.putExtra(
                            "price",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("price"));
                    voiceDetailIntent.putExtra("rights", rights);
                    voiceDetailIntent.putExtra(
                            "status",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("status"));
                    voiceDetailIntent.putExtra(
                            "samples",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("samples"));
                    voiceDetailIntent.putExtra(
                            "format",
                            (String)
                                    ((HashMap<?, ?>) ((VoiceManagerTask) task.holder.target).manager.installedVoices
                                            .get(position))
                                            .get("format"));

                    // REORDER_TO_FRONT brings an already running instance of the target activity
                    // to the front of the task instead of stacking a second one; setFlags replaces
                    // any earlier flags.
                    voiceDetailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ((VoiceManagerTask) task.holder.target).manager.startActivity(voiceDetailIntent);
                }

                // This return keeps the type 0 case from falling through into the MovView branch
                // below.
                return;
            }

            default: {
                // Other types read the voices list of MovView, which is the StartupTask target.
                StartupTask startupTask = (StartupTask) target;

                // With no voices list loaded, the tap is ignored.
                if (((MovView) startupTask.target).voices != null) {
                    Intent voiceDetailIntent = new Intent();
                    String id_ =
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("id");
                    String rights =
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("rights");
                    String status =
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("status");
                    String ms = (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("ms");
                    // Same rights lowering as in the manager branch, but here routing ignores
                    // rights and status: every tap opens the reader, and the lowered rights only
                    // travel as an extra.
                    if (rights.contentEquals("2") && !VoiceUtils.checkVoiceVersion(id_, ms)) rights = "1";

                    voiceDetailIntent.setClass(((MovView) startupTask.target), AcattsandroidVoiceReader.class);
                    // The extras use the same keys as the manager branch, so the reader receives
                    // the same layout from either list.
                    voiceDetailIntent.putExtra(
                            "name", (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("name"));
                    voiceDetailIntent.putExtra(
                            "id", (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("id"));
                    voiceDetailIntent.putExtra(
                            "lang",
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("lang"));
                    voiceDetailIntent.putExtra(
                            "price",
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("price"));
                    voiceDetailIntent.putExtra("rights", rights);
                    voiceDetailIntent.putExtra(
                            "status",
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("status"));
                    voiceDetailIntent.putExtra(
                            "samples",
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("samples"));
                    voiceDetailIntent.putExtra(
                            "format",
                            (String) ((HashMap<?, ?>) ((MovView) startupTask.target).voices.get(position)).get("format"));

                    // Same reorder behaviour as in the manager branch.
                    voiceDetailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ((MovView) startupTask.target).startActivity(voiceDetailIntent);
                }
            }
        }
    }
}
