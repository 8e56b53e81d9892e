package com.lorrirex.android.listenerservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import app.startup.StartupTask;

public class AcaListenerJobService extends JobService {

    public final static int DEFAULT_STATE = 0;
    public String userId;
    public String androidId;
    public final StartupTask startCheck = new StartupTask(this, 12);
    @Override
    public final void onStart(final Intent intent, final int startId) {
    }

    @Override
    public final boolean onStartJob(final JobParameters jobParameters) {
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final Handler handler = new Handler();
        // 60 * 1000 * 55 ms is 3,300,000 ms, or 55 minutes; the handler runs startCheck on this
        // thread's looper.
        handler.postDelayed(startCheck, 60 * 1000 * 55);
        // True tells the scheduler the job is still running after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(final JobParameters jobParameters) {
        return false;
    }

}
