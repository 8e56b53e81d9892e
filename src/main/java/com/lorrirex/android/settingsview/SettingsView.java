/*
 * Runs the settings screen of a text-to-speech app. onCreate binds the menu buttons, setting rows
 * and check boxes, and sends taps on rows and their texts to onClick, which opens the system TTS
 * settings, the voice switch screen or a dialog. Each value picker reads one int from the
 * ACA_UNIQUE_ID preferences, marks the matching label and passes an editor to
 * VoiceSettingPickListener. A TextToSpeech client built in onCreate calls onInit, which starts an
 * engine data check whose result returns through onActivityResult under code 977. The notification
 * setting requests a runtime permission first where needed, then stores ACA_NOTIFICATION and
 * broadcasts a voice-change action.
 */
package com.lorrirex.android.settingsview;

import app.tts.util.VoiceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.appcompat.app.PickerAdapter;
import androidx.core.view.s0_2;

import settingsui.DictionaryActionListener;
import settingsui.DictionaryResetListener;
import settingsui.DialogDismissListener;
import settingsui.HideIndicatorTask;
import settingsui.StatusBarPaddingListener;
import settingsui.VoiceSettingPickListener;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.notificationcontrol.NotificationControl;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;
import com.lorrirex.android.widget.Acattswidget;

import app.tasks.ViewClickHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import garmedor.util.AppUtils;
import broadcast.BroadcastHelper;

/**
 * Implements both listeners itself, so onCreate can pass this as the click target for rows and
 * texts and as the TextToSpeech init callback.
 */
public class SettingsView extends Activity implements View.OnClickListener , TextToSpeech.OnInitListener {

	/**
	 * Self reference set in onCreate and used as the Context of the explicit intents in
	 * applyNotificationSetting; it is null before onCreate runs.
	 */
	public SettingsView activity;

	public LinearLayout ttsSettingsLayout,importDicoLayout,exportDicoLayout,resetDicoLayout,preproLayout,speechRateLayout,pitchLayout,volumeLayout,punctuationPauseLayout,voiceSwitchLayout,slashLayout,forceVoiceLayout,notificationLayout;

	public Button voiceManagerButton,movButton,readerButton,editorButton,settingsButton,helpButton,ttsSettingsButton,importDicoButton,exportDicoButton,resetDicoButton,speechRateButton,pitchButton,volumeButton,punctuationPauseButton,voiceSwitchButton;

	public TextView ttsSettingsText,importDicoText,exportDicoText,resetDicoText,speechRateText,pitchText,volumeText,punctuationPauseText,voiceSwitchText;

	public CheckBox preproCheckBox,slashCheckBox,forceVoiceCheckBox, notificationCheckBox;

	/**
	 * Compared against list sizes in updateNotificationEnabled and onActivityResult to detect an
	 * empty voice list.
	 */
	public static final int ZERO = 0;

	// The notification receiver registered when the box is applied checked.
	public static BroadcastReceiver notificationReceiver;

	/**
	 * Created in onCreate and shut down in onDestroy; onInit calls it only after the engine
	 * reports success.
	 */
	public TextToSpeech tts = null;



	/**
	 * Leaves tts null; the engine binding is only made in onCreate, once the activity has a
	 * Context.
	 */
	public SettingsView()
	{
		String externalDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		tts = null;
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null and
		// the following setters throw.
		setContentView(R.layout.settings);
		// Stored before any click can reach applyNotificationSetting, which builds its intents
		// from this field.
		activity=this;
		// One color read up front and applied to the text of every button, text view and check box
		// below.
		final int darkgrey = getColor(R.color.darkgrey);

		AppUtils.setStatusBarStyle(SettingsView.this, getWindow());
		// The insets listener pads the main layout under the status bar; together with the style
		// call above and the light-status-bar flag below, it keeps content readable under a light
		// status bar.
		findViewById(R.id.linearLayoutMain).setOnApplyWindowInsetsListener(new StatusBarPaddingListener(0));

		View decor = getWindow().getDecorView();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		String CookieUniqueID= android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		String AccountID= settingPreferences.getString("ACA_ACCOUNT_ID",null);


		tts = null;

		// Binds to the named engine package; this object is passed as the OnInitListener, so
		// onInit runs later, once binding finishes, and only then may tts be used.
		tts = new TextToSpeech(this, this,"com.lorrirex.android.tts");

		/*****	MENU BUTTONS definitions 	******/
		voiceManagerButton=(Button)findViewById(R.id.menubutton1);
		// Every menu button gets its own ViewClickHandler built with the same arguments, unlike
		// the rows and texts, which go to onClick.
		voiceManagerButton.setOnClickListener(new ViewClickHandler(this,8));
		voiceManagerButton.setContentDescription(getString(R.string.voicemanager_button));
		movButton=(Button)findViewById(R.id.menubutton2);
		movButton.setOnClickListener(new ViewClickHandler(this,8));
		movButton.setContentDescription(getString(R.string.mov_button));
		// Still bound and described, but removed from the layout so it takes no space.
		movButton.setVisibility(View.GONE);
		readerButton=(Button)findViewById(R.id.menubutton3);
		readerButton.setOnClickListener(new ViewClickHandler(this,8));
		readerButton.setContentDescription(getString(R.string.reader_button));
		editorButton=(Button)findViewById(R.id.menubutton4);
		editorButton.setOnClickListener(new ViewClickHandler(this,8));
		editorButton.setContentDescription(getString(R.string.editor_button));
		settingsButton=(Button)findViewById(R.id.menubutton5);
		settingsButton.setOnClickListener(new ViewClickHandler(this,8));
		settingsButton.setContentDescription(getString(R.string.settings_button));
		// The checked background marks this button as the current screen in the menu bar.
		settingsButton.setBackgroundResource(R.drawable.btn_menu_checked);
		helpButton=(Button)findViewById(R.id.menubutton6);
		helpButton.setOnClickListener(new ViewClickHandler(this,8));
		helpButton.setContentDescription(getString(R.string.help_button));


		/*****	ANDROID TTS SETTINGS definitions 	******/
		/*****						click => onClick 		******/
		ttsSettingsLayout = (LinearLayout)findViewById(R.id.linearLayoutTTSSettings);
		// The row and its text both route to onClick, so a tap anywhere on the row opens the
		// system TTS settings.
		ttsSettingsLayout.setOnClickListener(this);

		ttsSettingsButton=(Button)findViewById(R.id.buttonTTSSettings);
		ttsSettingsButton.setTextColor(darkgrey);
		// Inside the row the button goes to ViewClickHandler instead of onClick, so onClick never
		// sees it.
		ttsSettingsButton.setOnClickListener(new ViewClickHandler(this,8));
		ttsSettingsButton.setContentDescription(getString(R.string.android_ttssettings_click_message)); 
		ttsSettingsText =(TextView)findViewById(R.id.textViewTTSSettings);
		ttsSettingsText.setTextColor(darkgrey);
		ttsSettingsText.setText(getString(R.string.android_ttssettings_click_message));
		ttsSettingsText.setOnClickListener(this);
		// The same message is used as visible text and as the accessibility description, so screen
		// readers announce the row's action.
		ttsSettingsLayout.setContentDescription(getString(R.string.android_ttssettings_click_message));


		/*****	EXPORT DICTIONARY definitions		******/
		/***** 					click => onClick 	******/
		exportDicoLayout = (LinearLayout)findViewById(R.id.linearLayoutExportDico);
		// Export runs straight away from onClick; the dialog only appears after the zip is
		// written.
		exportDicoLayout.setOnClickListener(this);
		exportDicoButton=(Button)findViewById(R.id.buttonExportDico);
		exportDicoButton.setTextColor(darkgrey);
		exportDicoButton.setOnClickListener(new ViewClickHandler(this,8));
		exportDicoButton.setContentDescription(getString(R.string.export_dico_click_message));
		exportDicoText=(TextView)findViewById(R.id.textViewExportDico);
		exportDicoText.setTextColor(darkgrey);

		exportDicoText.setText(getString(R.string.export_dico_click_message));
		exportDicoText.setOnClickListener(this);
		exportDicoLayout.setContentDescription(getString(R.string.export_dico_click_message));


		/*****	IMPORT DICTIONARY definitions		******/
		/***** 					click => onClick 	******/
		importDicoLayout= (LinearLayout)findViewById(R.id.linearLayoutImportDico);
		// Import only opens a dialog; nothing is read until the user picks the folder button
		// there.
		importDicoLayout.setOnClickListener(this);
		importDicoButton=(Button)findViewById(R.id.buttonImportDico);
		importDicoButton.setTextColor(darkgrey);
		importDicoButton.setOnClickListener(new ViewClickHandler(this,8));
		importDicoButton.setContentDescription(getString(R.string.import_dico_click_message));
		importDicoText=(TextView)findViewById(R.id.textViewImportDico);
		importDicoText.setTextColor(darkgrey);
		importDicoText.setText(getString(R.string.import_dico_click_message));
		importDicoText.setOnClickListener(this);
		importDicoLayout.setContentDescription(getString(R.string.import_dico_click_message));


		/*****	RESET DICTIONARY definitions 		******/
		/***** 					click => onClick 	******/

		resetDicoLayout= (LinearLayout)findViewById(R.id.linearLayoutResetDico);
		// Reset also goes through a confirmation dialog, which cannot be cancelled by tapping
		// outside it.
		resetDicoLayout.setOnClickListener(this);
		resetDicoButton=(Button)findViewById(R.id.buttonResetDico);
		resetDicoButton.setTextColor(darkgrey);
		resetDicoButton.setOnClickListener(new ViewClickHandler(this,8));
		resetDicoButton.setContentDescription(getString(R.string.reset_dico_click_message));
		resetDicoText=(TextView)findViewById(R.id.textViewResetDico);
		resetDicoText.setTextColor(darkgrey);
		resetDicoText.setText(getString(R.string.reset_dico_click_message));
		resetDicoText.setOnClickListener(this);
		resetDicoLayout.setContentDescription(getString(R.string.reset_dico_click_message));


		/*****	TEXT ANALYSER PREPROCESSING definitions 	******/

		preproLayout = (LinearLayout)findViewById(R.id.linearLayoutPrepro);
		// The row itself has no click listener; only the box is clickable. Its checked state is
		// loaded in onResume from ACA_FULL_PREPRO.
		preproCheckBox= (CheckBox) findViewById(R.id.checkBoxPrepro);
		preproCheckBox.setTextColor(darkgrey);
		preproCheckBox.setOnClickListener(new ViewClickHandler(this,8));
		// The visible label joins title and text with " :\n", while the accessibility description
		// below uses a bare newline.
		preproCheckBox.setText(getString(R.string.text_analyser_settings_title)+" :\n"+getString(R.string.text_analyser_text));
		preproCheckBox.setContentDescription(getString(R.string.text_analyser_settings_title)+"\n"+getString(R.string.text_analyser_text));
		preproLayout.setContentDescription(getString(R.string.text_analyser_settings_title)+"\n"+getString(R.string.text_analyser_text));


		/*****		SPEECH SLASH definitions 		******/
		slashLayout = (LinearLayout)findViewById(R.id.linearLayoutSlash);
		// Its checked state is loaded in onResume from ACA_DEACTIVATE_SLASH_PONUNCIATION.
		slashCheckBox= (CheckBox) findViewById(R.id.checkBoxSlash);
		slashCheckBox.setTextColor(darkgrey);
		slashCheckBox.setOnClickListener(new ViewClickHandler(this,8));
		slashCheckBox.setText(getString(R.string.slash_settings_title)+" :\n"+getString(R.string.slash_text));
		slashCheckBox.setContentDescription(getString(R.string.slash_settings_title)+"\n"+getString(R.string.slash_text));
		slashLayout.setContentDescription(getString(R.string.slash_settings_title)+"\n"+getString(R.string.slash_text));


		/*****		FORCE DEFAULT VOICE definitions 		******/
		forceVoiceLayout = (LinearLayout)findViewById(R.id.linearLayoutForceVoice);
		// Its checked state is loaded in onResume from ACA_FORCE_DEFAULTVOICE_USE, the same key
		// that gates the notification box in updateNotificationEnabled.
		forceVoiceCheckBox= (CheckBox) findViewById(R.id.checkBoxForceVoice);			
		forceVoiceCheckBox.setTextColor(darkgrey);
		forceVoiceCheckBox.setOnClickListener(new ViewClickHandler(this,8));			
		forceVoiceCheckBox.setText(getString(R.string.forcevoice_text));
		forceVoiceCheckBox.setContentDescription(getString(R.string.forcevoice_text));
		forceVoiceLayout.setContentDescription(getString(R.string.forcevoice_text));


		/*****		NOTIFICATION definitions 		******/
		notificationLayout = (LinearLayout)findViewById(R.id.linearLayoutNotification);
		// Enabled or disabled by updateNotificationEnabled at the end of onCreate; its checked
		// state comes from ACA_NOTIFICATION in onResume.
		notificationCheckBox= (CheckBox) findViewById(R.id.checkBoxNotification);			
		notificationCheckBox.setTextColor(darkgrey);
		notificationCheckBox.setOnClickListener(new ViewClickHandler(this,8));			
		notificationCheckBox.setText(getString(R.string.voice_change_notification));
		notificationCheckBox.setContentDescription(getString(R.string.voice_change_notification));
		notificationLayout.setContentDescription(getString(R.string.voice_change_notification));


		/************    SPEECH RATE   ************************/
		speechRateLayout= (LinearLayout)findViewById(R.id.linearLayoutSpeechRate);
		// Opens showSpeedDialog through onClick.
		speechRateLayout.setOnClickListener(this);
		speechRateButton=(Button)findViewById(R.id.buttonSpeechRate);
		speechRateButton.setTextColor(darkgrey);
		speechRateButton.setOnClickListener(new ViewClickHandler(this,8));
		speechRateButton.setContentDescription(getString(R.string.speech_rate_settings_message));
		speechRateText=(TextView)findViewById(R.id.textViewSpeechRate);
		speechRateText.setTextColor(darkgrey);
		speechRateText.setText(getString(R.string.speech_rate_settings_message));
		speechRateText.setOnClickListener(this);	
		speechRateLayout.setContentDescription(getString(R.string.speech_rate_settings_message));


		/************		PITCH	**********************/
		pitchLayout= (LinearLayout)findViewById(R.id.linearLayoutPitch);
		// Opens showPitchDialog through onClick.
		pitchLayout.setOnClickListener(this);
		pitchButton=(Button)findViewById(R.id.buttonPitch);
		pitchButton.setTextColor(darkgrey);	
		pitchButton.setOnClickListener(new ViewClickHandler(this,8));
		pitchButton.setContentDescription(getString(R.string.pitch_settings_message));	
		pitchText=(TextView)findViewById(R.id.textViewPitch);
		pitchText.setTextColor(darkgrey);
		pitchText.setText(getString(R.string.pitch_settings_message));
		pitchText.setOnClickListener(this);
		pitchLayout.setContentDescription(getString(R.string.pitch_settings_message));


		/************		VOLUME		**********************/
		volumeLayout= (LinearLayout)findViewById(R.id.linearLayoutVolume);
		// Opens showVolumeDialog through onClick.
		volumeLayout.setOnClickListener(this);
		volumeButton=(Button)findViewById(R.id.buttonVolume);
		volumeButton.setTextColor(darkgrey);
		volumeButton.setOnClickListener(new ViewClickHandler(this,8));
		volumeButton.setContentDescription(getString(R.string.volume_settings_message));
		volumeText=(TextView)findViewById(R.id.textViewVolume);	
		volumeText.setTextColor(darkgrey);
		volumeText.setText(getString(R.string.volume_settings_message));
		volumeText.setOnClickListener(this);
		volumeLayout.setContentDescription(getString(R.string.volume_settings_message));


		/************		PUNCTUATION PAUSE 		************/
		punctuationPauseLayout= (LinearLayout)findViewById(R.id.linearLayoutPunctuationPause);
		// Opens showPunctuationPauseDialog through onClick.
		punctuationPauseLayout.setOnClickListener(this);
		punctuationPauseButton=(Button)findViewById(R.id.buttonPunctuationPause);
		punctuationPauseButton.setTextColor(darkgrey);
		punctuationPauseButton.setOnClickListener(new ViewClickHandler(this,8));
		punctuationPauseButton.setContentDescription(getString(R.string.punctuation_pause_settings_message));
		punctuationPauseText=(TextView)findViewById(R.id.textViewPunctuationPause);
		punctuationPauseText.setTextColor(darkgrey);	
		punctuationPauseText.setText(getString(R.string.punctuation_pause_settings_message));
		punctuationPauseText.setOnClickListener(this);
		punctuationPauseLayout.setContentDescription(getString(R.string.punctuation_pause_settings_message));


		/************	VOICE SWITCH		**********************/
		voiceSwitchLayout= (LinearLayout)findViewById(R.id.linearLayoutVoiceSwitch);
		// Opens the VoiceSwitchView activity through onClick.
		voiceSwitchLayout.setOnClickListener(this);
		voiceSwitchButton=(Button)findViewById(R.id.buttonVoiceSwitch);
		voiceSwitchButton.setTextColor(darkgrey);
		voiceSwitchButton.setOnClickListener(new ViewClickHandler(this,8));
		voiceSwitchButton.setContentDescription(getString(R.string.voice_switch_settings_message));
		voiceSwitchText=(TextView)findViewById(R.id.textViewVoiceSwitch);	
		voiceSwitchText.setTextColor(darkgrey);
		voiceSwitchText.setText(getString(R.string.voice_switch_settings_message));
		voiceSwitchText.setOnClickListener(this);
		voiceSwitchLayout.setContentDescription(getString(R.string.voice_switch_settings_message));	


		// Must come after notificationCheckBox is assigned above, since it enables or disables
		// that box.
		updateNotificationEnabled();
	}

	/**
	 * Enables the notification checkbox only when the voice list file can be read, has at least
	 * one line and forcing the default voice is on. For a base folder X, the file read is
	 * X/acapelavoices/voicelist. Below Q the base comes from PathHelpers.legacyStorageRoot(); from Q
	 * on it comes from PathHelpers.externalFilesDir(...).
	 */
	public final void updateNotificationEnabled() {
		acapelavoices acapelavoicesInstance=acapelavoices.instance;
		String path;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
			path=PathHelpers.legacyStorageRoot();
		else
			path="";
		String acapelavoicesDirectory;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
			acapelavoicesDirectory=PathHelpers.externalFilesDir(acapelavoicesInstance,null,null)+"/acapelavoices";
		else
			acapelavoicesDirectory=path+"/acapelavoices";
		String voiceListFileName=acapelavoicesDirectory+"/voicelist";
		// Gives null when the file can't be read, which is handled apart from an empty list.
		String [] voiceList = VoiceUtils.readLines(voiceListFileName);

		// An unreadable list disables the box at once, without reading the preference.
		if (voiceList == null) {
			notificationCheckBox.setEnabled(false);
			return;
		}
		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		boolean forceDefaultVoiceUse=settingPreferences.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
		// Both conditions are needed: three lines with forcing on enables the box, while an empty
		// file with forcing on, or three lines with forcing off, disables it.
		if(forceDefaultVoiceUse && voiceList.length != ZERO) {
			notificationCheckBox.setEnabled(true);
		} else {
			notificationCheckBox.setEnabled(false);
		}

	}

	/**
	 * Zips the userdicos folder into userdicos.zip under the acapelavoices folder. The zip's
	 * location is built with PathHelpers, while the folder being zipped is built from external
	 * storage (before Q) or the acapelavoices instance's external files directory (Q and later).
	 * Any exception shows the failure toast and returns false. A null external files directory
	 * fails in the same way, through the general catch.
	 */
	public final boolean exportUserDictionary()
	{
		// Collects the zip's full path, which ends in /acapelavoices/userdicos.zip.
		StringBuilder path1 = (new StringBuilder());
		acapelavoices acapelavoicesInstance=acapelavoices.instance;
		String externalDirectoryAcapelavoices;
		String path;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
			path=PathHelpers.legacyStorageRoot();
		else
			path="";
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
			externalDirectoryAcapelavoices=PathHelpers.externalFilesDir(acapelavoicesInstance,null,null);
		else
			externalDirectoryAcapelavoices=path;
		// The folder name is added after the branch, so both API paths end in the same subfolder.
		externalDirectoryAcapelavoices+="/acapelavoices";

		path1.append(externalDirectoryAcapelavoices);
		path1.append("/userdicos.zip");

		String zipName = path1.toString();


		File fileDico;
		FileOutputStream fileOutputStream;
		ZipOutputStream zipOutputStream;
		try
		{

			/* directory to be archived */
			acapelavoices acapelavoicesInstance2=acapelavoices.instance;
			// Starts empty and is replaced by exactly one of the two branches below, which split
			// at Q just as the zip path does.
			String externalDirectoryDico="";
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
				externalDirectoryDico=Environment.getExternalStorageDirectory().getAbsolutePath();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
				externalDirectoryDico=acapelavoicesInstance2.getExternalFilesDir(null).getAbsolutePath();
			externalDirectoryDico += "/acapelavoices";
			externalDirectoryDico +="/userdicos";

			File directory = new File (externalDirectoryDico);
			File zipFile = new File(zipName);


			fileDico=directory;
			// Opening the stream creates or truncates userdicos.zip; a missing parent folder makes
			// this throw, and the IOException catch handles it.
			fileOutputStream = new FileOutputStream(zipFile);
			zipOutputStream= new ZipOutputStream(fileOutputStream);
			try
			{
				// Passing the same folder as root and start lets entry names be built relative to
				// userdicos.
				VoiceUtils.addFolderToZip(fileDico,fileDico,zipOutputStream);
			}
			finally
			{
				// The finally closes the zip stream even when adding files throws; closing a
				// ZipOutputStream also closes the FileOutputStream under it.
				zipOutputStream.close();
			}



		}

		catch(IOException e)
		{
			// The IOException branch logs before the toast; the general branch below shows the
			// toast first, with the same result.
			AppUtils.writeLog("acapelavoices-settings",e.toString());
			Toast toast = Toast.makeText(getBaseContext(), getString(R.string.failure), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			return false;
		}
		catch(Exception e)
		{
			Toast toast = Toast.makeText(getBaseContext(), getString(R.string.failure), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			AppUtils.writeLog("acapelavoices-settings",e.toString());
			return false;
		}

		// Reached only after the zip was written; it tells the user the export finished.
		final Dialog dialog = new Dialog(SettingsView.this); 
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView text = (TextView) dialog.findViewById(R.id.textViewText);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setText(getString(R.string.export_dico_click_message));

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drive, 0, 0, 0);
		okButton.setContentDescription(getString(R.string.drive_folder));

		// Hidden, so the folder button is the only action in this dialog.
		okButton.setVisibility(View.GONE);

		Button nokButton =(Button) dialog.findViewById(R.id.nokButton);
		nokButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
		nokButton.setContentDescription(getString(R.string.local_folder));
		// The same listener class is given 1 here and 0 in the import dialog.
		nokButton.setOnClickListener(new DictionaryActionListener(this,dialog,1));

		dialog.show(); 

		return true;

	}

	/**
	 * Warns that importing replaces the dictionary; the user can tap outside to cancel, or use the
	 * folder button, the only visible action, to go on.
	 */
	public final void showImportDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(SettingsView.this); 
		// Uses the same popupdialog layout as the export and reset dialogs; only the texts, icons
		// and listeners change.
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView text = (TextView) dialog.findViewById(R.id.textViewText);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setText(getString(R.string.dico_erase_warning));

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drive, 0, 0, 0);
		okButton.setContentDescription(getString(R.string.drive_folder));
		okButton.setVisibility(View.GONE);
		Button nokButton =(Button) dialog.findViewById(R.id.nokButton);
		nokButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
		nokButton.setContentDescription(getString(R.string.local_folder));
		// Given 0, where the export dialog's listener is given 1.
		nokButton.setOnClickListener(new DictionaryActionListener(this,dialog,0));

		dialog.show();   		        
	}

	/**
	 * Asks to confirm a dictionary reset; OK runs DictionaryResetListener and the cross button
	 * runs DialogDismissListener.
	 */
	public final void showResetDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(SettingsView.this); 
		dialog.setContentView(R.layout.popupdialog);
		// Not cancelable, so only the two buttons can close it and a stray tap outside never skips
		// the choice.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView text = (TextView) dialog.findViewById(R.id.textViewText);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setText(getString(R.string.dico_erase_warning));

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
		okButton.setContentDescription(getString(R.string.ok_button));
		okButton.setOnClickListener(new DictionaryResetListener(this,this,dialog));
		Button nokButton =(Button) dialog.findViewById(R.id.nokButton);
		nokButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		nokButton.setContentDescription(getString(R.string.cancel_button));
		nokButton.setOnClickListener(new DialogDismissListener(dialog,0));

		dialog.show();
	}

	/**
	 * Saves the notification box state and notifies listeners, first asking for the notification
	 * permission on Tiramisu and later when it is missing.
	 */
	public final void applyNotificationSetting() {
		// When the permission is missing, the setting isn't saved here; onRequestPermissionsResult
		// calls this method again after a grant, and that second call takes the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (checkSelfPermission(AppUtils.PERMISSIONS_NOTIFICATION[0]) != PackageManager.PERMISSION_GRANTED)) {
			List<String> permissionsToRequest = new ArrayList<>();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if(checkSelfPermission(AppUtils.PERMISSIONS_NOTIFICATION[0]) != PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(AppUtils.PERMISSIONS_NOTIFICATION[0]);
				}
			}
			// Code 101 is matched in onRequestPermissionsResult.
			requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 101);
		} else {

			SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settingPreferences.edit();
			BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this);
			// Checked stores true and registers the receiver; unchecked stores false and removes
			// the posted notification.
			if(notificationCheckBox.isChecked()) {
				prefEditor.putBoolean("ACA_NOTIFICATION", true);
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
				// One receiver for the process, however often the box is applied.
				if (notificationReceiver == null) {
					// Kept in a static field, so it outlives this activity and the null check
					// prevents a second registration.
					notificationReceiver = new NotificationControl();
					broadcastHelper.registerReceiver(notificationReceiver, filter);
				}
			} else {
				prefEditor.putBoolean("ACA_NOTIFICATION", false);
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancels the notification posted with id 5.
				manager.cancel(5);
			}
			// commit writes synchronously, so anything that reads ACA_NOTIFICATION after the
			// broadcasts below already sees the new value.
			prefEditor.commit();
			// Goes through BroadcastHelper, which delivers to receivers registered with it, such
			// as notificationReceiver.
			broadcastHelper.sendBroadcast(new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION"));

			Intent intentNotification = new Intent(activity, NotificationControl.class);
			intentNotification.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
			// Explicit system broadcasts to NotificationControl and then to the widget class, so
			// both get the action whether or not a receiver is registered.
			sendBroadcast(intentNotification);

			Intent widgetIntentNotification = new Intent(activity, Acattswidget.class);
			widgetIntentNotification.setAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
			sendBroadcast(widgetIntentNotification);
		}
	}

	/**
	 * Shows the pitch choices in a list dialog and marks the stored value; the choice is saved by
	 * VoiceSettingPickListener with the editor passed to it.
	 */
	public final void showPitchDialog() {
		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferesEditor = settingPreferences.edit();
		// Defaults to 0, the value that marks the default entry.
		int pitchValue = settingPreferences.getInt("ACA_VOICES_PITCH",0);

		final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);

		ListView modeList = new ListView(SettingsView.this);

		modeList.setBackgroundColor(Color.WHITE);	
		modeList.setFadingEdgeLength(0);

		// Index-aligned with stringArray: index 0 is the default and indexes 1 to 8 run from 70 to
		// 140 in steps of 10.
		int[] pitchList=new int[] {0,70,80,90,100,110,120,130,140};

		String[] stringArray = new String[] {
				getString(R.string.default_value)
				,new StringBuilder().append(pitchList[1]).append("").toString() 
				,new StringBuilder().append(pitchList[2]).append("").toString()
				,new StringBuilder().append(pitchList[3]).append("").toString()
				,new StringBuilder().append(pitchList[4]).append("").toString()
				,new StringBuilder().append(pitchList[5]).append("").toString()
				,new StringBuilder().append(pitchList[6]).append("").toString()
				,new StringBuilder().append(pitchList[7]).append("").toString()
				,new StringBuilder().append(pitchList[8]).append("").toString()
		};

		// Only the label whose value equals the stored one gets the marker prefix; the others get
		// three spaces so the text stays aligned. A stored 100 marks index 4, and a value not in
		// the list marks nothing.
		for(int i=0;i<stringArray.length;i++) {
			if(pitchList[i]==pitchValue) {
				stringArray[i]="\u25E6 " + stringArray[i];
			} else {
				stringArray[i]="   " + stringArray[i];
			}
		}
		ArrayAdapter<String> arrayAdapter = new PickerAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,stringArray,2);

		modeList.setAdapter(arrayAdapter);	

		builder.setView(modeList);
		final AlertDialog dialog = builder.create();
		// Called before show, since a window feature can't be requested once the dialog's content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The listener gets the value array in the same order as the labels, plus the dialog and
		// the editor read above.
		modeList.setOnItemClickListener(new VoiceSettingPickListener(this,preferesEditor,pitchList,dialog,1));

		dialog.show();
	}

	/**
	 * Same picker as the pitch dialog, for the three punctuation pause levels stored under
	 * ACA_VOICES_PUNCTUATION_PAUSE.
	 */
	public final void showPunctuationPauseDialog() {

		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferesEditor = settingPreferences.edit();
		int punctuationPauseValue = settingPreferences.getInt("ACA_VOICES_PUNCTUATION_PAUSE",0);


		final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);

		ListView modeList = new ListView(SettingsView.this);

		modeList.setBackgroundColor(Color.WHITE);	
		modeList.setFadingEdgeLength(0);

		// Stored values 0, 1 and 2 line up with the normal, shorter and very short labels; a
		// stored 1 marks "shorter".
		int[] pauseList=new int[] {0,1,2};
		String[] stringArray = new String[] {getString(R.string.normal)
				,getString(R.string.shorter)
				,getString(R.string.very_short)

		};

		for(int i=0;i<stringArray.length;i++) {
			if(pauseList[i]==punctuationPauseValue) {
				stringArray[i]="\u25E6 " + stringArray[i];
			} else {
				stringArray[i]="   " + stringArray[i];
			}
		}
		ArrayAdapter<String> arrayAdapter = new PickerAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,stringArray,4);

		modeList.setAdapter(arrayAdapter);	

		builder.setView(modeList);
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modeList.setOnItemClickListener(new VoiceSettingPickListener(this,preferesEditor,pauseList,dialog,3));

		dialog.show();


	}

	/**
	 * Speed picker with 33 entries, built in a loop instead of a literal array.
	 */
	public final void showSpeedDialog() {
		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferesEditor = settingPreferences.edit();
		int speechRateValue = settingPreferences.getInt("ACA_VOICES_SPEED",0);

		final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);

		ListView modeList = new ListView(SettingsView.this);	

		modeList.setBackgroundColor(Color.WHITE);
		modeList.setFadingEdgeLength(0);

		// Index 0 is the default; for i from 1 to 32 the value is 40 + 10 * (i - 1), so index 9 is
		// 120 and index 32 is 350.
		int[] rateList = new int[] {0,40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200,210,220,230,240,250,260,270,280,290,300,310,320,330,340,350};
		// Its size must equal rateList's length, and the loop bound below uses the same 33.
		String[] stringArray = new String[33];
		// The default label is handled apart from the loop because its text comes from a resource,
		// not from rateList.
		if(speechRateValue == 0) {
			stringArray[0]="\u25E6 " + getString(R.string.default_value);
		}
		else {
			stringArray[0]=getString(R.string.default_value);
		}
		for(int i=1;i<33;i++)
		{
			// A stored 120 marks index 9. Unmarked entries get no padding here, unlike the three
			// spaces in the other pickers.
			if(rateList[i]==speechRateValue) 
			{
				stringArray[i]="\u25E6 " + rateList[i];
			} 
			else
			{
				stringArray[i]="" + rateList[i];
			}

		}

		ArrayAdapter<String> arrayAdapter = new PickerAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,stringArray,1);
		modeList.setAdapter(arrayAdapter);	

		builder.setView(modeList);
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modeList.setOnItemClickListener(new VoiceSettingPickListener(SettingsView.this,preferesEditor,rateList,dialog,0));

		dialog.show();
	}

	/**
	 * Same picker for volume, stored under ACA_VOICES_VOLUME.
	 */
	public final void showVolumeDialog() {
		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferesEditor = settingPreferences.edit();
		int volumeValue = settingPreferences.getInt("ACA_VOICES_VOLUME",0);

		final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);

		ListView modeList = new ListView(SettingsView.this);	

		modeList.setBackgroundColor(Color.WHITE);	
		modeList.setFadingEdgeLength(0);


		// Index 0 is the default and indexes 1 to 8 run from 10 to 80 in steps of 10; a stored 50
		// marks index 5.
		int[] volumeList =new int[] {0,10,20,30,40,50,60,70,80};

		String[] stringArray = new String[] {getString(R.string.default_value)
				,new StringBuilder().append(volumeList[1]).append("").toString()
				,new StringBuilder().append(volumeList[2]).append("").toString()
				,new StringBuilder().append(volumeList[3]).append("").toString()
				,new StringBuilder().append(volumeList[4]).append("").toString()
				,new StringBuilder().append(volumeList[5]).append("").toString()
				,new StringBuilder().append(volumeList[6]).append("").toString()
				,new StringBuilder().append(volumeList[7]).append("").toString()
				,new StringBuilder().append(volumeList[8]).append("").toString()

		};

		for(int i=0;i<stringArray.length;i++) {
			if(volumeList[i]==volumeValue) {
				stringArray[i]="\u25E6 " + stringArray[i];
			} else {
				stringArray[i]="   " + stringArray[i];
			}
		}
		ArrayAdapter<String> arrayAdapter = new PickerAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,stringArray,3);

		modeList.setAdapter(arrayAdapter);	

		builder.setView(modeList);
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modeList.setOnItemClickListener(new VoiceSettingPickListener(this,preferesEditor,volumeList,dialog,2));

		dialog.show();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences settingPreferences;
		AppUtils.writeLog("acapelavoices-settings","onActivityResult requestCode : "+requestCode);

		if(requestCode == 501) {
			s0_2.f();
		}

		// Code 977 matches the request in onInit; a null intent skips all handling.
		if (requestCode == 977 && data!=null)
		{
			ArrayList<String> availableVoices;
			settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
			boolean forceDefaultVoiceUse=settingPreferences.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
			// With forcing on, the list is read from the unavailableVoices extra instead of
			// availableVoices.
			if(!forceDefaultVoiceUse) {
				availableVoices=data.getStringArrayListExtra("availableVoices");
			} else {
				availableVoices=data.getStringArrayListExtra("unavailableVoices");
			}

			// A missing extra stops here, before any size check or loop.
			if(availableVoices==null) {
				runOnUiThread(new HideIndicatorTask(this,0));   //invalid received data
				return;
			}

			// An empty list runs HideIndicatorTask with 1, then goes on: no flag is set, so the
			// check below also runs it with 2.
			if(availableVoices.size()==ZERO) {	runOnUiThread(new HideIndicatorTask(this,1));}

			boolean asian=false;
			boolean front=false;
			boolean russian=false;
			// Sorts each name by a case-blind substring test: "ara-sau" sets asian, "rus-rus" sets
			// russian, anything else sets front.
			for (int i=0 ; i<availableVoices.size() ; i++)
			{
				if (availableVoices.get(i).toLowerCase().contains("ara-sau"))
					asian=true;
				else if (availableVoices.get(i).toLowerCase().contains("rus-rus"))
				{
					russian=true;
				}
				else 
					front=true;
			}

			// Code 2 runs unless front is set together with asian or russian. With eng-usa and
			// rus-rus, front and russian are both set, so nothing runs; with eng-usa alone, only
			// front is set, so it runs.
			if(!((front==true)&&(asian==true))&&(!((front==true)&&(russian==true))))
			{
				runOnUiThread(new HideIndicatorTask(this,2));
			}	


		} 

	}

	@Override
	public final void onClick(View v) {
		if(v==ttsSettingsLayout || v==ttsSettingsText)
		{
			Intent intent= new Intent();
			intent.setAction("com.android.settings.TTS_SETTINGS");
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}

		if(v==importDicoLayout||v==importDicoText) {
			showImportDialog();
		}

		if(v==exportDicoLayout||v==exportDicoText) {		
			// The boolean result is not used here; success and failure are both shown to the user
			// inside the method.
			exportUserDictionary();			
		}

		if(v==resetDicoLayout||v==resetDicoText) {		
			showResetDialog();			
		}

		if(v==speechRateLayout||v==speechRateText) {		
			showSpeedDialog();			
		}

		if(v==pitchLayout||v==pitchText) {		
			showPitchDialog();			
		}		

		if(v==volumeLayout||v==volumeText) {		
			showVolumeDialog();			
		}

		if(v==punctuationPauseLayout||v==punctuationPauseText) {		
			showPunctuationPauseDialog();			
		}

		if(v==voiceSwitchLayout||v==voiceSwitchText) {
			Intent intent = new Intent();
			intent.setClass(this, VoiceSwitchView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public final void onDestroy()
	{

		// shutdown releases the engine binding made in onCreate; clearing the field afterwards
		// keeps a repeated call from shutting it down twice.
		if (tts!=null)
			tts.shutdown();
		tts = null;
		super.onDestroy();
	}

	@Override
	public final void onInit(int status) {

		// Nothing happens on failure, so neither the data check nor onActivityResult's code 977
		// handling runs.
		if(status == TextToSpeech.SUCCESS)
		{
			String packageName = "com.lorrirex.android.tts";						
			tts.getDefaultEngine();
		    Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    // Limits the check intent to the engine's package, so only that engine answers under
		    // code 977.
		    intent.setPackage(packageName);
			startActivityForResult(intent, 977);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 101 is the request from applyNotificationSetting.
		if(requestCode == 101) {

			// Any denied entry ends the method and nothing is saved; if all are granted, the
			// method is called again.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			applyNotificationSetting();
		}
	}

	@Override
	public final void onResume() {
		SharedPreferences settingPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		boolean fullPrepro = settingPreferences.getBoolean("ACA_FULL_PREPRO", true);	
		preproCheckBox.setChecked(fullPrepro);

		boolean slash = settingPreferences.getBoolean("ACA_DEACTIVATE_SLASH_PONUNCIATION", false);	
		slashCheckBox.setChecked(slash);

		boolean forcevoice = settingPreferences.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);	
		forceVoiceCheckBox.setChecked(forcevoice);

		boolean notification = settingPreferences.getBoolean("ACA_NOTIFICATION", false);
		notificationCheckBox.setChecked(notification);

		super.onResume();
	}

}
