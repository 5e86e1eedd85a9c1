/*
 * Holds nothing: the constructor takes an activity and keeps no reference.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Activity;

public class ParseContent {
    public ParseContent(Activity activity) {
    }
}
