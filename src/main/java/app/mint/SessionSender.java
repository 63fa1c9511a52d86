/*
 * Builds session records as JSON strings and hands them to ReportSender.sendToAll. send writes
 * event type 3 with this object's session id and timestamp. sendSession writes type 2 with the
 * current session id from AppSettings.
 */
package app.mint;

import android.content.Context;

import app.util.AppSettings;

/** Session records: "ping" when a session starts, "gnip" when a pending one is closed. */
class SessionSender
{
    private static final SessionSender current = new SessionSender(0L, null);
    private final long timestamp;
    private final String sessionId;

    private SessionSender(final long timestamp, final String sessionId) {
        this.timestamp = timestamp;
        this.sessionId = sessionId;
    }

    static SessionSender create(final Context context, final long timestamp, final String sessionId) {
        return new SessionSender(timestamp, sessionId);
    }

    static SessionSender instance() {
        return current;
    }

    void send() {
        ReportSender.sendToAll("{\"type\":\"" + EventNames.eventName((byte)3) + "\",\"session\":\"" + sessionId + "\",\"timestamp\":" + timestamp + "}");
    }

    void sendSession(final boolean afterPause) {
        // For example, sendSession(false) with session "abc" yields {"type":"<type 2
        // name>","session":"abc","after_pause":false}.
        ReportSender.sendToAll("{\"type\":\"" + EventNames.eventName((byte)2) + "\",\"session\":\"" + AppSettings.currentSessionId() + "\",\"after_pause\":" + afterPause + "}");
    }
}
