package com.lorrirex.android.jni;

/**
 * A wrapper class for the TTS engine native interface.
 */
public class NativeInterface {

    /**
     * Bound by name to a function in the library loaded by the static block below.
     */
    private native String nGetPhonetic(String strSentence, String lang, String voice, String strOutputPhoneticEncoding, String strOutputMode);
    
    /**
     * Load the TTS engine shared library.
     */
    static {
        System.loadLibrary("ttsacattsandroidextended");
    }

}
