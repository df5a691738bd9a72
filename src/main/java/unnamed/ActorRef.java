/*
 * Pairs a Material with a count; count is inherited from Behavior2 and can be changed later
 * through setCount.
 */
package unnamed;

public final class ActorRef extends Behavior2
{
    private Material item;

    public ActorRef(final Material item, final int count) {
        this.item = item;
        this.count = count;
    }

    public final Material getItem() {
        return this.item;
    }

    public final void setCount(final int count) {
        this.count = count;
    }
}
