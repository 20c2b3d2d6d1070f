/*
 * Eagerly created single instance that builds the live-view RTSP address from the host of the
 * camera base URL. Any port or path in that URL is dropped, and /xxx.mov is appended.
 */
package com.zalvelor.sportdv.utils;

import android.net.Uri;

public class DeviceSingleton {
    private static final DeviceSingleton singleton = new DeviceSingleton();

    public static DeviceSingleton getSingleton() {
        return singleton;
    }

    // 相机实时画面的地址
    public String livingAddress() {
        return "rtsp://" + Uri.parse(Const.camera).getHost() + "/xxx.mov";
    }
}
