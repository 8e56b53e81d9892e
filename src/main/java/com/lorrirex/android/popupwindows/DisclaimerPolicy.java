/*
 * Shows the privacy disclaimer with accept and decline buttons, and records acceptance once the
 * needed permissions are granted. Both buttons hand their clicks to ViewClickHandler with code 3.
 * onRequestPermissionsResult handles request code 101. When every result is granted, it sets
 * ACA_PRIVACY_DISCLAIMER to true and opens MainMenu. Otherwise the screen stays and the preference
 * is left unchanged.
 */
package com.lorrirex.android.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;

/**
 * DisclaimerPolicy : display disclaimer and privacy policy
 */
public class DisclaimerPolicy extends Activity {

    public Button acceptButton;
    public Button declineButton;
    /**
     * Read in onCreate and used again when permission results arrive.
     */
    public SharedPreferences preferences;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.selectionwindow);
        preferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        AppUtils.setStatusBarStyle(DisclaimerPolicy.this, this.getWindow());
        LinearLayout central = findViewById(R.id.LinearLayoutCentral);

        // 1st row title
        central.setContentDescription(this.getString(R.string.privacy_disclaimer));
        TextView textteste = new TextView(this);
        textteste.setGravity(Gravity.CENTER);

        textteste.setTextAppearance(this, android.R.style.TextAppearance_Large);
        textteste.setContentDescription(this.getString(R.string.app_name));
        textteste.setText(this.getString(R.string.app_name) + "\n");
        textteste.setTextColor(Color.WHITE);
        central.addView(textteste);

        // 2nd row text
        TextView text = new TextView(this);

        text.setText(this.getString(R.string.privacy_disclaimer));

        text.setContentDescription(this.getString(R.string.privacy_disclaimer));
        text.setTextColor(Color.WHITE);
        central.addView(text);
        LinearLayout linearLayoutButton = new LinearLayout(this);
        // The button row also carries the disclaimer as its accessibility description.
        linearLayoutButton.setContentDescription(this.getString(R.string.privacy_disclaimer));
        linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,4);

        linearLayoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutButton.setLayoutParams(params);

        acceptButton = new Button(this);
        acceptButton.setContentDescription(this.getString(R.string.yes_button));
        acceptButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
        acceptButton.setBackgroundResource(R.drawable.btn_red);
        // Accept and decline share code 3; only the view passed to the handler differs.
        acceptButton.setOnClickListener(new ViewClickHandler(DisclaimerPolicy.this, 3));
        acceptButton.setTextColor(Color.WHITE);
        acceptButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // Margins are in pixels, and this instance is reused for the decline button.
        LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramBtn.setMargins(10,0,10,0);
        acceptButton.setLayoutParams(paramBtn);

        linearLayoutButton.addView(acceptButton);

        declineButton = new Button(this);
        declineButton.setContentDescription( this.getString(R.string.no_button));
        declineButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        declineButton.setBackgroundResource(R.drawable.btn_red);
        declineButton.setOnClickListener(new ViewClickHandler(DisclaimerPolicy.this, 3));
        declineButton.setTextColor(Color.WHITE);
        declineButton.setGravity(Gravity.CENTER_HORIZONTAL);
        declineButton.setLayoutParams(paramBtn);
        linearLayoutButton.addView(declineButton);

        central.addView(linearLayoutButton);

    }

    // Once all permissions are granted, store the acceptance and open the main menu
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode == 101)
        {
            // An empty grantResults array, which is delivered when the request is interrupted,
            // counts as not authorized.
            boolean allAuthorized = grantResults.length > 0;

            // One entry that is not granted is enough to fail. Example: [0, -1] (granted, denied)
            // leaves allAuthorized false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allAuthorized = false;
                    continue;
                }
            }
            if (allAuthorized) {
                Editor editor = preferences.edit();
                editor.putBoolean("ACA_PRIVACY_DISCLAIMER",true);
                // commit writes synchronously, so the acceptance is stored before MainMenu starts.
                editor.commit();

                Intent intentToLaunch = new Intent();

                intentToLaunch.setClass(DisclaimerPolicy.this, MainMenu.class);

                startActivity(intentToLaunch);
                // Finishing keeps the disclaimer off the back stack.
                finish();
            }
        }

    }

}
