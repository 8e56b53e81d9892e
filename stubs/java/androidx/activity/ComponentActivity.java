// Stand-in for androidx.activity.ComponentActivity (activity AAR): only the back-press trampoline that
// the posted back-press runnable calls.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
    /** Runs the platform's back-press handling (Activity.onBackPressed) for the activity. */
    public static void access$001(ComponentActivity activity) {
        activity.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
