/*
 * Holds a map object's tile position, a target tile and scene, a direction and a visibility flag,
 * and draws it with one animation shared by every instance through the static animator.
 * setAnimator must run before preloadAnimator or the size getters, because only draw checks for a
 * null animator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends Combatant {
   private short tileX;
   private short tileY;
   private short targetX;
   private short targetY;
   private short targetScene;
   private byte direction;
   private boolean visible;
   private static Sprite animator;

   /**
    * Stores the tile position and also derives the starting pixel position from it through Actor's
    * cell-to-pixel conversion, filling the inherited pixelX and pixelY fields.
    */
   public ActorSprite(short tileX, short tileY, short targetX, short targetY,
         short targetScene, byte direction, boolean visible) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.targetX = targetX;
      this.targetY = targetY;
      this.targetScene = targetScene;
      this.direction = direction;
      this.visible = visible;
      this.pixelX = Actor.cellToPixelX(tileX);
      this.pixelY = Actor.cellToPixelY(tileY);
   }

   public static void setAnimator(Sprite sprite) {
      animator = sprite;
   }

   public static void preloadAnimator() {
      animator.preload();
   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Draws the shared animation at the given point, then advances it, and restarts it whenever
    * advance returns true, so the animation loops.
    */
   public final void draw(Graphics graphics, int x, int y) {
      if (animator != null) {
         animator.draw(graphics, x, y, (byte) 0);
      }

      if (animator != null && animator.advance()) {
         animator.restart();
      }
   }

   public final short getTargetScene() {
      return this.targetScene;
   }

   public final short getTargetX() {
      return this.targetX;
   }

   public final short getTargetY() {
      return this.targetY;
   }

   public final short getTileX() {
      return this.tileX;
   }

   public final short getTileY() {
      return this.tileY;
   }

   public final byte getDirection() {
      return this.direction;
   }

   /**
    * The four size getters all ask the shared animator with argument 0, so every instance reports
    * the same box.
    */
   public final int getWidth() {
      return animator.getWidth((byte) 0);
   }

   public final int getHeight() {
      return animator.getHeight((byte) 0);
   }

   public final int getMinX() {
      return animator.getMinX((byte) 0);
   }

   public final int getMinY() {
      return animator.getMinY((byte) 0);
   }

}
