/*
 * Keeps an actor picture file as raw bytes and decodes it into a sprite sheet only when visitFrame
 * is called, optionally through a byte transform. visitFrame must run before getWidth, getHeight,
 * draw or drawClipped, because all of them read the decoded sheet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// 角色图片 actor_N.bin (与pic_N.bin同格式, 一帧即一个区域), 用到时才解码, 可带换色
final class Actor2 {
	private SpriteBank bank;
	private byte[] file;
	private SpriteSheet sheet;

	/**
	 * Copies the whole stream into memory and closes it. On an IOException the trace is printed
	 * and the returned actor has no file bytes.
	 */
	static Actor2 load(SpriteBank bank, InputStream in) {
		Actor2 actor = new Actor2();
		actor.bank = bank;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			actor.file = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return actor;
	}

	final void visitFrame(int frame, ByteTransform transform) {
		// Without a transform, the sheet is decoded once and then reused. A transform forces a
		// fresh decode on every call, which replaces the cached sheet.
		if (sheet == null || transform != null) {
			InputStream in = new ByteArrayInputStream(file);
			sheet = transform == null ? SpriteSheet.load(bank, in) : SpriteSheet.loadWithDecoder(bank, in, transform);
		}
	}

	final int getWidth(int frame) {
		return sheet.regionWidths[frame];
	}

	final int getHeight(int frame) {
		return sheet.regionHeights[frame];
	}

	final void draw(Graphics g, int frame, int x, int y, int transform) {
		sheet.draw(g, frame, x, y, transform);
	}

	final void drawClipped(Graphics g, int frame, int x, int y, int transform, int clipX, int clipY, int clipWidth, int clipHeight) {
		sheet.drawClipped(g, frame, x, y, transform, clipX, clipY, clipWidth, clipHeight);
	}
}
