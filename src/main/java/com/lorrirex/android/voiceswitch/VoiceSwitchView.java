/*
 * Fills two spinners with voice names reported by a text-to-speech engine and preselects the
 * voices saved in preferences. onCreate binds the buttons and spinners and creates a TextToSpeech
 * bound to the named engine package. On success, onInit starts that engine's ACTION_CHECK_TTS_DATA
 * activity. onActivityResult then filters the returned voices into a Latin list and an Arabic
 * list, sorts them, installs the adapters and restores the saved choices. onDestroy shuts the
 * engine down.
 */
package com.lorrirex.android.voiceswitch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;
import app.voiceswitch.LanguageAdapter;
import app.voiceswitch.SpinnerSelectionListener;
import settingsui.StatusBarPaddingListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user choose the voices used for Latin and Arabic text.
 */

public class VoiceSwitchView extends Activity implements TextToSpeech.OnInitListener
{

	/**
	 * Null until a check-data result arrives; then it holds the sorted Latin names including the
	 * none entry, and the selection loop indexes it as the spinner's item order.
	 */
	public String[] latinLanguages = null;
	public String[] arabicLanguages = null;

	/**
	 * Created in onCreate, then shut down and cleared in onDestroy.
	 */
	public TextToSpeech tts = null;

	public Button voiceManagerButton;
	public Button movButton;
	public Button readerButton;
	public Button editorButton;
	public Button settingsButton;
	public Button helpButton;
	public Button doneButton;


	public Spinner arabicSpinner;
	public Spinner latinSpinner;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// 977 must equal the request code passed in onInit; any other request code is ignored.
		if (requestCode == 977) {

			// A null data Intent leaves both spinners untouched.
			if (data != null) {
				SharedPreferences preferences = getSharedPreferences("ACA_UNIQUE_ID", MODE_PRIVATE);
				// When ACA_FORCE_DEFAULTVOICE_USE is false or missing, the available-voices extra
				// is read; when true, the unavailable-voices extra is read instead.
				final ArrayList<String> languageList = !preferences.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false)
						? data.getStringArrayListExtra("availableVoices")
						: data.getStringArrayListExtra("unavailableVoices");

				// Returning here happens before any adapter is set, so the spinners keep whatever
				// they held.
				if (languageList == null) {
					return;
				}

				// Each filter works on its own copy, so removing entries from one list leaves the
				// other lists complete.
				final ArrayList<String> arabicLanguagesList = new ArrayList<String>(languageList);
				final ArrayList<String> latinLanguagesList = new ArrayList<String>(languageList);
				final ArrayList<String> russianLanguagesList = new ArrayList<String>(languageList);

				// Remove the voices that are not offered in the Latin list; each removal restarts the scan
				for(int i=0; i<latinLanguagesList.size(); i++) {
					if(latinLanguagesList.get(i).toLowerCase().contains("sakura")) {
						latinLanguagesList.remove(i);
						i=-1;
					} else if(latinLanguagesList.get(i).toLowerCase().contains("lulu")) {
						latinLanguagesList.remove(i);
						i=-1;
					} else if(latinLanguagesList.get(i).toLowerCase().contains("minjin")) {
						latinLanguagesList.remove(i);
						i=-1;
					} else if(latinLanguagesList.get(i).toLowerCase().contains("ara-sau")) {
						latinLanguagesList.remove(i);
						i=-1;
					} else if(latinLanguagesList.get(i).toLowerCase().contains("rus-rus")) {
						latinLanguagesList.remove(i);
						i=-1;
					}
				}

				// Keeps only entries whose lowercased text contains "ara-sau". Example: for
				// ["eng-usa-a", "ara-sau-b"], index 0 is removed, i goes to -1 and then 0, and the
				// remaining entry passes, leaving ["ara-sau-b"].
				for(int i=0; i<arabicLanguagesList.size(); i++) {
					if(!arabicLanguagesList.get(i).toLowerCase().contains("ara-sau")) {
						arabicLanguagesList.remove(i);
						i=-1;
					}
				}

				for(int i=0; i<russianLanguagesList.size(); i++) {
					if(!russianLanguagesList.get(i).toLowerCase().contains("rus-rus")) {
						russianLanguagesList.remove(i);
						i=-1;
					}
				}

				// The none entry is added before sorting, so it ends wherever its text sorts
				// rather than at index 0. The saved-voice lookups below default to this same
				// string.
				latinLanguagesList.add(0, getString(R.string.none));
				arabicLanguagesList.add(0, getString(R.string.none));

				russianLanguagesList.add(0, getString(R.string.none));

				// String natural order is case-sensitive, so uppercase letters sort before
				// lowercase ones.
				Collections.sort(latinLanguagesList);
				this.latinLanguages = new String[latinLanguagesList.size()];
				this.latinLanguages = latinLanguagesList.toArray(this.latinLanguages);

				// The selection loops below use indices into latinLanguages, so they rely on the
				// adapter showing this array in the same order.
				latinSpinner.setAdapter(new LanguageAdapter(this, this, this.latinLanguages, 0));
				latinSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0));
				latinSpinner.setPrompt("");

				Collections.sort(arabicLanguagesList);
				this.arabicLanguages = new String[arabicLanguagesList.size()];
				this.arabicLanguages = arabicLanguagesList.toArray(this.arabicLanguages);

				arabicSpinner.setAdapter(new LanguageAdapter(this, this, this.arabicLanguages, 1));
				arabicSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0));
				arabicSpinner.setPrompt("");

				Collections.sort(russianLanguagesList);
				russianLanguagesList.toArray(new String[russianLanguagesList.size()]);

				// A missing preference key yields the none string, which the loops then match
				// against the none entry.
				String currentLatinVoice = preferences.getString("ACA_LATIN_VOICE", getString(R.string.none));
				String currentArabicVoice = preferences.getString("ACA_ARABIC_VOICE", getString(R.string.none));

				String currentRussianVoice = preferences.getString("ACA_RUSSIAN_VOICE", getString(R.string.none));

				// Selects the first entry whose lowercased text contains the saved name. Example:
				// saved "VoiceB" matches "ara-sau-voiceb". If nothing matches, no setSelection
				// call is made. Because this is a substring test, a longer name that merely
				// contains the saved one can be chosen.
				for (int i = 0; i < this.arabicLanguages.length; i++) {

					if (this.arabicLanguages[i].toLowerCase().contains(currentArabicVoice.toLowerCase())) {
						arabicSpinner.setSelection(i);
						break;
					}
				}

				// Same substring matching for the Latin spinner against its own saved preference.
				for (int i = 0; i < this.latinLanguages.length; i++) {
					if (this.latinLanguages[i].toLowerCase().contains(currentLatinVoice.toLowerCase())) {
						latinSpinner.setSelection(i);
						break;
					}
				}
			}
		}
    }

	/** Called when the activity is first created. */
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voiceswitch);

		voiceManagerButton = (Button)findViewById(R.id.menubutton1);
		voiceManagerButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		voiceManagerButton.setContentDescription(getString (R.string.voicemanager_button));

		movButton = (Button)findViewById(R.id.menubutton2);
		movButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		movButton.setContentDescription(getString (R.string.mov_button));
		// GONE removes the button from the layout entirely, so it takes no space even though it
		// keeps a listener and description.
		movButton.setVisibility(View.GONE);

		readerButton = (Button)findViewById(R.id.menubutton3);
		readerButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		readerButton.setContentDescription(getString (R.string.reader_button));

		editorButton = (Button)findViewById(R.id.menubutton4);
		editorButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		editorButton.setContentDescription(getString (R.string.editor_button));

		settingsButton = (Button)findViewById(R.id.menubutton5);
		settingsButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		settingsButton.setContentDescription(getString (R.string.settings_button));

		helpButton = (Button)findViewById(R.id.menubutton6);
		helpButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		helpButton.setContentDescription(getString (R.string.help_button));

		doneButton = (Button)findViewById(R.id.button_validate);
		doneButton.setOnClickListener(new ViewClickHandler(VoiceSwitchView.this, 10));
		doneButton.setContentDescription(getString (R.string.done_button));

		// spinnerLang1 holds the Arabic voices and spinnerLang2 the Latin ones; keep this mapping
		// in mind when editing the layout.
		arabicSpinner = (Spinner)findViewById(R.id.spinnerLang1);
		arabicSpinner.setContentDescription(getString(R.string.language));

		latinSpinner = (Spinner)findViewById(R.id.spinnerLang2);
		latinSpinner.setContentDescription(getString(R.string.language));


		tts = null;

		// Bound to the Garmedor engine package. onInit runs later, and only then is the voice list
		// requested, so the spinners must already be set up here.
		tts = new TextToSpeech(this,this, "com.lorrirex.android.tts");

		Window window = getWindow();
		AppUtils.setStatusBarStyle(this, window);

		View linearLayoutMain = findViewById(R.id.linearLayoutMain);
		linearLayoutMain.setOnApplyWindowInsetsListener(new StatusBarPaddingListener(5));
		// setSystemUiVisibility replaces the whole flag set, so only LIGHT_STATUS_BAR remains; it
		// asks for dark status-bar icons over a light background.
		final int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    
    
    @Override
    public final void onDestroy()
	{
		// The engine connection is released only if it was created; clearing the field afterwards
		// stops later code from using a shut-down engine.
		if (tts != null)
		{
			tts.shutdown();
		}
		tts=null;
		super.onDestroy();
	}

   
	@Override
	public final void onResume()
	{
		super.onResume();

	} 

	@Override
	public final void onInit(int status)
	{
		// With any status other than SUCCESS, no check is started, so onActivityResult never fills
		// the spinners.
		if(status == TextToSpeech.SUCCESS)
		{
			String engine = tts.getDefaultEngine();
			// setPackage sends the check-data request only to the Garmedor engine. Its reply
			// arrives in onActivityResult with code 977.
			Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).setPackage("com.lorrirex.android.tts");
			startActivityForResult(checkIntent, 977);
		}
	}
		
}
