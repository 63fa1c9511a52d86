/*
 * Decides when a ping is due and remembers when one was last sent. The last ping time is kept in
 * milliseconds under LASTPINGTIME in the private "Mint" SharedPreferences. A marker file in
 * MintContext.filesDir makes the next shouldSendPing call return true. Both creating and consuming
 * the marker are submitted through the class's ExecutorHolder.
 */
package app.mint;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class PingTracker
{
    private static final ExecutorHolder executor;
    
    static {
        executor = new ExecutorHolder();
    }
    
    /**
     * Returns epoch milliseconds, or 0 when there is no context, no preferences or no saved value;
     * 0 makes any later time look newer.
     */
    protected static synchronized long getLastPingTime(final Context context) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                return sharedPreferences.getLong("LASTPINGTIME", 0L);
            }
        }
        return 0L;
    }
    
    /**
     * Returns at once, because the marker file is created later on the executor; a marker that
     * already exists is left alone.
     */
    protected static void requestForcePingOnNextStart() {
        PingTracker.executor.get().submit(new Runnable() {
            @Override
            public void run() {
                final File file = new File(MintContext.filesDir + "/" + ".setForceSendPingOnNextStart");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * apply() stores the current time without waiting for the disk write to finish.
     */
    protected static synchronized void saveLastPingTime(final Context context) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putLong("LASTPINGTIME", System.currentTimeMillis()).apply();
            }
        }
    }
    
    protected static boolean shouldSendPing(final Context context) {
        // A marker file left by a crash forces a ping and is consumed here.
        final Future<Boolean> markerFound = PingTracker.executor.get().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final File file = new File(MintContext.filesDir + "/" + ".setForceSendPingOnNextStart");
                if (file.exists()) {
                    file.delete();
                    return true;
                }
                return false;
            }
        });
        Boolean forced = Boolean.FALSE;
        try {
            // get() blocks the caller until the queued marker check has run.
            forced = markerFound.get();
        }
        catch (InterruptedException | ExecutionException e) {
        }
        // A forced ping returns early and does not update LASTPINGTIME.
        if (forced) {
            return forced;
        }
        // With a null context or null preferences, due stays true, so the ping is sent but no time
        // is saved.
        boolean due = true;
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                final long lastPingTime = sharedPreferences.getLong("LASTPINGTIME", 0L);
                // Example: with pingIntervalSeconds 3600, the limit is 3,600,000 ms. A last ping
                // at 1,000,000 and now at 4,700,000 differ by 3,700,000, so the ping is due and
                // now is saved.
                due = (System.currentTimeMillis() - lastPingTime > MintContext.Settings.pingIntervalSeconds * 1000);
                if (due) {
                    saveLastPingTime(context);
                }
            }
        }
        return due;
    }
}
