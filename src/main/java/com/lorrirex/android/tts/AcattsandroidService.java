/*
 * Runs an Android text-to-speech engine service on top of a native synthesis library that is
 * loaded when the class initializes. onCreate starts the native engine on the voice folder in
 * external storage, reads the stored settings and the default voice from the voicelist file,
 * registers a receiver for settings broadcasts and rewrites user dictionaries as UTF-8. Each
 * synthesis request can switch the native language, then pushes rate, pitch, punctuation pause and
 * volume as string properties and hands the text to nSpeak. The native side sends audio and events
 * back through samplesCallback and eventsCallback, which both use the callback saved in mCallback.
 * When forcedefaultvoice is set, language queries and loads are redirected to the default voice
 * parts.
 */
package com.lorrirex.android.tts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;

import androidx.activity.PathHelpers;
import androidx.core.app.h_2;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.popupwindows.CrashHandler;

import broadcast.BroadcastHelper;

import garmedor.util.AppUtils;

import app.tts.util.VoiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The g_ fields hold settings read from preferences in onCreate, and TTSServiceReceiver later
 * overwrites them from broadcast extras. A speed or pitch of 0 means the request's own value is
 * used instead.
 */
public class AcattsandroidService extends TextToSpeechService implements TextToSpeech.OnInitListener {

	private native String nGetPhonetic(String text);
	
	private native int nSetProperty(String name, String value);
	
	/**
	 * convertDicoToUTF8 calls this with the two dash-separated parts of a dictionary file name and
	 * converts the file only when the result is 1.
	 */
	private native int nUtf8Mode(String lang, String vn);
	
    /**
     * These fields have package access, so TTSServiceReceiver reads and writes them directly
     * without going through methods.
     */
    TTSServiceReceiver ttsservicereceiver;
	BroadcastHelper mLocalBroadcastManager;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;

	/**
	 * When true, onSynthesizeText replaces every '/' in the text with ", " before synthesis.
	 */
	boolean g_removeslash;

	boolean speak_failure;
    /**
     * Static so the receiver can read them through the class. They record the voice last sent to
     * the native engine and stay null until onLoadLanguage or onSynthesizeText sets them.
     */
    static String mLanguage, mCountry, mVariant;

    private static final String TAG = "acattsandroid-extended-service";
    /**
     * Parts of the default voice, from VoiceUtils.readVoiceNameParts on the voicelist file. It is
     * used only when it has at least three entries, taken as language, country and variant.
     */
    String[] mDefaultVoice;
    boolean forcedefaultvoice;
    /**
     * The callback of the latest request, kept so that samplesCallback, eventsCallback and
     * onDestroy can reach it.
     */
    SynthesisCallback mCallback;

    int g_pitch;
    int g_speed;
    int g_volume;
    int g_punctuation_pause;
    
    
    TextToSpeech TTSex = null;
    
  	private void exceptionCallback() {
  		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
  		// FLAG_ACTIVITY_NEW_TASK is needed because a service is not an activity context and cannot
  		// start an activity without it.
  		startActivity(new Intent(this, CrashHandler.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  	}
  	//native methods
      private native int nSpeak(String text, SynthesisCallback callback);
      final native int nInit(String voiceconfigfile);
      
      final native int nShutdown();
      
      private native String nGetClosestVoice(String language, String country, String variant);
      
      private native int nIsLanguageAvailable(String lang, String country, String variant);
      
      private native int nloadLanguage(String lang, String country, String variant);
      
      private native int nStop();
      
      private native int nStopSync();

      private native String[] nGetLanguage();

      /**
       * The receiver calls this before reading preferences so that it gets the SharedPreferences
       * object again.
       */
      final void reloadpref()
      {
    	sharedPrefs = getSharedPreferences("ACA_UNIQUE_ID",MODE_PRIVATE);
      }
      
      final native int nSetLanguage(String lang, String country, String variant);

      final native int nRefrehEnumeration();

      final native int nSetCurrentVoice(String voice);

    final native int nSetPreferedVoice(String latin,  String arabic, String russian);

    static{
    	// Runs once when the class loads, before any instance exists, so the native methods are
    	// bound before onCreate calls them.
    	System.loadLibrary("ttsacattsandroidextended");
    }
    
    @Override
    public void onDestroy(){
    	AppUtils.writeLog(TAG, "onDestroy");
        // The native engine is stopped and shut down first. Then any open request gets done(), the
        // receiver is unregistered, and super runs last.
        nStop();
    	nShutdown();
    	if (mCallback!=null)
    	{
    		mCallback.done();
    	}
    	if (ttsservicereceiver!=null)
    	{
            mLocalBroadcastManager.unregisterReceiver(ttsservicereceiver);
    	}
    	super.onDestroy();
    }
	
	@Override
	public void onInit(int status) {
	}	

	public void handleUncaughtException(Thread thread, Throwable e) {
		AppUtils.writeLog(TAG, "Exceptions : ");
		AppUtils.writeLog(TAG, e.toString());
		// Exits the whole process with status 0 after logging.
		System.exit(0);
	}

    @Override
    public void onCreate() {
    	AppUtils.writeLog(TAG, "onCreate");
    	// Replaces the default uncaught-exception handler for every thread in the process.
    	Thread.setDefaultUncaughtExceptionHandler(new ServiceExceptionHandler(this));

    	acapelavoices instance = acapelavoices.instance;
    	int sdk = Build.VERSION.SDK_INT;
    	String storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
	    // Below Android Q the base folder comes from the legacy storage root. From Q on it is the
	    // app-specific external files folder. In both cases "/acapelavoices" is joined onto it.
	    String voiceconfigfilename = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(instance, null, null) : storage_folder, "/acapelavoices");

	    nInit(voiceconfigfilename);

	    setVoiceMode();
        
        sharedPrefs = getSharedPreferences("ACA_UNIQUE_ID",MODE_PRIVATE);
      // Any exception here is swallowed. mDefaultVoice is then computed again further down,
      // outside a try.
      try {
      //saves default voice
    	Context context = acapelavoices.instance;
    	String absolutePath;
    	if (sdk < Build.VERSION_CODES.Q)
    		absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	else
    		absolutePath = "";
    	if (sdk >= Build.VERSION_CODES.Q)
    		absolutePath = context.getExternalFilesDir(null).getAbsolutePath();
        mDefaultVoice = VoiceUtils.readVoiceNameParts(absolutePath + "/acapelavoices" + "/voicelist");

      }
      catch (Exception ex)
      {
      }

      // Speed, pitch, volume and punctuation pause all default to 0 when they were never stored.
      g_speed = sharedPrefs.getInt("ACA_VOICES_SPEED", 0);

      g_pitch = sharedPrefs.getInt("ACA_VOICES_PITCH", 0);

      g_volume = sharedPrefs.getInt("ACA_VOICES_VOLUME", 0);
      
      g_punctuation_pause = sharedPrefs.getInt("ACA_VOICES_PUNCTUATION_PAUSE", 0);
      
      IntentFilter filter;  
      filter = new IntentFilter();
      filter.addAction("com.lorrirex.android.REFRESH_ENUMERATION_NOTIFICATION");
      filter.addAction("com.lorrirex.android.SET_SWITCH_VOICES_NOTIFICATION");
      filter.addAction("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION");
      filter.addAction("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
      filter.addAction("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION");
      filter.addAction("com.lorrirex.android.FORCE_RELOAD_VOICE_NOTIFICATION");
      filter.addAction("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");

      ttsservicereceiver = new TTSServiceReceiver(AcattsandroidService.this);
      mLocalBroadcastManager = BroadcastHelper.getInstance(AcattsandroidService.this);
      // The receiver gets the seven actions above and is unregistered in onDestroy.
      mLocalBroadcastManager.registerReceiver(ttsservicereceiver, filter);

      // Each preferred voice defaults to an empty string, and an exception from the native call is
      // ignored.
      String latinvoice = sharedPrefs.getString("ACA_LATIN_VOICE", "");
      String arabicvoice = sharedPrefs.getString("ACA_ARABIC_VOICE", "");
      String russianvoice = sharedPrefs.getString("ACA_RUSSIAN_VOICE", "");
      try
      {
 		 nSetPreferedVoice(latinvoice, arabicvoice, russianvoice);
      }
      catch (Exception ex)
      {
      }

      g_removeslash = sharedPrefs.getBoolean("ACA_DEACTIVATE_SLASH_PONUNCIATION", false);
      
      forcedefaultvoice = sharedPrefs.getBoolean("ACA_FORCE_DEFAULTVOICE_USE", false);
      
      acapelavoices default_instance = acapelavoices.instance;
      int default_sdk = Build.VERSION.SDK_INT;
      String default_storage_folder = default_sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
      mDefaultVoice = VoiceUtils.readVoiceNameParts(PathJoiner.join(default_sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(default_instance, null, null) : default_storage_folder, "/acapelavoices")  + "/voicelist");

    try
    {
    	Context context = acapelavoices.instance;
    	String absolutePath;
    	if (default_sdk < Build.VERSION_CODES.Q)
    		absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	else
    		absolutePath = "";
    	if (default_sdk >= Build.VERSION_CODES.Q)
    		absolutePath = context.getExternalFilesDir(null).getAbsolutePath();
        // The first voicelist line holds the current voice as three dash-separated parts. For
        // example "xx-YY-Name" passes "Name" to nSetCurrentVoice. An empty file splits "" into one
        // part, so nothing is set.
        String current_voice[] = VoiceUtils.readLines(absolutePath + "/acapelavoices"  + "/voicelist");

    	String currentvoice = "";
    	String [] tab_of_str;

    	if (current_voice!=null)
    	{
    		if (current_voice.length>0)
    		{
   				currentvoice = current_voice[0];
    		}
			tab_of_str = currentvoice.split("-");
			if (tab_of_str.length == 3)
			{
				String Variant = tab_of_str[2];
				nSetCurrentVoice(Variant);
			}
    	}
        
        // Because this sits in the same try, it is skipped when reading the voicelist throws.
        convertDicoToUTF8();
    }
    catch (Exception ex)
    {
    	
    }
        
        super.onCreate();
    }
    
    @Override
    public void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        	// Saved before anything else, since the native callbacks invoked during nSpeak deliver
        	// audio and events through this field.
        	mCallback = callback;

	    	AppUtils.writeLog(TAG, "onSynthesizeText : current voice is (" + mLanguage + "," + mCountry + "," + mVariant + ")");
	    	String new_lang = request.getLanguage();
	    	String new_country = request.getCountry();
	    	String new_variant = request.getVariant();
	    	
	    	AppUtils.writeLog(TAG, "onSynthesizeText : requested voice is (" + new_lang + "," + new_country + "," + new_variant + ")");
	    	
	    	// The comparison ignores case, and a voice field not set yet counts as a change. When
	    	// the default voice is forced, the requested locale never switches the engine.
	    	if ((forcedefaultvoice==false) && ((new_lang.equalsIgnoreCase(mLanguage)==false) || (new_country.equalsIgnoreCase(mCountry)==false) || (new_variant.equalsIgnoreCase(mVariant)==false)) )
	    	{
	    		mLanguage = new_lang;
	    		mCountry = new_country;
	    		mVariant = new_variant;     		
	        	AppUtils.writeLog(TAG, "onSynthesizeText : setLanguage (" + new_lang + "," + new_country + "," + new_variant + ")");
	        	nSetLanguage(new_lang, new_country, new_variant);
	    	}

				    int setSpeechRate = 0;
				    int setSpeechPitch = 0;
				    
				    // With g_speed 0 and a request rate of 150 (the platform uses 100 for normal),
				    // "150" is sent. With g_speed 120, "120" is sent whatever the request says.
				    // Pitch follows the same rule.
				    if (g_speed==0)
		            {
				    	setSpeechRate = request.getSpeechRate();
		            	nSetProperty("rate", "" + setSpeechRate);
		            }
				    else nSetProperty("rate", "" + g_speed);
		            
		            if (g_pitch==0)
		            {
		            	setSpeechPitch = request.getPitch();
		            	nSetProperty("pitch", "" + setSpeechPitch);
		            	
		            }
				    else nSetProperty("pitch", "" + g_pitch);

		            // Pause and volume are sent on every request, even when they are 0.
		            nSetProperty("punctuation_pause", "" + g_punctuation_pause);

				    nSetProperty("volume", "" + g_volume);
        			
    				// Opens the output as 22050 Hz, 16-bit PCM, one channel. samplesCallback
    				// passes the native buffers through unchanged, so they must be in this format.
    				mCallback.start(22050,android.media.AudioFormat.ENCODING_PCM_16BIT,1);
    				
        			CharSequence text;
        			
        			String new_text;
        			
        			if (g_removeslash)
        			{
        				text = request.getCharSequenceText();

        				String text_tmp = text.toString();
        				
        				// For example "and/or" becomes "and, or".
        				new_text = text_tmp.replace("/", ", ");
        				text = new_text;       					
        			}
        			else
        				text = request.getCharSequenceText();

        			// If the params hold the key com.lorrirex.android.tts:prn, its value goes
        			// through getPhonetic and replaces the whole text as "\prn=...\", which
        			// discards any slash replacement. The loop stops at the first match.
        			Bundle args = request.getParams();

        			//look for our key 
        			Set<String> args_key_set = args.keySet();
        			Iterator<String> iterator = args_key_set.iterator();
        			
        		    while(iterator.hasNext()) {
        		        String key = iterator.next();
        		        if ((key.contentEquals("com.lorrirex.android.tts:prn")))
        		       	{
        		      		String in_phonetic = args.get(key).toString();
        		      		AppUtils.writeLog(TAG, in_phonetic);
        		      		String new_phonetic = getPhonetic(in_phonetic);
        		      		text = "\\prn=" + new_phonetic + "\\";
        		        	break;
        		       	}
        		    }	    	

		    			// The request is finished later, when eventsCallback receives event 1.
		    			nSpeak(text.toString(), mCallback);		    	
    }

    public String idfunction()
    {
    	// The result is the account id followed by the Android id. For example account "A1" and id
    	// "ff" give "A1ff". If either one is null or empty, the result is "".
    	String id_android = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        
    	sharedPrefs = getSharedPreferences("ACA_UNIQUE_ID",MODE_PRIVATE);
    	
    	String account_id = sharedPrefs.getString("ACA_ACCOUNT_ID", null);

    	if (account_id!=null)
       		if (account_id.contentEquals(""))
    			account_id = null;
    	
    	if (id_android!=null)
       		if (id_android.contentEquals(""))
       			id_android = null;
    		
       	if ((id_android == null) || (account_id == null))
       		id_android = "";
       	else
       		id_android = account_id + id_android;
    	
    	return id_android;
    }

	public boolean setVoiceMode() {
    	//check the shared prefs
        sharedPrefs = getSharedPreferences("ACA_UNIQUE_ID",MODE_PRIVATE);
	    String voiceModeFile = "";

	    // ACA_FULL_PREPRO defaults to true, so "MODE=prep_full" is used unless the preference is
	    // stored as false. The method returns true in every case.
	    if (sharedPrefs.getBoolean("ACA_FULL_PREPRO", true))
	    	voiceModeFile = "MODE=prep_full"; 
	    else
	    	voiceModeFile = "MODE=prep_hd" ; 
    	
	    nSetVoiceMode(voiceModeFile);
	    
	    return true;
	}

    private native int nSetVoiceMode(String voicemode);

    /** Callback from the TTS Engine (JNI) with synthesized audio samples **/
    private void samplesCallback(byte[] buffer, long length){
    	// Null or empty buffers are dropped. The long length is cast to int, and the data always
    	// starts at offset 0.
    	if ((buffer != null) && (length > 0))
    		mCallback.audioAvailable(buffer,0, (int)length);
    }
 
    /** Callback from the TTS Engine (JNI) with synthesis events **/
    private long eventsCallback(long event, long parameter1, long parameter2, long parameter3){
		// The hasFinished check keeps done() from being called a second time on a request that is
		// already closed.
		if (event == 1) // synthesis done
		   if (!mCallback.hasFinished())
		        mCallback.done();
		
		// The three parameters are passed to rangeStart in order, each cast to int.
		if (event == 2) // range start
				mCallback.rangeStart((int)parameter1, (int)parameter2, (int)parameter3);
		
		return 0;
    }

    @Override
    public String[] onGetLanguage() {
        AppUtils.writeLog(TAG, "onGetLanguage");
    		return nGetLanguage();
	}
    
    
    private static boolean startsWithBom(String s) {
    	// Returns false for an empty string and true only when the first char is the byte-order
    	// mark U+FEFF.
    	return s.length() > 0 && s.charAt(0) == '\uFEFF';
    }

	@Override
	public int onIsLanguageAvailable(String lang, String country,
			String variant) {

		PathHelpers.logDebug(new StringBuilder("onIsLanguageAvailable : ").append(lang).append("-").append(country).append("-"), variant, TAG);
    	
      // With the default voice forced and at least three known parts, the requested locale is
      // replaced entirely. The native result is returned as is.
      if (forcedefaultvoice)  //force to use the default voice
	  {
		AppUtils.writeLog(TAG, "onIsLanguageAvailable : voxcorp default voice so return ok");
	    String new_lang = "";            		
		String new_country = "";
		String new_variant = "";
    	
      	{
      		if (mDefaultVoice!= null)
      		if (mDefaultVoice.length>=3)
				{
					new_lang = mDefaultVoice[0];
					new_country = mDefaultVoice[1];
					new_variant = mDefaultVoice[2];			
					lang = new_lang;
					country = new_country;
					variant = new_variant;
				}
      	}		
	  }

      	int result;
     
	  	result = nIsLanguageAvailable(lang,country,variant);

	  	AppUtils.writeLog(TAG, "onIsLanguageAvailable : nIsLanguageAvailable returns : " + result);
        return result;
	}

	@Override
	public int onLoadLanguage(String lang, String country, String variant) {
		// Any running synthesis is stopped before the language changes.
		nStop();
		PathHelpers.logDebug(new StringBuilder("onLoadLanguage : ").append(lang).append(",").append(country).append(","), variant, TAG);

	      if (forcedefaultvoice)  //force to use the default voice
		  {
	    	    AppUtils.writeLog(TAG, "onLoadLanguage : voxcorp default voice set so load it");
    			String new_lang = "";            		
    			String new_country = "";
    			String new_variant = "";

	      	{
	      		if (mDefaultVoice!= null)
	      		if (mDefaultVoice.length>=3)
					{
						new_lang = mDefaultVoice[0];
						new_country = mDefaultVoice[1];
						new_variant = mDefaultVoice[2];	
						AppUtils.writeLog(TAG, "onLoadLanguage : onLoadLanguage(" + new_lang + "," + new_country + "," + new_variant + ")");							
					
						lang = new_lang;
						country = new_country;
						variant = new_variant;
					}
	      		}
	      	}	
		  
	    // Recording the loaded voice here means a later onSynthesizeText with the same locale,
	    // ignoring case, skips nSetLanguage.
	    mLanguage = lang;
    	mCountry = country;
    	mVariant = variant;
		
	   return nloadLanguage(lang, country, variant);
	}

	@Override
	public List onGetVoices() {
	    AppUtils.writeLog(TAG, "onGetVoices - listing voices");
	    
	    acapelavoices instance = acapelavoices.instance;
	    int sdk = Build.VERSION.SDK_INT;
	    String storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
	    File folder = new File(PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(instance, null, null) : storage_folder, "/acapelavoices"));
	    h_2 voice_code_names = new h_2();
	    
        List<Voice> ret_voice_list = new ArrayList<Voice>();
        
        // An IOException returns an empty list.
        try {
	    	voice_code_names.e(folder);
	    }
	    catch (IOException e)
	    {
	      AppUtils.writeLog(TAG, e.toString());
          return ret_voice_list;
	    }

	    if (((ArrayList) voice_code_names.d).size() > 0)
	    {
	    	ArrayList voice_names = (ArrayList) voice_code_names.d;
	    	String[] tab = (String[]) voice_names.toArray(new String[voice_names.size()]);
	    	
	    if (tab != null)
	     for (int i=0;i<tab.length;i++) {
	      
	    	// Only entries with exactly three dash-separated parts become voices, and all others
	    	// are skipped.
	    	String[] tab_of_str = tab[i].split("-");
   			if (tab_of_str.length == 3)
   			{
   					String Lang = tab_of_str[0];
   					String Country = tab_of_str[1];
   					String Variant = tab_of_str[2];

   					String new_variant = Variant;
   					// For example variant "NAME" becomes "Name". A one-char variant is kept as it
   					// is.
   					if (Variant.length()>1)
	   				{
   						String lower_variant = Variant.toLowerCase();
						new_variant = lower_variant.substring(0,1).toUpperCase() + lower_variant.substring(1).toLowerCase();
   					}
   					Locale loc = new Locale(Lang, Country, new_variant);
   					
   					String voice_name = Lang + "-" + Country + "-" + new_variant;
   					AppUtils.writeLog(TAG, "onGetVoices - voice added - " + voice_name);
	    	      	// 400 and 200 are the platform's high-quality and low-latency values. No
	    	      	// network is required, and the feature set holds only "embeddedTts".
	    	      	ret_voice_list.add(new Voice(voice_name,loc,400,200,false, new HashSet<String>(
	        			      Arrays.asList("embeddedTts"))));
   			}
	     }
	    }
	    else
	    {
	    	AppUtils.writeLog(TAG, "no voice found");
	    	
	    }

	    return ret_voice_list;
	}


	@Override
	public int onIsValidVoiceName(String name) {
	      	String lang = "";
	    	String country = "";
	    	String variant = "";
	    	
	    	// Three parts give language, country and variant. Two give language and country, and
	    	// one gives language only. More than three leave all three empty, so "a-b-c-d" is
	    	// checked as an empty locale.
	    	String[] tab_of_str = name.split("-");
	   		
	   		if (tab_of_str.length == 3)
	   		{
	   				lang = tab_of_str[0];
	   				country = tab_of_str[1];
	   				variant = tab_of_str[2];
	   		}
	   		else if (tab_of_str.length == 2)
			{
					lang = tab_of_str[0];
					country = tab_of_str[1];
	 		}
	   	   		
	   	   		else if (tab_of_str.length == 1)
   			{
   					lang = tab_of_str[0];
	   		}
	   			
	    	PathHelpers.logDebug(new StringBuilder("onIsValidVoiceName : calling onIsLanguageAvailable ").append(lang).append("-").append(country).append("-"), variant, TAG);
	    	
	    	int result = onIsLanguageAvailable(lang, country, variant);
	    	AppUtils.writeLog(TAG, "onIsValidVoiceName : onIsLanguageAvailable returns  " + result);			

	    	// Any non-negative availability level maps to 0 (SUCCESS), and any negative one to -1
	    	// (ERROR).
	    	if (result >= 0) return 0;
	    	else return -1;
	    	
	}

	@Override
	public int onLoadVoice(String name) {
	      	String lang = "";
	    	String country = "";
	    	String variant = "";
	    	AppUtils.writeLog(TAG, "onLoadVoice : " + name);
	    	
	    	String[] tab_of_str = name.split("-");
	   		
	   		if (tab_of_str.length == 3)
	   		{
	   				lang = tab_of_str[0];
	   				country = tab_of_str[1];
	   				variant = tab_of_str[2];
	   		}
	   		else if (tab_of_str.length == 2)
   			{
   					lang = tab_of_str[0];
	   				country = tab_of_str[1];
	    	}
	   	  		else if (tab_of_str.length == 1)
   	      	{
   	      					lang = tab_of_str[0];
   	    	}
	    	PathHelpers.logDebug(new StringBuilder("onLoadVoice : calling onLoadLanguage ").append(lang).append("-").append(country).append("-"), variant, TAG);
	    	
	    	// Going through onLoadLanguage means the forced default voice and the nStop call apply
	    	// here too.
	    	int result = onLoadLanguage(lang, country, variant);
	    	
	    	AppUtils.writeLog(TAG, "onLoadLanguage : returns " + result);	

		if (result >= 0) return 0;
	 	else return -1;

	}

	@Override
	public void onStop() {
    	AppUtils.writeLog(TAG, "onStop");
    	    nStop();
	}

	@Override
	public String onGetDefaultVoiceNameFor(String lang, String country,
			String variant) {

		PathHelpers.logDebug(new StringBuilder("onGetDefaultVoiceNameFor : ").append(lang).append("-").append(country).append("-"), variant, TAG);
	      if (forcedefaultvoice)
		  {
	    	  AppUtils.writeLog(TAG, "onGetDefaultVoiceNameFor : voxcorp default voice so used default voice");
	  	    	
    			String new_lang = "";            		
    			String new_country = "";
    			String new_variant = "";
    			
	      	{
	      		if (mDefaultVoice!= null)
	      		if (mDefaultVoice.length>=3)
					{
						new_lang = mDefaultVoice[0];
						new_country = mDefaultVoice[1];
						new_variant = mDefaultVoice[2];			
						lang = new_lang;
						country = new_country;
						variant = new_variant;
					}
	      	}	
		  }
	      
		PathHelpers.logDebug(new StringBuilder("onGetDefaultVoiceNameFor : ").append(lang).append("-").append(country).append("-"), variant, TAG);
        // The locale is checked after the forced-voice redirect, so it matches what
        // onIsLanguageAvailable reports for the same call.
        int loadVoiceRet = onIsLanguageAvailable(lang,country,variant);
        String ret_voice_name;
        if (loadVoiceRet >= 0) 
        {
        	// The native name gets its variant recased as in onGetVoices, so it matches a name in
        	// the voice list. For example "xx-YY-NAME" becomes "xx-YY-Name".
        	ret_voice_name = nGetClosestVoice(lang, country, variant);
	      	String[] tab_of_str = ret_voice_name.split("-");
	   		
	   		if (tab_of_str.length == 3)
	   		{
	   					lang = tab_of_str[0];
	   					country = tab_of_str[1];
	   					variant = tab_of_str[2];
	   					String new_variant = variant;
	   					// A one-char variant is kept as is, as onGetVoices does.
	   					if (variant.length()>1)
	   					{
	   						new_variant = variant.toLowerCase();
	   		        		new_variant = new_variant.substring(0,1).toUpperCase() + new_variant.substring(1);
	   					}
	   					ret_voice_name = lang + "-" + country + "-" + new_variant;
	   		}
        	
        	AppUtils.writeLog(TAG, "onGetDefaultVoiceNameFor : " + ret_voice_name);

        	return ret_voice_name;
        }
        else 
        {
        	AppUtils.writeLog(TAG, "onGetDefaultVoiceNameFor : no voice found");
        	// An unavailable locale yields an empty name rather than null.
        	return "";
        }
	}

	public String getPhonetic(String text){
		String result = nGetPhonetic(text);
		if (result!=null)
		{
			// A null result returns "". Otherwise only the last underscore is removed, and only
			// when it is not the final char. For example "a_b_c" gives "a_bc", while "abc_" stays
			// unchanged.
			int i = result.lastIndexOf('_');
			if (i>= 0 && i+1<result.length())
			{
				// remove the last underscore
				StringBuilder sb = new StringBuilder(result);
				sb.replace(i, i+1, "");
				result = sb.toString();
			}
		}
		else return "";
		return result;
	}
	
	/**
	 * Each file in the userdicos folder named "<a>-<b>.<ext>" is checked. When nUtf8Mode(a, b) is
	 * 1, its first line is read as an encoding header. A file whose header lacks "UTF-8" and
	 * splits into exactly two parts on ':' is rewritten in UTF-8. The method returns false in
	 * every case.
	 */
	public boolean convertDicoToUTF8()
	{
		acapelavoices instance = acapelavoices.instance;
		int sdk = Build.VERSION.SDK_INT;
		String storage_folder = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		File dico_folder; 
		dico_folder = new File(PathJoiner.join(PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(instance, null, null) : storage_folder, "/acapelavoices"), "/userdicos"));
		File[] list = dico_folder.listFiles();

		int i =0;
		// kept from the previous file when a header names no encoding
		boolean file_to_convert = false;
		
		if (list != null)
		{
			for( i=0;i<list.length;i++)
			{
				String file_name = list[i].getAbsolutePath().substring(list[i].getAbsolutePath().lastIndexOf("/")+1);
				
				if (file_name.indexOf(".")>0)
				{
					file_name = file_name.substring(0, file_name.lastIndexOf("."));
				}
					
					String[] tab_of_str;
					tab_of_str = file_name.split("-");
					if (tab_of_str != null)
					{
						if  (tab_of_str.length == 2)
						{
							if (nUtf8Mode(tab_of_str[0], tab_of_str[1]) == 1)
							{
								//get the header of the file and convert it if its not utf8
								String line = "";
								BufferedReader br = null;
								String header = "";
								try {

									String sCurrentLine;

									br = new BufferedReader(
											new InputStreamReader(new FileInputStream(list[i].getAbsolutePath())));

									if ((sCurrentLine = br.readLine()) != null) {
										line = sCurrentLine;
										
											if (line.contains("UTF-8")) file_to_convert = false;
											else 
											{
												String[] tab_of_str2 = line.split(":");
												if (tab_of_str2.length == 2)
												{
													// For a header "Cp1252:anything", the text before
													// ':' is taken as the charset name.
													header = tab_of_str2[0];
													file_to_convert = true;
												}
											}
									}
								} catch (IOException e) {
									file_to_convert = false;
								} finally {
									try {
										if (br != null)br.close();
									} catch (IOException ex) {
										file_to_convert = false;
									}
								}
								
								if (file_to_convert)
								{
									File file_in = list[i];
									
									try
									{

										// reading input using the specified encoding
										FileInputStream trial = new FileInputStream(file_in.getAbsolutePath());
										try {
											// Building a reader with the charset name throws
											// UnsupportedEncodingException when the name is not
											// supported. The reader is only a test, and the stream
											// is closed either way.
											new InputStreamReader(trial, header);
										} finally {
											trial.close();
										}
									}
									catch (UnsupportedEncodingException e) {
								        
								        AppUtils.writeLog(TAG, "userdico conversion failed");
										// If the name is unsupported, only the part from "Cp" on
										// is kept. For example "xCp1252" becomes "Cp1252". A name
										// without "Cp" stays the same.
										int start_cp = header.indexOf("Cp");
										int end_of_string = header.length();
										
										if ((start_cp!=-1) && (start_cp<end_of_string))
										{
											header = header.substring(start_cp, end_of_string);
										}
									} catch (FileNotFoundException e) {
								        AppUtils.writeLog(TAG, "userdico conversion failed");
									} catch (IOException e) {
								        AppUtils.writeLog(TAG, "userdico conversion failed");

								    }
									
										String file_content = "";
										// The new content starts with a byte-order mark.
										file_content = file_content + '\ufeff';
										try
										{
											// reading input using the specified encoding
											FileInputStream fis = new FileInputStream(file_in.getAbsolutePath());
											BufferedReader reader;
											try {
												// If the charset name is still unsupported, the
												// stream is closed and the exception goes to the
												// outer catch. There it is logged and the file is
												// left unchanged.
												reader = new BufferedReader(new InputStreamReader(fis, header));
											} catch (UnsupportedEncodingException e) {
												fis.close();
												throw e;
											}
											
								        	int compteur=0;
								        	try {
								            while((line = reader.readLine()) != null) {
								            	if (compteur==0)
								            	{
								            		file_content = file_content + "UTF-8:" + file_name + "\n";
								            	}
								            	else
								            	{
								                       file_content = file_content + line + "\n";
								            	}
								            	compteur++;
								            }
								        	} finally {
												reader.close();
								        	}
									     
									     	// The whole content is held in memory and written to a
									     	// new file, which replaces the old one only once written.
											File file_out = new File(file_in.getAbsolutePath() + ".tmp");
											OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file_out, false), "UTF-8");
											try {
												writer.write(file_content);
											} finally {
												writer.close();
											}
									     	file_in.delete(); // delete the old file
									     	file_out.renameTo(file_in);
							
										}
										catch (UnsupportedEncodingException | FileNotFoundException e) {
									        AppUtils.writeLog(TAG, "userdico conversion failed");
									    } catch (IOException e) {
									        AppUtils.writeLog(TAG, "userdico conversion failed");
									    }							
								}
							}
						}
					}
			}
			
		}
		
		// The return value does not report whether any file was converted.
		return false;

	}
	
}
