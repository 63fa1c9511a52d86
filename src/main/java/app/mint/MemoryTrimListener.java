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
    
    public static void register(final Application application) {
        try {
            application.unregisterComponentCallbacks(MemoryTrimListener.instance);
        }
        catch (Exception ex) {}
        application.registerComponentCallbacks(MemoryTrimListener.instance);
    }
    
    String trimLevelName(final int n) {
        String s = "NA";
        switch (n) {
            case 5: {
                s = "TRIM_MEMORY_RUNNING_MODERATE";
                break;
            }
            case 10: {
                s = "TRIM_MEMORY_RUNNING_LOW";
                break;
            }
            case 15: {
                s = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            }
            case 20: {
                s = "TRIM_MEMORY_UI_HIDDEN";
                break;
            }
            case 40: {
                s = "TRIM_MEMORY_BACKGROUND";
                break;
            }
            case 60: {
                s = "TRIM_MEMORY_MODERATE";
                break;
            }
            case 80: {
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
    public void onTrimMemory(final int n) {
        try {
            if (n == 20) {
                SessionManager.recordAppStop();
            }
            final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            final int lastTrimLevel = processInfo.lastTrimLevel;
            TrimEventLogger.log(this.trimLevelName(n), this.trimLevelName(lastTrimLevel), String.valueOf(new DecimalFormat("#.##").format(Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0))).send();
        }
        catch (Exception ex) {}
    }
}
