/*
 * Sits between WifiCamera and the screens: CameraManager registers it as the camera's status
 * listener and adds the screens' OfflineListeners, and each online or offline report is replayed
 * to all of them on the main thread.
 */
package com.valsadex.bkCamera.logicrelated.camera;

import android.os.Handler;
import android.os.Looper;

import com.jni.WifiCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears the camera connect and drop, and hands each event to the registered listeners on the main
 * thread.
 */
public class CameraEventObserver implements WifiCamera.StatusListener {
    /** The kind of listener that OfflineListener is. */
    public static final int OFFLINE_LISTENER = 12;

    /**
     * Copy-on-write, so a listener may remove itself while being called without disturbing the
     * loop.
     */
    private final List<OfflineListener> offlineListeners = new CopyOnWriteArrayList<>();

    public interface OfflineListener {
        void onOnlineListener();

        void onOfflineListener();

        void onUpdataDeviceListener();

        void onConnectErrorListener(int unloginErrortype);

        void onConnectingListener();
    }

    void addListener(int type, OfflineListener listener) {
        // Other type values and a listener already present are ignored, so each listener hears an
        // event once.
        if (type == OFFLINE_LISTENER && !offlineListeners.contains(listener)) {
            offlineListeners.add(listener);
        }
    }

    void removeListener(int type, OfflineListener listener) {
        if (type == OFFLINE_LISTENER) {
            offlineListeners.remove(listener);
        }
    }

    @Override
    public void onStatus(boolean online) {
        // The camera reports from its own thread; the screens hear it on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The list is read when the posted task runs, not when the status arrived, so
            // listeners added in between are called too.
            for (OfflineListener listener : offlineListeners) {
                // Only these two callbacks are called from here.
                if (online) {
                    listener.onOnlineListener();
                } else {
                    listener.onOfflineListener();
                }
            }
        });
    }
}
