/*
 * Pairs a sprite sheet with an image id.
 */
package unnamed;

// 调色板换色后的图片
final class Palette {
	private SpriteSheet atlas;
	private short imageId;

	Palette(SpriteSheet atlas, short imageId) {
		this.atlas = atlas;
		this.imageId = imageId;
	}
}
