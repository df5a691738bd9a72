package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends Combatant {
   private short spriteId;
   private short imageId;
   private short posX;
   private short posY;
   private short range;
   private byte direction;
   private boolean flipped;
   private static Sprite animator;

   public ActorSprite(short spriteId, short imageId, short x, short y,
         short frameIndex, byte layerIndex, boolean colorize) {
      this.spriteId = spriteId;
      this.imageId = imageId;
      this.posX = x;
      this.posY = y;
      this.range = frameIndex;
      this.direction = layerIndex;
      this.flipped = colorize;
      this.hp = Actor.getBaseHp(spriteId);
      this.mp = Actor.getBaseMp(imageId);
   }

   public static void setAnimator(Sprite sprite) {
      animator = sprite;
   }

   public static void tickAnimator() {
      animator.preload();
   }

   public final boolean isFlipped() {
      return this.flipped;
   }

   public final void draw(Graphics graphics, int x, int y) {
      if (animator != null) {
         animator.draw(graphics, x, y, (byte) 0);
      }

      if (animator != null && animator.advance()) {
         animator.restart();
      }
   }

   public final short getRange() {
      return this.range;
   }

   public final short getPosX() {
      return this.posX;
   }

   public final short getPosY() {
      return this.posY;
   }

   public final short getSpriteId() {
      return this.spriteId;
   }

   public final short getImageId() {
      return this.imageId;
   }

   public final byte getDirection() {
      return this.direction;
   }

   public final int getMaxHp() {
      return animator.getWidth((byte) 0);
   }

   public final int getMaxMp() {
      return animator.getHeight((byte) 0);
   }

   public final int getAttack() {
      return animator.getMinX((byte) 0);
   }

   public final int getDefense() {
      return animator.getMinY((byte) 0);
   }

}
