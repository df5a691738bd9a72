/*
 * Draws a framed box whose border width equals the number of border colours, so the padding,
 * content bounds and default size all follow from borderColors.length. Callers set a position and
 * a content or outer size. paint then draws nested outline rectangles, a fill chosen by kind and
 * selection, and a one-pixel highlight line. paintScrollBar can overlay a bar on the right border.
 * paint leaves the clip set to the box.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 边框盒子：外框 (x, y, width, height)，内容区 = 外框减去四周的边框宽度。
 * kind 0 标签/标题栏, 1 列表, 2 子面板, 3 文本面板；selected 1 = 高亮；
 * style 0/1 = 亮边在上/下（对话框上下翻转时切换）。
 */
public class LayoutBox {
    // 边框颜色，由外向内逐层画矩形
    public static int[] borderColors = {0x2B1605, 0xD6B77B, 0x562B02};
    // 背景颜色 [kind * 2 + selected]
    private static final int[] FILL = {0x562B02, 0xB27320, 0xF3DFAE, 0xE9B95C, 0xB08A58, 0xB08A58, 0x7D5A36, 0x7D5A36};
    private int kind;
    private int selected;
    private int style;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean scrollBarVisible;
    private int scrollPosition;

    public LayoutBox(int kind, int selected, int style) {
        reset(kind, selected, style);
    }

    /** 载入对话框与面板的框饰图片 */
    public static void init() {
        // Load failures are printed and not rethrown.
        try {
            TextBox.loadFrame();
            PanelFrame.loadCornerImage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paddings are one pixel per border colour, so x and y padding are always equal.
     */
    public static int paddingX() {
        return borderColors.length;
    }

    public static int paddingY() {
        return borderColors.length;
    }

    public final void reset(int kind, int selected, int style) {
        this.kind = kind;
        this.selected = selected;
        this.style = style;
        this.x = 0;
        this.y = 0;
        // A reset box has zero-sized content; with three border colours it is 6 × 6.
        this.width = paddingX() << 1;
        this.height = paddingY() << 1;
        this.scrollBarVisible = false;
        this.scrollPosition = 0;
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getContentX() {
        return this.x + paddingX();
    }

    public final int getContentY() {
        return this.y + paddingY();
    }

    public final int getContentWidth() {
        return this.width - (paddingX() << 1);
    }

    public final int getContentHeight() {
        return this.height - (paddingY() << 1);
    }

    /**
     * Only outer width and height are stored; the content setters add both paddings.
     */
    public final void setContentWidth(int w) {
        this.width = w + (paddingX() << 1);
    }

    public final void setContentHeight(int h) {
        this.height = h + (paddingY() << 1);
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setScrollBarVisible(boolean visible) {
        this.scrollBarVisible = visible;
    }

    /** 滚动条位置 0..100 */
    public final void setScrollPosition(int percent) {
        this.scrollPosition = percent;
    }

    public void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        for (int i = 0; i < borderColors.length; i++) {
            g.setColor(borderColors[i]);
            // Ring i is inset by i px, and the minus 1 is needed because drawRect covers width + 1
            // pixels. With three colours the three rings fill the padding exactly.
            g.drawRect(this.x + i, this.y + i, this.width - (i << 1) - 1, this.height - (i << 1) - 1);
        }
        // Example: kind 1, not selected, uses FILL[2].
        g.setColor(FILL[(this.kind << 1) + this.selected]);
        g.fillRect(getContentX(), getContentY(), getContentWidth(), getContentHeight());
        // 亮边
        g.setColor(borderColors[1]);
        // Style 0 puts the line on the top content row; any other style puts it on the bottom one.
        g.drawLine(getContentX(), this.style == 0 ? getContentY() : getContentY() + getContentHeight() - 1,
                getContentX() + getContentWidth() - 1, this.style == 0 ? getContentY() : getContentY() + getContentHeight() - 1);
    }

    /** 在右边框上画竖直滚动条 */
    public final void paintScrollBar(Graphics g) {
        if (this.scrollBarVisible) {
            // The bar lies over the right border column, paddingX wide, beside the content area.
            int barX = this.x + this.width - paddingX();
            int track = getContentHeight();
            // The thumb is a fifth of the track but at least twice the padding. Example: track 100
            // at position 50 gives a thumb of 20, drawn 40 px below the content top.
            int thumb = Math.max(paddingY() << 1, track / 5);
            g.setClip(barX, getContentY(), paddingX(), track);
            g.setColor(borderColors[0]);
            g.fillRect(barX, getContentY(), paddingX(), track);
            g.setColor(0xFEF079);
            g.fillRect(barX, getContentY() + (track - thumb) * this.scrollPosition / 100, paddingX(), thumb);
        }
    }
}
