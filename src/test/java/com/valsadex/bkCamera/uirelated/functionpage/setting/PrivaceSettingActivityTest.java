/*
 * Checks that the privacy screen's switch mirrors FunctionSwitch.personality_ad, that each tap
 * updates both the flag and the stored "AD" preference, and that WDApplication reloads that
 * preference on create.
 */
package com.valsadex.bkCamera.uirelated.functionpage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.valsadex.bkCamera.WDApplication;
import com.valsadex.bkCamera.uirelated.other.FunctionSwitch;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.SpUtils;
import com.valsadex.valsadex_camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivaceSettingActivityTest {
    @Test
    public void aTapOnTheSwitchChangesTheFlagAndTheStoredADAndTheArrowCloses() {
        // The switch opens on the flag's value, so the flag is set first.
        FunctionSwitch.personality_ad = true;
        PrivaceSettingActivity activity = Robolectric.buildActivity(PrivaceSettingActivity.class).setup().get();
        assertEquals("Privacy Rights", text(activity, R.id.app_topbar_center_text));
        assertEquals("Personalised ads", text(activity, R.id.title));
        Switch aSwitch = activity.findViewById(R.id.switch_title);
        assertTrue(aSwitch.isChecked());

        SpUtils sp = WDApplication.getInstance().getSpUtils();
        // Each read passes the opposite default, so it succeeds only if a value was stored.
        aSwitch.performClick();
        assertFalse(FunctionSwitch.personality_ad);
        assertFalse(sp.getBoolean("AD", true));
        aSwitch.performClick();
        assertTrue(FunctionSwitch.personality_ad);
        assertTrue(sp.getBoolean("AD", false));

        // The top bar's left image closes the screen.
        activity.findViewById(R.id.app_topbar_left_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAppReadsTheStoredADBackWhenItStartsAgain() {
        WDApplication.getInstance().getSpUtils().putBoolean("AD", false);
        FunctionSwitch.personality_ad = true;
        // Calling onCreate again reloads "AD" into the flag, as a fresh start would.
        WDApplication.getInstance().onCreate();
        assertFalse(FunctionSwitch.personality_ad);
        PrivaceSettingActivity activity = Robolectric.buildActivity(PrivaceSettingActivity.class).setup().get();
        // After the reload the switch opens unchecked.
        assertFalse(((Switch) activity.findViewById(R.id.switch_title)).isChecked());
    }

    private static String text(PrivaceSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
