/*
 * Holds an array of animation players and, on load, calls preload on each one in order.
 */
package unnamed;

// 角色模板: 各个姿势
public final class MapData {
	AnimationPlayer[] slots;

	public MapData(AnimationPlayer[] slots, byte face, byte hair, byte weapon) {
		this.slots = slots;
	}

	// 排队载入各姿势的动画
	public final void load() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].preload();
		}
	}
}
