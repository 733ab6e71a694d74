/*
 * Makes the status bar transparent; the draws-system-bar flag is needed for the status bar color
 * to take effect.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class SystemUtil {
    /** 状态栏透明 */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
