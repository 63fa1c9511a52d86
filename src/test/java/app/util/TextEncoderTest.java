/*
 * Checks how TextEncoder pads and wraps text to a fixed line width.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextEncoderTest {

    @Test
    public void linesAreAlignedToThePrinterWidth() {
        assertEquals("abcd\n", new TextEncoder(10, TextEncoder.Alignment.LEFT).encode("abcd"));
        // Centring splits the spare width in half, (10 - 4) / 2 = 3 leading spaces, and adds no
        // trailing padding.
        assertEquals("   abcd\n", new TextEncoder(10, TextEncoder.Alignment.CENTER).encode("abcd"));
        assertEquals("      abcd\n", new TextEncoder(10, TextEncoder.Alignment.RIGHT).encode("abcd"));
    }

    @Test
    public void aLongTextIsBrokenIntoLinesOfTheWidth() {
        // Width 6 takes abcdef as a full line; the remaining gh is centred with (6 - 2) / 2 = 2
        // spaces.
        assertEquals("abcdef\n  gh\n", new TextEncoder(6, TextEncoder.Alignment.CENTER).encode("abcdefgh"));
    }
}
