/*
 * Stand-in for the camera's native API (com.jni), which talks to the device: there is no camera
 * here. Only what the app calls is here.
 */
package com.jni;

public class WifiCameraApi {
    private static final WifiCameraApi instance = new WifiCameraApi();

    /** The camera the phone is connected to over Wi-Fi. */
    public final WifiCamera gWifiCamera = new WifiCamera();

    public static WifiCameraApi getInstance() {
        return instance;
    }
}
