/*
 * A type-3 Skill that shifts owner stats 3, 5 and 7 by the static percentages (30, 30 and -20 as
 * set), using amounts computed once at construction.
 */
package unnamed;

public final class StatBuffSkill extends Skill {
	public static int attackBonus = 30;
	public static int defenseBonus = 30;
	public static int speedBonus = -20;
	private int attackDelta;
	private int defenseDelta;
	private int speedDelta;

	public StatBuffSkill(BattleUnit owner) {
		super((byte) 3, owner);

		// Integer division truncates toward zero: a stat of 47 gives 14 for +30% and -9 for -20%.
		attackDelta = (this.owner.getStats()[3] * StatBuffSkill.attackBonus) / 100;
		defenseDelta = (this.owner.getStats()[5] * StatBuffSkill.defenseBonus) / 100;
		speedDelta = (this.owner.getStats()[7] * StatBuffSkill.speedBonus) / 100;
	}

	public final void apply() {
		owner.getStats()[3] += attackDelta;
		owner.getStats()[5] += defenseDelta;
		owner.getStats()[7] += speedDelta;
	}

	/**
	 * Subtracts the same stored deltas, so apply followed by revert restores the stats exactly.
	 */
	public final void revert() {
		owner.getStats()[3] -= attackDelta;
		owner.getStats()[5] -= defenseDelta;
		owner.getStats()[7] -= speedDelta;
	}
}
