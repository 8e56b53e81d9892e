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
    public JobParameters jobParameters;
    public Handler handler;
    @Override
    public final void onStart(final Intent intent, final int startId) {
    }

    @Override
    public final boolean onStartJob(final JobParameters jobParameters) {
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        this.jobParameters = jobParameters;
        handler = new Handler();
        // The handler runs startCheck on this thread's looper at once, within the time the
        // scheduler gives a job.
        handler.post(startCheck);
        // True tells the scheduler the job is still running after this method returns; the check
        // calls jobFinished when it ends.
        return true;
    }

    @Override
    public final boolean onStopJob(final JobParameters jobParameters) {
        // A check still queued is dropped, and the job asks to be run again.
        handler.removeCallbacks(startCheck);
        return true;
    }

}
