/*
 * The count from Behavior uses the percent threshold and the hp-or-mp choice, and any counted unit
 * yields the base weight. The package constructor lets StatBehavior select mp. copy shares this
 * instance, since no field changes after construction.
 */
package unnamed;

// 治疗行动的权重：目标一方有存活单位的生命(mp时为法力)不高于percent%时为基础值，否则为0
public class HealBehavior extends Behavior {
	private byte targetType;
	private int percent;
	private boolean mp;

	public HealBehavior(int base, byte targetType, int percent) {
		this(base, targetType, percent, false);
	}

	HealBehavior(int base, byte targetType, int percent, boolean mp) {
		super(base);
		this.targetType = targetType;
		this.percent = percent;
		this.mp = mp;
	}

	public final Behavior copy() {
		return this;
	}

	public final int apply(BattleUnit actor) {
		return count(actor, this.targetType, this.percent, this.mp) > 0 ? this.param : 0;
	}

	public final void update() {
	}
}
