/*
 * Writes messages at error level; the public debug flag, off by default, is checked by callers
 * before they log.
 */
package com.brileto.colorphonecallscreen.util;

import android.util.Log;

public class Logger {
    public static boolean debug = false;

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

}
