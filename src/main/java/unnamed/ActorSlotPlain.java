/*
 * Animation player whose per-frame update only steps its state; clone builds a new player from the
 * same id and palette arrays.
 */
package unnamed;

// 普通姿势: 只让角色走动
public final class ActorSlotPlain extends AnimationPlayer {
	public ActorSlotPlain(short[] animationIds, byte[] palettes) {
		super(animationIds, palettes);
	}

	public final void update() {
		this.state.step();
	}

	public final AnimationPlayer clone() {
		return new ActorSlotPlain(this.animationIds, this.palettes);
	}
}
