/*
 * Builds a notice screen on the shared selection layout that tells the user either that there is
 * no network connection or that the server could not be reached, and offers a retry button.
 * hasConnection decides which of the two messages to show. onCreate also reads the cached list of
 * installed voices, and only when that list holds at least one entry does it add an offline button
 * and drop the "no voice installed" line. Both buttons get a ViewClickHandler built with this
 * activity and code 4, and they are kept in public fields.
 */
package com.lorrirex.android.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrirex.android.tts.R;

import java.util.ArrayList;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;

/**
 * @see Activity
 */
public class NetworkCheck extends Activity
{
	
	/**
	 * Created on every onCreate, so it is non-null once the screen is built.
	 */
	public Button retryButton;
	/**
	 * Stays null unless the cached installed-voice list has at least one entry.
	 */
	public Button offlineButton;
	
	/**
	 * Check if the application has network connectivity
	 * @return true if the application has network connectivity
	 */
	public final boolean hasConnection()
	{
		// Each transport has its own flag, and the result is true if either flag is set.
		boolean hasWifi = false;
		boolean hasMobile = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// The loop matches type names without regard to case, so "wifi" and "WIFI" both count. Any
		// other network type is skipped, so a device connected only through such a network gets
		// false.
		NetworkInfo[] infoAvailableNetworks = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo network : infoAvailableNetworks)
		{
			if (network.getTypeName().equalsIgnoreCase("WIFI"))
			{
				if (network.isConnected())
				{
					hasWifi = true;
					AppUtils.writeLog("acapelavoices-networkcheck","Network : connected (WIFI)");
				}
			} 
			else if (network.getTypeName().equalsIgnoreCase("MOBILE"))
			{
				if (network.isConnected())
				{
					hasMobile = true;
					AppUtils.writeLog("acapelavoices-networkcheck","Network : connected (MOBILE)");
				}
			}
		}
		// Example: Wi-Fi present but disconnected and mobile connected leaves hasWifi false and
		// hasMobile true, so the method returns true.
		if (hasWifi || hasMobile)
			return true;
		else
			return false;
	}
	
    /**
     * Called when the activity is created
     */ 
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // The layout must be set before findViewById, or the lookup of the central container finds
	    // nothing.
	    setContentView(R.layout.selectionwindow);
	    AppUtils.setStatusBarStyle(this,getWindow());
	    // Children are added to this container in order: app name, message, then the button row,
	    // which fixes how they stack on screen.
	    LinearLayout linearDisplay = (LinearLayout)findViewById(R.id.LinearLayoutCentral);
	    linearDisplay.setContentDescription(getString(R.string.alertmessage));
		
		TextView TextAppName = new TextView(this);	    
	    TextAppName.setGravity(Gravity.CENTER);
		TextAppName.setTextAppearance(this, android.R.style.TextAppearance_Large);
	    // The trailing newline adds a blank line under the title, while the content description
	    // leaves it out so screen readers do not read it.
	    TextAppName.setText(getString(R.string.app_name)+"\n");
	    TextAppName.setContentDescription(getString(R.string.app_name));
		TextAppName.setTextColor(Color.WHITE);
		linearDisplay.addView(TextAppName);
		
		TextView TextMessage = new TextView(this);
		TextMessage.setTextColor(Color.WHITE);
		// The message view is added while still empty, and its text is filled in further down,
		// once the network state and the voice cache are known.
		linearDisplay.addView(TextMessage);
		
		LinearLayout linearButtons = new LinearLayout(this);
		linearButtons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4);
		linearButtons.setGravity(Gravity.CENTER_HORIZONTAL);
		linearButtons.setLayoutParams(params);
		
		retryButton = new Button(this);
		retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh, 0, 0, 0);
		retryButton.setBackgroundResource(R.drawable.btn_red);
		// The retry and offline buttons are both built with code 4 and this activity.
		retryButton.setOnClickListener(new ViewClickHandler(this, 4));
		retryButton.setTextColor(Color.WHITE);
		retryButton.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams paramsRetryButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsRetryButton.setMargins(10, 0, 10, 0);
		retryButton.setLayoutParams(paramsRetryButton);
		retryButton.setContentDescription(getString(R.string.retry_button));
		linearButtons.addView(retryButton);
		
		// Both null and an empty list are treated as "no voice installed" below.
		ArrayList voiceListCache = AppUtils.loadList(this.getApplicationContext(), "VOICE_INSTALLED_LIST_CACHE_NAME");
		String netMessage;
		// Having a connection means the failure lies on the server side, so the server-access
		// error is chosen; otherwise the no-connection warning is used.
		if (hasConnection())
		{
			netMessage = getString(R.string.server_access_error); 
		}
		else
		{
			netMessage = getString(R.string.no_connection_warning); 
		}
		// The null branch and the empty branch give the same text: the no-voice line, a newline,
		// netMessage, and a final newline.
		if (voiceListCache == null)
		{
			TextMessage.setText(getString(R.string.no_voice_installed) +"\n" + netMessage + "\n");
			TextMessage.setContentDescription(getString(R.string.no_voice_installed) + "\n" + netMessage  + "\n");
		}
		else if (voiceListCache.size() == 0)
		{
			TextMessage.setText(getString(R.string.no_voice_installed) +"\n" + netMessage + "\n");
			TextMessage.setContentDescription(getString(R.string.no_voice_installed) + "\n" + netMessage  + "\n");
		}
		else
		{
			// Reached only when the cache holds one or more voices, so going offline is offered
			// only when something is already installed.
			offlineButton = new Button(this);
			offlineButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
			offlineButton.setBackgroundResource(R.drawable.btn_black);
			offlineButton.setOnClickListener(new ViewClickHandler(this, 4));
			offlineButton.setBackgroundResource(R.drawable.btn_red);
			offlineButton.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams paramsOfflineButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsOfflineButton.setMargins(10, 0, 10, 0);
			offlineButton.setLayoutParams(paramsOfflineButton);
			offlineButton.setContentDescription(getString(R.string.offline_button));
			linearButtons.addView(offlineButton);
			TextMessage.setText(netMessage + "\n" );
			TextMessage.setContentDescription(netMessage);
		}

		// Replaces the generic alert description set near the start, so screen readers announce
		// the specific network message.
		linearDisplay.setContentDescription(netMessage);
		// The button row is added last, so it sits below the message text.
		linearDisplay.addView(linearButtons);
	}
}
