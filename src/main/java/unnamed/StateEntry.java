/*
 * Holds an index and a value fixed at construction.
 */
package unnamed;

// 场景载入前记下的区域事件序号
final class StateEntry {
	private int index;
	private int value;

	StateEntry(Scene scene, int index, int value) {
		this.index = index;
		this.value = value;
	}

	final int getIndex() {
		return index;
	}

	final int getValue() {
		return value;
	}
}
