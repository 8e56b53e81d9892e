/*
 * The typed text and the force-default-voice flag are what carry over between visits. onPause
 * stores the text in static savedText, leaving it empty when the box still holds the sample text.
 * onPause also saves the flag in the ACA_UNIQUE_ID preferences and broadcasts it. onResume reads
 * the flag back, broadcasts false, re-reads the voice extras from the current intent and rebinds
 * the engine. onInit then accepts a voice in up to three stages: the intent's voice, the engine's
 * current voice, or the voice named in the voicelist file. If none passes, it shows an alert and
 * finishes. Otherwise it sets the voice label and fills the text box from shared, saved or sample
 * text.
 */
package com.lorrirex.android.voicereader;

import app.tts.util.VoiceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;

import app.voice.VoiceDownloader;

import readerui.ReaderClickListener;
import readerui.ReaderDialogListener;
import readerui.UrlTextFetcher;

import broadcast.BroadcastHelper;

import garmedor.util.AppUtils;
import settingsui.StatusBarPaddingListener;

import java.util.List;
import java.util.Locale;

/**
 * Reader screen that speaks typed or shared text. Each resume binds a new TextToSpeech instance to
 * the "com.lorrirex.android.tts" engine, and onInit then picks the voice and fills the text
 * box.
 */
public class AcattsandroidVoiceReader extends Activity implements TextToSpeech.OnInitListener
{
	public EditText textBox;
	/**
	 * Filled from a plain-text ACTION_SEND or the "sharedtext" extra; onInit clears it once the
	 * text has been shown.
	 */
	public String sharedText = "";
	public String voiceId;
	public String voiceName;
	/**
	 * Holds the "lang" extra until onInit succeeds; after that it holds the display language name,
	 * not a code.
	 */
	public String langCode;

	/**
	 * Static, so it outlives this instance; onPause sets it to "" when the box still holds the
	 * sample text.
	 */
	public static String savedText = "";
	/**
	 * Only set in onResume when the force flag is on and the voicelist can be read; onPause passes
	 * it to setLanguage.
	 */
	public Locale defaultLocale;
	public static String androidId;

	public String defaultText = "";

	public VoiceDownloader accountClient;

	/**
	 * Labels and values are parallel arrays: label i describes value i. The labels are filled from
	 * string resources in onCreate.
	 */
	public final String[] speedLabels = new String[5], speedValues = { "0.5", "0.8", "1.0", "1.5", "2.0" };
	public final String[] pitchLabels = new String[5], pitchValues = { "0.5", "0.8", "1.0", "1.2", "1.3" };
	/**
	 * Index 2 is the middle entry, "1.0"; the speed and pitch dialogs open with these indexes
	 * preselected.
	 */
	public int speedIndex = 2;
	public int pitchIndex = 2;

	public float speedValue;
	public float pitchValue;

	public Button voiceButton, speakButton, stopButton, clearTextButton;
	public TextToSpeech tts = null;
	/**
	 * Mirrors the ACA_FORCE_DEFAULTVOICE_USE preference: onResume reads it and onPause writes it
	 * back.
	 */
	public boolean forceDefaultVoice;

	public Button menuButton1, menuButton2, menuButton3, menuButton4, menuButton5, menuButton6;
	public TextView voiceNameView;


	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		//get input data from parent activity
		final Intent intent = getIntent();
		final String action = intent.getAction();
		final String type = intent.getType();

		// Only shares typed text/plain are read; any other send type leaves sharedText empty.
		if ( Intent.ACTION_SEND.equals( action ) && type != null )
		{
			if ( "text/plain".equals( type ) )
			{
				final String sharedTextRcvd = intent.getStringExtra( Intent.EXTRA_TEXT );

				if ( sharedTextRcvd != null )
					sharedText = sharedTextRcvd;
			}
		}
		// These three extras are read again in onResume, which overwrites these values before
		// onInit uses them.
		voiceId = intent.getStringExtra( "id" );
		voiceName = intent.getStringExtra( "name" );
		langCode = intent.getStringExtra( "lang" );

		setContentView( R.layout.voicedemo );

		androidId = Settings.Secure.getString( this.getContentResolver(), Settings.Secure.ANDROID_ID );
		final SharedPreferences settings = getSharedPreferences( "ACA_UNIQUE_ID", 0 );
		// Null when no account id has been stored under ACA_UNIQUE_ID yet.
		final String accountId = settings.getString( "ACA_ACCOUNT_ID", null );
		final String deviceId = androidId;
		final acapelavoices context = acapelavoices.instance;
		final int sdkVersion = Build.VERSION.SDK_INT;
		final String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		final String voicePath = PathJoiner.join( sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir( context, null, null ) : legacyPath, "/acapelavoices" );
		accountClient = new VoiceDownloader( this, null, accountId, deviceId, voicePath );

		voiceButton = (Button)findViewById( R.id.voiceButton );
		// The voice, speak, stop and clear buttons use listener code 1, while the six menu buttons
		// use code 0.
		voiceButton.setOnClickListener( new ReaderClickListener( this, 1 ) );
		voiceButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.delete, 0, 0, 0 );
		voiceButton.setContentDescription( getString( R.string.uninstall_button ) );

		textBox = (EditText)findViewById( R.id.textBox );
		textBox.setFocusable( true );
		textBox.setBackgroundColor( Color.WHITE );

		speakButton = (Button)findViewById( R.id.speakButton );
		speakButton.setOnClickListener( new ReaderClickListener( this, 1 ) );
		speakButton.setContentDescription( getString( R.string.play_button ) );
		speakButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.play, 0, 0, 0 );

		stopButton = (Button)findViewById( R.id.stopButton );
		stopButton.setOnClickListener( new ReaderClickListener( this, 1 ) );
		stopButton.setContentDescription( getString( R.string.stop_button ) );

		clearTextButton = (Button)findViewById( R.id.clearTextButton );
		clearTextButton.setOnClickListener( new ReaderClickListener( this, 1 ) );
		clearTextButton.setContentDescription( getString( R.string.cleartext_Button ) );

		// Labels are filled in index order, from slowest or lowest (0) to fastest or highest (4),
		// matching the order of the value arrays.
		speedLabels[0] = new String( getString( R.string.very_slow ) );
		pitchLabels[0] = new String( getString( R.string.very_low ) );
		speedLabels[1] = new String( getString( R.string.slow ) );
		pitchLabels[1] = new String( getString( R.string.low ) );
		speedLabels[2] = new String( getString( R.string.normal ) );
		pitchLabels[2] = new String( getString( R.string.normal ) );
		speedLabels[3] = new String( getString( R.string.fast ) );
		pitchLabels[3] = new String( getString( R.string.high ) );
		speedLabels[4] = new String( getString( R.string.very_fast ) );
		pitchLabels[4] = new String( getString( R.string.very_high ) );

		// The starting speed and pitch are both 1.0, the value at index 2, which matches
		// speedIndex and pitchIndex.
		speedValue = Float.parseFloat( speedValues[2] );
		pitchValue = Float.parseFloat( pitchValues[2] );

		voiceNameView = (TextView)findViewById( R.id.textViewVoice );
		((TextView)findViewById( R.id.textViewVoiceInfo )).setText( "" );

		((TextView)findViewById( R.id.textViewInformation )).setText( "" );

		menuButton1 = (Button)findViewById( R.id.menubutton1 );
		menuButton1.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton1.setContentDescription( getString( R.string.voicemanager_button ) );

		menuButton2 = (Button)findViewById( R.id.menubutton2 );
		menuButton2.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton2.setContentDescription( getString( R.string.mov_button ) );
		menuButton2.setVisibility( View.GONE );

		menuButton3 = (Button)findViewById( R.id.menubutton3 );
		menuButton3.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton3.setContentDescription( getString( R.string.reader_button ) );
		menuButton3.setBackgroundResource( R.drawable.btn_menu_checked );

		menuButton4 = (Button)findViewById( R.id.menubutton4 );
		menuButton4.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton4.setContentDescription( getString( R.string.editor_button ) );

		menuButton5 = (Button)findViewById( R.id.menubutton5 );
		menuButton5.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton5.setContentDescription( getString( R.string.settings_button ) );

		menuButton6 = (Button)findViewById( R.id.menubutton6 );
		menuButton6.setOnClickListener( new ReaderClickListener( this, 0 ) );
		menuButton6.setContentDescription( getString( R.string.help_button ) );

		AppUtils.setStatusBarStyle( this, getWindow() );
		final View rootView = findViewById( R.id.linearLayoutMain );
		rootView.setOnApplyWindowInsetsListener( new StatusBarPaddingListener( 4 ) );
		getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
	}


	@Override
	public final void onStop()
	{
		// Stopping only silences speech; the engine stays bound until onDestroy shuts it down or
		// onResume replaces it.
		if ( tts != null ) tts.stop();
		super.onStop();
	}


	@Override
	public final void onNewIntent( final Intent intent )
	{
		super.onNewIntent( intent );
		setIntent( intent );
	}



	@Override
	public final void onDestroy()
	{
		if ( tts != null ) tts.shutdown();
		tts = null;

		super.onDestroy();
	}


	@Override
	public final boolean onCreateOptionsMenu( final Menu menu )
	{
		// Both items use item id 0, so onOptionsItemSelected tells them apart by group id: 0 for
		// speed, 1 for pitch.
		menu.add( 0, 0, 0, getString( R.string.speed_button ) );
		menu.add( 1, 0, 0, getString( R.string.pitch_button ) );

		return super.onCreateOptionsMenu( menu );
	}


	@Override
	public final boolean onOptionsItemSelected( final MenuItem currentItem )
	{
		super.onOptionsItemSelected( currentItem );
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		switch ( currentItem.getGroupId() )
		{
		case 0:
			builder.setTitle( "Voice Speed" );
			final int initialSelectionSpeed = speedIndex;
			final ReaderDialogListener listSpeed = new ReaderDialogListener( this, 0 );
			// The dialog opens with the current index checked; the listener is built with 0 for
			// speed and 1 for pitch.
			builder.setSingleChoiceItems( speedLabels, initialSelectionSpeed, listSpeed );
			builder.show();
			return true;
		case 1:
			builder.setTitle( "Voice pitch" );
			final int initialSelectionPitch = pitchIndex;
			final ReaderDialogListener listPitch = new ReaderDialogListener( this, 1 );
			builder.setSingleChoiceItems( pitchLabels, initialSelectionPitch, listPitch );
			builder.show();
			return true;
		default:
			return false;
		}
	}


	@Override
	public final void onPause()
	{
		final SharedPreferences forceDefaultVoice = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = forceDefaultVoice.edit();
		editor.putBoolean( "ACA_FORCE_DEFAULTVOICE_USE", this.forceDefaultVoice );
		// commit writes synchronously, so the preference already holds the flag when the broadcast
		// below goes out.
		editor.commit();
		final Intent intent = new Intent( "com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION" );
		intent.putExtra( "ACA_FORCE_DEFAULTVOICE_USE", this.forceDefaultVoice );
		BroadcastHelper.getInstance( this ).sendBroadcast( intent );

		// Text equal to the sample is not kept, so the next onInit can put in the sample for
		// whichever voice is active then.
		if ( !textBox.getText().toString().contentEquals( defaultText ) )
		{
			savedText = textBox.getText().toString();
		}
		else
			savedText = "";

		// When the default voice is forced, speech stops and the engine switches back to
		// defaultLocale as the screen is left.
		if ( this.forceDefaultVoice )
		{
			if ( tts != null )
			{
				tts.stop();
				tts.setLanguage( defaultLocale );
			}
		}
		super.onPause();
	}


	@Override
	public final void onResume()
	{
		try
		{
			//force default voice in onPause
			final SharedPreferences forceDefaultVoice = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
			// Read into the field before the preference may be cleared below, so this visit keeps
			// the stored value; onPause later writes the field back.
			this.forceDefaultVoice = forceDefaultVoice.getBoolean( "ACA_FORCE_DEFAULTVOICE_USE", false );
			final Intent intent = new Intent( "com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION" );
			// Receivers are told false while the reader is in front; onPause sends the real flag
			// when it leaves.
			intent.putExtra( "ACA_FORCE_DEFAULTVOICE_USE", false );
			BroadcastHelper.getInstance( this ).sendBroadcast( intent );
			// Clears the stored flag only when the intent names a voice by id, name and language.
			if ( voiceId != null && voiceName != null && langCode != null )
			{
				final SharedPreferences.Editor editor = forceDefaultVoice.edit();
				editor.putBoolean( "ACA_FORCE_DEFAULTVOICE_USE", false );
				editor.commit();
			}
			if ( this.forceDefaultVoice )
			{
				String path = "";
				final Context context = acapelavoices.instance;
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q )
				{
					path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acapelavoices";
				}
				// Without external storage the voicelist is not read, and the engine is still bound
				// below.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getExternalFilesDir( null ) != null )
				{
					path = context.getExternalFilesDir( null ).getAbsolutePath() + "/acapelavoices";
				}
				final String voiceNameInfoFileName = path + "/voicelist";
				// The parts become language, country and variant; e.g. parts a, b, c give new
				// Locale("a", "b", "c").
				final String[] voiceNameParts = VoiceUtils.readVoiceNameParts( voiceNameInfoFileName );
				if ( null != voiceNameParts )
				{
					final String selectedVoiceLanguageCode = voiceNameParts[0];
					final String selectedVoiceCountryCode = voiceNameParts[1];
					final String selectedVoiceName = voiceNameParts[2];
					defaultLocale = new Locale( selectedVoiceLanguageCode,
							selectedVoiceCountryCode,
							selectedVoiceName
							);
				}
			}
			final Intent voiceReaderIntent = getIntent();

			final String sharedTextRcvd = voiceReaderIntent.getStringExtra( "sharedtext" );

			// contains("") is true for any string, so this only checks that the extra is present.
			if ( sharedTextRcvd != null && sharedTextRcvd.contains( "" ) )
			{
				sharedText = sharedTextRcvd;
				langCode = null;
			}

			// Re-read on every resume, so an intent delivered through onNewIntent and setIntent
			// takes effect here.
			voiceId = voiceReaderIntent.getStringExtra( "id" );
			voiceName = voiceReaderIntent.getStringExtra( "name" );
			langCode = voiceReaderIntent.getStringExtra( "lang" );

			// The previous engine is stopped and released before a new one is bound; onInit then
			// runs for the new instance.
			if ( tts != null )
			{
				tts.stop();
				tts.shutdown();
			}
			// The third argument binds this specific engine package; this activity receives the
			// onInit callback.
			tts = new TextToSpeech( this, this, "com.lorrirex.android.tts" );
		}
		catch ( final NullPointerException e )
		{
			AppUtils.writeLog( "acapelavoices-voicereader", e.getMessage() );
		}
		super.onResume();
	}


	// OnInitListener
	@Override
	@SuppressWarnings( "deprecation" )
	public final void onInit( final int status )
	{
		// The engine list is only logged, and the getDefaultEngine result below is not used.
		final List<TextToSpeech.EngineInfo> engines = tts.getEngines();

		for ( int i = 0; i < engines.size(); ++i )
		{
			Log.d( "MainActivity", "Examining TTS engine " + engines.get( i ).name );
		}

		tts.getDefaultEngine();

		if ( status == TextToSpeech.SUCCESS )
		{
			boolean voiceIdIsOk = false;
			Locale oldLang = tts.getLanguage();
			// If the intent lacked a name or language and the engine already has a language, its
			// current variant is accepted only if it is non-empty and passes checkVoiceVersion
			// with "0".
			if ( ( voiceName == null || langCode == null ) && oldLang != null ){
				if ( !oldLang.getVariant().contentEquals( "" ) )
				{
					voiceIdIsOk = VoiceUtils.checkVoiceVersion( oldLang.getVariant().toLowerCase( Locale.ENGLISH ), "0" );
				}
				else
				{
					voiceIdIsOk = false;
				}
			}
			else
			{
				// The tag is split on "-", e.g. "en-US" gives Locale("en", "US", voiceName); this
				// needs at least two parts.
				final String languageCode = VoiceUtils.toIsoLanguageTag( langCode );
				if ( !languageCode.contentEquals( "" ) )
				{
					final String[] voiceCode = languageCode.split( "-" );
					final Locale requestedLangWithVoice = new Locale( voiceCode[0], voiceCode[1], voiceName );
					// Accepted only when the engine reports the exact language, country and
					// variant as available.
					if ( tts.setLanguage( requestedLangWithVoice ) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE )
					{
						voiceIdIsOk = true;
					}
					else
					{
						AppUtils.writeLog( "acapelavoices-voicereader", "error setlanguage" );
					}
				}
				// oldLang can be non-null here only when voiceName and langCode are both set, so
				// voiceName is not null. A previous variant that contains the name, ignoring case,
				// is accepted even if setLanguage failed.
				if ( oldLang != null )
				{
					if ( oldLang.getVariant().toLowerCase( Locale.ENGLISH ).contains( voiceName.toLowerCase( Locale.ENGLISH ) ) )
					{
						voiceIdIsOk = true;
					}
					AppUtils.writeLog( "acapelavoices-voicereader", oldLang.getVariant().toLowerCase( Locale.ENGLISH ) );
				}
			}
			if ( !voiceIdIsOk )
			{
				// fall back to the voice stored in the voice list file
				final acapelavoices context = acapelavoices.instance;
				final int sdkVersion = Build.VERSION.SDK_INT;
				final String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
				final String path = PathJoiner.join( sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir( context, null, null ) : legacyPath, "/acapelavoices" );

				final String voiceNameInfoFileName = path + "/voicelist";
				final String[] voiceNameParts = VoiceUtils.readVoiceNameParts( voiceNameInfoFileName );

				if ( null != voiceNameParts )
				{
					final String selectedVoiceLanguageCode = voiceNameParts[0];
					final String selectedVoiceCountryCode = voiceNameParts[1];
					final String selectedVoiceName = voiceNameParts[2];
					final Locale selectedTtsLocale = new Locale( selectedVoiceLanguageCode,
							selectedVoiceCountryCode,
							selectedVoiceName
							);
					// The setLanguage result is ignored; acceptance rests only on
					// checkVoiceVersion of the voicelist variant.
					tts.setLanguage( selectedTtsLocale );
					voiceIdIsOk = VoiceUtils.checkVoiceVersion( selectedTtsLocale.getVariant().toLowerCase( Locale.ENGLISH ), "0" );
				}
			}
			// With no voice accepted, an alert replaces the screen, and the method returns before
			// touching the text box.
			if ( !voiceIdIsOk )
			{
				final Intent errorIntent = new Intent( this, AlertMessage.class );
				final Bundle b = new Bundle();
				b.putString( "message", getString( R.string.no_voice_selected_warning ) );
				errorIntent.putExtras( b );
				this.startActivity( errorIntent );
				this.finish();
				return;
			}

			// Read again because the steps above may have changed the engine's language.
			final Locale currentTTSLanguage = tts.getLanguage();

			if ( currentTTSLanguage != null )
			{
				String currentTTSVariant = currentTTSLanguage.getVariant();
				final String currentTTSDisplayLanguage = currentTTSLanguage.getDisplayLanguage();
				if ( currentTTSVariant.contentEquals( "" ) )
				{
					// An empty variant falls back to voiceId with "22k_hq" removed, e.g.
					// "abc22k_hq" gives "abc".
					if ( voiceId != null )
						currentTTSVariant = voiceId.replace( "22k_hq", "" );
				}

				if ( !currentTTSVariant.contentEquals( "" ) )
				{
					// Capitalises the first letter for display, e.g. "abc" becomes "Abc".
					currentTTSVariant = Character.toUpperCase( currentTTSVariant.charAt( 0 ) ) + currentTTSVariant.substring( 1 );
				}
				// The label changes only when both the variant and the language name are
				// non-empty; otherwise it keeps its earlier text.
				if ( !currentTTSVariant.contentEquals( "" ) && !currentTTSDisplayLanguage.contentEquals( "" ) )
				{
					voiceNameView.setText( currentTTSVariant + " - " + currentTTSDisplayLanguage );
				}


				if ( sharedText.contentEquals( "" ) )
				{
					final String voicename = currentTTSVariant;
					// Variants containing Rhona use the "en_sc" sample. All others use a
					// "language-country" key, e.g. "en-US".
					if ( voicename.contains( "Rhona" ) || voicename.contains( "rhona" ) )
					{
						defaultText = VoiceUtils.getVoiceSampleText( "en_sc" );
					}
					else
					{
						defaultText = VoiceUtils.getVoiceSampleText( currentTTSLanguage.getLanguage() + "-" + currentTTSLanguage.getCountry() );
					}

					// The sample replaces savedText when savedText is empty or equal to the new
					// sample; otherwise the user's saved text is restored.
					if ( savedText.contentEquals( defaultText ) || savedText.contentEquals( "" ) )
					{
						textBox.setText( defaultText );
						savedText = defaultText;
					}
					else
					{
						textBox.setText( savedText );
					}
				}
				else
				{
					textBox.setText( sharedText );
					// isValidUrl needs a recognised scheme prefix, while WEB_URL also matches a
					// bare host, so either kind starts the fetcher.
					if ( URLUtil.isValidUrl( sharedText ) )
					{
						new UrlTextFetcher( this ).execute( new String[] { sharedText } );
					}
					else if ( Patterns.WEB_URL.matcher( sharedText ).matches() )
					{
						new UrlTextFetcher( this ).execute( new String[] { sharedText } );
					}
					// The share is shown once; later resumes restore the text that onPause saved.
					sharedText = "";
					getIntent().removeExtra( "sharedtext" );
				}
				// From here on, voiceId and voiceName hold the displayed variant and langCode
				// holds the display language. onResume re-reads all three from the intent before
				// the next onInit.
				voiceId = currentTTSVariant;
				voiceName = currentTTSVariant;
				langCode = currentTTSDisplayLanguage;
				// The accessibility description is always the sample for the current locale,
				// whatever text the box holds.
				textBox.setContentDescription( VoiceUtils.getVoiceSampleText( currentTTSLanguage.getLanguage() + "-" + currentTTSLanguage.getCountry() ) );
			}
		}
		else
		{
			AppUtils.writeLog( "acapelavoices-voicereader", "TTS Initialization failed" );
		}
	}

}
