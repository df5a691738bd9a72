/*
 * Plays one looping animation from SpriteBank at a settable position, taking the frame numbers and
 * per-frame delays for a sprite id when constructed. Each draw renders the current frame, passing
 * transform 4 when mirror is nonzero, and then advances the timer, so drawing also drives
 * playback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation
{

    private short spriteId;
    private short frames[];
    private byte frameDelays[];
    private int frameTimer;
    private int frameIndex;
    private int x;
    private int y;
    private int mirror;

    public SpriteAnimation(short id)
    {
        spriteId = id;
        frames = SpriteBank.getInstance().getFrameShorts(id);
        frameDelays = SpriteBank.getInstance().getFrameBytes(id);
        frameIndex = 0;
        frameTimer = 0;
    }

    public final void draw(Graphics graphics)
    {
        if(mirror == 0)
        {
            SpriteBank.getInstance().drawAnimFrame(graphics, spriteId, frames[frameIndex], x, y, 0);
        } else
        {
            SpriteBank.getInstance().drawAnimFrame(graphics, spriteId, frames[frameIndex], x, y, 4);
        }
        // A frame stays for delay + 1 draws: with delay 2 the timer goes 0, 1, 2 and the next draw
        // moves on. The index wraps to 0 after the last frame, and frames and frameDelays are
        // indexed together.
        if(frameTimer < frameDelays[frameIndex])
        {
            frameTimer++;
        } else
        {
            frameTimer = 0;
            frameIndex = ++frameIndex % frames.length;
        }
    }

    public final void setMirror(int i)
    {
        mirror = i;
    }

    public final void setX(int i)
    {
        x = i;
    }

    public final void setY(int i)
    {
        y = i;
    }

    /**
     * Size and offsets are read with transform 0, whatever mirror is set to.
     */
    public final int getWidth()
    {
        return SpriteBank.getInstance().getFrameWidth(spriteId, frames[frameIndex], 0);
    }

    public final int getHeight()
    {
        return SpriteBank.getInstance().getFrameHeight(spriteId, frames[frameIndex], 0);
    }

    public final int getOriginX()
    {
        return SpriteBank.getInstance().getMinOffset(spriteId, frames[frameIndex], 0);
    }

    public final int getOriginY()
    {
        return SpriteBank.getInstance().getMinExtent(spriteId, frames[frameIndex], 0);
    }
}
