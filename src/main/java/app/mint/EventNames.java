/*
 * Maps a numeric event type id to its lowercase string label, where ids 0 through 11 each have
 * their own name.
 */
package app.mint;

class EventNames
{
    /**
     * Compares the id against each known value in turn, so id 6 fails six checks and then returns
     * "network".
     */
    public static final String eventName(byte id)
    {
        if (id == 0) {
            return "error";
        }
        if (id == 1) {
            return "event";
        }
        if (id == 2) {
            return "ping";
        }
        if (id == 3) {
            return "gnip";
        }
        if (id == 4) {
            return "trstart";
        }
        if (id == 5) {
            return "trstop";
        }
        if (id == 6) {
            return "network";
        }
        if (id == 7) {
            return "performance";
        }
        if (id == 8) {
            return "view";
        }
        if (id == 9) {
            return "log";
        }
        if (id == 10) {
            return "timer";
        }
        if (id == 11) {
            return "memorytrim";
        }
        // Any other id, including negative bytes, falls through to "NA".
        return "NA";
    }

}
