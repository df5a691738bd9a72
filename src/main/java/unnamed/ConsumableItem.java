/*
 * Pairs an Equipment with a count field inherited from Behavior2, set by the constructor and by
 * setCount.
 */
package unnamed;

// 背包中的一种装备及其数量
public final class ConsumableItem extends Behavior2 {
	private Equipment item;

	public ConsumableItem(Equipment item, int count) {
		this.item = item;
		this.count = count;
	}

	public final Equipment getItem() {
		return this.item;
	}

	public final void setCount(int count) {
		this.count = count;
	}
}
