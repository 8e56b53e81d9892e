/*
 * Launches MainMenu under Robolectric with native graphics against a local StoreServer, whose URL
 * goes to the screens through the "lorrirex.store" system property. It then follows each activity
 * the current screen starts until none starts within about three seconds. The screen that stays
 * has its visible texts printed and its view tree drawn to a PNG, and it must be DisclaimerPolicy
 * while MainMenu is finishing. waitForNextScreen drives the main looper and polls for a started
 * intent, collectTexts walks the view tree depth-first, and saveScreenshot lays out the decor view
 * if needed and renders it.
 */
package com.lorrirex.android.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrirex.android.popupwindows.DisclaimerPolicy;
import com.lorrirex.android.tts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StoreServer;

/**
 * The app's start as a user sees it (README's start command): launches MainMenu on a fresh
 * install with the stand-in store running, follows the screens it opens, prints the one that
 * stays and saves its screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void freshInstallStopsAtThePrivacyDisclaimer() throws Exception {
        StoreServer store = new StoreServer().start();
        // Set before the first activity is built, so code that reads the property at start-up
        // already sees this server's URL.
        System.setProperty("lorrirex.store", store.url());
        try {
            Activity screen = Robolectric.buildActivity(MainMenu.class).setup().get();
            // Keeps the MainMenu instance so that the last assertion can check it finished after
            // the loop has replaced screen.
            Activity first = screen;
            assertNotNull(screen.findViewById(R.id.mainMenuLayout));
            Intent next;
            // Each pass builds the activity named by the intent's component and hands it that same
            // intent, so its extras reach the new screen; when no start happens in time, screen is
            // left as the one that stayed.
            while ((next = waitForNextScreen(screen)) != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            List<String> texts = new ArrayList<>();
            View root = screen.getWindow().getDecorView();
            collectTexts(root, texts);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // The screenshot and the printed texts come before the assertions, so they are
            // produced even when the final screen is not the expected one.
            saveScreenshot(root, new File("target/start-screen.png"));
            assertEquals(DisclaimerPolicy.class, screen.getClass());
            assertTrue(first.isFinishing());   // MainMenu hands over to the disclaimer and closes
        } finally {
            // Runs even when an assertion fails, so the server's port is released.
            store.stop();
        }
    }

    /** The next activity this screen starts within a few seconds (its checks run off the UI thread), or null. */
    private static Intent waitForNextScreen(Activity screen) throws InterruptedException {
        // At most 60 rounds with a 50 ms sleep each, about 3 s. Idling the main looper first lets
        // results posted from background work run, so a start they trigger is already queued when
        // getNextStartedActivity takes it off the shadow's queue.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Adds the text of each TextView that is itself VISIBLE and not empty, in depth-first child
     * order; a parent's visibility is not checked.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        // A decor view that was never laid out has zero size, and Bitmap.createBitmap rejects a
        // zero width or height. It is therefore measured at exactly 1080 px wide and at most 1920
        // px tall, then laid out at the measured size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it is missing; the quality value 100 has no effect for
        // PNG, which is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
