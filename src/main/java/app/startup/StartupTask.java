/*
 * Dispatches work by the taskId fixed at construction: run() casts target to the type that id
 * expects and performs that job, and toString() differs only for id 0. Id 15 drives the main
 * menu's startup gates in runStartupChecks(); when every gate passes, it schedules a daily
 * listener job, sets the shared refresh flag and opens the voice manager. Id 7 then handles the
 * voice manager's incoming intent and, when that flag or its own checks call for it, rebuilds the
 * voice list, the voicelist file and the cached lists. Id 11 is the background account and rights
 * check run by the listener job, and ids 12 and 14 start ids 11 and 13 on a new thread with
 * themselves as target, so those two reach their service through a nested StartupTask. The other
 * ids are small UI or library callbacks, and state is shared mainly through the ACA_UNIQUE_ID
 * preferences and static fields on the activity classes.
 */
package app.startup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.activity.PathHelpers;
import androidx.appcompat.app.x_2;
import androidx.core.app.VoiceListReloadTask;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ClampedScroller;
import androidx.core.widget.ListViewAutoScrollHelper;
import androidx.core.widget.ListViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.PathJoiner;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import app.tts.util.StateController;
import app.tts.util.VoiceUtils;
import b0.DrawerDragCallback;
import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.listenerservice.AcaListenerJobService;
import com.lorrirex.android.listenerservice.AcaListenerService;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.mov.MovView;
import com.lorrirex.android.popupwindows.AccountSelection;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.popupwindows.DisclaimerPolicy;
import com.lorrirex.android.popupwindows.NetworkCheck;
import com.lorrirex.android.popupwindows.NewsSettings;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.u_2;
import com.google.common.util.concurrent.Futures;
import app.voice.VoiceDownloader;
import app.voice.VoiceItemClickListener;
import app.voice.VoiceItemLongClickListener;
import app.voice.VoiceListAdapter;
import app.voice.VoiceManagerTask;
import app.voice.VoiceListTask;
import broadcast.BroadcastHelper;
import voice.VoiceApi;
import app.util.Utils;
import garmedor.util.AppUtils;
import app.quarivo.DicoFiles;
import x0.MainMenuHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runnable that performs one of several tasks, selected by the task id given at construction.
 */
public final class StartupTask implements Runnable {
    /**
     * Selects the branch in run() and toString(). Ids 0 to 15 have their own cases and any other
     * value falls to the default branch, which treats target as a MovView.
     */
    public final int taskId;
    /**
     * Object the chosen branch casts and works on, so its runtime type must match taskId or run()
     * throws ClassCastException. For ids 11 and 13 it is another StartupTask whose own target is
     * the service.
     */
    public final Object target;

    /**
     * Stores both values unchanged; nothing is checked until run() casts target for the chosen id.
     */
    public StartupTask(Object target, int id) {
        this.taskId = id;
        this.target = target;
    }

    /**
     * The id argument is not read; this overload always selects task 10 for an o_2 target.
     */
    public StartupTask(com.android.billingclient.api.o_2 target, int id) {
        this.taskId = 10;
        this.target = target;
    }

    /**
     * Walks the startup gates in a fixed order: disclaimer consent, runtime permissions, account,
     * news preference, network, then server checks on user, device and app version. Each failed
     * gate starts a screen, finishes the menu and ends the method, so the later steps only run
     * once all earlier ones passed. Runs on the MainMenu held by the MainMenuHolder target.
     */
    private final void runStartupChecks() {
        MainMenu menu = ((MainMenuHolder) this.target).mainMenu;
        // This preferences file holds the first-start flag, consent flag, account id, news
        // permission and voice-list refresh flag read and written across this method and task 7.
        SharedPreferences startPreferences = menu.getApplicationContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install counts as a first start; the
        // flag is only written false near the end of the checks.
        menu.firstStart = startPreferences.getBoolean("ACA_FIRST_START", true);
        // Consent not recorded yet: the disclaimer screen is shown and the menu finishes, so no
        // other check runs on this launch.
        if (!startPreferences.getBoolean("ACA_PRIVACY_DISCLAIMER", false)) {
            Intent intent = new Intent();
            intent.setClass(menu, DisclaimerPolicy.class);
            menu.startActivity(intent);
            menu.finish();
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            boolean permissionsMissing = false;
            // API 30 to 32 checks the first three entries of PERMISSIONS_LEGACY and below API 30
            // the first four of PERMISSIONS_STORAGE; API 33 and later check nothing here.
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) for a granted permission, and
            // each loop stops at the first one missing.
            if (sdkVersion >= Build.VERSION_CODES.R && sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = AppUtils.PERMISSIONS_LEGACY;
                for (int i = 0; i < 3; i++) {
                    if (menu.checkSelfPermission(permissions[i]) != 0) {
                        permissionsMissing = true;
                        break;
                    }
                }
            } else if (sdkVersion < Build.VERSION_CODES.R) {
                String[] permissions = AppUtils.PERMISSIONS_STORAGE;
                for (int i = 0; i < 4; i++) {
                    if (menu.checkSelfPermission(permissions[i]) != 0) {
                        permissionsMissing = true;
                        break;
                    }
                }
            }
            // A missing permission sends the user back to the disclaimer screen, the same route as
            // missing consent.
            if (permissionsMissing) {
                Intent intent = new Intent();
                intent.setClass(menu, DisclaimerPolicy.class);
                menu.startActivity(intent);
                menu.finish();
            } else {
                if (menu.firstStart) {
                    AppUtils.writeLog("acapelavoices-mainmenu", "First startup");
                }
                // Stored statically because it later forms part of the key-derivation password and
                // is passed to each VoiceDownloader.
                MainMenu.androidId = Settings.Secure.getString(menu.getContentResolver(), "android_id");
                // No stored account id yet: the name becomes an empty string and the voices folder
                // is deleted. The folder is the legacy storage root below API 29 (Q) and the app's
                // external files folder from Q on, joined with the fixed folder name.
                if ((MainMenu.accountName = startPreferences.getString("ACA_ACCOUNT_ID", null)) == null) {
                    MainMenu.accountName = "";
                    AppUtils.writeLog("acapelavoices-mainmenu", "no userid stored yet - delete voice folder");
                    acapelavoices context = acapelavoices.instance;
                    int sdkVersionLocal = Build.VERSION.SDK_INT;
                    String localPath = sdkVersionLocal < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    String joinedPath = PathJoiner.join(sdkVersionLocal >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(context, null, null) : localPath, "/acapelavoices");
                    VoiceUtils.deleteFileOrFolder(new File(joinedPath));
                }

                // Counts device accounts whose name matches the stored one, ignoring case, calling
                // setupAccount() for each match. Google-type accounts are checked first, and all
                // accounts only when none of that type exist; an empty stored name skips the loop
                // and leaves the count at 0.
                menu.accountCount = 0;
                if (!MainMenu.accountName.contentEquals("")) {
                    Account[] accounts = AccountManager.get(menu).getAccountsByType("com.google");
                    if (accounts.length == 0) {
                        accounts = AccountManager.get(menu).getAccounts();
                    }

                    for (int i = 0; i < accounts.length; ++i) {
                        if (accounts[i].name.equalsIgnoreCase(MainMenu.accountName)) {
                            ++menu.accountCount;
                            MainMenu.setupAccount();
                        }
                    }
                }

                // No matching account: the voices folder is wiped and the device accounts are
                // counted instead. Exactly one is adopted; none sets the count to -1 and two or
                // more leave it above 1, and both of those cases go to AccountSelection. Example:
                // two Google accounts give accountCount 2, so the selection screen opens and the
                // method ends.
                if (menu.accountCount == 0) {
                    AppUtils.writeLog("acapelavoices-mainmenu", "No valid account - delete voice folder");
                    acapelavoices context = acapelavoices.instance;
                    int sdkVersion2 = Build.VERSION.SDK_INT;
                    String path2 = sdkVersion2 < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                    String sdcardVoices = PathJoiner.join(sdkVersion2 >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(context, null, null) : path2, "/acapelavoices");
                    VoiceUtils.deleteFileOrFolder(new File(sdcardVoices));
                    Account[] accounts = AccountManager.get(menu).getAccountsByType("com.google");
                    if (accounts.length == 0) {
                        accounts = AccountManager.get(menu).getAccounts();
                    }

                    int accountIndex = 0;

                    // Leaves accountIndex at the last index, which is only used when exactly one
                    // account exists, so it is then 0.
                    for (int i = 0; i < accounts.length; ++i) {
                        ++menu.accountCount;
                        accountIndex = i;
                    }

                    if (accounts.length == 0) {
                        menu.accountCount = -1;
                    }

                    if (menu.accountCount != 1) {
                        Intent intent1 = new Intent();
                        intent1.setClass(menu, AccountSelection.class);
                        menu.startActivity(intent1);
                        menu.finish();
                        return;
                    }

                    // Trimmed and lowercased with Locale.ENGLISH so the stored id does not depend
                    // on the device language, for example the Turkish dotless i.
                    MainMenu.accountName = accounts[accountIndex].name.trim().toLowerCase(Locale.ENGLISH);
                    MainMenu.setupAccount();
                }

                // Persists the account id only when exactly one account matched; commit() writes
                // synchronously before later steps read the file.
                if (menu.accountCount == 1 && MainMenu.accountName != "") {
                    startPreferences = menu.getApplicationContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                    SharedPreferences.Editor accountEditor = startPreferences.edit();
                    accountEditor.putString("ACA_ACCOUNT_ID", MainMenu.accountName);
                    accountEditor.commit();
                }

                // No news choice recorded yet, so the NewsSettings screen is shown and the menu
                // finishes.
                if (startPreferences.getString("ACA_NEWS_PERMISSION", null) == null) {
                    Intent redirectIntent = new Intent();
                    redirectIntent.setClass(menu, NewsSettings.class);
                    menu.startActivity(redirectIntent);
                    menu.finish();
                } else {
                    // Ensures the base storage folder exists. mkdir() also returns false for a
                    // folder that already exists, hence the isDirectory() check; an exception,
                    // such as a null external files folder, is printed and ignored so startup
                    // continues.
                    try {
                        int storageSdk = Build.VERSION.SDK_INT;
                        File myNewFolder;
                        if (storageSdk < Build.VERSION_CODES.Q) {
                            System.out.println(Environment.getExternalStorageDirectory().getAbsolutePath());
                            myNewFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                        } else {
                            myNewFolder = null;
                        }

                        if (storageSdk >= Build.VERSION_CODES.Q) {
                            myNewFolder = new File(menu.getExternalFilesDir(null).getAbsolutePath());
                        }

                        if (!myNewFolder.mkdir() && !myNewFolder.isDirectory()) {
                            System.out.println("Directory is not created");
                        } else {
                            System.out.println("Directory Created");
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }

                    // Drops the log file when it is not a regular file or grew past 6 MB
                    try {
                        StringBuilder logPath = new StringBuilder();
                        Context appContext = acapelavoices.instance;
                        int logSdk = Build.VERSION.SDK_INT;
                        String basePath;
                        if (logSdk < Build.VERSION_CODES.Q) {
                            basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        } else {
                            basePath = "";
                        }

                        if (logSdk >= Build.VERSION_CODES.Q) {
                            basePath = appContext.getExternalFilesDir(null).getAbsolutePath();
                        }

                        String logFilePath = logPath.append(basePath + "/acapelavoices").append("/logfile.txt").toString();
                        File logFile = new File(logFilePath);
                        if (logFile.exists()) {
                            if (!logFile.isFile()) {
                                logFile.delete();
                            } else if (logFile.length() / 1024.0 / 1024.0 > 6.0) {
                                logFile.delete();
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Builds the two AES/CBC ciphers stored on the a_2 instance from a
                    // password-based key. The password is the package name followed by androidId,
                    // with MainMenu.salt, 1024 iterations and a 256-bit key; the IV comes from
                    // a_2.c.
                    byte[] salt = MainMenu.salt;
                    String packageName = menu.getPackageName();
                    String deviceId = MainMenu.androidId;
                    com.google.android.vending.licensing.a_2 obfuscator = new com.google.android.vending.licensing.a_2();

                    try {
                        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                        char[] password = (packageName + deviceId).toCharArray();
                        byte[] keyBytes = keyFactory.generateSecret(new PBEKeySpec(password, salt, 1024, 256)).getEncoded();
                        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                        Cipher encryptor = obfuscator.a = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        byte[] iv = com.google.android.vending.licensing.a_2.c;
                        // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 on the next line is
                        // Cipher.DECRYPT_MODE, both with the same key and IV. Any
                        // GeneralSecurityException from the factory, key or ciphers ends startup
                        // with a RuntimeException.
                        encryptor.init(1, key, new IvParameterSpec(iv));
                        (obfuscator.b = Cipher.getInstance("AES/CBC/PKCS5Padding")).init(2, key, new IvParameterSpec(iv));
                    } catch (GeneralSecurityException e) {
                        throw new RuntimeException("Invalid environment", e);
                    }

                    // Fields of h_2 are filled from preferenceStore.i called with each key shown
                    // and a second string argument, then parsed with Integer.parseInt or
                    // Long.parseLong. A returned string that is not a number throws
                    // NumberFormatException and ends the run.
                    com.google.android.vending.licensing.h_2 policy = new com.google.android.vending.licensing.h_2();
                    policy.e = 0L;
                    SharedPreferences policyPreferences = menu.getSharedPreferences("com.google.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
                    x_2 preferenceStore = new x_2(policyPreferences, obfuscator);
                    policy.g = preferenceStore;
                    policy.f = Integer.parseInt(preferenceStore.i("lastResponse", Integer.toString(291)));
                    policy.a = Long.parseLong(preferenceStore.i("validityTimestamp", "0"));
                    policy.b = Long.parseLong(preferenceStore.i("retryUntil", "0"));
                    policy.c = Long.parseLong(preferenceStore.i("maxRetries", "0"));
                    policy.d = Long.parseLong(preferenceStore.i("retryCount", "0"));
                    preferenceStore.i("licensingUrl", null);
                    // The checker is created and kept on the menu; nothing in this method calls
                    // it.
                    menu.licenseChecker = new com.google.android.vending.licensing.e_2(menu, policy);
                    // Offline devices skip every server step below and go to the NetworkCheck
                    // screen.
                    if (AppUtils.isNetworkConnected(menu.getApplicationContext())) {
                        // Posts MainMenuHolder task 1 to the UI thread and continues without
                        // waiting for it.
                        menu.runOnUiThread(new MainMenuHolder(menu, 1));
                        // Scans installed packages for a name containing the given text; the first
                        // match deletes the voices folder and shows an alert flagged for the main
                        // menu, ending startup. On Android 11 and later the list only includes
                        // packages visible to this app under package-visibility rules.
                        Iterator<PackageInfo> packages = menu.getPackageManager().getInstalledPackages(0).iterator();
                        while (packages.hasNext()) {
                            PackageInfo info = packages.next();
                            if (info.packageName.contains("org.nobody.multitts")) {
                                Log.d("InstalledPackage", info.packageName);
                                AppUtils.writeLog("acapelavoices-mainmenu", "User installed Multitts - delete voice folder");
                                acapelavoices multittsContext = acapelavoices.instance;
                                int multittsSdk = Build.VERSION.SDK_INT;
                                String multittsBase = multittsSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                                String multittsPath = PathJoiner.join(multittsSdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(multittsContext, null, null) : multittsBase, "/acapelavoices");
                                VoiceUtils.deleteFileOrFolder(new File(multittsPath));
                                Intent alertIntent = new Intent(menu, AlertMessage.class);
                                Bundle alertBundle = new Bundle();
                                alertBundle.putString("message", "You installed the application Multitts that uses illegally Sonavox voices");
                                alertBundle.putBoolean("mainmenu", true);
                                alertIntent.putExtras(alertBundle);
                                menu.startActivity(alertIntent);
                                menu.finish();
                                return;
                            }
                        }

                        // The downloader built here is kept on the menu and reused by the device,
                        // version, voice-list and rights steps below. A failed user check wipes
                        // the voices folder and shows the erase warning.
                        String account = MainMenu.accountName;
                        String androidId = MainMenu.androidId;
                        acapelavoices appContext = acapelavoices.instance;
                        int sdk = Build.VERSION.SDK_INT;
                        String legacyPath = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                        String voicesPath = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(appContext, null, null) : legacyPath, "/acapelavoices");
                        if (!(menu.voiceDownloader = new VoiceDownloader(menu, null, account, androidId, voicesPath)).request.verifyUser()) {
                            AppUtils.writeLog("acapelavoices-mainmenu", "User blacklisted - delete voice folder");
                            acapelavoices blacklistContext = acapelavoices.instance;
                            String blacklistBase = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                            String blacklistPath = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(blacklistContext, null, null) : blacklistBase, "/acapelavoices");
                            VoiceUtils.deleteFileOrFolder(new File(blacklistPath));
                            Intent alertIntent = new Intent(menu, AlertMessage.class);
                            Bundle alertBundle = new Bundle();
                            alertBundle.putString("message", menu.getString(R.string.erase_all_warning));
                            alertBundle.putBoolean("mainmenu", true);
                            alertIntent.putExtras(alertBundle);
                            menu.startActivity(alertIntent);
                            menu.finish();
                            return;
                        }

                        // A device status of 0 wipes the voices folder and shows the deactivation
                        // warning before finishing.
                        VoiceDownloader downloader = menu.voiceDownloader;
                        String currentDeviceId = AppUtils.getDeviceId();
                        if (downloader.request.getDeviceStatus(currentDeviceId) == 0) {
                            AppUtils.writeLog("acapelavoices-mainmenu", "Device is disabled - delete voice folder");
                            acapelavoices disabledContext = acapelavoices.instance;
                            String disabledBase = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                            String disabledPath = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(disabledContext, null, null) : disabledBase, "/acapelavoices");
                            VoiceUtils.deleteFileOrFolder(new File(disabledPath));
                            Intent alertIntent = new Intent(menu, AlertMessage.class);
                            Bundle alertBundle = new Bundle();
                            alertBundle.putString("message", menu.getString(R.string.device_deactivated_warning));
                            alertBundle.putBoolean("mainmenu", true);
                            alertIntent.putExtras(alertBundle);
                            menu.startActivity(alertIntent);
                            menu.finish();
                            return;
                        }

                        // A version result of 0 only shows the version error and finishes; unlike
                        // the two checks above, the voices folder is kept. The looked-up package
                        // is this app's own, and NameNotFoundException is ignored.
                        try {
                            VoiceDownloader versionDownloader = menu.voiceDownloader;
                            long versionCode = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionCode;
                            if (versionDownloader.request.verifyAppVersion(versionCode) == 0) {
                                Intent alertIntent = new Intent(menu, AlertMessage.class);
                                Bundle alertBundle = new Bundle();
                                alertBundle.putString("message", menu.getString(R.string.app_version_error));
                                alertBundle.putBoolean("mainmenu", true);
                                alertIntent.putExtras(alertBundle);
                                menu.startActivity(alertIntent);
                                menu.finish();
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }

                        // Moves the voices from shared storage into the app's own files folder
                        Context migrationContext = acapelavoices.instance;
                        // From API 29 on, voices in the old shared-storage folder are copied into
                        // the app's own folder and the old one deleted. The delete only runs when
                        // the copy did not throw, so a failed copy leaves the old files in place
                        // and just logs both paths.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PrintStream out = System.out;
                            out.println(Environment.getExternalStorageDirectory().getAbsolutePath());
                            String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acapelavoices";
                            out.println(migrationContext.getExternalFilesDir(null).getAbsolutePath());
                            String newPath = PathJoiner.join(migrationContext.getExternalFilesDir(null).getAbsolutePath(), "/acapelavoices");
                            try {
                                MainMenu.copyDirectory(new File(oldPath), new File(newPath));
                                MainMenu.deleteDirectory(new File(oldPath));
                            } catch (IOException e) {
                                AppUtils.writeLog("acapelavoices-mainmenu", "Copy from " + oldPath + " to " + newPath + " failed");
                                Log.e("acapelavoices-mainmenu", Arrays.toString(e.getStackTrace()));
                            }
                        }

                        // Passes the voices folder to DicoFiles.convertIniFiles before the voice
                        // list is read.
                        AppUtils.writeLog("acapelavoices-mainmenu", "Checking userdicos");
                        acapelavoices dicoContext = acapelavoices.instance;
                        int currentSdk = Build.VERSION.SDK_INT;
                        String dicoBase = currentSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                        String dicoPath = PathJoiner.join(currentSdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(dicoContext, null, null) : dicoBase, "/acapelavoices");
                        DicoFiles.convertIniFiles(new File(dicoPath));
                        AppUtils.writeLog("acapelavoices-mainmenu", "Retrieving Voice list");
                        // A null request gives a null list, which the empty-list check below
                        // treats like a network failure.
                        VoiceApi api = menu.voiceDownloader.request;
                        menu.voiceList = api == null ? null : api.getVoiceList();
                        acapelavoices listContext = acapelavoices.instance;
                        String listBase = currentSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                        // A missing voicelist file or one with fewer than three name parts sets
                        // voiceListMissing, letting the loop below write the first installed voice
                        // as the default entry.
                        String[] voiceListParts = VoiceUtils.readVoiceNameParts(PathJoiner.join(currentSdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(listContext, null, null) : listBase, "/acapelavoices") + "/voicelist");
                        boolean voiceListMissing = voiceListParts == null || voiceListParts.length < 3;
                        ArrayList voiceList = menu.voiceList;
                        // No voices from the server means no usable connection, so the
                        // NetworkCheck screen opens and startup stops.
                        if (voiceList == null || voiceList.size() == 0) {
                            Intent networkIntent = new Intent();
                            networkIntent.setClass(menu, NetworkCheck.class);
                            menu.startActivity(networkIntent);
                            menu.finish();
                            return;
                        }

                        // Caches the full server list, then sends the widget broadcast restricted
                        // to this package so only this app receives it.
                        AppUtils.saveList(menu.getApplicationContext(), menu.voiceList, "FULL_VOICE_LIST_CACHE_NAME");
                        Intent widgetIntent = new Intent("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION");
                        menu.sendBroadcast(widgetIntent.setPackage(menu.getPackageName()));
                        AppUtils.writeLog("acapelavoices-mainmenu", "Checking acapelavoices folder content");
                        acapelavoices folderContext = acapelavoices.instance;
                        String folderBase = currentSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                        String folderPath = PathJoiner.join(currentSdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(folderContext, null, null) : folderBase, "/acapelavoices");
                        // Logs each subfolder's size in KB; a null listing, such as a missing
                        // folder, skips the loop.
                        String[] folderEntries = VoiceUtils.listSubdirectories(new File(folderPath));
                        if (folderEntries != null) {
                            for (String entry : folderEntries) {
                                StringBuilder entryPath = new StringBuilder();
                                acapelavoices entryContext = acapelavoices.instance;
                                int entrySdk = Build.VERSION.SDK_INT;
                                String entryBase = entrySdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                                if (entrySdk >= Build.VERSION_CODES.Q) {
                                    entryBase = PathHelpers.externalFilesDir(entryContext, null, null);
                                }

                                String entryFile = entryPath.append(entryBase + "/acapelavoices").append("/").append(entry).toString();
                                AppUtils.writeLog("acapelavoices-mainmenu",
                                        "acapelavoices folder content - " + entry + " - " + VoiceUtils.folderSize(new File(entryFile)) + " KB");
                            }
                        }

                        // Reconciles the rights reported by the server with the voices installed on the device
                        int voiceCount = menu.voiceList.size();
                        boolean ownedNotInstalled = false;
                        // Each list entry is a HashMap read by the keys id, rights, ms, name and
                        // lang; values are cast to String, and a missing name or rights value
                        // throws NullPointerException.
                        for (int i = 0; i < voiceCount; i++) {
                            String voiceId = (String) ((HashMap) menu.voiceList.get(i)).get("id");
                            String rights = (String) ((HashMap) menu.voiceList.get(i)).get("rights");
                            String ms = (String) ((HashMap) menu.voiceList.get(i)).get("ms");
                            String voiceName = (String) ((HashMap) menu.voiceList.get(i)).get("name");
                            // Capitalizes the display name: "ANNA" becomes "Anna". Names of one
                            // character are left as they are.
                            if (voiceName.length() > 1) {
                                String lowerName = voiceName.toLowerCase();
                                voiceName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
                            }

                            // Only while voiceListMissing is set: the first installed voice is
                            // added as a line of the form language tag, "-" and name, then the
                            // flag is cleared so no second line is added.
                            if (voiceListMissing && VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                String voiceLine = PathHelpers.joinParts(VoiceUtils.toIsoLanguageTag((String) ((HashMap) menu.voiceList.get(i)).get("lang")), "-", voiceName);
                                acapelavoices lineContext = acapelavoices.instance;
                                int lineSdk = Build.VERSION.SDK_INT;
                                String lineBase = lineSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                                if (lineSdk >= Build.VERSION_CODES.Q) {
                                    lineBase = PathHelpers.externalFilesDir(lineContext, null, null);
                                }

                                VoiceUtils.addLineUnique(PathJoiner.join(lineBase, "/acapelavoices") + "/voicelist", voiceLine);
                                voiceListMissing = false;
                            }

                            // Rights "1" with the voice installed is reported to the server as "2"
                            // and updated in the local list. Rights "1" not installed, or rights
                            // "2" not installed, which is reported back as "1", fall through and
                            // set ownedNotInstalled. Any other rights value deletes an installed
                            // copy of the voice. Example: rights "2" with no local files sends "1"
                            // and marks an auto-install candidate.
                            if (rights.contentEquals("1")) {
                                if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                    menu.voiceDownloader.startRequest(voiceId, "2");
                                    ((HashMap) menu.voiceList.get(i)).put("rights", "2");
                                    AppUtils.writeLog("acapelavoices-mainmenu", "Voice owned and installed : " + voiceId);
                                    continue;
                                }

                                AppUtils.writeLog("acapelavoices-mainmenu", "Voice owned : " + voiceId);
                            } else {
                                if (!rights.contentEquals("2")) {
                                    if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                        AppUtils.writeLog("acapelavoices-mainmenu",
                                                "Voice is installed but declared as not by the server so delete : " + voiceId);
                                        StringBuilder voicePath = new StringBuilder();
                                        acapelavoices deleteContext = acapelavoices.instance;
                                        int deleteSdk = Build.VERSION.SDK_INT;
                                        String deleteBase = deleteSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                                        if (deleteSdk >= Build.VERSION_CODES.Q) {
                                            deleteBase = PathHelpers.externalFilesDir(deleteContext, null, null);
                                        }

                                        String voiceFolder = voicePath.append(deleteBase + "/acapelavoices").append("/").append(voiceId).toString();
                                        VoiceUtils.deleteFileOrFolder(new File(voiceFolder));
                                    }
                                    continue;
                                }

                                if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                    AppUtils.writeLog("acapelavoices-mainmenu", "Voice owned and installed : " + voiceId);
                                    continue;
                                }

                                AppUtils.writeLog("acapelavoices-mainmenu",
                                        "Voice " + voiceId + " is declared installed but is not. Update status");
                                menu.voiceDownloader.startRequest(voiceId, "1");
                                ((HashMap) menu.voiceList.get(i)).put("rights", "1");
                            }

                            ownedNotInstalled = true;
                        }

                        // Runs with the list as updated by the loop above, so rights changed there
                        // are already reflected.
                        VoiceUtils.removeUnownedVoiceFolders(menu.voiceList);
                        AppUtils.writeLog("acapelavoices-mainmenu", "Starting Service");
                        new AcaListenerJobService();
                        // Job id 1 with network type 1 (NETWORK_TYPE_ANY) repeats every 86,400,000
                        // ms, which is 24 hours. Scheduling with the same id replaces a job
                        // already pending, so repeated launches keep a single job.
                        JobScheduler jobScheduler = (JobScheduler) menu.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        ComponentName serviceName = new ComponentName(menu, AcaListenerJobService.class);
                        JobInfo.Builder jobBuilder = new JobInfo.Builder(1, serviceName);
                        jobBuilder.setRequiredNetworkType(1);
                        jobBuilder.setPeriodic(86400000L);
                        jobScheduler.schedule(jobBuilder.build());
                        // Sets the refresh flag that task 7 reads and clears before reloading the
                        // list in the voice manager.
                        SharedPreferences.Editor editor = menu.getApplicationContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("ACA_VOICELIST_REFRESH", true);
                        editor.commit();
                        // Sent through BroadcastHelper rather than Context.sendBroadcast, unlike
                        // the widget intent above.
                        Intent changeIntent = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
                        BroadcastHelper.getInstance(menu).sendBroadcast(changeIntent);
                        // On a first start with at least one owned voice missing from the device,
                        // the first-start flag is cleared and VoiceAutoInstall opens in place of
                        // the manager.
                        if (ownedNotInstalled && menu.firstStart) {
                            editor.putBoolean("ACA_FIRST_START", false);
                            editor.commit();
                            Intent autoInstallIntent = new Intent();
                            autoInstallIntent.putExtra("message", true);
                            autoInstallIntent.setClass(menu, VoiceAutoInstall.class);
                            menu.startActivity(autoInstallIntent);
                            menu.finish();
                            return;
                        }

                        // Otherwise the flag is cleared as well and the voice manager is brought
                        // to front; the menu is not finished on this path and continues with the
                        // billing setup below.
                        editor.putBoolean("ACA_FIRST_START", false);
                        editor.commit();
                        Intent managerIntent = new Intent();
                        managerIntent.setClass(menu, AcattsandroidVoiceManager.class);
                        managerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        menu.startActivity(managerIntent);
                        // The h_2 state starts with an empty list in e; a billing client built
                        // from c_2 is stored in it and f() is called with an o_2 wrapping the
                        // state.
                        androidx.core.app.h_2 billingState = new androidx.core.app.h_2(9);
                        billingState.e = new ArrayList<>();
                        com.android.billingclient.api.c_2 clientBuilder = new com.android.billingclient.api.c_2(menu);
                        clientBuilder.a = new com.android.billingclient.api.f_2(2);
                        clientBuilder.c = new com.android.billingclient.api.f_2(6);
                        com.android.billingclient.api.d_2 billingClient = clientBuilder.a();
                        billingState.d = billingClient;
                        billingClient.f(new com.android.billingclient.api.o_2(billingState));
                        // For each voice, logs the id and, when billingState.e has entries,
                        // searches it for an equal id and logs a match. No other state changes in
                        // this loop.
                        int listSize = menu.voiceList.size();
                        for (int i = 0; i < listSize; i++) {
                            String voiceId = (String) ((HashMap) menu.voiceList.get(i)).get("id");
                            AppUtils.writeLog("acapelavoices-mainmenu", "- checking " + voiceId);
                            if (((ArrayList) billingState.e).size() > 0) {
                                Boolean registered = Boolean.FALSE;
                                for (int j = 0; j < ((ArrayList) billingState.e).size(); j++) {
                                    System.out.println((String) ((ArrayList) billingState.e).get(j));
                                    if (voiceId.equals(((ArrayList) billingState.e).get(j))) {
                                        registered = Boolean.TRUE;
                                        break;
                                    }
                                }

                                if (registered) {
                                    AppUtils.writeLog("acapelavoices-mainmenu", "- Voice legally registered " + voiceId);
                                }
                            }
                        }
                    } else {
                        Intent redirectIntent = new Intent();
                        redirectIntent.setClass(menu, NetworkCheck.class);
                        menu.startActivity(redirectIntent);
                        menu.finish();
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                TrackedFuture future = (TrackedFuture) this.target;
                try {
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    Futures.getDone(future);
                } catch (ExecutionException e) {
                    e.getCause();
                    throw null;
                } catch (RuntimeException | Error e) {
                    throw null;
                }
                throw null;
            }
            // Sets the StateController target to state 0.
            case 1:
                ((StateController) this.target).setState(0);
                return;
            // Only an IllegalStateException whose message equals the text shown exactly is
            // swallowed; any other message is rethrown to the caller.
            case 2:
                try {
                    ComponentActivity.access$001((ComponentActivity) this.target);
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                }
                return;
            case 3: {
                // Drives one animation frame per run and reposts itself through postOnAnimation
                // while scrolling continues, so one instance keeps running until mAnimating is
                // cleared or the target cannot scroll.
                ListViewAutoScrollHelper scrollHelper = (ListViewAutoScrollHelper) this.target;
                if (scrollHelper.mAnimating) {
                    boolean needsReset = scrollHelper.mNeedsReset;
                    ClampedScroller scroller = scrollHelper.mScroller;
                    if (needsReset) {
                        scrollHelper.mNeedsReset = false;
                        // A reset restarts the ramp: start time and delta base become now, and a
                        // stop time of -1 marks the scroller as not stopping.
                        long now = scroller.mStartTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.mStopTime = -1L;
                        scroller.mDeltaTime = now;
                        scroller.mStopValue = 0.5F;
                    }
                    // Scrolling stops once the scroller's end time has passed or canTargetScroll()
                    // reports it can no longer scroll.
                    if (scroller.mStopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.mStopTime + scroller.mRampDownDuration || !scrollHelper.canTargetScroll()) {
                        scrollHelper.mAnimating = false;
                    } else {
                        boolean needsCancel = scrollHelper.mNeedsCancel;
                        View view = scrollHelper.mTarget;
                        // A cancel event (ACTION_CANCEL) is sent to the view only once per run, so it
                        // stops handling the touch that started the scroll.
                        if (needsCancel) {
                            scrollHelper.mNeedsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                            view.onTouchEvent(event);
                            event.recycle();
                        }
                        // mDeltaTime is set when scrolling starts. A value of 0 means start was never
                        // called, so no delta can be computed.
                        if (scroller.mDeltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.getValueAt(currentAnimationTimeMillis);
                        // Elapsed time is measured from the previous frame, and mDeltaTime is
                        // moved to now so the next frame measures only its own interval.
                        long elapsed = currentAnimationTimeMillis - scroller.mDeltaTime;
                        scroller.mDeltaTime = currentAnimationTimeMillis;
                        // 4v − 4v² equals 4v(1 − v), which peaks at 1 when v = 0.5. Example:
                        // elapsed 16 ms, v = 0.5 and mTargetVelocityY = 1.5 give a delta of 24 pixels.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.mTargetVelocityY);
                        // Scrolls the list by the computed pixel delta; a zero delta still reposts
                        // the runnable.
                        ListViewCompat.scrollListBy(scrollHelper.mListView, delta);
                        ViewCompat.postOnAnimation(view, this);
                    }
                }
                return;
            }
            // LiveData.setValue must run on the main thread, so this branch is meant to be posted
            // there; it delivers whatever value was pending at that moment.
            case 4: {
                Object pendingData;
                // The pending value is swapped for the sentinel LiveData.NOT_SET under the lock, and
                // setValue() is called outside it so other threads are not blocked.
                synchronized (((LiveData) this.target).mDataLock) {
                    pendingData = ((LiveData) this.target).mPendingData;
                    ((LiveData) this.target).mPendingData = LiveData.NOT_SET;
                }
                ((LiveData) this.target).setValue(pendingData);
                return;
            }
            case 5: {
                DrawerDragCallback callback = (DrawerDragCallback) this.target;
                // Peek offset example: a left drawer 300 px wide with edgeSize 20 gives left -300
                // + 20 = -280, so 20 px show; a right drawer in a 1080 px parent gives 1080 - 20 =
                // 1060.
                int edgeSize = callback.dragHelper.edgeSize;
                int gravity = callback.gravity;
                boolean leftEdge = gravity == Gravity.LEFT;
                DrawerLayout drawerLayout = callback.drawerLayout;
                View view;
                int left;
                if (leftEdge) {
                    view = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
                    left = (view != null ? -view.getWidth() : 0) + edgeSize;
                } else {
                    view = drawerLayout.findDrawerWithGravity(Gravity.RIGHT);
                    left = drawerLayout.getWidth() - edgeSize;
                }
                // The drawer only moves when it is still less exposed than the peek position and
                // getDrawerLockMode(view) returns 0.
                if (view != null && (leftEdge && view.getLeft() < left || !leftEdge && view.getLeft() > left)
                        && drawerLayout.getDrawerLockMode(view) == 0) {
                    // The drawer is settled to the peek offset and marked as peeking, then the
                    // layout is invalidated to redraw.
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) view.getLayoutParams();
                    callback.dragHelper.settleCapturedViewAt(view, left, view.getTop());
                    layoutParams.isPeeking = true;
                    drawerLayout.invalidate();
                    View otherDrawer = drawerLayout.findDrawerWithGravity(gravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT);
                    if (otherDrawer != null) {
                        // The drawer on the opposite side is passed to closeDrawer() so both are not
                        // shown at once.
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // The flag mChildrenCanceledTouch ensures the cancel event is dispatched to the
                    // children only once.
                    if (!drawerLayout.mChildrenCanceledTouch) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(event);
                        }
                        event.recycle();
                        drawerLayout.mChildrenCanceledTouch = true;
                    }
                }
                return;
            }
            case 6: {
                // Calls m(0) on the billing client, then passes the same f0_2.m value to its t()
                // call and to purchaseTask.a().
                u_2 purchaseTask = (u_2) this.target;
                com.android.billingclient.api.d_2 billingClient = purchaseTask.b;
                billingClient.m(0);
                com.android.billingclient.api.i result = f0_2.m;
                billingClient.t(24, 6, result);
                purchaseTask.a(result);
                return;
            }
            case 7: {
                VoiceManagerTask task = (VoiceManagerTask) this.target;
                Intent intent = task.manager.getIntent();
                String action = intent.getAction();
                String type = intent.getType();
                // A plain-text share intent is forwarded to the reader screen with the shared
                // text; no list refresh or news check happens on this path.
                boolean isSend = "android.intent.action.SEND".equals(action);
                AcattsandroidVoiceManager manager = task.manager;
                if (isSend && type != null && "text/plain".equals(type)) {
                    String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
                    Intent readerIntent = new Intent();
                    readerIntent.setClass(manager, AcattsandroidVoiceReader.class);
                    readerIntent.putExtra("sharedtext", sharedText);
                    readerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    manager.startActivity(readerIntent);
                } else {
                    // A pending news message is cleared and committed before the alert opens, so
                    // it is shown only once; the manager finishes afterwards.
                    SharedPreferences preferences = manager.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                    String newsMessage = preferences.getString("ACA_NEWS_MESSAGE", "");
                    if (!newsMessage.contentEquals("")) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("ACA_NEWS_MESSAGE", "");
                        editor.commit();
                        Intent alertIntent = new Intent(manager, AlertMessage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", newsMessage);
                        alertIntent.putExtras(bundle);
                        manager.startActivity(alertIntent);
                        manager.finish();
                    } else {
                        // With a list view already present, the stored refresh flag decides
                        // whether VoiceListReloadTask runs before the network check below.
                        if (AcattsandroidVoiceManager.voiceList != null) {
                            manager.refreshNeeded = preferences.getBoolean("ACA_VOICELIST_REFRESH", false);
                            if (manager.refreshNeeded) {
                                new VoiceListReloadTask(manager, 1).execute(new String[]{""});
                            }
                        }
                        // Offline goes to handleOfflineMode. Online, refreshNeeded starts from the
                        // stored flag and is forced true after an offline period or when the list
                        // view is absent or empty; when it stays false the method returns without
                        // posting any UI task.
                        if (!AppUtils.isNetworkConnected(manager.getApplicationContext())) {
                            AcattsandroidVoiceManager.handleOfflineMode(manager);
                        } else {
                            AppUtils.writeLog("acapelavoices-voicemanager", "Online mode");
                            manager.refreshNeeded = manager.activity.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE)
                                    .getBoolean("ACA_VOICELIST_REFRESH", false);
                            if (AcattsandroidVoiceManager.offlineMode) {
                                AppUtils.writeLog("acapelavoices-voicemanager", "Previously offline so refresh list");
                                AcattsandroidVoiceManager.offlineMode = Boolean.FALSE;
                                manager.refreshNeeded = Boolean.TRUE;
                            }
                            AdapterView listView = AcattsandroidVoiceManager.voiceList;
                            if (listView != null) {
                                if (listView.getCount() == 0) {
                                    AppUtils.writeLog("acapelavoices-voicemanager", "list.getCount() so refresh list");
                                    manager.refreshNeeded = Boolean.TRUE;
                                }
                            } else {
                                AppUtils.writeLog("acapelavoices-voicemanager", "list == null so refresh list");
                                manager.refreshNeeded = Boolean.TRUE;
                            }
                            if (!manager.refreshNeeded) {
                                AppUtils.writeLog("acapelavoices-voicemanager", "mRefreshVoicesList false exit");
                                return;
                            }
                            // The flag is cleared before fetching, so a fetch that fails below
                            // does not cause another refresh on the next launch unless something
                            // sets it again.
                            SharedPreferences.Editor editor = manager.activity.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("ACA_VOICELIST_REFRESH", false);
                            editor.commit();
                            String androidId = Settings.Secure.getString(manager.getContentResolver(), "android_id");
                            String accountId = manager.activity.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE)
                                    .getString("ACA_ACCOUNT_ID", null);
                            AcattsandroidVoiceManager activity = manager.activity;
                            acapelavoices appContext = acapelavoices.instance;
                            int sdk = Build.VERSION.SDK_INT;
                            String legacyPath = sdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                            String voicesPath = PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(appContext, null, null) : legacyPath,
                                    "/acapelavoices");
                            // A new downloader is built for this pass and installing and
                            // downloading are reset so the loop below sets them from scratch.
                            manager.voiceInstaller = new VoiceDownloader(activity, null, accountId, androidId, voicesPath);
                            manager.installing = false;
                            manager.downloading = false;
                            VoiceApi api = manager.voiceInstaller.request;
                            manager.installedVoices = api == null ? null : api.getVoiceList();
                            ArrayList voiceList = manager.installedVoices;
                            // An empty server list triggers a user check: a failed check shows the
                            // erase warning and finishes, while a passing one falls back to
                            // offline mode.
                            if (voiceList == null || voiceList.size() == 0) {
                                AppUtils.writeLog("acapelavoices-voicemanager", "Voice list empty - checking user status");
                                if (!manager.voiceInstaller.request.verifyUser()) {
                                    Intent alertIntent = new Intent(manager, AlertMessage.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", manager.getString(R.string.erase_all_warning));
                                    bundle.putBoolean("mainmenu", true);
                                    alertIntent.putExtras(bundle);
                                    manager.startActivity(alertIntent);
                                    manager.finish();
                                    return;
                                }
                                AcattsandroidVoiceManager.handleOfflineMode(manager);
                            } else {
                                // Sorts the server list into three lists. allVoices gets every
                                // entry; installedVoices and installedNames get rights "2" voices
                                // that pass checkVoiceVersion. downloading is set for rights "2"
                                // or "1" voices that fail it. Example: A (rights "2", installed)
                                // and B (rights "1", missing) give installedVoices [A] and
                                // downloading true.
                                int installedCapacity = manager.installedVoices.size();
                                ArrayList installedVoices = new ArrayList<>(installedCapacity);
                                int allCapacity = manager.installedVoices.size();
                                ArrayList allVoices = new ArrayList<>(allCapacity);
                                int voiceCount = manager.installedVoices.size();
                                ArrayList installedNames = new ArrayList<>();
                                for (int i = 0; i < voiceCount; i++) {
                                    String voiceId = (String) ((HashMap) manager.installedVoices.get(i)).get("id");
                                    String rights = (String) ((HashMap) manager.installedVoices.get(i)).get("rights");
                                    String ms = (String) ((HashMap) manager.installedVoices.get(i)).get("ms");
                                    String lang = (String) ((HashMap) manager.installedVoices.get(i)).get("lang");
                                    String voiceName = (String) ((HashMap) manager.installedVoices.get(i)).get("name");
                                    if (voiceName.length() > 1) {
                                        String lowerName = voiceName.toLowerCase();
                                        voiceName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
                                    }
                                    String voiceLine = PathHelpers.joinParts(VoiceUtils.toIsoLanguageTag(lang), "-", voiceName);
                                    if (rights.contentEquals("2")) {
                                        if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                            installedVoices.add((HashMap) manager.installedVoices.get(i));
                                            installedNames.add(voiceLine);
                                            // An installed voice only counts as found while
                                            // VoiceUtils.voiceVersionOk is false.
                                            if (!VoiceUtils.voiceVersionOk) {
                                                manager.installing = true;
                                            }
                                        } else {
                                            manager.downloading = true;
                                        }
                                    } else if (rights.contentEquals("1") && !VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                        manager.downloading = true;
                                    }
                                    allVoices.add((HashMap) manager.installedVoices.get(i));
                                }
                                acapelavoices listContext = acapelavoices.instance;
                                int listSdk = Build.VERSION.SDK_INT;
                                String listBase = listSdk < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
                                String voiceListPath = PathJoiner.join(PathJoiner.join(listSdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(listContext, null, null) : listBase,
                                        "/acapelavoices"), "/voicelist");
                                String[] names = (String[]) installedNames.toArray(new String[installedNames.size()]);
                                // Rewrites the voicelist file, keeping the currently selected voice first
                                writeList: {
                                    if (names != null) {
                                        File file = new File(voiceListPath);
                                        String currentVoice;
                                        boolean currentFound;
                                        // A missing file is created empty and no current voice is
                                        // known, so names are written in server order.
                                        if (!file.exists()) {
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                Log.e("acattsandroid-common-library",
                                                        Arrays.toString(e.getStackTrace()));
                                            }
                                            currentVoice = "";
                                            currentFound = false;
                                        } else {
                                            // An existing file with no installed names is
                                            // truncated to empty and the rest of the block is
                                            // skipped.
                                            if (names.length == 0) {
                                                try {
                                                    FileWriter fileWriter = new FileWriter(file, false);
                                                    BufferedWriter writer = new BufferedWriter(fileWriter);
                                                    writer.write("");
                                                    writer.close();
                                                    break writeList;
                                                } catch (IOException e) {
                                                    break writeList;
                                                }
                                            }
                                            // The current voice is the first three parts of the
                                            // file joined by "-", and it is kept first only if it
                                            // matches one of the installed names.
                                            String[] parts = VoiceUtils.readVoiceNameParts(voiceListPath);
                                            if (parts != null) {
                                                currentVoice = parts[0] + "-" + parts[1] + "-" + parts[2];
                                                currentFound = false;
                                                for (int i = 0; i < names.length; i++) {
                                                    if (currentVoice.contentEquals(names[i])) {
                                                        currentFound = true;
                                                    }
                                                }
                                            } else {
                                                currentVoice = "";
                                                currentFound = false;
                                            }
                                        }
                                        int length = names.length;
                                        String[] ordered = new String[length];
                                        int count = 0;
                                        // Puts the current voice first, then the other names in
                                        // their order, skipping the current one. Example: names
                                        // ["en-US-Anna", "fr-FR-Bruno"] with current "fr-FR-Bruno"
                                        // give ordered ["fr-FR-Bruno", "en-US-Anna"].
                                        if (currentFound) {
                                            ordered[0] = currentVoice;
                                            count = 1;
                                        }
                                        for (int i = 0; i < names.length; i++) {
                                            String name = names[i];
                                            if (name == null) {
                                                break;
                                            }
                                            if (currentFound) {
                                                if (!name.contentEquals(currentVoice) && count < length) {
                                                    ordered[count] = names[i];
                                                    count++;
                                                }
                                            } else if (count < length) {
                                                ordered[i] = name;
                                            }
                                        }
                                        // Overwrites the file (append false) with one name per
                                        // line, stopping at the first null slot of ordered.
                                        if (file.exists()) {
                                            try {
                                                FileWriter fileWriter = new FileWriter(file, false);
                                                BufferedWriter writer = new BufferedWriter(fileWriter);
                                                for (int i = 0; i < length; i++) {
                                                    String name = ordered[i];
                                                    if (name == null) {
                                                        break;
                                                    }
                                                    writer.write(name);
                                                    writer.newLine();
                                                }
                                                writer.close();
                                            } catch (IOException e) {
                                                Log.e("acattsandroid-common-library",
                                                        Arrays.toString(e.getStackTrace()));
                                            }
                                        }
                                    }
                                }
                                // Both caches are written only on this path, after a non-empty
                                // server list was sorted.
                                AppUtils.saveList(manager.getApplicationContext(), installedVoices, "VOICE_INSTALLED_LIST_CACHE_NAME");
                                AppUtils.saveList(manager.getApplicationContext(), allVoices, "FULL_VOICE_LIST_CACHE_NAME");
                            }
                        }
                        // UI task 1 runs when no voice is installed or missing and task 0
                        // otherwise; offline, neither replaces the offline bar. UI task 2 always
                        // runs.
                        if (!AcattsandroidVoiceManager.offlineMode) {
                            if (!manager.installing && !manager.downloading) {
                                manager.runOnUiThread(new VoiceListTask(this, 1));
                            } else {
                                manager.runOnUiThread(new VoiceListTask(this, 0));
                            }
                        }
                        manager.runOnUiThread(new VoiceListTask(this, 2));
                    }
                }
                return;
            }
            // Returns the ViewPager to the idle scroll state.
            case 8:
                ((ViewPager) this.target).setScrollState(ViewPager.SCROLL_STATE_IDLE);
                return;
            // Runs the wrapped Runnable and logs any Exception so the executing thread continues;
            // Errors are not caught.
            case 9:
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e) {
                    Utils.logError("Executor", "Background execution failure.", e);
                }
                return;
            case 10: {
                Object pending = ((com.android.billingclient.api.o_2) this.target).c;
                return;
            }
            // Background job check reached through the case-12 wrapper, so target is a StartupTask
            // whose own target is the job service. Reads the stored account, fetches the server
            // list, then checks the account, the user and each voice's rights against the files on
            // the device.
            case 11: {
                AcaListenerJobService service = (AcaListenerJobService) ((StartupTask) this.target).target;
                try {
                    AppUtils.writeLog("acattsandroid-extended-listernerservice", "checking status");
                    String androidId = service.androidId;
                    service.userId = service.getApplicationContext().getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).getString("ACA_ACCOUNT_ID", "");
                    Context appContext = acapelavoices.instance;
                    int sdk = Build.VERSION.SDK_INT;
                    String absolutePath;
                    if (sdk < Build.VERSION_CODES.Q) {
                        absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    } else {
                        absolutePath = "";
                    }
                    if (sdk >= Build.VERSION_CODES.Q) {
                        absolutePath = appContext.getExternalFilesDir(null).getAbsolutePath();
                    }
                    String voicesPath = absolutePath + "/acapelavoices";
                    VoiceDownloader downloader = new VoiceDownloader(service, null, service.userId, androidId, voicesPath);
                    VoiceApi api = downloader.request;
                    ArrayList list;
                    if (api == null) {
                        list = null;
                    } else {
                        list = api.getVoiceList();
                    }
                    // The stored account must still exist on the device, checked with Google-type
                    // accounts first and all accounts when none exist; a missing account wipes the
                    // voices folder and marks a change.
                    Account[] accounts = AccountManager.get(service).getAccountsByType("com.google");
                    if (accounts.length == 0) {
                        accounts = AccountManager.get(service).getAccounts();
                    }
                    boolean accountFound;
                    if (accounts != null) {
                        accountFound = false;
                        for (int i = 0; i < accounts.length; i++) {
                            if (accounts[i].name.equalsIgnoreCase(service.userId)) {
                                accountFound = true;
                            }
                        }
                    } else {
                        accountFound = false;
                    }
                    boolean changed;
                    if (!accountFound) {
                        AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                "Userid stored is : " + service.userId);
                        AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                "account doesn't exist - delete voice folder");
                        Context deleteContext = acapelavoices.instance;
                        int deleteSdk = Build.VERSION.SDK_INT;
                        String deleteBase;
                        if (deleteSdk < Build.VERSION_CODES.Q) {
                            deleteBase = Environment.getExternalStorageDirectory().getAbsolutePath();
                        } else {
                            deleteBase = "";
                        }
                        if (deleteSdk >= Build.VERSION_CODES.Q) {
                            deleteBase = deleteContext.getExternalFilesDir(null).getAbsolutePath();
                        }
                        String deletePath = deleteBase + "/acapelavoices";
                        VoiceUtils.deleteFileOrFolder(new File(deletePath));
                        changed = true;
                    } else {
                        service.androidId = Settings.Secure.getString(service.getContentResolver(), "android_id");
                        changed = false;
                    }
                    // A failed user check also wipes the folder and clears accountFound, which
                    // skips the rights loop below.
                    if (accountFound && !downloader.request.verifyUser()) {
                        AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                "account not verified - delete voice folder");
                        Context deleteContext = acapelavoices.instance;
                        int deleteSdk = Build.VERSION.SDK_INT;
                        String deleteBase;
                        if (deleteSdk < Build.VERSION_CODES.Q) {
                            deleteBase = Environment.getExternalStorageDirectory().getAbsolutePath();
                        } else {
                            deleteBase = "";
                        }
                        if (deleteSdk >= Build.VERSION_CODES.Q) {
                            deleteBase = deleteContext.getExternalFilesDir(null).getAbsolutePath();
                        }
                        String deletePath = deleteBase + "/acapelavoices";
                        VoiceUtils.deleteFileOrFolder(new File(deletePath));
                        changed = true;
                        accountFound = false;
                    }
                    // Rights "1" with the voice installed is reported as "2", rights "2" without
                    // it as "1", and any other installed voice has its folder deleted. Only
                    // deletions set changed; the local list itself is not updated here.
                    if (accountFound && list != null && list.size() != 0) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            String voiceId = (String) ((HashMap) list.get(i)).get("id");
                            String rights = (String) ((HashMap) list.get(i)).get("rights");
                            String ms = (String) ((HashMap) list.get(i)).get("ms");
                            if (rights.contentEquals("1")) {
                                if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                    AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                            "server say voice  bought but voice is installed - " + voiceId
                                            + " - set install status");
                                    downloader.startRequest(voiceId, "2");
                                }
                            } else if (rights.contentEquals("2")) {
                                if (!VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                    AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                            "voice is not installed so set it as bought-" + voiceId);
                                    downloader.startRequest(voiceId, "1");
                                }
                            } else if (VoiceUtils.checkVoiceVersion(voiceId, ms)) {
                                AppUtils.writeLog("acattsandroid-extended-listernerservice",
                                        "server say voice not bought - " + voiceId + " - delete voice folder");
                                StringBuilder voicePath = new StringBuilder();
                                Context voiceContext = acapelavoices.instance;
                                int voiceSdk = Build.VERSION.SDK_INT;
                                String voiceBase;
                                if (voiceSdk < Build.VERSION_CODES.Q) {
                                    voiceBase = Environment.getExternalStorageDirectory().getAbsolutePath();
                                } else {
                                    voiceBase = "";
                                }
                                if (voiceSdk >= Build.VERSION_CODES.Q) {
                                    voiceBase = voiceContext.getExternalFilesDir(null).getAbsolutePath();
                                }
                                String voiceFolder = voicePath.append(voiceBase + "/acapelavoices").append("/").append(voiceId)
                                        .toString();
                                VoiceUtils.deleteFileOrFolder(new File(voiceFolder));
                                changed = true;
                            }
                        }
                        VoiceUtils.removeUnownedVoiceFolders(list);
                    }
                    // Any change sets the refresh flag and notifies the widget, so the voice
                    // manager reloads its list on its next start.
                    if (changed) {
                        SharedPreferences.Editor editor = service.getApplicationContext()
                                .getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("ACA_VOICELIST_REFRESH", true);
                        editor.commit();
                        Intent intent = new Intent("com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION");
                        service.sendBroadcast(intent.setPackage(service.getPackageName()));
                    }
                } catch (NullPointerException e) {
                    AppUtils.writeLog("acattsandroid-extended-listernerservice", e.getMessage());
                } finally {
                    service.jobFinished(service.jobParameters, false);
                }
                return;
            }
            case 12: {
                // Passes this task as target so task 11 reaches the service through this.target's
                // target on the new thread.
                StartupTask statusTask = new StartupTask(this, 11);
                new Thread(statusTask).start();
                return;
            }
            case 13:
                ((AcaListenerService) ((StartupTask) this.target).target).scheduleNextUpdate();
                return;
            case 14: {
                // Same wrapper pattern as task 12: task 13 runs scheduleNextUpdate() on its own
                // thread.
                StartupTask updateTask = new StartupTask(this, 13);
                new Thread(updateTask).start();
                return;
            }
            case 15:
                // Startup gates for the main menu; see runStartupChecks() for the order of checks.
                runStartupChecks();
                return;
            default: {
                MovView movView = (MovView) this.target;
                MovView activity = movView.activity;
                ArrayList items = movView.voices;
                // Builds the adapter over the MovView's voices, stores it in the static field and
                // attaches it to the list with id R.id.list, then sets click and long-click
                // listeners built with this task.
                MovView.voiceAdapter = new VoiceListAdapter(activity, items);
                (movView.listView = (ListView) movView.findViewById(R.id.list)).setAdapter(MovView.voiceAdapter);
                movView.listView.setOnItemClickListener(new VoiceItemClickListener(this, 1));
                movView.listView.setOnItemLongClickListener(new VoiceItemLongClickListener(this, 1));
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Id 0 returns the simple class name followed by braces built from an o_2 chain; any other
        // id uses Object.toString(), the class name with a hash code.
        switch (this.taskId) {
            case 0: {
                String simpleName = StartupTask.class.getSimpleName();
                com.android.billingclient.api.o_2 head = new com.android.billingclient.api.o_2();
                head.c = new com.android.billingclient.api.o_2();
                StringBuilder builder = new StringBuilder(32);
                builder.append(simpleName);
                builder.append('{');
                com.android.billingclient.api.o_2 node = (com.android.billingclient.api.o_2) head.c;
                String separator = "";
                while (node != null) {
                    builder.append(separator);
                    builder.append((Object) null);
                    node = (com.android.billingclient.api.o_2) node.c;
                    separator = ", ";
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }
}
