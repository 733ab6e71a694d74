/*
 * Exercises FirmUpgradeInstance directly: which connected cameras checkFirmNeedUpgrade accepts,
 * and how startUpgrade reports through its boolean listener, which upgrade() turns into a
 * CompletableFuture. Success is judged by the image file left in the app's external documents
 * folder and by the version the camera then reports.
 */
package com.valsadex.bkCamera.uirelated.functionpage.firmupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.jni.WifiCamera;
import com.jni.WifiCameraApi;
import com.valsadex.bkCamera.logicrelated.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirmUpgradeInstanceTest {
    private final WifiCamera camera = WifiCameraApi.getInstance().gWifiCamera;
    private final FirmUpgradeInstance instance = FirmUpgradeInstance.getInstance();

    @Test
    public void onlyTheTwoOldVersionsOfThatCameraNeedAnUpgrade() {
        // With no camera nothing needs an upgrade.
        camera.disconnect();
        assertFalse(instance.checkFirmNeedUpgrade());
        // Only this identity at 6.041.094 or 6.041.089 qualifies; the newer version, or a
        // different first or second connect argument, gives false.
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.094");
        assertTrue(instance.checkFirmNeedUpgrade());
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.089");
        assertTrue(instance.checkFirmNeedUpgrade());
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.100");
        assertFalse(instance.checkFirmNeedUpgrade());
        camera.connect("XYZ", "BK7231U-XRH-FBPRO", "6.041.094");
        assertFalse(instance.checkFirmNeedUpgrade());
        camera.connect("YPC", "BK7231U-XRH-OTHER", "6.041.094");
        assertFalse(instance.checkFirmNeedUpgrade());
    }

    @Test
    public void theCameraFlashesTheImageForItsVersionOutOfTheDocumentsFolder() throws Exception {
        File documents = RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.094");
        // 6.041.094 is flashed with the 6.041.100 image and then reports that version.
        assertTrue(upgrade().get(10, TimeUnit.SECONDS));
        assertTrue(new File(documents, "ota-B6-v6.041.100.bin.firm").isFile());
        assertEquals("6.041.100", CameraManager.getInstance().getWifiCameraFirmInfo().getversion());

        // 6.041.089 gets the 6.041.098 image instead.
        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.089");
        assertTrue(upgrade().get(10, TimeUnit.SECONDS));
        assertTrue(new File(documents, "ota-B6-v6.041.098.bin.firm").isFile());
        assertEquals("6.041.098", CameraManager.getInstance().getWifiCameraFirmInfo().getversion());
    }

    @Test
    public void noCameraOrAVersionWithNoImageFails() throws Exception {
        camera.disconnect();
        // With no camera the listener hears false before startUpgrade returns.
        assertEquals(Boolean.FALSE, upgrade().getNow(null));

        camera.connect("YPC", "BK7231U-XRH-FBPRO", "6.041.100");
        // No image for 6.041.100: false, and the version is unchanged.
        assertFalse(upgrade().get(10, TimeUnit.SECONDS));
        assertEquals("6.041.100", CameraManager.getInstance().getWifiCameraFirmInfo().getversion());
    }

    private CompletableFuture<Boolean> upgrade() {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The listener's boolean completes the future; any later call is ignored.
        instance.startUpgrade(result::complete);
        return result;
    }
}
