/*
 * Activity for editing a user pronunciation dictionary: it lists word/transcription rows from a
 * file, offers a language-voice spinner and holds buttons for a text-to-speech engine bound to the
 * com.lorrirex.android.tts package. onCreate wires the buttons to ViewClickHandler and creates the
 * engine. onInit then asks that engine for its voice data, and onActivityResult turns the reply
 * into the filtered, sorted voices array behind the spinner. onResume and onPause share the
 * ACA_FORCE_DEFAULTVOICE_USE preference through broadcasts and apply the selected or default
 * locale to the engine.
 */
package com.lorrirex.android.quarivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import garmedor.util.AppUtils;

import broadcast.BroadcastHelper;
import app.tasks.ViewClickHandler;
import app.quarivo.DicoFiles;
import app.quarivo.DicoItemClickListener;
import app.quarivo.LanguageSelectedListener;
import app.quarivo.LanguageSpinnerAdapter;
import app.tts.util.VoiceUtils;
import settingsui.StatusBarPaddingListener;

public class QuariVoView extends Activity implements TextToSpeech.OnInitListener {
    /**
     * Self-reference set in onCreate; refreshWordList uses it as the adapter context, so it is
     * null until onCreate runs.
     */
    public QuariVoView activity;
    public String[] wordEntries;
    /**
     * Language-voice names with exactly three '-' parts, built in onActivityResult; null until
     * then, which onResume checks.
     */
    public String[] voices = null;
    public EditText editTextTranscription;
    public EditText entry;
    public TextView entries;
    public String[] transcriptionEntries;
    public Spinner languageSpinner;
    public TextView language_titre;
    public Spinner mLangNature;
    public Button mLblDicoContentButton;
    public ListView mLvDicoContent;
    public Button movButton;
    public Button speakEntryButton;
    public Button speakTranscriptionButton;
    /**
     * Index into voices read by onResume without a bounds check, so it must stay below
     * voices.length.
     */
    public int selectedVoiceIndex = 0;
    public TextToSpeech tts = null;
    public Locale defaultLocale;
    public Button voiceManagerButton;
    public Button voiceManagerButton3;
    public Button voiceManagerButton4;
    public Button voiceManagerButton5;
    public Button helpButton;
    /**
     * Copy of the ACA_FORCE_DEFAULTVOICE_USE preference taken in onResume and written back in
     * onPause, because onResume clears the stored value.
     */
    public boolean forceDefaultVoice;
    public Button wordAddButton;
    public Button wordDeleteButton;
    /**
     * Text from R.string.default_voice_variant; voices containing it are dropped in
     * onActivityResult.
     */
    public String defaultVoiceVariant;
    public static String entriesLabel;
    /**
     * Name of the dictionary shown by refreshWordList; empty means no file is read, and it must
     * not be null since contentEquals is called on it.
     */
    public static String dictionaryName;

    public final void refreshWordList() {
        ArrayList<Map<String, ?>> list = null;
        if (!dictionaryName.contentEquals("")) {
            String dicoFileName = DicoFiles.toDicoFileName(dictionaryName);
            String encoding = DicoFiles.readDicoLanguage(dicoFileName);
            StringBuilder append = new StringBuilder();
            acapelavoices myApp = acapelavoices.instance;
            int sdk = Build.VERSION.SDK_INT;
            String defaultInstallDir = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
            String actual = append.append((sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(myApp, null, null) : defaultInstallDir) + "/acapelavoices").append("/userdicos/").append(dicoFileName).toString();
            File dicoFile = new File(actual);
            list = new ArrayList<>();
            try {
                // The readDicoLanguage value is passed as the reader's second argument; a null
                // reader leaves the list empty.
                BufferedReader br = DicoFiles.openDicoReader(dicoFile, encoding);
                if (br != null) {
                    String sCurrentLine = "";
                    int pos = 0;
                    while (true) {
                        sCurrentLine = br.readLine();
                        if (sCurrentLine == null) {
                            break;
                        }
                        // the first three lines are the dictionary header
                        if (pos <= 2) {
                            pos++;
                        } else {
                            // Rows are tab-separated and need at least three fields: field 0 is
                            // the word, field 2 the transcription, and field 1 is not shown.
                            // Shorter rows are skipped silently.
                            String[] line = sCurrentLine.split("\t");
                            if (line.length >= 3) {
                                Map<String, String> datum = new HashMap<>();
                                datum.put("word", line[0].trim());
                                String trans = line[2].trim();
                                // When the transcription starts with '#', every '#' in it is
                                // removed, not just the first: '#a#b' becomes 'ab'.
                                if (trans.startsWith("#")) {
                                    trans = trans.replace("#", "");
                                }
                                datum.put("transcription", trans);
                                list.add(datum);
                            }
                        }
                    }
                    br.close();
                }
            } catch (IOException e) {
                // On a read error the rows gathered so far are still shown, since list is already
                // non-null.
                AppUtils.writeLog("acapelavoices-dicomanager", "readDictionaryData failed " + e.toString());
            }
        }
        if (list == null) {
            Log.e("acapelavoices-quarivo", "Dictionary data is NULL");
            list = new ArrayList<>();
        }
        // The view is looked up here, so this method only works after setContentView in onCreate.
        this.mLvDicoContent = (ListView) findViewById(R.id.wordListView);
        QuariVoView quariVoView = this.activity;
        String[] fromColumns = {"word", "transcription"};
        int[] toViews = {R.id.tvWord, R.id.tvTranscription};
        SimpleAdapter listAdapter = new SimpleAdapter(quariVoView, list, R.layout.list_item_word, fromColumns, toViews);
        this.mLvDicoContent.setAdapter(listAdapter);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the reply to the voice data check that onInit starts with code 977; other codes,
        // a missing intent or a missing list end here.
        if (requestCode == 977) {
            if (data == null) {
                return;
            }
            ArrayList<String> values = null;
            // The stored flag picks the extra: availableVoices when false, unavailableVoices when
            // true.
            if (!getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false)) {
                values = data.getStringArrayListExtra("availableVoices");
            } else {
                values = data.getStringArrayListExtra("unavailableVoices");
            }
            if (values == null) {
                return;
            }
            // Drops every entry containing the default variant or one of three fixed names. The
            // scan restarts at 0 after each removal, so the entry shifted into the freed slot is
            // still checked: for [x, Sakura-y, z] it removes Sakura-y, then rescans [x, z].
            int i = 0;
            while (i < values.size()) {
                if (values.get(i).contains(defaultVoiceVariant)) {
                    values.remove(i);
                    i = 0;
                } else if (values.get(i).contains("Sakura")) {
                    values.remove(i);
                    i = 0;
                } else if (values.get(i).contains("Lulu")) {
                    values.remove(i);
                    i = 0;
                } else if (true == values.get(i).contains("Minjin")) {
                    values.remove(i);
                    i = 0;
                } else {
                    i++;
                }
            }
            // Sorting comes before the three-part filter, so the spinner shows survivors in
            // natural String order.
            Collections.sort(values);
            this.voices = values.toArray(new String[values.size()]);
            ArrayList<String> stringList = new ArrayList<>();
            // Keeps only non-null names that split on '-' into exactly three parts, the shape
            // onResume turns into a Locale: 'aa-BB-Name' stays, 'aa-BB' is dropped.
            for (String s : this.voices) {
                if (s != null) {
                    String[] temp = s.split("-");
                    if (temp.length == 3) {
                        stringList.add(s);
                    }
                }
            }
            this.voices = stringList.toArray(new String[0]);
            // A fresh adapter and listener replace the spinner's previous ones on every result.
            LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(this, this, this.voices, 0);
            this.languageSpinner.setAdapter(adapter);
            this.languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any listener or refreshWordList uses it as a context.
        this.activity = this;
        setContentView(R.layout.quarivo);
        AppUtils.setStatusBarStyle(this, getWindow());
        findViewById(R.id.linearLayoutMain).setOnApplyWindowInsetsListener(new StatusBarPaddingListener(6));
        getWindow().getDecorView().setSystemUiVisibility(8192);
        defaultVoiceVariant = getString(R.string.default_voice_variant);
        entriesLabel = getString(R.string.entries);
        this.voiceManagerButton = (Button) findViewById(R.id.menubutton1);
        // Each clickable button gets its own ViewClickHandler built with this activity and 11.
        this.voiceManagerButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.voiceManagerButton.setContentDescription(getString(R.string.voicemanager_button));
        this.movButton = (Button) findViewById(R.id.menubutton2);
        this.movButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.movButton.setContentDescription(getString(R.string.mov_button));
        // The mov button is wired but hidden, as are the dictionary-content button and the entries
        // label below.
        this.movButton.setVisibility(View.GONE);
        this.voiceManagerButton3 = (Button) findViewById(R.id.menubutton3);
        this.voiceManagerButton3.setOnClickListener(new ViewClickHandler(this, 11));
        this.voiceManagerButton3.setContentDescription(getString(R.string.reader_button));
        this.voiceManagerButton4 = (Button) findViewById(R.id.menubutton4);
        this.voiceManagerButton4.setOnClickListener(new ViewClickHandler(this, 11));
        this.voiceManagerButton4.setContentDescription(getString(R.string.editor_button));
        // Only menubutton4 gets the checked background.
        this.voiceManagerButton4.setBackgroundResource(R.drawable.btn_menu_checked);
        this.voiceManagerButton5 = (Button) findViewById(R.id.menubutton5);
        this.voiceManagerButton5.setOnClickListener(new ViewClickHandler(this, 11));
        this.voiceManagerButton5.setContentDescription(getString(R.string.settings_button));
        this.helpButton = (Button) findViewById(R.id.menubutton6);
        this.helpButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.helpButton.setContentDescription(getString(R.string.help_button));
        this.speakEntryButton = (Button) findViewById(R.id.speakEntryButton);
        this.speakEntryButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.speakEntryButton.setContentDescription(getString(R.string.play_button) + " " + getString(R.string.entry));
        this.speakTranscriptionButton = (Button) findViewById(R.id.speakTranscriptionButton);
        this.speakTranscriptionButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.speakTranscriptionButton.setContentDescription(getString(R.string.play_button) + " " + getString(R.string.transcription));
        this.wordDeleteButton = (Button) findViewById(R.id.deleteEntryButton);
        this.wordDeleteButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.wordDeleteButton.setContentDescription(getString(R.string.delete) + " " + getString(R.string.entry));
        this.wordAddButton = (Button) findViewById(R.id.setEntryButton);
        this.wordAddButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.wordAddButton.setContentDescription(getString(R.string.add) + " " + getString(R.string.entry));
        this.entry = (EditText) findViewById(R.id.EditTextEntry);
        this.entry.setContentDescription(getString(R.string.entry));
        this.editTextTranscription = (EditText) findViewById(R.id.EditTextTranscription);
        this.editTextTranscription.setContentDescription(getString(R.string.transcription));
        this.languageSpinner = (Spinner) findViewById(R.id.spinnerLang);
        this.languageSpinner.setContentDescription(getString(R.string.language));
        this.mLblDicoContentButton = (Button) findViewById(R.id.dicoContentButton);
        this.mLblDicoContentButton.setOnClickListener(new ViewClickHandler(this, 11));
        this.mLblDicoContentButton.setContentDescription(getString(R.string.dictionary_content));
        this.mLangNature = (Spinner) findViewById(R.id.spinnerNature);
        this.mLangNature.setContentDescription(getString(R.string.nature));
        // Fills the nature spinner from the first nine ids of DicoFiles.posLabelIds, which must
        // hold at least nine entries. Both arrays get the same strings; only arrayNature reaches
        // the adapter.
        String[] arrayNature = new String[9];
        String[] arrayNatures = new String[9];
        int[] labelIds = DicoFiles.posLabelIds;
        int i = 0;
        for (int j = 0; j < 9; j++) {
            int res_id = labelIds[j];
            arrayNatures[i] = new String(getResources().getString(res_id));
            arrayNature[i] = new String(arrayNatures[i]);
            i++;
        }
        ArrayAdapter<String> natures_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayNature);
        natures_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mLangNature.setAdapter(natures_adapter);
        this.language_titre = (TextView) findViewById(R.id.textViewLanguage);
        this.entries = (TextView) findViewById(R.id.textViewDicoEntries);
        this.language_titre.setText(getString(R.string.language) + "-" + getString(R.string.voice));
        this.mLblDicoContentButton.setVisibility(View.GONE);
        this.entries.setVisibility(View.GONE);
        this.mLvDicoContent = (ListView) findViewById(R.id.wordListView);
        this.mLvDicoContent.setOnItemClickListener(new DicoItemClickListener(this));
        // An engine left from an earlier onCreate on this instance is shut down before a new one
        // is bound.
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        this.tts = null;
        // Binds to the com.lorrirex.android.tts engine package. onInit is called when it is
        // ready.
        this.tts = new TextToSpeech(this, this, "com.lorrirex.android.tts");
    }

    @Override
    public final void onDestroy() {
        // Releases the engine; tts is nulled so later lifecycle calls skip it.
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        this.tts = null;
        super.onDestroy();
    }

    @Override
    public final void onInit(int status) {
        // Only status 0 continues. The CHECK_TTS_DATA request targets the same engine package, and
        // its reply arrives in onActivityResult under code 977; the getDefaultEngine result is
        // discarded.
        if (status == 0) {
            TextToSpeech textToSpeech = this.tts;
            textToSpeech.getDefaultEngine();
            Intent checkTTSIntent = new Intent("android.speech.tts.engine.CHECK_TTS_DATA").setPackage("com.lorrirex.android.tts");
            startActivityForResult(checkTTSIntent, 977);
        }
    }

    @Override
    public final void onPause() {
        // Persists forceDefaultVoice and broadcasts it, replacing the false that onResume stored
        // and sent; commit writes synchronously before the broadcast.
        SharedPreferences mySharedPrefs = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor myPrefsEditor = mySharedPrefs.edit();
        myPrefsEditor.putBoolean("ACA_FORCE_DEFAULTVOICE_USE", this.forceDefaultVoice);
        myPrefsEditor.commit();
        Intent intent_change = new Intent("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION");
        intent_change.putExtra("ACA_FORCE_DEFAULTVOICE_USE", this.forceDefaultVoice);
        BroadcastHelper.getInstance(this).sendBroadcast(intent_change);
        // When forcing the default voice, speech stops and the engine is set to defaultLocale,
        // which onResume read from the voice list file.
        if (this.forceDefaultVoice) {
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.stop();
                this.tts.setLanguage(this.defaultLocale);
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Takes the stored flag into forceDefaultVoice, then stores and broadcasts false, so the
        // preference reads false while this screen is resumed; onPause writes the kept value back.
        SharedPreferences mySharedPrefs = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        this.forceDefaultVoice = mySharedPrefs.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
        SharedPreferences.Editor myPrefsEditor = mySharedPrefs.edit();
        myPrefsEditor.putBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
        myPrefsEditor.commit();
        Intent intent_change = new Intent("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION");
        intent_change.putExtra("ACA_FORCE_DEFAULTVOICE_USE", false);
        BroadcastHelper.getInstance(this).sendBroadcast(intent_change);
        if (this.forceDefaultVoice) {
            acapelavoices myApp = acapelavoices.instance;
            int sdk = Build.VERSION.SDK_INT;
            String defaultInstallDir = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
            String accaPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(myApp, null, null) : defaultInstallDir;
            // The returned parts serve as language, country and variant of defaultLocale; a null
            // result keeps the previous locale.
            String[] voiceParts = VoiceUtils.readVoiceNameParts(PathJoiner.join(accaPath, "/acapelavoices") + "/voicelist");
            if (voiceParts != null) {
                this.defaultLocale = new Locale(voiceParts[0], voiceParts[1], voiceParts[2]);
            }
        }
        String[] voiceList;
        // Applies the selected voice as a Locale from its three '-' parts, so 'aa-BB-Name' gives
        // language aa, country BB, variant Name. Nothing happens before the engine exists or
        // onActivityResult has filled voices.
        if (this.tts != null && (voiceList = this.voices) != null && voiceList.length != 0) {
            String voiceToUse = voiceList[this.selectedVoiceIndex];
            String[] temp = voiceToUse.split("-");
            if (temp.length == 3) {
                String temp_language = temp[0];
                String temp_country = temp[1];
                String temp_variant = temp[2];
                Locale locale = new Locale(temp_language, temp_country, temp_variant);
                this.tts.setLanguage(locale);
            }
        }
        super.onResume();
    }
}
