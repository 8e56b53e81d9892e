/*
 * Shows each voice map in the list as a row with a gender icon, a capitalized name, a localized
 * language, a flag and a status badge, and builds a spoken content description for the row in the
 * same pass. The constructor reads the voicelist file under a root that depends on the API level
 * and keeps its first three parts as the default voice key. getView() compares that key with each
 * voice's language tag and name to pick the default badge. It also writes a "status" value back
 * into each voice map, so code that reads the list after rendering sees it. getItem() and
 * getItemId() return null and 0, so callers must read the list itself.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import app.tts.util.VoiceUtils;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.util.HashMap;
import java.util.List;

// ============================================================
// VoiceListAdapter - List adapter for voice picker
// ============================================================
public final class VoiceListAdapter extends BaseAdapter {
    /**
     * Each element is a HashMap read by the keys lang, name, gender, id, rights and ms; getView()
     * also writes its status key.
     */
    public final List voices;
    public final Activity activity;
    /**
     * Holder of the row bound most recently; getView() replaces it on every call.
     */
    public VoiceItemViewHolder holder;
    public final LayoutInflater inflater;
    /**
     * Stays empty when the voicelist file yields no parts.
     */
    public String defaultVoice;

    public VoiceListAdapter(Activity activity, List voices) {
        this.defaultVoice = "";
        this.activity = activity;
        this.voices = voices;

        acapelavoices instance = acapelavoices.instance;
        String root = "";
        // The base directory depends on the API level. Below 29 it comes from
        // PathHelpers.legacyStorageRoot(); from 29 on it comes from PathHelpers.externalFilesDir with
        // the engine instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            root = PathHelpers.legacyStorageRoot();
        }
        String basePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? PathHelpers.externalFilesDir(instance, null, null)
                : root;

        String voicelistPath = PathJoiner.join(basePath, "/acapelavoices") + "/voicelist";
        String[] parts = VoiceUtils.readVoiceNameParts(voicelistPath);
        if (parts != null) {
            // Needs at least three parts; for example {"a", "b", "c"} gives "a-b-c".
            this.defaultVoice = parts[0] + "-" + parts[1] + "-" + parts[2];
        }

        // Inflater that getView() uses for each new row.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null list shows no rows.
        if (this.voices != null) {
            return this.voices.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        // No item objects are exposed; rows are read from voices by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new row caches its views in a holder stored as the view tag; a recycled row gets its
        // holder back from that tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.voicelistrow, null);
            this.holder = new VoiceItemViewHolder();

            this.holder.title = (TextView) view.findViewById(R.id.speaker_name);
            // The text color is set only when a row is inflated; recycled rows keep it.
            this.holder.title.setTextColor(this.activity.getResources().getColor(R.color.darkgrey));

            this.holder.subtitle = (TextView) view.findViewById(R.id.lang);
            this.holder.subtitle.setTextColor(this.activity.getResources().getColor(R.color.darkgrey));

            this.holder.icon = (ImageView) view.findViewById(R.id.flag_image);
            this.holder.badge = (ImageView) view.findViewById(R.id.status_image);

            view.setTag(this.holder);
        } else {
            this.holder = (VoiceItemViewHolder) convertView.getTag();
            view = convertView;
        }

        // Build content description string incrementally
        StringBuilder desc = new StringBuilder();
        List voiceList = this.voices;

        // The description starts with the localized language followed by a comma.
        String langName = (String) ((HashMap) voiceList.get(position)).get("lang");
        desc.append(VoiceUtils.getLocalizedLanguageName(this.activity, langName));
        desc.append(", ");

        String speakerName = (String) ((HashMap) voiceList.get(position)).get("name");
        String description = PathHelpers.appendPair(desc, speakerName, ", ");

        Drawable genderIcon;
        String gender = (String) ((HashMap) voiceList.get(position)).get("gender");
        // Only "1" counts as female; any other value gives the male icon and text. A missing
        // gender, name or rights key makes these reads throw NullPointerException.
        if (gender.contentEquals("1")) {
            genderIcon = this.activity.getResources().getDrawable(R.drawable.female);
            description = description + this.activity.getString(R.string.voice) + " "
                    + this.activity.getString(R.string.female) + ",";
        } else {
            genderIcon = this.activity.getResources().getDrawable(R.drawable.male);
            description = description + this.activity.getString(R.string.voice) + " "
                    + this.activity.getString(R.string.male) + ",";
        }

        float density = this.activity.getResources().getDisplayMetrics().density;
        String lang2 = (String) ((HashMap) voiceList.get(position)).get("lang");
        String name = (String) ((HashMap) voiceList.get(position)).get("name");
        // Lower-cases the name and upper-cases its first letter, so "ANNA" becomes "Anna". A name
        // of one character or none is left as given.
        if (name.length() > 1) {
            name = name.toLowerCase();
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }

        // 24 dp in pixels, so a density of 2.0 gives 48. setCompoundDrawables() draws with the
        // bounds set here, so they must be set first.
        int iconSize = Math.round(24 * density);
        genderIcon.setBounds(0, 0, iconSize, iconSize);
        this.holder.title.setCompoundDrawables(genderIcon, null, null, null);
        // The name is parsed as HTML, so any markup in it is interpreted rather than shown.
        this.holder.title.setText(Html.fromHtml(name));

        String voiceId = (String) ((HashMap) voiceList.get(position)).get("id");
        String rights = (String) ((HashMap) voiceList.get(position)).get("rights");
        String voiceVersion = (String) ((HashMap) voiceList.get(position)).get("ms");
        String freshLang = VoiceUtils.toIsoLanguageTag(lang2);
        // This key is compared case-insensitively with defaultVoice to decide whether this row is
        // the default voice.
        String voiceKey = PathHelpers.joinParts(freshLang, "-", name);

        // status: "0" = nothing to do, "1" = update available, "2" = update mandatory
        Drawable statusIcon;
        ((HashMap) voiceList.get(position)).put("status", "0");

        // Rights "1" and "2" run the same checks and differ only in the update text. Any other
        // value shows the cart badge with status "0".
        if (rights.contentEquals("1")) {
            // Failing checkVoiceVersion() gives the download badge with status "0". Otherwise the
            // static flags voiceVersionMismatch and voiceVersionOk pick status "2", an installed
            // badge, or status "1" when neither is set.
            if (!VoiceUtils.checkVoiceVersion(voiceId, voiceVersion)) {
                statusIcon = this.activity.getResources().getDrawable(R.drawable.download);
                description = description + this.activity.getString(R.string.voice_not_installed_status) + ".";
            } else if (VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch) {
                if (VoiceUtils.voiceVersionMismatch) {
                    ((HashMap) voiceList.get(position)).put("status", "2");
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.downloadmandatory);
                    description = description + this.activity.getString(R.string.voice_outdated_status) + ".";
                } else if (!(this.defaultVoice.equalsIgnoreCase(voiceKey) &&
                        view.getContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false))) {
                    // Shown unless the key matches defaultVoice and the ACA_FORCE_DEFAULTVOICE_USE
                    // preference in ACA_UNIQUE_ID is true; both must hold for the default badge
                    // below.
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.installed);
                    description = description + this.activity.getString(R.string.voice_installed_status) + ".";
                } else {
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.defaultvoice);
                    description = description + this.activity.getString(R.string.voice_installed_status) + "."
                            + this.activity.getString(R.string.default_voice_variant) + ".";
                }
            } else {
                ((HashMap) voiceList.get(position)).put("status", "1");
                statusIcon = this.activity.getResources().getDrawable(R.drawable.downloadupdate);
                description = description + this.activity.getString(R.string.voice_update_available_status) + ".";
            }
        } else if (rights.contentEquals("2")) {
            if (!VoiceUtils.checkVoiceVersion(voiceId, voiceVersion)) {
                statusIcon = this.activity.getResources().getDrawable(R.drawable.download);
                description = description + this.activity.getString(R.string.voice_not_installed_status) + ".";
            } else if (VoiceUtils.voiceVersionOk || VoiceUtils.voiceVersionMismatch) {
                if (VoiceUtils.voiceVersionMismatch) {
                    ((HashMap) voiceList.get(position)).put("status", "2");
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.downloadmandatory);
                    description = description + this.activity.getString(R.string.voice_outdated_status) + ".";
                } else if (!(this.defaultVoice.equalsIgnoreCase(voiceKey) &&
                        view.getContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false))) {
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.installed);
                    description = description + this.activity.getString(R.string.voice_installed_status) + ".";
                } else {
                    statusIcon = this.activity.getResources().getDrawable(R.drawable.defaultvoice);
                    description = description + this.activity.getString(R.string.voice_installed_status) + "."
                            + this.activity.getString(R.string.default_voice_variant) + ".";
                }
            } else {
                ((HashMap) voiceList.get(position)).put("status", "1");
                statusIcon = this.activity.getResources().getDrawable(R.drawable.downloadupdate);
                // Unlike rights "1", this voice is described as installed before the update note.
                description = description + this.activity.getString(R.string.voice_installed_status) + "."
                        + this.activity.getString(R.string.voice_update_available_status) + ".";
            }
        } else {
            // Any rights value other than "1" or "2" marks the voice as not owned.
            statusIcon = this.activity.getResources().getDrawable(R.drawable.cart);
            description = description + this.activity.getString(R.string.voice_not_owned) + ".";
        }

        this.holder.badge.setImageDrawable(statusIcon);

        String langDisplay = VoiceUtils.getLocalizedLanguageName(this.activity,
                (String) ((HashMap) voiceList.get(position)).get("lang"));
        // The same localized name that opens the description.
        this.holder.subtitle.setText(langDisplay);

        // The flag is looked up by resource name "drawable/<lang>". An id of 0 means no such
        // drawable exists, and a recycled row then drops the flag of the voice it showed before.
        String drawableName = "drawable/" + ((HashMap) voiceList.get(position)).get("lang");
        // The type is part of the name, so getIdentifier() is called with a null type and the
        // application package.
        int resourceId = view.getContext().getApplicationContext().getResources()
                .getIdentifier(drawableName, null, view.getContext().getApplicationContext().getPackageName());
        if (resourceId != 0) {
            Drawable flagDrawable = view.getContext().getResources().getDrawable(resourceId);
            this.holder.icon.setImageDrawable(flagDrawable);
        } else {
            this.holder.icon.setImageDrawable(null);
        }

        // Ends with a period, the open-voice-manager message and another period.
        view.setContentDescription(
                description + "." + this.activity.getString(R.string.click_to_open_voice_maanger_message) + ".");
        return view;
    }
}
