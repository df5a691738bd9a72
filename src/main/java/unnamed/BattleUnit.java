/*
 * A single battle participant that joins sprite animation, fixed-point movement toward a target,
 * HP/MP bookkeeping with rising number pops, an action gauge and timed effects. The battle loop
 * calls update() to fill the gauge and age effects, tick() to advance frames and move, and draw()
 * to render. Each pose method sets the state byte that selects tick()'s branch and clears the
 * frame lists, which are then fetched lazily from SpriteBank. BattleAction objects are shared by
 * reference between units, and each holder re-points their owner to itself. loadImages must run
 * before draw() shows any number pop.
 */
package unnamed;

import garredor.Point;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleUnit extends Combatant {
	/**
	 * Shared by every unit: each constructor builds its shadow sprite from this id, so it must be
	 * set before units are created.
	 */
	public static short auraAnimId = -1;
	public static short appearAnimId = -1;
	/**
	 * Animation ids, where -1 means unset; a -1 skillAnimId makes dashTo teleport instead of
	 * animating. fallAnimId has no initializer and starts at 0.
	 */
	private short standAnimId = -1, walkAnimId = -1, attackAnimId = -1, castAnimId = -1, skillAnimId = -1, hitAnimId = -1, deadAnimId = -1, reviveAnimId = -1, fallAnimId;
	/**
	 * firstFrame and secondFrame are cached lookups into animSetId's frame list, with -1 meaning
	 * not fetched yet; frame is the animation currently passed to SpriteBank.
	 */
	private short animSetId = -1, firstFrame = -1, speedBonus = -1, secondFrame = -1, frame;
	/**
	 * Null until loadFrames fills them, and cleared again by every setPose call.
	 */
	private short[] frameSequence;
	private byte[] frameDurations;
	/**
	 * frameIndex points into frameSequence; frameTick counts the calls spent on the current entry.
	 */
	private short frameIndex, frameTick;
	/**
	 * transform is 0 or 4 and is passed to SpriteBank. state values used here: 0 stand, 1 walk, 2
	 * playAnim, 3 strike, 4 hurt, 5 dash, 6 walkTo, 7 appear, 8 dead, 9 revive, 10 moveTo, 11
	 * celebrate.
	 */
	private byte transform, state;
	private AnimatedSprite shadowEffect;
	// fixed-point position, target and per-tick speed
	private int posX, posY, targetX, targetY, speedX, speedY;
	private String name, title;
	private int hp2, mp2, rage, experience, gold;
	/**
	 * stats[0] drives max HP (x10), stats[1] max MP (x5) and stats[7] gauge fill speed; setStats
	 * makes both fields the same array.
	 */
	private int[] stats = new int[8], baseStats = new int[8];
	/**
	 * gaugeRate is a percent multiplier on the fill speed; chantRate is a fixed-point step per
	 * update; gauge is fixed-point and stays between 0 and 100.
	 */
	private int gaugeRate = 100, chantRate, gauge;
	private boolean chanting = false;
	private BattleAction[] skills, equips;
	/**
	 * Full action lists taken from another unit by copyFrom; skills and equips hold the subset
	 * that passes the level and unlock checks.
	 */
	public BattleAction[] linkedSkills, linkedEquips;
	private BattleAction weapon, armor;
	private static NumberSprite hpNumbers, mpNumbers, hurtNumbers;
	private NumberSprite numberImage, mpNumberImage;
	/**
	 * Each timer runs from 0 to 20 in steps of 2, so a pop lasts 10 ticks; draw subtracts the
	 * timer from the Y offset, which makes the number rise.
	 */
	private int hpNumberY, hpNumberTimer = 20, hpDelta, mpNumberY, mpNumberTimer = 20, mpDelta;
	/**
	 * Skill effects; draw shows one at a time, cycling with effectIndex and effectTick.
	 */
	private Vector effects = new Vector(11);
	private int effectIndex, effectTick;
	/**
	 * floatingTexts holds the AnimatedSprite sparks that hurt() creates, positioned relative to
	 * the unit.
	 */
	private Vector statusEffects = new Vector(3), floatingTexts = new Vector(3, 3);
	private Character config;
	private boolean controllable;
	private short[] skillIds, itemIds;
	private int[][] skillLevels, itemLevels;
	private boolean[] flags = new boolean[Skill.enabled.length];
	private String[] animNames;

	/**
	 * Arrays are stored as given, not copied; the pose is left unset until a pose method is
	 * called.
	 */
	public BattleUnit(String name, String title, String[] animNames, short[] skillShorts, short[] itemShorts, int[][] skillLevels, int[][] itemLevels) {
		this.name = name;
		this.title = title;
		shadowEffect = new AnimatedSprite(auraAnimId, true);
		this.animNames = animNames;
		skillIds = skillShorts;
		itemIds = itemShorts;
		this.skillLevels = skillLevels;
		this.itemLevels = itemLevels;
	}

	/**
	 * Disposes every owned action and drops all references. Once the effect Vectors are null,
	 * update, tick and draw can no longer be used on this unit.
	 */
	public final void reset() {
		shadowEffect = null;
		skillIds = null;
		animNames = null;
		itemIds = null;
		skillLevels = null;
		itemLevels = null;
		config = null;
		statusEffects.removeAllElements();
		statusEffects = null;
		floatingTexts.removeAllElements();
		floatingTexts = null;
		effects.removeAllElements();
		effects = null;
		numberImage = null;
		mpNumberImage = null;
		int i;
		if (weapon != null) {
			weapon.dispose();
			weapon = null;
		}
		if (armor != null) {
			armor.dispose();
			armor = null;
		}
		if (skills != null) {
			for (i = 0; i < skills.length; i++) {
				if (skills[i] != null) {
					skills[i].dispose();
					skills[i] = null;
				}
			}
			skills = null;
		}
		if (equips != null) {
			for (i = 0; i < equips.length; i++) {
				if (equips[i] != null) {
					equips[i].dispose();
					equips[i] = null;
				}
			}
			equips = null;
		}
		if (linkedSkills != null) {
			for (i = 0; i < linkedSkills.length; i++) {
				if (linkedSkills[i] != null) {
					linkedSkills[i].dispose();
					linkedSkills[i] = null;
				}
			}
			linkedSkills = null;
		}
		if (linkedEquips != null) {
			for (i = 0; i < linkedEquips.length; i++) {
				if (linkedEquips[i] != null) {
					linkedEquips[i].dispose();
					linkedEquips[i] = null;
				}
			}
			linkedEquips = null;
		}
	}

	/**
	 * Shares the arrays of names, ids, levels and flags by reference, but gives the copy its own
	 * copy of each action with its owner set to the copy. setStats refills the copy's HP and MP to
	 * max, and it starts in the walk pose.
	 */
	public final BattleUnit copy() {
		BattleUnit copy;
		(copy = new BattleUnit(name, title, animNames, skillIds, itemIds, skillLevels, itemLevels)).setStats(baseStats);
		// The same array, so a flag changed on either unit shows on both.
		copy.flags = flags;
		copy.controllable = controllable;
		copy.standAnimId = standAnimId;
		copy.walkAnimId = walkAnimId;
		copy.attackAnimId = attackAnimId;
		copy.castAnimId = castAnimId;
		copy.skillAnimId = skillAnimId;
		copy.deadAnimId = deadAnimId;
		copy.hitAnimId = hitAnimId;
		copy.reviveAnimId = reviveAnimId;
		copy.animSetId = animSetId;
		copy.fallAnimId = fallAnimId;
		copy.experience = experience;
		copy.gold = gold;
		int i;
		if (skills != null) {
			copy.skills = new BattleAction[skills.length];
			for (i = 0; i < skills.length; i++) {
				copy.skills[i] = skills[i].copy();
				copy.skills[i].setOwner(copy);
			}
		}
		if (equips != null) {
			copy.equips = new BattleAction[equips.length];
			for (i = 0; i < equips.length; i++) {
				copy.equips[i] = equips[i].copy();
				copy.equips[i].setOwner(copy);
			}
		}
		if (weapon != null) {
			copy.weapon = weapon.copy();
			copy.weapon.setOwner(copy);
		}
		if (armor != null) {
			copy.armor = armor.copy();
			copy.armor.setOwner(copy);
		}
		copy.walk(true);
		return copy;
	}

	/**
	 * Each sheet loads only if absent, so repeated calls are cheap; unloadImages expects all three
	 * to be loaded.
	 */
	public static void loadImages() throws IOException {
		if (hpNumbers == null) {
			hpNumbers = new NumberSprite(Image.createImage("/resources/inter/number/numHp.png"));
		}
		if (mpNumbers == null) {
			mpNumbers = new NumberSprite(Image.createImage("/resources/inter/number/numMp.png"));
		}
		if (hurtNumbers == null) {
			hurtNumbers = new NumberSprite(Image.createImage("/resources/inter/number/numHurt.png"));
		}
	}

	/**
	 * Nulls the fields after release so that a later loadImages reloads them.
	 */
	public static void unloadImages() {
		hpNumbers.release();
		mpNumbers.release();
		hurtNumbers.release();
		hpNumbers = null;
		mpNumbers = null;
		hurtNumbers = null;
	}

	public final boolean[] getFlags() {
		return flags;
	}

	public final void setControllable(boolean controllable) {
		this.controllable = controllable;
	}

	public final Character getConfig() {
		return config;
	}

	public final void setConfig(Character config) {
		this.config = config;
	}

	public final int[] getStats() {
		return stats;
	}

	/**
	 * stats and baseStats alias one array, so writes through getStats also change getBaseStats. HP
	 * and MP are refilled: stats[0]=12 gives hp2 120.
	 */
	public final void setStats(int[] stats) {
		this.stats = stats;
		baseStats = stats;
		hp2 = getMaxHp2();
		mp2 = getMaxMp2();
	}

	public final int[] getBaseStats() {
		return baseStats;
	}

	public final int getExperience() {
		return experience;
	}

	public final void setExperience(int experience) {
		this.experience = experience;
	}

	public final int getGold() {
		return gold;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

	public final BattleAction getWeapon() {
		return weapon;
	}

	public final void setWeapon(BattleAction weapon) {
		this.weapon = weapon;
		weapon.setOwner(this);
	}

	public final BattleAction getArmor() {
		return armor;
	}

	public final void setArmor(BattleAction armor) {
		this.armor = armor;
		armor.setOwner(this);
	}

	public final BattleAction[] getSkills() {
		return skills;
	}

	/**
	 * Every element must be non-null because each one gets setOwner.
	 */
	public final void setSkills(BattleAction[] skills) {
		this.skills = skills;
		for (int i = 0; i < skills.length; i++) {
			skills[i].setOwner(this);
		}
	}

	/**
	 * Compares by identity, not equals; returns false when equips is null.
	 */
	public final boolean containsEquip(BattleAction equip) {
		for (int i = 0; equips != null && i < equips.length; i++) {
			if (equips[i] == equip) {
				return true;
			}
		}
		return false;
	}

	public final BattleAction[] getEquips() {
		return equips;
	}

	public final void setEquips(BattleAction[] items) {
		equips = items;
		for (int i = 0; i < items.length; i++) {
			items[i].setOwner(this);
		}
	}

	/**
	 * Each call with a value of 100 or more adds another PercentStatBonus; unlike takeDamage, the
	 * value is not clamped.
	 */
	public final void setRage(int rage) {
		this.rage = rage;
		if (rage >= 100) {
			addEffect(new PercentStatBonus(this));
		}
	}

	public final int getRage() {
		return rage;
	}

	public final int getHp2() {
		return hp2;
	}

	public final int getMp2() {
		return mp2;
	}

	/**
	 * Negative values are ignored and the old HP is kept; there is no upper clamp here.
	 */
	public final void setHp2(int hp) {
		if (hp >= 0) {
			hp2 = hp;
		}
	}

	public final void setMp2(int mp) {
		if (mp >= 0) {
			mp2 = mp;
		}
	}

	public final int getMaxHp2() {
		return stats[0] * 10;
	}

	public final int getMaxMp2() {
		return stats[1] * 5;
	}

	/**
	 * Without a config it scales baseStats[1], the same index that sets max MP: baseStats[1]=8
	 * gives 40.
	 */
	public final int getAttack2() {
		if (config == null) {
			return baseStats[1] * 5;
		}
		return config.getStat((byte) 1, false) * 5;
	}

	public final String getTitle() {
		return title;
	}

	public final String getName() {
		return name;
	}

	public final short getAnimSetId() {
		return animSetId;
	}

	/**
	 * Looked up once from animSetId's frame list and cached after that.
	 */
	public final short getFirstFrame() {
		if (firstFrame == -1) {
			firstFrame = SpriteBank.getInstance().getFrameShorts(animSetId)[0];
		}
		return firstFrame;
	}

	public final void setAnimSetId(short animSetId) {
		this.animSetId = animSetId;
	}

	public final short getSpeedBonus() {
		return speedBonus;
	}

	public final short getSecondFrame() {
		if (secondFrame == -1) {
			secondFrame = SpriteBank.getInstance().getFrameShorts(animSetId)[1];
		}
		return secondFrame;
	}

	public final void setSpeedBonus(short speedBonus) {
		this.speedBonus = speedBonus;
	}

	public final void setDeadAnimId(short deadAnimId) {
		this.deadAnimId = deadAnimId;
	}

	public final void setReviveAnimId(short reviveAnimId) {
		this.reviveAnimId = reviveAnimId;
	}

	public final void setAttackAnimId(short attackAnimId) {
		this.attackAnimId = attackAnimId;
	}

	public final void setCastAnimId(short castAnimId) {
		this.castAnimId = castAnimId;
	}

	public final void setHitAnimId(short hitAnimId) {
		this.hitAnimId = hitAnimId;
	}

	public final void setSkillAnimId(short skillAnimId) {
		this.skillAnimId = skillAnimId;
	}

	public final void setWalkAnimId(short walkAnimId) {
		this.walkAnimId = walkAnimId;
	}

	public final void setFallAnimId(short fallAnimId) {
		this.fallAnimId = fallAnimId;
	}

	public final void setStandAnimId(short standAnimId) {
		this.standAnimId = standAnimId;
	}

	public final byte getState() {
		return state;
	}

	/**
	 * Fetches only when an array is null, so the first access after setPose picks up the new
	 * animation.
	 */
	private void loadFrames() {
		if (frameSequence == null || frameDurations == null) {
			frameSequence = SpriteBank.getInstance().getFrameShorts(frame);
			frameDurations = SpriteBank.getInstance().getFrameBytes(frame);
		}
	}

	/**
	 * b true gives transform 0 and false gives 4; the animation always restarts from its first
	 * entry.
	 */
	private void setPose(short id, boolean b) {
		frame = id;
		frameSequence = null;
		frameDurations = null;
		if (b) {
			transform = 0;
		} else {
			transform = 4;
		}
		resetFrame();
	}

	public final void stand() {
		state = 0;
		setPose(standAnimId, true);
	}

	public final void walk(boolean forward) {
		state = 1;
		setPose(walkAnimId, forward);
	}

	public final void playAnim(short id, boolean forward) {
		state = 2;
		setPose(id, forward);
	}

	public final void strike() {
		state = 3;
		setPose(attackAnimId, true);
	}

	/**
	 * Only a living unit reacts. The spark is placed half a frame plus a random part of half a
	 * frame from the frame's minimum corner; these are relative coordinates, because draw adds the
	 * unit's x and y.
	 */
	public final void hurt(short sparkId) {
		if (hp2 > 0) {
			state = 4;
			setPose(castAnimId, true);
			int n = getWidth() / 2;
			int n2 = getHeight() / 2;
			int n3 = getMinX() + n + RandomUtil.nextInt(n, false);
			int n4 = getMinY() + n2 + RandomUtil.nextInt(n2, false);
			AnimatedSprite e;
			(e = new AnimatedSprite(sparkId, false)).setPixelX(n3);
			e.setPixelY(n4);
			floatingTexts.addElement(e);
		}
	}

	/**
	 * The speed spreads the distance over the sum of the animation's durations: durations {3,3,4}
	 * total 10, so 50 px gives 5 px per step. loadFrames must follow setPose, because setPose has
	 * just cleared the arrays.
	 */
	public final void moveTo(int x, int y) {
		state = 10;
		setPose(hitAnimId, true);
		targetX = MathUtil.toFixed(x);
		targetY = MathUtil.toFixed(y);
		loadFrames();
		int n = 0;
		for (int i = 0; i < frameDurations.length; i++) {
			n += frameDurations[i];
		}
		speedX = MathUtil.divide(MathUtil.subtract(targetX, posX), MathUtil.toFixed(n));
		speedY = MathUtil.divide(MathUtil.subtract(targetY, posY), MathUtil.toFixed(n));
	}

	/**
	 * Without a skill animation the unit jumps straight to (x, y) and walks. Otherwise it covers
	 * the distance in 10 steps: a 100 px gap gives 10 px per tick.
	 */
	public final void dashTo(int x, int y, boolean forward) {
		if (skillAnimId == -1) {
			setPixelX(x);
			setPixelY(y);
			walk(true);
		} else {
			state = 5;
			targetX = MathUtil.toFixed(x);
			targetY = MathUtil.toFixed(y);
			speedX = MathUtil.divide(MathUtil.subtract(targetX, posX), MathUtil.toFixed(10));
			speedY = MathUtil.divide(MathUtil.subtract(targetY, posY), MathUtil.toFixed(10));
			setPose(skillAnimId, forward);
		}
	}

	/**
	 * When the slot lies to the right, forward is false, which selects transform 4.
	 */
	public final void returnToSlot() {
		Point point = BattleController.getInstance().getSlotPosition(this);
		if (MathUtil.toInt(posX) < point.getX()) {
			this.dashTo(point.getX(), point.getY(), false);
		} else {
			this.dashTo(point.getX(), point.getY(), true);
		}
	}

	/**
	 * The same 10-step speed as dashTo, but with the walk animation and state 6.
	 */
	public final void walkTo(int x, int y, boolean forward) {
		state = 6;
		targetX = MathUtil.toFixed(x);
		targetY = MathUtil.toFixed(y);
		speedX = MathUtil.divide(MathUtil.subtract(targetX, posX), MathUtil.toFixed(10));
		speedY = MathUtil.divide(MathUtil.subtract(targetY, posY), MathUtil.toFixed(10));
		setPose(walkAnimId, forward);
	}

	public final void walkToSlot() {
		Point point = BattleController.getInstance().getSlotPosition(this);
		this.walkTo(point.getX(), point.getY(), false);
	}

	/**
	 * Also registers the unit with the controller as a left-side unit.
	 */
	public final void appear() {
		state = 7;
		setPose(appearAnimId, true);
		BattleController.getInstance().addLeftUnit(this);
	}

	/**
	 * Cancels the unit's queued actions and clears rage and both effect lists before the dead
	 * pose.
	 */
	public final void die() {
		BattleController.getInstance().cancelActionsFor(this);
		statusEffects.removeAllElements();
		effects.removeAllElements();
		rage = 0;
		state = 8;
		setPose(deadAnimId, true);
	}

	/**
	 * Adopts another unit's animation ids, base stats, flags and actions by reference, re-pointing
	 * each action's owner to this unit. With a config, the full lists go into linked* and only the
	 * entries that pass the level and unlock checks become usable. dead plays the revive pose with
	 * transform 4; otherwise the unit walks.
	 */
	public final void copyFrom(boolean dead, BattleUnit enemy) {
		standAnimId = enemy.standAnimId;
		walkAnimId = enemy.walkAnimId;
		attackAnimId = enemy.attackAnimId;
		castAnimId = enemy.castAnimId;
		skillAnimId = enemy.skillAnimId;
		hitAnimId = enemy.hitAnimId;
		deadAnimId = enemy.deadAnimId;
		reviveAnimId = enemy.reviveAnimId;
		animSetId = enemy.animSetId;
		fallAnimId = enemy.fallAnimId;
		// Only baseStats is replaced; stats, and with it max HP and MP, stays as before.
		baseStats = enemy.baseStats;
		flags = enemy.flags;
		controllable = enemy.controllable;
		animSetId = enemy.animSetId;
		// Read through the getter so the value is resolved from the other unit's animation set.
		firstFrame = enemy.getFirstFrame();
		if (config != null) {
			if (enemy.skills != null) {
				linkedSkills = enemy.skills;
				for (int i = 0; i < linkedSkills.length; i++) {
					linkedSkills[i].setOwner(this);
				}
			}
			if (enemy.equips != null) {
				linkedEquips = enemy.equips;
				for (int j = 0; j < linkedEquips.length; j++) {
					linkedEquips[j].setOwner(this);
				}
			}
			// Keeps index i when config.extraStatsA[i] is at most the level and the action is
			// unlocked: extraStatsA {1,5,10} at level 6 keeps the first two.
			Vector v = new Vector();
			for (int i = 0; i < linkedSkills.length; i++) {
				if (config.extraStatsA[i] <= config.getLevel() && linkedSkills[i].isUnlocked()) {
					v.addElement(linkedSkills[i]);
				}
			}
			skills = new BattleAction[v.size()];
			for (int i = 0; i < skills.length; i++) {
				skills[i] = (BattleAction) v.elementAt(i);
			}
			v.removeAllElements();
			for (int i = 0; i < linkedEquips.length; i++) {
				if (config.extraStatsB[i] <= config.getLevel() && linkedEquips[i].isUnlocked()) {
					v.addElement(linkedEquips[i]);
				}
			}
			equips = new BattleAction[v.size()];
			for (int i = 0; i < equips.length; i++) {
				equips[i] = (BattleAction) v.elementAt(i);
			}
		} else {
			if (enemy.skills != null) {
				skills = enemy.skills;
				for (int l = 0; l < skills.length; l++) {
					skills[l].setOwner(this);
				}
			}
			if (enemy.equips != null) {
				equips = enemy.equips;
				for (int i = 0; i < equips.length; i++) {
					equips[i].setOwner(this);
				}
			}
		}
		weapon = enemy.weapon;
		if (weapon != null) {
			weapon.setOwner(this);
		}
		armor = enemy.armor;
		if (armor != null) {
			armor.setOwner(this);
		}
		if (dead) {
			state = 9;
			setPose(reviveAnimId, false);
		} else {
			walk(true);
		}
	}

	/**
	 * State 11 only advances frames, so the animation plays once and then holds on its last frame.
	 */
	public final void celebrate() {
		state = 11;
		setPose(fallAnimId, true);
	}

	public final void join() {
		AudioManager audioManager;
		(audioManager = AudioManager.getInstance()).register(this);
	}

	public final void leave() {
		AudioManager audioManager;
		(audioManager = AudioManager.getInstance()).unregister(this);
	}

	/**
	 * amount is in whole units and the gauge never goes below 0: gauge 30 minus 45 gives 0, and
	 * minus 10 gives 20.
	 */
	public final void pushGaugeBack(int amount) {
		if (amount >= MathUtil.toInt(gauge)) {
			gauge = MathUtil.toFixed(0);
		} else {
			gauge = MathUtil.subtract(gauge, MathUtil.toFixed(amount));
		}
	}

	public final void setGauge(int amount) {
		gauge = MathUtil.toFixed(amount);
	}

	public final int getGauge() {
		return MathUtil.toInt(gauge);
	}

	/**
	 * Does nothing for a unit with 0 HP. Each update adds stats[7]/100 * gaugeRate/100:
	 * stats[7]=50 with rate 100 adds 0.5, so the gauge fills in 200 updates; it is capped at 100.
	 */
	public final void update() {
		if (hp2 > 0) {
			if (MathUtil.toInt(gauge) < 100) {
				if (chanting) {
					gauge = MathUtil.add(gauge, chantRate);
				} else {
					gauge = MathUtil.add(gauge, MathUtil.multiply(MathUtil.divide(MathUtil.toFixed(stats[7]), MathUtil.toFixed(100)), MathUtil.divide(MathUtil.toFixed(gaugeRate), MathUtil.toFixed(100))));
				}
				if (MathUtil.toInt(gauge) > 100) {
					gauge = MathUtil.toFixed(100);
				}
			}
			// Every effect ticks before any is removed. A ready effect is reverted before removal,
			// and i-- re-reads the slot that the removal shifted down.
			for (int i = 0; i < effects.size(); i++) {
				((Skill) effects.elementAt(i)).tick();
			}
			for (int i = 0; i < effects.size(); i++) {
				Skill effect;
				if ((effect = (Skill) effects.elementAt(i)).isReady()) {
					effect.revert();
					effects.removeElement(effect);
					i--;
				}
			}
			for (int i = 0; i < statusEffects.size(); i++) {
				((TimedEffect) statusEffects.elementAt(i)).tick();
			}
			for (int i = 0; i < statusEffects.size(); i++) {
				TimedEffect effect2;
				if ((effect2 = (TimedEffect) statusEffects.elementAt(i)).isExpired()) {
					effect2.revert(this);
					statusEffects.removeElement(effect2);
					i--;
				}
			}
		}
	}

	/**
	 * ticks must be positive; chantRate is 100/ticks, so the gauge fills in that many updates: 25
	 * ticks gives 4 per update.
	 */
	public final void startChant(int ticks) {
		chanting = true;
		chantRate = MathUtil.divide(MathUtil.toFixed(100), MathUtil.toFixed(ticks));
		gauge = MathUtil.toFixed(0);
		stand();
	}

	/**
	 * Ends any chant, empties the gauge and returns to the walk pose.
	 */
	public final void resetGauge() {
		chanting = false;
		gauge = MathUtil.toFixed(0);
		walk(true);
	}

	public final void setGaugeRate(int rate) {
		gaugeRate = rate;
	}

	public final boolean isChanting() {
		return chanting;
	}

	/**
	 * Stand and walk loop. One-shot poses go back to walk when they finish. Dash and walkTo loop
	 * their frames while moving, snapping to the target once within 2 whole pixels: posX 97 with
	 * target 100 snaps.
	 */
	public final void tick() {
		if (state == 0 || state == 1) {
			if (advanceFrame()) {
				resetFrame();
			}
		} else if (state == 2 || state == 3 || state == 4 || state == 7 || state == 9) {
			if (advanceFrame()) {
				walk(true);
			}
		} else if (state == 5 || state == 6) {
			if (advanceFrame()) {
				resetFrame();
			}
			if (posX == targetX && posY == targetY) {
				walk(true);
			} else {
				if (posX != targetX) {
					if (Math.abs(MathUtil.toInt(posX) - MathUtil.toInt(targetX)) <= 2) {
						posX = targetX;
					} else {
						posX = MathUtil.add(posX, speedX);
					}
				}
				if (posY != targetY) {
					if (Math.abs(MathUtil.toInt(posY) - MathUtil.toInt(targetY)) <= 2) {
						posY = targetY;
					} else {
						posY = MathUtil.add(posY, speedY);
					}
				}
			}
		} else if (state == 8) {
			// Only controllable units are retired, and only after the dead animation ends, using
			// the side the controller has them on.
			if (advanceFrame() && controllable) {
				if (BattleController.getInstance().isLeftUnit(this)) {
					BattleController.getInstance().retireLeftUnit(this);
				} else {
					BattleController.getInstance().retireRightUnit(this);
				}
			}
		} else if (state == 10) {
			// Returns to walk only when the animation has ended and the target is reached;
			// otherwise it keeps stepping toward the target.
			if (advanceFrame() && posX == targetX && posY == targetY) {
				walk(true);
			} else {
				if (posX != targetX) {
					if (Math.abs(MathUtil.toInt(posX) - MathUtil.toInt(targetX)) <= 2) {
						posX = targetX;
					} else {
						posX = MathUtil.add(posX, speedX);
					}
				}
				if (posY != targetY) {
					if (Math.abs(MathUtil.toInt(posY) - MathUtil.toInt(targetY)) <= 2) {
						posY = targetY;
					} else {
						posY = MathUtil.add(posY, speedY);
					}
				}
			}
		} else if (state == 11) {
			advanceFrame();
		}
		// Death is deferred until the HP pop finishes, so the damage number is shown before the
		// dead pose.
		if (hpNumberTimer < 20) {
			hpNumberTimer += 2;
			if (hpNumberTimer >= 20 && hp2 == 0 && state != 8) {
				die();
			}
		}
		if (mpNumberTimer < 20) {
			mpNumberTimer += 2;
		}
	}

	public final boolean isBusy() {
		return hpNumberTimer < 20 || mpNumberTimer < 20;
	}

/**
 * Each entry lasts duration+1 calls. Returns true when the last entry is done and keeps returning
 * true without moving: with durations {2}, calls one and two raise frameTick to 2 and call three
 * returns true.
 */
private boolean advanceFrame() {
	this.loadFrames();
	if (frameTick < frameDurations[frameIndex]) {
		frameTick++;
	} else {
		if (frameIndex >= frameSequence.length - 1) {
			return true;
		}
		frameTick = 0;
		frameIndex++;
	}
	return false;
}

	private void resetFrame() {
		frameIndex = 0;
		frameTick = 0;
	}

	public final int getPixelX() {
		return MathUtil.toInt(posX);
	}

	public final int getPixelY() {
		return MathUtil.toInt(posY);
	}

	public final void setPixelX(int n) {
		posX = MathUtil.toFixed(n);
	}

	public final void setPixelY(int n) {
		posY = MathUtil.toFixed(n);
	}

	/**
	 * Width, height and minimum corner all come from SpriteBank for the current entry and
	 * transform.
	 */
	public final int getWidth() {
		this.loadFrames();
		return SpriteBank.getInstance().getFrameWidth(frame, frameSequence[frameIndex], transform);
	}

	public final int getHeight() {
		this.loadFrames();
		return SpriteBank.getInstance().getFrameHeight(frame, frameSequence[frameIndex], transform);
	}

	public final int getMinX() {
		this.loadFrames();
		return SpriteBank.getInstance().getMinOffset(frame, frameSequence[frameIndex], transform);
	}

	public final int getMinY() {
		this.loadFrames();
		return SpriteBank.getInstance().getMinExtent(frame, frameSequence[frameIndex], transform);
	}

	/**
	 * Draws the body first, then the sparks, each removed after its last frame. Effects are shown
	 * one at a time, each for 21 draw calls, so the cycling follows draw calls rather than ticks.
	 */
	public final void draw(Graphics g, int x, int y) {
		this.loadFrames();
		SpriteBank.getInstance().drawAnimFrame(g, frame, frameSequence[frameIndex], x, y, transform);
		for (int i = 0; i < floatingTexts.size(); i++) {
			AnimatedSprite e;
			(e = (AnimatedSprite) floatingTexts.elementAt(i)).draw(g, x + e.getPixelX(), y + e.getPixelY());
			if (e.isLastFrame()) {
				floatingTexts.removeElement(e);
				i--;
			}
		}
		if (!effects.isEmpty()) {
			if (effectIndex >= effects.size()) {
				effectIndex = 0;
			}
			Skill effect;
			(effect = (Skill) effects.elementAt(effectIndex)).draw(g, x, y + this.getMinY());
			if (effectTick < 20) {
				effectTick++;
			} else {
				effectIndex++;
				effectTick = 0;
			}
		}
		// The aura is drawn only in the stand state.
		if (state == 0) {
			shadowEffect.draw(g, x, y);
		}
		if (hpNumberTimer < 20) {
			numberImage.draw(g, x, y + hpNumberY - hpNumberTimer, hpDelta, 33);
		}
		if (mpNumberTimer < 20) {
			mpNumberImage.draw(g, x, y + mpNumberY - mpNumberTimer, mpDelta, 33);
		}
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	public final int getFrameTick() {
		return frameTick;
	}

	/**
	 * True only at the final tick of the final entry, the point where advanceFrame starts
	 * returning true.
	 */
	public final boolean isLastFrame() {
		this.loadFrames();
		return frameTick == frameDurations[frameIndex] && frameIndex == frameSequence.length - 1;
	}

	/**
	 * HP is clamped at 0, but the pop shows the full d. Right-side units gain 10 rage per hit: 95
	 * becomes 105, adds the bonus and is clamped to 100. Death waits for tick.
	 */
	public final void takeDamage(int d) {
		if (hp2 < d) {
			hp2 = 0;
		} else {
			hp2 = hp2 - d;
		}
		hpDelta = d;
		numberImage = hurtNumbers;
		hpNumberY = this.getMinY() / 2;
		hpNumberTimer = 0;
		for (int i = 0; i < effects.size(); i++) {
			((Skill) effects.elementAt(i)).onHit();
		}
		if (BattleController.getInstance().isRightUnit(this) && rage < 100) {
			rage += 10;
			if (rage >= 100) {
				addEffect(new PercentStatBonus(this));
				rage = 100;
			}
		}
	}

	public final void resetRageCounter() {
		rage = 0;
	}

	/**
	 * Gains are capped at max and the pop shows the real gain: hp 90, max 100, +30 shows 10. A
	 * change that would go below 0 leaves HP as it was and shows 0. A dead unit whose HP ends
	 * above 0 returns to walk.
	 */
	public final void heal(int amount) {
		if (hp2 + amount > this.getMaxHp2()) {
			hpDelta = this.getMaxHp2() - hp2;
			hp2 = this.getMaxHp2();
		} else {
			if (hp2 + amount >= 0) {
				hp2 = hp2 + amount;
				hpDelta = amount;
			} else {
				hpDelta = 0;
			}
		}
		numberImage = hpNumbers;
		hpNumberY = this.getMinY() / 2;
		hpNumberTimer = 0;
		if (state == 8 && hp2 > 0) {
			this.walk(true);
		}
	}

	public final void healMp(int amount) {
		if (mp2 + amount > this.getMaxMp2()) {
			mpDelta = this.getMaxMp2() - mp2;
			mp2 = this.getMaxMp2();
		} else {
			if (mp2 + amount >= 0) {
				mp2 = mp2 + amount;
				mpDelta = amount;
			} else {
				mpDelta = 0;
			}
		}
		mpNumberImage = mpNumbers;
		mpNumberY = this.getMinY() / 2;
		mpNumberTimer = 0;
	}

	/**
	 * Applies d to HP and id to MP with the same clamping as heal and healMp; the MP pop sits 10
	 * px higher so the two numbers don't overlap.
	 */
	public final void applyDelta(int d, int id) {
		if (hp2 + d > this.getMaxHp2()) {
			hpDelta = this.getMaxHp2() - hp2;
			hp2 = this.getMaxHp2();
		} else {
			if (hp2 + d >= 0) {
				hp2 = hp2 + d;
				hpDelta = d;
			} else {
				hpDelta = 0;
			}
		}
		numberImage = hpNumbers;
		hpNumberY = this.getMinY() / 2;
		hpNumberTimer = 0;
		if (mp2 + id > this.getMaxMp2()) {
			mpDelta = this.getMaxMp2() - mp2;
			mp2 = this.getMaxMp2();
		} else {
			if (mp2 + id >= 0) {
				mp2 = mp2 + id;
				mpDelta = id;
			} else {
				mpDelta = 0;
			}
		}
		mpNumberImage = mpNumbers;
		mpNumberY = this.getMinY() / 2 - 10;
		mpNumberTimer = 0;
		if (state == 8 && hp2 > 0) {
			this.walk(true);
		}
	}

	/**
	 * The effect is applied before it is stored, and update reverts it later.
	 */
	public final void addEffect(Skill effect) {
		effect.apply();
		effects.addElement(effect);
	}

	public final Skill findEffect(int type) {
		for (int i = 0; i < effects.size(); i++) {
			Skill effect;
			if ((effect = (Skill) effects.elementAt(i)).getType() == type) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * If an effect with the same non-null host is present, it is reset and the new one is neither
	 * applied nor stored; an effect with a null host is always added.
	 */
	public final void addStatusEffect(TimedEffect effect) {
		for (int i = 0; i < statusEffects.size(); i++) {
			TimedEffect existing;
			if ((existing = (TimedEffect) statusEffects.elementAt(i)).getHost() == effect.getHost() && effect.getHost() != null) {
				existing.reset();
				return;
			}
		}
		effect.apply(this);
		statusEffects.addElement(effect);
	}

	/**
	 * Reverts the effect even if it is not in the list.
	 */
	public final void removeEffect(Skill effect) {
		effect.revert();
		effects.removeElement(effect);
	}
}
