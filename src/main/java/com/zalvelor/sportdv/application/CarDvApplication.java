/*
 * Holds the process-wide Application instance and its context, and runs a background socket
 * connection to the camera host. onCreate fills the static instance that other code reaches
 * through getInstance. connectSocket may be called repeatedly; it starts a new connection only
 * when no earlier socket is still pending or open.
 */
package com.zalvelor.sportdv.application;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.util.LogUtils;
import com.zalvelor.sportdv.utils.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CarDvApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    public static CarDvApplication instance;
    public Context main_context;
    private boolean closeAllActivity = false;
    private Socket socket;

    public static CarDvApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        main_context = getApplicationContext();
    }

    public void setCloseAllActivity(boolean closeAllActivity) {
        this.closeAllActivity = closeAllActivity;
    }

    // 与相机保持一条Socket连接，在子线程里读取相机发来的消息
    public synchronized void connectSocket() {
        // A socket counts as busy from creation until the reader thread closes it, so calls made
        // while it is connecting or reading return here.
        if (socket != null && !socket.isClosed()) {
            return;
        }
        final Socket s = new Socket();
        // Assigned before the thread starts, so a second call, which holds the same lock, sees it
        // at once and does not open a parallel connection.
        socket = s;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The host comes from the camera base URL and the port from cameraSocketPort;
                    // connect gives up after 5000 ms with an IOException.
                    s.connect(new InetSocketAddress(Uri.parse(Const.camera).getHost(), Const.cameraSocketPort), 5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    // Blocks until a full line arrives; null means the stream has ended, and
                    // control falls through to close.
                    while ((line = reader.readLine()) != null) {
                        LogUtils.i("===相机消息=" + line);
                    }
                } catch (IOException e) {
                    LogUtils.i("===Socket断开=" + e);
                }
                // Runs after both a normal end and a failure, so the socket ends up closed and the
                // next connectSocket call can replace it.
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
