/*
 * Shows the voice manager screen: it sets up the bottom menu and a hidden reload bar, then reads
 * the voicelist file in the app's voice folder to build voiceListVersion. It also registers a
 * VoiceChangeReceiver for the voice-change action through BroadcastHelper. onDestroy must
 * unregister that receiver through the same helper. Each onResume posts refreshRunnable to run 200
 * ms later. handleOfflineMode is static and takes the activity as an argument: it loads the cached
 * list of installed voices, then either shows the cached list or replaces this screen with an
 * error alert. Clicks on the reload bar go to onClick, which opens either the install progress
 * screen or the main menu.
 */
package com.lorrirex.android.voicemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import app.tasks.ViewClickHandler;
import app.tts.util.VoiceUtils;
import app.voice.VoiceChangeReceiver;
import app.voice.VoiceDownloader;
import app.voice.VoiceListAdapter;
import app.voice.VoiceManagerTask;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;
import settingsui.StatusBarPaddingListener;
import broadcast.BroadcastHelper;

import java.util.ArrayList;

public class AcattsandroidVoiceManager extends Activity implements View.OnClickListener
{
	public Button reloadButton;
	public LinearLayout reloadLayout;
	public TextView reloadTextView;

	/**
	 * Static, so every instance and the static handleOfflineMode share one list view and adapter;
	 * nothing in this class assigns them, so they can still be null.
	 */
	public static ListView voiceList;
	public static VoiceListAdapter voiceStore;
	/**
	 * Set in onCreate by joining the first three voicelist parts with dashes, e.g. parts a, b, c
	 * give "a-b-c"; it stays empty if the file yields null or fewer than three parts.
	 */
	public static String voiceListVersion = "";
	public AcattsandroidVoiceManager activity;
	/**
	 * Static and shared by all instances; handleOfflineMode sets it to true and nothing here sets
	 * it back.
	 */
	public static Boolean offlineMode = false;
	/**
	 * Set to true by handleOfflineMode when the shared list view is missing or has no rows.
	 */
	public Boolean refreshNeeded = false;
	public ArrayList installedVoices = null;
	/**
	 * installing and downloading decide where a click on the reload bar leads; see onClick.
	 */
	public boolean installing = false;
	public boolean downloading = false;
	public VoiceDownloader voiceInstaller;

	public Button menuButton1, menuButton2, menuButton3, menuButton4, menuButton5, menuButton6;

	public VoiceChangeReceiver voiceChangeReceiver;

	public BroadcastHelper localBroadcastManager;

	public int retryCount;


	/**
	 * One runnable per instance; onResume posts this same object again on every resume.
	 */
	public final VoiceManagerTask refreshRunnable = new VoiceManagerTask( this, 1 );


	@Override
	public final void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );

		// The layout must be inflated before any findViewById below, or those calls return null.
		setContentView( R.layout.voicelist );

		final AcattsandroidVoiceManager self = this;
		final View rootView = findViewById( R.id.linearLayoutScreen );
		AppUtils.setStatusBarStyle( self, getWindow() );
		rootView.setOnApplyWindowInsetsListener( new StatusBarPaddingListener( 3 ) );
		getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );

		menuButton1 = (Button)findViewById( R.id.menubutton1 );
		// All six menu buttons and the reload button share a ViewClickHandler built with code 9.
		// The reload layout and its text view instead use this activity's onClick.
		menuButton1.setOnClickListener( new ViewClickHandler( this, 9 ) );
		// The first button gets the checked background, marking the voice manager as the current
		// screen.
		menuButton1.setBackgroundResource( R.drawable.btn_menu_checked );
		menuButton1.setContentDescription( getString( R.string.voicemanager_button ) );

		menuButton2 = (Button)findViewById( R.id.menubutton2 );
		menuButton2.setOnClickListener( new ViewClickHandler( this, 9 ) );
		menuButton2.setContentDescription( getString( R.string.mov_button ) );
		menuButton2.setVisibility( View.GONE );

		menuButton3 = (Button)findViewById( R.id.menubutton3 );
		menuButton3.setOnClickListener( new ViewClickHandler( this, 9 ) );
		menuButton3.setContentDescription( getString( R.string.reader_button ) );

		menuButton4 = (Button)findViewById( R.id.menubutton4 );
		menuButton4.setOnClickListener( new ViewClickHandler( this, 9 ) );
		menuButton4.setContentDescription( getString( R.string.editor_button ) );

		menuButton5 = (Button)findViewById( R.id.menubutton5 );
		menuButton5.setOnClickListener( new ViewClickHandler( this, 9 ) );
		menuButton5.setContentDescription( getString( R.string.settings_button ) );

		menuButton6 = (Button)findViewById( R.id.menubutton6 );
		menuButton6.setOnClickListener( new ViewClickHandler( this, 9 ) );
		menuButton6.setContentDescription( getString( R.string.help_button ) );

		reloadLayout = (LinearLayout)findViewById( R.id.linearLayoutReload );
		reloadLayout.setOnClickListener( this );

		reloadButton = (Button)findViewById( R.id.buttonReload );
		reloadButton.setTextColor( Color.WHITE );
		reloadButton.setOnClickListener( new ViewClickHandler( this, 9 ) );
		reloadButton.setContentDescription( getString( R.string.offline_reload_messsage ) );

		reloadTextView = (TextView)findViewById( R.id.textViewReload );
		reloadTextView.setTextColor( Color.WHITE );
		reloadTextView.setText( getString( R.string.offline_reload_messsage ) );
		reloadTextView.setOnClickListener( this );
		reloadLayout.setContentDescription( getString( R.string.offline_reload_messsage ) );
		// The reload bar starts hidden, and nothing in this class makes it visible.
		reloadLayout.setVisibility( View.GONE );

		final acapelavoices context = acapelavoices.instance;
		final int sdkVersion = Build.VERSION.SDK_INT;
		// Below Android Q the legacy storage root is used. From Q on, the app's external files
		// directory is used instead. Either way "/acapelavoices" is appended.
		final String legacyPath = sdkVersion < Build.VERSION_CODES.Q ? PathHelpers.legacyStorageRoot() : "";
		final String voiceDir = PathJoiner.join( sdkVersion >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir( context, null, null ) : legacyPath, "/acapelavoices" );
		String[] voiceInfo = VoiceUtils.readVoiceNameParts( voiceDir + "/voicelist" );
		// Checks for null and length before indexing, so a missing or short voicelist leaves the
		// version empty.
		if ( voiceInfo != null && voiceInfo.length >= 3 )
			voiceListVersion = voiceInfo[0] + "-" + voiceInfo[1] + "-" + voiceInfo[2];

		activity = this;

		final IntentFilter filter = new IntentFilter();
		filter.addAction( "com.lorrirex.android.VOICE_CHANGE_NOTIFICATION" );
		voiceChangeReceiver = new VoiceChangeReceiver( this, 0 );

		localBroadcastManager = BroadcastHelper.getInstance( this );
		// Registered through BroadcastHelper, so onDestroy has to unregister through
		// localBroadcastManager, not through the activity.
		localBroadcastManager.registerReceiver( voiceChangeReceiver, filter );
	}


	@Override
	public final void onDestroy()
	{
		if ( voiceChangeReceiver != null )
		{
			localBroadcastManager.unregisterReceiver( voiceChangeReceiver );
		}
		super.onDestroy();
	}



	@Override
	public final void onStop()
	{
		super.onStop();
	}

	@Override
	public final void onBackPressed()
	{
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its registered receiver stay alive.
		moveTaskToBack( true );
	}

	@Override
	public final void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// Stores the new intent so later getIntent calls return it rather than the one that first
		// started the activity.
		setIntent( intent );
	}

	@Override
	public final void onResume()
	{
		final Handler handler = new Handler();
		// A Handler made on the main thread posts to the main looper, so the refresh runs there
		// 200 ms later, after super.onResume has returned.
		handler.postDelayed( refreshRunnable, 200 );
		super.onResume();
	}

	/**
	 * Switches to offline mode using the cached list of installed voices.
	 */
	public static void handleOfflineMode(AcattsandroidVoiceManager acattsandroidVoiceManager) {
		AppUtils.writeLog( "acapelavoices-voicemanager", "Offline mode" );
		// The cached list is replaced on every call, and becomes null or empty when nothing was
		// cached.
		acattsandroidVoiceManager.installedVoices = AppUtils.loadList( acattsandroidVoiceManager.getApplicationContext(), "VOICE_INSTALLED_LIST_CACHE_NAME" );
		offlineMode = true;
		boolean emptyCache = acattsandroidVoiceManager.installedVoices == null || acattsandroidVoiceManager.installedVoices.size() == 0;
		// A list view that exists but has no rows and a missing list view both mark a refresh as
		// needed.
		if ( voiceList != null && voiceList.getCount() == 0 ) {
			AppUtils.writeLog( "acapelavoices-voicemanager", "list.getCount() so refresh list" );
			acattsandroidVoiceManager.refreshNeeded = true;
		}
		if ( voiceList == null ) {
			AppUtils.writeLog( "acapelavoices-voicemanager", "list == null so refresh list" );
			acattsandroidVoiceManager.refreshNeeded = true;
		}
		// With an empty cache, an AlertMessage with a refresh button and the mainmenu flag
		// replaces this screen, and finish closes it. Otherwise task mode 2 runs on the UI thread
		// with the cached voices.
		if ( emptyCache ) {
			AppUtils.writeLog( "acapelavoices-voicemanager", "Cache Voice list empty" );
			Intent errorIntent = new Intent( acattsandroidVoiceManager, AlertMessage.class );
			Bundle b = new Bundle();
			b.putString( "message", acattsandroidVoiceManager.getString( R.string.server_access_error ) );
			b.putString( "button", "refresh" );
			b.putBoolean( "mainmenu", true );
			errorIntent.putExtras( b );
			acattsandroidVoiceManager.startActivity( errorIntent );
			acattsandroidVoiceManager.finish();
		}
		else {
			acattsandroidVoiceManager.runOnUiThread( new VoiceManagerTask(acattsandroidVoiceManager, 2));
		}
	}

	@Override
	public final void onClick( View v )
	{
		// Only the reload layout and its text view are handled here; any other view that reaches
		// this listener does nothing.
		if ( v == reloadLayout || v == reloadTextView )
		{
			// While an install or download is running, the reload bar opens VoiceAutoInstall with
			// message set to false instead of leaving for the main menu.
			if ( installing || downloading )
			{
				final Intent intent = new Intent();
				intent.putExtra( "message", false );
				intent.setClass( getApplicationContext(), VoiceAutoInstall.class );
				startActivity( intent );
			}
			else
			{
				final Intent intent = new Intent( getApplicationContext(), MainMenu.class );
				intent.putExtra( "exit", false );
				// CLEAR_TOP drops any activities above an existing MainMenu in the task, and
				// finish removes this screen as well.
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( intent );
				finish();
			}
		}
	}
}
