/*
 * Draws a repeating Sprite at a stored pixel position and reports its bounds from the sprite's
 * frame group 0. The position lives in the inherited pixelX and pixelY fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 extends Combatant {
	private Sprite animation;
	
	/**
	 * The Sprite is built from resourceId; only this constructor creates it.
	 */
	AnimatedSprite2(int pixelX, int pixelY, int resourceId) {
		super.pixelX = pixelX;
		super.pixelY = pixelY;
		animation = new Sprite(resourceId);
	}

	public AnimatedSprite2() {
	}

	@Override
	public final int getPixelX() {
		return pixelX;
	}
	
	public final void setPixelX(int pixelX) {
		this.pixelX = pixelX;
	}
	
	@Override
	public final int getPixelY() {
		return pixelY;
	}

	public final void setPixelY(int pixelY) {
		this.pixelY = pixelY;
	}
	
	@Override
	public final int getMinX() {
		return animation.getMinX((byte) 0);
	}

	@Override
	public final int getMinY() {
		return animation.getMinY((byte) 0);
	}

	public final int getWidth() {
		return animation.getWidth((byte) 0);
	}

	public final int getHeight() {
		return animation.getHeight((byte) 0);
	}
	
	@Override
	public final void draw(Graphics g, int x, int y) {
		animation.draw(g, x, y, (byte) 0);
		// restart() is called whenever advance() returns true, so each draw moves one step and
		// playback repeats.
		if (animation.advance())
			animation.restart();
	}
}
