/*
 * Plays a per-direction animation for an Actor. The actor's direction selects the animation id,
 * palette and frame list, and a frame index plus a timer step through the frames once per draw.
 * Frame ids and durations come lazily from the SpriteBank singleton on the first draw or size
 * query. setState must be given an Actor before draw or any size getter is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 把遍历帧画面的状态给提取出来用于动画换帧
public abstract class AnimationPlayer {
	// AnimationPlayer当前对应的Actor
	protected Actor state;
	private short[][] frameIds = null;// [方向][帧]
	private byte[][] frameDurations = null;// [方向][帧]
	protected short[] animationIds;
	/**
	 * Indexed by direction like animationIds; the constructor replaces this default array with the
	 * one passed in.
	 */
	protected byte[] palettes = new byte[4];
	// 当前帧号，frameIds的内层索引
	private int frameIndex;
	// 累计同一帧的刷新时间
	private int frameTimer;
	

	protected AnimationPlayer(short aniIds[], byte pal[]) {
		animationIds = aniIds;
		palettes = pal;
		frameIndex = 0;
		frameTimer = 0;
	}

	public abstract void update();

	public final void preload() {
		SpriteBank bank = SpriteBank.getInstance();
		for (int i = 0; i < animationIds.length; ++i) {
			// -1 marks a direction with no animation; it is skipped here and in loadFrames.
			if (animationIds[i] != -1) {
				bank.queueAnimImage(animationIds[i], null);
			}
		}
	}

	private void loadFrames() {
		if (frameIds != null && frameDurations != null) {// 最初由构造函数构造的两个对象是空，不为空说明已经loadFrames了不重复执行
			return;
		}
		AnimationPlayer load = this;
		// Four rows are allocated, but only indexes below animationIds.length are filled.
		load.frameIds = new short[4][];// 4种方向
		load.frameDurations = new byte[4][];// 4种方向
		SpriteBank bank = SpriteBank.getInstance();
		for (int i = 0; i < load.animationIds.length; ++i) {
			if (load.animationIds[i] != -1) {
				load.frameIds[i] = bank.getFrameShorts(load.animationIds[i]);
				load.frameDurations[i] = bank.getFrameBytes(load.animationIds[i]);
			} else {
				System.out.println("animationId is -1");
			}
		}
	}
	
	public final void reset() {
		this.frameIndex = 0;
		this.frameTimer = 0;
	}

	public final void setState(Actor s) {
		state = s;
	}

	public final void draw(Graphics g, int tX, int tY) {
		loadFrames();// 懒加载帧数据

		SpriteBank.getInstance().drawAnimFrame(g
										, animationIds[state.getDirection()]
										, frameIds[state.getDirection()][frameIndex]
										, tX, tY
										, palettes[state.getDirection()]);

		// A frame with duration d stays for d + 1 draws. With d = 2 the timer goes 0→1, then 1→2,
		// and on the third draw it resets and the index advances.
		if (frameTimer < frameDurations[state.getDirection()][frameIndex]) {
			++frameTimer;
		} else {
			frameTimer = 0;
			++frameIndex;
			// Wraps by the frame count of the current direction, so the sequence loops.
			frameIndex %= frameIds[state.getDirection()].length;
		}
	}

	public abstract AnimationPlayer clone();
	
	/**
	 * This getter and the next three measure the current frame of the current direction with that
	 * direction's palette.
	 */
	public final int getWidth() {
		loadFrames();
		return SpriteBank.getInstance().getFrameWidth(animationIds[state.getDirection()], frameIds[state.getDirection()][frameIndex], palettes[state.getDirection()]);
	}

	public final int getHeight() {
		loadFrames();
		return SpriteBank.getInstance().getFrameHeight(animationIds[state.getDirection()], frameIds[state.getDirection()][frameIndex], palettes[state.getDirection()]);
	}

	public final int getFrameX() {
		loadFrames();
		return SpriteBank.getInstance().getMinExtent(animationIds[state.getDirection()], frameIds[state.getDirection()][frameIndex], palettes[state.getDirection()]);
	}

	public final int getFrameY() {
		loadFrames();
		return SpriteBank.getInstance().getMinOffset(animationIds[state.getDirection()], frameIds[state.getDirection()][frameIndex], palettes[state.getDirection()]);
	}
}
