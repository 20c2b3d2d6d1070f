// Replacement for xUtils' LogUtils, which no registry serves: only the member this app calls,
// writing to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "sportdv";

    public static void i(String content) {
        Log.i(TAG, content);
    }
}
