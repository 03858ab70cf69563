/*
 * The push SDK's log under one tag. Debug lines show only while debug is on; info and error lines
 * always show.
 */
package cn.draritro.gamesdk.push.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "KKKPush";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
