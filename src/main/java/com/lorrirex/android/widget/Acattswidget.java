/*
 * Home-screen widget that shows the name of the first listed voice and opens a voice chooser when
 * tapped. onEnabled, onUpdate and the two voice-change actions handled in onReceive all refresh
 * the display through updateWidget. updateWidget reloads the static defaultVoice from the voice
 * list file and pushes a RemoteViews with that label and a click PendingIntent. A tap comes back
 * to onReceive as WIDGET_CLICK, which broadcasts a voice-change notification and starts
 * VoiceSelect.
 */
package com.lorrirex.android.widget;

import garmedor.util.AppUtils;
import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;
import broadcast.BroadcastHelper;
import app.tts.util.VoiceUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.notificationcontrol.VoiceSelect;
import com.lorrirex.android.tts.R;

public class Acattswidget extends AppWidgetProvider {
	
	/**
	 * Shared by every widget instance and overwritten on each loadDefaultVoice call. It holds
	 * either the third dash-separated part of the first voice-list line or the fallback label.
	 */
	public static String defaultVoice;

	@Override
	public final void onDisabled(Context context) {
		 AppUtils.writeLog("acattsandroid-widget", "onDisabled");
		 super.onDisabled(context);
	}

	@Override
	public final void onEnabled(Context context) {
		 super.onEnabled(context);
		 AppUtils.writeLog("acattsandroid-widget", "onEnabled");
		 // updateWidget reloads the voice for each widget, so this call only fills the field in
		 // advance.
		 loadDefaultVoice();
		 ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
		 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		 int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		 for (int widgetId : appWidgetIds) {
		      updateWidget(context, appWidgetManager, widgetId);
		 }
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		 // super.onReceive sends standard widget broadcasts, such as APPWIDGET_UPDATE, to
		 // onUpdate, so the checks below only add custom actions.
		 super.onReceive(context, intent);
		 AppUtils.writeLog("acattsandroid-widget", "onReceive : "+intent.getAction());
		 // Either notification action refreshes every placed instance of this provider, found
		 // through its ComponentName.
		 if ("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION".equals(intent.getAction()) || "com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION".equals(intent.getAction())) 
			{
				Log.d("acattsandroid-widget", "update message");
				
				ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		        for (int widgetId : appWidgetIds) {
		             updateWidget(context, appWidgetManager, widgetId);
		        }
			} else if("com.lorrirex.android.widget.WIDGET_CLICK".equals(intent.getAction())){
				Intent i = new Intent("com.lorrirex.android.VOICE_CHANGE_NOTIFICATION");
				BroadcastHelper.getInstance(context).sendBroadcast(i);
				Intent dialogIntent = new Intent(context, VoiceSelect.class);
				// The receiver's context is not an Activity, so startActivity would throw without
				// the new-task flag.
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		 final int N = appWidgetIds.length;
		 AppUtils.writeLog("acattsandroid-widget", "onUpdate");

		 for (int i = 0; i < N; i++) {
			 int appWidgetId = appWidgetIds[i];
			 updateWidget(context, appWidgetManager, appWidgetId);
		 }
	}

	/**
	 * Rebuilds the whole view for one widget id. updateAppWidget replaces the previous
	 * RemoteViews, so the label and the click target must both be set on every call.
	 */
	public static void updateWidget( Context context, AppWidgetManager appWidgetManager, int appWidgetId ){
		 
		 AppUtils.writeLog("acattsandroid-widget", "updateAppWidget");
		 loadDefaultVoice();
		 RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
		  views.setTextViewText(R.id.widgetlabel, defaultVoice);
		  views.setContentDescription(R.id.widgetlabel, defaultVoice);
		  // Register an onClickListener
		  Intent intent = new Intent(context, Acattswidget.class);
		  intent.setAction("com.lorrirex.android.widget.WIDGET_CLICK");
		  // Every widget uses request code 0 and an identical explicit intent, so all instances
		  // share one PendingIntent and a click carries no widget id.
		  int requestCode = 0;
		  PendingIntent pendingIntent;
		  // From Android 12 (S), a PendingIntent must declare its mutability, which FLAG_IMMUTABLE
		  // does. Older versions use FLAG_UPDATE_CURRENT, which replaces the extras of an existing
		  // matching PendingIntent.
		  if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			  pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		  }else {
			  pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		  }
		  views.setOnClickPendingIntent(R.id.widgetlabel, pendingIntent);
		  appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	
	public static void loadDefaultVoice()
	{
		acapelavoices voicesActivity = acapelavoices.instance;
		int sdkVersion = Build.VERSION.SDK_INT;
		// The voice list path depends on the SDK level: from 29 it comes from
		// PathHelpers.externalFilesDir with acapelavoices.instance, below 29 from
		// PathHelpers.legacyStorageRoot.
		String legacyStoragePath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		String voices[] = VoiceUtils.readLines(PathJoiner.join(sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(voicesActivity, null, null) : legacyStoragePath, "/acapelavoices") + "/voicelist");
		// This fallback applies when the list is missing or empty. It contains no dash, so the
		// split below yields one part and the label becomes "Example TTS Voices".
		defaultVoice = "No Voice installed";
		// Only the first line of the list is used.
		if (voices != null && voices.length > 0){
			defaultVoice = voices[0];
		}
		// The voice name is the third part of the "xxx-yyy-name" entry
		final String voiceVector[] = defaultVoice.split("-");
		// Example: "eng-USA-VoiceA" splits into three parts and yields "VoiceA". A line with more
		// dashes, such as "eng-USA-voice-22k", splits into four parts and gets the fallback label.
		if (voiceVector.length == 3) {
			defaultVoice = voiceVector[2];
		} else {
			defaultVoice = "Example TTS Voices";
		}
		PathHelpers.logDebug(new StringBuilder("getDefaultVoice : "), defaultVoice, "acattsandroid-widget");
	}

}
