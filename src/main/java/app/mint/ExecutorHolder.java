/*
 * Lazily creates one single-thread executor, so jobs submitted through it run one at a time, in
 * order.
 */
package app.mint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ExecutorHolder
{
    private ExecutorService executor;

    synchronized ExecutorService get() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
