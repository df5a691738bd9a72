/*
 * Plays a one-shot sprite at a tile and registers itself as the dispatcher's listener. isDone
 * reports whether the sprite reached its last frame, and finish clears the listener and runs the
 * next chained node.
 */
package event;

import unnamed.AnimatedSprite;
import unnamed.AudioManager;
import unnamed.EventDispatcher;

public final class WalkEvent extends ChainEvent
{
  private short spriteId;
  private byte facing;
  private int tileX;
  private int tileY;
  private AnimatedSprite walker;
  
  public WalkEvent(short spriteId, int tileX, int tileY, byte facing)
  {
    this.spriteId = spriteId;
    this.tileX = tileX;
    this.tileY = tileY;
    this.facing = facing;
  }
  
  public final void execute()
  {
    this.walker = new AnimatedSprite(this.spriteId, this.facing, false);
    // Half a tile per step: with 16-pixel tiles, tileX 3 gives 24 pixels.
    this.walker.setPixelX(AudioManager.getInstance().getTileMap().getTileWidth() / 2 * this.tileX);
    this.walker.setPixelY(AudioManager.getInstance().getTileMap().getTileHeight() / 2 * this.tileY);
    this.walker.register();
    EventDispatcher.getInstance().setListener(this);
  }
  
  public final void finish()
  {
    EventDispatcher.getInstance().clearListener();
    if (this.next != null) {
      this.next.execute();
    }
  }
  
  public final boolean isDone()
  {
    // Needs execute to have run first, since walker is created there.
    return this.walker.isLastFrame();
  }
}
