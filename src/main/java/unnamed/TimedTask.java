/*
 * Seals a battle unit: apply cancels its queued actions and sets its gauge rate to 0, and revert
 * sets the rate back to 100.
 */
package unnamed;

// 封印：持续期间行动条停止，不能行动
public class TimedTask extends Skill {

	public TimedTask(BattleUnit owner) {
		this((byte) 4, owner);
	}

	TimedTask(byte type, BattleUnit owner) {
		super(type, owner);
	}

	public final void apply() {
		BattleController.getInstance().cancelActionsFor(this.owner);
		this.owner.setGaugeRate(0);
	}

	public final void revert() {
		this.owner.setGaugeRate(100);
	}
}
