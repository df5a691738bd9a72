/*
 * Draws a bar in one of two color styles: nested border rectangles, a stack of one-pixel
 * horizontal lines in the style's colors, and a shared corner image at both bottom corners.
 * loadCornerImage must be called before draw, because draw uses the static image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelFrame {

    /**
     * Row index into gradientColors. STYLE_NORMAL picks the first row and STYLE_SELECTED the
     * second.
     */
    public static byte STYLE_NORMAL = 0;
    public static byte STYLE_SELECTED = 1;
    private byte style;
    private int[][] gradientColors = new int[][]{{16494012, 15886979, 13512267},
            {13533690, 9709012, 5973645}};
    private static javax.microedition.lcdui.Image cornerImage;
    private int x;
    private int y;
    private int width;
    private int height;

    public static void loadCornerImage() throws IOException {
        if (cornerImage == null) {
            cornerImage = Image.createImage("/resources/inter/barCorner.png");
        }
    }

    public PanelFrame(byte style, int x, int y, int width) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        // Height is the top and bottom padding plus one pixel per color line; with three colors
        // and a padding of 2 it is 7.
        this.height = (LayoutBox.paddingY() << 1) + this.gradientColors[style].length;
    }

    public final int getX() {
        return this.x;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);

        int i;

        // Each pass draws a rectangle inset one more pixel on every side, so border color i sits i
        // pixels inside the outer edge.
        for (i = 0; i < LayoutBox.borderColors.length; ++i) {
            g.setColor(LayoutBox.borderColors[i]);
            g.drawRect(this.x + i, this.y + i, this.width - (i << 1) - 1, this.height - (i << 1) - 1);
        }

        for (i = 0; i < this.gradientColors[this.style].length; ++i) {
            g.setColor(this.gradientColors[this.style][i]);
            g.fillRect(this.x + LayoutBox.paddingX(), this.y + LayoutBox.paddingY() + i,
                    this.width - (LayoutBox.paddingX() << 1), 1);
        }

        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the left image's bottom lines up with
        // the bar's bottom and its left edge sits one pixel outside the bar.
        g.drawImage(cornerImage, this.x - 1, this.y + this.height, 36);
        SpriteBank.getInstance().drawImageFlipped(g, cornerImage, this.x + this.width + 1,
                this.y + this.height, 40, 4);
    }
}
