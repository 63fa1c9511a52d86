package app.util;

// a text laid out in lines of a printer's width, each aligned and ended by a line feed
public class TextEncoder {

    public enum Alignment { LEFT, CENTER, RIGHT }

    private final int width;
    private final Alignment alignment;

    public TextEncoder(int width, Alignment alignment) {
        this.width = width;
        this.alignment = alignment;
    }

    public String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < text.length(); start += width) {
            String line = text.substring(start, Math.min(text.length(), start + width));
            int space = width - line.length();
            int left = alignment == Alignment.LEFT ? 0 : alignment == Alignment.CENTER ? space / 2 : space;
            out.append(new String(new char[left]).replace((char) 0, ' ')).append(line).append('\n');
        }
        return out.toString();
    }
}
