/*
 * Extends Action with a kind byte and an effect Controller, both set in the constructor and read
 * through getters.
 */
package unnamed;

// 道具：0 可使用, 1 剧情, 2 隐藏（剧本计数）
public final class Material extends Action {
	private byte kind;

	// 使用效果
	private Controller effect;

	public Material(int id, String name, String description, short price, byte kind, Controller effect) {
		super(id, name, description, price);
		this.kind = kind;
		this.effect = effect;
	}

	public final byte getKind() {
		return this.kind;
	}

	public final Controller getEffect() {
		return this.effect;
	}
}
