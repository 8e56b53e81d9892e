/*
 * Robolectric tests that start from a three-voice voicelist file in the voices folder and then
 * drive each place that shows the first entry: the widget, the notification with id 5, the
 * VoiceSelect activity and the SwipeVoice service. setUp writes the file and registers a receiver
 * through BroadcastHelper for both change actions, and that receiver collects what it gets in
 * local. Each test rewrites the file or triggers a change, then calls idle() so that queued
 * main-looper work runs. After that it checks the label, notification extras, preferences, the
 * file's first line and the broadcasts that were sent or received.
 */
package com.lorrirex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lorrirex.android.accessibilityservice.SwipeVoice;
import com.lorrirex.android.notificationcontrol.NotificationControl;
import com.lorrirex.android.notificationcontrol.VoiceSelect;
import com.lorrirex.android.tts.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tts.util.VoiceUtils;
import broadcast.BroadcastHelper;

/** Widget, ongoing notification, voice picker and swipe: each follows the current voice. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangeTest {
    /**
     * The app-wide action has no ".widget" segment; the filter in setUp listens for both this and
     * WIDGET_CHANGE.
     */
    static final String CHANGE = "com.lorrirex.android.VOICE_CHANGE_NOTIFICATION";
    static final String WIDGET_CHANGE = "com.lorrirex.android.widget.VOICE_CHANGE_NOTIFICATION";

    private Application app;
    private String voicelist;
    private SharedPreferences prefs;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and its size
     * counts only that test's deliveries.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File voices = voicesFolder();
        // The folder must exist before write() runs, because FileWriter creates the file but not
        // its parent directories.
        voices.mkdirs();
        voicelist = voices + "/voicelist";
        // The first line is the voice every test starts from; the widget and the notification show
        // its name part, "Heather".
        write("eng-USA-Heather\nfra-FRA-Alice\ndeu-DEU-Klaus\n");
        prefs = prefs();
        IntentFilter filter = new IntentFilter(CHANGE);
        filter.addAction(WIDGET_CHANGE);
        // The receiver goes through BroadcastHelper rather than the Application; the tests read
        // local to see what arrived there.
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    /**
     * FileWriter without append truncates the file, so each call replaces the whole voice order
     * rather than adding lines.
     */
    private void write(String text) throws IOException {
        try (FileWriter w = new FileWriter(voicelist)) {
            w.write(text);
        }
    }

    private Notification voiceNotification() {
        // Robolectric returns null when nothing has been posted under id 5, and the "notification
        // off" check depends on that.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(5);
    }

    @Test
    public void widgetShowsCurrentVoiceFollowsChangesAndOpensPicker() throws IOException {
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // Robolectric's createWidget builds the provider and runs its update, so the label is
        // filled without any broadcast.
        int id = shadowOf(awm).createWidget(Acattswidget.class, R.layout.widgetlayout);
        TextView label = shadowOf(awm).getViewFor(id).findViewById(R.id.widgetlabel);
        assertEquals("Heather", label.getText().toString());

        // Klaus now heads a two-line list, so "deu-DEU-Klaus" should show as "Klaus".
        write("deu-DEU-Klaus\neng-USA-Heather\n");
        app.sendBroadcast(new Intent(WIDGET_CHANGE).setPackage(app.getPackageName()));
        // The broadcast is delivered on the main looper, so the label can only be read after
        // idle().
        idle();
        label = shadowOf(awm).getViewFor(id).findViewById(R.id.widgetlabel);
        assertEquals("Klaus", label.getText().toString());

        // The click fires the pending intent that the widget put on the label; the next started
        // activity must be the picker.
        label.performClick();
        idle();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceSelect.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, local.size());
    }

    @Test
    public void notificationFollowsVoiceChangeWhenEnabled() throws IOException {
        // Forcing a default voice alone is not enough; with ACA_NOTIFICATION unset nothing is
        // posted.
        prefs.edit().putBoolean("ACA_FORCE_DEFAULTVOICE_USE", true).commit();
        app.sendBroadcast(new Intent(WIDGET_CHANGE).setPackage(app.getPackageName()));
        idle();
        assertNull("notification off", voiceNotification());

        prefs.edit().putBoolean("ACA_NOTIFICATION", true).commit();
        app.sendBroadcast(new Intent(WIDGET_CHANGE).setPackage(app.getPackageName()));
        idle();
        Notification n = voiceNotification();
        assertEquals("Heather", n.extras.getString(Notification.EXTRA_TITLE));
        // The flags field is a bit set, so the ongoing bit is tested with a mask.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(VoiceSelect.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without a forced default voice the notification says so.
        prefs.edit().putBoolean("ACA_FORCE_DEFAULTVOICE_USE", false).commit();
        // onReceive is called directly, so it runs at once and the notification can be read
        // without idle().
        new NotificationControl().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertEquals(app.getString(R.string.forcevoice_not_set), voiceNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pickerClickMakesVoiceCurrentAndSeekBarsStoreSettings() throws IOException {
        write("eng-USA-Heather\nfra-FRA-Alice\ndeu-DEU-Klaus\nown voice\n");
        VoiceSelect picker = Robolectric.buildActivity(VoiceSelect.class).setup().get();
        // an entry that is not language-country-name is listed as written
        View row = picker.getListAdapter().getView(3, null, picker.getListView());
        assertEquals("own voice", ((TextView) row.findViewById(R.id.speaker_name)).getText().toString());
        // setProgress calls the seek bar listener synchronously, so the preferences are already
        // written on the next lines.
        picker.seekBarSpeed.setProgress(120);
        picker.seekBarVolume.setProgress(5);
        assertEquals(120, prefs.getInt("ACA_VOICES_SPEED", 0));
        // The fallback of -1 makes a missing key fail, so the test proves that 0 was actually
        // stored.
        assertEquals("below the threshold the default (0) is applied", 0, prefs.getInt("ACA_VOICES_VOLUME", -1));
        assertEquals(app.getString(R.string.speed_button) + " : 120", picker.sliderValueSpeed.getText().toString());
        assertEquals(app.getString(R.string.volume_button) + " : " + app.getString(R.string.default_value),
                picker.sliderValueVolume.getText().toString());

        // Row 1 is fra-FRA-Alice; the click should move it to the first line of the file.
        shadowOf(picker.getListView()).performItemClick(1);
        idle();
        assertEquals("fra-FRA-Alice", VoiceUtils.readLines(voicelist)[0]);
        assertEquals(1, local.size());
        List<String> told = new ArrayList<>();
        // Only explicit intents with the app-wide CHANGE action count, which shows the picker
        // addressed each receiver by class.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getComponent() != null && CHANGE.equals(i.getAction())) told.add(i.getComponent().getClassName());
        }
        assertTrue(told.contains(NotificationControl.class.getName()) && told.contains(Acattswidget.class.getName()));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void swipeRightMakesNextVoiceCurrent() throws IOException {
        SwipeVoice swipe = Robolectric.buildService(SwipeVoice.class).create().get();
        write("");
        // Gesture 4 on an empty list still reports that it was handled, and the next line checks
        // that nothing was broadcast.
        assertTrue("an empty voicelist changes nothing", swipe.onGesture(4));
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        write("eng-USA-Heather\nfra-FRA-Alice\ndeu-DEU-Klaus\n");
        // From Heather, Alice, Klaus, gesture 4 is expected to put the last entry, Klaus, on top.
        assertTrue(swipe.onGesture(4));
        assertEquals("deu-DEU-Klaus", VoiceUtils.readLines(voicelist)[0]);
        assertEquals("Klaus", ShadowToast.getTextOfLatestToast());
        // Index 0 is this swipe's broadcast, because the empty-list swipe sent none.
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(WIDGET_CHANGE, told.getAction());
        assertEquals(app.getPackageName(), told.getPackage());
        // the engine hears it on the in-app bus
        idle();
        assertEquals(WIDGET_CHANGE, local.get(0).getAction());
    }
}
