/*
 * Example with delay 2: the first two polls return 0, and later polls return the base until update
 * resets the count. copy starts a fresh count.
 */
package unnamed;

// 冷却：前delay次选择时权重为0，之后为基础值；被选中后重新计数
public final class DelayBehavior extends Behavior {
	private int delay;
	private int polls;

	public DelayBehavior(int base, int delay) {
		super(base);
		this.delay = delay;
	}

	public final Behavior copy() {
		return new DelayBehavior(this.param, this.delay);
	}

	public final int apply(BattleUnit actor) {
		if (this.polls < this.delay) {
			this.polls++;
			return 0;
		}
		return this.param;
	}

	public final void update() {
		this.polls = 0;
	}
}
