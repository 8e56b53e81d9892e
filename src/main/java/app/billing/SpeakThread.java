/*
 * Runs the work behind the demo screens' speak buttons on a background thread, with kind choosing
 * the screen. Kind 0 plays a WAV sample from the app's assets for the non-Vaas demo and then
 * signals the activity's callback handler. Any other kind fetches a nonce for the user, posts the
 * typed text and voice name to a remote synthesizer, and parses the ampersand-separated reply. It
 * then plays the returned sound URL on the activity's shared MediaPlayer and signals updateTask.
 * If the reply reported an access-denied error, it also opens an alert screen and finishes the
 * activity.
 */
package app.billing;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.x_2;

import app.tts.util.VoiceUtils;
import garmedor.util.AppUtils;
import voice.VoiceApi;

import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoVaas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener is cast according to kind, so kind 0 needs a DemoClickListener and any other kind a
 * VaasClickListener, or run throws ClassCastException.
 */
public final class SpeakThread extends Thread {
    public final int kind;
    public final View.OnClickListener listener;

    public SpeakThread(View.OnClickListener listener, int kind) {
        super();
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DemoClickListener demoClickListener = (DemoClickListener) listener;
                AcattsandroidVoiceDemoNoVaas activity = demoClickListener.activity;
                // The sample name comes from the voice file name with its suffix swapped, e.g.
                // x_ns.bvcu becomes x_hq.wav; a name without that suffix is used unchanged.
                String fileNameForVoiceID = VoiceUtils.getVoiceFileName(activity.voiceId).replace("_ns.bvcu", "_hq.wav");
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    AssetFileDescriptor fd = activity.getAssets().openFd(fileNameForVoiceID);
                    // An asset descriptor covers a range inside a larger file, so the offset and
                    // length limit playback to that asset.
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("MediaPlayer", "Error playing WAV file from assets");
                    // This player never completes, so it is released here.
                    mediaPlayer.release();
                }
                // A player that plays is released by this listener when it completes.
                mediaPlayer.setOnCompletionListener(new PlayerReleaseListener());
                // The callback is signalled whether playback started or failed.
                activity.callback.sendMessage(new Message());
                return;
            default:
                VaasClickListener vaasClickListener = (VaasClickListener) listener;
                AcattsandroidVoiceDemoVaas activity2 = vaasClickListener.activity;
                String fileNameForVoiceID2 = VoiceUtils.getVoiceFileName(activity2.voiceId);
                x_2 player = activity2.player;
                String text = activity2.textBox.getText().toString();
                // The same user ID is sent to the nonce request and packed into req_comment.
                String userID = (String) player.d_3;
                AppUtils.writeLog("vaasconnector", "vaasvoiceid : ".concat(fileNameForVoiceID2));
                MediaPlayer mediaPlayer2 = (MediaPlayer) player.f;
                // reset returns the shared player to its idle state, so setDataSource can be
                // called again after an earlier request used it.
                mediaPlayer2.reset();
                // These fields make up the request body; req_voice carries the voice file name and
                // req_text the text box contents.
                HashMap hashMap = new HashMap();
                hashMap.put("prot_vers", "2");
                hashMap.put("cl_env", "VENDOR_VOICES");
                hashMap.put("cl_vers", "1-30");
                hashMap.put("cl_login", "VendorCo");
                hashMap.put("cl_app", "VendorCo_WebDemo_Android");
                hashMap.put("cl_pwd", "");
                hashMap.put("req_voice", fileNameForVoiceID2);
                hashMap.put("req_text", text);
                hashMap.put("req_echo", "ON");
                try {
                    try {
                        // Both server addresses come from system properties, with built-in
                        // defaults when they are unset.
                        String nonce = VoiceApi.getNonce(System.getProperty("lorrirex.store", "https://voices.vendor.example"), userID);
                        JSONObject json = new JSONObject();
                        json.put("nonce", nonce);
                        json.put("user", userID);
                        hashMap.put("req_comment", json.toString());
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(System.getProperty("lorrirex.vaas", "https://www.vendor.example:8443") + "/Services/Synthesizer?").openConnection();
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(true);
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        bufferedWriter.write(x_2.h(hashMap));
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        outputStream.close();
                        // Any status other than 200 skips parsing, so the access-denied check
                        // below sees whatever error value an earlier request left on the player.
                        if (httpURLConnection.getResponseCode() == 200) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            StringBuffer stringBuffer = new StringBuffer("");
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                stringBuffer.append(readLine);
                            }
                            bufferedReader.close();
                            String response = stringBuffer.toString();
                            if (!response.contentEquals("")) {
                                // The error marker is cleared before parsing, so it can only be
                                // set by this reply.
                                player.e = "";
                                // The reply is split into key=value pairs, e.g.
                                // snd_url=A&err_code=B gives keys snd_url and err_code; each pair
                                // is split on every '=', so pair[1] holds only the text up to a
                                // second '='. A pair with no '=' throws on pair[1], and the outer
                                // Exception catch absorbs it.
                                String[] parts = response.split("&");
                                int i = 0;
                                while (true) {
                                    if (i >= parts.length) {
                                        break;
                                    }
                                    String[] pair = parts[i].split("=");
                                    // The first snd_url ends the scan, so later keys are not
                                    // examined; a playback failure changes no activity state.
                                    if (pair[0].equals("snd_url")) {
                                        try {
                                            mediaPlayer2.setDataSource(pair[1]);
                                            mediaPlayer2.prepare();
                                            mediaPlayer2.start();
                                        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e2) {
                                            // playback failures are ignored
                                        }
                                        break;
                                    } else {
                                        // Only an err_code containing ACCESS_DENIED_ERROR sets the
                                        // marker and ends the scan; other codes fall through to
                                        // the err_msg test and the scan continues.
                                        if (pair[0].equals("err_code")) {
                                            String errorCode = pair[1];
                                            if (errorCode.contains("ACCESS_DENIED_ERROR")) {
                                                AppUtils.writeLog("vaasconnector", "Vaas user reached the limit : " + errorCode);
                                                player.e = "access_denied_error";
                                                break;
                                            }
                                        }
                                        if (pair[0].equals("err_msg")) {
                                            // Only %20 is turned back into a space before logging;
                                            // other escapes stay as sent.
                                            AppUtils.writeLog("vaasconnector", pair[1].replaceAll("%20", " "));
                                            break;
                                        }
                                        i++;
                                    }
                                }
                            }
                        }
                    } catch (ProtocolException e6) {
                        e6.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                } catch (JSONException e5) {
                    e5.printStackTrace();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                // updateTask is signalled after every request whatever its outcome, since any
                // Exception is caught above.
                activity2.updateTask.sendMessage(new Message());
                x_2 currentPlayer = activity2.player;
                if (currentPlayer != null) {
                    String errorState = (String) currentPlayer.e;
                    // A denied user is sent to the alert screen with the access-denied message and
                    // mainmenu set to false, and this activity is finished.
                    if (errorState != null && errorState.contains("access_denied_error")) {
                        Intent intent = new Intent(activity2, AlertMessage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", activity2.getString(R.string.vaas_access_denied));
                        bundle.putBoolean("mainmenu", false);
                        intent.putExtras(bundle);
                        activity2.startActivity(intent);
                        activity2.finish();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
