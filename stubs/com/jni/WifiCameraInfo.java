/*
 * Stand-in for the camera's native API (com.jni): the information the camera reports about
 * itself. There is no camera here.
 */
package com.jni;

public class WifiCameraInfo {
    public static class WifiCameraFirmInfo {
        private final String vendor;
        private final String product;
        private final String version;

        public WifiCameraFirmInfo(String vendor, String product, String version) {
            this.vendor = vendor;
            this.product = product;
            this.version = version;
        }

        public String getvendor() {
            return vendor;
        }

        public String getproduct() {
            return product;
        }

        public String getversion() {
            return version;
        }
    }
}
