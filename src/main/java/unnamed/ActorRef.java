package unnamed;

public final class ActorRef extends Behavior2
{
    private Material owner;

    public ActorRef(final Material owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    public final Material getActor() {
        return this.owner;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final Action createAction() {
        return this.owner;
    }
}
