/*
 * Abstract base for anything drawn at a pixel position with a level. It stores the position and
 * level and leaves size, minimum coordinates and drawing to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Combatant {
    protected int pixelX;
    protected int pixelY;
    private int level;

    public int getPixelX() {
        return pixelX;
    }

    public void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Subclasses supply their own size and minimum coordinates. draw receives the position to
     * paint at as arguments, separate from pixelX and pixelY.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getMinX();

    public abstract int getMinY();

    public abstract void draw(Graphics graphics, int x, int y);
}
