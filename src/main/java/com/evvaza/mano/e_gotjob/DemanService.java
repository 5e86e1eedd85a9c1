/*
 * Started service that schedules AlarmReceiver broadcasts through AlarmManager; it offers no
 * binding, since onBind returns null.
 */
package com.evvaza.mano.e_gotjob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class DemanService extends Service {

    private AlarmManager manager;
    private PendingIntent pendingIntent;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Each start rebuilds the PendingIntent with request code 12 and re-registers it;
        // setRepeating with an equal PendingIntent replaces the earlier alarm instead of adding
        // another.
        this.pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 12, alarmIntent, 5);
        startAlarm();

        return super.onStartCommand(intent, flags, startId);
    }

    public void startAlarm() {
        System.out.println("XXXXXXXXXXXXXXXXXXX Alarm starts");
        this.manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Fires at once, then every 5*1000 = 5000 ms, waking the device if it is asleep.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5*1000, this.pendingIntent);

    }

    /**
     * Does nothing until startAlarm has stored the AlarmManager.
     */
    public void cancelAlarm() {
        if (manager != null) {
            manager.cancel(pendingIntent);
            Toast.makeText(this, "Alarm Canceled", Toast.LENGTH_SHORT).show();
        }
    }
}
