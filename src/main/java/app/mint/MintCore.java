/*
 * start wires crash and session reporting into the application. It sets the files directory, adds
 * a file destination, and installs a crash handler that receives the existing default handler. It
 * also registers memory-trim and session tracking and may send a session ping at once. Session
 * records and other reports then go through ReportSender to every registered destination, while
 * activity lines collect in MintLogs.
 */
package app.mint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class MintCore
{
    static boolean debug;
    // the crash also goes to the device log
    static ExceptionReporter reporter = new ExceptionReporter() {
        @Override
        public void report(final Exception e) {
            MintLogger.logError(Log.getStackTraceString(e));
        }
    };

    /** Starts crash and session reporting; reports go to a file in the app's files dir. */
    public static void start(final Application application) {
        // Set first because MintLogs.flush writes nothing while filesDir is null, and the report
        // file below is built from it.
        MintContext.filesDir = application.getFilesDir().getAbsolutePath();
        MintContext.destinations.add(new Destination(new File(MintContext.filesDir, "mint_reports.txt")));
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        MemoryTrimListener.register(application);
        SessionManager.setApplication(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityStarted(Activity activity) {}
            // Only resumes are tracked; every other lifecycle callback is left empty.
            @Override public void onActivityResumed(Activity activity) { SessionManager.trackActivity(activity); }
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        if (PingTracker.shouldSendPing(application)) {
            SessionSender.instance().sendSession(false);
        }
    }

    static void updateActivity(final String activityName, final String extra) {
        // Only buffers the line; it reaches mint.log when MintLogs.flush runs.
        MintLogs.write("activity " + activityName + (extra == null ? "" : " " + extra));
    }
}
