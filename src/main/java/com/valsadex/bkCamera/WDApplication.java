/*
 * Creates the app-wide preferences wrapper and loads the personalised-ad flag before any screen
 * runs; other classes reach both through getInstance().
 */
package com.valsadex.bkCamera;

import android.app.Application;

import com.valsadex.bkCamera.uirelated.other.FunctionSwitch;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.SpUtils;

/**
 * The app's Application, named in the manifest. The host creates it before any screen, so
 * getInstance() gives the running app from anywhere.
 */
public class WDApplication extends Application {
    /**
     * Null until onCreate runs; set again each time onCreate is called.
     */
    private static WDApplication instance;

    private SpUtils spUtils;

    public static WDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built before the flag is read, because the read goes through it.
        spUtils = new SpUtils(this);
        // PrivaceSettingActivity stores the switch as "AD"; without a stored value the flag keeps
        // its default.
        FunctionSwitch.personality_ad = spUtils.getBoolean("AD", FunctionSwitch.personality_ad);
    }

    public SpUtils getSpUtils() {
        return spUtils;
    }
}
