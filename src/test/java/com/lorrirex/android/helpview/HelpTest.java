/*
 * Robolectric tests of the help screen's log mail. A click on logLayout starts a chooser that
 * wraps an ACTION_SEND_MULTIPLE intent, and attachment() unpacks it and reads the single attached
 * content URI back as UTF-8 text. One test checks that the stored account id and speed reach both
 * the screen and the log. The other empties the installed-voices cache, so a warning dialog comes
 * first and the mail is sent only after its OK button is clicked.
 */
package com.lorrirex.android.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.lorrirex.android.tts.R;

import garmedor.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Fails unless there is exactly one attachment with a content URI; that attachment is read
     * through the screen's own ContentResolver.
     */
    private static String attachment(HelpView help) throws Exception {
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("content", files.get(0).getScheme());
        try (InputStream in = help.getContentResolver().openInputStream(files.get(0))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void logMailAttachesTheLinesWrittenForIt() throws Exception {
        // commit() writes the values synchronously, so they are in place before the activity is
        // built and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("ACA_UNIQUE_ID", 0).edit()
                .putString("ACA_ACCOUNT_ID", "someone@example.com").putInt("ACA_VOICES_SPEED", 200).commit();
        HelpView help = Robolectric.buildActivity(HelpView.class).setup().get();
        assertEquals("someone@example.com", help.userText.getText().toString());

        help.logLayout.performClick();
        String log = attachment(help);
        assertTrue(log, log.contains("userid : someone@example.com"));
        assertTrue(log, log.contains("Force speed value 200"));
        assertTrue(log, log.contains("Sending Log Mail"));
    }

    @Test
    public void logMailAfterNoVoiceOwnedWarningWhenCacheIsEmpty() throws Exception {
        // An empty list saved under the installed-voice cache name is what makes the warning
        // dialog appear.
        AppUtils.saveList(RuntimeEnvironment.getApplication(), new ArrayList(), "VOICE_INSTALLED_LIST_CACHE_NAME");
        HelpView help = Robolectric.buildActivity(HelpView.class).setup().get();

        help.logLayout.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The mail is started only after OK is clicked, and the attachment then includes the
        // device details.
        warning.findViewById(R.id.okButton).performClick();
        assertTrue(attachment(help).contains("Phone Model"));
    }
}
