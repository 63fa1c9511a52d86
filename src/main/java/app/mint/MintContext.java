/*
 * Static state shared by the mint classes: the report destinations, the files directory set by
 * MintCore.start, and the last activity name. lastActivity is volatile so other threads see
 * updates.
 */
package app.mint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class MintContext
{
    static final Destinations destinations = new Destinations();
    static String filesDir;
    static volatile String lastActivity;

    static class Destinations
    {
        private final List<Destination> list = new CopyOnWriteArrayList<>();

        void add(final Destination destination) {
            list.add(destination);
        }

        List<Destination> getAll() {
            return list;
        }
    }

    static class Settings
    {
        static int pingIntervalSeconds = 60;
    }
}
