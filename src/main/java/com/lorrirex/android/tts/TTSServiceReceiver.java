/*
 * Applies the settings broadcasts that AcattsandroidService.onCreate registers for. It writes the
 * service's package-access fields and calls its native methods directly. Each action is tested in
 * its own if, so an intent runs only the branch for its action. Most branches call reloadpref
 * first so that later preference reads use the SharedPreferences object fetched again.
 */
package com.lorrirex.android.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;

import garmedor.util.AppUtils;

import app.tts.util.VoiceUtils;

public class TTSServiceReceiver extends BroadcastReceiver {
    /**
     * The service this receiver was built for. Every branch reads or changes only this object.
     */
    public final AcattsandroidService service;

    public TTSServiceReceiver(AcattsandroidService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or context ends handling before any action is looked at.
        if (intent == null)
            return;

        if (context == null)
            return;

        // Both voice-change actions reread the default voice from the voicelist file. They take
        // forcedefaultvoice from the stored preference, not from an intent extra. Only when it is
        // true do they switch the native engine to the default voice.
        if (intent.getAction().equals("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION") || intent.getAction().equals("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");

            service.reloadpref();

            acapelavoices instance = acapelavoices.instance;
            int sdk = Build.VERSION.SDK_INT;
            String storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
            service.mDefaultVoice = VoiceUtils.readVoiceNameParts(PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(instance, null, null) : storage_folder, "/acapelavoices") + "/voicelist");
            String new_lang = "";
            String new_country = "";
            String new_variant = "";
            if (service.mDefaultVoice != null)
            {
                if (service.mDefaultVoice.length >= 3)
                {
                    new_lang = service.mDefaultVoice[0];
                    new_country = service.mDefaultVoice[1];
                    new_variant = service.mDefaultVoice[2];
                }
            }

            AppUtils.writeLog("acattsandroid-extended-service", "default voice is (" + new_lang + "," + new_country + "," + new_variant + ")");
            AppUtils.writeLog("acattsandroid-extended-service", "current voice is (" + AcattsandroidService.mLanguage + "," + AcattsandroidService.mCountry + "," + AcattsandroidService.mVariant + ")");

            service.forcedefaultvoice = service.sharedPrefs.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);

            if (service.forcedefaultvoice)
            {
                // Any part that differs, ignoring case, triggers a switch. The static fields are
                // updated first so that they match what was sent to nSetLanguage.
                if ((AcattsandroidService.mLanguage.equalsIgnoreCase(new_lang) == false) || (AcattsandroidService.mCountry.equalsIgnoreCase(new_country) == false) || (AcattsandroidService.mVariant.equalsIgnoreCase(new_variant) == false))
                {
                    AcattsandroidService.mLanguage = new_lang;
                    AcattsandroidService.mCountry = new_country;
                    AcattsandroidService.mVariant = new_variant;
                    AppUtils.writeLog("acattsandroid-extended-service", "calling setlanguage");
                    service.nSetLanguage(new_lang, new_country, new_variant);
                }

                acapelavoices voicelist_instance = acapelavoices.instance;
                String voicelist_storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                String[] current_voice = VoiceUtils.readLines(PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(voicelist_instance, null, null) : voicelist_storage_folder, "/acapelavoices") + "/voicelist");

                String currentvoice = "";
                if (current_voice != null)
                {
                    if (current_voice.length > 0)
                    {
                        currentvoice = current_voice[0];
                    }
                    // As in onCreate, only a first line with exactly three dash-separated parts
                    // sets the current voice. For example "xx-YY-Name" passes "Name".
                    String[] tab_of_str = currentvoice.split("-");
                    if (tab_of_str.length == 3)
                    {
                        String Variant = tab_of_str[2];
                        service.nSetCurrentVoice(Variant);
                    }
                }
            }
        }

        if (intent.getAction().equals("com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION");
            service.nRefrehEnumeration();
        }

        if (intent.getAction().equals("com.lorrirex.android.SET_SWITCH_VOICES_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.SET_SWITCH_VOICES_NOTIFICATION");
            service.reloadpref();
            // Each preferred voice comes from the intent extras and defaults to an empty string.
            String latinvoice = intent.getExtras().getString("ACA_LATIN_VOICE", "");
            String arabicvoice = intent.getExtras().getString("ACA_ARABIC_VOICE", "");
            String russianvoice = intent.getExtras().getString("ACA_RUSSIAN_VOICE", "");
            AppUtils.writeLog("acattsandroid-extended-service", "latinvoice : " + latinvoice + " - arabicvoice : " + arabicvoice);

            service.nSetPreferedVoice(latinvoice, arabicvoice, russianvoice);
        }

        if (intent.getAction().equals("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION");
            service.reloadpref();
            // An intent without the ACA_FORCE_DEFAULTVOICE_USE extra turns the forced default
            // voice off. The new value is not written to preferences.
            service.forcedefaultvoice = false;
            if ((intent.getExtras() != null) && intent.hasExtra("ACA_FORCE_DEFAULTVOICE_USE"))
                service.forcedefaultvoice = intent.getExtras().getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
        }

        if (intent.getAction().equals("com.lorrirex.android.FORCE_RELOAD_VOICE_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.FORCE_RELOAD_VOICE_NOTIFICATION");
            service.reloadpref();
            // The reload runs only when ACA_VOICE_RELOAD is set in preferences, and the flag is
            // cleared afterwards. apply() writes it in the background.
            if (service.sharedPrefs.getBoolean("ACA_VOICE_RELOAD", false))
            {
                AppUtils.writeLog("acattsandroid-extended-service", "Force voice reload");

                // The engine is shut down, given its voice mode and started again. Then the
                // language from the static fields is restored, so the voice that was in use stays
                // selected.
                service.nShutdown();

                service.setVoiceMode();

                acapelavoices instance = acapelavoices.instance;
                int sdk = Build.VERSION.SDK_INT;
                String storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                String voiceconfigfilename = (sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(instance, null, null) : storage_folder) + "/acapelavoices";
                service.nInit(voiceconfigfilename);

                service.nSetLanguage(AcattsandroidService.mLanguage, AcattsandroidService.mCountry, AcattsandroidService.mVariant);

                service.editor = service.sharedPrefs.edit();
                service.editor.putBoolean("ACA_VOICE_RELOAD", false);
                service.editor.apply();
            }
        }

        if (intent.getAction().equals("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION")) {
            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
            service.reloadpref();
            // Each setting changes only when its extra is present, and the rest keep their values.
            // These values are not written back to preferences.
            if (intent.hasExtra("ACA_VOICES_SPEED"))
                service.g_speed = intent.getExtras().getInt("ACA_VOICES_SPEED", 0);

            if (intent.hasExtra("ACA_VOICES_PITCH"))
                service.g_pitch = intent.getExtras().getInt("ACA_VOICES_PITCH", 0);

            if (intent.hasExtra("ACA_VOICES_VOLUME"))
                service.g_volume = intent.getExtras().getInt("ACA_VOICES_VOLUME", 0);

            if (intent.hasExtra("ACA_DEACTIVATE_SLASH_PONUNCIATION"))
                service.g_removeslash = intent.getExtras().getBoolean("ACA_DEACTIVATE_SLASH_PONUNCIATION", false);

            if (intent.hasExtra("ACA_VOICES_PUNCTUATION_PAUSE"))
                service.g_punctuation_pause = intent.getExtras().getInt("ACA_VOICES_PUNCTUATION_PAUSE", 0);

            AppUtils.writeLog("acattsandroid-extended-service", "received - com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
        }
    }
}
