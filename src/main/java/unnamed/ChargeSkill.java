/*
 * Each tick runs the base Skill tick and then sets the gauge to 100 whenever the owner is
 * chanting.
 */
package unnamed;

// 蓄力：持续期间吟唱立即完成
public final class ChargeSkill extends Skill {

	public ChargeSkill(BattleUnit owner) {
		super((byte) 6, owner);
	}

	public final void tick() {
		super.tick();
		if (this.owner.isChanting()) {
			this.owner.setGauge(100);
		}
	}
}
