/*
 * Drives FirmUpgradeActivity under Robolectric against the shared WifiCamera, whose connect sets
 * the identity and firmware version the camera reports. Each test opens the screen with a target
 * version, then lets background work post to the main looper by sleeping and idling it, since the
 * paused looper runs nothing on its own. Holding the camera's monitor stalls the flash, so
 * progress and visibility can be checked before a result arrives.
 */
package com.valsadex.bkCamera.uirelated.functionpage.firmupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jni.WifiCamera;
import com.jni.WifiCameraApi;
import com.valsadex.valsadex_camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirmUpgradeActivityTest {
    private final WifiCamera camera = WifiCameraApi.getInstance().gWifiCamera;

    @Test
    public void theUpgradeRunsWithItsProgressThenShowsSuccessAndFinishCloses() throws Exception {
        // A version the upgrade accepts, so this run ends in success.
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.094");
        FirmUpgradeActivity activity;
        // The camera takes one command at a time, so holding it keeps the flash waiting.
        synchronized (camera) {
            // setup() creates, starts and resumes the screen, which begins the upgrade.
            activity = open().get();
            assertEquals("Firmware Upgrade", text(activity, R.id.app_topbar_center_text));
            assertEquals("Upgrading…", text(activity, R.id.upgradeing_tv));
            // Half a second of background ticks, then idle runs the progress updates they posted.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((ProgressBar) activity.findViewById(R.id.upgradeing_progress)).getProgress() > 0);
            // The confirm button stays hidden until the upgrade ends.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.comfirm).getVisibility());
        }
        // Leaving the lock lets the flash finish; awaitResult then waits for the button.
        TextView comfirm = awaitResult(activity);
        assertEquals("Upgrade succeeded", text(activity, R.id.upgrade_end_tv1));
        // After flashing, the camera reports the target version, 6.041.100.
        assertEquals("Firmware version: 6.041.100", text(activity, R.id.upgrade_end_tv2));
        assertEquals("Finish", comfirm.getText().toString());
        // After success the button reads Finish and closes the screen.
        comfirm.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailureOffersRetryWhichStartsTheUpgradeAgain() throws Exception {
        // The app has no image for this version, so the upgrade fails.
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.100");
        FirmUpgradeActivity activity = open().get();
        TextView comfirm = awaitResult(activity);
        assertEquals("Upgrade failed", text(activity, R.id.upgrade_end_tv1));
        assertEquals("Retry", comfirm.getText().toString());

        // Switch to a version that has an image before retrying.
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.089");
        comfirm.performClick();
        // Retry brings the progress layout back at once, before any result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeing_ll).getVisibility());
        awaitResult(activity);
        assertEquals("Upgrade succeeded", text(activity, R.id.upgrade_end_tv1));
        // Success alone does not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backIsIgnoredAndTheCameraDroppingClosesOnlyAnOpenScreen() throws Exception {
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.094");
        // Holding the camera keeps each flash waiting, so only closing a screen stops its ticks.
        synchronized (camera) {
            ActivityController<FirmUpgradeActivity> closed = open();
            // This screen is destroyed while its flash is still held back.
            closed.pause().stop().destroy();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ProgressBar progress = closed.get().findViewById(R.id.upgradeing_progress);
            int ticks = progress.getProgress();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // No tick after destroy: the progress stays where it stopped.
            assertEquals(ticks, progress.getProgress());

            FirmUpgradeActivity activity = open().get();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // A full back press leaves the screen open.
            assertFalse(activity.isFinishing());

            camera.disconnect();
            // The drop is posted to the main looper, so idle must run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // The destroyed screen no longer hears drops.
            assertFalse(closed.get().isFinishing());
        }
    }

    private ActivityController<FirmUpgradeActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmUpgradeActivity.class)
                .putExtra("targetFirmVersion", "6.041.100");
        return Robolectric.buildActivity(FirmUpgradeActivity.class, intent).setup();
    }

    private static TextView awaitResult(FirmUpgradeActivity activity) throws InterruptedException {
        TextView comfirm = activity.findViewById(R.id.comfirm);
        // At most 200 rounds of 20 ms, about four seconds; the button is returned even if still
        // hidden, so the callers' asserts report a timeout.
        for (int i = 0; i < 200 && comfirm.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return comfirm;
    }

    private static String text(FirmUpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
