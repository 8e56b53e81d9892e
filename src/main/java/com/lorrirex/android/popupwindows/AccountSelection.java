/*
 * Lets the user pick which Google account the app uses. onCreate lists accounts of type com.google
 * as radio buttons whose view IDs are their indices, checks the first one and records it in the
 * static selectedAccount. onCheckedChanged maps a later choice back through accountNames. With no
 * such account, onCreate opens the system account chooser under request code 33. onActivityResult
 * then saves the picked name under ACA_ACCOUNT_ID and moves on to MainMenu. The confirm button
 * hands its click to ViewClickHandler with code 0.
 */
package com.lorrirex.android.popupwindows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.tts.R;

import java.util.Locale;

import garmedor.util.AppUtils;
import app.tasks.ViewClickHandler;

/**
 * AccountSelection : choose the Google account to use
 */
public class AccountSelection extends Activity implements android.widget.RadioGroup.OnCheckedChangeListener {

    /**
     * Matched in onActivityResult to recognise the chooser's reply.
     */
    public final int accountRequestCode = 33;
    /**
     * Trimmed, lower-cased account names, indexed like the radio button IDs.
     */
    public String [] accountNames = null;
    public RadioGroup accountGroup;
    public Button confirmButton;
    /**
     * Static, so it outlives this instance; written by the preselection in onCreate and by
     * onCheckedChanged.
     */
    public static String selectedAccount = "";

    //Activity return code
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == accountRequestCode) {
            // -1 is Activity.RESULT_OK. A cancelled chooser leaves this activity open and saves
            // nothing.
            if (resultCode == -1) {
                String account_email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (account_email != "") {
                    SharedPreferences sharedPreferences = getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                    Editor editor = sharedPreferences.edit();
                    editor.putString("ACA_ACCOUNT_ID", account_email);
                    // commit writes synchronously, so the ID is stored before MainMenu starts.
                    editor.commit();
                }
                AppUtils.writeLog("acapelavoices-accountselection", "userid selected : " + selectedAccount);
                Intent intentToLaunch = new Intent();
                intentToLaunch.setClass(AccountSelection.this, MainMenu.class);
                startActivity(intentToLaunch);
                finish();
            }
        }

    }

    // Radio button tasks handler
    @Override
    public final void onCheckedChanged(RadioGroup arg0, int arg1) {
        // Every checked ID is used directly as an index. Example: checking the third button (ID 2)
        // stores accountNames[2].
        switch ( arg1 ) {
            // the id of each button is the index of its account
            default:
                selectedAccount = accountNames[arg1];
                break;
        }
    }


    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        AppUtils.writeLog("acapelavoices-accountselection", "Mulitple account selection");
        setContentView(R.layout.selectionwindow);
        AppUtils.setStatusBarStyle(AccountSelection.this, this.getWindow());
        LinearLayout central = findViewById(R.id.LinearLayoutCentral);
        central.setContentDescription(this.getString(R.string.alertmessage));

        // 1st row title
        TextView textteste = new TextView(this);
        textteste.setGravity(Gravity.CENTER);

        textteste.setTextAppearance(this, android.R.style.TextAppearance_Large);
        textteste.setText(this.getString(R.string.app_name) + "\n");

        textteste.setContentDescription(this.getString(R.string.app_name));
        textteste.setTextColor(Color.WHITE);
        central.addView(textteste);

        // 2nd row text
        TextView text = new TextView(this);
        text.setText(this.getString(R.string.multiple_account_warning));

        text.setContentDescription(this.getString(R.string.multiple_account_warning));
        text.setTextColor(Color.WHITE);
        central.addView(text);
        Account[] accounts;
        AccountManager mgr = AccountManager.get(this);
        // only gmail accounts
        accounts = mgr.getAccountsByType("com.google");
        if (accounts.length == 0) {
            String[] account_types = new String[] { "com.google",
                    "com.google.android.legacyimap" };
            // Both Google account types are allowed in the chooser, no account is preselected, and
            // alwaysPromptForAccount is false.
            Intent intentLaunchSelection = AccountManager.newChooseAccountIntent(null,null,account_types, false, null, null, null, null);
            this.startActivityForResult(intentLaunchSelection, accountRequestCode);
        } else {
            accountNames = new String[accounts.length];
            accountGroup = new RadioGroup(this);
            RadioGroup.LayoutParams params1 =	new RadioGroup.LayoutParams( RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 15 above and below the group.
            params1.setMargins(0, 15, 0, 15);
            accountGroup.setLayoutParams(params1);

            // no account -> warning
            if (accounts.length == 0) {
                text.setContentDescription(this.getString(R.string.no_account_warning));
                text.setText(this.getString(R.string.no_account_warning));
            }

            // Only the first button is checked; with three accounts, selectedAccount starts as
            // accountNames[0].
            boolean once = true;
            for (int i = 0; i < accounts.length; i++) {
                AppUtils.writeLog("acapelavoices-accountselection", "userid possible : " + accounts[i].name.trim().toLowerCase(Locale.ENGLISH) + " type " + accounts[i].type);
                RadioButton item = new RadioButton(this);
                // Locale.ENGLISH keeps lower-casing independent of the device locale. The spoken
                // description below keeps the original case.
                item.setText(accounts[i].name.trim().toLowerCase(Locale.ENGLISH));
                item.setContentDescription(accounts[i].name.trim());

                accountNames[i] = accounts[i].name.trim().toLowerCase(Locale.ENGLISH);
                // The view ID equals the array index, which onCheckedChanged depends on.
                item.setId(i);
                if (once) {
                    // The button is checked before the listener is attached, so selectedAccount is
                    // set by hand here.
                    item.setChecked(true);
                    once = false;
                    selectedAccount = accountNames[i];
                }
                accountGroup.addView(item);
                accountGroup.setOnCheckedChangeListener(this);
            }
            central.addView(accountGroup);

            LinearLayout linearLayoutButton = new LinearLayout(this);
            linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 3 within the central layout.
            LinearLayout.LayoutParams params =	new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,3);

            linearLayoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayoutButton.setLayoutParams(params);

            confirmButton = new Button(this);
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
            confirmButton.setContentDescription(this.getString(R.string.select_button));
            confirmButton.setBackgroundResource(R.drawable.btn_red);
            // The confirm click is handled by ViewClickHandler with code 0.
            confirmButton.setOnClickListener(new ViewClickHandler(AccountSelection.this, 0));
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayoutButton.addView(confirmButton);
            central.addView(linearLayoutButton);
        }
    }

}
