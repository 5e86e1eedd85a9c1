package com.evvaza.mano.e_gotjob;

import android.app.Activity;

public class ParseContent {
    private Activity activity;

    public ParseContent(Activity activity) {
        this.activity = activity;
    }
}
