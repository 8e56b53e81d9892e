/*
 * Routes button clicks from a set of screens to their actions through one listener, whose integer
 * kind picks the screen type that the stored target is cast to. Most branches either start another
 * screen with an Intent or write a flag into SharedPreferences and then broadcast it so other
 * components pick up the change. The dictionary branch has its own method, which rewrites a
 * tab-separated word file in place: it reads every line, replaces or drops matching entries and
 * writes the whole text back. The download, crash-log and install branches hand work to background
 * tasks, or to a waiting thread, through shared fields on the target.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import broadcast.BroadcastHelper;
import app.dialogs.DicoItemClickListener;
import app.quarivo.DicoFiles;
import app.observer.Observer;
import garmedor.util.AppUtils;
import app.tts.util.VoiceUtils;
import app.voice.VoiceDownloader;
import jalvarel.JalvaRelTask;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.popupwindows.AccountSelection;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.popupwindows.CrashHandler;
import com.lorrirex.android.popupwindows.DisclaimerPolicy;
import com.lorrirex.android.popupwindows.NetworkCheck;
import com.lorrirex.android.popupwindows.NewsSettings;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener shared by several activities; {@code kind} tells which one {@code target} is.
 */
public final class ViewClickHandler implements View.OnClickListener {
    /**
     * The object whose views were clicked. onClick casts it to a concrete type chosen by kind, so
     * the two must be given together at construction and stay paired.
     */
    public final Object target;
    /**
     * Selects the branch in onClick: 0 account selection, 1 alert message, 2 crash handler, 3
     * disclaimer, 4 network check, 5 news settings, 6 voice-install runnable, 7 auto install, 8
     * settings, 9 voice manager, 10 voice switch, 11 dictionary screen, 12 help, and any other
     * value the MovView screen. A kind that does not match the target's class throws
     * ClassCastException at the first click.
     */
    public final int kind;

    /**
     * Stores both values unchanged. Nothing ties kind to the runtime class of target, so a
     * mismatch only shows up in onClick.
     */
    public ViewClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Dispatches by kind, then either compares v against the target's own button fields or
     * switches on v.getId(). Clicks on views that match no branch fall through without effect.
     */
    @Override
    public final void onClick(View v) {
        // Shared by several branches. Each branch that uses it assigns a fresh Intent first, so no
        // extras or flags carry over from one click to the next.
        Intent intent;
        switch (kind) {
            case 0:
                AccountSelection account_act = (AccountSelection) target;
                // Compares by identity against the stored button rather than looking up an id, so
                // only the exact view instance held by that screen triggers the handler.
                if(account_act.confirmButton == v) {
                    // The selected account is a static field, so its value comes from whatever
                    // last set it on that class. A null or empty selection is only logged, and the
                    // screen still moves on to the main menu below.
                    if(AccountSelection.selectedAccount != null && !AccountSelection.selectedAccount.contentEquals("")) {
                        if(AccountSelection.selectedAccount != "") {
                            SharedPreferences prefsUniqueID = account_act.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();
                            prefsUniqueIDEditor.putString("ACA_ACCOUNT_ID", AccountSelection.selectedAccount);
                            // commit writes synchronously before the main menu starts, so the next
                            // screen can read the account id from the same preferences file at
                            // once.
                            prefsUniqueIDEditor.commit();
                        }
                        PathHelpers.logDebug(new StringBuilder("userid selected : "), AccountSelection.selectedAccount, "acapelavoices-accountselection");
                    } else
                        AppUtils.writeLog("acapelavoices-accountselection", "userid empty");

                    // Runs for both a stored and an empty selection; finish then removes this
                    // screen from the back stack.
                    Intent intent1 = new Intent();
                    intent1.setClass(account_act, MainMenu.class);
                    account_act.startActivity(intent1);
                    account_act.finish();
                }

                break;

            case 1:
                AlertMessage act1 = (AlertMessage) target;
                if(act1.actionButton == v) {
                    intent = new Intent();
                    // justCloseFlag takes priority over mainMenuFlag, so with both true the screen
                    // just closes. Only when both are false does it return to the voice manager,
                    // reusing an existing instance through REORDER_TO_FRONT and passing refresh as
                    // false.
                    if (act1.justCloseFlag == true)
                        act1.finish();
                    else if (act1.mainMenuFlag == true) {
                        intent.setClass(act1, MainMenu.class);
                        act1.startActivity(intent);
                        act1.finish();
                    } else {
                        intent.putExtra("refresh", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setClass(act1, AcattsandroidVoiceManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act1.startActivity(intent);
                        act1.finish();
                    }
                }

                break;

            case 2:
                CrashHandler crashHandler = (CrashHandler) target;
                if(crashHandler.yesButton == v) {
                    // The dialog is indeterminate and cannot be cancelled by the user, so it stays
                    // up until something calls dismiss on it. Both the task and the delayed
                    // runnable below receive it.
                    final ProgressDialog dialog = new ProgressDialog(crashHandler);
                    dialog.setMessage("Getting log...");
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.show();
                    // The task gets the activity and the dialog through fields before execute,
                    // because execute starts it on a background thread right away.
                    CrashLogTask task = new CrashLogTask();
                    task.activity = crashHandler;
                    task.progressDialog = dialog;
                    final AsyncTask crashTask = task.execute();
                    // Posting on the button's view runs the runnable on the UI thread 3000 ms
                    // after the click, handing it the running task, the dialog and 0.
                    crashHandler.yesButton.postDelayed(new DispatchRunnable(crashTask, dialog, 0), 3000);
                }
                // A separate check after the yes branch; the no button just closes the screen
                // without collecting anything.
                if(crashHandler.noButton == v)
                    crashHandler.finish();

                break;

            case 3:
                DisclaimerPolicy disclaimer_act = (DisclaimerPolicy) target;

                if(disclaimer_act.acceptButton == v) {

                    // Which storage permissions are checked depends on the platform level. API 30
                    // to 32 checks the first 3 entries of PERMISSIONS_LEGACY, below API 30 the
                    // first 4 entries of PERMISSIONS_STORAGE, and from API 33 (TIRAMISU) nothing
                    // is checked, so permissionsGranted stays true. The arrays must hold at least
                    // that many entries or the indexing throws.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    String[] permissionsBelowApi30 = AppUtils.PERMISSIONS_STORAGE;
                    String[] permissionsApi30To32 = AppUtils.PERMISSIONS_LEGACY;

                    boolean permissionsGranted = true;
                    // One denied permission is enough to know a request is needed, so the loop
                    // breaks there; the full list of missing permissions is rebuilt below.
                    if ((sdkVersion >= Build.VERSION_CODES.R) && (sdkVersion < Build.VERSION_CODES.TIRAMISU)) {
                        for (int i = 0; i < 3; i++) {
                            if (disclaimer_act.checkSelfPermission(permissionsApi30To32[i]) != PackageManager.PERMISSION_GRANTED) {
                                permissionsGranted = false;
                                break;
                            }
                        }
                    } else if (sdkVersion < Build.VERSION_CODES.R) {
                        for (int i = 0; i < 4; i++) {
                            if (disclaimer_act.checkSelfPermission(permissionsBelowApi30[i]) != PackageManager.PERMISSION_GRANTED) {
                                permissionsGranted = false;
                                break;
                            }
                        }
                    }

                    if (permissionsGranted) {
                        // The disclaimer flag is saved only when every checked permission is
                        // granted. On the request path nothing is stored and the screen stays
                        // open.
                        SharedPreferences.Editor preferencesEditor = disclaimer_act.preferences.edit();
                        preferencesEditor.putBoolean("ACA_PRIVACY_DISCLAIMER", true);
                        preferencesEditor.commit();

                        Intent intent1 = new Intent();
                        intent1.setClass(disclaimer_act, MainMenu.class);
                        disclaimer_act.startActivity(intent1);
                        disclaimer_act.finish();
                    } else {
                        // request only the permissions that are still missing
                        ArrayList<String> missingPermissions = new ArrayList<>();
                        if ((sdkVersion >= Build.VERSION_CODES.R) && (sdkVersion < Build.VERSION_CODES.TIRAMISU)) {
                            for (int i = 0; i < 3; i++) {
                                String permission = permissionsApi30To32[i];
                                if (disclaimer_act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                                    missingPermissions.add(permission);
                            }
                        } else if (sdkVersion < Build.VERSION_CODES.R) {
                            for (int i = 0; i < 4; i++) {
                                String permission = permissionsBelowApi30[i];
                                if (disclaimer_act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                                    missingPermissions.add(permission);
                            }
                        }
                        // The activity's permission result callback receives request code 101,
                        // which identifies this request.
                        disclaimer_act.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 101);
                    }
                }

                if(disclaimer_act.declineButton == v) {

                    // commit is synchronous, so the false flag is on disk before System.exit ends
                    // the process with status 1; an asynchronous apply might not finish first.
                    SharedPreferences.Editor preferencesEditor = disclaimer_act.preferences.edit();
                    preferencesEditor.putBoolean("ACA_PRIVACY_DISCLAIMER", false);
                    preferencesEditor.commit();
                    System.exit(1);

                }

                break;

            case 4:
                NetworkCheck network_act = (NetworkCheck) target;
                // Without a connection the retry click does nothing and the screen stays, so the
                // user can press again.
                if(network_act.retryButton == v)
                    if (network_act.hasConnection()) {
                        Intent intent1 = new Intent();
                        intent1.setClass(network_act, MainMenu.class);
                        network_act.startActivity(intent1);
                        network_act.finish();
                    }

                if(network_act.offlineButton == v) {
                    // Going offline opens the voice manager with refresh set to true, unlike the
                    // alert screen, which passes false.
                    intent = new Intent();
                    intent.putExtra("refresh", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(network_act, AcattsandroidVoiceManager.class);
                    network_act.startActivity(intent);
                    network_act.finish();
                }
                break;

            case 5:
                NewsSettings news_act = (NewsSettings) target;

                // Both answers store the choice as the string "1" or "0" rather than a boolean,
                // then move on to the main menu in the same way.
                if(news_act.yesButton == v) {
                    SharedPreferences.Editor prefsNEditor = news_act.preferences.edit();
                    prefsNEditor.putString("ACA_NEWS_PERMISSION", "1");
                    prefsNEditor.commit();

                    Intent intent1 = new Intent();
                    intent1.setClass(news_act, MainMenu.class);
                    news_act.startActivity(intent1);
                    news_act.finish();
                }

                if(news_act.noButton == v) {
                    SharedPreferences.Editor prefsNEditor = news_act.preferences.edit();
                    prefsNEditor.putString("ACA_NEWS_PERMISSION", "0");
                    prefsNEditor.commit();

                    Intent intent1 = new Intent();
                    intent1.setClass(news_act, MainMenu.class);
                    news_act.startActivity(intent1);
                    news_act.finish();
                }

                break;

            case 6:
                // Here the target is a runnable, not an activity, and the click cancels an install
                // download. It marks the observer session cancelled when one exists, marks the
                // downloader finished and closes the dialog.
                VoiceInstallUiRunnable install_ui = (VoiceInstallUiRunnable) target;
                VoiceDownloader downloader = install_ui.installer.installer;
                Observer session = downloader.observer;
                if (session != null)
                    session.cancelled = true;
                downloader.finished = true;

                install_ui.installer.dialog.dismiss();
                install_ui.installer.downloading = true;

                // notify requires holding the monitor of downloadLock, so the flag is set and the
                // notify sent inside this block. A thread waiting on downloadLock can then wake
                // and read downloadEnded as true. notify wakes at most one waiting thread.
                synchronized (install_ui.installer.downloadLock) {
                    install_ui.installer.downloadEnded = true;
                    install_ui.installer.downloadLock.notify();
                }

                break;
            case 7:
                final VoiceAutoInstall install_act = (VoiceAutoInstall) target;

                if (install_act.yesButton == v) {
                    // The prompt layout is hidden before the install starts, so its buttons cannot
                    // be pressed again while the install runs.
                    install_act.linearDisplay.setVisibility(View.GONE);
                    install_act.startVoiceInstall();
                }

                if (install_act.noButton == v) {
                    // Declining returns to the voice manager, reusing its instance through
                    // REORDER_TO_FRONT, and closes this screen.
                    Intent intent1 = new Intent();
                    intent1.setClass(install_act, AcattsandroidVoiceManager.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    install_act.startActivity(intent1);
                    install_act.finish();
                }

                break;

            case 8:
            {
                SettingsView settings_view = (SettingsView) target;
                intent = new Intent();

                // Menu buttons open other screens without finishing this one; REORDER_TO_FRONT
                // brings an existing instance forward instead of stacking a new one. menubutton5,
                // which other screens use to open settings, has no case here.
                switch (v.getId()) {
                    case R.id.menubutton1:
                        intent.setClass(settings_view, AcattsandroidVoiceManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent);
                        break;

                    case R.id.menubutton2:
                        intent.setClass(settings_view, MovView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent);
                        break;

                    case R.id.menubutton3:
                        intent.setClass(settings_view, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent);
                        break;

                    case R.id.menubutton4:
                        intent.setClass(settings_view, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent);
                        break;

                    case R.id.menubutton6:
                        intent.setClass(settings_view, HelpView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent);
                        break;

                    case R.id.checkBoxPrepro: {
                        // The check box has already toggled when onClick runs, so isChecked gives
                        // the new state. That state is both stored and applied to the files below.
                        boolean isCheck = settings_view.preproCheckBox.isChecked();
                        SharedPreferences prefsUniqueID = settings_view.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();

                        AppUtils.writeLog("acapelavoices-settings", "full prepro : " + isCheck);
                        prefsUniqueIDEditor.putBoolean("ACA_FULL_PREPRO", isCheck);
                        prefsUniqueIDEditor.commit();

                        // Below Android Q (API 29) the folder is resolved under the legacy storage
                        // root; from Q on, under the app's external files directory. A fixed
                        // subfolder name is appended to either.
                        final String acaPath = PathJoiner.join(
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null), "/acapelavoices");

                        File cfg_dir = new File(acaPath);
                        // The config directory is passed together with the new state, so the files
                        // follow the preference just stored.
                        VoiceUtils.toggleBnxComments(cfg_dir, isCheck);

                        VoiceUtils.sendForceReloadBroadcast(settings_view);
                        VoiceUtils.sendForceReloadBroadcast(settings_view);

                        break;
                    }

                    case R.id.checkBoxSlash: {
                        // The new state is stored and also sent as an extra on a settings update
                        // broadcast, so listeners get the value without reading preferences.
                        boolean isCheck = settings_view.slashCheckBox.isChecked();
                        SharedPreferences prefsUniqueID = settings_view.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();

                        AppUtils.writeLog("acapelavoices-settings", "slash enabled" + isCheck);
                        prefsUniqueIDEditor.putBoolean("ACA_DEACTIVATE_SLASH_PONUNCIATION", isCheck);
                        prefsUniqueIDEditor.commit();

                        intent = new Intent("com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");
                        intent.putExtra("ACA_DEACTIVATE_SLASH_PONUNCIATION", isCheck);
                        BroadcastHelper b = BroadcastHelper.getInstance(settings_view);
                        b.sendBroadcast(intent);

                        break;
                    }

                    case R.id.checkBoxForceVoice: {
                        boolean isCheck = settings_view.forceVoiceCheckBox.isChecked();
                        SharedPreferences prefsUniqueID = settings_view.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();

                        AppUtils.writeLog("acapelavoices-settings", "Default voice force use " + isCheck);
                        // The voice switch options are shown only when the default voice is not
                        // forced. For example, checking the box hides them and unchecking it shows
                        // them again.
                        if (isCheck == false)
                            settings_view.voiceSwitchLayout.setVisibility(View.VISIBLE);
                        else
                            settings_view.voiceSwitchLayout.setVisibility(View.GONE);

                        prefsUniqueIDEditor.putBoolean("ACA_FORCE_DEFAULTVOICE_USE", isCheck);
                        prefsUniqueIDEditor.commit();

                        // Called after commit, so it runs with the new value already written.
                        settings_view.updateNotificationEnabled();

                        // Two broadcasts go out. The first carries the new force flag as an extra;
                        // the second has no extras and only signals that the voice choice changed.
                        Intent intent1 = new Intent("com.lorrirex.android.FORCE_DEFAULT_VOICE_NOTIFICATION");
                        intent1.putExtra("ACA_FORCE_DEFAULTVOICE_USE", isCheck);
                        BroadcastHelper broadcast = BroadcastHelper.getInstance(settings_view);
                        broadcast.sendBroadcast(intent1);

                        // send a notification to notify change
                        Intent intent2 = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                        broadcast.sendBroadcast(intent2);

                        break;
                    }

                    case R.id.checkBoxNotification: {
                        // These buttons hand the click to the settings screen itself, which shows
                        // its own dialogs.
                        settings_view.applyNotificationSetting();
                        break;
                    }

                    case R.id.buttonSpeechRate: {
                        settings_view.showSpeedDialog();
                        break;
                    }

                    case R.id.buttonVolume: {
                        settings_view.showVolumeDialog();
                        break;
                    }

                    case R.id.buttonPitch: {
                        settings_view.showPitchDialog();
                        break;
                    }

                    case R.id.buttonPunctuationPause: {
                        settings_view.showPunctuationPauseDialog();
                        break;
                    }

                    case R.id.buttonTTSSettings: {
                        // Opens the system text-to-speech settings by action string rather than by
                        // class, so the platform resolves which screen handles it.
                        Intent intent1 = new Intent();
                        intent1.setAction("com.android.settings.TTS_SETTINGS");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent1);
                        break;
                    }


                    case R.id.buttonVoiceSwitch: {
                        Intent intent1 = new Intent();
                        intent1.setClass(settings_view, VoiceSwitchView.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settings_view.startActivity(intent1);
                        break;
                    }

                    case R.id.buttonExportDico: {
                        // Export, import and reset are also delegated to the settings screen;
                        // import and reset first show a dialog there.
                        settings_view.exportUserDictionary();
                        break;
                    }

                    case R.id.buttonImportDico: {
                        settings_view.showImportDialog();
                        break;
                    }

                    case R.id.buttonResetDico: {
                        settings_view.showResetDialog();
                        break;
                    }
                }
                break;
            }

            case 9:
                intent = new Intent();
                AcattsandroidVoiceManager voiceManager_act = (AcattsandroidVoiceManager) target;

                switch (v.getId()) {
                    case R.id.menubutton2:
                        intent.setClass(voiceManager_act, MovView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceManager_act.startActivity(intent);
                        break;

                    case R.id.menubutton3:
                        intent.setClass(voiceManager_act, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceManager_act.startActivity(intent);
                        break;

                    case R.id.menubutton4:
                        intent.setClass(voiceManager_act, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceManager_act.startActivity(intent);
                        break;

                    case R.id.menubutton5:
                        intent.setClass(voiceManager_act, SettingsView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceManager_act.startActivity(intent);
                        break;

                    case R.id.menubutton6:
                        intent.setClass(voiceManager_act, HelpView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceManager_act.startActivity(intent);
                        break;

                    case R.id.buttonReload:
                        // A reload is allowed only when neither installing nor downloading is
                        // true. It restarts the main menu with CLEAR_TOP, dropping the screens
                        // above it, and passes exit as false.
                        if ((voiceManager_act.installing == false) && (voiceManager_act.downloading == false)) {
                            Context ctx_exit = voiceManager_act.getApplicationContext();
                            Intent quit = new Intent(ctx_exit, MainMenu.class);
                            quit.putExtra("exit", false);
                            quit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            voiceManager_act.startActivity(quit);
                            voiceManager_act.finish();
                        } else {
                            // While an install or download is running, the click opens the
                            // auto-install screen instead, with message set to false, and this
                            // screen stays open.
                            Intent intent1 = new Intent();
                            intent1.putExtra("message", false);
                            intent1.setClass(voiceManager_act.getApplicationContext(), VoiceAutoInstall.class);
                            voiceManager_act.startActivity(intent1);
                        }
                        break;
                }
                break;

            case 10:
                intent = new Intent();
                VoiceSwitchView voiceSwitchView_act = (VoiceSwitchView) target;

                switch (v.getId()) {
                    case R.id.menubutton1:
                        intent.setClass(voiceSwitchView_act, AcattsandroidVoiceManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.menubutton2:
                        intent.setClass(voiceSwitchView_act, MovView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.menubutton3:
                        intent.setClass(voiceSwitchView_act, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.menubutton4:
                        intent.setClass(voiceSwitchView_act, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.menubutton5:
                        intent.setClass(voiceSwitchView_act, SettingsView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.menubutton6:
                        intent.setClass(voiceSwitchView_act, HelpView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        voiceSwitchView_act.startActivity(intent);
                        break;

                    case R.id.button_validate:
                        // Without both language lists there is nothing to choose from, so the
                        // screen closes without changing the stored voices or sending a broadcast.
                        if ((voiceSwitchView_act.latinLanguages == null) || (voiceSwitchView_act.arabicLanguages == null)) {
                            voiceSwitchView_act.finish();
                            break;
                        }
                        if ((voiceSwitchView_act.latinLanguages.length == 0) || (voiceSwitchView_act.arabicLanguages.length == 0)) {
                            voiceSwitchView_act.finish();
                            break;
                        }
                        String latinvoice = "";
                        String arabicvoice = "";

                        // Each list item is split on "-", and only a three-part value gives a
                        // voice, namely its third part. For example, "a-b-c" yields "c", while
                        // "a-b" or "a-b-c-d" leave the voice empty, and that empty value is stored
                        // as it is.
                        int selected = voiceSwitchView_act.latinSpinner.getSelectedItemPosition();
                        String[] splittedStr = voiceSwitchView_act.latinLanguages[selected].split("-");

                        if (splittedStr.length == 3)
                            latinvoice = splittedStr[2];

                        selected = voiceSwitchView_act.arabicSpinner.getSelectedItemPosition();
                        splittedStr = voiceSwitchView_act.arabicLanguages[selected].split("-");

                        if (splittedStr.length == 3)
                            arabicvoice = splittedStr[2];

                        // The third voice key is always stored as an empty string next to the two
                        // chosen voices.
                        SharedPreferences prefsUniqueID = voiceSwitchView_act.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();

                        prefsUniqueIDEditor.putString("ACA_LATIN_VOICE", latinvoice);
                        prefsUniqueIDEditor.putString("ACA_ARABIC_VOICE", arabicvoice);
                        prefsUniqueIDEditor.putString("ACA_RUSSIAN_VOICE", "");
                        prefsUniqueIDEditor.commit();

                        AppUtils.writeLog("acapelavoices-voiceswitch", "latinvoice : " + latinvoice + " - arabicvoice : " + arabicvoice);
                        // Send a notification to notify change
                        Intent intent1 = new Intent("com.lorrirex.android.SET_SWITCH_VOICES_NOTIFICATION");
                        // The broadcast repeats the three stored values as extras, so listeners
                        // get them without reading preferences.
                        intent1.putExtra("ACA_LATIN_VOICE", latinvoice);
                        intent1.putExtra("ACA_ARABIC_VOICE", arabicvoice);
                        intent1.putExtra("ACA_RUSSIAN_VOICE", "");
                        BroadcastHelper b;
                        b = BroadcastHelper.getInstance(voiceSwitchView_act);
                        b.sendBroadcast(intent1);


                        // The screen closes only after the preferences are committed and the
                        // broadcast is sent.
                        voiceSwitchView_act.finish();

                        break;
                }
                break;

            case 11:
                // Clicks from the dictionary screen go to a separate method that keeps its own
                // Intent and local state.
                handleQuariVoClick(v);
                break;

            case 12:
                intent = new Intent();
                HelpView helpView_act = (HelpView) target;

                switch (v.getId()) {

                    case R.id.menubutton1:
                        intent.setClass(helpView_act, AcattsandroidVoiceManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        helpView_act.startActivity(intent);
                        break;

                    case R.id.menubutton2:
                        intent.setClass(helpView_act, MovView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        helpView_act.startActivity(intent);
                        break;

                    case R.id.menubutton3:
                        intent.setClass(helpView_act, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        helpView_act.startActivity(intent);
                        break;

                    case R.id.menubutton4:
                        intent.setClass(helpView_act, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        helpView_act.startActivity(intent);
                        break;

                    case R.id.menubutton5:
                        intent.setClass(helpView_act, SettingsView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        helpView_act.startActivity(intent);
                        break;

                    case R.id.buttonFAQ: {
                        Uri uriUrl = Uri.parse("https://www.tts-vendor.example/tts-voices-googleplay-instructions/");
                        // ACTION_VIEW leaves the choice of app for the link to the platform.
                        helpView_act.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
                        break;
                    }

                    case R.id.buttonPrivacyPolicy: {
                        Intent intent1 = new Intent();
                        // NEW_TASK together with CLEAR_TASK starts the disclaimer in a fresh task
                        // and removes every screen of the old one; the help screen is finished as
                        // well.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.setClass(helpView_act, DisclaimerPolicy.class);
                        helpView_act.startActivity(intent1);
                        helpView_act.finish();
                        break;
                    }

                    case R.id.buttonDico: {
                        helpView_act.sendUserDictionaries();
                        break;
                    }

                    case R.id.buttonRestore: {
                        break;
                    }

                    case R.id.buttonReinstallVoices: {
                        // Reinstalling goes through the auto-install screen with message set to
                        // false and closes the help screen.
                        Intent intent1 = new Intent();
                        intent1.putExtra("message", false);
                        intent1.setClass(helpView_act, VoiceAutoInstall.class);
                        helpView_act.startActivity(intent1);
                        helpView_act.finish();
                        break;
                    }

                    case R.id.buttonLog: {
                        helpView_act.showNoVoiceDialog();
                        break;
                    }

                    case R.id.buttonQuit: {
                        // A reload broadcast goes out before the return to the main menu with
                        // CLEAR_TOP, which removes the screens above it in the stack.
                        VoiceUtils.sendForceReloadBroadcast(helpView_act);

                        Intent intent1 = new Intent(helpView_act, MainMenu.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        helpView_act.startActivity(intent1);
                        helpView_act.finish();
                        break;
                    }
                }
                break;

            default: {
                intent = new Intent();
                int id = v.getId();
                // Any kind not matched above lands here, so the target must be a MovView. There is
                // no menubutton2 case, because that is the button other screens use to open this
                // one.
                MovView act = (MovView) target;

                switch (id) {
                    case R.id.menubutton1:
                        intent.setClass(act, AcattsandroidVoiceManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intent);
                        break;

                    case R.id.menubutton3:
                        intent.setClass(act, AcattsandroidVoiceReader.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intent);
                        break;

                    case R.id.menubutton4:
                        intent.setClass(act, QuariVoView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intent);
                        break;

                    case R.id.menubutton5:
                        intent.setClass(act, SettingsView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intent);
                        break;

                    case R.id.menubutton6:
                        intent.setClass(act, HelpView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intent);
                        break;

                    case R.id.LoginButton:
                        // Login is checked before password, so an empty login shows the
                        // login-empty message and the password is not checked. Only when both
                        // fields have text are they stored and verified.
                        if (act.mov_edit_login.getText().toString().contentEquals("")) {
                            act.statusText.setText(act.getString(R.string.login) + " " + act.getString(R.string.empty));
                        } else {
                            if (act.mov_edit_password.getText().toString().contentEquals("")) {
                                act.statusText.setText(act.getString(R.string.password) + " " + act.getString(R.string.empty));
                            } else {
                                SharedPreferences prefsUniqueID = act.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsUniqueIDEditor = prefsUniqueID.edit();

                                // Both values go to preferences and to the screen's own fields
                                // before checkLoginPassword is called, so it runs with them
                                // already set.
                                prefsUniqueIDEditor.putString("ACA_MOV_LOGIN", act.mov_edit_login.getText().toString());
                                prefsUniqueIDEditor.putString("ACA_MOV_PWD", act.mov_edit_password.getText().toString());
                                prefsUniqueIDEditor.commit();

                                act.login = act.mov_edit_login.getText().toString();
                                act.password = act.mov_edit_password.getText().toString();

                                act.checkLoginPassword();
                            }
                        }
                        break;

                    case R.id.FaqButton:
                        Uri uriUrl = Uri.parse("https://www.tts-vendor.example/solutions/my-own-voice/");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        act.startActivity(launchBrowser);
                        break;

                    case R.id.DownloadVoiceButton:
                        act.progressBar.setVisibility(View.VISIBLE);
                        try {
                            // The row is taken from voicesJson at the spinner's position; the
                            // progress bar is made visible just before this.
                            JSONObject row = act.voicesJson.getJSONObject(act.voiceSpinner.getSelectedItemPosition());
                            String version = "";
                            String voice = "";

                            // The first pass over the keys collects the version and voice name. A
                            // missing key leaves the empty string, which is then passed to every
                            // task.
                            Iterator keyIterator = row.keys();

                            while (keyIterator.hasNext()) {
                                String currentKey = (String) keyIterator.next();
                                Object currentValue = row.get(currentKey);
                                if (currentKey.contentEquals("VoiceVersion"))
                                    version = currentValue.toString();
                                if (currentKey.contentEquals("Voice"))
                                    voice = currentValue.toString();
                            }

                            // The second pass handles the url array. Each entry starts its own
                            // background task, and pendingDownloads ends equal to the number of
                            // entries; for example, a row with two urls sets it to 2 and starts
                            // two tasks.
                            Iterator urlKeyIterator = row.keys();
                            JSONArray url_object;

                            while (urlKeyIterator.hasNext()) {
                                String currentKey = (String) urlKeyIterator.next();
                                Object currentValue = row.get(currentKey);
                                if (currentKey.contentEquals("url")) {
                                    String[] url_array;

                                    url_object = row.getJSONArray("url");
                                    act.pendingDownloads = 0;

                                    for (int i = 0; i < url_object.length(); i++) {
                                        act.pendingDownloads++;
                                        url_array = new String[3];
                                        // Escaped slashes become plain ones, so "a\/b" becomes
                                        // "a/b". Each task gets the url, the version and the
                                        // voice, in that order.
                                        url_array[0] = url_object.getString(i).replace("\\/", "/");
                                        url_array[1] = version;
                                        url_array[2] = voice;
                                        new JalvaRelTask(act, 0).execute(url_array);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                }

                break;
            }
        }
    }

    /**
     * Handles clicks from the dictionary screen: menu navigation, setting and deleting entries in
     * the selected user dictionary file, listing its words, and speaking the entry or its
     * transcription. dictionaryName is a static field of the screen class and must be non-empty
     * for any file work.
     */
    private void handleQuariVoClick(View v) {
        boolean found;
        boolean writeOutput;
        final QuariVoView dico_act = (QuariVoView) target;
        AlertDialog.Builder builder;
        String toTTS;
        String language;
        String voicename;
        String selected_value;
        // A single Intent serves the menu cases; the other cases build whatever they need.
        Intent intent = new Intent();

        switch (v.getId()) {

            case R.id.menubutton1:
                intent.setClass(dico_act, AcattsandroidVoiceManager.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dico_act.startActivity(intent);
                break;

            case R.id.menubutton2:
                intent.setClass(dico_act, MovView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dico_act.startActivity(intent);
                break;

            case R.id.menubutton3:
                intent.setClass(dico_act, AcattsandroidVoiceReader.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dico_act.startActivity(intent);
                break;

            case R.id.menubutton5:
                intent.setClass(dico_act, SettingsView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dico_act.startActivity(intent);
                break;

            case R.id.menubutton6:
                intent.setClass(dico_act, HelpView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dico_act.startActivity(intent);
                break;

            case R.id.setEntryButton:
                String entry = dico_act.entry.getText().toString();
                String transcription = dico_act.editTextTranscription.getText().toString();
                // The part-of-speech position must be 0 to 8 to index posCodes. Any other value,
                // such as -1 when nothing is selected, stops here without a message.
                int nature = dico_act.mLangNature.getSelectedItemPosition();
                String pos;

                if ((nature >= 0) && (nature < 9))
                    pos = DicoFiles.posCodes[nature];
                else
                    break;

                // The voice selection is checked in steps. With no voice list, or an index above
                // its length, a failure toast is shown; an index equal to the length, or a
                // negative one, stops without a message. Example with three voices: index 3 stops
                // with no message, index 4 shows the toast.
                if (dico_act.voices != null) {
                    if (dico_act.selectedVoiceIndex <= dico_act.voices.length) {
                        if ((dico_act.selectedVoiceIndex >= 0) && (dico_act.selectedVoiceIndex < dico_act.voices.length))
                            dico_act.voices[dico_act.selectedVoiceIndex].split("-");
                        else
                            break;
                    } else {
                        toTTS = dico_act.getString(R.string.failure);
                        Toast toast = Toast.makeText(dico_act.getBaseContext(), toTTS, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        break;
                    }
                } else {
                    toTTS = dico_act.getString(R.string.failure);
                    Toast toast = Toast.makeText(dico_act.getBaseContext(), toTTS, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    break;
                }

                // The leading marker is toggled, so "#abc" becomes "abc" and "abc" becomes "#abc".
                // replace removes every "#", so "#a#b" becomes "ab".
                if (transcription.startsWith("#"))
                    transcription = transcription.replace("#", "");
                else
                    transcription = "#" + transcription;

                found = false;
                // All four values must be non-null and non-empty; otherwise found stays false and
                // the failure toast is shown.
                if ((entry != null) && (pos != null) && (transcription != null) && (QuariVoView.dictionaryName != null)
                        && !entry.contentEquals("") && !pos.contentEquals("") && !transcription.contentEquals("")
                        && !QuariVoView.dictionaryName.contentEquals("")) {
                    String trimmedEntry = entry.trim();
                    String trimmedTranscription = transcription.trim();

                    // The dictionary name is mapped to a file name. The encoding read for that
                    // file is used for reading, and also for writing when the file has no UTF-8
                    // byte order mark.
                    String dicoName = DicoFiles.toDicoFileName(QuariVoView.dictionaryName);
                    String dicoLanguage = DicoFiles.readDicoLanguage(dicoName);

                    // The file path uses the same storage root choice as the settings path: the
                    // legacy root below API 29, the app's external files directory from API 29 on.
                    File dicoFile = new File(((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null))
                            + "/acapelavoices" + "/userdicos/" + dicoName);

                    boolean newEntry = true;
                    try {
                        // A null reader means no file work is done and found stays false.
                        BufferedReader myreader = DicoFiles.openDicoReader(dicoFile, dicoLanguage);
                        if (myreader != null) {
                            String tmpstr = "";
                            String readUserDicoLine;
                            String[] stringArray;

                            // an existing entry is replaced, otherwise the entry is appended
                            try {
                                // Every line is kept in order; only three-field lines whose first
                                // field equals the trimmed entry are replaced with the new part of
                                // speech and transcription. For example, an existing
                                // "cat\tN\t#kat" line for the entry "cat" is rewritten in place,
                                // and if several lines match, each is rewritten. All other lines,
                                // including those without three fields, are copied unchanged with
                                // "\r\n" endings.
                                while ((readUserDicoLine = myreader.readLine()) != null) {
                                    stringArray = readUserDicoLine.split("\t");
                                    if (stringArray.length == 3) {
                                        if (stringArray[0].contentEquals(trimmedEntry)) {
                                            tmpstr += trimmedEntry + "\t" + pos + "\t" + trimmedTranscription + "\r\n";
                                            newEntry = false;
                                        } else
                                            tmpstr += readUserDicoLine + "\r\n";
                                    } else
                                        tmpstr += readUserDicoLine + "\r\n";
                                }
                            } finally {
                                // Closing in finally releases the file before it is reopened for
                                // writing, even if a read fails.
                                myreader.close();
                            }

                            // With no match, the new line goes at the end of the file.
                            if (newEntry)
                                tmpstr += trimmedEntry + "\t" + pos + "\t" + trimmedTranscription + "\r\n";

                            OutputStreamWriter myWriter;
                            // Files without a BOM are written with the dictionary's charset name,
                            // and files with one use the platform default charset. Opening with
                            // append set to false truncates the file, so the text built above
                            // replaces its whole content.
                            if(!DicoFiles.hasUtf8Bom(dicoFile))
                                myWriter = new OutputStreamWriter(new FileOutputStream(dicoFile.getAbsolutePath(), false), dicoLanguage);
                            else
                                myWriter = new OutputStreamWriter(new FileOutputStream(dicoFile.getAbsolutePath(), false));

                            try {
                                myWriter.write(tmpstr);
                            } finally {
                                myWriter.close();
                            }
                            // found becomes true only after the write ends without an exception.
                            found = true;
                        }
                    } catch (FileNotFoundException e) {
                        // A failure is only logged; found stays false and the failure toast
                        // follows.
                        AppUtils.writeLog("acapelavoices-dicomanager", "setUserDicoEntry failed : " + e.toString());
                    } catch (IOException e) {
                        AppUtils.writeLog("acapelavoices-dicomanager", "setUserDicoEntry failed : " + e.toString());
                    }
                }

                if (found == true) {
                    // On success, a reload broadcast goes out, the input fields are cleared, and
                    // the word list is reloaded from the file and redrawn.
                    VoiceUtils.sendForceReloadBroadcast(dico_act);
                    if (found == true)
                        toTTS = dico_act.getString(R.string.dico_entry_set);
                    else
                        toTTS = dico_act.getString(R.string.failure);

                    dico_act.entry.setText("");
                    dico_act.editTextTranscription.setText("");
                    // Update entries
                    dico_act.wordEntries = DicoFiles.listDicoEntries(QuariVoView.dictionaryName);
                    dico_act.refreshWordList();
                } else {
                    toTTS = dico_act.getString(R.string.failure);
                }

                // The toast shows whichever message was chosen above, success or failure.
                Toast toast = Toast.makeText(dico_act.getBaseContext(), toTTS, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;

            case R.id.deleteEntryButton:

                found = false;
                entry = dico_act.entry.getText().toString();
                // Deletion needs a non-empty entry and a selected dictionary; otherwise nothing is
                // read or written and found stays false.
                if ((entry == null) || (QuariVoView.dictionaryName == null) || (entry.contentEquals("")) || (QuariVoView.dictionaryName.contentEquals("")))
                    writeOutput = false;
                else
                    writeOutput = true;

                if (writeOutput) {
                    entry = entry.trim();

                    String dicoName = DicoFiles.toDicoFileName(QuariVoView.dictionaryName);
                    String dicoLanguage = DicoFiles.readDicoLanguage(dicoName);

                    File dicoFile = new File(((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null))
                            + "/acapelavoices" + "/userdicos/" + dicoName);

                    found = false;
                    BufferedReader myreader;
                    String tmpstr = "";
                    String readUserDicoLine;
                    try {
                        myreader = DicoFiles.openDicoReader(dicoFile, dicoLanguage);
                        if (myreader != null) {
                            String[] stringArray;

                            try {
                                // Every three-field line whose first field equals the trimmed
                                // entry is dropped and sets found, while all other lines are kept
                                // in order. The file is rewritten even when nothing matched, with
                                // the same text and "\r\n" endings.
                                while ((readUserDicoLine = myreader.readLine()) != null) {
                                    stringArray = readUserDicoLine.split("\t");
                                    if (stringArray.length == 3) {
                                        if (!stringArray[0].contentEquals(entry))
                                            tmpstr += readUserDicoLine + "\r\n";
                                        else
                                            found = true;
                                    } else
                                        tmpstr += readUserDicoLine + "\r\n";
                                }
                            } finally {
                                myreader.close();
                            }

                            OutputStreamWriter myWriter;
                            // The same encoding rule applies as when setting an entry: the
                            // dictionary charset without a BOM, the platform default with one.
                            if(!DicoFiles.hasUtf8Bom(dicoFile))
                                myWriter = new OutputStreamWriter(new FileOutputStream(dicoFile.getAbsolutePath(), false), dicoLanguage);
                            else
                                myWriter = new OutputStreamWriter(new FileOutputStream(dicoFile.getAbsolutePath(), false));

                            try {
                                myWriter.write(tmpstr);
                            } finally {
                                myWriter.close();
                            }
                        }
                    } catch (UnsupportedEncodingException | FileNotFoundException e) {
                        // UnsupportedEncodingException, raised when the charset name is not
                        // supported, is caught here together with FileNotFoundException; both are
                        // only logged.
                        AppUtils.writeLog("acapelavoices-dicomanager", "userdico creation failed");
                    } catch (IOException ex) {
                        AppUtils.writeLog("acapelavoices-dicomanager", "userdico creation failed");
                    }
                }

                // wordEntries is reloaded only after a removal, but the list is redrawn in both
                // cases.
                if (found == true) {

                    VoiceUtils.sendForceReloadBroadcast(dico_act);

                    if (found == true)
                        toTTS = dico_act.getString(R.string.dico_entry_removed);
                    else
                        toTTS = dico_act.getString(R.string.failure);

                    dico_act.entry.setText("");
                    dico_act.editTextTranscription.setText("");
                    dico_act.wordEntries = DicoFiles.listDicoEntries(QuariVoView.dictionaryName);
                } else {
                    toTTS = dico_act.getString(R.string.failure);
                }

                dico_act.refreshWordList();
                toast = Toast.makeText(dico_act.getBaseContext(), toTTS, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;

            case R.id.dicoContentButton: {
                // Without a selected dictionary the click does nothing.
                if ((QuariVoView.dictionaryName == null) || (QuariVoView.dictionaryName.contentEquals("")))
                    break;

                // wordEntries is refreshed from the file, while the dialog below builds its own
                // word list.
                dico_act.wordEntries = DicoFiles.listDicoEntries(QuariVoView.dictionaryName);

                String[] dicoContent;
                if (QuariVoView.dictionaryName.contentEquals(""))
                    dicoContent = null;
                else {
                    String dicoName = DicoFiles.toDicoFileName(QuariVoView.dictionaryName);
                    String dicoLanguage = DicoFiles.readDicoLanguage(dicoName);

                    File dicoFile = new File(((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? PathHelpers.legacyStorageRoot() : PathHelpers.externalFilesDir(acapelavoices.instance, null, null))
                            + "/acapelavoices" + "/userdicos/" + dicoName);

                    // If reading fails partway, the words read up to that point are still shown.
                    ArrayList<String> words = new ArrayList<>();
                    try {
                        BufferedReader myreader = DicoFiles.openDicoReader(dicoFile, dicoLanguage);
                        if (myreader != null) {
                            int lineIndex = 0;
                            String readUserDicoLine;
                            while ((readUserDicoLine = myreader.readLine()) != null) {
                                // entries start after the first three lines
                                if (lineIndex > 2) {
                                    // The first three lines (indexes 0 to 2) are skipped. From
                                    // index 3 on, a three-field line contributes its first field,
                                    // so a fourth line "cat\tN\t#kat" adds "cat".
                                    String[] stringArray = readUserDicoLine.split("\t");
                                    if (stringArray.length == 3)
                                        words.add(stringArray[0]);
                                }
                                lineIndex++;
                            }
                            myreader.close();
                        }
                    } catch (FileNotFoundException e) {
                        AppUtils.writeLog("acapelavoices-dicomanager", "listDicoContent failed");
                    } catch (IOException e) {
                        AppUtils.writeLog("acapelavoices-dicomanager", "listDicoContent failed");
                    }
                    dicoContent = words.toArray(new String[words.size()]);
                }

                // The array is stored on the screen and also shown as the dialog's items; item
                // clicks go to a DicoItemClickListener created with the screen and 2.
                dico_act.transcriptionEntries = dicoContent;
                builder = new AlertDialog.Builder(dico_act);
                builder.setTitle(dico_act.getString(R.string.dictionary_content));
                builder.setItems(dico_act.transcriptionEntries, new DicoItemClickListener(dico_act, 2));
                builder.create().show();
                break;
            }

            case R.id.speakEntryButton:
                // Nothing is spoken unless the screen's TextToSpeech instance exists. QUEUE_FLUSH
                // drops any speech still queued.
                if (dico_act.tts != null) {
                    toTTS = dico_act.entry.getText().toString();
                    dico_act.tts.speak(toTTS, TextToSpeech.QUEUE_FLUSH, null);
                }

                break;

            case R.id.speakTranscriptionButton:
                if (dico_act.tts != null) {
                    toTTS = dico_act.editTextTranscription.getText().toString();
                    // A transcription that starts with "#" has every "#" removed and is passed to
                    // joinParts between the "\prn=" and "\" markers.
                    if (toTTS.startsWith("#")) {
                        toTTS = toTTS.replace("#", "");
                        dico_act.tts.speak(PathHelpers.joinParts("\\prn=", toTTS, "\\"), TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        if (dico_act.voices != null) {
                            // Otherwise the text is spoken only when the selected voice entry
                            // splits into three parts on "-". The text is then passed both as the
                            // words to speak and as the value of a render parameter in the params
                            // map.
                            if (dico_act.selectedVoiceIndex < dico_act.voices.length) {
                                String[] splitstr = dico_act.voices[dico_act.selectedVoiceIndex].split("-");
                                if (splitstr.length == 3) {
                                    language = splitstr[0];
                                    voicename = splitstr[1];
                                    selected_value = splitstr[2];

                                    HashMap<String, String> myHashRender = new HashMap<String, String>();
                                    myHashRender.put("com.lorrirex.android.tts:prn", toTTS);

                                    dico_act.tts.speak(toTTS, TextToSpeech.QUEUE_FLUSH, myHashRender);
                                }
                            }
                        }
                    }
                }

                break;

        }
    }
}
