/*
 * Builds the camera command URLs and the server URLs as static strings when the class is first
 * loaded. The camera base, its socket port and the server base come from system properties, with
 * built-in defaults. Every command URL appends a cmd code to the camera base, followed by par or
 * str where needed.
 */
package com.zalvelor.sportdv.utils;

import com.zalvelor.sportdv.application.CarDvApplication;

// 相机和服务器地址：系统属性sportdv.camera、sportdv.camera.socket、sportdv.server可改指向（如本机上的替身）
public class Const {
    /**
     * Read once at class initialization; setting the property afterwards changes nothing.
     */
    public static final String camera = System.getProperty("sportdv.camera", "http://192.168.1.254");
    public static final int cameraSocketPort = Integer.getInteger("sportdv.camera.socket", 3333);
    private static final String server = System.getProperty("sportdv.server", "http://www.zalvelor.com");

    private static final String command = camera + "/?custom=1&cmd=";
    // 心跳
    public static final String heartBeat = command + "3016";
    // 设置日期、时间（后接str=参数）
    public static final String setDate = command + "3005&str=";
    public static final String setTime = command + "3006&str=";
    // 查询当前设置
    public static final String queryCurrent = command + "3014";
    // 切换到录像模式
    public static final String videoModeChange = command + "3001&par=1";
    // 开始录像
    public static final String startRecording = command + "2001&par=1";
    // 版本检查，带上本应用的版本号
    public static final String versionCheck = server + "/version/check?version=" + versionName();

    public static String defaultLink() {
        return server + "/mall";
    }

    private static String versionName() {
        CarDvApplication app = CarDvApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any exception, including the one from a null application instance, leaves the
            // version parameter empty.
            return "";
        }
    }
}
