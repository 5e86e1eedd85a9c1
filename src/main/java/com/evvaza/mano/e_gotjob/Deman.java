/*
 * Runs once at app start: stores the app's private files directory in Configs.DATA_DIR, then
 * starts DemanService.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Application;
import android.content.Intent;

public class Deman extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Configs.DATA_DIR = getFilesDir();

        startService( new Intent(this,DemanService.class) );
    }
}
