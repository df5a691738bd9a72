/*
 * apply makes one copy of the owner appear, but only when the owner is a left-side unit and the
 * left side has an empty slot. Otherwise nothing happens.
 */
package unnamed;

// 分身：敌方单位在空位上召唤出自身的复制
public final class SummonSkill extends Skill {

	public SummonSkill(BattleUnit owner) {
		super((byte) 10, owner);
	}

	public final void apply() {
		BattleUnit[] units = BattleController.getInstance().getLeftUnits();
		for (int i = 0; i < units.length && BattleController.getInstance().isLeftUnit(this.owner); i++) {
			if (units[i] == null) {
				this.owner.copy().appear();
				return;
			}
		}
	}
}
