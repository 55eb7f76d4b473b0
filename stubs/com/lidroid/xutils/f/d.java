package com.lidroid.xutils.f;

import android.util.Log;

/**
 * Stand-in for the bundled utility library's log helper (a ProGuard name kept by the callers): it
 * forwards to android.util.Log, tagged with the calling class.
 */
public class d {

    /** Logs an error with its cause. */
    public static void b(String message, Throwable error) {
        Log.e(callerTag(), message, error);
    }

    /** Logs a warning. */
    public static void c(String message) {
        Log.w(callerTag(), message);
    }

    private static String callerTag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
