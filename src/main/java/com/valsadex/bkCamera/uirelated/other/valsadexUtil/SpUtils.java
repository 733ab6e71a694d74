/*
 * Wraps one private preferences file; apply writes to disk later, but a read right after a put
 * already sees the new value.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class SpUtils {
    private final SharedPreferences sp;

    public SpUtils(Context context) {
        sp = context.getSharedPreferences("valsadex_camera", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
