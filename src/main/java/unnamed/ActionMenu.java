/*
 * Sizes a framed popup from its prompt and option texts, then animates it open and shut by growing
 * or shrinking its drawn height around a fixed centre. open computes the layout and starts the
 * animation, and update must be called each frame to advance it. While animating, paint draws only
 * the frame; once fully open it also draws the text. Selection moves work in any state, so callers
 * use isOpen to decide when input applies and isDone to know when the popup is gone.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 弹出选项框：可带一段提示文字，选项竖排。
 * 状态 关闭 -> 展开中 -> 打开 -> 收起中 -> 关闭。
 */
public class ActionMenu extends LayoutBox {
    private static final byte CLOSED = 0, OPENING = 1, OPEN = 2, CLOSING = 3;
    private byte state = CLOSED;
    private Font font = LoadingScreen.normalFont;
    private String[] options;
    private int selection;
    // 提示文字的行、首个可见行、可见行数
    protected String[] lines;
    protected int firstLine;
    protected int visibleLines;
    // 完全展开时的外框高度与上端；动画中的可见高度
    private int fullHeight;
    private int top;
    private int shown;

    public ActionMenu() {
        super(1, 0, 0);
    }

    public final void open(String[] options) {
        open(null, options, -1, -1);
    }

    public final void open(String prompt, String[] options) {
        open(prompt, options, -1, -1);
    }

    public final void open(String[] options, int x, int y) {
        open(null, options, x, y);
    }

    /** x < 0 时居中显示 */
    private void open(String prompt, String[] options, int x, int y) {
        // Each row is the font height plus 2 px, and paint uses the same value, so drawn rows line
        // up with the content height computed below.
        int lineH = this.font.getHeight() + 2;
        int n = options == null ? 0 : options.length;
        int w = 0;
        for (int i = 0; i < n; i++) {
            w = Math.max(w, this.font.stringWidth(options[i]));
        }
        int maxW = LoadingScreen.screenWidth - 16 - (paddingX() << 1);
        this.lines = prompt == null ? new String[0] : TextWrapper.wrap(prompt, maxW, this.font);
        for (int i = 0; i < this.lines.length; i++) {
            w = Math.max(w, this.font.stringWidth(this.lines[i]));
        }
        // Caps prompt rows so that prompt and options fit in about two thirds of the screen, with
        // at least 1 row. Example: height 320, padding 3, row 14, two options gives (213 - 6) / 14
        // - 2 = 12 rows. With no prompt this still yields 1, but the content height uses
        // min(lines, visible), so no empty row is reserved.
        this.visibleLines = Math.max(1, Math.min(this.lines.length, (LoadingScreen.screenHeight * 2 / 3 - (paddingY() << 1)) / lineH - n));
        this.firstLine = 0;
        this.options = options;
        this.selection = 0;
        // The extra 4 px gives the 2 px left offset used for prompt rows a matching right margin.
        setContentWidth(w + 4);
        setContentHeight(Math.min(this.lines.length, this.visibleLines) * lineH + n * lineH);
        setScrollBarVisible(this.lines.length > this.visibleLines);
        setScrollPosition(0);
        // A given position is clamped only against the right and bottom edges, so the box stays on
        // screen there.
        setX(x < 0 ? (LoadingScreen.screenWidth - getWidth()) / 2 : Math.min(x, LoadingScreen.screenWidth - getWidth()));
        this.top = y < 0 ? (LoadingScreen.screenHeight - getHeight()) / 2 : Math.min(y, LoadingScreen.screenHeight - getHeight());
        this.fullHeight = getHeight();
        this.shown = 0;
        this.state = OPENING;
    }

    public final boolean isOpen() {
        return this.state == OPEN;
    }

    /** 关闭动画结束（或从未打开） */
    public final boolean isDone() {
        return this.state == CLOSED;
    }

    public final void close() {
        this.state = CLOSING;
    }

    public final void moveUp() {
        if (this.selection > 0) {
            this.selection--;
        }
    }

    public final void moveDown() {
        if (this.options != null && this.selection < this.options.length - 1) {
            this.selection++;
        }
    }

    public final int getSelection() {
        return this.selection;
    }

    public final String getSelected() {
        return this.options[this.selection];
    }

    /**
     * Opening adds half the remaining gap until the height is within 2 px of full; this threshold
     * avoids stalling on a gap of 1, where half rounds to 0. Example with fullHeight 40: 20, 30,
     * 35, 37, 38, then 40 and OPEN. Closing halves the height: 20, 10, 5, 2, 1, then 0 and CLOSED.
     */
    public final void update() {
        if (this.state == OPENING) {
            if (this.shown < this.fullHeight - 2) {
                this.shown += (this.fullHeight - this.shown) / 2;
            } else {
                this.shown = this.fullHeight;
                this.state = OPEN;
            }
        } else if (this.state == CLOSING) {
            if (this.shown > 1) {
                this.shown /= 2;
            } else {
                this.shown = 0;
                this.state = CLOSED;
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.state == CLOSED) {
            return;
        }
        // The height never drops below the two paddings, so the border still draws while the box
        // is nearly shut. The y position keeps the box centred on the open box.
        setHeight(Math.max(this.shown, paddingY() << 1));
        setY(this.top + (this.fullHeight - getHeight()) / 2);
        super.paint(g);
        if (this.state != OPEN) {
            return;
        }
        paintScrollBar(g);
        g.setClip(getContentX(), getContentY(), getContentWidth(), getContentHeight());
        g.setFont(this.font);
        int lineH = this.font.getHeight() + 2;
        int py = getContentY() + 1;
        g.setColor(0x503104);
        for (int i = this.firstLine; i < this.lines.length && i < this.firstLine + this.visibleLines; i++) {
            g.drawString(this.lines[i], getContentX() + 2, py, Graphics.LEFT | Graphics.TOP);
            py += lineH;
        }
        for (int i = 0; this.options != null && i < this.options.length; i++) {
            if (i == this.selection) {
                g.setColor(0xB27320);
                g.fillRect(getContentX(), py - 1, getContentWidth(), lineH);
                g.setColor(0xFEF079);
            } else {
                g.setColor(0x503104);
            }
            g.drawString(this.options[i], getContentX() + getContentWidth() / 2, py, Graphics.HCENTER | Graphics.TOP);
            py += lineH;
        }
    }
}
