/*
 * After the base tick, heals the owner by healPercent of max HP whenever cooldown is a multiple of
 * healInterval; for example, max 300 at 10 heals 30.
 */
package unnamed;

// 回复：每healInterval个tick回复healPercent%的生命
public final class MirrorSkill extends Skill {
	public static int healInterval;
	public static int healPercent;

	public MirrorSkill(BattleUnit owner) {
		super((byte) 8, owner);
	}

	public final void tick() {
		super.tick();
		if (this.cooldown % healInterval == 0) {
			this.owner.heal(this.owner.getMaxHp2() * healPercent / 100);
		}
	}
}
