/*
 * Application that stores itself in the static instance field at creation, for static callers.
 */
package com.lorrirex.android;

import android.app.Application;

public class acapelavoices extends Application {
    public static acapelavoices instance;

    @Override
    public final void onCreate() {
        instance = this;
        super.onCreate();
    }
}
