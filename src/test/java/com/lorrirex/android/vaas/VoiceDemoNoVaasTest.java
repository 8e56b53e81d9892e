package com.lorrirex.android.vaas;

import static com.lorrirex.android.vaas.DemoTestSupport.ACCOUNT;
import static com.lorrirex.android.vaas.DemoTestSupport.freeBlocks;
import static com.lorrirex.android.vaas.DemoTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppFixture.await;
import static testsupport.AppFixture.idle;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.lorrirex.android.popupwindows.AlertMessage;
import com.lorrirex.android.tts.R;
import com.lorrirex.android.voicemanager.AcattsandroidVoiceManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StoreServer;
import testsupport.AppFixture;

/** The voice demo / buy screen (no online speech): info line, install, sample, unpaid and paid billing. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDemoNoVaasTest {
    private StoreServer store;

    @Before
    public void setUp() throws Exception {
        store = DemoTestSupport.store();
    }

    @After
    public void tearDown() {
        // The billing stub's paid flag is cleared after each test, so a test that turns on the
        // paid flow cannot leak it into the next one.
        BillingClient.paid = false;
        AppFixture.stopStore(store);
    }

    private static String info(AcattsandroidVoiceDemoNoVaas demo) {
        return demo.voiceInfoView.getText().toString();
    }

    @Test
    public void infoLineFollowsRights() {
        AcattsandroidVoiceDemoNoVaas buy = open(AcattsandroidVoiceDemoNoVaas.class, "0", null);
        // The lang extra eng-USA is shown as the US locale's display name in brackets after the
        // voice name.
        assertEquals("Heather (" + java.util.Locale.US.getDisplayName() + ")", buy.voiceNameView.getText().toString());
        // With rights "0" the info line is the buy prompt followed by the price extra 4.99 and a
        // euro sign, and the sample button stays visible.
        assertEquals(buy.getString(R.string.voice_buy_click_message) + " (4.99 €)", info(buy));
        assertEquals(View.VISIBLE, buy.sampleButton.getVisibility());

        AcattsandroidVoiceDemoNoVaas owned = open(AcattsandroidVoiceDemoNoVaas.class, "1", null);
        // Rights "1" with no status reads as owned but not installed. More text follows the
        // newline, so only the prefix is checked, and the sample button is hidden.
        assertTrue(info(owned).startsWith(owned.getString(R.string.voice_not_installed_status) + "\n"));
        assertEquals(View.GONE, owned.sampleButton.getVisibility());
        // Rights "2" with status "1" gives the update-available line, and status "2" gives the
        // outdated line.
        assertTrue(info(open(AcattsandroidVoiceDemoNoVaas.class, "2", "1"))
                .startsWith(owned.getString(R.string.voice_update_available_status) + "\n"));
        assertTrue(info(open(AcattsandroidVoiceDemoNoVaas.class, "2", "2"))
                .startsWith(owned.getString(R.string.voice_outdated_status) + "\n"));
    }

    @Test
    public void ownedVoiceInstallsFromTheStore() throws Exception {
        store.grant(ACCOUNT, "heather");
        // All 100000 blocks are free, so the space check passes and the click starts the download.
        freeBlocks(100000);
        AcattsandroidVoiceDemoNoVaas demo = open(AcattsandroidVoiceDemoNoVaas.class, "1", null);
        demo.voiceButton.performClick();
        // The progress dialog is already showing right after the click, before the background
        // download ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The screen finishes itself once the install completes, so waiting on that avoids racing
        // the download.
        await(demo::isFinishing);
        // After install the store records rights "2", the voice file sits under
        // acapelavoices/heather, the voice list is flagged for refresh and the voice manager is
        // started.
        assertEquals("2", store.rights(ACCOUNT, "heather"));
        assertTrue(new File(demo.getExternalFilesDir(null), "acapelavoices/heather/heather.bvcu").exists());
        assertTrue(demo.getSharedPreferences("ACA_UNIQUE_ID", 0).getBoolean("ACA_VOICELIST_REFRESH", false));
        Intent next = shadowOf(demo).getNextStartedActivity();
        assertEquals(AcattsandroidVoiceManager.class.getName(), next.getComponent().getClassName());
        assertEquals(demo.getString(R.string.voice_installed_message), ShadowToast.getTextOfLatestToast());
        assertFalse(demo.downloadDialog.isShowing());
    }

    @Test
    public void lowFreeSpaceShowsAlertAndDoesNotDownload() {
        // With no free blocks the click starts the alert screen with the low-space message instead
        // of downloading, so the download dialog is never created.
        freeBlocks(0);
        AcattsandroidVoiceDemoNoVaas demo = open(AcattsandroidVoiceDemoNoVaas.class, "1", null);
        demo.voiceButton.performClick();
        Intent alert = shadowOf(demo).getNextStartedActivity();
        assertEquals(AlertMessage.class.getName(), alert.getComponent().getClassName());
        assertEquals(demo.getString(R.string.low_free_space), alert.getStringExtra("message"));
        assertNull(demo.downloadDialog);
    }

    @Test
    public void unpaidPurchaseFlowLeavesTheVoiceUnowned() {
        AcattsandroidVoiceDemoNoVaas demo = open(AcattsandroidVoiceDemoNoVaas.class, "0", null);
        // Billing set-up already ran inside open(): the client is ready and the first product it
        // returned is heather.
        assertTrue(demo.billingReady);
        assertEquals("heather", ((SkuDetails) demo.skuDetailsList.get(0)).b.optString("productId"));

        demo.voiceButton.performClick();
        // idle() lets the purchase callback run. With the paid flag off it ends with no toast,
        // dialog, screen or rights change, either on the screen or in the store.
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("0", demo.rights);
        assertEquals("0", store.rights(ACCOUNT, "heather"));
        assertFalse(demo.getSharedPreferences("ACA_UNIQUE_ID", 0).contains("ACA_VOICELIST_REFRESH"));
    }

    @Test
    public void paidPurchaseIsRefusedWithoutAValidSignature() {
        // The paid flag is on, but the purchase carries no valid signature, so the screen shows
        // the validation-failed toast and grants nothing.
        BillingClient.paid = true;
        AcattsandroidVoiceDemoNoVaas demo = open(AcattsandroidVoiceDemoNoVaas.class, "0", null);
        demo.voiceButton.performClick();
        idle();
        assertEquals("Purchase validation failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", store.rights(ACCOUNT, "heather"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(demo.getSharedPreferences("ACA_UNIQUE_ID", 0).contains("ACA_VOICELIST_REFRESH"));
    }

    @Test
    public void sampleButtonPlaysTheBundledSample() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        // Counts each data source the shadow player opens and gives it a 1500 ms length, so
        // playback can end on its own.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(1500, 0);
        });
        AcattsandroidVoiceDemoNoVaas demo = open(AcattsandroidVoiceDemoNoVaas.class, "0", null);
        demo.sampleButton.performClick();
        // While the sample plays, the button's left drawable is an animation. It is swapped back
        // on completion, and exactly one source was opened.
        assertTrue(demo.sampleButton.getCompoundDrawables()[0] instanceof AnimationDrawable);

        await(() -> !(demo.sampleButton.getCompoundDrawables()[0] instanceof AnimationDrawable));
        assertEquals(1, opened.get());
    }
}
