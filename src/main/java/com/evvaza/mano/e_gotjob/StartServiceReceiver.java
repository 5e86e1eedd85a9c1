/*
 * Passes every broadcast it receives to Util.scheduleJob, whatever the intent's action or extras.
 */
package com.evvaza.mano.e_gotjob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.scheduleJob(context);
    }
}
