/*
 * On each hit, unless the owner is chanting, a roll against the static chance shared by every
 * instance adds extraAmount to the gauge, capped at 100.
 */
package unnamed;

// 激怒：受到伤害时按extraChance几率使行动条前进extraAmount
public final class BurstSkill extends Skill {
	public static int extraChance;
	public static int extraAmount;

	public BurstSkill(BattleUnit owner) {
		super((byte) 7, owner);
	}

	public final void onHit() {
		if (!this.owner.isChanting() && RandomUtil.chance(extraChance)) {
			this.owner.setGauge(Math.min(100, this.owner.getGauge() + extraAmount));
		}
	}
}
