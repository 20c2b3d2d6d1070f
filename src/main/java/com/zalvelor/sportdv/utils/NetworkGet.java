/*
 * Runs blocking HTTP GETs on a new thread for each request and hands the result to a callback on
 * the main looper. netword passes on the body as text. outNetword is built on netword and parses
 * the body into a JSONObject, and begainRecording sends the start-recording command. All three
 * share get, which turns every non-200 status or I/O failure into an empty string.
 */
package com.zalvelor.sportdv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.util.LogUtils;
import com.zalvelor.sportdv.application.CarDvApplication;
import com.zalvelor.sportdv.myinterface.JsonSuccess;
import com.zalvelor.sportdv.myinterface.Success;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 子线程里GET请求，结果回到主线程
public class NetworkGet {
    private static final int TIMEOUT = 5000;

    // 相机命令：返回内容，失败为""
    public static void netword(Context context, final String url, final Success success) {
        // The context parameter is unused. The callback always runs on the main thread, even when
        // the request failed.
        new Thread() {
            @Override
            public void run() {
                final String body = get(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        success.run(body);
                    }
                });
            }
        }.start();
    }

    // 外网请求：返回JSON，失败为null
    public static void outNetword(Context context, String url, final JsonSuccess success) {
        // Wraps the raw-text callback, so the JSON parsing also runs on the main thread.
        netword(context, url, new Success() {
            @Override
            public void run(String response) {
                JSONObject json = null;
                try {
                    // An empty body from a failed request also throws here, so failures and
                    // non-JSON replies both reach the callback as null.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    LogUtils.i("===不是JSON=" + response);
                }
                success.run(json);
            }
        });
    }

    public static void begainRecording(Success success) {
        netword(CarDvApplication.getInstance(), Const.startRecording, success);
    }

    private static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, for example 204, yields the empty string without the body
            // being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 4096-byte chunks until read returns -1. The whole body is held
            // in memory and then decoded as UTF-8.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.i("===请求失败=" + url + " " + e);
            return "";
        } finally {
            // Runs on every path, including the early return for non-200, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
