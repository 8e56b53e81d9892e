/*
 * Shows a yes/no question about the news option on the shared selection layout: an app-name title,
 * the question text, and a row holding a yes button and a no button. Both buttons get a
 * ViewClickHandler built with this activity and code 5. onCreate also opens the private
 * "ACA_UNIQUE_ID" preferences into a public field before any views are built, so the field is set
 * by the time a button can be pressed.
 */
package com.lorrirex.android.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;

/**
 * @see Activity
 */
public class NewsSettings extends Activity 
{
	
	public Button yesButton;
	public Button noButton;
	
	/**
	 * Null until onCreate runs. The same preferences file name is used by VoiceAutoInstall.
	 */
	public SharedPreferences preferences;
	
    /**
     * Called when the activity is created
     */ 
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppUtils.writeLog("acapelavoices-newssettings","News settings window");
		setContentView(R.layout.selectionwindow);
		preferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
	    AppUtils.setStatusBarStyle(this,getWindow());
	    LinearLayout linearDisplay = (LinearLayout)findViewById(R.id.LinearLayoutCentral);
	    linearDisplay.setContentDescription(getString(R.string.news_option_message));
		
		TextView TextAppName = new TextView(this);	    
	    TextAppName.setGravity(Gravity.CENTER);
	    TextAppName.setTextAppearance(this, android.R.style.TextAppearance_Large);
	    TextAppName.setContentDescription(getString(R.string.app_name));
	    TextAppName.setText(getString(R.string.app_name)+"\n");
	    TextAppName.setTextColor(Color.WHITE);
		linearDisplay.addView(TextAppName);
		
		TextView TextMessage = new TextView(this);
		// The trailing newline only adds spacing on screen; the content description is the bare
		// message.
		TextMessage.setText(getString(R.string.news_option_message)+"\n");
		TextMessage.setContentDescription(getString(R.string.news_option_message));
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
		// The yes and no buttons both use code 5 with this activity.
		yesButton.setOnClickListener(new ViewClickHandler(this, 5));
		yesButton.setTextColor(Color.WHITE);
		yesButton.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams paramsYesButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsYesButton.setMargins(10, 0, 10, 0);
		yesButton.setLayoutParams(paramsYesButton);
		linearButtons.addView(yesButton);
		
		noButton = new Button(this);
		noButton.setContentDescription(getString(R.string.no_button));
		noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		noButton.setBackgroundResource(R.drawable.btn_red);
		noButton.setOnClickListener(new ViewClickHandler(this, 5));
		noButton.setTextColor(Color.WHITE);
		noButton.setGravity(Gravity.CENTER_HORIZONTAL);
		// The no button reuses the yes button's layout params, so both get wrap-content size and
		// the same 10-pixel side margins.
		noButton.setLayoutParams(paramsYesButton);
		linearButtons.addView(noButton);
		
		// Adding the row last places the buttons under the question.
		linearDisplay.addView(linearButtons);
	}
}
