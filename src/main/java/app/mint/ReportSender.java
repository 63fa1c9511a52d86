/*
 * Writes one piece of content to one destination, either at once on the caller's thread or on one
 * background thread shared by all senders. sendToAll sends content to every registered destination
 * in background mode.
 */
package app.mint;

class ReportSender
{
    private static final ExecutorHolder executor = new ExecutorHolder();
    private final Destination destination;
    private final byte mode;
    private final String content;
    private final Runnable onSent;

    /** mode 1 sends at once on the calling thread (a crash), 0 on the background executor. */
    ReportSender(final Destination destination, final byte mode, final String content, final Runnable onSent) {
        this.destination = destination;
        this.mode = mode;
        this.content = content;
        this.onSent = onSent;
    }

    void send() {
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                destination.write(content);
                if (onSent != null) {
                    // Runs after the write, on the same thread as the write.
                    onSent.run();
                }
            }
        };
        if (mode == 1) {
            job.run();
        }
        else {
            // The shared executor has a single thread, so background writes happen in the order
            // they were submitted.
            executor.get().submit(job);
        }
    }

    static void sendToAll(final String content) {
        for (final Destination destination : MintContext.destinations.getAll()) {
            new ReportSender(destination, (byte)0, content, null).send();
        }
    }
}
