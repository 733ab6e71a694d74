/*
 * Holds the one CameraEventObserver and ties it to the WifiCamera inside WifiCameraApi, so screens
 * subscribe here instead of with the camera itself.
 */
package com.valsadex.bkCamera.logicrelated.camera;

import com.jni.WifiCameraApi;
import com.jni.WifiCameraInfo.WifiCameraFirmInfo;

/**
 * The app's single view of the connected camera: its firmware info, and its connect and drop
 * events, which CameraEventObserver hands to the registered listeners.
 */
public class CameraManager {
    /**
     * Created when the class loads, so the observer is registered with the camera before
     * getInstance() can return.
     */
    private static final CameraManager instance = new CameraManager();

    private final CameraEventObserver eventObserver = new CameraEventObserver();

    private CameraManager() {
        WifiCameraApi.getInstance().gWifiCamera.setStatusListener(eventObserver);
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /** The connected camera's firmware info; null when no camera is connected. */
    public WifiCameraFirmInfo getWifiCameraFirmInfo() {
        return WifiCameraApi.getInstance().gWifiCamera.getFirmInfo();
    }

    public void setOnOfflineListener(CameraEventObserver.OfflineListener listener) {
        eventObserver.addListener(CameraEventObserver.OFFLINE_LISTENER, listener);
    }

    /**
     * Only CameraEventObserver.OFFLINE_LISTENER removes anything; any other type leaves the
     * listener registered.
     */
    public void removeEventObserverListenser(int type, CameraEventObserver.OfflineListener listener) {
        eventObserver.removeListener(type, listener);
    }
}
