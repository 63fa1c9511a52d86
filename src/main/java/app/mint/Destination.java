package app.mint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Where reports go: a file in the app's files dir; nothing is sent over the network. */
class Destination
{
    private final File file;

    Destination(final File file) {
        this.file = file;
    }

    /**
     * Synchronized so lines written through one instance never interleave. An IOException is only
     * logged and is never thrown to the caller.
     */
    synchronized void write(final String line) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        }
        catch (IOException e) {
            MintLogger.logError("Mint report not written: " + e);
        }
    }
}
