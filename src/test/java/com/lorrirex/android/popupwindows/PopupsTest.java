/*
 * Tests each first-run screen in popupwindows on its own under Robolectric: the disclaimer, the
 * news choice, account selection, the network check and the alert. It also covers CrashHandler
 * together with CrashLogTask. Stored choices are read back from the "ACA_UNIQUE_ID" shared
 * preferences. assertNext checks both the next started activity and that the screen is finishing.
 * network and assertScreen come from MainMenuTest's static members through the wildcard import.
 */
package com.lorrirex.android.popupwindows;

import static com.lorrirex.android.mainmenu.MainMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.await;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.tasks.CrashLogTask;
import com.lorrirex.android.mainmenu.MainMenu;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;
import garmedor.util.AppUtils;

/** The first-run pop-ups and their buttons (ViewClickHandler kinds 0-5), and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The same preferences file the screens write, opened with mode 0 (MODE_PRIVATE).
        prefs = ctx.getSharedPreferences("ACA_UNIQUE_ID", 0);
    }

    private static void assertNext(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start. When nothing was started, next is null and the comparison fails with a
        // NullPointerException rather than an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static AlertMessage alert(String extra) {
        // Every alert carries the message "Hello". A non-null extra is added as a boolean flag set
        // to true, which selects what the action button does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertMessage.class).putExtra("message", "Hello");
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(AlertMessage.class, intent).setup().get();
    }

    @Test
    public void disclaimerAcceptAndNewsChoiceAreStoredThenMainMenu() {
        DisclaimerPolicy disclaimer = Robolectric.buildActivity(DisclaimerPolicy.class).setup().get();
        // Accepting stores true under ACA_PRIVACY_DISCLAIMER before handing over to MainMenu.
        disclaimer.acceptButton.performClick();
        assertTrue(prefs.getBoolean("ACA_PRIVACY_DISCLAIMER", false));
        assertNext(disclaimer, MainMenu.class);

        NewsSettings news = Robolectric.buildActivity(NewsSettings.class).setup().get();
        news.noButton.performClick();
        // The news choice is stored as the string "0" or "1", not as a boolean. A new NewsSettings
        // is built for the second choice because the first one has finished.
        assertEquals("0", prefs.getString("ACA_NEWS_PERMISSION", null));
        assertNext(news, MainMenu.class);
        news = Robolectric.buildActivity(NewsSettings.class).setup().get();
        news.yesButton.performClick();
        assertEquals("1", prefs.getString("ACA_NEWS_PERMISSION", null));
        assertNext(news, MainMenu.class);
    }

    @Test
    public void accountSelectionStoresTheCheckedAccount() {
        // Two accounts of type "com.google" in the shadow AccountManager; the screen shows one
        // radio button per account.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("First@Mail.example", "com.google"));
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("Second@Mail.example", "com.google"));
        AccountSelection selection = Robolectric.buildActivity(AccountSelection.class).setup().get();
        assertEquals(2, selection.accountGroup.getChildCount());
        ((RadioButton) selection.accountGroup.getChildAt(1)).setChecked(true);
        selection.confirmButton.performClick();
        assertEquals("second@mail.example", prefs.getString("ACA_ACCOUNT_ID", null));
        assertNext(selection, MainMenu.class);
    }

    @Test
    public void withoutAGoogleAccountThePickerChoosesIt() {
        AccountSelection selection = Robolectric.buildActivity(AccountSelection.class).setup().get();
        // With no Google account, the screen opens the system account picker for a result with
        // request code 33.
        ShadowActivity.IntentForResult picker = shadowOf(selection).getNextStartedActivityForResult();
        assertEquals(33, picker.requestCode);
        assertTrue(picker.intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));

        // cancelled: the screen stays, nothing is stored
        shadowOf(selection).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(selection.isFinishing());
        assertFalse(prefs.contains("ACA_ACCOUNT_ID"));

        shadowOf(selection).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "picked@mail.example"));
        // The picked name is stored as given.
        assertEquals("picked@mail.example", prefs.getString("ACA_ACCOUNT_ID", null));
        assertNext(selection, MainMenu.class);
    }

    @Test
    public void networkCheckRetriesOnlineAndOpensCachedVoicesOffline() {
        network(ctx, true);
        NetworkCheck check = Robolectric.buildActivity(NetworkCheck.class).setup().get();
        // Without a cached installed-voices list, the offline button field is never set, so it is
        // null rather than hidden.
        assertNull("no cached voices: no offline button", check.offlineButton);
        check.retryButton.performClick();
        assertNext(check, MainMenu.class);

        ArrayList<HashMap<String, String>> cached = new ArrayList<>();
        cached.add(new HashMap<>());
        // One empty map is enough to make the cached list non-empty, and that is what brings the
        // offline button.
        AppUtils.saveList(ctx, cached, "VOICE_INSTALLED_LIST_CACHE_NAME");
        network(ctx, false);
        check = Robolectric.buildActivity(NetworkCheck.class).setup().get();
        check.retryButton.performClick();
        // With the network off, retry keeps the screen open instead of going to MainMenu.
        assertFalse("retry without a connection stays", check.isFinishing());
        check.offlineButton.performClick();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertScreen(AcattsandroidVoiceManager.class, next);
        // Offline goes to the voice manager with the "refresh" extra set to true.
        assertTrue(next.getBooleanExtra("refresh", false));
    }

    @Test
    public void alertButtonClosesOrGoesOnAsItsExtrasSay() {
        AlertMessage justClose = alert("justclose");
        justClose.actionButton.performClick();
        assertTrue(justClose.isFinishing());
        // The "justclose" flag finishes the alert without starting anything.
        assertNull(shadowOf(justClose).getNextStartedActivity());

        AlertMessage toMenu = alert("mainmenu");
        toMenu.actionButton.performClick();
        assertNext(toMenu, MainMenu.class);

        AlertMessage toManager = alert(null);
        toManager.actionButton.performClick();
        Intent next = shadowOf(toManager).getNextStartedActivity();
        assertScreen(AcattsandroidVoiceManager.class, next);
        // Without a flag, the button opens the voice manager; comparing the flags for equality
        // shows REORDER_TO_FRONT is the only one set.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
    }

    @Test
    public void crashReportMailsTheLogOrCloses() throws InterruptedException {
        CrashHandler no = Robolectric.buildActivity(CrashHandler.class).setup().get();
        no.noButton.performClick();
        // "No" just finishes, without sending anything.
        assertTrue(no.isFinishing());

        CrashHandler yes = Robolectric.buildActivity(CrashHandler.class).setup().get();
        yes.yesButton.performClick();
        // The log is gathered off the UI thread. peekNextStartedActivity polls without removing
        // the intent, and getNextStartedActivity then takes it.
        await(() -> shadowOf(yes).peekNextStartedActivity() != null);
        Intent mail = shadowOf(yes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The report goes out as an ACTION_SEND of type "message/rfc822", with the log text in
        // EXTRA_TEXT.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("crashreports@voices.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("crash log"));
        assertTrue(yes.isFinishing());
        // no logcat on a JVM: the failure is told in a toast, shown from the UI thread
        assertTrue(ShadowToast.getTextOfLatestToast().contains("logcat"));

        // the 3 s timeout cancels a task whose logcat never started
        CrashLogTask task = new CrashLogTask();
        // The task is given the screen it would start the mail from.
        task.activity = yes;
        // An AsyncTask cancelled before execute still runs to FINISHED, but onCancelled is called
        // instead of onPostExecute; so no mail is started, as the last assertion checks.
        task.cancel(true);
        task.execute();
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(yes).getNextStartedActivity());
    }
}
