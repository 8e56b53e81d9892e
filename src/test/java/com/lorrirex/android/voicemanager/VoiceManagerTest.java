package com.lorrirex.android.voicemanager;

import static com.lorrirex.android.mainmenu.MainMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.voice.VoiceDownloader;
import com.lorrirex.android.helpview.HelpView;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.popupwindows.VoiceAutoInstall;
import com.lorrirex.android.quarivo.QuariVoView;
import com.lorrirex.android.settingsview.SettingsView;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.vaas.AcattsandroidVoiceDemoNoVaas;
import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;
import com.lorrirex.android.widget.Acattswidget;
import garmedor.util.AppUtils;
import stubs.StoreServer;

/** The voice manager: its refresh (StartupTask 7) from the stand-in store, rows, clicks and offline mode. */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    static final String USER = "anna@mail.example";

    private Context ctx;
    private SharedPreferences prefs;
    private File voices;
    private StoreServer store;

    @Before
    public void setUp() throws IOException {
        ctx = RuntimeEnvironment.getApplication();
        prefs = prefs();
        voices = voicesFolder();
        signIn(USER);
        AcattsandroidVoiceManager.voiceList = null;
        AcattsandroidVoiceManager.offlineMode = false;
        AcattsandroidVoiceManager.voiceListVersion = "";
        store = startStore(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT)   // installed, current
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", FORMAT)       // owned, not installed
                .addVoice("marco", "Marco", "ita-ITA", "1.3", "4.99", "0", FORMAT)       // installed 1.0: update
                .addVoice("lena", "Lena", "deu-DEU", "2.0", "4.99", "1", FORMAT)         // installed 1.0: mandatory
                .addVoice("bruno", "Bruno", "spa-ESP", "1.0", "4.99", "0", FORMAT)       // not owned
                .grant(USER, "heather").grant(USER, "alice").grant(USER, "marco").grant(USER, "lena");
        // The installed versions are compared with the store's: heather matches, while marco and
        // lena sit below theirs, which yields the update and mandatory badges.
        installVoice(voices, "heather", "1.2");
        installVoice(voices, "marco", "1.0");
        installVoice(voices, "lena", "1.0");
        // Tells the store heather is installed with rights "2", the value that row 0's reader
        // extras later carry.
        new VoiceDownloader(ctx, null, USER, "dev-1", voices.getPath()).startRequest("heather", "2");
    }

    @After
    public void tearDown() {
        stopStore(store);
    }

    /** Starts the screen and lets its delayed refresh run. */
    private AcattsandroidVoiceManager start(Intent intent) {
        AcattsandroidVoiceManager manager = Robolectric.buildActivity(AcattsandroidVoiceManager.class, intent).setup().get();
        // 200 ms of simulated time has to cover the delay the refresh is posted with; if it falls
        // short, voiceList stays null and startWithList waits in vain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return manager;
    }

    private AcattsandroidVoiceManager startWithList(int rows) throws InterruptedException {
        AcattsandroidVoiceManager manager = start(null);
        // The list fills from background work, so this polls until the static list has the
        // expected row count: 5 from the store, or 1 from the offline cache.
        await(() -> AcattsandroidVoiceManager.voiceList != null && AcattsandroidVoiceManager.voiceList.getCount() == rows);
        return manager;
    }

    private static View row(int position) {
        ListView list = AcattsandroidVoiceManager.voiceList;
        // Asks the adapter for a fresh view for the position rather than an on-screen one, so any
        // row can be checked whether it is visible or not.
        return list.getAdapter().getView(position, null, list);
    }

    private static int badge(View row) {
        // Compares by the drawable resource id the status image was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.status_image)).getDrawable()).getCreatedFromResId();
    }

    private static Intent click(AcattsandroidVoiceManager manager, int position) {
        ListView list = AcattsandroidVoiceManager.voiceList;
        list.performItemClick(row(position), position, 0);
        // Returns the screen the click started, or null if it started none.
        return shadowOf(manager).getNextStartedActivity();
    }

    @Test
    public void storeVoicesAreListedWithTheirStateAndCached() throws Exception {
        AcattsandroidVoiceManager manager = startWithList(5);
        int[] badges = {R.drawable.installed, R.drawable.download, R.drawable.downloadupdate,
                R.drawable.downloadmandatory, R.drawable.cart};
        // Rows come in the order the voices were added to the store, each with its badge:
        // installed, download, update, mandatory update, cart.
        for (int i = 0; i < 5; i++) {
            assertEquals(badges[i], badge(row(i)));
        }
        // voicelist holds the installed ("2") voices; both caches are written
        assertEquals("eng-USA-Heather", firstLine(voices));
        // The installed cache holds the one voice with rights "2", and the full cache holds all
        // five.
        assertEquals(1, AppUtils.loadList(ctx, "VOICE_INSTALLED_LIST_CACHE_NAME").size());
        assertEquals(5, AppUtils.loadList(ctx, "FULL_VOICE_LIST_CACHE_NAME").size());
        // an owned voice is missing: the reload bar offers to install it
        assertEquals(View.VISIBLE, manager.reloadLayout.getVisibility());
        manager.reloadButton.performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertScreen(VoiceAutoInstall.class, next);
        assertEquals(false, next.getBooleanExtra("message", true));
    }

    @Test
    public void rowClickOpensTheReaderOrTheDemoAndTheMenuBarTheOtherScreens() throws Exception {
        AcattsandroidVoiceManager manager = startWithList(5);
        // Row 0 is installed, so it opens the reader with every extra copied from the store row,
        // including rights "2" and status "0".
        Intent reader = click(manager, 0);
        assertScreen(AcattsandroidVoiceReader.class, reader);
        String[] extras = {"id", "name", "lang", "price", "rights", "status", "format"};
        String[] values = {"heather", "Heather", "eng-USA", "4.99", "2", "0", FORMAT};
        for (int i = 0; i < extras.length; i++) {
            assertEquals(values[i], reader.getStringExtra(extras[i]));
        }
        // Every other row opens the demo screen. status is "0" for alice and bruno, "1" for marco
        // and "2" for lena; index 0 only fills the reader row's slot.
        String[] status = {null, "0", "1", "2", "0"};
        for (int i = 1; i < 5; i++) {
            Intent demo = click(manager, i);
            assertScreen(AcattsandroidVoiceDemoNoVaas.class, demo);
            assertEquals(status[i], demo.getStringExtra("status"));
        }
        // the menu bar
        int[] buttons = {R.id.menubutton3, R.id.menubutton4, R.id.menubutton5, R.id.menubutton6};
        Class<?>[] screens = {AcattsandroidVoiceReader.class, QuariVoView.class, SettingsView.class, HelpView.class};
        for (int i = 0; i < buttons.length; i++) {
            manager.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(manager).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each menu button reuses a running screen: its intent carries only the
            // reorder-to-front flag.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        }
    }

    @Test
    public void longClickMakesAnInstalledVoiceTheDefault() throws Exception {
        // The force-default flag is stored before the screen starts, so the long-click path runs
        // with it on.
        prefs.edit().putBoolean("ACA_FORCE_DEFAULTVOICE_USE", true).commit();
        AcattsandroidVoiceManager manager = startWithList(5);
        ListView list = AcattsandroidVoiceManager.voiceList;
        // not installed: nothing happens
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 0);
        assertEquals("eng-USA-Heather", firstLine(voices));

        list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 0);
        // marco is installed, so it becomes the voicelist's first line and a confirmation toast
        // shows.
        assertEquals("ita-ITA-Marco", firstLine(voices));
        assertEquals(ctx.getString(R.string.default_voice_set_message), ShadowToast.getTextOfLatestToast());
        // the list is rebuilt with the new default: the old one shows as plainly installed
        await(() -> "ita-ITA-Marco".equals(AcattsandroidVoiceManager.voiceListVersion));
        // Once the rebuilt list's version names marco, heather's row shows the plain installed
        // badge, and a broadcast has gone to the widget.
        assertEquals(R.drawable.installed, badge(row(0)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(sent ->
                sent.getComponent() != null && sent.getComponent().getClassName().equals(Acattswidget.class.getName())));
    }

    @Test
    public void offlineShowsTheCachedVoicesOrTheServerAlert() throws Exception {
        // With the network off and no cache written yet in this test, the screen starts the
        // server-error alert and finishes.
        network(ctx, false);
        AcattsandroidVoiceManager manager = start(null);
        await(manager::isFinishing);   // the alert was started just before
        Intent alert = shadowOf(manager).getNextStartedActivity();
        assertEquals(ctx.getString(R.string.server_access_error), alert.getStringExtra("message"));

        network(ctx, true);
        // One online start fills the caches, and the next offline start lists only the cached
        // installed voice, heather.
        startWithList(5);
        network(ctx, false);
        AcattsandroidVoiceManager offline = startWithList(1);   // the cached installed voices
        assertEquals(R.drawable.installed, badge(row(0)));
        assertEquals(View.VISIBLE, offline.reloadLayout.getVisibility());
        assertEquals(ctx.getString(R.string.offline_reload_messsage), offline.reloadTextView.getText().toString());
        // the reload bar restarts the checks
        offline.reloadButton.performClick();
        // Offline, the reload button returns to MainMenu with only the clear-top flag set.
        Intent menu = shadowOf(offline).getNextStartedActivity();
        assertScreen(MainMenu.class, menu);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags());
    }

    @Test
    public void sharedTextGoesToTheReaderAndNewsIsShownOnce() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        // A plain-text share is forwarded to the reader, which gets the text in its sharedtext
        // extra.
        AcattsandroidVoiceManager manager = start(share);
        await(() -> shadowOf(manager).peekNextStartedActivity() != null);
        Intent reader = shadowOf(manager).getNextStartedActivity();
        assertScreen(AcattsandroidVoiceReader.class, reader);
        assertEquals("hi", reader.getStringExtra("sharedtext"));

        // A stored news message is shown once: its text goes to the started screen, and the
        // preference is then emptied to "" rather than removed.
        prefs.edit().putString("ACA_NEWS_MESSAGE", "New voices!").commit();
        AcattsandroidVoiceManager news = start(null);
        await(() -> shadowOf(news).peekNextStartedActivity() != null);
        assertEquals("New voices!", shadowOf(news).getNextStartedActivity().getStringExtra("message"));
        assertEquals("", prefs.getString("ACA_NEWS_MESSAGE", null));
    }
}
