/*
 * A thread-safe hash map from string keys to arbitrary object values.
 */
package app.mint;

import java.util.concurrent.ConcurrentHashMap;

class ConcurrentObjectMap extends ConcurrentHashMap<String, Object>
{
    public ConcurrentObjectMap() {
    }
}
