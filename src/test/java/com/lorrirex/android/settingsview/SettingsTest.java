/*
 * Drives the settings activity under Robolectric and checks what each control leaves behind:
 * stored preferences in the ACA_UNIQUE_ID file, broadcasts sent through BroadcastHelper, started
 * activities, toasts and files under the voices folder. Every test builds a fresh activity with
 * open() and reaches the pickers and dialogs it raises through the latest shown dialog, so a click
 * on a layout row must come before any picker() or ShadowDialog lookup. The export, reset and
 * import test registers the in-memory Downloads provider under the media authority, and its list
 * of names records what export wrote and removed.
 */
package com.lorrirex.android.settingsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.idle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ListView;

import broadcast.BroadcastHelper;

import com.lorrirex.android.notificationcontrol.NotificationControl;
import com.lorrirex.android.quarivo.EditorAndSwitchTest;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voiceswitch.VoiceSwitchView;
import com.lorrirex.android.widget.Acattswidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The Downloads collection of MediaStore: one file per inserted row, found by its name. */
    public static class Downloads extends ContentProvider {
        /**
         * One slot per inserted row, where slot i holds the display name of the row with id i + 1;
         * a deleted row keeps its slot as null, so later ids never shift.
         */
        final List<String> names = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1: after the first insert the list is [userdicos.zip] and the returned
            // uri ends in 1, and a second insert after a delete yields [null, userdicos.zip] and a
            // uri ending in 2.
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return Uri.withAppendedPath(uri, String.valueOf(names.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The display name to look for must be the first selection argument; a null slot never
            // equals it, so deleted rows are not returned.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Downloads._ID});
            for (int i = 0; i < names.size(); i++) {
                if (args[0].equals(names.get(i))) cursor.addRow(new Object[] {i + 1});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each row id maps to its own cache file, so row 2 is read and written as
            // cache/download2, and a backup written under one id stays apart from another.
            File file = new File(getContext().getCacheDir(), "download" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "application/zip";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletion only blanks the matching slots, which is what leaves the null in front of
            // the second backup checked in exportResetImportBringsDictionariesBack.
            int deleted = 0;
            for (int i = 0; i < names.size(); i++) {
                if (args[0].equals(names.get(i))) {
                    names.set(i, null);
                    deleted++;
                }
            }
            return deleted;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static SettingsView open() {
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // views and dialogs behave as on a shown screen.
        return Robolectric.buildActivity(SettingsView.class).setup().get();
    }

    private static List<Intent> listen(Context context, String action) {
        // The list fills as broadcasts arrive; the tests read it only after idle() has run pending
        // work.
        final List<Intent> received = new ArrayList<>();
        BroadcastHelper.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    private static ListView picker() {
        // Valid only right after a row click has shown a list dialog; the cast assumes the latest
        // AlertDialog's view is its ListView.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static File voices(Context context) {
        return new File(context.getExternalFilesDir(null), "acapelavoices");
    }

    private static String read(File file) throws Exception {
        // Dictionary files are read as UTF-8, the charset their headers declare in these tests.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void speedChangeIsStoredAndSentToEngine() {
        SettingsView settings = open();
        // The rate label starts in dark grey before any choice is made.
        assertEquals(settings.getColor(R.color.darkgrey), settings.speechRateText.getCurrentTextColor());
        List<Intent> received = listen(settings, "com.lorrirex.android.UPDATE_SETTINGS_NOTIFICATION");

        settings.speechRateLayout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 17 of the speed list is the 200 entry, as pickersMarkTheStoredValue also
        // checks.
        picker().performItemClick(null, 17, 17);
        // Lets the queued broadcast reach the receiver registered by listen() before the count is
        // checked.
        idle();

        assertEquals(200, settings.getSharedPreferences("ACA_UNIQUE_ID", 0).getInt("ACA_VOICES_SPEED", 0));
        // Exactly one settings broadcast follows one choice, and it carries the same value that
        // was stored.
        assertEquals(1, received.size());
        assertEquals(200, received.get(0).getIntExtra("ACA_VOICES_SPEED", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void voiceSwitchRowShowsOnlyForLatinWithArabicVoices() {
        SettingsView latinOnly = open();
        // A voice list with only a Latin-script voice keeps the voice switch row hidden.
        EditorAndSwitchTest.answerVoiceCheck(latinOnly, "eng-USA-Heather");
        idle();
        assertEquals(View.GONE, latinOnly.voiceSwitchLayout.getVisibility());

        SettingsView mixed = open();
        EditorAndSwitchTest.answerVoiceCheck(mixed, "ara-SAU-Leila", "eng-USA-Heather");
        idle();
        assertEquals(View.VISIBLE, mixed.voiceSwitchLayout.getVisibility());
        // The row is shown only for the mixed list, and clicking it opens the voice switch screen.
        mixed.voiceSwitchLayout.performClick();
        assertEquals(VoiceSwitchView.class.getName(), shadowOf(mixed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenIsPaddedBelowTheStatusBar() {
        View root = open().findViewById(R.id.linearLayoutMain);
        // A 48-pixel status bar inset must end up as the root layout's top padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 48, 0, 0)).build());
        assertEquals(48, root.getPaddingTop());
    }

    @Test
    public void pickersMarkTheStoredValue() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ACA_UNIQUE_ID", 0);
        // Speed 200, volume 50 and punctuation pause 2 are stored before the activity opens, so
        // each picker must mark them; pitch is left unset to check its default entry.
        prefs.edit().putInt("ACA_VOICES_SPEED", 200).putInt("ACA_VOICES_VOLUME", 50)
                .putInt("ACA_VOICES_PUNCTUATION_PAUSE", 2).commit();
        SettingsView settings = open();

        settings.speechRateLayout.performClick();
        // 33 speed entries; the stored value's entry gets the white bullet prefix while other
        // entries, such as 40 at position 1, are plain.
        assertEquals(33, picker().getAdapter().getCount());
        assertEquals("\u25E6 200", picker().getAdapter().getItem(17));
        assertEquals("40", picker().getAdapter().getItem(1));
        settings.pitchLayout.performClick();
        // With no pitch stored, the default entry at position 0 carries the mark, and unmarked
        // pitch entries are indented by three spaces.
        assertEquals("\u25E6 " + settings.getString(R.string.default_value), picker().getAdapter().getItem(0));
        assertEquals("   70", picker().getAdapter().getItem(1));
        settings.volumeLayout.performClick();
        assertEquals("\u25E6 50", picker().getAdapter().getItem(5));
        settings.punctuationPauseLayout.performClick();
        // Stored pause 2 marks position 2, the very short entry.
        assertEquals("\u25E6 " + settings.getString(R.string.very_short), picker().getAdapter().getItem(2));

        // The punctuation pause dialog is still the latest, so position 1 stores pause value 1.
        picker().performItemClick(null, 1, 1);
        settings.pitchLayout.performClick();
        // Position 8 of the pitch list stores 140.
        picker().performItemClick(null, 8, 8);
        assertEquals(1, prefs.getInt("ACA_VOICES_PUNCTUATION_PAUSE", -1));
        assertEquals(140, prefs.getInt("ACA_VOICES_PITCH", -1));
    }

    private static void export(SettingsView settings) {
        settings.exportDicoLayout.performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        // The nok button confirms the export; success must show a toast and close the dialog.
        export.findViewById(R.id.nokButton).performClick();
        assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertFalse(export.isShowing());
        // Removing the archive from the voices folder proves the export created it and leaves the
        // folder without it for the next step.
        assertTrue(new File(voices(settings), "userdicos.zip").delete());
    }

    @Test
    public void exportResetImportBringsDictionariesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registered under the media authority so that MediaStore.Downloads inserts, queries and
        // file opens from the export and import code reach this provider.
        Downloads downloads = Robolectric.setupContentProvider(Downloads.class, "media");
        File voice = new File(voices(app), "heather");
        voice.mkdirs();
        // an .ini in a single-byte codepage keeps its accented letters
        Files.write(new File(voice, "heather.ini").toPath(), "Dico=NLP/user.userdico\r\nName=H\u00e9l\u00e8ne\r\n".getBytes(StandardCharsets.ISO_8859_1));
        // The .inf gives the voice its eng-USA language, which ties it to the eng-usa.userdico
        // file.
        Files.write(new File(voice, "heather.inf").toPath(), "ISO=eng-USA\r\nCODEPAGE=UTF-8\r\n".getBytes(StandardCharsets.UTF_8));
        File dico = new File(voices(app), "userdicos/eng-usa.userdico");
        dico.getParentFile().mkdirs();
        // The header lines stay on reset; only the word entries after them are user data.
        String header = "UTF-8:eng-USA\r\nP#DIC#IGNORE\t13\t#_-\r\nP#DIC#PUNCT\t13\t#?./+=:;,~\\$()[]{}!*@&'\r\n";
        String entries = "hello\t13\t#h@lo\r\nworld\t13\t#w3rld\r\n";
        // The first backup holds one entry, the second both, so import can show which backup it
        // restored.
        Files.write(dico.toPath(), (header + "hello\t13\t#h@lo\r\n").getBytes(StandardCharsets.UTF_8));
        SettingsView settings = open();

        // a second export replaces the first backup in Downloads
        export(settings);
        Files.write(dico.toPath(), (header + entries).getBytes(StandardCharsets.UTF_8));
        export(settings);
        // The first row was deleted before the second insert, so only slot 2 holds a name and
        // import must read the later backup.
        assertEquals(Arrays.asList(null, "userdicos.zip"), downloads.names);

        settings.resetDicoLayout.performClick();
        // Confirming reset strips the dictionary down to its header and rewrites the voice's Dico
        // line to point at the shared userdicos file.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertEquals(header, read(dico));
        assertEquals("Dico=../userdicos/eng-usa.userdico\r\nName=H\u00e9l\u00e8ne\r\n",
                new String(Files.readAllBytes(new File(voice, "heather.ini").toPath()), StandardCharsets.ISO_8859_1));

        settings.importDicoLayout.performClick();
        Button importButton = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.nokButton);
        assertEquals("the action button carries its folder icon, not Cancel", "", importButton.getText().toString());
        // Import restores both entries, i.e. the contents of the second export rather than the
        // first.
        importButton.performClick();
        assertEquals(header + entries, read(dico));
        assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dictionaryFailuresAreReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dico = new File(voices(context), "userdicos/eng-usa.userdico");
        dico.getParentFile().mkdirs();
        // A dictionary with only a header line is enough for the export dialog to open.
        Files.write(dico.toPath(), "UTF-8:eng-USA\r\n".getBytes(StandardCharsets.UTF_8));
        SettingsView settings = open();

        // the archive is gone when the copy to Downloads runs: failure, the dialog stays open
        settings.exportDicoLayout.performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        // Deleting the archive between opening the dialog and confirming makes the copy into
        // Downloads fail.
        assertTrue(new File(voices(context), "userdicos.zip").delete());
        export.findViewById(R.id.nokButton).performClick();
        assertEquals(settings.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertTrue(export.isShowing());

        // no backup in Downloads and no archive: both the copy and the unpacking fail
        int before = ShadowToast.shownToastCount();
        settings.importDicoLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nokButton).performClick();
        assertEquals("two failure toasts and no success", before + 2, ShadowToast.shownToastCount());
        assertEquals(settings.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        // After both failures the dictionary still holds exactly its original header.
        assertEquals("UTF-8:eng-USA\r\n", read(dico));
    }

    @Test
    public void notificationBoxFollowsForcedVoiceAndTogglesNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        voices(app).mkdirs();
        Files.write(new File(voices(app), "voicelist").toPath(), "eng-USA-Heather\n".getBytes(StandardCharsets.UTF_8));
        // With only the voice list present and no forced default voice, the notification box is
        // disabled.
        assertFalse(open().notificationCheckBox.isEnabled());

        app.getSharedPreferences("ACA_UNIQUE_ID", 0).edit().putBoolean("ACA_FORCE_DEFAULTVOICE_USE", true).commit();
        // Granting POST_NOTIFICATIONS lets the click go through without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsView settings = open();
        assertTrue(settings.notificationCheckBox.isEnabled());

        settings.notificationCheckBox.performClick();
        assertTrue(app.getSharedPreferences("ACA_UNIQUE_ID", 0).getBoolean("ACA_NOTIFICATION", false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Turning the box on sends, as its last two broadcasts, one to NotificationControl and
        // then one to the widget, in that order.
        assertEquals(NotificationControl.class.getName(), sent.get(sent.size() - 2).getComponent().getClassName());
        assertEquals(Acattswidget.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under id 5 lets the test see that turning the box off cancels that
        // id.
        manager.notify(5, new Notification.Builder(app, "x").build());
        settings.notificationCheckBox.performClick();
        assertFalse(app.getSharedPreferences("ACA_UNIQUE_ID", 0).getBoolean("ACA_NOTIFICATION", true));
        assertNull(shadowOf(manager).getNotification(5));
    }
}
