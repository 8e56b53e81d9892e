/*
 * Checks the installed voices by building the voice folder path, calling voiceSearch.e on it, and
 * returning voiceSearch.d and voiceSearch.e as the availableVoices and unavailableVoices extras
 * with a TextToSpeech check result. When the ACA_FORCE_DEFAULTVOICE_USE preference is set, the
 * entries found are moved to the unavailable list and replaced by a single entry for the device
 * locale. The activity finishes on every path.
 */
package com.lorrirex.android.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import garmedor.util.AppUtils;
import androidx.activity.PathHelpers;
import androidx.core.app.h_2;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class CheckVoiceData extends Activity {
	private static final String SUB_LOG = "acattsandroid-extended-checkvoicedata";

	public final void onCreate(Bundle param) {
		super.onCreate(param);

		Intent intent = new Intent();

		// Voice folder: legacy external storage before Android 10, app-specific storage afterwards
		acapelavoices app = acapelavoices.instance;
		int sdk = Build.VERSION.SDK_INT;
		// The legacy root is only fetched below Android 10; on newer versions the folder comes
		// from externalFilesDir and this value is not used.
		String legacyRoot = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		File file = new File(PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : legacyRoot, "/acapelavoices"));
		// Stays false when the call below throws IOException, which turns any result into
		// CHECK_VOICE_DATA_FAIL.
		boolean bOK = false;

		AppUtils.writeLog(SUB_LOG, "Searching Voices");
		h_2 voiceSearch = new h_2();
		try {
			voiceSearch.e(file);
			bOK = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppUtils.writeLog(SUB_LOG, "Search Voices done");

		if (((ArrayList) voiceSearch.d).size() != 0) {
			if (getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getBoolean(
					"ACA_FORCE_DEFAULTVOICE_USE", false)) {
				// The entries are copied before d is cleared, so they are reported as unavailable
				// and only the locale entry stays available.
				voiceSearch.e = new ArrayList(
						(ArrayList) voiceSearch.d);
				((ArrayList) voiceSearch.d)
						.clear();
				// Built from three-letter ISO codes, so an en_US default locale gives eng-USA.
				String defaultVoice = Locale.getDefault().getISO3Language()
						+ "-"
						+ Locale.getDefault().getISO3Country();
				AppUtils.writeLog(SUB_LOG, "Voice added - " + defaultVoice);
				((ArrayList) voiceSearch.d)
						.add(defaultVoice);
			}
		}

		// Checked again because d stays empty when nothing was found and the flag branch was
		// skipped.
		if (((ArrayList) voiceSearch.d).size() != 0) {
			intent.putStringArrayListExtra("availableVoices",
					(ArrayList) voiceSearch.d);
			intent.putStringArrayListExtra("unavailableVoices",
					(ArrayList) voiceSearch.e);
			// The result is CHECK_VOICE_DATA_PASS only when the voice search finished without an
			// IOException. It is CHECK_VOICE_DATA_FAIL otherwise, even if voices are listed.
			setResult(((ArrayList) voiceSearch.d).size() != 0 ? (bOK ? TextToSpeech.Engine.CHECK_VOICE_DATA_PASS : TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) : TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL,
					intent);

			finish();
		} else {
			// If no voices are found, the result is CHECK_VOICE_DATA_FAIL and the intent carries no
			// voice lists.
			setResult(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, intent);
			finish();
		}
	}
}
