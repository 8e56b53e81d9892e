/*
 * Runs the help screen. onCreate reads the account id from the ACA_UNIQUE_ID preferences and the
 * device's ANDROID_ID, inflates the help layout, and wires the row layouts and texts to this
 * activity's onClick. The menu and row buttons go to ViewClickHandler instead. onClick routes a
 * tapped row: the log row goes through showNoVoiceDialog, which either warns about an empty cached
 * voice list or calls sendLogMail; the dictionary row zips the user dictionaries and opens an
 * email chooser; the other rows open a web page, the policy screen, the main menu or the voice
 * install screen. AccountId and deviceId are set in onCreate and read by the mail builders, so
 * those methods rely on onCreate having run first. Storage paths switch at API level 29 (Q)
 * between the external storage root and the app's external files directory.
 */
package com.lorrirex.android.helpview;

import app.tasks.ViewClickHandler;
import app.tts.util.VoiceUtils;
import app.voice.VoiceDownloader;

import garmedor.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.core.content.FileProvider;
import androidx.fragment.app.PathJoiner;

import settingsui.DialogDismissListener;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.popupwindows.DisclaimerPolicy;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;

import settingsui.DictionaryActionListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

/**
 * Row layouts and their texts register this activity as their click listener in onCreate, so their
 * taps arrive in onClick below.
 */
public class HelpView extends Activity implements View.OnClickListener 
{
    /**
     * Fallback that prefs.getInt returns for the speed and pitch keys when they were never stored,
     * so an unset value is logged as 0.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * In onCreate every one of these buttons gets a ViewClickHandler with code 12, not this
     * activity, so their clicks are handled there rather than in onClick.
     */
    public Button movButton, readerButton, editorButton, settingsButton, helpButton, restoreButton, dicoButton, logButton, buttonFaq, quitButton, reinstallVoicesButton, voiceManagerButton, privacyPolicyButton;
    public TextView versionText, userText, dicoText, logText, faqText, privacyPolicyText, quitText, restoreTextView, reinstallVoicesTextView;
    /**
     * Clickable row containers; the restore and reinstall rows are set to GONE in onCreate and
     * stay hidden.
     */
    public LinearLayout dicoLayout, logLayout, faqLayout, privacyPolicyLayout, quitLayout, restoreLayout, reinstallVoicesLayout;
    /**
     * Read in onCreate from key ACA_ACCOUNT_ID, defaulting to null. It is concatenated into mail
     * text, mail subject and dialog text, where a null value becomes the literal text "null".
     */
    public String AccountId;
    /**
     * The Settings.Secure ANDROID_ID read in onCreate; written to the log mail and passed to
     * VoiceDownloader.
     */
    public String deviceId;
	
   /**
    * Matches the clicked view by identity against the stored fields. Each check is a separate if,
    * so a view that matches none of them does nothing. Branches that call finish() close this
    * screen after starting the next one.
    */
   @Override public final void onClick(View v) 
   {
    if ((v == logLayout) || (v == logText))
    {
		showNoVoiceDialog(); 
    }

    if ((v == dicoLayout) || (v == dicoText)|| (v == dicoButton))
    {
    	sendUserDictionaries();
    }
	
	    if ((v == faqLayout) || (v == faqText))
	    {
			// ACTION_VIEW with an http URI lets the system choose an app to show the page.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.ttsvendor.example/tts-voices-googleplay-instructions/"));
			startActivity(intent);
	    }
	
	    if ((v == privacyPolicyLayout) || (v == privacyPolicyText))
	    {
	    	Intent myIntent = new Intent();
        	// NEW_TASK together with CLEAR_TASK starts the policy screen in a task emptied of its
        	// earlier activities, so Back cannot lead back here.
        	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	myIntent.setClass(HelpView.this, DisclaimerPolicy.class);
        	startActivity(myIntent);
        	finish();
	    }
	
    if ((v == quitLayout) || (v == quitText))
    {
		VoiceUtils.sendForceReloadBroadcast(this);
		Intent myIntent = new Intent(HelpView.this, MainMenu.class);
		// With CLEAR_TOP, if MainMenu is already in the back stack, the activities above it are
		// removed and it is brought forward instead of being stacked again.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish(); 
    }

	if ((v == reinstallVoicesLayout) || (v == reinstallVoicesTextView))
	{
		Intent myIntent = new Intent();
		// A boolean extra under key "message", set to false; VoiceAutoInstall reads what it means.
		myIntent.putExtra("message", false);
		myIntent.setClass(HelpView.this, VoiceAutoInstall.class);
		startActivity(myIntent);
		finish();

	}
  }
	

    /**
     * Builds userdicos.zip from the userdicos folder and offers it by email. Any failure while
     * zipping shows a failure toast and returns before the mail is built, so no mail goes out for
     * a missing or partial archive.
     */
    public final void sendUserDictionaries()
    {
        acapelavoices app = acapelavoices.instance;
        int apiLevel = Build.VERSION.SDK_INT;
		// The zip path is chosen once, before the try block, because the attachment step after the
		// catch blocks reuses it. From Q on it uses PathHelpers.externalFilesDir; below Q it uses
		// PathHelpers.legacyStorageRoot.
		String zipFullPath = (apiLevel >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : PathHelpers.legacyStorageRoot()) + "/acapelavoices" + "/userdicos.zip";

        try 
        {
            Context context = acapelavoices.instance;
            String storagePath = "";
            // The two checks cover every API level, so storagePath is always replaced. For
            // example, API 28 gives the external storage root and API 30 gives the app's external
            // files directory.
            if (apiLevel < Build.VERSION_CODES.Q)
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (apiLevel >= Build.VERSION_CODES.Q)
                storagePath = context.getExternalFilesDir(null).getAbsolutePath();
            File userdicosFolder = new File(storagePath + "/acapelavoices" + "/userdicos");
            File zip = new File(zipFullPath);
            // FileOutputStream creates the file or truncates it, so each call replaces the
            // previous archive. A missing parent folder throws FileNotFoundException, an
            // IOException, which lands in the first catch.
            FileOutputStream fos = new FileOutputStream(zip);
            ZipOutputStream zipOut = new ZipOutputStream(fos);
        	
        	try
        	{
        		VoiceUtils.addFolderToZip(userdicosFolder, userdicosFolder, zipOut);
        	}
        	finally
        	{
        		// Closing in finally runs even when adding the folder throws. Close also writes
        		// the zip's central directory, without which the archive cannot be read.
        		zipOut.close();
        	}
        } 
        catch (IOException ioe) 
        {
        	AppUtils.writeLog("acapelavoices-helpview", ioe.toString());
	        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.failure), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        toast.show();
            return;
        } catch (Exception ioe) 
        {
	       	Toast toast = Toast.makeText(getBaseContext(), getString(R.string.failure), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        toast.show();
        	AppUtils.writeLog("acapelavoices-helpview", ioe.toString());
            return;
		}

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@ttsvendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Voxly TTS voices user dictionaries");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Voxly TTS Voices User dictionnaries");
        // A second put under EXTRA_TEXT replaces the first. It reads the earlier value back and
        // appends the account, giving for example "...user dictionaries\n\nAccount : abc123\n\n".
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailIntent.getStringExtra(android.content.Intent.EXTRA_TEXT) + "\n\n" + "Account : " + AccountId + "\n\n");
        // The message/rfc822 type limits the chooser to apps that accept email messages.
        emailIntent.setType("message/rfc822");
        
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // If building the content URI fails, the error is logged and the list stays empty, so the
        // mail still opens, without an attachment.
        try
        {
        	uris.add( FileProvider.getUriForFile(this, new File(zipFullPath)));
        }
        catch(Exception pe)
        {
        	AppUtils.writeLog("acapelavoices-helpview", pe.getMessage());
        }
        
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // createChooser always shows the app picker, titled with the log_message string, even when
        // a default mail app exists.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.log_message)));
    }
    
    /**
     * Warns the user instead of sending logs when the cached installed-voice list exists but is
     * empty. In every other case it goes straight to sendLogMail.
     */
    public final void showNoVoiceDialog() 
    {
    	ArrayList<String> voicesList = null;
        // Unchecked cast of whatever AppUtils.loadList stored under this cache name.
        voicesList = (ArrayList<String>) AppUtils.loadList(this, "VOICE_INSTALLED_LIST_CACHE_NAME");

    	if (voicesList != null)
    	{
        	// Three cases: an empty list shows the dialog; a non-empty list and a missing cache
        	// (null) both call sendLogMail.
        	if (voicesList.size() == 0){
        		Dialog dialog = new Dialog(this);
        		dialog.setContentView(R.layout.popupdialog);
        		// Not cancelable: Back and touches outside the dialog do not close it, so only its
        		// two buttons can.
        		dialog.setCancelable(false);
        		// A transparent window background leaves only the popupdialog layout's own drawing
        		// visible.
        		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));	
        		
        		TextView text = (TextView)dialog.findViewById(R.id.textViewText);
                // Lets the message scroll inside the TextView when it is longer than the view.
                text.setMovementMethod(ScrollingMovementMethod.getInstance());
        		// Produces, for example, "\n<no_voice_owned> abc123\n<need_to_buy>", with the
        		// account id between the two strings.
        		text.setText( "\n" + getString(R.string.no_voice_owned) + " " + AccountId + "\n" + getString(R.string.need_to_buy)); 
        		
        		Button button = (Button)dialog.findViewById(R.id.okButton);
        	    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
        	    button.setContentDescription(getString(R.string.ok_button));
        		// The OK button goes to DictionaryActionListener with this activity, the dialog
        		// and code 2; what the code means is decided inside that class.
        		button.setOnClickListener(new DictionaryActionListener(this, dialog, 2));
        		// The same variable is reused for the second button after the first is fully set
        		// up.
        		button = (Button)dialog.findViewById(R.id.nokButton);
        	    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        	    button.setContentDescription(getString(R.string.cancel_button));
        		button.setOnClickListener(new DialogDismissListener(dialog, 2));
        		dialog.show();
        	}
        	else
        	{
             	sendLogMail();
        	}
    	}
    	else
    	{
         	sendLogMail();    		
    	}
    }
    
    /**
     * Works in three phases: it writes device, storage, install and preference details to the app
     * log through AppUtils.writeLog, appends a logcat dump to a file, then opens an email chooser
     * with logfile.txt attached. A failure in one phase does not stop the later phases.
     */
    public final void sendLogMail() 
    {
    	try 
    	{
    		String str_Model = android.os.Build.MODEL;
    		String str_Version = android.os.Build.VERSION.RELEASE;
    		int version = Build.VERSION.SDK_INT;
            String board = Build.BOARD;
            String brand = Build.BRAND;

            String device = Build.DEVICE;
            String display = Build.DISPLAY;
            String ID = Build.ID;
            String MODEL = Build.MODEL;
            String PRODUCT = Build.PRODUCT;
            
    		AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");
    		AppUtils.writeLog("acapelavoices-helpview", "Phone Model" + str_Model);
    		AppUtils.writeLog("acapelavoices-helpview",  "Android Version : " + str_Version );
    		AppUtils.writeLog("acapelavoices-helpview", "Board : " +board);
            AppUtils.writeLog("acapelavoices-helpview","Brand : " + brand);
            AppUtils.writeLog("acapelavoices-helpview","Device : " + device);
        	AppUtils.writeLog("acapelavoices-helpview","Display : " + display);
            AppUtils.writeLog("acapelavoices-helpview","ID : " + ID);
            AppUtils.writeLog("acapelavoices-helpview","Model : " + MODEL);
            AppUtils.writeLog("acapelavoices-helpview","Product : " + PRODUCT);
    		
    		AppUtils.writeLog("acapelavoices-helpview","CurrentapiVersion : " + version);

			File extStorage = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(extStorage.getPath());
	        // The cast makes the multiplication happen in long. For example, a block size of 4096
	        // times 2,000,000 blocks is 8,192,000,000 bytes, and dividing by 1,048,576 (integer
	        // division) logs 7812 MB.
	        long bytesAvailable = stat.getBlockSize() * (long)stat.getBlockCount();
	        long megAvailable = bytesAvailable / (1024 * 1024);
            AppUtils.writeLog("acapelavoices-helpview","Total External memory : " + megAvailable);
    		
			File extStorage2 = Environment.getExternalStorageDirectory();
	        StatFs stat2 = new StatFs(extStorage2.getPath());
	        // Same calculation using only the available blocks, which gives the free space in MB.
	        long bytesAvailable2 = stat2.getBlockSize() * (long)stat2.getAvailableBlocks();
	        long megAvailable2 = bytesAvailable2 / (1024 * 1024);
            AppUtils.writeLog("acapelavoices-helpview","Available External memory : " + megAvailable2);
			
            // Lower-casing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules; for example, en_US is logged as en_us.
            AppUtils.writeLog("acapelavoices-helpview","device locale : " + Locale.getDefault().toString().toLowerCase(Locale.ENGLISH));

    		AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");
    		AppUtils.writeLog("acapelavoices-helpview", "userid : " + AccountId );
    		AppUtils.writeLog("acapelavoices-helpview", "deviceid : " + deviceId );
    		AppUtils.writeLog("acapelavoices-helpview", "model : " + AppUtils.getDeviceId() );

			// Logs the version name and code, for example "version : 2.1 45". A
			// NameNotFoundException here jumps to the catch and skips every log line after it.
			AppUtils.writeLog("acapelavoices-helpview", "version : " 
                               + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);

            // Voices are installed on external storage, or in the app's external files folder from API 29 on
            Context context = acapelavoices.instance;
            // Same API-dependent choice as in sendUserDictionaries, used to locate the installed
            // voices folder.
            String storagePath = "";
            if (version < Build.VERSION_CODES.Q)
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (version >= Build.VERSION_CODES.Q)
                storagePath = context.getExternalFilesDir(null).getAbsolutePath();
            String voicesPath = storagePath + "/acapelavoices";
			
    		AppUtils.writeLog("acapelavoices-helpview","installation : " + voicesPath);
    
    		AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");
    		AppUtils.writeLog("acapelavoices-helpview", "Acapelavoices folder content");
    		// A null result skips the folder listing entirely instead of failing the loop.
    		String[] voices_subfolder = VoiceUtils.listSubdirectories(new File(voicesPath));
            if (voices_subfolder != null) {
                for (String voiceFolder : voices_subfolder) {
                	long iVoiceFolderSize = VoiceUtils.folderSize(new File(voicesPath + "/" + voiceFolder));
                	// Each entry is logged as "\t- <folder> - version - <version> - <size> KB",
                	// with the size taken from VoiceUtils.folderSize.
                	AppUtils.writeLog("acapelavoices-helpview","\t- " + voiceFolder + " - version - " +  VoiceUtils.getVoiceVersion(voiceFolder) + " - " + iVoiceFolderSize + " KB");
                }
            }
    		AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");

    		// This is the same preferences file that onCreate reads the account id from. Each read
    		// supplies its own default when the key is missing; for example, ACA_FULL_PREPRO reads
    		// as true.
    		SharedPreferences prefs = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
    		AppUtils.writeLog("acapelavoices-helpview","Full prepro activated " + prefs.getBoolean("ACA_FULL_PREPRO", true));
    		AppUtils.writeLog("acapelavoices-helpview","Slash deactivated " + prefs.getBoolean("ACA_DEACTIVATE_SLASH_PONUNCIATION", false));
    		AppUtils.writeLog("acapelavoices-helpview","Default voice option activated " + prefs.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false));
    		AppUtils.writeLog("acapelavoices-helpview","Notification activated " + prefs.getBoolean("ACA_NOTIFICATION", false));
    		AppUtils.writeLog("acapelavoices-helpview","Force speed value " + prefs.getInt("ACA_VOICES_SPEED", DEFAULT_VALUE));
    		AppUtils.writeLog("acapelavoices-helpview","Force shape value " + prefs.getInt("ACA_VOICES_PITCH", DEFAULT_VALUE));
    		AppUtils.writeLog("acapelavoices-helpview","Latin preferred voice " + prefs.getString("ACA_LATIN_VOICE", ""));
    		AppUtils.writeLog("acapelavoices-helpview","Arabic preferred voice " + prefs.getString("ACA_ARABIC_VOICE", ""));
    		AppUtils.writeLog("acapelavoices-helpview","Russian preferred voice " + prefs.getString("ACA_RUSSIAN_VOICE", ""));

    		AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");
    				

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} 

		// Dump the current logcat output to external storage
        String LOG_FILE_PATH = (Environment.getExternalStorageDirectory()).getAbsolutePath();

        // logcat.txt sits at the external storage root on every API level, unlike the paths chosen
        // by API level elsewhere.
        File file = new File(LOG_FILE_PATH, "logcat.txt");

	    try 
	    {
	        // createNewFile has no effect if the file already exists. With append set to true,
	        // each run adds its dump to the end, so the file grows across calls.
	        file.createNewFile();
	        BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
	        // The -d option makes logcat dump its current buffer and exit, so readLine eventually
	        // returns null and the loop ends.
	        Process process = Runtime.getRuntime().exec("logcat -d");
	        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        String line = "";
	        try
	        {
	            while ((line = bufferedReader.readLine()) != null) 
	            {
	                bw.append(line);
	                bw.newLine();
	            }
	        }
	        finally
	        {
	            // Closing in finally releases both streams even if a read fails, and closing the
	            // BufferedWriter flushes any buffered lines to the file.
	            bufferedReader.close();
	            bw.close();
	        }
	    } catch (IOException e) {}

	    AppUtils.writeLog("acapelavoices-helpview","Sending Log Mail");
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@ttsvendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Application log from Voxly TTS voices");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Voxly TTS Voices Log - Account : " + AccountId);
        // Same replace-and-append pattern as in the dictionary mail: the request to describe the
        // problem is added after the first body text.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailIntent.getStringExtra(android.content.Intent.EXTRA_TEXT) + "\n\n" + "Please describe the problem you encounter\n\n");
        emailIntent.setType("message/rfc822");
        
        ArrayList<Uri> uris = new ArrayList<Uri>();

        try
        {
            Context context = acapelavoices.instance;
            int apiLevel = Build.VERSION.SDK_INT;
            String storagePath = "";
            if (apiLevel < Build.VERSION_CODES.Q)
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (apiLevel >= Build.VERSION_CODES.Q)
                storagePath = context.getExternalFilesDir(null).getAbsolutePath();
        	// The attachment is logfile.txt inside the acapelavoices folder on the API-dependent
        	// path. A failure is logged and the mail opens without it.
        	uris.add(FileProvider.getUriForFile(this, new File(storagePath + "/acapelavoices" + "/" + "logfile.txt")));
        }
        catch(Exception pe)
        {
        	AppUtils.writeLog("acapelavoices-helpview", pe.getMessage());
        }
        
        
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.log_message)));
        // startActivity returns at once, so this separator is logged before the user has picked an
        // app.
        AppUtils.writeLog("acapelavoices-helpview","----------------------------------------------");

    }
    
    /**
     * Sets up all shared state before any click can arrive: the account id, the device id, the
     * view fields and their listeners. It finishes by constructing a VoiceDownloader.
     */
    @Override public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        //Get user id from sharepref
        SharedPreferences prefs = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);	
    	// Defaults to null when no account id has been stored.
    	AccountId = prefs.getString("ACA_ACCOUNT_ID", null);	 
 
        // ANDROID_ID is a per-device value from the secure settings.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    	// setContentView must run before the findViewById calls below, otherwise they would return
    	// null.
    	setContentView(R.layout.help);
		AppUtils.setStatusBarStyle(this, getWindow());

		//Set up buttons
        voiceManagerButton = (Button) findViewById(R.id.menubutton1);
        // Every menu and row button is given the same ViewClickHandler code, 12, with this
        // activity.
        voiceManagerButton.setOnClickListener(new ViewClickHandler(this, 12));
        voiceManagerButton.setContentDescription(getString(R.string.voicemanager_button));
        movButton = (Button) findViewById(R.id.menubutton2);
        movButton.setOnClickListener(new ViewClickHandler(this, 12));
        movButton.setContentDescription(getString(R.string.mov_button));
        // The mov button is wired up but hidden with GONE.
        movButton.setVisibility(View.GONE);
        readerButton = (Button) findViewById(R.id.menubutton3);
        readerButton.setOnClickListener(new ViewClickHandler(this, 12));
        readerButton.setContentDescription(getString(R.string.reader_button));
        editorButton = (Button) findViewById(R.id.menubutton4);
        editorButton.setOnClickListener(new ViewClickHandler(this, 12));
        editorButton.setContentDescription(getString(R.string.editor_button));
        settingsButton = (Button) findViewById(R.id.menubutton5);
        settingsButton.setOnClickListener(new ViewClickHandler(this, 12));
        settingsButton.setContentDescription(getString(R.string.settings_button));
        helpButton = (Button) findViewById(R.id.menubutton6);
        helpButton.setOnClickListener(new ViewClickHandler(this, 12));
        helpButton.setContentDescription(getString(R.string.help_button));
        // The help button gets the checked background, marking which menu entry is the current
        // screen.
        helpButton.setBackgroundResource(R.drawable.btn_menu_checked);
        
        logLayout = (LinearLayout) findViewById(R.id.linearLayoutLog);
        // setOnClickListener replaces any earlier listener, so the repeated calls further down
        // leave this activity as the single listener.
        logLayout.setOnClickListener(this);
        dicoLayout = (LinearLayout) findViewById(R.id.linearLayoutDico);
        dicoLayout.setOnClickListener(this);
        faqLayout = (LinearLayout) findViewById(R.id.linearLayoutFAQ);
        faqLayout.setOnClickListener(this);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.linearLayoutPrivacyPolicy);
        privacyPolicyLayout.setOnClickListener(this);
        quitLayout = (LinearLayout) findViewById(R.id.linearLayoutQuit);
        quitLayout.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.textViewVersion);
    	// If the package lookup fails, the exception is ignored and the version text keeps
    	// whatever the layout defines.
    	try {
    		versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ");
    		versionText.setContentDescription("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ");
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
    	}
        userText = (TextView) findViewById(R.id.textViewUser);
        userText.setText(AccountId );
        userText.setContentDescription(AccountId );
        
        logButton = (Button) findViewById(R.id.buttonLog);
        logButton.setOnClickListener(new ViewClickHandler(this, 12));
        logButton.setContentDescription(getString(R.string.log_message ));
        logText = (TextView) findViewById(R.id.textViewLog);
        logText.setText(getString(R.string.log_message ));
        logText.setOnClickListener(this);
        logLayout.setContentDescription(getString(R.string.log_message ));
        logLayout.setOnClickListener(this);
        
        dicoButton = (Button) findViewById(R.id.buttonDico);
        dicoButton.setOnClickListener(new ViewClickHandler(this, 12));
        dicoButton.setContentDescription(getString(R.string.logdico_message ));
        dicoText = (TextView) findViewById(R.id.textViewDico);
        dicoText.setText(getString(R.string.logdico_message ));
        dicoText.setOnClickListener(this);
        dicoLayout.setContentDescription(getString(R.string.logdico_message ));
        dicoLayout.setOnClickListener(this);
        
        restoreButton = (Button) findViewById(R.id.buttonRestore);
        restoreButton.setOnClickListener(new ViewClickHandler(this, 12));
        restoreButton.setContentDescription(getString(R.string.restore_message ));
        restoreTextView = (TextView) findViewById(R.id.textViewRestore);
        restoreTextView.setText(getString(R.string.restore_message ));
        restoreTextView.setOnClickListener(this);
        restoreLayout = (LinearLayout) findViewById(R.id.linearLayoutRestore);
        restoreLayout.setOnClickListener(this);
        restoreLayout.setContentDescription(getString(R.string.restore_message ));
        // Hidden with GONE; the later block that assigns the restore fields and listeners again
        // does not change this visibility.
        restoreLayout.setVisibility(View.GONE);

		reinstallVoicesButton = (Button) findViewById(R.id.buttonReinstallVoices);
		reinstallVoicesButton.setOnClickListener(new ViewClickHandler(this, 12));
		reinstallVoicesButton.setContentDescription(getString(R.string.reinstall_voices ));
		reinstallVoicesTextView = (TextView) findViewById(R.id.textViewReinstallVoices);
		reinstallVoicesTextView.setText(getString(R.string.reinstall_voices ));
		reinstallVoicesTextView.setOnClickListener(this);
		reinstallVoicesLayout = (LinearLayout) findViewById(R.id.linearLayoutReinstallVoices);
		reinstallVoicesLayout.setOnClickListener(this);
		reinstallVoicesLayout.setContentDescription(getString(R.string.reinstall_voices ));
		// The reinstall row is hidden the same way, with GONE.
		reinstallVoicesLayout.setVisibility(View.GONE);
		restoreButton.setOnClickListener(new ViewClickHandler(this, 12));
        restoreButton.setContentDescription(getString(R.string.restore_message ));
        restoreTextView = (TextView) findViewById(R.id.textViewRestore);
        restoreTextView.setText(getString(R.string.restore_message ));
        restoreTextView.setOnClickListener(this);
        restoreLayout = (LinearLayout) findViewById(R.id.linearLayoutRestore);
        restoreLayout.setOnClickListener(this);
        restoreLayout.setContentDescription(getString(R.string.restore_message ));
        
        buttonFaq =  (Button) findViewById(R.id.buttonFAQ);
        buttonFaq.setContentDescription(getString(R.string.faq_message ));
        buttonFaq.setOnClickListener(new ViewClickHandler(this, 12));
        buttonFaq.setContentDescription(getString(R.string.faq_message ));

        faqText = (TextView) findViewById(R.id.textViewFAQ);
        faqText.setText(getString(R.string.faq_message ));
        faqText.setOnClickListener(this);
        faqLayout.setContentDescription(getString(R.string.faq_message ));
        faqLayout.setOnClickListener(this);

        privacyPolicyButton =  (Button) findViewById(R.id.buttonPrivacyPolicy);
        privacyPolicyButton.setContentDescription(getString(R.string.privacyPolicy_message));
        privacyPolicyButton.setOnClickListener(new ViewClickHandler(this, 12));
        privacyPolicyButton.setContentDescription(getString(R.string.privacyPolicy_message));
        privacyPolicyText = (TextView) findViewById(R.id.textViewPrivacyPolicy);
        privacyPolicyText.setText(getString(R.string.privacyPolicy_message));
        privacyPolicyText.setOnClickListener(this);
        privacyPolicyLayout.setContentDescription(getString(R.string.privacyPolicy_message));
        privacyPolicyLayout.setOnClickListener(this);
        
        quitButton =  (Button) findViewById(R.id.buttonQuit);
        quitButton.setContentDescription(getString(R.string.quit_message ));
        quitButton.setOnClickListener(new ViewClickHandler(this, 12));
        quitButton.setContentDescription(getString(R.string.quit_message ));
        quitText = (TextView) findViewById(R.id.textViewQuit);
        quitText.setText(getString(R.string.quit_message ));
        quitText.setOnClickListener(this);
        quitLayout.setContentDescription(getString(R.string.quit_message ));
        quitLayout.setOnClickListener(this);

        acapelavoices app = acapelavoices.instance;
        int apiLevel = Build.VERSION.SDK_INT;
		// Same base-folder choice as the dictionary zip, joined with "/acapelavoices".
		String voicesPath = PathJoiner.join(apiLevel >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : PathHelpers.legacyStorageRoot(), "/acapelavoices");
		// The instance is not kept; it is built with this activity, null, the account id, the
		// device id and the voices path, and whatever it does starts in its constructor.
		new VoiceDownloader(this, null, AccountId, deviceId, voicesPath);
    }
}
