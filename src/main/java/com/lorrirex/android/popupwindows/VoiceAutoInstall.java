/*
 * Installs voices in one of two modes, chosen by the boolean "message" intent extra. With the
 * extra set, it shows a yes/no question whose buttons use ViewClickHandler code 7. Without it, it
 * checks free external storage, shows an alert activity when less than 200 MiB is free, and then
 * calls startVoiceInstall. That method counts the eligible voices and starts a VoiceInstallThread.
 * As the DownloadCallback of the VoiceDownloader built in onCreate, the activity receives progress
 * and final status in onDownloadStatus, posts UI runnables, and signals downloadLock when a
 * download ends.
 */
package com.lorrirex.android.popupwindows;

import app.tts.util.VoiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import app.tasks.DownloadProgressRunnable;
import app.tasks.VoiceInstallThread;
import app.tasks.VoiceInstallUiRunnable;
import app.tasks.ViewClickHandler;

import app.voice.DownloadCallback;
import app.voice.VoiceDownloader;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import garmedor.util.AppUtils;

import app.quarivo.DicoFiles;

/**
 * @see Activity
 * @see DownloadCallback
 */
@SuppressWarnings("deprecation")
public class VoiceAutoInstall extends Activity implements DownloadCallback
{
	
	/**
	 * Overwritten in onCreate by the stored account id, which is null when none was saved.
	 */
	public String accountId = "";
	public boolean downloading = false;
	/**
	 * Counted by startVoiceInstall; it is not the number handed to the install thread.
	 */
	public int voicesToInstall = 0;
	/**
	 * Each entry is a HashMap whose "id", "rights" and "ms" values are read as Strings. Null until
	 * onCreate loads the cache.
	 */
	public ArrayList voiceList = null;
	public int voicesInstalled = 0;
	public VoiceDownloader installer;
	public String voiceName;
	public String voiceLanguage;
	/**
	 * onDownloadStatus reads this field for registration and logging. The local variable of the
	 * same name in startVoiceInstall does not assign it.
	 */
	public String voiceId;
	public LinearLayout linearDisplay;
	public ProgressBar progressBar; 
	public Button yesButton;
	public Button noButton;
	public TextView statusText; 
	public Dialog dialog;
	public Object downloadLock;
	/**
	 * Set to true under downloadLock just before notify, so a thread that checks it while holding
	 * the lock sees the update.
	 */
	public boolean downloadEnded;
	
    /**
     * Called when the activity is created
     */ 
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras. A missing "message" key reads as false, which
		// takes the direct-install path.
		boolean message = b.getBoolean("message");
		SharedPreferences preferences = this.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
		accountId = preferences.getString("ACA_ACCOUNT_ID", null);
		String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		acapelavoices app = acapelavoices.instance;
		int sdkVersion = Build.VERSION.SDK_INT;
		// From Android Q (API 29) onward the app-specific external files directory is used; below
		// that the legacy storage root is used. Either way "/acapelavoices" is appended, and
		// onDownloadStatus repeats this same computation, so the two must stay in step.
		String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		String storagePath = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyPath, "/acapelavoices");
		// The activity is passed twice, once as the context and once as the DownloadCallback that
		// receives onDownloadStatus.
		installer = new VoiceDownloader (this, this, accountId, android_id, storagePath);
		dialog = new Dialog(this);
		new ProgressDialog(this);
		voicesToInstall = 0;
		voicesInstalled = 0;
		// startVoiceInstall calls size() on this list, so the direct path needs the cache to
		// exist.
		voiceList = AppUtils.loadList(this, "FULL_VOICE_LIST_CACHE_NAME");
		// The lock is created before any install can start, so the callback always has an object
		// to synchronize on.
		downloadLock = new Object();
	    AppUtils.setStatusBarStyle(this,getWindow());
	    // The question mode only builds the yes/no screen; no install starts from onCreate in this
	    // branch.
	    if (message)
	    {
	    	setContentView(R.layout.selectionwindow);
			linearDisplay = (LinearLayout)findViewById(R.id.LinearLayoutCentral);
			linearDisplay.setContentDescription(getString(R.string.voice_install_question));
					
			TextView TextAppName = new TextView(this);	    
			TextAppName.setGravity(Gravity.CENTER);
			TextAppName.setTextAppearance(this, android.R.style.TextAppearance_Large);
			TextAppName.setContentDescription(getString(R.string.app_name));
		    TextAppName.setText(getString(R.string.app_name)+"\n");
		    TextAppName.setTextColor(Color.WHITE);
			linearDisplay.addView(TextAppName);
					
			TextView TextMessage = new TextView(this);
			TextMessage.setText(getString(R.string.voice_install_question) +"\n");
			TextMessage.setContentDescription(getString(R.string.voice_install_question));
			TextMessage.setTextColor(Color.WHITE);
			linearDisplay.addView(TextMessage);
					
			LinearLayout linearButtons = new LinearLayout(this);
			linearButtons.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4);
			linearButtons.setGravity(Gravity.CENTER_HORIZONTAL);
			linearButtons.setLayoutParams(params);
					
			yesButton = new Button(this);
			yesButton.setContentDescription(getString(R.string.yes_button));
			yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
			yesButton.setBackgroundResource(R.drawable.btn_red);
			// The yes and no buttons both use code 7.
			yesButton.setOnClickListener(new ViewClickHandler(this, 7));
			yesButton.setTextColor(Color.WHITE);
			yesButton.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams paramslpYesButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			paramslpYesButton.setMargins(10, 0, 10, 0);
			yesButton.setLayoutParams(paramslpYesButton);
			linearButtons.addView(yesButton);
					
			noButton = new Button(this);
			noButton.setContentDescription(getString(R.string.no_button));
			noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
			noButton.setBackgroundResource(R.drawable.btn_red);
			noButton.setOnClickListener(new ViewClickHandler(this, 7));
			noButton.setTextColor(Color.WHITE);
			noButton.setGravity(Gravity.CENTER_HORIZONTAL);
			// The no button shares the yes button's params, so both have the same size and
			// margins.
			noButton.setLayoutParams(paramslpYesButton);
			linearButtons.addView(noButton);
					
			linearDisplay.addView(linearButtons);
	    }
	    else
	    {
	    	String extPath = Environment.getExternalStorageDirectory().getPath();
	    	StatFs stat = new StatFs(extPath);
	    	// Free space in MiB on the external storage volume. The cast to long keeps the product
	    	// from overflowing int. Example: 4096-byte blocks × 1,000,000 = 4,096,000,000 bytes,
	    	// which is 3906 MiB.
	    	long mbs = ((long) stat.getBlockSize() * stat.getAvailableBlocks()) / (1024 * 1024) ;
	    	// The check only launches the AlertMessage warning, with "justclose" set;
	    	// startVoiceInstall is called after it in either case.
	    	if (mbs < 200)
	    	{
	    		getIntent();
	    		Intent i = new Intent(this, AlertMessage.class);
				Bundle bMessage = new Bundle();
				bMessage.putString("message", getString(R.string.low_free_space));
				bMessage.putBoolean("justclose", true);
				i.putExtras(bMessage);
				startActivity(i);
	    	}
	    	startVoiceInstall();
	    }
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Dismissing here stops the dialog from outliving the activity's window.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
	/**
	 * Count the voices that need to be installed and start the install thread
	 */ 
	public final void startVoiceInstall()
	{
		// The size is read once, and the same value is passed to the install thread.
		int voiceListSize = voiceList.size();
		for (int voiceIndex = 0;voiceIndex < voiceListSize;voiceIndex++)
		{
			String voiceId = (String)((HashMap)voiceList.get(voiceIndex)).get("id");
			String voiceRights = (String)((HashMap)voiceList.get(voiceIndex)).get("rights");
			String voiceSampleRate = (String)((HashMap)voiceList.get(voiceIndex)).get("ms");
			// Only rights "1" or "2" qualify. Example: three entries with rights "1", "0" and "2",
			// where the first passes its version check and the third mismatches, give
			// voicesToInstall 1.
			if (voiceRights.contentEquals("1") || voiceRights.contentEquals("2"))
			{
				// The static flags voiceVersionOk and voiceVersionMismatch are read right after
				// checkVoiceVersion, so what they hold at that moment decides the count. Any one
				// of the three conditions counts the voice.
				if (VoiceUtils.checkVoiceVersion(voiceId,voiceSampleRate) == false || VoiceUtils.voiceVersionOk == false || VoiceUtils.voiceVersionMismatch == true)
					voicesToInstall++;
			}
		}
		// The thread receives the full list size, not voicesToInstall.
		new VoiceInstallThread(this,voiceListSize).start();
	}
	
	/**
	 * Download callback: type 2 reports progress, type 1 reports the final status.
	 * On success the voice is registered, the dictionary files are converted and
	 * the voice list is flagged for refresh; downloadLock is then notified.
	 */
	@Override
	public final void onDownloadStatus(int type, int value)
	{
		// runOnUiThread runs the runnable at once if this is already the UI thread and queues it
		// otherwise, so progress can safely touch views. Type values other than 1 and 2 are
		// ignored.
		if (type == 2)
		{
			this.runOnUiThread(new DownloadProgressRunnable(VoiceAutoInstall.this, value, 0));
        }
		
		if (type == 1)
		{
			// For the final status, value 1 means success and any other value is handled as a
			// failure.
			if (value == 1)
			{
				//Download done
				PathHelpers.logDebug(new StringBuilder("Download done : "), voiceId, "acapelavoices-newssettings");
				
				// After a successful download the voice is registered through the downloader with
				// the "2" argument, and the log then records the registration.
				installer.startRequest(voiceId, "2");
				AppUtils.writeLog("acapelavoices-newssettings", "Voice registered : " + voiceId);
				
				VoiceUtils.sendForceReloadBroadcast(this);

				acapelavoices app = acapelavoices.instance;
				int sdkVersion = Build.VERSION.SDK_INT;
				String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
				String storagePath = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyPath, "/acapelavoices");
				// The storage path is rebuilt here in the same way as in onCreate.
				DicoFiles.convertIniFiles(new File(storagePath));

				SharedPreferences preferences = this.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
				// When the key has never been stored, the default is true.
				boolean fullPrepro = preferences.getBoolean("ACA_FULL_PREPRO", true);
				
				app = acapelavoices.instance;
				legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
				storagePath = PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyPath, "/acapelavoices");
				VoiceUtils.toggleBnxComments(new File(storagePath), fullPrepro);
				
				//Forcing reloading of downloaded voices list
				preferences = this.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("ACA_VOICELIST_REFRESH", true);
				// commit writes synchronously, so the refresh flag is already stored when the UI
				// runnable posted next runs.
				editor.commit();
				// Code 1 on success, as opposed to code 2 on failure below.
				this.runOnUiThread(new VoiceInstallUiRunnable(this, 1));
			}
			else
			{
				AppUtils.writeLog("acapelavoices-newssettings", "Download failed : " + voiceId);
				this.runOnUiThread(new VoiceInstallUiRunnable(this, 2));
			}
			
			// Both the success and the failure branches reach this point, so a thread waiting on
			// downloadLock wakes whatever the outcome. notify wakes only one waiter.
			synchronized(downloadLock)
			{
				downloadEnded = true;
	        	downloadLock.notify();
	        }
		}
	}
	
	
}
