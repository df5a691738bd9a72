/*
 * update marks the behaviour used; copy gives an unused instance, so each copy fires once.
 */
package unnamed;

// 一次性：被选中之前权重为基础值，之后为0
public final class TriggerBehavior extends Behavior {
	private boolean used;

	public TriggerBehavior(int base) {
		super(base);
	}

	public final Behavior copy() {
		return new TriggerBehavior(this.param);
	}

	public final int apply(BattleUnit actor) {
		return this.used ? 0 : this.param;
	}

	public final void update() {
		this.used = true;
	}
}
