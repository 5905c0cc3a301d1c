/*
 * Paints a window's status bar in a colour given as a string.
 */
package org.apache.cordova.sohumail.util;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Paints the status bar in a colour such as "#1E88E5".
     */
    public static void setStatusBarBackgroundColor(String color, Window window) {
        // The translucent flag must be cleared and the background flag set, or setStatusBarColor
        // has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
    }
}
