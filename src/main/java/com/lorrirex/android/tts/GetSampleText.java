/*
 * Returns a sample text by building a voice key and putting VoiceUtils.getVoiceSampleText of that
 * key in the sampleText extra of the result. With ACA_FORCE_DEFAULTVOICE_USE set, the key comes
 * from the first two name parts read from the voicelist file in the voice folder. Otherwise it
 * comes from the language and country extras of the launching intent, which are also saved as
 * ACA_LATEST_VOICE_USED. When no language is given, it falls back to the ACA_DEFAULT_VOICE
 * preference. Three-letter language codes give a key like eng-USA, and shorter ones a lowercase
 * key like en_us.
 */
package com.lorrirex.android.tts;

import app.tts.util.VoiceUtils;

import garmedor.util.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;

import java.util.Locale;

public class GetSampleText extends Activity
{
	private final static String SUB_LOG = "acattsandroid-extended-getsampletext";
	
	public final void onCreate (Bundle param)
	{
		super.onCreate(param);
		AppUtils.writeLog(SUB_LOG, "oncreate");
		
		// Stays empty when no rule below sets a key, for example when voicelist yields null or the
		// default voice does not split into three parts.
		String text = "";
		String country;
		String language;
				
		final Intent intent = new Intent();		
		final Intent receivedIntent = getIntent();

		SharedPreferences prefs = getSharedPreferences("ACA_UNIQUE_ID",MODE_PRIVATE);
		
		if (prefs.getBoolean("ACA_FORCE_DEFAULTVOICE_USE",false))
		{
			// Voice folder: legacy external storage before Android 10, app-specific storage afterwards
			acapelavoices app = acapelavoices.instance;
			int sdk = Build.VERSION.SDK_INT;
			String legacyRoot = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
			String path = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyRoot, "/acapelavoices");
			// Both parts are lowercased here, so ENG and USA give eng-usa, unlike the intent
			// branch, which keeps the country's case.
			String name[] = VoiceUtils.readVoiceNameParts(path + "/" + "voicelist");
			if (name != null)
				text = name[0].toLowerCase(Locale.ENGLISH).concat("-").concat(name[1].toLowerCase(Locale.ENGLISH));
		}
		else
		{
			// previously installed voice get sample text
			
			String[] voicePrefInfos;	

			language = "";
			country = "";

			
			if (receivedIntent != null)
			{
				if (receivedIntent.getExtras() != null)
				{
					language = receivedIntent.getExtras().getString("language");
					country = receivedIntent.getExtras().getString("country");
					String variant = receivedIntent.getExtras().getString("variant");

					AppUtils.writeLog(SUB_LOG, language + "-" + country + "-" + variant);
					if ( !language.contentEquals(""))
					{
						SharedPreferences.Editor editor = prefs.edit();
						// Saved only when a language is given, as language-country-variant, and
						// commit writes it before the code goes on.
						editor.putString("ACA_LATEST_VOICE_USED", language + "-" + country + "-" + variant);
						editor.commit();
					}					
				}
			    else
			    {
			    	// No extras have been given. Should not happen. Getting out
			    	AppUtils.writeLog(SUB_LOG, " getIntent failed");
			    	// finish() does not return, so execution continues below with language still
			    	// empty and the default voice preference is used.
			    	finish();    	
			    }
			}
			else
			{
				//No extras have been given. Should not happen. Getting out
				AppUtils.writeLog(SUB_LOG, " getIntent failed");
				finish();    	
			}

			AppUtils.writeLog(SUB_LOG, language);
			AppUtils.writeLog(SUB_LOG, country);
			if ( language.contentEquals("") )
			{
				// ask Preferences the default voice
				AppUtils.writeLog(SUB_LOG, "garmedor global voice -> get real voice");
				voicePrefInfos = prefs.getString("ACA_DEFAULT_VOICE", "").split("-");
				// The stored voice must split into exactly three parts: eng-USA-x gives eng-USA as
				// stored, while en-US-x gives en_us.
				if (voicePrefInfos.length == 3)
				{
					if (voicePrefInfos[0].length() == 3)
						text = voicePrefInfos[0] + "-" + voicePrefInfos[1];
					else
						text = voicePrefInfos[0].toLowerCase(Locale.ENGLISH).concat("_").concat(voicePrefInfos[1].toLowerCase(Locale.ENGLISH));
				}
			}
			else
			{
				// For example, ENG and USA give eng-USA with the country kept as given, while en
				// and US give en_us.
				if ( language.length() == 3)
					text = language.toLowerCase(Locale.ENGLISH) + "-" + country;
				else
					text = language.toLowerCase(Locale.ENGLISH).concat("_").concat(country.toLowerCase(Locale.ENGLISH));
				AppUtils.writeLog(SUB_LOG, text);
			}
		}
		
		intent.putExtra("sampleText", VoiceUtils.getVoiceSampleText(text));
		
		// Result code 0 with the sampleText extra is set on every path, including after an earlier
		// finish().
		setResult(0,intent);
		finish();
	}

}
