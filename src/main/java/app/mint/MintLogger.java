/*
 * Writes messages to the Android log under the tag "Mint" and ignores null messages.
 */
package app.mint;

import android.util.Log;

public class MintLogger
{
    public static void logError(final String msg)
    {
        if (msg != null) {
            Log.e("Mint", msg);
        }
    }

    /**
     * Info messages appear only while MintCore.debug is set, but errors and warnings are always
     * logged.
     */
    public static void logInfo(final String msg)
    {
        if (MintCore.debug && msg != null) {
            Log.i("Mint", msg);
        }
    }

    public static void logWarning(final String msg)
    {
        if (msg != null) {
            Log.w("Mint", msg);
        }
    }
}
