/*
 * Sends camera setup commands through NetworkGet, chaining them so that some requests start only
 * after an earlier reply has reached the main thread.
 */
package com.zalvelor.sportdv.utils;

import android.content.Context;

import com.zalvelor.sportdv.application.CarDvApplication;
import com.zalvelor.sportdv.myinterface.Success;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    // 把手机的日期和时间设置到相机
    public static void synchronizeDataTime(final Context context) {
        // The same instant is used for both the date and the time, so the time is not shifted by
        // the delay of the date request.
        final Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        NetworkGet.netword(context, Const.setDate + date, new Success() {
            @Override
            public void run(String response) {
                // HH:mm:ss pads each field to two digits, so 9:05:07 is sent as 09:05:07.
                String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
                // Sent only after the date reply arrives, whatever that reply was, so the time is
                // still sent when the date request failed.
                NetworkGet.netword(context, Const.setTime + time, new Success() {
                    @Override
                    public void run(String response) {
                    }
                });
            }
        });
    }

    // 连接后的准备：同步时间、查询当前设置、切换录像模式，把最后的应答交给success
    public static void perpareJobAfterConnect(final Success success) {
        // Not awaited: the date and time requests run on their own threads alongside the query
        // below, so the order in which they reach the camera is not fixed.
        synchronizeDataTime(CarDvApplication.getInstance());
        NetworkGet.netword(CarDvApplication.getInstance(), Const.queryCurrent, new Success() {
            @Override
            public void run(String response) {
                // success receives the mode-change reply, or an empty string if that request
                // failed; the query reply is ignored.
                NetworkGet.netword(CarDvApplication.getInstance(), Const.videoModeChange, success);
            }
        });
    }
}
