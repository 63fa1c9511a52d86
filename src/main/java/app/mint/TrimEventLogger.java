/*
 * log formats a memory_trim event with every value quoted as a string; send queues it for all
 * destinations.
 */
package app.mint;

class TrimEventLogger
{
    private final String content;

    private TrimEventLogger(final String content) {
        this.content = content;
    }

    static TrimEventLogger log(final String level, final String lastLevel, final String memoryMb) {
        return new TrimEventLogger("{\"type\":\"event\",\"name\":\"memory_trim\",\"level\":\"" + level
                + "\",\"last_level\":\"" + lastLevel + "\",\"memory_mb\":\"" + memoryMb + "\"}");
    }

    void send() {
        ReportSender.sendToAll(content);
    }
}
