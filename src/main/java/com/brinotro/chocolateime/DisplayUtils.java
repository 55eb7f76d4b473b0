package com.brinotro.chocolateime;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Get display metric for the screen.
     */
    public static DisplayMetrics getDisplayMetrics(final LatinIME imeservice) {
        // Metrics are read from the default display on each call, never cached.
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wmgr = (WindowManager)imeservice.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wmgr.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }
    
    /**
     * Returns true when the screen density is at most xhdpi.
     */
    public static boolean isLowDensity(final LatinIME imeservice) {
        // DENSITY_XHIGH is 320, so every bucket from ldpi through xhdpi counts as low.
        return getDisplayMetrics(imeservice).densityDpi <= DisplayMetrics.DENSITY_XHIGH;
    }
}
