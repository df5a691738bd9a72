/*
 * An animation player whose per-frame update can fire the callback of the current action when any
 * actor stands within one tile, before it steps the animation state.
 */
package unnamed;

public final class AttackAction extends AnimationPlayer
{
    public AttackAction(short[] animationIds, byte[] palettes) {
        super(animationIds, palettes);
    }

    @Override
    public final void update() {
        if (!CharacterManager.getInstance().isBusy() && this.state.getAction()!= null &&
        		this.state.getAction().getCallback() != null && this.state.getAction().getKind() == 1 &&
        		(this.state.getAction().isDone() && GameData.getInstance().getAutoSave() || !this.state.getAction().isDone())) {
            for (Actor actor = CharacterManager.getInstance().getFirstActor(); actor != null; actor = actor.getNext()) {
                // Within one tile on both axes, so the eight neighbours and the same tile all
                // count: with the state at (5,5), an actor at (6,4) matches and one at (7,5) does
                // not.
                if (Math.abs(this.state.getTileX() - actor.getTileX()) < 2 && Math.abs(this.state.getTileY() - actor.getTileY()) < 2) {
                    this.state.getAction().getCallback().execute();
                    actor.placeAt(actor.getTileX(), actor.getTileY(), actor.getDirection());
                    break;
                }
            }
        }
        this.state.step();
    }

    @Override
    public final AnimationPlayer clone() {
        return new AttackAction(this.animationIds, this.palettes);
    }
}
