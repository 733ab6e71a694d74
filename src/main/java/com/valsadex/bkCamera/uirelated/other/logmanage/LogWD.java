/*
 * Logs at info priority whatever the level, as "[2] msg" for level 2; owner must not be null.
 */
package com.valsadex.bkCamera.uirelated.other.logmanage;

import android.util.Log;

public class LogWD {
    /** Writes to Android's log, tagged with the owner's class; level is the app's log category. */
    public static void writeMsg(Object owner, int level, String msg) {
        Log.i(owner.getClass().getSimpleName(), "[" + level + "] " + msg);
    }
}
