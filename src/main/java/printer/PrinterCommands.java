package printer;

/**
 * ESC/POS command bytes for the receipt printers.
 */
public class PrinterCommands {

    public static final byte ESC = 0x1B;
    public static final byte LF = 0x0A;

    // ESC @ : initialize printer
    public static byte[] initialize() {
        return new byte[]{ESC, 0x40};
    }

    public static byte[] initPrinter() {
        return initialize();
    }

    public static byte[] initializePrinter() {
        return initialize();
    }

    public static byte[] reset() {
        return initialize();
    }

    // ESC a n : 0 left, 1 centre, 2 right
    public static byte[] align(int alignment) {
        return new byte[]{ESC, 0x61, (byte) alignment};
    }

    public static byte[] setAlignment(int alignment) {
        return align(alignment);
    }

    // ESC ! n : select print mode
    public static byte[] selectTextMode(int mode) {
        return new byte[]{ESC, 0x21, (byte) mode};
    }

    public static byte[] feedLine() {
        return new byte[]{LF};
    }

    // The print mode (font B, bold, double height, double width, underline) followed by the text
    public static byte[] formatText(String text, int font, int bold, int doubleHeight, int doubleWidth, int underline) {
        int mode = (font == 1 ? 0x01 : 0) | (bold == 1 ? 0x08 : 0) | (doubleHeight == 1 ? 0x10 : 0)
                | (doubleWidth == 1 ? 0x20 : 0) | (underline == 1 ? 0x80 : 0);
        byte[] command = selectTextMode(mode);
        byte[] data = text.getBytes();
        byte[] out = new byte[command.length + data.length];
        System.arraycopy(command, 0, out, 0, command.length);
        System.arraycopy(data, 0, out, command.length, data.length);
        return out;
    }

    public static byte[] printText(String text, int font, int bold, int doubleHeight, int doubleWidth, int underline) {
        return formatText(text, font, bold, doubleHeight, doubleWidth, underline);
    }
}
