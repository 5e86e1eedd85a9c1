/*
 * Background job: it reads the saved profile for the user's IC and runs FetchStudentData for it.
 * When that finishes, it posts a notification if InternetTasks.isNotify() says so, schedules the
 * next run through Util.scheduleJob and reports this job finished without a retry. Returning true
 * from onStartJob keeps the job alive until that callback runs.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the logged-in student's data, tells of a new job offer with a notification that opens
 * StudentMain, then schedules itself again.
 */
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        String icn;
        try {
            icn = new JSONObject(InternetTasks.readFromFile(Configs.PROFILE)).getString("ic");
        } catch (JSONException e) {
            return false; // nobody is logged in
        }
        // FetchStudentData, without its progress dialog: a service has no window
        new InternetTasks.FetchStudentData(this, icn) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (InternetTasks.isNotify()) {
                    publish();
                }
                Util.scheduleJob(NotificationJobService.this);
                jobFinished(params, false);
            }
        }.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule a job that is stopped before it finishes.
        return true;
    }

    private void publish() {
        Intent intent = new Intent(this, StudentMain.class);
        intent.putExtra("isNotification", true);
        // The same request code and FLAG_UPDATE_CURRENT reuse one PendingIntent and refresh its
        // extras. Notifying with that code as the id replaces any earlier notice, so at most one
        // shows.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Configs.NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = new Notification.Builder(this)
                .setContentTitle("e-GotJob")
                .setContentText("Ada tawaran kerja baru untuk anda")
                .setSmallIcon(R.drawable.btntwit)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Configs.NOTIFICATION_REQUEST_CODE, noti);
    }
}
