/*
 * Logs its values joined by single spaces under one tag, at debug or info level; TextUtils.join
 * turns each value into text with toString.
 */
package com.to.base.common;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static void debug(String tag, Object... values) {
        Log.d(tag, TextUtils.join(" ", values));
    }

    public static void info(String tag, Object... values) {
        Log.i(tag, TextUtils.join(" ", values));
    }

}
