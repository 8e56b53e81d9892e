/*
 * Activity that closes itself at once after creation, showing nothing.
 */
package com.lorrirex.android.tts;

import android.app.Activity;
import android.os.Bundle;

public class AcattsandroidExtended extends Activity{

public final void onCreate (Bundle param) {
    super.onCreate(param);

    finish();
}
}
