/*
 * Base for battle skills tied to a BattleUnit. Static tables indexed by skill type hold each
 * type's sprite id, ready threshold and enabled flag, and create maps a type number to its
 * subclass. draw loads animation data lazily and advances one tick per call. tick raises cooldown
 * toward the type's threshold, which isReady tests for equality. apply, revert and onHit do
 * nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 技能基类
public abstract class Skill {
	protected BattleUnit owner;
	
	private short[] frames;
	
	// 每帧持续的ticks
	private byte[] durations;
	
	// 当前帧已经过的ticks，到达该帧的持续值时，帧增加
	private int frameTick = 0;
	
	// 现在是第n帧
	private int frameIndex = 0;
	
	protected int cooldown = 0;
	
	private byte type;

	// 存储要使用的这些技能的SpriteID
	public static short[] spriteIds = new short[0xB];

	// cooldown达到此值时技能就绪
	public static short[] readyTicks = new short[0xB];

	public static boolean[] enabled = new boolean[0xB];
	
	public Skill(byte index, BattleUnit unit) {
		this.owner = unit;
		this.type = index;
	}

	// 绘制技能动画并推进帧
	public final void draw(Graphics g, int x, int y) {
		// Frames and durations are fetched from SpriteBank on the first draw and kept.
		if (this.frames == null) {
			this.frames = SpriteBank.getInstance().getFrameShorts(
					spriteIds[this.type]);
		}
		
		if (this.durations == null) {
			this.durations = SpriteBank.getInstance().getFrameBytes(
					spriteIds[this.type]);
		}
		
		SpriteBank.getInstance().drawAnimFrame(g,
				spriteIds[this.type], this.frames[this.frameIndex], x, y, 0);
		
		// A frame stays for its duration plus one draws: with duration 2 the counter goes 0, 1, 2
		// and the next call advances, wrapping to frame 0 after the last.
		if (this.frameTick < this.durations[this.frameIndex]) {
			++this.frameTick;
		} else {
			this.frameTick = 0;
			this.frameIndex = (this.frameIndex + 1) % this.frames.length;
		}
		
	}

	public final byte getType() {
		return this.type;
	}

	public void apply() {
	}

	public void revert() {
	}

	public final void reset() {
		this.cooldown = 0;
	}

	// 递增cooldown，直到就绪值
	public void tick() {
		// Cooldown stops at this type's readyTicks, so isReady holds from then until reset or
		// setCooldown changes it.
		if (this.cooldown < readyTicks[this.type]) {
			++this.cooldown;
		}
	}

	public final int getCooldown() {
		return this.cooldown;
	}

	public final void setCooldown(int value) {
		this.cooldown = value;
	}

	public boolean isReady() {
		 if (this.cooldown == readyTicks[this.type]) {
		 return true;
		 } else {
		 return false;
		 }
	}

	public void onHit() {
	}

	// 按编号创建技能
	public static Skill create(int skill, BattleUnit unit) {
		switch (skill) {
		case 0x00: 
			return new PercentStatBonus(unit);
		case 0x01: 
			return new RegenAction(unit);
		case 0x02: 
			return new HitSkill(unit);
		case 0x03: 
			return new StatBuffSkill(unit);
		case 0x04: 
			return new TimedTask(unit);
		case 0x05: 
			return new HealOverTime(unit);
		case 0x06: 
			return new ChargeSkill(unit);
		case 0x07: 
			return new BurstSkill(unit);
		case 0x08: 
			return new MirrorSkill(unit);
		case 0x09: 
			return new AuraEffect(unit);
		case 0x0A: 
			return new SummonSkill(unit);
		// Numbers outside 0 to 10 give null.
		default:
			return null;
		}
	}
	
}
