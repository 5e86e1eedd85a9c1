/*
 * Checks two routes by which notifications reach the device: an alarm armed by DemanService, and a
 * scheduled NotificationJobService. The first test starts the service from the start intent the
 * app already queued, fires its alarm twice and checks that the second firing posts no duplicates.
 * The second test runs the job by hand, checks that it schedules itself again, and checks that
 * tapping its notification opens the offers. Posted notifications are read through Robolectric's
 * NotificationManager shadow.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class NotificationTest extends AppTestBase {

    /**
     * Returns the notifications posted so far, as recorded by the shadow.
     */
    static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theAlarmPostsEachNotificationTheServerHandsOutOnce() throws Exception {
        // The service start is not issued here; the test reads back the one the app already
        // requested.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DemanService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DemanService.class, start).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Fires the alarm's PendingIntent the way the alarm manager would.
        alarm.operation.send();
        waitFor(() -> notifications(app).size() == 2);
        assertEquals("Tawaran Baru", shadowOf(notifications(app).get(0)).getContentTitle());
        assertEquals("Taklimat kerjaya pada 20 Disember di dewan ABM", shadowOf(notifications(app).get(1)).getContentText());

        // The second firing waits on the server's counter, then idle lets any posting finish
        // before the test checks the count is still two.
        alarm.operation.send();
        waitFor(() -> server.notificationsSent == 2);
        idle();
        assertEquals(2, notifications(app).size());
    }

    @Test
    public void theJobTellsOfANewOfferAndOpensTheOffers() throws Exception {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());

        // Clearing the pending jobs means the count below sees only the job the service schedules
        // for itself.
        scheduler.cancelAll();
        NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
        // Per the JobService contract, true means the work goes on in the background after
        // onStartJob returns; a null JobParameters is passed.
        assertTrue(service.onStartJob(null));
        waitFor(() -> notifications(app).size() == 1);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // getSavedIntent reads the Intent held inside the notification's PendingIntent.
        Intent tap = shadowOf(notifications(app).get(0).contentIntent).getSavedIntent();
        assertEquals(StudentMain.class.getName(), tap.getComponent().getClassName());
        // The extra marks StudentMain as opened from a notification, and the offers fragment must
        // still be what it shows.
        assertTrue(tap.hasExtra("isNotification"));
        StudentMain opened = Robolectric.buildActivity(StudentMain.class, tap).setup().get();
        idle();
        assertTrue(shown(opened) instanceof StudentsNewsFragment);
    }
}
