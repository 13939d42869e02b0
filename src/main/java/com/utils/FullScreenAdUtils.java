/*
 * Keeps one shared instance, built on the first getInstance call. Its init hides the status bar
 * and, on Android 9 and later, lets content spread into the cutout along the short screen edges.
 */
package com.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenAdUtils {

    private static FullScreenAdUtils mInstance;

    public static FullScreenAdUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FullScreenAdUtils();
        }
        return mInstance;
    }

    /**
     * Lays the activity's window out over the whole screen, into the display cutout where there is
     * one.
     */
    public void init(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices get the
        // full-screen flag alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are set back on the window.
            window.setAttributes(lp);
        }
    }
}
