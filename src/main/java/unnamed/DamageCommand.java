/*
 * Applies damage to the single target or to each of several targets, then waits until no hit unit
 * is busy.
 */
package unnamed;

// 伤害：攻击(kind 0 物理: 属性2, 1 法术: 属性4) × power% 减去目标防御(属性3/5)，至少1点
public final class DamageCommand extends Command2 {
	private byte kind;
	private short power;

	public DamageCommand(byte kind, short power) {
		this.kind = kind;
		this.power = power;
	}

	public final Command2 copy() {
		return new DamageCommand(kind, power);
	}

	public final void execute() {
		if (singleTarget) {
			hit(target);
		} else {
			for (int i = 0; i < targets.length; i++) {
				hit(targets[i]);
			}
		}
	}

	private void hit(BattleUnit unit) {
		if (unit != null && unit.getHp2() > 0) {
			// Example: attack 24, power 150, defence 8 gives 24 × 150 / 100 - 8 = 28. Null units
			// and units at 0 hp are skipped.
			int damage = current.getStats()[2 + kind * 2] * power / 100 - unit.getStats()[3 + kind * 2];
			unit.takeDamage(damage < 1 ? 1 : damage);
		}
	}

	// 等伤害数字消失
	public final boolean isDone() {
		if (singleTarget) {
			return !target.isBusy();
		}
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] != null && targets[i].isBusy()) {
				return false;
			}
		}
		return true;
	}
}
