/*
 * Collects log lines in memory and, on flush, appends them to mint.log in the files directory.
 */
package app.mint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class MintLogs
{
    private static final StringBuilder buffer = new StringBuilder();

    static synchronized void write(final String line) {
        buffer.append(line).append('\n');
    }

    static synchronized void flush() {
        if (MintContext.filesDir == null || buffer.length() == 0) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(MintContext.filesDir, "mint.log"), true)) {
            writer.write(buffer.toString());
            // The buffer is cleared only after a successful write, so lines survive a failed write
            // for the next flush.
            buffer.setLength(0);
        }
        catch (IOException e) {
            MintLogger.logError("Mint log not written: " + e);
        }
    }
}
