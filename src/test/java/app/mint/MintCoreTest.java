package app.mint;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Process;
import android.preference.PreferenceManager;

import com.alrelix.developer.biller.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MintCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The report can be written after the call returns. The file is polled up to 50 times at 100
     * ms, about 5 s, before the test fails.
     */
    private String reportsContaining(String text) throws Exception {
        File reports = new File(app.getFilesDir(), "mint_reports.txt");
        for (int i = 0; i < 50; i++) {
            if (reports.exists()) {
                String content = new String(Files.readAllBytes(reports.toPath()));
                if (content.contains(text)) return content;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no report with " + text);
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // This is set before MintCore.start so that the handler start installs has this one to
        // hand the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        MintCore.start(app);
        RuntimeException crash = new RuntimeException("till drawer jammed");

        // The handler is called directly rather than by throwing, so the test thread survives the
        // crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        String report = reportsContaining("till drawer jammed");
        assertTrue(report.contains("\"type\":\"error\""));
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void activityResumedAfterTheSessionWindowSendsThePendingSession() throws Exception {
        // The timestamp is in seconds and lies 400 s in the past, outside the session window.
        long stopped = System.currentTimeMillis() / 1000L - 400;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LASTMINTTIMESTAMP", stopped).putString("LASTMINTTIMESESSIONID", "session-before").apply();

        // as in a new process: the session manager knows this application and has not read its preferences yet
        for (String name : new String[]{"application", "prefs", "prefsEditor"}) {
            // These statics are reset by reflection. The application is set and the cached
            // preferences are cleared, so the stored timestamp and session id are read afresh.
            Field field = SessionManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("application") ? app : null);
        }
        // setup() resumes the activity, and that resume is where the pending session is found.
        Robolectric.buildActivity(LoginActivity.class).setup();

        // The report has to carry the old session id that was stored above.
        assertTrue(reportsContaining("session-before").contains("\"type\":\"gnip\""));
    }

    @Test
    public void memoryTrimIsLoggedWithTheLastLevelTheSystemHolds() throws Exception {
        // This is a process entry for this pid, whose lastTrimLevel is what the report logs as
        // last_level.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.lastTrimLevel = ComponentCallbacks2.TRIM_MEMORY_BACKGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        // The level passed here differs from the one held, so the check below tells the two fields
        // apart.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

        String report = reportsContaining("memory_trim");
        assertTrue(report, report.contains("\"level\":\"TRIM_MEMORY_UI_HIDDEN\""));
        assertTrue(report, report.contains("\"last_level\":\"TRIM_MEMORY_BACKGROUND\""));
    }
}
