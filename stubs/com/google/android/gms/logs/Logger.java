package com.google.android.gms.logs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the start logger that the splash screen calls; no package holds it. It writes the
 * start to the Android log.
 */
public class Logger {

    public static void c(Context context) {
        Log.i("Logger", "start: " + context.getPackageName());
    }
}
