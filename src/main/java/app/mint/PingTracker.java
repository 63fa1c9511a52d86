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
    
    protected static synchronized long getLastPingTime(final Context context) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", 0);
            if (sharedPreferences != null) {
                return sharedPreferences.getLong("LASTPINGTIME", 0L);
            }
        }
        return 0L;
    }
    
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
    
    protected static synchronized void saveLastPingTime(final Context context) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", 0);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putLong("LASTPINGTIME", System.currentTimeMillis()).apply();
            }
        }
    }
    
    protected static boolean shouldSendPing(final Context context) {
        // A marker file left by a crash forces a ping and is consumed here.
        final Future<Boolean> submit = PingTracker.executor.get().submit((Callable<Boolean>)new Callable<Boolean>() {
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
        Boolean value = Boolean.FALSE;
        try {
            value = submit.get();
        }
        catch (InterruptedException | ExecutionException e) {
        }
        if ((boolean)value) {
            return value;
        }
        boolean b = true;
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("Mint", 0);
            if (sharedPreferences != null) {
                final long long1 = sharedPreferences.getLong("LASTPINGTIME", 0L);
                b = (System.currentTimeMillis() - long1 > MintContext.Settings.pingIntervalSeconds * 1000);
                if (b) {
                    saveLastPingTime(context);
                }
            }
        }
        return b;
    }
}
