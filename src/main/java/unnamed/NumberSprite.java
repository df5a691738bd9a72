/*
 * Draws the absolute value digit by digit from a strip cut into ten equal cells, moving the start
 * point to suit the anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 用0-9横排的数字图片绘制数值
public final class NumberSprite {
	private Image digits;

	public NumberSprite(Image digits) {
		this.digits = digits;
	}

	public final void release() {
		digits = null;
	}

	public final void draw(Graphics g, int x, int y, int value, int anchor) {
		String text = String.valueOf(Math.abs(value));
		int w = digits.getWidth() / 10;
		int h = digits.getHeight();
		if ((anchor & Graphics.HCENTER) != 0) {
			// Example: 123 with a 60 px strip has 6 px cells, so HCENTER moves x left by 3 × 6 / 2
			// = 9.
			x -= text.length() * w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * w;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}
		// Each character's offset from '0' selects its cell, so cell k must show digit k.
		for (int i = 0; i < text.length(); i++) {
			g.drawRegion(digits, (text.charAt(i) - '0') * w, 0, w, h, Sprite.TRANS_NONE, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
