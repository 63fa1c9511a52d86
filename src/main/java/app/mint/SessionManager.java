/*
 * Tracks sessions across app stops. recordAppStop saves the current UTC time in seconds and the
 * session id in the default SharedPreferences. The next trackActivity call stores activity info
 * and updates MintCore on the executor. It then reads and clears that saved pair and decides
 * whether to send it as a finished session. setApplication must run before either path, because
 * every preference access goes through the stored Application.
 */
package app.mint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.util.AppSettings;

import java.util.Calendar;
import java.util.TimeZone;

class SessionManager
{
    private static final ExecutorHolder executor;
    /**
     * Only the first value passed to setApplication is kept.
     */
    private static Application application;
    private static SharedPreferences prefs;
    /**
     * A single editor is created lazily and reused for every write, and each write is applied on
     * it.
     */
    private static SharedPreferences.Editor prefsEditor;
    
    static {
        executor = new ExecutorHolder();
    }
    
    /**
     * A null activity is ignored; otherwise the work is queued, and the caller does not wait for
     * it.
     */
    static void trackActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        SessionManager.executor.get().submit(new Runnable() {
            @Override
            public void run() {
                MintContext.lastActivity = ActivityInfo.describe(activity);
                MintCore.updateActivity(activity.getClass().getName(), null);
                sendPendingSession();
            }
        });
    }
    
    static void recordAppStop() {
        SessionManager.executor.get().submit(new Runnable() {
            @Override
            public void run() {
                saveSessionTimestamp();
            }
        });
    }
    
    private static synchronized void sendPendingSession() {
        final SessionRecord lastSessionRecord = loadPendingSession();
        final long timestamp = lastSessionRecord.timestamp;
        final String sessionId = lastSessionRecord.sessionId;
        // A timestamp of 0 or an empty id means no stop was saved, or the saved one was already
        // consumed, so nothing is sent.
        if (timestamp == 0L || TextUtils.isEmpty(sessionId)) {
            return;
        }
        final long nowSeconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
        // The last ping time is in milliseconds, so it is divided by 1000 to compare it with the
        // stop time in seconds. If a ping came after the stop, the saved session is sent at once.
        if (PingTracker.getLastPingTime(SessionManager.application.getApplicationContext()) / 1000L > timestamp) {
            SessionSender.create(SessionManager.application.getApplicationContext(), timestamp, sessionId).send();
        }
        else if (nowSeconds - timestamp > 300L) {
            SessionSender.create(SessionManager.application.getApplicationContext(), timestamp, sessionId).send();
            PingTracker.saveLastPingTime(SessionManager.application.getApplicationContext());
            SessionSender.instance().sendSession(true);
        }
    }
    
    private static synchronized SessionRecord loadPendingSession() {
        initPreferences(SessionManager.application.getApplicationContext());
        final long timestamp = SessionManager.prefs.getLong("LASTMINTTIMESTAMP", 0L);
        final String sessionId = SessionManager.prefs.getString("LASTMINTTIMESESSIONID", "");
        // The saved pair is cleared before it is returned, so each recorded stop is handled at
        // most once.
        SessionManager.prefsEditor.putLong("LASTMINTTIMESTAMP", 0L).putString("LASTMINTTIMESESSIONID", "").apply();
        return new SessionRecord(timestamp, sessionId);
    }
    
    @SuppressLint({ "CommitPrefEdits" })
    private static synchronized void initPreferences(final Context context) {
        if (SessionManager.prefs == null) {
            SessionManager.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (SessionManager.prefsEditor == null) {
            SessionManager.prefsEditor = SessionManager.prefs.edit();
        }
    }
    
    static void setApplication(final Application application) {
        if (SessionManager.application == null) {
            SessionManager.application = application;
        }
    }
    
    /**
     * The time is stored in seconds so that it matches the second-based comparisons in
     * sendPendingSession.
     */
    private static synchronized void saveSessionTimestamp() {
        initPreferences(SessionManager.application.getApplicationContext());
        final long nowSeconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
        SessionManager.prefsEditor.putLong("LASTMINTTIMESTAMP", nowSeconds).putString("LASTMINTTIMESESSIONID", AppSettings.currentSessionId()).apply();
    }
    
    private static class SessionRecord
    {
        long timestamp;
        String sessionId;
        
        public SessionRecord(final long timestamp, final String sessionId) {
            this.timestamp = timestamp;
            this.sessionId = sessionId;
        }
    }
}
