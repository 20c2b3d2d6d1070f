/*
 * Reads and writes single values in the private share_data preferences file. The stored type
 * follows the runtime type: Integer values are stored as ints and everything else as strings.
 */
package com.zalvelor.sportdv.dv.utils;

import android.content.Context;
import android.content.SharedPreferences;

// SharedPreferences读写，值的类型跟随默认值
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A default of any other type, such as Boolean, fails the String cast below. A null
        // default returns null when the key is missing.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void putAndApply(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            // String.valueOf turns true into "true" and null into "null", so such values must be
            // read back with a String default.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
