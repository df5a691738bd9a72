/*
 * HealBehavior with the mp flag set through its package constructor.
 */
package unnamed;

// 法力行动的权重：目标一方有存活单位的法力不高于percent%时为基础值，否则为0
public final class StatBehavior extends HealBehavior {
	public StatBehavior(int base, byte targetType, int percent) {
		super(base, targetType, percent, true);
	}
}
