/*
 * Schedules NotificationJobService through JobScheduler with job id 0, to run between 4 and 10
 * minutes from now whenever any network is available, and keeps the job across reboots.
 */
package com.evvaza.mano.e_gotjob;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class Util {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context, NotificationJobService.class);
        // A fixed id of 0 means each call replaces any pending job with that id instead of adding
        // a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        builder.setMinimumLatency(4*60 * 1000); // wait at least 4 min
        builder.setOverrideDeadline(10*60 * 1000); // maximum delay
        builder.setPersisted(true);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }

    private static final long REFRESH_INTERVAL = 5*1000;

}
