/*
 * Plays one animation from SpriteBank frame by frame and measures the box that covers all of its
 * frames. Frame ids and durations are fetched lazily on first use and dropped by setSpriteId, and
 * bounds are cached per direction. advance, restart and draw all share frameIndex and frameTick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    private int spriteId;
    private short[] frameIds;
    private byte[] frameDurations;
    private int frameIndex;
    private int frameTick;
    private int minX;
    private int minY;
    private int width;
    private int height;
    /**
     * Direction that the cached bounds belong to; -1 means none yet, which forces the first
     * computeBounds call to run.
     */
    private int cachedDirection;

    public Sprite(final int spriteId) {
        this.minX = -1;
        this.minY = -1;
        this.width = -1;
        this.height = -1;
        this.cachedDirection = -1;
        this.spriteId = spriteId;
        this.frameIndex = 0;
        this.frameTick = 0;
    }

    public final void preload() {
    	// Only queues the animation image in SpriteBank; the screens in this code follow such
    	// queueing with loadPending before they read frames.
    	SpriteBank.getInstance().queueAnimImage(this.spriteId, null);
    }

    private void ensureLoaded() {
        if (this.frameIds == null) {
            this.frameIds = SpriteBank.getInstance().getFrameShorts(this.spriteId);
        }
        if (this.frameDurations == null) {
            this.frameDurations = SpriteBank.getInstance().getFrameBytes(this.spriteId);
        }
    }

    // bounding box over all frames, cached for the last direction
    private void computeBounds(final byte direction) {
        // Example: one frame starting at x -10 with width 20 and another at -4 with width 30 give
        // minX -10 and width 26 - (-10) = 36; y is worked out the same way.
        if (this.cachedDirection != direction) {
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;
            for (int i = 0; i < this.frameIds.length; ++i) {
                // The first frame seeds the box, so 0 is part of it only if some frame actually
                // reaches 0.
                if (i == 0) {
                    minX = SpriteBank.getInstance().getMinOffset(this.spriteId, this.frameIds[i], direction);
                    maxX = minX + SpriteBank.getInstance().getFrameWidth(this.spriteId, this.frameIds[i], direction);
                    minY = SpriteBank.getInstance().getMinExtent(this.spriteId, this.frameIds[i], direction);
                    maxY = minY + SpriteBank.getInstance().getFrameHeight(this.spriteId, this.frameIds[i], direction);
                }
                else {
                    final int minOffset = SpriteBank.getInstance().getMinOffset(this.spriteId, this.frameIds[i], direction);
                    final int frameWidth = SpriteBank.getInstance().getFrameWidth(this.spriteId, this.frameIds[i], direction);
                    if (minX > minOffset) {
                        minX = minOffset;
                    }
                    if (maxX < minOffset + frameWidth) {
                        maxX = minOffset + frameWidth;
                    }
                    final int minExtent = SpriteBank.getInstance().getMinExtent(this.spriteId, this.frameIds[i], direction);
                    final int frameHeight = SpriteBank.getInstance().getFrameHeight(this.spriteId, this.frameIds[i], direction);
                    if (minY > minExtent) {
                        minY = minExtent;
                    }
                    if (maxY < minExtent + frameHeight) {
                        maxY = minExtent + frameHeight;
                    }
                }
            }
            this.minX = minX;
            this.width = maxX - minX;
            this.minY = minY;
            this.height = maxY - minY;
            this.cachedDirection = direction;
        }
    }

    public final int getWidth(final byte direction) {
        this.ensureLoaded();
        this.computeBounds(direction);
        if (this.width == 0) {
            System.out.println("width is 0");
        }
        return this.width;
    }

    public final int getMinX(final byte direction) {
        this.ensureLoaded();
        this.computeBounds(direction);
        return this.minX;
    }

    public final int getMinY(final byte direction) {
        this.ensureLoaded();
        this.computeBounds(direction);
        return this.minY;
    }

    public final int getHeight(final byte direction) {
        this.ensureLoaded();
        this.computeBounds(direction);
        if (this.height == 0) {
            System.out.println("height is 0");
        }
        return this.height;
    }

    public final void setSpriteId(final int spriteId) {
        this.spriteId = spriteId;
        // Clearing the arrays and the cached direction makes the next call reload frames and
        // bounds for the new id.
        this.frameIds = null;
        this.frameDurations = null;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.cachedDirection = -1;
    }

    public final void restart() {
        this.frameIndex = 0;
        this.frameTick = 0;
    }

    public final boolean advance() {
        this.ensureLoaded();
        // Each frame holds while frameTick counts up to its duration. With durations 2 and 3, the
        // third call moves to frame 1, the next three calls tick it, and the call after that
        // returns true.
        if (this.frameTick < this.frameDurations[this.frameIndex]) {
            ++this.frameTick;
        }
        else {
            // On the last frame the index stays put and every later call returns true until
            // restart or setSpriteId resets it.
            if (this.frameIndex >= this.frameIds.length - 1) {
                return true;
            }
            this.frameTick = 0;
            ++this.frameIndex;
        }
        return false;
    }

    /**
     * The direction is passed to SpriteBank together with the current frame id.
     */
    public final void draw(final Graphics graphics, final int x, final int y, final byte direction) {
        this.ensureLoaded();
        SpriteBank.getInstance().drawAnimFrame(graphics, this.spriteId, this.frameIds[this.frameIndex], x, y, direction);
    }
}
