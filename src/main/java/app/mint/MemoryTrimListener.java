/*
 * Listens for Android memory-trim callbacks through one shared instance registered on the
 * Application. On each onTrimMemory call, it records an app stop with SessionManager if the UI has
 * just been hidden. It then reads the process's last trim level from ActivityManager and sends a
 * trim event. The event holds readable names for the new and last levels and the current heap size
 * in megabytes.
 */
package app.mint;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.text.DecimalFormat;

class MemoryTrimListener implements ComponentCallbacks2
{
    private static MemoryTrimListener instance;
    
    static {
        MemoryTrimListener.instance = new MemoryTrimListener();
    }
    
    private MemoryTrimListener() {
    }
    
    /**
     * This can be called more than once: unregistering first keeps the shared instance from being
     * registered twice, and any exception from that step is ignored.
     */
    public static void register(final Application application) {
        try {
            application.unregisterComponentCallbacks(MemoryTrimListener.instance);
        }
        catch (Exception ex) {}
        application.registerComponentCallbacks(MemoryTrimListener.instance);
    }
    
    /**
     * Maps the ComponentCallbacks2 trim constants to their names; any other value gives "NA".
     */
    String trimLevelName(final int level) {
        String s = "NA";
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE: {
                s = "TRIM_MEMORY_RUNNING_MODERATE";
                break;
            }
            case TRIM_MEMORY_RUNNING_LOW: {
                s = "TRIM_MEMORY_RUNNING_LOW";
                break;
            }
            case TRIM_MEMORY_RUNNING_CRITICAL: {
                s = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            }
            case TRIM_MEMORY_UI_HIDDEN: {
                s = "TRIM_MEMORY_UI_HIDDEN";
                break;
            }
            case TRIM_MEMORY_BACKGROUND: {
                s = "TRIM_MEMORY_BACKGROUND";
                break;
            }
            case TRIM_MEMORY_MODERATE: {
                s = "TRIM_MEMORY_MODERATE";
                break;
            }
            case TRIM_MEMORY_COMPLETE: {
                s = "TRIM_MEMORY_COMPLETE";
                break;
            }
        }
        return s;
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
    }
    
    @Override
    public void onLowMemory() {
    }
    
    @Override
    public void onTrimMemory(final int level) {
        // Exceptions raised while handling the callback are swallowed, so none of them reach the
        // framework.
        try {
            // TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible, so it counts as the
            // moment the app stopped.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                SessionManager.recordAppStop();
            }
            final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            final int lastTrimLevel = processInfo.lastTrimLevel;
            // The heap size is in bytes and is divided twice by 1024 to give megabytes, then
            // formatted with at most two decimals. For example, 10747904 bytes gives 10.25 and
            // prints as "10.25", while 52428800 bytes gives 50.0 and prints as "50".
            TrimEventLogger.log(this.trimLevelName(level), this.trimLevelName(lastTrimLevel), new DecimalFormat("#.##").format(Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0)).send();
        }
        catch (Exception ex) {}
    }
}
