/*
 * Plays a frame sequence for one sprite id. Each draw call draws the current frame and then
 * advances a per-frame tick counter. Frame ids and per-frame hold times are fetched lazily from
 * SpriteBank the first time they are needed, and are cleared whenever the sprite id changes.
 * register resets playback to the first frame and adds the object to AudioManager. A non-looping
 * animation removes itself from AudioManager after its last frame has been held for its full time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Combatant {


    private short spriteId;
    private short[] frameIds;
    private byte[] frameTimes;
    private short frameIndex;
    private short frameTick;
    private byte direction;
    private boolean loop;
    private Sprite spriteInfo;

    public AnimatedSprite(short _spriteId, boolean _loop) {
        this.spriteId = _spriteId;
        this.spriteInfo = new Sprite(_spriteId);
        this.loop = _loop;
        this.direction = 0;
    }

    public AnimatedSprite(short _spriteId, byte _direction, boolean _flipped) {
        this.spriteId = _spriteId;
        this.spriteInfo = new Sprite(_spriteId);
        this.loop = false;
        // When flipped, the stored direction is the value returned by SpriteBank.mirrorFrame;
        // otherwise the given direction is kept unchanged.
        this.direction = _flipped ? (byte) SpriteBank.mirrorFrame(_direction, 4) : _direction;
    }

    public final int getSpriteId() {
        return this.spriteId;
    }

    public final void setSpriteId(short _spriteId) {
        this.spriteId = _spriteId;
        this.spriteInfo.setSpriteId(_spriteId);
        // Nulling both arrays makes the next loadFrames call fetch the new sprite's sequence.
        // Resetting the counters keeps frameIndex from pointing past the end of a shorter new
        // sequence.
        this.frameIds = null;
        this.frameTimes = null;
        this.frameIndex = 0;
        this.frameTick = 0;
    }

    private void loadFrames() {
        // Both arrays are tested, so a half-loaded pair is refetched together and the ids and
        // times always come from the same sprite id.
        if (this.frameIds == null || this.frameTimes == null) {
            this.frameIds = SpriteBank.getInstance().getFrameShorts(this.spriteId);
            this.frameTimes = SpriteBank.getInstance().getFrameBytes(this.spriteId);
        }
    }

    public final void setFourDirections() {
        this.direction = 4;
    }

    public final void register() {
        this.frameIndex = 0;
        this.frameTick = 0;
        AudioManager mgr = AudioManager.getInstance();
        mgr.register(this);
    }

    public final void unregister() {
        AudioManager mgr = AudioManager.getInstance();
        mgr.unregister(this);
    }

    public final boolean isLastFrame() {
        this.loadFrames();
        // True only once the final frame's tick has reached its hold time. This is the state draw
        // sees on the call that loops or unregisters.
        return this.frameIndex == this.frameIds.length - 1
                && this.frameTick == this.frameTimes[this.frameIndex];
    }

    public final int getWidth() {
        return this.spriteInfo.getWidth(this.direction);
    }

    public final int getHeight() {
        return this.spriteInfo.getMinX(this.direction);
    }

    public final int getMinX() {
        return this.spriteInfo.getMinY(this.direction);
    }

    public final int getMinY() {
        return this.spriteInfo.getHeight(this.direction);
    }

    public final void draw(Graphics g, int posX, int posY) {
        this.loadFrames();
        SpriteBank bank = SpriteBank.getInstance();
        bank.drawAnimFrame(g, this.spriteId, this.frameIds[this.frameIndex], posX, posY, this.direction);

        // Each frame is shown frameTimes[i] + 1 times. Example with times {1, 0} and no loop: the
        // first draw shows frame 0 and sets tick to 1. The second shows frame 0 again and moves to
        // frame 1. The third shows frame 1 and, with no further frame and no loop, unregisters.
        if (this.frameTick < this.frameTimes[this.frameIndex]) {
            ++this.frameTick;
        } else if (this.frameIndex < this.frameIds.length - 1) {
            this.frameTick = 0;
            ++this.frameIndex;
        } else if (this.loop) {
            this.frameIndex = 0;
            this.frameTick = 0;
        } else {
            this.unregister();
        }

    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getFrameTick() {
        return this.frameTick;
    }
}
