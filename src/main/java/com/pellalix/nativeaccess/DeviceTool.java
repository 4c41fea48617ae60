/*
 * Turns a display cutout into a single top offset in pixels, falling back to MainActivity's window
 * when no activity is given.
 */
package com.pellalix.nativeaccess;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.pellalix.MainActivity;

public class DeviceTool {
    /**
     * Top safe-area inset in pixels of the given activity's window, or of MainActivity.Get()'s when
     * null. 0 when there is no window, no insets or no cutout.
     */
    public static int getSafeTop(Activity activity) {
        if (activity == null) {
            activity = MainActivity.Get();
        }
        // DisplayCutout exists only from API 28, so earlier devices always get 0.
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        // getRootWindowInsets is null while the decor view is not attached, for example during
        // onCreate.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // For example, a cutout 80 px deep at the top returns 80, and a cutout only at the side
        // returns 0.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
