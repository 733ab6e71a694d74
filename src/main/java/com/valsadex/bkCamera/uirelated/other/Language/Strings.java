/*
 * Looks up a string resource through the given context's resources.
 */
package com.valsadex.bkCamera.uirelated.other.Language;

import android.content.Context;

public class Strings {
    /** 按当前语言取字符串 */
    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }
}
