/*
 * Example: base 10, bonus 5 and three counted units give 10 + 5 × 3 = 25. copy shares this
 * instance, since none of its methods change its fields.
 */
package unnamed;

// 伤害行动的权重：基础值加上目标一方每个存活单位的额外值
public final class DamageBehavior extends Behavior {
	private byte targetType;
	private int bonus;

	public DamageBehavior(int base, byte targetType, int bonus) {
		super(base);
		this.targetType = targetType;
		this.bonus = bonus;
	}

	public final Behavior copy() {
		return this;
	}

	public final int apply(BattleUnit actor) {
		return this.param + this.bonus * count(actor, this.targetType, 100, false);
	}

	public final void update() {
	}
}
