/*
 * Text box that wraps text to its content width. When the wrapped lines are taller than the box,
 * it scrolls them one pixel per paint after a 40-paint pause, pauses again at the bottom, then
 * jumps back to the top. Scrolling advances inside paint(), so its speed follows the paint rate.
 * setText and setLines restart it from the top.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends LayoutBox {
    private String[] lines;
    private Font font;
    private int pauseTicks;
    private int scrollOffset;
    private int contentHeight;
    private int lineSpacing = 1;

    public ScrollingText(boolean highlighted) {
        super(highlighted ? 3 : 2, 0, 1);
        this.font = LoadingScreen.smallFont;
    }

    public final Font getFont() {
        return this.font;
    }

    /**
     * Wraps without storing anything, so the box's current lines and scroll position are
     * unchanged; null text gives null.
     */
    public final String[] wrapText(String text) {
        if (text != null) {
            return TextWrapper.wrap(text, getContentWidth(), this.font);
        }
        return null;
    }

    public final String[] setText(String text) {
        if (text != null) {
            this.lines = TextWrapper.wrap(text, getContentWidth(), this.font);
            // Spacing is counted only between lines: three 12-px lines give 36 + 2 = 38.
            this.contentHeight = (this.lines.length * this.font.getHeight()) + ((this.lines.length - 1) * this.lineSpacing);
        } else {
            // contentHeight keeps its old value here, but paint skips all drawing and scrolling
            // while lines is null.
            this.lines = null;
        }
        this.scrollOffset = 0;
        this.pauseTicks = 0;
        return this.lines;
    }

    public final void setLines(String[] lines) {
        if (lines != null) {
            this.lines = lines;
            this.contentHeight = (this.lines.length * this.font.getHeight()) + ((this.lines.length - 1) * this.lineSpacing);
        } else {
            this.lines = null;
        }
        this.scrollOffset = 0;
        this.pauseTicks = 0;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setClip(getContentX(), getContentY(), getContentWidth(), getContentHeight());
        g.setColor(16777215);
        g.setFont(this.font);
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                if (this.lines[i] != null) {
                    int py = (getContentY() - this.scrollOffset) + (this.font.getHeight() * i) + (this.lineSpacing * i);
                    // Only lines overlapping the content area are drawn, so lines scrolled above
                    // or below the box cost no drawString call.
                    if (py < getContentY() + getContentHeight() && py + this.font.getHeight() > getContentY()) {
                        g.drawString(this.lines[i], getContentX(), py, 20);
                    }
                }
            }
            // text taller than the box scrolls slowly, pausing at the top and bottom
            if (getContentHeight() < this.contentHeight) {
                if (this.pauseTicks < 40) {
                    this.pauseTicks++;
                } else if (this.scrollOffset < this.contentHeight - getContentHeight()) {
                    this.scrollOffset++;
                    // Reaching the end of the range restarts the pause, so the text waits 40
                    // paints at the bottom before the else branch jumps back to 0. For a 38-px
                    // text in a 24-px box, the range is 14 px.
                    if (this.scrollOffset == this.contentHeight - getContentHeight()) {
                        this.pauseTicks = 0;
                    }
                } else {
                    this.scrollOffset = 0;
                    this.pauseTicks = 0;
                }
            }
        }
    }
}
