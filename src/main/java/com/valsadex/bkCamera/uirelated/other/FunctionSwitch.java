package com.valsadex.bkCamera.uirelated.other;

/**
 * In-memory feature switches.
 */
public class FunctionSwitch {
    /** 个性化广告开关，持久化为偏好 "AD" */
    public static boolean personality_ad = true;
}
