package unnamed;

public final class ActorRef extends Behavior2
{
    private Material owner;

    public ActorRef(final Material owner, final int count) {
        this.owner = owner;
        this.count = count;
    }

    public final Material getActor() {
        return this.owner;
    }

    public final void setCount(final int count) {
        this.count = count;
    }

    public final Action createAction() {
        return this.owner;
    }
}
