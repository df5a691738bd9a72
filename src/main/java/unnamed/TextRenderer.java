/*
 * Draws outlined text in five passes. It leaves the text colour set on the Graphics, and the
 * diagonal corners get no outline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    /** 用当前字体画描边文字：先在上下左右各偏 1 像素画描边色，再画正文色 */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
