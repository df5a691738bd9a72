/*
 * Greedy line wrapping by summed character widths, returned as a string array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    /**
     * 按字折行，使每行宽度不超过 width；'$' 与 '\n' 强制换行。
     */
    public static String[] wrap(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A break character ends the current line and appears in no line.
            if (c == '$' || c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                w = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // The i > start test keeps at least one character per line, so a character wider than
            // width still gets a line of its own. Example with width 30 and 12 px characters: abcd
            // wraps to ab and cd.
            if (w + cw > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                w = 0;
            }
            w += cw;
        }
        // Text ending in a break adds no empty last line, and empty text gives an empty array.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
