/*
 * Thin wrappers over android.util.Log, one per level. Each passes the tag through unchanged and
 * the message through format, and the Throwable variants hand the exception to Log so its stack
 * trace is printed.
 */
package com.calrelor.ginger.util;

import android.util.Log;

/**
 * Android Log with printf-style messages: the message is formatted only when arguments follow it.
 */
public class LogUtils {

    private static String format(String msg, Object... args) {
        // With no arguments the message goes out as is, so a literal % in it, as in "100%", can't
        // make String.format throw. With arguments, the message must be a valid format string.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void verbose(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable t, Object... args) {
        Log.w(tag, format(msg, args), t);
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t, Object... args) {
        Log.e(tag, format(msg, args), t);
    }
}
