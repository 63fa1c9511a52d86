/*
 * Sends log lines to logcat at debug, info, error or verbose level. log and debug make the same
 * call, and the one-argument forms tag lines "Retail Barcode".
 */
package app.util;

import android.util.Log;

// the app's log lines, through android.util.Log
public class Logger {
    private static final String TAG = "Retail Barcode";

    public static void log(String message) { Log.d(TAG, message); }
    public static void log(String tag, String message) { Log.d(tag, message); }
    public static void debug(String message) { Log.d(TAG, message); }
    public static void debug(String tag, String message) { Log.d(tag, message); }
    public static void info(String tag, String message) { Log.i(tag, message); }
    public static void error(String tag, String message) { Log.e(tag, message); }
    public static void verbose(String tag, String message) { Log.v(tag, message); }
}
