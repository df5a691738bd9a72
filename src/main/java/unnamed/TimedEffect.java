/*
 * Base for effects whose lifetime is counted in ticks, 20 per turn; an effect built without a turn
 * count is untimed and never expires. tick() counts elapsed up to duration, isExpired() is true
 * exactly when the two match, and reset() starts the count again.
 */
package unnamed;

public abstract class TimedEffect extends Command2 {
    protected int duration;
    private int elapsed = 0;
    protected boolean untimed;

    public TimedEffect() {
        this.untimed = true;
    }

    public TimedEffect(int turns) {
        this.untimed = false;
        this.duration = turns * 20;
    }

    /**
     * Takes ticks rather than turns, and makes the effect timed even if it was built untimed.
     */
    public final void setDuration(int duration) {
        this.duration = duration;
        this.untimed = false;
    }

    public final BattleAction getHost() {
        return this.action;
    }

    public final void tick() {
        if (!this.untimed && this.elapsed < this.duration) {
            this.elapsed++;
        }
    }

    public final void reset() {
        this.elapsed = 0;
    }

    public final boolean isExpired() {
        if (this.elapsed != this.duration || this.untimed) {
            return false;
        }
        return true;
    }

    public abstract void revert(BattleUnit battleUnit);

    public abstract void apply(BattleUnit battleUnit);
}
