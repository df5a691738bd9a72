package unnamed;

// 治疗行动的权重：目标一方有存活单位的生命不高于percent%时为基础值，否则为0
public final class HealBehavior extends Behavior {
	private byte targetType;
	private int percent;

	public HealBehavior(int base, byte targetType, int percent) {
		super(base);
		this.targetType = targetType;
		this.percent = percent;
	}

	public final Behavior copy() {
		return this;
	}

	public final int apply(BattleUnit actor) {
		return count(actor, this.targetType, this.percent, false) > 0 ? this.param : 0;
	}

	public final void update() {
	}
}
