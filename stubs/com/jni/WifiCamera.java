/*
 * Stand-in for the camera's native API (com.jni): there is no camera here, so a run or a test says
 * which camera is connected (connect) and drops it (disconnect). Flashing takes the image's text as
 * the version the camera then reports; one command runs at a time.
 */
package com.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WifiCamera {
    public interface StatusListener {
        void onStatus(boolean online);
    }

    private volatile WifiCameraInfo.WifiCameraFirmInfo firmInfo;
    private volatile StatusListener statusListener;

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public synchronized void connect(String vendor, String product, String version) {
        firmInfo = new WifiCameraInfo.WifiCameraFirmInfo(vendor, product, version);
        report(true);
    }

    public synchronized void disconnect() {
        firmInfo = null;
        report(false);
    }

    /** The connected camera's firmware info, null when none is connected. */
    public WifiCameraInfo.WifiCameraFirmInfo getFirmInfo() {
        return firmInfo;
    }

    /** Flashes the image at path: 0 when done, -1 with no camera, -2 when the image can't be read. */
    public synchronized int updateFirmware(String path) {
        WifiCameraInfo.WifiCameraFirmInfo info = firmInfo;
        if (info == null) {
            return -1;
        }
        String version;
        try {
            version = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return -2;
        }
        if (version.isEmpty()) {
            return -2;
        }
        firmInfo = new WifiCameraInfo.WifiCameraFirmInfo(info.getvendor(), info.getproduct(), version);
        return 0;
    }

    private void report(boolean online) {
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatus(online);
        }
    }
}
