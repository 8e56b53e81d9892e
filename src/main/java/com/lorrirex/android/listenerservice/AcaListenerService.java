/*
 * Runs a background round that keeps a device's installed voices in step with the server's record
 * of what the stored account owns, and shows server news. The public scheduleNextUpdate is the
 * entry point for a round: it sets a wake-up alarm for the next round, reads the stored account id
 * into mUserid and the device id into mDeviceID, then, only with a network, calls checkservernews
 * and checkstatus in that order. checkstatus reads both fields, so it must run after
 * scheduleNextUpdate has set them. Both checks share the "ACA_UNIQUE_ID" preferences and the
 * "acapelavoices" folder under the external storage root below Android Q, or the app's external
 * files folder from Q on. onStart only posts startCheck to run 55 minutes later.
 */
package com.lorrirex.android.listenerservice;

import app.tts.util.VoiceUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.tts.R;

import app.voice.VoiceDownloader;

import app.startup.StartupTask;

import voice.VoiceApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garmedor.util.AppUtils;

/**
 * Service which check for news and checks ensure user has authorisation to voice
 * purchased, expired user authorisation etc. Also removes any voice folders when user
 * is signed out of phone.
 *
 */

public class AcaListenerService extends Service {
    /**
     * Log tag shared by every AppUtils.writeLog call in this service and by
     * AcaListenerServiceManager's messages.
     */
    private static final String TAG = "acattsandroid-extended-listernerservice";
    /**
     * Device id set by scheduleNextUpdate, only on its valid-account branch, and handed to
     * VoiceDownloader in checkstatus.
     */
    private String mDeviceID;

    /**
     * Stored account id, read by scheduleNextUpdate with "" as the default, and compared
     * case-insensitively against the device accounts.
     */
    private String mUserid;

    /**
     * Delayed check posted by onStart after 55 minutes.
     */
    private Runnable startCheck = new StartupTask(this, 14);

    /**
     * Fetches the latest news from the server. If there is news newer than the stored
     * index, a notification is posted and the news and its index are stored.
     */
    private void checkservernews() {
        // Stays at the stored index when the request fails, so the comparison at the end then
        // posts nothing.
        int lastNewsId = 0;
        // Stays 0 unless a news item carrying "idnews" is parsed, so a failed or empty reply can
        // never exceed lastNewsId.
        int newsId = 0;
        String newsMessage = "";

        final SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                "ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // News is opt-in: a missing permission or the value "0" ends the method before any network
        // call.
        final String newsPermission = pref.getString("ACA_NEWS_PERMISSION", null);
        if (newsPermission == null) {
            return;
        } else {
            if (newsPermission.contentEquals("0")) {
                return;
            }
        }
        lastNewsId = pref.getInt("ACA_NEWS_INDEX", 0);
        final String accountid = pref.getString("ACA_ACCOUNT_ID", null);
        // The nonce is fetched with the stored account id outside the try, before the request is
        // built.
        final String nonce = VoiceApi.getNonce(System.getProperty("lorrirex.store", "https://api.tts-vendor.example"), accountid);
        final String cnounce = UUID.randomUUID().toString();
        final String appid = "122";
        final String tokenapi = "G";
        final JSONObject params = new JSONObject();
        try {
            params.put("cnonce", cnounce);
            params.put("googleid", accountid);
            params.put("lastid", lastNewsId);
            params.put("mapk", appid);
            params.put("tapk", tokenapi);

            // Plain concatenation in a fixed order; with lastNewsId 4 the sign ends in "122G4"
            // after the nonce and client nonce.
            final String sign = nonce + cnounce + appid + tokenapi + lastNewsId;

            params.put("sign", sign);

            final String url = System.getProperty("lorrirex.store", "https://api.tts-vendor.example") + "/index/getlastnews/";
            final URL endpoint = new URL(url);
            final HttpURLConnection con = (HttpURLConnection)endpoint.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            final OutputStream os = con.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // Body is form-encoded as key=value pairs joined by "&", not JSON.
            writer.write(this.getPostDataString(params));

            writer.flush();
            writer.close();
            os.close();

            // Reading the response code sends the request; any code other than HTTP_OK skips
            // parsing and leaves newsId at 0.
            final int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                final BufferedReader br = new BufferedReader(new InputStreamReader(con
                        .getInputStream()));
                final StringBuffer response = new StringBuffer("");
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                br.close();
                final String jsonResult = response.toString();
                // An empty body returns from the whole method here, so no notification is posted
                // and nothing is stored.
                if (jsonResult.contentEquals("")) {
                    return;
                }
                final JSONObject json = new JSONObject(response.toString());
                if (!json.isNull("status")) {
                    if (json.getString("status").contentEquals("OK")) {
                        final JSONArray newslist = json.getJSONArray("newslist");
                        final int count = newslist.length();
                        // Each item overwrites newsId and newsMessage, so the last item carrying
                        // each key wins; with items 6 then 7 the result is 7 and the message of
                        // the last item that has "news".
                        for (int i = 0; i < count; i++) {
                            final JSONObject newsitem = newslist.getJSONObject(i);
                            if (newsitem.has("idnews")) {
                                // A non-numeric id throws NumberFormatException, which the final
                                // catch handles; ids parsed before it are kept.
                                newsId = Integer.parseInt(newsitem.getString("idnews"));
                            }
                            if (newsitem.has("news")) {
                                newsMessage = newsitem.getString("news");
                            }
                        }
                    }
                }
            }
        } catch (final JSONException jsonEx) {

            AppUtils.writeLog(TAG, "checknews failed");
        } catch (final UnsupportedEncodingException usEx) {

            AppUtils.writeLog(TAG, "checknews failed");
        } catch (final IOException ioEx) {

            AppUtils.writeLog(TAG, "checknews failed");
        } catch (final Exception e) {

            // Every failure is only logged or printed; control still reaches the comparison below
            // with whatever newsId was parsed.
            e.printStackTrace();
        }

        // Example: stored index 5 and parsed id 7 posts a notification and stores 7; a parsed id
        // of 5 or less changes nothing.
        if (lastNewsId < newsId) {
            final NotificationManager notificationManager = (NotificationManager)this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final int icon = R.drawable.iconnotif;

            final CharSequence tickerText = this.getString(R.string.news_info);
            final long when = System.currentTimeMillis();

            // Tapping the notification opens MainMenu.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, MainMenu.class), 0);

            // From Android 8 a notification without a channel is dropped.
            final Notification.Builder builder = new Notification.Builder(this);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("acapelanewsid", tickerText, NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("acapelanewsid");
            }
            final Notification notification = builder.setContentIntent(contentIntent)
                    .setContentTitle(this.getString(R.string.app_name))
                    .setContentText(tickerText).setSmallIcon(icon).setWhen(when).build();

            // Fixed id 1, so a newer news notification replaces an earlier one still shown.
            notificationManager.notify(1, notification);
            final SharedPreferences.Editor editor = pref.edit();
            // The message is stored for later display; the notification itself shows only the
            // fixed news_info text.
            editor.putString("ACA_NEWS_MESSAGE", newsMessage);
            editor.commit();
            // Storing the new index means the next round sends it as "lastid" and the same news is
            // not notified again.
            editor.putInt("ACA_NEWS_INDEX", newsId);
            editor.commit();
        }
    }

    /**
     * Checks that the stored account still exists on the device and is verified by the
     * server, and brings the installed voice folders in line with the server's voice
     * rights. Voice folders without rights are deleted; when anything was deleted the
     * voice list refresh flag is set and a voice change broadcast is sent.
     */
    private void checkstatus() {
        // This relies on mUserid and mDeviceID being set by scheduleNextUpdate first; a null
        // mUserid matches no account in the account loop.
        try {
            // Deletion paths below set refreshList; the startRequest paths do not, so only
            // deleting voices triggers the refresh flag and broadcast.
            AppUtils.writeLog(TAG, "checking status");

            final String tmpId = this.mUserid;
            final String tmpDeviceId = this.mDeviceID;

            final Context contex = acapelavoices.instance;

            String rootPath = "";

            // Below Android Q the voices live under the external storage root; from Q on under the
            // app's own external files folder, so the same version test is repeated wherever the
            // voice path is built.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contex.getExternalFilesDir(null).getAbsolutePath();
                rootPath = contex.getExternalFilesDir(null).getAbsolutePath();
            }
            rootPath += "/acapelavoices";

            final VoiceDownloader downloader = new VoiceDownloader(this, null, tmpId, tmpDeviceId, rootPath);
            final ArrayList<HashMap<String, String>> mApiVoiceList;
            // A null request leaves the voice list null, which skips the rights loop if the
            // account is verified; calling verifyUser on it raises NullPointerException, which the
            // catch at the end logs.
            if (downloader.request == null) {
                mApiVoiceList = null;
            } else {
                mApiVoiceList = downloader.request.getVoiceList();
            }
            // Same account lookup as scheduleNextUpdate, repeated because accounts may change
            // between the two calls.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts.length == 0) {
                // Fall back to all accounts when there is no Google account.
                accounts = AccountManager.get(this).getAccounts();
            }
            boolean validuser = false;
            if (accounts != null) {
                for (int i = 0; i < accounts.length; i++) {
                    // Names match the stored id whatever its case (it may be stored lower-cased).
                    if (accounts[i].name.equalsIgnoreCase(this.mUserid)) {
                        validuser = true;
                    }
                }
            }

            boolean refreshList = false;
            if (!validuser) {
                // Stored account is not on the device: remove all voices.
                AppUtils.writeLog(TAG, "Userid stored is : " + this.mUserid);
                AppUtils.writeLog(TAG, "account doesn't exist - delete voice folder");

                final Context context = acapelavoices.instance;

                String rootPathnew = "";

                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Environment.getExternalStorageDirectory().getAbsolutePath();
                    rootPathnew = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context.getExternalFilesDir(null).getAbsolutePath();
                    rootPathnew = context.getExternalFilesDir(null).getAbsolutePath();
                }
                rootPathnew += "/acapelavoices";
                VoiceUtils.deleteFileOrFolder(new File(rootPathnew));
                refreshList = true;
            } else {
                // Account exists: bring the voice folders in line with the
                // server's voice rights.
                final boolean verified = downloader.request.verifyUser();
                // Only a verified user reaches the per-voice rights checks; an empty or null voice
                // list then changes no folders.
                if (verified) {

                    if (mApiVoiceList != null && mApiVoiceList.size() != 0) {
                        final int size = mApiVoiceList.size();

                        for (int i = 0; i < size; i++) {
                            // Each entry is a map with at least "id", "rights" and "ms"; a missing
                            // "rights" makes contentEquals throw NullPointerException, caught
                            // below.
                            final String id = mApiVoiceList.get(i).get("id");
                            final String rights = mApiVoiceList.get(i).get("rights");
                            // The "ms" value is the version passed to checkVoiceVersion, which
                            // decides whether the voice counts as installed.
                            final String dbversion = mApiVoiceList.get(i).get("ms");

                            if (rights.contentEquals("1")) {
                                // Bought: if the voice is installed, report it as installed.
                                final boolean installversionok = VoiceUtils.checkVoiceVersion(id,
                                        dbversion);
                                if (installversionok) {
                                    AppUtils.writeLog(TAG, "server say voice  bought but voice is installed - "
                                            + id + " - set install status");

                                    downloader.startRequest(id, "2");
                                }
                            } else if (rights.contentEquals("2")) {
                                // Installed: if the voice is not installed, report it as bought.
                                final boolean installversionok = VoiceUtils.checkVoiceVersion(id,
                                        dbversion);
                                if (!installversionok) {
                                    AppUtils.writeLog(TAG,
                                            "voice is not installed so set it as bought-" + id);
                                    downloader.startRequest(id, "1");
                                }

                            } else {
                                // No rights: delete the voice folder if the voice is installed.
                                final boolean installversionok = VoiceUtils.checkVoiceVersion(id,
                                        dbversion);
                                if (installversionok) {
                                    // Voice Folder exists but user not registered
                                    AppUtils.writeLog(TAG, "server say voice not bought - "
                                            + id + " - delete voice folder");
                                    final Context context = acapelavoices.instance;

                                    String rootPathnew = "";

                                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        Environment.getExternalStorageDirectory()
                                                .getAbsolutePath();
                                        rootPathnew = Environment.getExternalStorageDirectory()
                                                .getAbsolutePath();
                                    }
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        context.getExternalFilesDir(null).getAbsolutePath();
                                        rootPathnew = context.getExternalFilesDir(null)
                                                .getAbsolutePath();
                                    }

                                    rootPathnew += "/acapelavoices";
                                    // Only the single voice folder named by the id is deleted, not
                                    // the whole voices folder.
                                    final String foldername = rootPathnew + "/" + id;
                                    VoiceUtils.deleteFileOrFolder(new File(foldername));
                                    refreshList = true;
                                }
                            }
                        }
                        // Runs once after the loop, only when the user is verified and the server
                        // list is non-empty.
                        VoiceUtils.removeUnownedVoiceFolders(mApiVoiceList);
                    }
                } else {
                    // Account not verified by the server: remove all voices.
                    AppUtils.writeLog(TAG, "account not verified - delete voice folder");

                    final Context context = acapelavoices.instance;

                    String rootPathnew = "";

                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        Environment.getExternalStorageDirectory().getAbsolutePath();
                        rootPathnew = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.getExternalFilesDir(null).getAbsolutePath();
                        rootPathnew = context.getExternalFilesDir(null).getAbsolutePath();
                    }
                    rootPathnew += "/acapelavoices";
                    VoiceUtils.deleteFileOrFolder(new File(rootPathnew));
                    refreshList = true;
                }
            }

            // The flag is stored before the broadcast so receivers that rebuild the voice list can
            // read it.
            if (refreshList) {
                final SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                        "ACA_UNIQUE_ID", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("ACA_VOICELIST_REFRESH", true);
                editor.commit();
                final Intent intentx = new Intent(
                        "com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION");
                // Setting the package keeps the broadcast inside this app.
                this.sendBroadcast(intentx.setPackage(this.getPackageName()));
            }
        } catch (final NullPointerException e) {
            // Only NullPointerException is caught; the method then ends with the changes made so
            // far kept and refreshList not acted on.
            AppUtils.writeLog(TAG, e.getMessage());
        }
    }


    /**
     * Schedules the next run in 24 hours with the alarm manager, checks the stored
     * account and, when the network is available, checks news and voice status.
     */
    public final void scheduleNextUpdate() {
        final Intent intent = new Intent(this, this.getClass());
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // the alarm below replaces any earlier one rather than adding another.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final long currentTimeMillis = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int before widening to
        // long.
        final long nextUpdateTimeMillis = currentTimeMillis + 24 * 60 * 60 * 1000;
        final AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time and restarts this service through
        // the PendingIntent.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdateTimeMillis, pendingIntent);
        final SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                "ACA_UNIQUE_ID", Context.MODE_PRIVATE);
        // Defaults to "", which matches no account name, so a missing id takes the cleaning
        // branch.
        this.mUserid = pref.getString("ACA_ACCOUNT_ID", "");

        AppUtils.writeLog(TAG, "Userid stored is : " + this.mUserid);
        boolean validuser = false;
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            // Fall back to all accounts when there is no Google account.
            accounts = AccountManager.get(this).getAccounts();
        }
        if (accounts != null) {
            if (accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].name.equalsIgnoreCase(this.mUserid)) {
                        validuser = true;
                    }
                }
            }
        }
        // Without a matching account the whole voices folder is deleted; unlike checkstatus no
        // refresh flag or broadcast is sent here.
        if (!validuser) {
            // Stored account is not on the device: remove all voices.
            AppUtils.writeLog(TAG, "No valid account - cleaning");

            final acapelavoices context = acapelavoices.instance;
            String rootPathnew = "";

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                rootPathnew = PathHelpers.legacyStorageRoot();
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rootPathnew = PathHelpers.externalFilesDir(context, null, null);
            }
            rootPathnew = PathJoiner.join(rootPathnew, "/acapelavoices");
            VoiceUtils.deleteFileOrFolder(new File(rootPathnew));

        } else {
            // mDeviceID is only set on this branch, so after a failed account check it keeps its
            // previous value.
            this.mDeviceID = android.provider.Settings.Secure.getString(
                    this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (this.mUserid != null) {
                // Both ids must be non-empty before their concatenation is passed to
                // updateUserInfo.
                if (!((this.mUserid.contentEquals("")) || (this.mDeviceID.contentEquals("")))) {

                    final String userinfo = this.mUserid + this.mDeviceID;
                    this.updateUserInfo(userinfo);
                }
            }
        }
        // The account check and folder cleanup run even offline; only the server checks need the
        // network.
        if (!AppUtils.isNetworkConnected(this.getBaseContext())) {
            return;
        }

        AppUtils.writeLog(TAG, "Checking news");
        // News runs first; its failures are caught inside, so checkstatus still runs afterwards.
        this.checkservernews();

        AppUtils.writeLog(TAG, "Checking status");
        this.checkstatus();

    }

    /**
     * Creates the file ".temporary" in the voices folder if needed and empties it.
     */
    private boolean updateUserInfo(final String userinfo) {

        final acapelavoices mcontex = acapelavoices.instance;
        String fileUserInfo = "";
        String rootpath = "";

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            rootpath = PathHelpers.legacyStorageRoot();
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootpath = PathHelpers.externalFilesDir(mcontex, null, null);
        }
        // The file sits in the "acapelavoices" folder under the same root the other methods use.
        fileUserInfo = "" + rootpath + "/acapelavoices/.temporary";

        try {

            final File myObj = new File(fileUserInfo);
            // createNewFile returns false when the file already exists; it throws IOException if
            // the "acapelavoices" folder is missing, which returns false below.
            if (myObj.createNewFile()) {
                System.out.println("File created: " + myObj.getName());
            } else {
                System.out.println("File already exists.");
            }

            // Opening a FileWriter without append truncates the file, so it ends empty whether it
            // was just created or not.
            final FileWriter myWriter = new FileWriter(fileUserInfo);
            myWriter.write("");
            myWriter.close();
        } catch (final IOException e) {
            System.out.println("An error occurred.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds a form body from every key in params, in the order keys() yields them, URL-encoding
     * keys and values as UTF-8; for example cnonce "a b" and lastid 3 give "cnonce=a+b&lastid=3".
     */
    public String getPostDataString(final JSONObject params) throws UnsupportedEncodingException,
            JSONException {
        final StringBuilder result = new StringBuilder();
        boolean first = true;

        final Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            final String key = itr.next();
            final Object value = params.get(key);

            // The first pair gets no leading "&"; an empty object yields "".
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Values of any JSON type are encoded through toString, so the integer lastid is sent
            // as its decimal text.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(final Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Posts the runnable startCheck to run after 55 minutes.
     */
    @Override
    public void onStart(final Intent intent, final int startId) {
        final Handler handler = new Handler();
        // 60 * 1000 * 55 = 3,300,000 ms, 55 minutes; the handler uses the looper of the thread
        // calling onStart, and each start posts another delayed run, so two starts inside 55
        // minutes queue two runs.
        handler.postDelayed(startCheck, 60 * 1000 * 55);
    }

}
