/*
 * Decides whether a connected camera's firmware qualifies for an upgrade and runs that upgrade in
 * the background. checkFirmNeedUpgrade accepts only one vendor and product pair at version
 * 6.041.094 or 6.041.089. startUpgrade copies the matching firmware image from the APK assets to
 * the app's external documents directory and passes its path to updateFirmware. It reports success
 * to an UpgradeResultListener only when that call returns 0. One shared instance is used through
 * getInstance.
 */
package com.valsadex.bkCamera.uirelated.functionpage.firmupgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.valsadex.bkCamera.WDApplication;
import com.valsadex.bkCamera.logicrelated.camera.CameraManager;
import com.valsadex.bkCamera.uirelated.other.logmanage.LogWD;
import com.jni.WifiCameraApi;
import com.jni.WifiCameraInfo.WifiCameraFirmInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FirmUpgradeInstance {
    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once, and class initialization makes this thread-safe.
     */
    public static FirmUpgradeInstance getInstance(){
        return FirmUpgradeInstanceLoader.instance;
    }

    private FirmUpgradeInstance(){

    }

    /**
     * Asset names of the two images: a 6.041.094 device gets the V100 image and a 6.041.089 device
     * gets the V98 image.
     */
    private static final String V100 ="ota-B6-v6.041.100.bin.firm";
    private static final String V98 ="ota-B6-v6.041.098.bin.firm";

    /** 检测固件是否需要升级 */
    public boolean checkFirmNeedUpgrade(){
        WifiCameraFirmInfo wifiCameraFirmInfo = CameraManager.getInstance().getWifiCameraFirmInfo();
        if(wifiCameraFirmInfo==null){
            LogWD.writeMsg(this,8,"checkFirmNeedUpgrade   wifiCameraFirmInfo==null");
            return false;
        }
        LogWD.writeMsg(this,8,"厂商: "+wifiCameraFirmInfo.getvendor());
        LogWD.writeMsg(this,8,"型号: "+wifiCameraFirmInfo.getproduct());
        LogWD.writeMsg(this,8,"版本: "+wifiCameraFirmInfo.getversion());

        // A null vendor or product also fails these equals checks and returns false.
        if(!"YPC".equals(wifiCameraFirmInfo.getvendor())
                ||!"BK7231U-XRH-FBPRO".equals(wifiCameraFirmInfo.getproduct()) ){
            return false;
        }

        // Only these two versions have an image to move to; any other version, including one
        // already upgraded, needs nothing.
        if(!"6.041.094".equals(wifiCameraFirmInfo.getversion()) &&!"6.041.089".equals(wifiCameraFirmInfo.getversion())){
            return false;
        }
        return true;
    }


    /** 将固件从 assets 复制到外部文档目录后执行升级 */
    public void startUpgrade(UpgradeResultListener resultListener){

        WifiCameraFirmInfo wifiCameraFirmInfo = CameraManager.getInstance().getWifiCameraFirmInfo();
        // With no firmware info, the listener is called on the caller's thread before any work
        // starts, unlike the normal path.
        if(wifiCameraFirmInfo==null){
            LogWD.writeMsg(this,8,"startUpgrade   wifiCameraFirmInfo==null");
            if(resultListener!=null)
                resultListener.onResult(false);
            return;
        }
        // Copying and flashing block, so they run on a new thread, and the listener is called from
        // that thread rather than the main one.
        new Thread(() -> {
            //copy固件到外部文档目录
            final String filePath = WDApplication.getInstance().getApplicationContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            // Any version other than the two handled, or an image that was not copied whole, keeps
            // -99, which is reported as failure because only 0 counts as success.
            int ret = -99 ;
            // The branch comes from the info read before the thread started; for example, a
            // 6.041.094 device copies ota-B6-v6.041.100.bin.firm to the documents directory under
            // the same name and flashes that path.
            if("6.041.094".equals(wifiCameraFirmInfo.getversion())){
                boolean copied = copyAssetFile(WDApplication.getInstance().getApplicationContext(),V100,filePath + "/"+V100);
                //复制期间设备版本可能已切换，重新读取
                if(CameraManager.getInstance().getWifiCameraFirmInfo() !=null
                        && "6.041.089".equals(CameraManager.getInstance().getWifiCameraFirmInfo().getversion()))
                {
                    // The switched device needs the other image, so that image is copied too, and
                    // only the result of this second copy decides whether flashing runs.
                    copied = copyAssetFile(WDApplication.getInstance().getApplicationContext(),V98,filePath + "/"+V98);
                    LogWD.writeMsg(this,8,"设备发生切换 6.041.089 下载完成  开始升级到 6.041.098");
                    if(copied) ret = WifiCameraApi.getInstance().gWifiCamera.updateFirmware(filePath + "/"+V98);
                }else {
                    LogWD.writeMsg(this,8,"6.041.094 下载完成  开始升级到 6.041.100");
                    if(copied) ret = WifiCameraApi.getInstance().gWifiCamera.updateFirmware(filePath + "/"+V100);
                }
            }else if("6.041.089".equals(wifiCameraFirmInfo.getversion())){
                boolean copied = copyAssetFile(WDApplication.getInstance().getApplicationContext(),V98,filePath + "/"+V98);
                //复制期间设备版本可能已切换，重新读取
                if(CameraManager.getInstance().getWifiCameraFirmInfo() !=null
                        && "6.041.094".equals(CameraManager.getInstance().getWifiCameraFirmInfo().getversion()))
                {
                    copied = copyAssetFile(WDApplication.getInstance().getApplicationContext(),V100,filePath + "/"+V100);
                    LogWD.writeMsg(this,8,"设备发生切换 6.041.094 下载完成  开始升级到 6.041.100");
                    if(copied) ret = WifiCameraApi.getInstance().gWifiCamera.updateFirmware(filePath + "/"+V100);
                }else {
                    LogWD.writeMsg(this,8,"6.041.089 下载完成  开始升级到 6.041.098");
                    if(copied) ret = WifiCameraApi.getInstance().gWifiCamera.updateFirmware(filePath + "/"+V98);
                }
            }

            // ret is 0 on success, -99 if no flash was attempted, and otherwise whatever
            // updateFirmware returned.
            LogWD.writeMsg(this,8,"固件升级结果: "+ret);

            if(resultListener!=null)
                resultListener.onResult(ret==0);
        }).start();
    }


    /***
     * 复制单个文件
     * @param oldPath String  assets 中的文件名
     * @param newPath String  复制后路径  如：/bb/cc.txt
     * @return true once the whole file is copied; false after a copy error, when newPath may hold
     *         a partial or stale image
     */
    private boolean copyAssetFile(Context context, String oldPath, String newPath) {
        // FileOutputStream truncates, so an existing file is overwritten.
        AssetManager am=context.getAssets();
        // Both streams start as null so that finally closes only the ones that were actually
        // opened.
        InputStream inputStream=null;
        OutputStream outputStream=null;
        try {
            inputStream = am.open(oldPath);
            File file = new File(newPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1; for example, a 2500-byte asset takes
            // reads of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while( (byteCount = inputStream.read(buffer)) != -1){
                outputStream.write(buffer,0,byteCount);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failure to close is only logged and does not change the returned value.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Called with true only when updateFirmware returned 0.
     */
    public interface UpgradeResultListener{
        void onResult(boolean isSuss);
    }

    private static class FirmUpgradeInstanceLoader{
        public static FirmUpgradeInstance instance = new FirmUpgradeInstance();
    }
}
