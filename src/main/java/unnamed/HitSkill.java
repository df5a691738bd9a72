/*
 * With wakeChance odds on each hit, sets the cooldown to readyTicks[2]; TimedTask receives type 2.
 */
package unnamed;

// 睡眠：同封印，受到伤害时按wakeChance几率醒来
public final class HitSkill extends TimedTask {
	public static int wakeChance;

	public HitSkill(BattleUnit owner) {
		super((byte) 2, owner);
	}

	public final void onHit() {
		if (RandomUtil.chance(wakeChance)) {
			setCooldown(readyTicks[2]);
		}
	}
}
