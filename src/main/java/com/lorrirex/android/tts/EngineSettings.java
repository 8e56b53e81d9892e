package com.lorrirex.android.tts;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EngineSettings extends PreferenceActivity{

	/**
	 * Only this class name is accepted as a fragment; any other fragment name passed to this
	 * activity is refused.
	 */
	@Override
	public final boolean isValidFragment (String fragmentName)
	{
		return EngineSettings.class.getName().equals(fragmentName);
	}

public final void onCreate (Bundle param) {
    super.onCreate(param);

    // Launch Settingsview
	Intent launchSettings = new Intent();
	launchSettings.setClass(this,com.lorrirex.android.settingsview.SettingsView.class);
	// Brings an existing SettingsView instance to the front instead of stacking a new one.
	launchSettings.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	startActivity(launchSettings);

	// Closes activity as it is its task to launch the settingsview activity
   finish();
}
}
