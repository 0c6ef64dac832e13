// Stands for the recorder library's (com.zlw.main.recorderlib) logger: formatted lines to logcat.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public class Logger {
    public static boolean debug = true;

    public static void i(String tag, String format, Object... args) {
        if (debug) Log.i(tag, String.format(format, args));
    }
}
