package com.lorrirex.android.listenerservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import garmedor.util.AppUtils;

/**
 * Receiver class extends BroadCastReceiver to start AcaListenerService when the
 * device boots. Logs when the service cannot be started or an unexpected intent
 * is received.
 *
 */

public class AcaListenerServiceManager extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Only BOOT_COMPLETED starts the service; any other action is just logged.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            final ComponentName comp = new ComponentName(context.getPackageName(),
                    AcaListenerService.class.getName());
            // startService returns null when no matching service exists, which is logged below.
            final ComponentName service = context.startService(new Intent().setComponent(comp));
            if (null == service) {
                AppUtils.writeLog("acattsandroid-extended-listernerservice", "Could not start service " + comp.toString());
            }
        } else {
            AppUtils.writeLog("acattsandroid-extended-listernerservice", "Received unexpected intent " + intent.toString());
        }
    }
}
