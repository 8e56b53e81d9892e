/*
 * Shows a message passed in the launching intent, under the app name, with a single action button.
 * The extras choose the text, whether the button is a retry or a close, and two flags kept in
 * public fields. The button's click goes to ViewClickHandler with code 1; this class handles no
 * clicks itself.
 */
package com.lorrirex.android.popupwindows;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.ViewClickHandler;

import com.lorrirex.android.tts.R;

/**
 * AlertMessage : display alertmessage when it's needed
 */
public class AlertMessage extends Activity {

    /**
     * Set from the mainmenu and justclose extras, and false when those are absent.
     */
    public Boolean mainMenuFlag = false;
    public Boolean justCloseFlag = false;
    public Button actionButton;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.selectionwindow);

        // Missing message or button keys read as null and become empty strings below.
        Bundle bundle = getIntent().getExtras();
        String message = bundle.getString("message");
        String button = bundle.getString("button");
        if (message == null) message = "";
        if (button == null) button = "";
        mainMenuFlag = bundle.getBoolean("mainmenu");
        justCloseFlag = bundle.getBoolean("justclose");


        LinearLayout central = findViewById(R.id.LinearLayoutCentral);
        // 1st row title
        central.setContentDescription(message);
        TextView textteste = new TextView(this);
        textteste.setGravity(Gravity.CENTER);
        textteste.setTextAppearance(this, android.R.style.TextAppearance_Large);

        textteste.setContentDescription(getString(R.string.app_name));
        textteste.setText(this.getString(R.string.app_name)+ "\n");
        textteste.setTextColor(Color.WHITE);
        central.addView(textteste);

        // 2nd row text
        TextView text = new TextView(this);

        text.setText(message + "\n");
        text.setContentDescription(message);
        text.setTextColor(Color.WHITE);
        central.addView(text);
        LinearLayout linearLayoutButton = new LinearLayout(this);
        linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params =	new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,4);
        linearLayoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutButton.setLayoutParams(params);
        actionButton = new Button(this);
        // Any button value containing "refresh", such as "refresh_list", gets the retry icon and
        // description. Everything else, including the empty default, gets close.
        if (button.contains("refresh"))
        {
            actionButton.setContentDescription(this.getString(R.string.retry_button));
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh, 0, 0, 0);
        }else {
            actionButton.setContentDescription(this.getString(R.string.close_button));
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        }
        actionButton.setBackgroundResource(R.drawable.btn_red);
        actionButton.setOnClickListener(new ViewClickHandler(AlertMessage.this, 1));
        actionButton.setTextColor(Color.WHITE);
        actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on each side of the button.
        paramBtn.setMargins(10,0,10,0);
        actionButton.setLayoutParams(paramBtn);

        linearLayoutButton.addView(actionButton);
        central.addView(linearLayoutButton);

    }

}
