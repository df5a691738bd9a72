/*
 * Runs one scripted step for an actor, possibly across several calls: execute returns true once
 * the step is finished and keeps returning true until reset clears the started and done flags.
 * Kind 0 starts a move on the first call and finishes when the actor reaches its target; kind 1
 * sets direction and animation in a single call. Kind 2 places the actor and adds it to the
 * character manager, or removes it, optionally after a one-shot sprite has played to its last
 * frame.
 */
package event;

import unnamed.AnimatedSprite;
import unnamed.AnimationPlayer;
import unnamed.AudioManager;
import unnamed.CharacterManager;
import unnamed.Actor;
import unnamed.TileMap2;

public class NPCEvent
{
  private Actor npc;
  private short tileX;
  private short tileY;
  private AnimationPlayer position;
  private AnimationPlayer extra;
  private byte value;
  private byte kind;
  public static final byte MOVE = 0;
  public static final byte STATE = 1;
  public static final byte STAGE = 2;
  private AnimatedSprite walker;
  /**
   * Used by kind 2 only: true places the actor at tileX, tileY and adds it; false removes it.
   */
  private boolean absolute;
  private boolean done = false;
  private boolean started = false;
  
  public NPCEvent(Actor npc, short tileX, short tileY, AnimationPlayer position, byte value)
  {
    this.npc = npc;
    this.tileX = tileX;
    this.tileY = tileY;
    this.position = position;
    this.value = value;
    this.kind = 0;
  }
  
  public NPCEvent(Actor npc, short tileX, short tileY, AnimationPlayer position, byte value, AnimationPlayer extra)
  {
    this.npc = npc;
    this.tileX = tileX;
    this.tileY = tileY;
    this.position = position;
    this.value = value;
    this.extra = extra;
    this.kind = 0;
  }
  
  public NPCEvent(Actor npc, AnimationPlayer position, byte value)
  {
    this.npc = npc;
    this.position = position;
    this.value = value;
    this.kind = 1;
  }
  
  public NPCEvent(Actor npc, boolean flag, short tileX, short tileY, AnimationPlayer position, byte value)
  {
    this.npc = npc;
    this.tileX = tileX;
    this.tileY = tileY;
    this.position = position;
    this.value = value;
    this.absolute = true;
    this.kind = 2;
  }
  
  public NPCEvent(Actor npc, short tileX, short tileY, AnimationPlayer position, byte value, short spriteId, byte facing)
  {
    this.npc = npc;
    this.tileX = tileX;
    this.tileY = tileY;
    this.position = position;
    this.value = value;
    this.absolute = true;
    this.walker = new AnimatedSprite(spriteId, false);
    TileMap2 tileMap = AudioManager.getInstance().getTileMap();
    // Tile coordinates become pixels at half a tile each: with 16-pixel tiles, tileX 5 gives 5 * 8
    // = 40; an odd width such as 15 rounds down to 7 per step.
    int i = tileX * (tileMap.getTileWidth() / 2);
    int j = tileY * (tileMap.getTileHeight() / 2);
    this.walker.setPixelX(i);
    this.walker.setPixelY(j);
    if (facing == 4) {
      this.walker.setFourDirections();
    }
    this.kind = 2;
  }
  
  public NPCEvent(Actor npc)
  {
    this.npc = npc;
    this.absolute = false;
    this.kind = 2;
  }
  
  /**
   * Relative form: the sprite's position is taken from the actor's tile at the first execute, not
   * here.
   */
  public NPCEvent(Actor npc, short spriteId, byte facing)
  {
    this.npc = npc;
    this.absolute = false;
    this.walker = new AnimatedSprite(spriteId, false);
    if (facing == 4) {
      this.walker.setFourDirections();
    }
    this.kind = 2;
  }
  
  public void reset()
  {
    this.started = false;
    this.done = false;
  }
  
  public boolean execute()
  {
    if (this.done) {
      return this.done;
    }
    if (this.kind == 0)
    {
      if (!this.started)
      {
        // A non-null extra animation selects moveToWithAnimation; otherwise the plain moveTo is
        // used.
        if (this.extra != null) {
          this.npc.moveToWithAnimation(this.tileX, this.tileY, this.position, this.value, this.extra);
        } else {
          this.npc.moveTo((int) this.tileX, (int) this.tileY, this.position, this.value);
        }
        this.started = true;
      }
      else if ((this.npc.getTileX() == this.tileX) && (this.npc.getTileY() == this.tileY) && (this.npc.getPixelX() == this.npc.getTargetX()) && (this.npc.getPixelY() == this.npc.getTargetY()))
      {
        // Both tile and pixel position must equal the target; a tile match alone is not taken as
        // arrival.
        this.done = true;
      }
    }
    else if (this.kind == 1)
    {
      this.npc.setDirection(this.value);
      this.npc.setAnimation(this.position);
      this.done = true;
    }
    else if (this.walker != null)
    {
      if (!this.started)
      {
        // Done once, on the first call, so a relative sprite appears where the actor stands at
        // that moment.
        TileMap2 tileMap = AudioManager.getInstance().getTileMap();
        int i;
        int j;
        if (this.absolute)
        {
          i = this.tileX * (tileMap.getTileWidth() / 2);
          j = this.tileY * (tileMap.getTileHeight() / 2);
        }
        else
        {
          i = this.npc.getTileX() * (tileMap.getTileWidth() / 2);
          j = this.npc.getTileY() * (tileMap.getTileHeight() / 2);
        }
        this.walker.setPixelX(i);
        this.walker.setPixelY(j);
        // Registered on the first call; the last-frame check only happens on later calls, so this
        // branch needs at least two calls.
        this.walker.register();
        this.started = true;
      }
      else if (this.walker.isLastFrame())
      {
        if (this.absolute)
        {
          this.npc.placeAt(this.tileX, this.tileY, this.position, this.value);
          CharacterManager.getInstance().addActor(this.npc);
        }
        else
        {
          CharacterManager.getInstance().removeActor(this.npc);
        }
        this.done = true;
      }
    }
    else
    {
      // Without a sprite the placement or removal completes in the same call.
      if (this.absolute)
      {
        this.npc.placeAt(this.tileX, this.tileY, this.position, this.value);
        CharacterManager.getInstance().addActor(this.npc);
      }
      else
      {
        CharacterManager.getInstance().removeActor(this.npc);
      }
      this.done = true;
    }
    return this.done;
  }
}
