/*
 * Holds one error record and turns it into JSON text on request. The session id and last activity
 * are read when getContent runs, not when the record is built.
 */
package app.mint;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppSettings;

/** A crash or error record: its type, stack trace and the session it happened in. */
class BaseFragment
{
    private final byte type;
    private final String stacktrace;
    private final byte result;
    private final Map<String, Object> extras;
    private boolean handled;

    BaseFragment(final byte type, final String stacktrace, final byte result, final Map<String, Object> extras) {
        this.type = type;
        this.stacktrace = stacktrace;
        this.result = result;
        this.extras = extras;
    }

    void setHandled(final boolean handled) {
        this.handled = handled;
    }

    String getContent() {
        final JSONObject json = new JSONObject();
        try {
            json.put("type", EventNames.eventName(type));
            json.put("result", ResultNames.resultName(result));
            json.put("session", AppSettings.currentSessionId());
            json.put("activity", MintContext.lastActivity);
            json.put("handled", handled);
            json.put("stacktrace", stacktrace);
            // Android's JSONObject drops a key that is put with a null value. A record without
            // extras, or made before any activity was seen, therefore lacks that key.
            json.put("extras", extras == null ? null : new JSONObject(extras));
        }
        catch (JSONException e) {
            // On a JSON error, the returned text holds only the keys put before the failure.
            MintLogger.logError("Mint record not built: " + e);
        }
        return json.toString();
    }
}
