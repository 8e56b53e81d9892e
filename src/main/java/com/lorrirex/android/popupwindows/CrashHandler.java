/*
 * Shows a yes/no prompt after a crash, under the app name. It also offers readStream, a static
 * helper that reads a whole stream into one string. Both buttons pass their clicks to
 * ViewClickHandler with the same code 2, so only the view passed to the handler tells them apart.
 */
package com.lorrirex.android.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrirex.android.tts.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;

/**
 * CrashHandler : ask the user a yes/no question after a crash
 */
public class CrashHandler extends Activity {

    public Button yesButton;
    public Button noButton;

    /**
     * @param is the input stream to be read
     * @return the String that has been extracted from the input stream
     * @throws IOException */
    public static String readStream(InputStream is)
            throws java.io.IOException {
        // 8096 is the buffer size in characters; bytes are decoded with the platform default
        // charset.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is), 8096);
        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        // readLine drops line terminators and each line gets "\n" appended, so "a\r\nb" becomes
        // "a\nb\n" and an empty stream gives an empty string. The stream is not closed here; the
        // caller keeps ownership.
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr).append("\n");
        return responseStrBuilder.toString();
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppUtils.writeLog("acapelavoices-crashhandler", "crash handler window");
        setContentView(R.layout.selectionwindow);
        getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        AppUtils.setStatusBarStyle(CrashHandler.this, this.getWindow());
        LinearLayout central = findViewById(R.id.LinearLayoutCentral);
        // 1st row title
        central.setContentDescription(this.getString(R.string.alertmessage));
        TextView textteste = new TextView(this);
        textteste.setGravity(Gravity.CENTER);

        textteste.setTextAppearance(this, android.R.style.TextAppearance_Large);
        textteste.setContentDescription(this.getString(R.string.app_name));
        textteste.setText(this.getString(R.string.app_name) + "\n");
        textteste.setTextColor(Color.WHITE);
        central.addView(textteste);

        // 2nd row text
        TextView text = new TextView(this);

        text.setText(this.getString(R.string.crashed));
        text.setContentDescription(this.getString(R.string.crashed));
        text.setTextColor(Color.WHITE);
        central.addView(text);
        LinearLayout linearLayoutButton = new LinearLayout(this);
        linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4);

        linearLayoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutButton.setLayoutParams(params);

        // Yes and no share the handler code; only the view and its icon differ.
        yesButton = new Button(this);
        yesButton.setContentDescription(this.getString(R.string.yes_button));
        yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
        yesButton.setBackgroundResource(R.drawable.btn_red);
        yesButton.setOnClickListener(new ViewClickHandler(CrashHandler.this, 2));
        yesButton.setTextColor(Color.WHITE);
        yesButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // This LayoutParams instance is reused for the no button below, so changing it affects
        // both.
        LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramBtn.setMargins(10, 0, 10, 0);
        yesButton.setLayoutParams(paramBtn);
        linearLayoutButton.addView(yesButton);

        noButton = new Button(this);
        noButton.setContentDescription( this.getString(R.string.no_button));
        noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        noButton.setBackgroundResource(R.drawable.btn_red);
        noButton.setOnClickListener(new ViewClickHandler(this, 2));
        noButton.setTextColor(Color.WHITE);
        noButton.setGravity(Gravity.CENTER_HORIZONTAL);
        noButton.setLayoutParams(paramBtn);
        linearLayoutButton.addView(noButton);
        central.addView(linearLayoutButton);
    }

}
